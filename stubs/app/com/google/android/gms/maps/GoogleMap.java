// Stand-in for the Google Maps SDK (its renderer is not rebuilt): a plain view that shows the world
// under an equirectangular projection (longitude -180..180 across, latitude 90..-90 down), draws each
// marker's icon with its bottom centre on the marker's point, and turns a tap on an icon into a
// marker click and any other tap into a map click at the point under it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final MapView view;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * The body is empty. The library moves the camera here, while this map always shows the whole
     * world.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    private class MapView extends View {
        private final Paint paint = new Paint();

        MapView(Context context) {
            super(context);
        }

        private float x(LatLng point) {
            return (float) ((point.longitude + 180) / 360 * getWidth());
        }

        private float y(LatLng point) {
            return (float) ((90 - point.latitude) / 180 * getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0x9c, 0xc0, 0xf9));
            paint.setColor(Color.WHITE);
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
            for (Marker marker : markers) {
                Bitmap icon = marker.getIcon();
                if (icon != null) {
                    LatLng point = marker.getPosition();
                    canvas.drawBitmap(icon, x(point) - icon.getWidth() / 2f,
                            y(point) - icon.getHeight(), null);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any up event counts as a tap here, even after a drag, unlike the library's map.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            // the last marker drawn lies on top, so it is tried first
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                Bitmap icon = marker.getIcon();
                if (icon == null) {
                    continue;
                }
                float left = x(marker.getPosition()) - icon.getWidth() / 2f;
                float top = y(marker.getPosition()) - icon.getHeight();
                if (event.getX() >= left && event.getX() <= left + icon.getWidth()
                        && event.getY() >= top && event.getY() <= top + icon.getHeight()) {
                    if (onMarkerClickListener != null) {
                        // The listener's result is ignored. On false, the library's map goes on to
                        // centre the camera on the marker and open its info window.
                        onMarkerClickListener.onMarkerClick(marker);
                    }
                    return true;
                }
            }
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(new LatLng(90 - event.getY() / getHeight() * 180,
                        event.getX() / getWidth() * 360 - 180));
            }
            return true;
        }
    }
}
