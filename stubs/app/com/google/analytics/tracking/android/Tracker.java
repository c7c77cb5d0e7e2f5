// Stand-in for Google Analytics v3: a hit is written to the log under the tag GAV3, not sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
    static final String TAG = "GAV3";
    private final String trackingId;
    private final GoogleAnalytics analytics;

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.trackingId = trackingId;
        this.analytics = analytics;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, (analytics.isDryRun() ? "dry run " : "") + trackingId + " " + hit);
    }
}
