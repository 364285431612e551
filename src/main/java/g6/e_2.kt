/*
 * Builds a Handler on a given Looper, making it asynchronous when asked. At first use of e_2 it
 * eagerly creates a main-looper d_2 through c_2 and stores it in a. If creating the handler or the
 * c_2 object throws anything, a becomes null.
 */
package g6

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object e_2 {
    val a: d_2? = try {
        c_2(a(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
        null
    }

    /**
     * On API 28 and later, Handler.createAsync is called through reflection, and errors from that
     * path are not caught here. Older releases try the hidden (Looper, Callback, boolean)
     * constructor and fall back to an ordinary Handler if it is missing.
     */
    fun a(looper: Looper, asyncDispatcher: Boolean) : Handler {
        if (asyncDispatcher) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            } else {
                try {
                    val ctor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                    return ctor.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    // Fall back to a plain handler if the async constructor is missing
                    return Handler(looper)
                }
            }
        } else {
            return Handler(looper)
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
