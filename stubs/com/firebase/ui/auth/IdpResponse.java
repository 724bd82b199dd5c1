// Stand-in for FirebaseUI Auth (firebase-ui-auth, served but unusable without firebase-auth):
// IdpResponse. The stand-in screen gives a response only with a sign-in, never an error, so
// there is no error and no credential to link.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;

public class IdpResponse {

    private IdpResponse() {
    }

    /** Null when the screen was left without signing in (no result data). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null ? null : new IdpResponse();
    }

    public FirebaseUiException getError() {
        return null;
    }

    public AuthCredential getCredentialForLinking() {
        return null;
    }
}
