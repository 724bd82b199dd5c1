// Stand-in for Google Sign-In (play-services-auth, not usable here without Firebase Auth): a
// plain in-process Google account, set by the stand-in sign-in screen of FirebaseUI Auth and
// cleared by GoogleSignInClient.signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import java.util.UUID;

public class GoogleSignIn {
    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** Stand-in only: what the Google account chooser does, for the stand-in sign-in screen. */
    public static GoogleSignInAccount signInStandIn() {
        lastSignedInAccount = new GoogleSignInAccount(UUID.randomUUID().toString());
        return lastSignedInAccount;
    }
}
