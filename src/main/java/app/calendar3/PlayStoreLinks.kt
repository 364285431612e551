/*
 * Opens the store page of the given package through the market: scheme, or through the web page
 * when no activity handles that scheme.
 */
package app.calendar3

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

fun openPlayStore(context: Context, theAppPackageName: String, messageResId: Int?) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$theAppPackageName")))
    } catch (e: ActivityNotFoundException) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$theAppPackageName")))
    }
    // A null messageResId shows no toast; otherwise the toast shows after either link opens.
    messageResId?.let {
        Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
    }
}
