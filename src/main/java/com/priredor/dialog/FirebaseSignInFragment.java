/*
 * Shows a full-screen dialog where the user can sign in, log out or delete their account, with the
 * controls chosen from FirebaseUtil.userProvider. The fragment registers itself as FirebaseUtil's
 * listener in onCreate and removes itself in onDismiss. It refreshes its text on resume and
 * whenever onSignedIn arrives. Sign-in runs through a FirebaseUI intent whose result, handled in
 * onSignInResult, closes the dialog or retries with a linking credential. Deletion runs in stages:
 * remove the user's Firestore document, get a current Google account (signing in again through
 * signInLauncherForDelete if needed), reauthenticate, delete the Firebase user, then sign out of
 * Google.
 */
package com.priredor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import com.firebase.ui.auth.AuthMethodPickerLayout;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.priredor.R;
import com.priredor.utils.FirebaseUtil;

public class FirebaseSignInFragment extends DialogFragment implements FirebaseUtil.FirestoreInitialisedListener {

    private static final String TAG = FirebaseSignInFragment.class.getSimpleName();

    /**
     * Holds the provider line or the anonymous prompt, and is rewritten on every updateSignInText
     * call.
     */
    private TextView signInTxt;

    /**
     * The buttons below come in two groups: only signInBtn for an anonymous user, and logOutBtn,
     * deleteAccountBtn and deleteWarningTxt for everyone else.
     */
    private Button signInBtn;
    private Button logOutBtn;
    private Button deleteAccountBtn;
    private TextView deleteWarningTxt;
    private Button closeBtn;

