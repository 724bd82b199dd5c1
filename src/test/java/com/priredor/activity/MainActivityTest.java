/*
 * Robolectric test of the first launch. It checks that the running application is
 * PrireDorApplication and that opening MainActivity fills the local tables with the row counts the
 * bundled data gives. It also checks that the user is signed in anonymously and asked once to sign
 * in. Finally, it checks that the saved-tree button counts trees added to the private database.
 */
package com.priredor.activity;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.priredor.PrireDorApplication;
import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.dialog.FirebaseSignInFragment;
import com.priredor.eventtracker.ForegroundTracker;
import com.priredor.gson.SharedTree;
import com.priredor.utils.FirebaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.fragment.app.Fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's first start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void firstStartBuildsTheDatabaseSignsInAndCountsMyTrees() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PrireDorApplication);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        shadowOf(getMainLooper()).idle();

        SQLiteDatabase db = PrireDorDatabaseHelper.getInstance(home).getReadableDatabase();
        assertEquals(8, DatabaseUtils.queryNumEntries(db, "Species"));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "Category"));
        assertEquals(6, DatabaseUtils.queryNumEntries(db, "Feature"));
        assertEquals(23, DatabaseUtils.queryNumEntries(db, "Character"));
        assertEquals(53, DatabaseUtils.queryNumEntries(db, "TreeCharacterMatrix"));
        // OSGBReference fills on another thread, so the test polls up to 100 times at 50 ms, about
        // five seconds, for all 9 rows before asserting.
        for (int i = 0; i < 100 && DatabaseUtils.queryNumEntries(db, "OSGBReference") < 9; i++) {
            Thread.sleep(50);
        }
        assertEquals(9, DatabaseUtils.queryNumEntries(db, "OSGBReference"));

        // signed in anonymously: the profile dialog asks to sign in, once
        assertEquals("anonymous", FirebaseUtil.userProvider);
        // Pausing and resuming runs the resume path a second time; exactly one sign-in dialog
        // afterwards means a repeated resume does not add another.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        int dialogs = 0;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FirebaseSignInFragment) dialogs++;
        }
        assertEquals(1, dialogs);

        FirebaseUtil.getPrivateDatabase().add(new SharedTree(1L, 52.9, -0.65, "beech", "date_2024-05-01 10:00:00", "SK93"));
        FirebaseUtil.getPrivateDatabase().add(new SharedTree(2L, 52.9, -0.66, "holly", "date_2024-05-02 10:00:00", "SK93"));
        // Idling lets the two database additions reach the home screen's count before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("2", ((Button) home.findViewById(R.id.no_of_saved_trees)).getText().toString());
        // While MainActivity is resumed, the tracker reports the app in the foreground.
        assertTrue(ForegroundTracker.get().isForeground());
    }
}
