package com.priredor.eventtracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application global to detect when we have gone into the foreground and back again,
 * especially usefull to detect when the app is in the background for all the Activities attached to
 * the App. Provides a Listener for anything that needs to know when we go from foreground to
 * background
 */
public class ForegroundTracker
        implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ForegroundTracker.class.getName();

    /**
     * Delay in milliseconds between a pause and the background check. A resume that arrives within
     * this window, such as the next activity during a screen change, cancels the check, so no
     * background event is sent.
     */
    public static final long CHECK_DELAY = 500;

    public interface ForegroundListener {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    /**
     * Starts as background and paused, so the first resume always fires onBecameForeground.
     */
    private boolean mForeground = false, mPaused = true;

    /**
     * A Handler made without a Looper binds to the thread that first creates the tracker. That
     * thread needs a Looper, and the posted checks run on it.
     */
    private Handler mHandler = new Handler();

    /**
     * Copy-on-write lets a listener add or remove itself inside a callback without a
     * ConcurrentModificationException.
     */
    private List<ForegroundListener> mListeners
            = new CopyOnWriteArrayList<ForegroundListener>();

    private Runnable mCheckRunnable;

    // Singleton global instance
    private static ForegroundTracker mInstance;

    /**
     * Creates the singleton and registers it with the application, if not done yet
     */
    private static ForegroundTracker init(Application application) {
        // Callbacks are registered only when the instance is first created, so repeated calls
        // never register twice.
        if (null == mInstance) {
            mInstance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(mInstance);
        }

        return mInstance;
    }

    /**
     * Intiialises and/or returns the singleton instance
     */
    public static ForegroundTracker getInstance(Application application) {
        if (null == mInstance) {
            init(application);
        }

        return mInstance;
    }

    /**
     * Initialises or returns the singleton instance, based on the provide COntext.
     * Only succeeds if we can get the Application object from the Context given - commonly the
     * case when called for an Activity or Service as the onCreate method is called after the
     * attachBaseContext method.
     */
    public static ForegroundTracker getInstance(Context context) {
        if (null == mInstance) {
            Context applicationContext = context.getApplicationContext();

            // Throws if the context's application context is not an Application.
            if (applicationContext instanceof Application) {
                init((Application) applicationContext);
            } else {
                throw new IllegalStateException(
                        "ForegroundTracker is not initialised and cannot obtain the Application object");
            }
        }

        return mInstance;
    }

    /**
     * Returns tthe Singleton instance
     */
    public static ForegroundTracker get() {
        // Only works after one of the getInstance overloads has run.
        if (null == mInstance) {
            throw new IllegalStateException(
                    "ForegroundTracker is not initialised - invoke at least once with parameterised init/get");
        }
        return mInstance;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public boolean isBackground() {
        return !mForeground;
    }

    public void addListener(ForegroundListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        // Read before mForeground is set, or the foreground event would never fire.
        boolean wasBackground = !mForeground;
        mForeground = true;

        // A resume cancels the pending check, so a quick pause and resume stays foreground.
        if (mCheckRunnable != null)
            mHandler.removeCallbacks(mCheckRunnable);

        if (wasBackground) {
            Log.i(TAG, "went foreground");
            for (ForegroundListener l : mListeners) {
                // A listener that throws is logged and does not stop the others.
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;

        if (mCheckRunnable != null)
            mHandler.removeCallbacks(mCheckRunnable);

        // Replaces any earlier check, so only the latest pause's check stays queued.
        mHandler.postDelayed(mCheckRunnable = new Runnable() {
            public void run() {
                // mPaused is read when the check runs, so a resume during the delay wins. The
                // mForeground test stops a second background event.
                if (mForeground && mPaused) {
                    mForeground = false;
                    Log.i(TAG, "went background");
                    for (ForegroundListener l : mListeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(TAG, "Listener threw exception!", exc);
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
