/*
 * Returns the node's owner, or throws IllegalStateException when the node is detached.
 */
package app.layout

internal fun LayoutNode.requireOwner(): Owner {
    val owner = owner
    check(owner != null) { "LayoutNode should be attached to an owner" }
    return owner
}
