// Stand-in for Google Play services (not served to this build): Google sign-in and Drive run locally here.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

/**
 * The local sign-in screen: it signs in the account named in the intent (else the local account)
 * without asking, remembers it for GoogleSignIn.getLastSignedInAccount and answers RESULT_OK.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_ACCOUNT_NAME = "accountName";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String PREFS = "googleSignInStandIn";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_SCOPES = "scopes";
    /** The account of the local Drive when no account is named. */
    public static final String LOCAL_ACCOUNT = "local@drive.local";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountName = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        java.util.ArrayList<String> scopeUris = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putString(KEY_EMAIL, accountName != null ? accountName : LOCAL_ACCOUNT)
                .putStringSet(KEY_SCOPES, new java.util.HashSet<>(scopeUris != null ? scopeUris : new java.util.ArrayList<>()))
                .apply();
        setResult(RESULT_OK);
        finish();
    }
}
