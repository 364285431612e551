package app.layout

/**
 * An [AlignmentLinesHolder] for an [AlignmentLinesOwner].
 */
internal class NodeAlignmentLines(
        alignmentLinesOwner: AlignmentLinesOwner
) : AlignmentLinesHolder(alignmentLinesOwner)
