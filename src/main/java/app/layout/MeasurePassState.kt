/*
 * Keeps measure-pass flags for one LayoutNode and exposes an inner MeasurePass that acts as its
 * Placeable, Measurable and alignment-lines owner. MeasurePass passes remeasure or relayout
 * requests up to the ancestor where intrinsics usage changes. It also walks down the tree, asking
 * placement-dependent children to relayout. markNeedsUpdate only raises the pass's needsUpdate
 * flag.
 */
package app.layout

import app.collection.MutableVector
import app.measure.Measurable
import app.measure.Placeable
import app.unit.IntPosition

class MeasurePassState(private val layoutNode: LayoutNode) {
    private var layoutState = LayoutNode.LayoutState.Idle

    var isLayoutPending: Boolean = false
        private set

    var isPlacementDependent: Boolean = false
        private set

    /**
     * When greater than zero, the children are checked in
     * [MeasurePass.relayoutDependentChildren].
     */
    var pendingCount = 0
        private set

    val measurePass = MeasurePass()

    fun markNeedsUpdate() {
        measurePass.needsUpdate = true
    }

    inner class MeasurePass : Placeable(), Measurable, AlignmentLinesOwner {
        private var position = IntPosition.Zero
        private val alignmentLines: AlignmentLinesHolder = NodeAlignmentLines(this)
        /**
         * Starts with a backing array of 16 slots and a size of 0.
         */
        private val measurables = MutableVector(arrayOfNulls<Measurable>(16), 0)
        var needsUpdate = true

        /**
         * Forwards a remeasure or relayout request to the nearest ancestor that uses this
         * node's intrinsics in a different way than the parent chain below it.
         */
        fun notifyIntrinsicsParent(forceRequest: Boolean) {
            val parent = layoutNode.parent
            val intrinsicsUsage = layoutNode.intrinsicsUsage
            if (parent != null && intrinsicsUsage != LayoutNode.IntrinsicsUsage.NotUsed) {
                var intrinsicsOwner: LayoutNode = parent
                // For example, if this node uses InMeasureBlock, its parent does too and the
                // grandparent is NotUsed, the loop stops at the grandparent, which gets
                // requestRemeasure. Reaching the root stops at the root.
                while (intrinsicsOwner.intrinsicsUsage == intrinsicsUsage) {
                    intrinsicsOwner = intrinsicsOwner.parent ?: break
                }
                when (intrinsicsUsage) {
                    LayoutNode.IntrinsicsUsage.InMeasureBlock -> intrinsicsOwner.requestRemeasure(forceRequest)
                    LayoutNode.IntrinsicsUsage.InLayoutBlock -> intrinsicsOwner.requestRelayout(forceRequest)
                    else -> error("Intrinsics isn't used by the parent")
                }
            }
        }

        /**
         * Descends only while this node's pendingCount is above zero. Each child's recursive call
         * checks that child's own count. Children already pending layout are skipped so the
         * request is not repeated.
         */
        fun relayoutDependentChildren() {
            if (pendingCount > 0) {
                val children = layoutNode.children
                val size = children.size
                for (i in 0 until size) {
                    val child = children[i]
                    val childState = child.measurePassState
                    if (childState.isPlacementDependent && !childState.isLayoutPending) {
                        child.requestRelayout()
                    }
                    childState.measurePass.relayoutDependentChildren()
                }
            }
        }
    }
}
