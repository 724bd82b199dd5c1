// Stand-in for Firebase Authentication (firebase-auth, not served here): GoogleAuthProvider,
// making a "google.com" credential from a Google ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com");
    }
}
