/*
 * Implements PlatformFontLoader while holding only the application context.
 */
package app.font

import android.content.Context

class AndroidFontLoader(context: Context) : PlatformFontLoader {

    private val context: Context = context.applicationContext
}
