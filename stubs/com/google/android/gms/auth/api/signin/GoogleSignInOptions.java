// Stand-in for Google Sign-In (play-services-auth, not usable here without Firebase Auth):
// GoogleSignInOptions (the app asks for nothing beyond the defaults).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static class Builder {
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
