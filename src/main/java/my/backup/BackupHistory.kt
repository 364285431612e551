/*
 * Shows the backup history as a scrolling list, where each database row becomes a card titled with
 * the file name and subtitled with the account and the formatted backup time. onCreate must create
 * backupUtil and themeSettings before setupRecyclerView, because building the list formats times
 * and the adapter tints its icons with the accent color. The delete-all menu action clears the
 * records after confirmation and rebuilds the adapter. Leaving by the back key or by home goes
 * through finishWithResult, which reports RESULT_OK to the caller only when the shared
 * resultChanged flag is set.
 */
package my.backup

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import my.db.SettingDatabase

import app.calendar3.ThemeColors
import app.calendar3.getWidgetThemeFromPrefs

import app.binding.ListviewValueBinding

import model.BackupHistoryItem

import my.Frank.R
import my.frank.BaseCalendarActivity

import app.calendar3.DateTextFormatter

import app.inputform.SpacingItemDecoration

class BackupHistory : BaseCalendarActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var rootLayout: LinearLayout
    private lateinit var settingsHelper: DateTextFormatter

    /**
     * Formats each row's timestamp inside loadBackupItems, so it must exist before the list is
     * first built.
     */
    private lateinit var backupUtil: BackupUtil

    // 标记结束时是否需要 setResult(RESULT_OK)。
    companion object {
        /**
         * Because it lives in the companion object, the flag is shared by every instance of this
         * activity in the process and outlives any single one.
         */
        private var resultChanged: Boolean = false
    }

    lateinit var themeSettings: ThemeColors
        private set

    /**
     * Walks the cursor with a do-while that reads the row at the cursor's current position and
     * then calls moveToNext, stopping when moveToNext returns false. A count of zero skips the
     * loop and yields an empty list. For example, account "a" gives a subtitle of "a / " followed
     * by whatever formatLastBackup returns. A null from getInstance or getBackupHistory throws
     * here because of !!.
     */
    private fun loadBackupItems(): ArrayList<BackupHistoryItem> {
        val items = ArrayList<BackupHistoryItem>()
        val database = SettingDatabase.getInstance(this@BackupHistory)!!
        val cursor = database.getBackupHistory(false)!!

        if (cursor.count > 0){
            do {
                val title = cursor.getString(cursor.getColumnIndexOrThrow("fileName"))
                val account = cursor.getString(cursor.getColumnIndexOrThrow("account"))
                val backupAt = cursor.getLong(cursor.getColumnIndexOrThrow("datetime"))
                val backupAtFormated = backupUtil.formatLastBackup(backupAt)
                val subtitle = "$account / $backupAtFormated"
                val item = BackupHistoryItem(title, subtitle)
                items.add(item)
            } while(cursor.moveToNext())
        }
        cursor.close()
        return items
    }

    /**
     * Every call builds a fresh item list and a fresh adapter, so the adapter's init re-reads the
     * theme each time. The first call installs the adapter, and later calls use swapAdapter with
     * true, which removes and recycles the views the old adapter created.
     */
    private fun updateAdapter() {
        val items: ArrayList<BackupHistoryItem> = loadBackupItems()
        val adapter = HistoryAdapter(this@BackupHistory, items)
        if (recyclerView.adapter == null) {
            recyclerView.adapter = adapter
        } else {
            recyclerView.swapAdapter(adapter, true)
        }
    }

    /**
     * Only theme 1 changes the root background; any other value from getWidgetThemeFromPrefs
     * leaves the layout's own background.
     */
    private fun applyBackgroundColor() {
        when (getWidgetThemeFromPrefs(this)) {
            1 -> {
                rootLayout.setBackgroundColor(Color.parseColor("#f4f4f4"))
            }
        }
     }

    // 适配器：它负责将数据（ArrayList<BackupHistoryItem>）转换为 RecyclerView 可以显示的视图项。
    // 它包含两个核心方法：
    // onCreateViewHolder: 用于创建新的视图项（ViewHolder）。当 RecyclerView 需要一个新的列表项时，这个方法会被调用。
    // onBindViewHolder: 用于将数据绑定到 ViewHolder 上。
    // 在这个方法中，它会根据位置（position）从 items 中获取相应的数据，然后更新 ViewHolder 中的 UI 元素。
    inner class HistoryAdapter(private val context: Context, private val items: ArrayList<BackupHistoryItem>) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

        inner class HistoryViewHolder(private val binding: ListviewValueBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Colors and icons come from the enclosing adapter's fields, which applyTheme fills
             * during construction. A null or empty title is replaced by a placeholder string and
             * written back into the item, so later rebinds of the same position find it non-empty.
             */
            fun bind(position: Int) {
                val item = items[position]
                binding.root.setBackgroundColor(backgroundColor)
                binding.textViewContent.setTextColor(titleColor)
                binding.textViewDate.setTextColor(subtitleColor)

                if (item.title.isNullOrEmpty()) {
                    item.title = resources.getString(R.string.no_title_with_parentheses)
                }
                // 使用 ViewBinding 将项目标题设置到 TextView 中
                binding.textViewContent.text = item.title
                binding.textViewDate.text = item.subtitle

                binding.bottomBar.buttonEdit.text = resources.getString(R.string.edit)
                binding.bottomBar.buttonDelete.text = resources.getString(R.string.delete)

                // 设置按钮图标
                binding.bottomBar.buttonEdit.setCompoundDrawables(editIcon, null, null, null)
                // setCompoundDrawables draws each drawable at its existing bounds, which is why
                // applyTheme calls setBounds. A null icon leaves that side empty.
                binding.bottomBar.buttonDelete.setCompoundDrawables(deleteIcon, null, null, null)
            }
        }
        /**
         * These fields sit above the init block because Kotlin runs property initializers and init
         * blocks in source order. The defaults here run first and applyTheme then overwrites them;
         * moving these below init would reset the values applyTheme just set.
         */
        private var titleColor: Int = 0
        private var subtitleColor: Int = 0
        private var backgroundColor: Int = 0
        private var editIcon: Drawable? = null
        private var deleteIcon: Drawable? = null

        init {
            applyTheme()
        }

        private fun applyTheme() {
            val prefs = this@BackupHistory.getSharedPreferences("preference", MODE_PRIVATE)
            // Read from preferences with default 1, separately from themeSettings used for the
            // root background. Theme 2 shares theme 1's colors; other values leave all three at 0.
            when (prefs.getInt("widgetTheme", 1)) {
                0 -> {
                    titleColor = Color.parseColor("#dddddd")
                    subtitleColor = Color.parseColor("#8e8e8e")
                    backgroundColor = Color.parseColor("#303030")
                }
                1, 2 -> {
                    titleColor = Color.parseColor("#343434")
                    subtitleColor = Color.parseColor("#6c6c6c")
                    backgroundColor = Color.parseColor("#ffffff")
                }
            }
            // 加载编辑/删除图标并应用颜色滤镜
            editIcon = ResourcesCompat.getDrawable(this@BackupHistory.resources, R.drawable.edit, null)?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                // SRC_ATOP paints the accent color over the icon's opaque pixels only, so the icon
                // keeps its shape. themeSettings is lateinit, so constructing this adapter before
                // onCreate assigns it throws UninitializedPropertyAccessException.
                setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this@BackupHistory.themeSettings.accentColor,
                    BlendModeCompat.SRC_ATOP))
            }
            deleteIcon = ResourcesCompat.getDrawable(this@BackupHistory.resources, R.drawable.delete, null)?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this@BackupHistory.themeSettings.accentColor,
                    BlendModeCompat.SRC_ATOP))
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            holder.bind(position)  // 绑定具体数据
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            // 使用 ViewBinding 的 inflate 方法加载布局
            val binding = ListviewValueBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // The view was inflated with attachToParent false; RecyclerView attaches it itself
            // during layout.
            return HistoryViewHolder(binding)
        }
    }

    private fun bindViews() {
        recyclerView = findViewById(R.id.recyclerView)
        rootLayout = findViewById(R.id.root)
    }

    /**
     * Requires bindViews to have run, since it uses recyclerView and updateAdapter fills it.
     */
    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        val density = resources.displayMetrics.density
        // 1dp is converted to pixels and truncated: density 2.0 gives 2 px, 1.5 gives 1 px, and
        // 0.75 gives 0 px.
        val spacingInPixels = (1 * density).toInt()
        recyclerView.addItemDecoration(SpacingItemDecoration(spacingInPixels))
        updateAdapter()
    }

    // 结束当前页面，必要时设置返回结果
    private fun finishWithResult() {
        if (resultChanged) {
            // Clearing the flag here stops a later instance from inheriting a stale true through
            // the companion object.
            resultChanged = false
            setResult(Activity.RESULT_OK)
        }
        backPressed = true
        finish()
    }

    private fun setupActionBar() {
        val ab: ActionBar? = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.title = resources.getString(R.string.backup_history)
            ab.setHomeButtonEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsHelper = DateTextFormatter(this)
        settingsHelper.applyPreferenceTheme()
        backupUtil = BackupUtil(this)
        setContentView(R.layout.backup_history)
        // This must run before setupRecyclerView below, since the adapter's init reads
        // themeSettings.accentColor.
        themeSettings = ThemeColors(this)
        setupActionBar()
        // bindViews has to precede setupRecyclerView and applyBackgroundColor, which use
        // recyclerView and rootLayout.
        bindViews()
        setupRecyclerView()
        applyBackgroundColor()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key's down event is consumed and routed through finishWithResult. Every
        // other key returns false without reaching super.onKeyDown.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult()
            return true
        }

        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation sets the flag first, so it always finishes with RESULT_OK. The
                // back key does so only if the flag was already set, as after a delete-all.
                resultChanged = true
                finishWithResult()
            }
            R.id.action_delete_all -> {
                // Nothing is deleted until the positive button is pressed. The negative button has
                // no listener and just dismisses the dialog.
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.delete_all_backup_history))
                    .setMessage(resources.getString(R.string.delete_all_backup_history_msg))
                    .setPositiveButton(resources.getString(R.string.yes)) { dialog, which -> onDeleteAllConfirmed(this, dialog, which) }
                    .setNegativeButton(resources.getString(R.string.no), null)
                    .show()
            }
        }
        // Both handled items still fall through to super, and its return value is passed back.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_backup_history, menu)
        return true
    }

    // 删除所有备份记录。
    private fun onDeleteAllConfirmed(history: BackupHistory, dialog: DialogInterface, which: Int) {
        val database = SettingDatabase.getInstance(history)!!
        database.deleteBackupHistory()
        // Reloads the rows from the database so the list reflects the deletion.
        history.updateAdapter()
        // Setting RESULT_OK immediately and raising the flag means the caller receives RESULT_OK
        // however the activity is left afterwards.
        history.setResult(Activity.RESULT_OK)
        resultChanged = true
        Toast.makeText(history, history.resources.getString(R.string.backup_history_has_been_deleted), Toast.LENGTH_SHORT).show()
    }
}
