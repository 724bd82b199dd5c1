/*
 * A scheduled job that, when it runs, posts one notification, titled with the app label, that
 * opens MainActivity when tapped. The work is done synchronously inside onStartJob, so the job
 * reports that nothing is still running. A static helper picks the most accurate last known
 * location from the enabled providers. It needs no job state and can be called from anywhere that
 * holds a LocationManager.
 */
package com.priredor.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.priredor.R;
import com.priredor.activity.MainActivity;

import java.util.List;

public class FirebaseQueryService extends JobService {
	private final String TAG = "FirebaseService";

	@Override
	public boolean onStartJob(JobParameters jobParameters) {

		Log.d(TAG, "Job started");
		Log.d(TAG, "Job service: " + jobParameters.getService());
		Log.d(TAG, "Job tag: " + jobParameters.getTag());
		// labelRes is the string resource id of the application label, the notification title.
		int appLabel = this.getApplicationContext().getApplicationInfo().labelRes;

		// Both icons come from the same drawable, and auto-cancel removes the notification once it
		// is tapped.
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this)
						.setContentText(getString(R.string.notification_message))
						.setContentTitle(getApplicationContext().getString(appLabel))
						.setSmallIcon(R.drawable.appicon)
						.setLargeIcon(BitmapFactory.decodeResource(
								this.getApplicationContext().getResources(),
								R.drawable.appicon))
						.setAutoCancel(true);

		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and closes any
		// activities above it, instead of stacking a new copy.
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags
				(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with no extras means every run builds an equal PendingIntent, and
		// FLAG_IMMUTABLE stops the receiver from changing the intent.
		PendingIntent pendingIntent =
				PendingIntent.getActivity(getBaseContext(), 0,
						notificationIntent,
						PendingIntent.FLAG_IMMUTABLE);

		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed id of 0 makes each run replace the earlier notification, so at most one is
		// shown.
		notificationManager.notify(0, builder.build());

		// Returning false tells the dispatcher the job is already finished, because all of its
		// work ran above.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		Log.d(TAG, "Job stopped");
		// Returning false asks the dispatcher not to reschedule the job after it is stopped.
		return false;
	}

	/**
	 * Returns null when no enabled provider has a last fix; the permission check is suppressed, so
	 * the caller must already hold location permission.
	 */
	public static Location getBestLocation(LocationManager locationManager) {
		// Pick the most accurate last known location among the enabled providers
		Location bestLocation = null;
		List<String> providers = locationManager.getProviders(true);

		for (String provider : providers) {
			@SuppressLint("MissingPermission") Location l = locationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			// Accuracy is a radius in metres, so a smaller value wins. With fixes of 30 m from gps
			// and 500 m from network, gps is kept; on a tie the earlier provider stays.
			if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}
		return bestLocation;
	}
}
