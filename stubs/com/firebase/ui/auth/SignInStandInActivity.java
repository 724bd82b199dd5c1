// Stand-in for FirebaseUI Auth (firebase-ui-auth, served but unusable without firebase-auth):
// the sign-in screen. It shows the app's picker layout; its Google button signs in with a
// stand-in Google account through the Firebase Auth stand-in and returns RESULT_OK. Leaving
// with Back returns RESULT_CANCELED without data, as when a user closes FirebaseUI.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

public class SignInStandInActivity extends Activity {
    static final String EXTRA_LAYOUT = "com.firebase.ui.auth.layout";
    static final String EXTRA_GOOGLE_BUTTON_ID = "com.firebase.ui.auth.google_button_id";
    static final String EXTRA_THEME = "com.firebase.ui.auth.theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(getIntent().getIntExtra(EXTRA_LAYOUT, 0));

        findViewById(getIntent().getIntExtra(EXTRA_GOOGLE_BUTTON_ID, 0)).setOnClickListener(v -> {
            GoogleSignInAccount account = GoogleSignIn.signInStandIn();
            FirebaseAuth.getInstance()
                    .signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                    .addOnSuccessListener(authResult -> {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    });
        });
    }
}
