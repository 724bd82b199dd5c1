// Stand-in for Cloud Firestore (firebase-firestore, not served here): FirebaseFirestore, an
// in-memory document store for the whole process. Documents are kept by their full path
// ("users/<uid>/private_spotted_trees/<id>"); writes apply at once, snapshot listeners hear
// about every change in their collection on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Sorted by path, so the documents of a collection come in document id order. */
    private static final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private static final List<Registration> snapshotListeners = new ArrayList<>();

    private static class Registration {
        final Query query;
        final EventListener<QuerySnapshot> listener;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Logging of the real client; the in-memory store has nothing to log. */
    public static void setLoggingEnabled(boolean loggingEnabled) {
    }

    /** The settings (persistence) have no bearing on the in-memory store. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    static void write(String documentPath, Map<String, Object> data) {
        synchronized (documents) {
            documents.put(documentPath, data);
        }
        notifyCollection(documentPath);
    }

    static void remove(String documentPath) {
        boolean removed;
        synchronized (documents) {
            removed = documents.remove(documentPath) != null;
        }
        if (removed) {
            notifyCollection(documentPath);
        }
    }

    /** The documents directly inside the collection, in document id order. */
    static List<DocumentSnapshot> documentsOf(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        synchronized (documents) {
            for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
                String path = entry.getKey();
                if (!path.startsWith(prefix)) {
                    break;
                }
                String id = path.substring(prefix.length());
                if (!id.contains("/")) {
                    result.add(new DocumentSnapshot(id, entry.getValue()));
                }
            }
        }
        return result;
    }

    /**
     * Delivers the query's current result now (posted) and after every change in its collection,
     * until the registration is removed.
     */
    static ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(query, listener);
        synchronized (snapshotListeners) {
            snapshotListeners.add(registration);
        }
        post(query, listener);
        return () -> {
            synchronized (snapshotListeners) {
                snapshotListeners.remove(registration);
            }
        };
    }

    private static void notifyCollection(String documentPath) {
        String collectionPath = documentPath.substring(0, documentPath.lastIndexOf('/'));
        List<Registration> registrations;
        synchronized (snapshotListeners) {
            registrations = new ArrayList<>(snapshotListeners);
        }
        for (Registration registration : registrations) {
            if (registration.query.collectionPath.equals(collectionPath)) {
                post(registration.query, registration.listener);
            }
        }
    }

    private static void post(Query query, EventListener<QuerySnapshot> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(query.run(), null));
    }
}
