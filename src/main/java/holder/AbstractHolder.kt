/*
 * Declares an abstract ColorLookup subtype whose companion function JvmStatic exposes to Java as a
 * static method.
 */
package holder

import lookup.ColorLookup
import lookup.Helper

abstract class AbstractHolder: ColorLookup() {
    companion object {
        //常に例外を投げる
        @JvmStatic
        public fun getHelper(holder: AbstractHolder): Helper {
            throw NullPointerException()
        }
    }
}
