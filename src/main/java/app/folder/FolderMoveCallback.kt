/*
 * Lets the user drag folders up and down and saves the new order. onMove swaps two entries in the
 * list given to setItems, tells the adapter, and sends a snapshot to a conflated channel. A single
 * consumer coroutine, started by the first move, writes every position to the database and then
 * calls moveFinishedCallback on the main thread. Because the channel is conflated, snapshots sent
 * while one is being saved replace each other, and only the newest is written next. Swiping is
 * turned off.
 */
package app.folder

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger
import app.model.FolderItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import my.db.CalendarDatabase
import java.util.Collections

class FolderMoveCallback(private val context: Context, private val moveFinishedCallback: () -> Unit) : ItemTouchHelper.Callback() {
    /**
     * Holds at most one pending order; a newer send replaces an unread one.
     */
    private val updateChannel = Channel<List<FolderItem>>(Channel.CONFLATED)

    private var items: MutableList<FolderItem>? = null

    /**
     * Null until the first move starts the consumer.
     */
    private var updateJob: Job? = null

    // Saves each folder's new position, then notifies on the main thread.
    private suspend fun updateFolderPositions(items: List<FolderItem>){
        val jobs = mutableListOf<Job>()
        // Positions are 1-based: for [A, B, C] this writes A=1, B=2 and C=3. Each write runs in
        // its own coroutine, so the writes can finish in any order.
        for (i in items.indices) {
            jobs.add(CoroutineScope(Dispatchers.Default).launch {
                CalendarDatabase.getInstance(context)?.updateMemoSequence(items[i].id, i + 1)
            })
        }
        // Waits for every write, so the callback runs only after the whole order is stored.
        jobs.joinAll()
        withContext(Dispatchers.Main){
            moveFinishedCallback()
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Allows up and down drags and no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Without a list, the move is reported as done, but nothing changes and nothing is saved.
        val items = this.items?: return true
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition

        items.apply {
            Logger.tag("sdhgoiewhwoithw").log("before swap: ${this.joinToString(",") { it.title }}")
            // For example, from=2 and to=1 turn [A, B, C] into [A, C, B].
            Collections.swap(this, from, to)
            recyclerView.adapter?.notifyItemMoved(from, to)
            // Sends a copy, so the next moves do not change an order while it is being saved.
            updateChannel.trySend(toList())
            // One consumer saves the orders one after another; it is started by the first move.
            if (updateJob == null) updateJob = CoroutineScope(Dispatchers.Default).launch {
                for (i in updateChannel) {
                    updateFolderPositions(i)
                }
            }
            Logger.tag("sdhgoiewhwoithw").log("after swap: ${this.joinToString(",") { it.title }}")
        }

        return true
    }

    /**
     * Sets the list whose order is changed by drag moves.
     */
    fun setItems(items: MutableList<FolderItem>) {
        // Keeps the caller's own list, so the caller sees the swaps made by onMove.
        this@FolderMoveCallback.items = items
    }
}
