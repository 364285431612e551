/*
 * Shows the stored backup history as a themed list and lets the user clear it. onCreate applies
 * the preference theme before super.onCreate, then sets up the action bar and the RecyclerView.
 * refreshAdapter rebuilds the whole list from SettingDatabase each time it runs, turning each row
 * into a BackupItem whose subtitle joins the account and a relative time. The adapter reads its
 * colors from shared preferences once, when it is built, so only a new adapter picks up a theme
 * change. A companion flag records whether the history changed, and finishWithResult turns that
 * flag into RESULT_OK on exit.
 */
package my.frank.backup.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import app.binding.BackupHistoryBinding
import app.binding.ListviewValueBinding
import model.BackupItem
import my.Frank.R
import my.db.SettingDatabase
import my.frank.BaseCalendarActivity
import my.frank.backup.util.BackupUtil
import widget.SpaceItemDecoration

class BackupHistory : BaseCalendarActivity() {
    /**
     * Inflated lazily on first access, which happens at setContentView in onCreate; every later
     * use refers to that same view tree.
     */
    private val binding: BackupHistoryBinding by lazy {
        BackupHistoryBinding.inflate(layoutInflater)
    }
    /**
     * Supplies widgetTheme for the root background and titleColor for tinting the adapter's icons.
     */
    val presenter: WidgetColorScheme by lazy {
        WidgetColorScheme(this)
    }
    val helper: DateTextFormatter by lazy {
        DateTextFormatter(this@BackupHistory)
    }
    private val backupUtil: BackupUtil by lazy { BackupUtil(this@BackupHistory) }

    /**
     * Because it lives in the companion, the flag is shared by every instance and keeps its value
     * after this activity finishes, until finishWithResult resets it.
     */
    companion object {
        private var dataChanged = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the chosen theme is in place before the activity creates
        // its views.
        helper.applyPreferenceTheme()
        super.onCreate(savedInstanceState)
        setContentView(binding.rootLayout)
        setupActionBar()
        setupRecyclerView()
        applyBackgroundColor()
    }

