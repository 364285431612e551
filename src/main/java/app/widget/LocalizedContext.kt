package app.widget

import android.content.Context
import android.content.res.Configuration
import app.calendar3.getCurrentLocale

/**
 * A context whose resources use the app's current locale (getCurrentLocale), for texts drawn into
 * widget images.
 */
fun Context.localizedContext(): Context {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(getCurrentLocale(resources))
    return createConfigurationContext(configuration)
}
