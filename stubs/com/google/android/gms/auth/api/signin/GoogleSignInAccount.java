// Stand-in for Google Play services (not served to this build): Google sign-in and Drive run locally here.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** The account signed in through the local sign-in (SignInHubActivity). */
public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
