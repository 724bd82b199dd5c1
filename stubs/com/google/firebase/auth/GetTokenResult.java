// Stand-in for Firebase Authentication (firebase-auth, not served here): GetTokenResult, giving
// the provider the user signed in with.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String signInProvider;

    GetTokenResult(String signInProvider) {
        this.signInProvider = signInProvider;
    }

    public String getSignInProvider() {
        return signInProvider;
    }
}
