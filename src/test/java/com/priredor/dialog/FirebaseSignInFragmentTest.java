/*
 * Drives the profile dialog of MainActivity under Robolectric. It signs in with Google through the
 * sign-in screen, whose result is handed back to the home activity, then logs out, and deletes the
 * account after answering the confirm dialog first with No and then with Yes. The helpers find
 * views inside the dialog kept under the tag "firebase_sign_in" and check which buttons show in
 * the anonymous and signed-in states. Every click and every result delivery is followed by idling
 * the main looper, so that posted callbacks and completed Firebase tasks have run before anything
 * is asserted. Each test starts after TestApp.reset().
 */
package com.priredor.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.firebase.ui.auth.SignInStandInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.activity.MainActivity;
import com.priredor.utils.FirebaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile dialog — sign in with Google, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseSignInFragmentTest {
    /**
     * Set at the start of each test; every helper below reads it, so none of them can run before
     * the activity is built.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void signInLogOutAndDeleteAccount() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() takes the activity through create, start and resume; idling then runs the work
        // it posted, after which the profile dialog is already showing.
        shadowOf(getMainLooper()).idle();
        assertAnonymousPrompt();
        // The sign-in button must lie fully on the screen inside a dialog window as wide as the
        // screen.
        WTTopMenuDialogFragmentTest.assertWholeOnScreen(home, view(R.id.sign_in_button));

        signInWithGoogle();
        // Signing in closes the dialog, so the fragment is gone and the menu's row 6 is tapped to
        // open it again.
        assertNull(profile());
        WTTopMenuDialogFragmentTest.tapRow(home, 6);
        // Kept so the later asserts can tell that logging out and deleting each leave a user with
        // a different uid.
        String uid = FirebaseUtil.mFirebaseUser.getUid();
        assertSignedIn();

        click(R.id.log_out_button);
        assertAnonymousPrompt();
        // After logging out a current user still exists, but with another uid, and the anonymous
        // prompt is back.
        assertNotEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());

        signInWithGoogle();
        WTTopMenuDialogFragmentTest.tapRow(home, 6);
        assertSignedIn();
        uid = FirebaseUtil.mFirebaseUser.getUid();
        // A users document under the uid gives the delete step something to count: 1 after No, 0
        // after Yes.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(Collections.singletonMap("name", "me"));

        click(R.id.delete_account_button);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is No, which must leave the user, the document and the signed-in
        // view unchanged.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(1, usersDocuments());
        assertSignedIn();

        click(R.id.delete_account_button);
        // The positive button is Yes, which removes the users document and replaces the current
        // user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, usersDocuments());
        assertNotEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertAnonymousPrompt();
    }

    /** With no Google session left, Yes first sends the user through sign-in, then deletes. */
    @Test
    public void deleteSignsInAgainWhenTheGoogleSessionHasEnded() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        signInWithGoogle();
        WTTopMenuDialogFragmentTest.tapRow(home, 6);
        String uid = FirebaseUtil.mFirebaseUser.getUid();
        // Ends the Google session while the Firebase user stays signed in, which is the case this
        // test is about.
        GoogleSignIn.getClient(home, new GoogleSignInOptions.Builder().build()).signOut();

        click(R.id.delete_account_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Right after Yes the uid has not changed, because deletion waits for the sign-in screen
        // that has just been started.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        signInOnTheStandInScreen();
        assertNotEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertAnonymousPrompt();
    }

    private void signInWithGoogle() {
        // Requires the anonymous state, since only there is the sign-in button visible.
        click(R.id.sign_in_button);
        signInOnTheStandInScreen();
    }

    /** Taps the started sign-in screen's Google button and hands its result back. */
    private void signInOnTheStandInScreen() {
        // getNextStartedActivity removes the intent it returns, so each call here consumes exactly
        // one start made by the home activity.
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInStandInActivity.class.getName(), signIn.getComponent().getClassName());
        // The screen is built with the very intent that was started, so it sees the same extras.
        SignInStandInActivity screen = Robolectric.buildActivity(SignInStandInActivity.class, signIn).setup().get();
        screen.findViewById(R.id.g_sign_in_button).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(screen);
        // The result code and intent are only read once the screen has finished.
        assertTrue(screen.isFinishing());
        // Delivers the result to the home activity as the answer to the same intent, as the system
        // would after the screen closes.
        shadowOf(home).receiveResult(signIn, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private int usersDocuments() {
        // getResult() is called straight away without waiting, so the query task must already be
        // complete when this runs.
        return FirebaseFirestore.getInstance().collection("users").get().getResult().getDocuments().size();
    }

    private FirebaseSignInFragment profile() {
        return (FirebaseSignInFragment) home.getSupportFragmentManager().findFragmentByTag("firebase_sign_in");
    }

    private View view(int id) {
        // Looks in the dialog's own window, not in the activity; profile() is null while the
        // dialog is closed, so this only works while it is open.
        return profile().getDialog().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after every click lets the listener's posted work finish before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    private String text() {
        return ((TextView) view(R.id.sign_in_text)).getText().toString();
    }

    private void assertAnonymousPrompt() {
        assertEquals(home.getString(R.string.anonymous_user_prompt), text());
        assertEquals(View.VISIBLE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, view(R.id.log_out_button).getVisibility());
        assertEquals(View.GONE, view(R.id.delete_account_button).getVisibility());
    }

    private void assertSignedIn() {
        // The signed-in text is the firebase_user_text string formatted with the provider id
        // "google.com".
        assertEquals(home.getString(R.string.firebase_user_text, "google.com"), text());
        assertEquals(View.GONE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.log_out_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.delete_account_button).getVisibility());
        // The delete warning is checked only here; the anonymous check does not look at it.
        assertEquals(View.VISIBLE, view(R.id.delete_warning_txt).getVisibility());
    }
}
