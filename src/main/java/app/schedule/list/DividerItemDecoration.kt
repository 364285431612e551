/*
 * Draws a horizontal divider under each visible row that ends a radio group: a row whose item has
 * a radioGroup and whose next item has no group or a different one. onDrawOver walks the attached
 * child views, maps each one to its adapter position and asks needsDivider. It draws over the
 * rows, after they are drawn.
 */
package app.schedule.list

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

//水平線追加
class DividerItemDecoration(private val divider: Drawable, private val dividerInset: Int): RecyclerView.ItemDecoration() {
    //水平線を表示する必要があるか?
    private fun needsDivider(adapter: ItemListAdapter?, position: Int): Boolean {
        // With no adapter, or one that is not an ItemListAdapter, nothing is drawn.
        if (adapter == null) { return false }
        val item = adapter.getItemAt(position)
        return when {
            // The last row never gets a divider: with 4 items, position 3 gives size 4 <= 4, so
            // the result is false.
            item.radioGroup != null -> if (adapter.currentList.size <= position + 1) { return false } else {
                //違う場合に水平線を表示
                val item1 = adapter.getItemAt(position + 1)
                (item1.radioGroup == null) || (item.radioGroup != item1.radioGroup)
            }
            else -> false
        }
    }

    //区切り線を描画
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val dividerLeft = parent.paddingStart + dividerInset
        val dividerRight = parent.width - parent.paddingEnd - dividerInset
        //水平線を表示
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            //位置が無効ならスキップ
            if (position < 0) { continue }
            if (needsDivider(parent.adapter as? ItemListAdapter, position)) {
                val marginLayoutParams = child.layoutParams as RecyclerView.LayoutParams
                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height; left and right are inset by dividerInset inside the
                // parent's padding.
                val dividerTop = child.bottom + marginLayoutParams.bottomMargin
                val dividerBottom = dividerTop + divider.intrinsicHeight
                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                divider.draw(c)
            }
        }
    }
}
