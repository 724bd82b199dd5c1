// Stand-in for Firebase Authentication (firebase-auth, not served here): AuthCredential, the
// provider a sign-in is made with.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
