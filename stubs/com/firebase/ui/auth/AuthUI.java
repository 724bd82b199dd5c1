// Stand-in for FirebaseUI Auth (firebase-ui-auth, served but unusable without firebase-auth):
// AuthUI, whose sign-in intent opens the stand-in screen SignInStandInActivity with the app's
// picker layout and theme. Only a Google account can be had there.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class AppleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class AnonymousBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    /**
     * The providers, the anonymous upgrade, Smart Lock and the always-shown picker are FirebaseUI
     * options the stand-in screen has no use for: it always shows the picker, signs in with Google
     * and keeps an anonymous user's uid.
     */
    public class SignInIntentBuilder {
        private AuthMethodPickerLayout authMethodPickerLayout;
        private int theme;

        public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout authMethodPickerLayout) {
            this.authMethodPickerLayout = authMethodPickerLayout;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setAlwaysShowSignInMethodScreen(boolean alwaysShow) {
            return this;
        }

        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), SignInStandInActivity.class)
                    .putExtra(SignInStandInActivity.EXTRA_LAYOUT, authMethodPickerLayout.mainLayout)
                    .putExtra(SignInStandInActivity.EXTRA_GOOGLE_BUTTON_ID, authMethodPickerLayout.googleButtonId)
                    .putExtra(SignInStandInActivity.EXTRA_THEME, theme);
        }
    }
}
