// Stand-in for Firebase Authentication (firebase-auth, not served here): FirebaseAuth, a plain
// in-process sign-in. Anonymous sign-in gives a fresh uid with provider "anonymous". A Google
// credential signs in the one Google account of this device, provider "google.com": the first
// time it takes over the anonymous user's uid (as FirebaseUI's anonymous upgrade links it), later
// it signs that same user in again, until the user is deleted. Auth-state and ID-token listeners
// are called on the main thread when added and after every change of user.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private FirebaseUser googleUser;
    private final List<AuthStateListener> authStateListeners = new ArrayList<>();
    private final List<IdTokenListener> idTokenListeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public interface IdTokenListener {
        void onIdTokenChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** As in Firebase, an anonymous user already signed in is kept. */
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.provider.equals("anonymous")) {
            changeUser(new FirebaseUser(newUid(), "anonymous"));
        }
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (googleUser == null) {
            String uid = currentUser != null && currentUser.provider.equals("anonymous") ? currentUser.uid : newUid();
            googleUser = new FirebaseUser(uid, credential.provider);
        }
        changeUser(googleUser);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        changeUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        authStateListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void addIdTokenListener(IdTokenListener listener) {
        idTokenListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onIdTokenChanged(this));
    }

    void removeUser(FirebaseUser user) {
        if (user == googleUser) {
            googleUser = null;
        }
        if (user == currentUser) {
            changeUser(null);
        }
    }

    private void changeUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(authStateListeners)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
        }
        for (IdTokenListener listener : new ArrayList<>(idTokenListeners)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onIdTokenChanged(this));
        }
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
