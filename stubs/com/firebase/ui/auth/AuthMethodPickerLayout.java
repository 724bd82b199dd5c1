// Stand-in for FirebaseUI Auth (firebase-ui-auth, served but unusable without firebase-auth):
// AuthMethodPickerLayout, the app's own picker layout and the id of its Google button.
package com.firebase.ui.auth;

public class AuthMethodPickerLayout {
    final int mainLayout;
    final int googleButtonId;

    private AuthMethodPickerLayout(int mainLayout, int googleButtonId) {
        this.mainLayout = mainLayout;
        this.googleButtonId = googleButtonId;
    }

    public static class Builder {
        private final int mainLayout;
        private int googleButtonId;

        public Builder(int mainLayout) {
            this.mainLayout = mainLayout;
        }

        public Builder setGoogleButtonId(int googleButtonId) {
            this.googleButtonId = googleButtonId;
            return this;
        }

        public AuthMethodPickerLayout build() {
            return new AuthMethodPickerLayout(mainLayout, googleButtonId);
        }
    }
}
