/*
 * Sets up crash reporting and a foreground tracker when the process starts, and hands out one
 * shared analytics tracker that is built on first request.
 */
package com.priredor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.priredor.eventtracker.ForegroundTracker;

public class PrireDorApplication extends Application {

    private Tracker mTracker;
    private ForegroundTracker mForegroundTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Getting the instance here readies Crashlytics before any activity runs; the returned
        // object is not kept.
        FirebaseCrashlytics.getInstance();
        mForegroundTracker = ForegroundTracker.getInstance(this);
    }


    /**
     * Synchronized so two threads calling at once still create only one tracker; every later call
     * returns the cached instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
}
