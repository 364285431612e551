/*
 * Wraps a LayoutNode together with a state holder initialized to null.
 */
package app.layout

import app.state.mutableStateOf

internal class LayoutNodeDelegate(private val layoutNode: LayoutNode) {
    private val stateHolder = mutableStateOf<Any?>(
        null
    )

    private companion object
}
