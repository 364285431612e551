/*
 * Supplies a new BlockingDialogFragment on every call, as a zero-argument function.
 */
package my.frank.anniversary.view

import app.inputform.BlockingDialogFragment

object DialogProvider : () -> BlockingDialogFragment {
    override fun invoke(): BlockingDialogFragment {
        return BlockingDialogFragment()
    }
}
