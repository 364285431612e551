/*
 * Wraps Google sign-in and the Drive REST client. startSignIn launches a sign-in intent that asks
 * for the full Drive scope and the email. getDriveService and getAccountEmail then read the last
 * signed-in account to build an authorized Drive client or return its address, and both yield null
 * until some account has signed in. executeAllPages follows nextPageToken across a listing's
 * pages.
 */
package app.drive

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.FileList
import my.Frank.R

/**
 * 封装谷歌依赖。
 */
class GoogleDriveHelper(private val context: Context) {
    /**
     * Builds a new client on every call, from the context passed in rather than the one held by
     * the class.
     */
    fun getDriveService(context: Context): Drive? {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        return if (account != null) {
            // Uses the same Drive scope that startSignIn requests, so the credential matches the
            // granted consent.
            val credential = GoogleAccountCredential.usingOAuth2(context, setOf("https://www.googleapis.com/auth/drive"))
            credential.selectedAccount = account.account
            Drive.Builder(NetHttpTransport(), GsonFactory(), credential)
                .setApplicationName(context.resources.getString(R.string.app_name))
                .build()
        } else {
            null
        }
    }

    fun getAccountEmail(): String? {
        val last: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)
        return last?.email
    }

    /**
     * A non-null accountName preselects that account; with a null launcher the client is built but
     * nothing is launched.
     */
    fun startSignIn(launcher: ActivityResultLauncher<Intent>?, accountName: String? = null) {
        val signInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope("https://www.googleapis.com/auth/drive"))
            .requestEmail()
        if (accountName != null) {
            signInOptionsBuilder.setAccountName(accountName)
        }
        val signInOptions = signInOptionsBuilder.build()
        val client: GoogleSignInClient = GoogleSignIn.getClient(context, signInOptions)
        launcher?.launch(client.signInIntent)
    }
}

/** Runs this listing and each further result page, joining all their files into the first page. */
fun Drive.Files.List.executeAllPages(): FileList {
    val firstPage = execute()
    var pageToken = firstPage.nextPageToken
    while (pageToken != null) {
        // setPageToken changes this request object in place, so when the loop ends the request
        // still holds the last token.
        val page = setPageToken(pageToken).execute()
        // orEmpty covers pages without a files field; for example, pages of 100, 100 and 30 files
        // leave the first page holding 230.
        firstPage.setFiles(firstPage.files.orEmpty() + page.files.orEmpty())
        pageToken = page.nextPageToken
    }
    return firstPage
}
