// Stand-in for Firebase Authentication (firebase-auth, not served here): AuthResult of a
// sign-in (the app reads nothing from it).
package com.google.firebase.auth;

public class AuthResult {
}
