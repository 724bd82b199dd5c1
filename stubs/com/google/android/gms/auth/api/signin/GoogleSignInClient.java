// Stand-in for Google Sign-In (play-services-auth, not usable here without Firebase Auth):
// GoogleSignInClient, whose signOut forgets the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Tasks.forResult(null);
    }
}
