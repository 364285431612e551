/*
 * A debug screen that lists rows from RoomDatabaseDebug and lets the user add, swipe-delete or
 * clear them. All database work runs in coroutines on Dispatchers.Default. The list reaches the
 * screen only through the DAO's observeAll flow, which itemsJob collects and hands to the adapter
 * on the main thread. onDestroy cancels that collection, while the other launched coroutines are
 * not tied to the activity's lifecycle.
 */
package my.frank.debug

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import app.binding.DebugFormBinding
import app.itemlist.ItemAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import my.Frank.R
import my.db.debug.RoomDatabaseDebug
import app.inputform.SpacingItemDecoration

class ActivityDebug : AppCompatActivity() {
    private val binding: DebugFormBinding by lazy {
        DebugFormBinding.inflate(layoutInflater)
    }

    /**
     * Holds the collecting coroutine so onDestroy can cancel it.
     */
    private var itemsJob: Job? = null

    companion object {
        /**
         * Offset plus total scroll range is zero when the bar is fully collapsed; for example, a
         * range of 300 at offset -300.
         */
        private fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            if (appBarLayout.totalScrollRange + verticalOffset == 0) {
                // collapsed
            } else {
                // expanded
            }
        }


        /**
         * Clears every row through the DAO in a background coroutine.
         */
        private fun onClearConfirmed(
            activityDebug: ActivityDebug,
            dialogInterface: DialogInterface,
            i: Int
        ) {
            CoroutineScope(Dispatchers.Default).launch {
                val debugDB = RoomDatabaseDebug.getDatabase(activityDebug)
                val dao = debugDB.getDebugDao()
                dao.clearAll()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.apply {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayShowHomeEnabled(true)
                // The toolbar title shows the app's versionName, taken from the package manager.
                title = packageManager.getPackageInfo(packageName, 0).versionName
            }

            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener {
                    appBarLayout: AppBarLayout, verticalOffset: Int ->
                onOffsetChanged(appBarLayout, verticalOffset)
            })

            // recycler layout
            val spaceInPx = (8 * resources.displayMetrics.density).toInt()
            // 8 dp in pixels; for example, density 3 gives 24 px gaps between items.
            val spaceItemDecoration = SpacingItemDecoration(spaceInPx)
            recyclerView.addItemDecoration(spaceItemDecoration)

            val adapter = ItemAdapter()
            recyclerView.adapter = adapter

            // swipe for delete
            val simpleItemTouchCallback: ItemTouchHelper.SimpleCallback =
                object : ItemTouchHelper.SimpleCallback(
                    0,
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                ) {
                    // Returning false means a drag move is never applied, and the drag directions
                    // passed above are 0 in any case.
                    override fun onMove(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
                    ): Boolean {
                        return false
                    }

                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                        // The position is read on the main thread before the launch. Inside the
                        // background coroutine, the item at that position is looked up and then
                        // deleted in the database, while the adapter's list is left unchanged
                        // here.
                        val position: Int = viewHolder.bindingAdapterPosition
                        CoroutineScope(Dispatchers.Default).launch {
                            val adapter = recyclerView.adapter as ItemAdapter?
                            val item = adapter?.getItemAt(position)
                            val debugDB = RoomDatabaseDebug.getDatabase(this@ActivityDebug)
                            debugDB.getDebugDao().deleteItem(item)
                        }
                    }
                }

            ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerView)

            // flow to query db for items
            itemsJob = CoroutineScope(Dispatchers.Default).launch {
                val db = RoomDatabaseDebug.getDatabase(this@ActivityDebug)
                val dao = db.getDebugDao()
                val itemFlow = dao.observeAll()
                // collect suspends until onDestroy cancels itemsJob. Each emitted list is posted to
                // Main because adapter updates must happen on the UI thread.
                itemFlow.collect { item ->
                    launch(Dispatchers.Main) {
                        adapter.submitList(item)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        itemsJob?.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_debug, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Inserts a row with fixed text; the screen updates only if observeAll then emits the
            // new contents.
            R.id.action_add_something -> {
                CoroutineScope(Dispatchers.Default).launch {
                    val debugDB =
                        RoomDatabaseDebug.getDatabase(this@ActivityDebug)
                    // add row
                    debugDB.getDebugDao().insertItem("Something")
                }
            }

            R.id.action_delete_all -> {

                // Clearing needs confirmation; No dismisses the dialog without touching the
                // database.
                AlertDialog.Builder(this)
                    .setTitle("A U Sure?")
                    .setPositiveButton("Yes") { dialogInterface: DialogInterface, i: Int ->
                        onClearConfirmed(this@ActivityDebug, dialogInterface, i)
                    }
                    .setNegativeButton("No", null)
                    .show()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
