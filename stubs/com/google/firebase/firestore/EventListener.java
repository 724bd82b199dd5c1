// Stand-in for Cloud Firestore (firebase-firestore, not served here): EventListener of snapshot
// listeners.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
