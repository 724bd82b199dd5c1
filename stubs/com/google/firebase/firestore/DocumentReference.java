// Stand-in for Cloud Firestore (firebase-firestore, not served here): DocumentReference of the
// in-memory store; set stores an object by its getter names, as Firestore does.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        FirebaseFirestore.write(path, CustomClassMapper.toMap(data));
        return Tasks.forResult(null);
    }

    /** Removes this document only; as in Firestore, its subcollections stay. */
    public Task<Void> delete() {
        FirebaseFirestore.remove(path);
        return Tasks.forResult(null);
    }
}
