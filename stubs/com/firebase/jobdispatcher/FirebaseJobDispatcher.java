// Stand-in for FirebaseJobDispatcher of the Firebase Job Dispatcher (com.firebase:firebase-jobdispatcher,
// not served here): mustSchedule has Android's AlarmManager start the job's JobService once inside the
// job's execution window; the JobService arms the next window itself when the job recurs.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class FirebaseJobDispatcher {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_WINDOW_START = "com.firebase.jobdispatcher.WINDOW_START";
    static final String EXTRA_WINDOW_END = "com.firebase.jobdispatcher.WINDOW_END";
    static final String EXTRA_RECURRING = "com.firebase.jobdispatcher.RECURRING";

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        Intent intent = new Intent(context, job.service)
                .putExtra(EXTRA_TAG, job.tag)
                .putExtra(EXTRA_WINDOW_START, job.trigger.windowStart)
                .putExtra(EXTRA_WINDOW_END, job.trigger.windowEnd)
                .putExtra(EXTRA_RECURRING, job.recurring);
        // As in the library (replaceCurrent false by default), a job already waiting under the
        // same tag is kept rather than pushed back.
        if (PendingIntent.getService(context, job.tag.hashCode(), intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
            scheduleWindow(context, intent);
        }
    }

    // Starts the intent's JobService once between windowStart and windowEnd seconds from now.
    static void scheduleWindow(Context context, Intent intent) {
        long start = intent.getIntExtra(EXTRA_WINDOW_START, 0) * 1000L;
        long end = intent.getIntExtra(EXTRA_WINDOW_END, 0) * 1000L;
        PendingIntent operation = PendingIntent.getService(context, intent.getStringExtra(EXTRA_TAG).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + start, end - start, operation);
    }
}
