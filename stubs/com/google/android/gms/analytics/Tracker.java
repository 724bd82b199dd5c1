// Stand-in for Google Analytics (play-services-analytics, not served here): Tracker, logging
// each hit with the screen name set on it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, trackingId + " screen=" + screenName + " hit=" + params);
    }
}
