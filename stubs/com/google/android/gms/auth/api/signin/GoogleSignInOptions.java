// Stand-in for Google Play services (not served to this build): Google sign-in and Drive run locally here.
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for; the local sign-in uses only the account name. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String accountName;

    GoogleSignInOptions(String accountName) {
        this.accountName = accountName;
    }

    public static final class Builder {
        private String accountName;

        public Builder(GoogleSignInOptions options) {
            accountName = options.accountName;
        }

        public Builder requestScopes(com.google.android.gms.common.api.Scope scope,
                com.google.android.gms.common.api.Scope... scopes) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(accountName);
        }
    }
}
