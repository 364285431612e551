// Stand-in for Google Play services (not served to this build): Google sign-in and Drive run locally here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /** The account the local sign-in last signed in, kept in the app's prefs; null before the first sign-in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(SignInHubActivity.PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString(SignInHubActivity.KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email,
                prefs.getStringSet(SignInHubActivity.KEY_SCOPES, new java.util.HashSet<>()));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }
}
