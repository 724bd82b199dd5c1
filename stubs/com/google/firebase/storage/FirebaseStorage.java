// Stand-in for Cloud Storage for Firebase (firebase-storage, not served here): FirebaseStorage,
// a bucket kept as files in the folder "firebase_storage" of the app's files directory.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(location);
    }

    static File bucketFolder() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase_storage");
    }
}
