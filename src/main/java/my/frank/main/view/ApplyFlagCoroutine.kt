/*
 * Runs Frank's enabled or disabled hook, then sets keep-drawer-open from the same flag.
 */
package my.frank.main.view

internal fun applyFlag(flag: Boolean, frank: Frank) {
    if (flag) {
        frank.onFlagEnabled()
    } else {
        frank.onFlagDisabled()
    }
    frank.setKeepDrawerOpen(flag)
}
