// Stand-in for Google Play services (not served to this build): Google sign-in and Drive run locally here.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** The account signed in through the local sign-in (SignInHubActivity). */
public class GoogleSignInAccount {
    private final String email;
    private final java.util.Set<String> scopeUris;

    GoogleSignInAccount(String email, java.util.Set<String> scopeUris) {
        this.email = email;
        this.scopeUris = scopeUris;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    /** The scopes asked for at sign-in (the local sign-in grants them all). */
    public java.util.Set<com.google.android.gms.common.api.Scope> getRequestedScopes() {
        java.util.Set<com.google.android.gms.common.api.Scope> scopes = new java.util.HashSet<>();
        for (String scopeUri : scopeUris) {
            scopes.add(new com.google.android.gms.common.api.Scope(scopeUri));
        }
        return scopes;
    }
}