    private fun setupActionBar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = resources.getString(R.string.backup_history)
            setDisplayShowHomeEnabled(true)
        }
    }

    private fun applyBackgroundColor() {
        // Only theme 1 changes the root background; any other value leaves the layout's own
        // background.
        val currentTheme = presenter.widgetTheme
        if (currentTheme == 1) {
            binding.rootLayout.setBackgroundColor(Color.parseColor("#f4f4f4"))
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // One dp converted to pixels and truncated; for example, density 2.75 gives 2.75, which
        // becomes 2 px.
        val spacing = SpaceItemDecoration((1 * resources.displayMetrics.density).toInt())
        binding.recyclerView.addItemDecoration(spacing)
        refreshAdapter()
    }

    /**
     * Builds a fresh adapter from the current database rows. The first call attaches it directly;
     * later calls, such as after delete all, use swapAdapter with true, so the existing item views
     * are removed and recycled rather than kept for the new adapter.
     */
    private fun refreshAdapter() {
        val historyItems = loadHistoryItems()
        val adapter = HistoryAdapter(historyItems)

        if (binding.recyclerView.adapter == null) {
            binding.recyclerView.adapter = adapter
        } else {
            binding.recyclerView.swapAdapter(adapter, true)
        }
    }

    /**
     * Returns an empty list when the database instance or the cursor is null or the cursor has no
     * rows. Each row's fileName, account and datetime become one item; for example, account a and
     * a datetime that formatTimeAgo renders as t give the subtitle "a / t".
     */
    private fun loadHistoryItems(): ArrayList<BackupItem> {
        val historyItems = ArrayList<BackupItem>()
        SettingDatabase.getInstance(this)?.let { db ->
            db.getBackupHistory(false)?.use { cursor ->
                if (cursor.count > 0) {
                    // Reads the current row first and then advances, so the loop ends when
                    // moveToNext reports no further row.
                    do {
                        val title =
                            cursor.getString(cursor.getColumnIndexOrThrow("fileName"))
                        val account =
                            cursor.getString(cursor.getColumnIndexOrThrow("account"))
                        val datetime =
                            cursor.getLong(cursor.getColumnIndexOrThrow("datetime"))

                        val timeAgo = backupUtil.formatTimeAgo(datetime)
                        historyItems.add(BackupItem(title, "$account / $timeAgo"))
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        }
        return historyItems
    }

    /**
     * Binds BackupItems into ListviewValueBinding rows. As an inner class, it reads resources,
     * preferences and presenter from the activity.
     */
    inner class HistoryAdapter(private val items: ArrayList<BackupItem>) :
        RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

        /**
         * Filled once by applyTheme from the constructor and reused for every row that is bound.
         */
        private var titleColor = 0
        private var subtitleColor = 0
        private var backgroundColor = 0
        private var editIcon: Drawable? = null
        private var deleteIcon: Drawable? = null

        init {
            applyTheme()
        }

        private fun applyTheme() {
            val prefs = getSharedPreferences("preference", Context.MODE_PRIVATE)
            // Missing preference means theme 1, whose colors theme 2 shares. Any other value leaves
            // all three colors at 0, which is fully transparent.
            when (prefs.getInt("widgetTheme", 1)) {
                0 -> {
                    titleColor = Color.parseColor("#F3F2F3")
                    subtitleColor = Color.parseColor("#ABABAB")
                    backgroundColor = Color.parseColor("#232224")
                }

                1, 2 -> {
                    titleColor = Color.parseColor("#343434")
                    subtitleColor = Color.parseColor("#6c6c6c")
                    backgroundColor = Color.parseColor("#ffffff")
                }
            }
            // Both icons get bounds from their intrinsic size, which setCompoundDrawables needs in
            // order to draw them. They are tinted with presenter.titleColor through SRC_ATOP,
            // independent of the row colors chosen above.
            editIcon = ResourcesCompat.getDrawable(resources, R.drawable.edit, null)?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    presenter.titleColor, BlendModeCompat.SRC_ATOP
                )
            }

            deleteIcon = ResourcesCompat.getDrawable(resources, R.drawable.delete, null)?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    presenter.titleColor, BlendModeCompat.SRC_ATOP
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            val itemBinding = ListviewValueBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return HistoryViewHolder(itemBinding)
        }

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            bindItem(holder, position)
        }

        fun bindItem(holder: HistoryViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int = items.size

        inner class HistoryViewHolder(private val binding: ListviewValueBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(position: Int) {
                val item = items[position]

                binding.root.setBackgroundColor(backgroundColor)
                binding.textViewContent.setTextColor(titleColor)
                binding.textViewDate.setTextColor(subtitleColor)

                // A null or empty title is replaced in the item itself, so the placeholder stays
                // in the list data after the first bind.
                if (item.title.isNullOrEmpty()) {
                    item.title = resources.getString(R.string.no_title_with_parentheses)
                }

                binding.textViewContent.text = item.title
                binding.textViewDate.text = item.subtitle

                binding.bottomBar.editButton.text = resources.getString(R.string.edit)
                binding.bottomBar.deleteButton.text = resources.getString(R.string.delete)

                // Only the left drawable slot is set, and the same Drawable instances are shared
                // by every row.
                binding.bottomBar.editButton.setCompoundDrawables(editIcon, null, null, null)
                binding.bottomBar.deleteButton.setCompoundDrawables(deleteIcon, null, null, null)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_backup_history, menu)
        return true
    }

    /**
     * Handles only the down action of the back key, finishing through finishWithResult; every
     * other key returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation marks the data as changed first, so leaving through home always
            // reports RESULT_OK.
            android.R.id.home -> {
                dataChanged = true
                finishWithResult()
            }

            R.id.action_delete_all -> {
                // Deletion runs only after the user confirms; No just closes the dialog.
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.delete_all_backup_history))
                    .setMessage(resources.getString(R.string.delete_all_backup_history_msg))
                    .setPositiveButton(resources.getString(R.string.yes)) { _, _ ->
                        val db = SettingDatabase.getInstance(this)
                        db!!.deleteBackupHistory()
                        refreshAdapter()
                        // The result is set right away and the flag is also raised, so a later
                        // back press still reports RESULT_OK.
                        setResult(Activity.RESULT_OK)
                        dataChanged = true
                        Toast.makeText(
                            this,
                            resources.getString(R.string.backup_history_has_been_deleted),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    .setNegativeButton(resources.getString(R.string.no), null)
                    .show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reports RESULT_OK only when the shared flag is set, and clears the flag so the next
     * BackupHistory starts with no pending change; backPressed is set before finish.
     */
    private fun finishWithResult() {
        if (dataChanged) {
            dataChanged = false
            setResult(Activity.RESULT_OK)
        }
        backPressed = true
        finish()
    }
}
