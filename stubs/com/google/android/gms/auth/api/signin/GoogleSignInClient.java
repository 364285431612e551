// Stand-in for Google Play services (not served to this build): Google sign-in and Drive run locally here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Opens the local sign-in, which signs in the options' account (or the local one) and answers RESULT_OK. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_ACCOUNT_NAME, options.accountName)
                .putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, options.scopeUris);
    }

    /** Forgets the signed-in account: getLastSignedInAccount answers null until the next sign-in. */
    public Task<Void> signOut() {
        context.getSharedPreferences(SignInHubActivity.PREFS, Context.MODE_PRIVATE).edit()
                .remove(SignInHubActivity.KEY_EMAIL).remove(SignInHubActivity.KEY_SCOPES).apply();
        return Tasks.forResult(null);
    }
}
