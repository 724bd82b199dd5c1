// Stand-in for Firebase Crashlytics (firebase-crashlytics, not served here): nothing is sent;
// starting it is logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            Log.i("FirebaseCrashlytics", "Crashlytics stand-in started: crashes are not reported");
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }
}