    public static FirebaseSignInFragment newInstance() {
        return new FirebaseSignInFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same no-title style as the top menu dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WT_Widget_Styled_TopMenu);
        // Paired with unsetFirestoreListener in onDismiss, so FirebaseUtil stops calling back once
        // the dialog closes.
        FirebaseUtil.getInstance().setFirestoreInitialisedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.firebase_sign_in, container, false);

        signInTxt = view.findViewById(R.id.sign_in_text);

        signInBtn = view.findViewById(R.id.sign_in_button);
        signInBtn.setOnClickListener(v -> openSignInDialog());

        logOutBtn = view.findViewById(R.id.log_out_button);
        logOutBtn.setOnClickListener(v -> logOut());

        deleteAccountBtn = view.findViewById(R.id.delete_account_button);
        deleteAccountBtn.setOnClickListener(v -> deleteAccount());
        deleteWarningTxt = view.findViewById(R.id.delete_warning_txt);

        closeBtn = view.findViewById(R.id.close);
        closeBtn.setOnClickListener(v -> dismiss());

        // Places the window at 0,0 and sizes it to the full default display, so the dialog covers
        // the whole screen rather than wrapping its content.
        WindowManager wm = getDialog().getWindow().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

        wmlp.x = 0;
        wmlp.y = 0;
        wmlp.height = height;
        wmlp.width = width;

        getDialog().getWindow().setAttributes(wmlp);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the provider each time the dialog becomes active again, for example after the
        // FirebaseUI activity returns.
        updateSignInText();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FirebaseUtil.getInstance().unsetFirestoreListener(this);
    }

    @Override
    public void onInitialised(boolean success) {
        // Do nothing
    }

    @Override
    public void onSignedIn() {
        updateSignInText();
    }

    /**
     * Exactly "anonymous" selects the sign-in state. Any other value, including null, selects the
     * signed-in state and passes the provider, possibly null, into the firebase_user_text format.
     */
    private void updateSignInText() {
        String provider = FirebaseUtil.userProvider;
        String signInMessage;

        if (provider != null && provider.equals("anonymous")) {
            signInBtn.setVisibility(View.VISIBLE);
            logOutBtn.setVisibility(View.GONE);
            deleteAccountBtn.setVisibility(View.GONE);
            deleteWarningTxt.setVisibility(View.GONE);
            signInMessage = getString(R.string.anonymous_user_prompt);
        }
        else {
            signInBtn.setVisibility(View.GONE);
            logOutBtn.setVisibility(View.VISIBLE);
            deleteAccountBtn.setVisibility(View.VISIBLE);
            deleteWarningTxt.setVisibility(View.VISIBLE);
            signInMessage = String.format(getString(R.string.firebase_user_text), provider);
        }

        signInTxt.setText(signInMessage);
    }

    private void openSignInDialog() {
        // Binds the Google provider to the g_sign_in_button view inside the custom
        // firebase_auth_picker layout.
        AuthMethodPickerLayout customLayout = new AuthMethodPickerLayout.Builder(R.layout.firebase_auth_picker)
                .setGoogleButtonId(R.id.g_sign_in_button)
                .build();

        // The picker screen is always shown, Smart Lock is off, and anonymous auto-upgrade is on,
        // so an anonymous user's data can be linked to the account they pick.
        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAuthMethodPickerLayout(customLayout)
                .setAvailableProviders(FirebaseUtil.providers)
                .enableAnonymousUsersAutoUpgrade()
                .setTheme(R.style.WTAppTheme)
                .setIsSmartLockEnabled(false)
                .setAlwaysShowSignInMethodScreen(true)
                .build();

        // The result arrives later, asynchronously, in onSignInResult through signInLauncher.
        signInLauncher.launch(signInIntent);
    }

    /**
     * Signs out of both Firebase, through FirebaseUtil, and the Google client. deleteAccount later
     * reads GoogleSignIn.getLastSignedInAccount, and a cached Google account would otherwise
     * outlive the Firebase session.
     */
    private void logOut() {
        FirebaseUtil.getInstance().signOut();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder().build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
        googleSignInClient.signOut();
        // Runs immediately after signOut returns and reads whatever FirebaseUtil.userProvider then
        // holds.
        updateSignInText();
    }

    /**
     * Nothing is removed until the user confirms. The users/<uid> Firestore document is deleted
     * first, and only on success does the flow move on to the auth account. A missing or expired
     * Google account triggers a fresh sign-in, and deletion then continues in
     * onSignInResultForDelete; a valid one goes straight to deleteAccountFromFirebase.
     */
    private void deleteAccount() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure you want to delete your account? Your saved trees will be removed.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The document id is the Firebase user's uid, so
                        // FirebaseUtil.mFirebaseUser must be non-null when Yes is pressed.
                        DocumentReference documentReference = FirebaseUtil.getFirebaseFirestore()
                                .collection("users")
                                .document(FirebaseUtil.mFirebaseUser.getUid());
                        Log.i(TAG, "Firebase user ID: " + FirebaseUtil.mFirebaseUser.getUid());
                        documentReference.delete().addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.i(TAG, "Delete successful");
                                // Reauthentication below needs a usable Google ID token, so an
                                // absent or expired cached account forces a new sign-in first.
                                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
                                if(account == null || account.isExpired()) {
                                    Log.e(TAG, "Google account id Token is expired");
                                    Toast.makeText(getActivity(), "You must sign in again to delete your user account.", Toast.LENGTH_SHORT).show();
                                    // Uses the same picker setup as openSignInDialog, but the
                                    // result goes to signInLauncherForDelete so deletion continues
                                    // instead of the dialog closing.
                                    AuthMethodPickerLayout customLayout = new AuthMethodPickerLayout.Builder(R.layout.firebase_auth_picker)
                                            .setGoogleButtonId(R.id.g_sign_in_button)
                                            .build();
                                    Intent signInIntent = AuthUI.getInstance()
                                            .createSignInIntentBuilder()
                                            .setAuthMethodPickerLayout(customLayout)
                                            .setAvailableProviders(FirebaseUtil.providers)
                                            .enableAnonymousUsersAutoUpgrade()
                                            .setTheme(R.style.WTAppTheme)
                                            .setIsSmartLockEnabled(false)
                                            .setAlwaysShowSignInMethodScreen(true)
                                            .build();
                                    signInLauncherForDelete.launch(signInIntent);
                                }
                                else {
                                    deleteAccountFromFirebase(account);
                                }
                            }
                            else {
                                // On failure the account and document are kept and only the log
                                // records it.
                                Log.e(TAG, "Error deleting user document: ", task.getException());
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the confirmation, because nothing has been deleted at
                        // this point.
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Builds a Google credential from the account's ID token with a null access token,
     * reauthenticates the current Firebase user, then deletes that user. Each step runs only if
     * the previous one succeeded, and failures are only logged. account must be non-null, since
     * getIdToken is called on it directly.
     */
    private void deleteAccountFromFirebase(GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        FirebaseUtil.mFirebaseUser.reauthenticate(credential).addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                FirebaseUtil.mFirebaseUser.delete().addOnCompleteListener(t -> {
                    if(t.isSuccessful()) {
                        // Signing out of Google stops getLastSignedInAccount from returning the
                        // deleted user's account on a later attempt.
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder().build();
                        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
                        googleSignInClient.signOut();
                        // userProvider is read again so the view leaves the signed-in state after
                        // deletion.
                        updateSignInText();
                    }
                    else {
                        Log.e(TAG, "Error deleting firebase user: ", t.getException());
                    }
                });
            }
            else {
                Log.e(TAG, "Error authenticating", task.getException());
            }
        });
    }

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new FirebaseAuthUIActivityResultContract(),
            new ActivityResultCallback<FirebaseAuthUIAuthenticationResult>() {
                @Override
                public void onActivityResult(FirebaseAuthUIAuthenticationResult result) {
                    onSignInResult(result);
                }
            }
    );

    /**
     * Handles three outcomes. RESULT_OK shows a toast and closes the dialog. A null response means
     * the user backed out of the UI, so it points them to My profile and closes. Any other
     * response is an error, and only error code 5 is acted on, by signing in with
     * response.getCredentialForLinking() and closing on success; other errors leave the dialog
     * open.
     */
    private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {
        IdpResponse response = result.getIdpResponse();
        Log.i(TAG, "Sign in response: " + response);
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Successfully signed in
            Toast.makeText(getActivity(), "Successfully signed in", Toast.LENGTH_SHORT).show();
            dismiss();
        }
        else if (response == null) {
            // User dismissed the UI
            Toast.makeText(getActivity(), "Please open the menu and go to My profile to sign in.", Toast.LENGTH_SHORT).show();
            dismiss();
        }
        else {
            // Get error code
            if(response.getError().getErrorCode() == 5) {
                // When user is anonymous and uses sign in to link to existing account
                AuthCredential credential = response.getCredentialForLinking();

                FirebaseAuth.getInstance().signInWithCredential(credential)
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                dismiss();
                            }
                        });
            }
        }
    }

    /**
     * A second launcher keeps the re-sign-in result apart from normal sign-in, so it resumes
     * deletion rather than dismissing the dialog.
     */
    private final ActivityResultLauncher<Intent> signInLauncherForDelete = registerForActivityResult(
            new FirebaseAuthUIActivityResultContract(),
            new ActivityResultCallback<FirebaseAuthUIAuthenticationResult>() {
                @Override
                public void onActivityResult(FirebaseAuthUIAuthenticationResult result) {
                    onSignInResultForDelete(result);
                }
            }
    );

    /**
     * Only RESULT_OK continues; any other result ends the flow here, after the Firestore document
     * has already been deleted.
     */
    private void onSignInResultForDelete(FirebaseAuthUIAuthenticationResult result) {
        IdpResponse response = result.getIdpResponse();
        Log.i(TAG, "Sign in response: " + response);
        if(result.getResultCode() == Activity.RESULT_OK) {
            Toast.makeText(getActivity(), "Successfully signed in. Your account will be deleted.", Toast.LENGTH_SHORT).show();
            // Uses the Google account cached by the sign-in that just finished.
            deleteAccountFromFirebase(GoogleSignIn.getLastSignedInAccount(getContext()));
        }
    }
}
