// Stand-in for Google Sign-In (play-services-auth, not usable here without Firebase Auth):
// GoogleSignInAccount with its ID token; the stand-in's tokens do not expire.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return false;
    }
}
