// Stand-in for Cloud Firestore (firebase-firestore, not served here): the error type handed to
// snapshot listeners (the in-memory store never fails a listener).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
