// Stand-in for Firebase Authentication (firebase-auth, not served here): FirebaseUser, a uid and
// the provider it signed in with.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    final String uid;
    final String provider;

    FirebaseUser(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(provider));
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return Tasks.forResult(null);
    }

    /** Deletes the account; when it is the signed-in user, nobody is signed in afterwards. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().removeUser(this);
        return Tasks.forResult(null);
    }
}
