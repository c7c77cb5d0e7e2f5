// Stand-in for the Google Maps SDK: the map shows the whole world, so a camera move changes nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
