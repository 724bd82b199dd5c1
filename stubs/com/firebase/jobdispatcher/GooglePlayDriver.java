// Stand-in for GooglePlayDriver of the Firebase Job Dispatcher (com.firebase:firebase-jobdispatcher,
// not served here): it only carries the Context that FirebaseJobDispatcher schedules with.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
