// Stand-in for JobService of the Firebase Job Dispatcher (com.firebase:firebase-jobdispatcher, not
// served here): a Service that, when the dispatcher's alarm starts it, arms the next window of a
// recurring job and runs onStartJob with the job's parameters.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getBooleanExtra(FirebaseJobDispatcher.EXTRA_RECURRING, false)) {
            FirebaseJobDispatcher.scheduleWindow(this, intent.setClass(this, getClass()));
        }
        // false means the job's work is done, as in the library.
        if (!onStartJob(new JobParameters(getClass().getName(), intent.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG)))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
