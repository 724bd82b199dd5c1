/*
 * Tests the home menu dialog that MainActivity's toolbar button opens, and holds static helpers
 * the profile dialog tests also use. openMenu taps the button and finds the dialog under the tag
 * "home_menu"; tapRow opens the menu again every time and clicks a row through the list's adapter,
 * then idles the main looper so that the chosen screen start or dialog has happened before the
 * caller checks it. startHome launches the home screen and throws away the activity starts made
 * during launch, so later checks see only starts caused by taps. The tests cover where the menu
 * sits, its row count, what each row starts, the feedback email, the profile row, and closing the
 * menu in a host that does not listen for it.
 */
package com.priredor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.activity.AtoZActivity;
import com.priredor.activity.CategoriesActivity;
import com.priredor.activity.DonateActivity;
import com.priredor.activity.MainActivity;
import com.priredor.activity.MySavedTreesActivity;
import com.priredor.utils.TreesDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WTTopMenuDialogFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts after TestApp.reset().
        TestApp.reset();
    }

    /** Taps the home toolbar's menu button and returns the menu that opened. */
    static WTTopMenuDialogFragment openMenu(MainActivity home) {
        home.findViewById(R.id.homemenu_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (WTTopMenuDialogFragment) home.getSupportFragmentManager().findFragmentByTag("home_menu");
    }

    static void tapRow(MainActivity home, int position) {
        ListView list = openMenu(home).getDialog().findViewById(R.id.menu_listview);
        // The clicked view is a fresh one from the adapter rather than a laid-out child, so a row
        // can be tapped whatever is on screen; the position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view's window is as wide as the screen and the view lies whole on the screen. */
    static void assertWholeOnScreen(Activity activity, View view) {
        // The decor view's size stands for the screen's size.
        View screen = activity.getWindow().getDecorView();
        // The root view of the checked view is its window's root, so equal widths mean the dialog
        // window spans the screen.
        assertEquals(screen.getWidth(), view.getRootView().getWidth());
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        // Only the vertical extent is checked against the screen: the view must have width and its
        // top and bottom must lie between 0 and the screen height.
        assertTrue(view.getWidth() > 0 && xy[1] >= 0 && xy[1] + view.getHeight() <= screen.getHeight());
    }

    static MainActivity startHome() {
        // writeTutoViewed is called before the activity is built, so it takes effect from the
        // first launch.
        TreesDataUtil.writeTutoViewed(RuntimeEnvironment.getApplication());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        // The empty body is deliberate: the condition itself pops one queued start on each pass
        // until none is left.
        while (shadow.getNextStartedActivity() != null) { }
        return home;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void menuFromHomeOpensEachEntry() {
        MainActivity home = startHome();
        ShadowActivity shadow = shadowOf(home);

        WTTopMenuDialogFragment menu = openMenu(home);
        View toolbar = home.getGenericToolbar();
        int[] xy = new int[2];
        toolbar.getLocationOnScreen(xy);
        assertTrue(toolbar.getHeight() > 0);
        // The menu window's y must equal the toolbar's bottom on screen; a toolbar at 63 px that
        // is 147 px high needs y to be 210.
        assertEquals(xy[1] + toolbar.getHeight(), menu.getDialog().getWindow().getAttributes().y);
        ListView rows = menu.getDialog().findViewById(R.id.menu_listview);
        assertEquals(8, rows.getCount());
        // All 8 rows are laid out as children, so the whole list fits without scrolling.
        assertEquals(8, rows.getChildCount());
        assertWholeOnScreen(home, rows.getChildAt(7));
        View donateRow = rows.getAdapter().getView(7, null, rows);
        // Binding row 0 into the donate row's recycled view must leave the title without a
        // background, so a background from row 7 cannot carry over into reused views.
        assertNull(rows.getAdapter().getView(0, donateRow, rows).findViewById(R.id.listtitle).getBackground());
        menu.getDialog().findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("home_menu"));

        tapRow(home, 0);
        // Row 0 starts no activity.
        assertNull(shadow.getNextStartedActivity());
        // Rows 1 to 3 start these screens in this order.
        Class<?>[] screens = {CategoriesActivity.class, AtoZActivity.class, MySavedTreesActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapRow(home, i + 1);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        tapRow(home, 7);
        assertEquals(DonateActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        tapRow(home, 5);
        // Row 5 starts a chooser that wraps an email intent with one fixed recipient and subject;
        // its mailto: selector keeps the choice to email apps.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@charity.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("WT Android App feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("mailto:", email.getSelector().getData().toString());

        // Whatever sign-in fragment exists before the tap, which may be null, so that the next
        // assert can see that row 6 adds a new one.
        FirebaseSignInFragment earlier = (FirebaseSignInFragment) home.getSupportFragmentManager()
                .findFragmentByTag(WTTopMenuDialogFragment.FIREBASE_SIGN_IN);
        tapRow(home, 6);
        FirebaseSignInFragment profile = (FirebaseSignInFragment) home.getSupportFragmentManager()
                .findFragmentByTag(WTTopMenuDialogFragment.FIREBASE_SIGN_IN);
        // Row 6 must show a new profile fragment and close the menu.
        assertTrue(profile != earlier && profile.getDialog().isShowing());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("home_menu"));
    }

    /** A host that does not listen for the menu: the menu closes there all the same. */
    @Test
    public void menuClosesInAHostThatDoesNotListenForIt() {
        // A plain FragmentActivity, unlike MainActivity, gives the menu a host without a listener.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WTTopMenuDialogFragment.newInstance(0).show(host.getSupportFragmentManager(), "home_menu");
        shadowOf(Looper.getMainLooper()).idle();
        ((WTTopMenuDialogFragment) host.getSupportFragmentManager().findFragmentByTag("home_menu"))
                .getDialog().findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("home_menu"));
    }
}
