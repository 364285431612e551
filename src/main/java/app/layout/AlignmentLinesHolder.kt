package app.layout

/**
 * Alignment line data kept for an [AlignmentLinesOwner].
 */
internal sealed class AlignmentLinesHolder(
    private val owner: AlignmentLinesOwner
) {
    private var dirty = true
    /**
     * A HashMap, so both null keys and null values are accepted.
     */
    private val current: MutableMap<Any?, Any?> = HashMap()
}
