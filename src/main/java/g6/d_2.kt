/*
 * Declares a sealed class with no body that extends d2_2 and implements t0_2.
 */
package g6

import f6.d2_2
import f6.t0_2

sealed class d_2 : d2_2(), t0_2 {
}
