// Stand-in for FirebaseApp (firebase-common, not served here): gives the other Firebase
// stand-ins the application context, which the real FirebaseApp holds from the app's start.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    /**
     * The real one is started by its content provider; the running application is asked from
     * ActivityThread here instead, on every call, so a new application (a new test) is seen.
     */
    public Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
