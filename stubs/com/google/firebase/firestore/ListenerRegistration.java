// Stand-in for Cloud Firestore (firebase-firestore, not served here): ListenerRegistration, which
// a snapshot listener's addSnapshotListener returns to remove it.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
