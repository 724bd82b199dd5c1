// Stand-in for Cloud Firestore (firebase-firestore, not served here): FirebaseFirestoreSettings.
// The in-memory store has nothing to configure, so the settings carry no values.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {

    public static class Builder {
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
