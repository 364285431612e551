package stickyheader

import android.view.View

/**
 * A list adapter whose header rows StickyHeaderDecoration pins to the top of the list.
 */
interface StickyHeaderAdapter {
    /** Adapter position of the header the item at [itemPosition] belongs to, or RecyclerView.NO_POSITION. */
    fun getHeaderPositionForItem(itemPosition: Int): Int

    /** Layout inflated for the header at [headerPosition]. */
    fun getHeaderLayout(headerPosition: Int): Int

    /** Fills the inflated [header] view with the data of the header at [headerPosition]. */
    fun bindHeaderData(header: View, headerPosition: Int)

    fun isHeader(itemPosition: Int): Boolean
}
