// Stand-in for Google Play services (not served to this build): Google sign-in and Drive run locally here.
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for; the local sign-in uses the account name and grants the scopes. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, new java.util.ArrayList<>());

    final String accountName;
    final java.util.ArrayList<String> scopeUris;

    GoogleSignInOptions(String accountName, java.util.ArrayList<String> scopeUris) {
        this.accountName = accountName;
        this.scopeUris = scopeUris;
    }

    public static final class Builder {
        private String accountName;
        private final java.util.ArrayList<String> scopeUris;

        public Builder(GoogleSignInOptions options) {
            accountName = options.accountName;
            scopeUris = new java.util.ArrayList<>(options.scopeUris);
        }

        public Builder requestScopes(com.google.android.gms.common.api.Scope scope,
                com.google.android.gms.common.api.Scope... scopes) {
            scopeUris.add(scope.getScopeUri());
            for (com.google.android.gms.common.api.Scope other : scopes) {
                scopeUris.add(other.getScopeUri());
            }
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
            return new GoogleSignInOptions(accountName, scopeUris);
        }
    }
}
