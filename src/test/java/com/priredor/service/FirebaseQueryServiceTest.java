/*
 * Checks the reminder chain. Launching MainActivity schedules an ELAPSED_REALTIME_WAKEUP alarm due
 * 6 hours after launch with a window of 1 hour. After the clock is moved past it,
 * FirebaseQueryService is run with the intent the alarm carries. The service must post a
 * notification whose tap opens MainActivity and leave exactly one new alarm, again 6 to 7 hours
 * ahead. assertWithin checks both alarms against a time range, since the exact moment of
 * scheduling is not known.
 */
package com.priredor.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder every 6 hours that opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseQueryServiceTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void homeScreenSchedulesTheReminderWhichOpensTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Read before launch, so it is the earliest time the first alarm can be counted from.
        long start = SystemClock.elapsedRealtime();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the starts made during launch, so the next started activity read later comes from
        // the notification.
        shadowOf(app).clearNextStartedActivities();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertWithin(start, SystemClock.elapsedRealtime(), alarm);

        // the alarm goes off 6.5 hours later and starts the service
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(390));
        long fired = SystemClock.elapsedRealtime();
        // The intent saved in the alarm's PendingIntent; startCommand(0, 1) runs onStartCommand
        // with no flags and start id 1.
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(FirebaseQueryService.class, started).create().startCommand(0, 1);

        // The notification is looked up by id 0.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(app.getString(R.string.notification_message), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Firing the content intent is what a tap on the notification would do.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // and the next reminder waits another 6 to 7 hours
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Measured from when the alarm fired, so the second alarm is known to be scheduled by the
        // service run.
        assertWithin(fired, SystemClock.elapsedRealtime(), alarms.peekNextScheduledAlarm());
    }

    /** The alarm's window is 6 to 7 hours after a time between from and to. */
    private static void assertWithin(long from, long to, ShadowAlarmManager.ScheduledAlarm alarm) {
        long sixHours = Duration.ofHours(6).toMillis();
        // With from at 1,000 ms and to at 1,500 ms the trigger must lie between 21,601,000 and
        // 21,601,500 ms, as 6 hours is 21,600,000 ms.
        assertTrue(alarm.getTriggerAtMs() >= from + sixHours && alarm.getTriggerAtMs() <= to + sixHours);
        // A 1-hour window after the trigger is what makes the range 6 to 7 hours.
        assertEquals(Duration.ofHours(1).toMillis(), alarm.getWindowLengthMs());
    }
}
