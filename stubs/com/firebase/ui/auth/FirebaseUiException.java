// Stand-in for FirebaseUI Auth (firebase-ui-auth, served but unusable without firebase-auth):
// FirebaseUiException with its error code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    FirebaseUiException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
