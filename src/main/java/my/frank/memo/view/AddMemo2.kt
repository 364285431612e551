/*
 * Hosts a screen for adding a new memo or editing an existing one, chosen by the "addOrModify"
 * extra. onCreate applies the theme, builds the folder spinner from the database's folders, wires
 * the clicks and ad state, then fills the form for add or edit mode. Both modes record a starting
 * text and folder so hasChanges can tell whether leaving should ask to save. Saving runs on the IO
 * dispatcher, writes the memo and a text history entry, and posts dialogs, toasts and finishing
 * back to the main thread. Voice input and history picks both write into the same text field.
 */
package my.frank.memo.view

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import app.data.TextInputHistory
import app.binding.AddMemoBinding
import app.itemlist2.HistoryDialogFragment
import app.itemlist2.MemoTextListener
import app.inputform.AddFormController
import app.inputform.BlockingDialogFragment
import app.inputform.ColoredSpinnerAdapter
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.BaseCalendarActivity
import my.frank.model.ListItemMemo
import app.calendar3.AdManager
import app.calendar3.DateTextFormatter
import app.calendar3.EventLinePrefs
import app.calendar3.WidgetColorScheme
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.refreshWidgetsIfFlagged
import ad.AttendeeInputHistoryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * Serves as the click listener for the title's add and close views and as the MemoTextListener
 * that receives picks from the history dialog.
 */
class AddMemo2 : BaseCalendarActivity(), View.OnClickListener, MemoTextListener {

    /**
     * Inflated on first access; setContentView in onCreate and every helper below read this same
     * instance.
     */
    private val binding by lazy { AddMemoBinding.inflate(layoutInflater) }

    private val analyticsHelper: DateTextFormatter by lazy { DateTextFormatter(this) }

    private val themeHelper: WidgetColorScheme by lazy { WidgetColorScheme(this) }

    /**
     * Touching this helper also forces the binding to inflate, since it takes
     * binding.contentScroll.
     */
    private val contentsHelper: AddFormController by lazy { AddFormController(this, binding.contentScroll) }

    /**
     * Baseline spinner position for hasChanges, taken at setup and again after each add save.
     */
    private var selectedFolderAtStart: Int = 0

    /**
     * Stays 0 until applyTheme runs; the spinner adapter receives whatever value it holds at that
     * moment.
     */
    private var normalTextColor: Int = 0

    /**
     * Width at which the ad was last loaded; starting at 0 means the first laid-out nonzero width
     * triggers a load.
     */
    private var lastRootWidth = 0
    // Set once the ads' layout listener is added, so further ad states add no second one.
    private var adsLayoutListenerAdded = false
    /**
     * True when the general folder (spinner position 0) is chosen; stored as 1 or 0 by insert and
     * update.
     */
    private var defaultFolder = true

    /**
     * Index 0 is the general label and each later index is one folder row, with empty titles shown
     * as the no-title label. It is assigned only when the folder cursor is non-null.
     */
    private lateinit var memoFolderTitles: Array<String>

    /**
     * Caret offset captured just before speech input starts, so the result is inserted where the
     * user was typing.
     */
    private var cursorPosition = 0

    /**
     * Text present when the form was set up; hasChanges compares against it.
     */
    private var originalText = ""

    private val speechLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only the first recognition candidate is used; a null or empty list leaves the text
            // untouched.
            val returnedVoiceInList = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            returnedVoiceInList?.firstOrNull()?.let { speechToText ->
                val editText = binding.inputLayout.editTextInput
                // Example: text "abcd", cursor 2, speech "XY" gives "ab" + "XY" + "cd" = "abXYcd"
                // with the caret at 4.
                val textPreviousCursor = editText.text.toString().substring(0, cursorPosition)
                val textLaterCursor = editText.text.toString().substring(cursorPosition)
                val resultText = textPreviousCursor + speechToText + textLaterCursor
                editText.setText(resultText)
                editText.setSelection(cursorPosition + speechToText.length)
            }
        }
    }

    private fun setupAddMode() {
        binding.titleLayout.addText.text = resources.getString(R.string.add_memo)
        originalText = ""
        // Takes whatever folder setupFolderSpinner preselected as the baseline, so a preselected
        // folder does not count as a change.
        selectedFolderAtStart = binding.folderSpinner.selectedItemPosition
    }

    private fun setupEditMode() {
        binding.titleLayout.addText.text = resources.getString(R.string.edit_memo)
        val database = CalendarDatabase.getInstance(this)

        // A missing memoId extra falls back to 0.
        database?.getMemoById(intent.getIntExtra("memoId", 0))?.let { cursor ->
            if (cursor.count > 0) {
                binding.inputLayout.editTextInput.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")))
                val folderTitleIndex = cursor.getColumnIndexOrThrow("folderTitle")
                val folderTitle: String? = if (cursor.isNull(folderTitleIndex)) null
                else cursor.getString(folderTitleIndex)
                // An empty stored title becomes the no-title label so it can match a spinner
                // entry; a null title matches nothing and leaves index 0.
                val adjustedFolderTitle: String? = folderTitle?.takeIf { it.isEmpty() }
                    ?.let { resources.getString(R.string.no_title_with_parentheses) } ?: folderTitle

                // The last matching folder wins; the general folder is the fallback
                var selectedFolderIndex = 0
                for (i in memoFolderTitles.indices) {
                    if (adjustedFolderTitle == memoFolderTitles[i]) {
                        selectedFolderIndex = i
                    }
                }
                binding.folderSpinner.setSelection(selectedFolderIndex)
            }
            // The cursor is closed whether or not a row was found.
            cursor.close()
        }
        // originalText is read after the loaded text is set, so an unedited memo reports no
        // changes.
        binding.inputLayout.editTextInput.setSelection(binding.inputLayout.editTextInput.text.length)
        originalText = binding.inputLayout.editTextInput.text.toString()
        selectedFolderAtStart = binding.folderSpinner.selectedItemPosition
    }

    private fun hideAds() {
        binding.optionsLayout.visibility = View.GONE
    }

    /**
     * Example: original "a" and now "ab" gives true; the same text with the folder moved from 0 to
     * 2 also gives true.
     */
    private fun hasChanges() =
        originalText != binding.inputLayout.editTextInput.text.toString() || selectedFolderAtStart != binding.folderSpinner.selectedItemPosition

    private fun setDefaultFolder(isDefault: Boolean) {
        defaultFolder = isDefault
    }

    private fun setInitialFolderPosition(position: Int) {
        selectedFolderAtStart = position
    }

    private fun setCursorPosition(position: Int) {
        cursorPosition = position
    }

    /**
     * The main-thread launches are children of this withContext block, so saveMemo returns only
     * after they finish, including the dialog dismissal.
     */
    private suspend fun saveMemo() = withContext(Dispatchers.IO) {
        // Shown while saving, dismissed once the work is done
        val dialog = BlockingDialogFragment()
        // Showing a fragment must happen on the main thread, so it is posted there from the IO
        // context.
        launch(Dispatchers.Main) {
            dialog.show(supportFragmentManager, null)
        }

        val isAdd = intent.getStringExtra("addOrModify") == "add"
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1 (January is 0, passed as 1).
        val date = analyticsHelper.formatIsoDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
        val time = analyticsHelper.formatHourMinute(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
        val text = binding.inputLayout.editTextInput.text.toString()
        defaultFolder = binding.folderSpinner.selectedItemPosition == 0
        // Position 0 is the general folder and is stored as null.
        val rawFolder = if (binding.folderSpinner.selectedItemPosition == 0) null else memoFolderTitles[binding.folderSpinner.selectedItemPosition]
        // Maps the no-title label back to the empty string, reversing the substitution made when
        // the spinner was built.
        val folderTitle = if (rawFolder == resources.getString(R.string.no_title_with_parentheses)) "" else rawFolder

        if (isAdd) {
            CalendarDatabase.getInstance(this@AddMemo2)
                ?.insertMemo(text, date, time, 0, if (defaultFolder) 1 else 0, folderTitle, false, 0, 0, null,
                    sharedPreferences.getString("driveAccountName", null), 0L, 0)
            // This shared flag is later read by finishWithResult to decide between RESULT_OK and
            // RESULT_CANCELED.
            BaseCalendarActivity.resultOk = true
            EventLinePrefs.isDirty = true
            setResult(RESULT_OK, intent)

            launch(Dispatchers.Main) {
                Toast.makeText(this@AddMemo2, resources.getString(R.string.memo_has_been_added), Toast.LENGTH_SHORT).show()
            }

            // The folder just saved becomes the new baseline; onClick clears the text afterwards,
            // which matches the empty originalText.
            setInitialFolderPosition(binding.folderSpinner.selectedItemPosition)

        } else {
            val memoId = intent.getIntExtra("memoId", 0)
            val database = CalendarDatabase.getInstance(this@AddMemo2)
            database?.updateMemo(memoId, binding.inputLayout.editTextInput.text.toString(), date, time, if (defaultFolder) 1 else 0, folderTitle)

            var checked = false
            var sequence = 0L
            // Re-reads checked and sequence after the update to build the returned item; they stay
            // false and 0 if no row comes back.
            CalendarDatabase.getInstance(this@AddMemo2)?.getMemoById(memoId)?.use { cursor ->
                if (cursor.count > 0) {
                    checked = cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1
                    sequence = cursor.getLong(cursor.getColumnIndexOrThrow("sequence"))
                }
            }
            // Sends the spinner label itself, so a no-title folder goes out as the label rather
            // than the empty string written to the database.
            val folderTitleToSend = if (binding.folderSpinner.selectedItemPosition == 0) null else memoFolderTitles[binding.folderSpinner.selectedItemPosition]
            val item = ListItemMemo(memoId, text, date, time, checked, false, sequence, folderTitleToSend)

            // The edited item travels back to the caller inside the result intent.
            intent.putExtra("addOrEditedItems", item)
            BaseCalendarActivity.backPressed = true
            EventLinePrefs.isDirty = true
            setResult(RESULT_OK, intent)

            launch(Dispatchers.Main) {
                Toast.makeText(this@AddMemo2, resources.getString(R.string.memo_editing_has_been_completed), Toast.LENGTH_SHORT).show()

                if (currentFocus != null) {
                    analyticsHelper.hideKeyboard(this@AddMemo2)
                }
            }
        }

        // Records the saved text under category 5, the same category the history dialog opens
        // with.
        RoomDatabaseNonBackupData.getDatabase(this@AddMemo2).getTextInputHistoryDao().upsertByText(TextInputHistory(binding.inputLayout.editTextInput.text.toString(), 5))

        launch(Dispatchers.Main) {
            dismissDialogIfNeeded(dialog, isAdd)
        }
    }

    /**
     * Edit saves close the screen here; add saves keep it open for another memo.
     */
    private fun dismissDialogIfNeeded(dialog: BlockingDialogFragment, isAdd: Boolean) {
        dialog.dismiss()
        if (!isAdd) {
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun setupFolderSpinner() {
        // An empty extra is shown as the no-title label; a missing extra stays null and matches no
        // folder.
        val folderTitleFromIntent = intent.getStringExtra("folderTitle")?.takeIf { it.isEmpty() }?.let { resources.getString(R.string.no_title_with_parentheses) } ?: intent.getStringExtra("folderTitle")

        contentsHelper.bindListeners(
            contentsFormForAddBinding = binding.inputLayout,
            historyClickCallback = {
                HistoryDialogFragment().apply {
                    Bundle().apply {
                        putInt("initialCategory", 5)
                    }.also { arguments = it }
                }.show(supportFragmentManager, null)
            },
            voiceClickCallback = {
                setCursorPosition(binding.inputLayout.editTextInput.selectionStart)
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName)
                    putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_memo_contents))
                }
                try {
                    speechLauncher.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")))
                }
            }
        )

        var selectedPosition = 0
        val cursor = CalendarDatabase.getInstance(this)?.getAllMemoFolders()
        cursor?.let { itCursor ->
            memoFolderTitles = Array(itCursor.count + 1) { "" }
            memoFolderTitles[0] = resources.getString(R.string.general)
            if (itCursor.count > 0) {
                var i = 1
                val getFolderTitle: (Cursor) -> Unit = {
                    val folderTitle = it.getString(it.getColumnIndexOrThrow("title")).takeIf { it.isEmpty() }?.let { resources.getString(R.string.no_title_with_parentheses) }
                        ?: it.getString(it.getColumnIndexOrThrow("title"))
                    memoFolderTitles[i] = folderTitle
                    if (intent.getBooleanExtra("fromAppWidget", false)) {
                        // From a widget, folderState 1 forces the general folder; otherwise, as
                        // from other callers, a title match selects that row. Later matches
                        // overwrite earlier ones.
                        if (intent.getIntExtra("folderState", 1) == 1) {
                            setDefaultFolder(true)
                            selectedPosition = 0
                        } else if (folderTitleFromIntent == memoFolderTitles[i]) {
                            setDefaultFolder(false)
                            selectedPosition = i
                        }
                    } else if (folderTitleFromIntent == memoFolderTitles[i]) {
                        setDefaultFolder(false)
                        selectedPosition = i
                    }
                    i++
                }
                // The current row is read before moveToNext, so the cursor is expected to already
                // sit on its first row.
                do {
                    getFolderTitle(itCursor)
                } while (itCursor.moveToNext())
            }
            itCursor.close()
            val spinnerAdapter = ColoredSpinnerAdapter(
                this,
                android.R.layout.simple_spinner_item, memoFolderTitles, normalTextColor
            )
            spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
            binding.folderSpinner.adapter = spinnerAdapter
            // Stays at 0, the general folder, when no title matched.
            binding.folderSpinner.setSelection(selectedPosition)
        }
        // Keeps the keyboard from taking the whole screen, for example in landscape.
        binding.inputLayout.editTextInput.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
    }

    private fun applyTheme() {
        // Theme value 1 uses normalText and the scheme's box drawables; any other value uses
        // normalText_dark and a black title bar.
        if (getWidgetThemeFromPrefs(this) == 1) {
            normalTextColor = ResourcesCompat.getColor(resources, R.color.normalText, null)
            binding.topLayout.setBackgroundResource(themeHelper.boxDrawable)
            binding.closeButton.setColorFilter(themeHelper.iconColor, PorterDuff.Mode.MULTIPLY)
            binding.optionsLayout.setBackgroundResource(themeHelper.boxDrawable)
        } else {
            normalTextColor = ResourcesCompat.getColor(resources, R.color.normalText_dark, null)
            binding.titleLayout.container.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary_black, null))
        }
        binding.bottomLayout.setBackgroundColor(themeHelper.backgroundColor)
        TextViewCompat.setCompoundDrawableTintList(binding.titleLayout.addText, ColorStateList.valueOf(Color.WHITE))
    }


    /**
     * The category is ignored; the whole text is replaced and the caret goes to the end.
     */
    override fun onMemoTextSelected(text: String, category: Int?) {
        binding.inputLayout.editTextInput.apply {
            setText(text)
            setSelection(text.length)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageViewClose -> onBackRequested()
            // Saving runs off the main thread; after an add save the field is cleared for the next
            // memo, while an edit save has already finished the screen.
            R.id.textViewAdd -> lifecycleScope.launch(Dispatchers.IO) {
                saveMemo()
                if (intent.getStringExtra("addOrModify") == "add") {
                    launch(Dispatchers.Main) {
                        binding.inputLayout.editTextInput.setText("")
                    }
                }
            }
        }
    }

    /**
     * Saves first, then finishes; finishWithResult runs only after saveMemo has returned.
     */
    private fun onSaveDialogYes() {
        lifecycleScope.launch(Dispatchers.IO) {
            saveMemo()
            launch(Dispatchers.Main) {
                finishWithResult()
            }
        }
    }

    private fun onSaveDialogNo() = finishWithResult()

    private fun finishWithResult() {
        // Sets the shared backPressed flag for any exit through this path, whether or not a save
        // happened.
        BaseCalendarActivity.backPressed = true
        // Reports RESULT_OK when BaseCalendarActivity.resultOk is set, as an add save does, even if the user
        // leaves afterwards without saving.
        if (!BaseCalendarActivity.resultOk) {
            setResult(Activity.RESULT_CANCELED, intent)
        } else {
            setResult(RESULT_OK, intent)
        }
        analyticsHelper.hideKeyboard(this)
        finish()
    }

    /**
     * The neutral Cancel button only closes the dialog and keeps the screen open.
     */
    private fun onBackRequested() {
        if (hasChanges()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.confirm_save)
                .setPositiveButton(R.string.yes) { _, _ -> onSaveDialogYes() }
                .setNegativeButton(R.string.no) { _, _ -> onSaveDialogNo() }
                .setNeutralButton(R.string.cancel, null)
                .show()
        } else {
            finishWithResult()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate.
        analyticsHelper.applyDefaultTheme()
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        setContentView(binding.root)

        // Sets normalTextColor, which the folder spinner's adapter takes.
        applyTheme()
        setupFolderSpinner()
        // Registers the title click listeners and starts observing the ad state.
        observeFolderState()

        // Runs after the spinner exists, because edit mode searches memoFolderTitles and both
        // modes read the spinner position.
        if ("add" == intent.getStringExtra("addOrModify")) {
            setupAddMode()
        } else {
            setupEditMode()
        }

        // A setting value of 1 opens the keyboard with the screen; any other value keeps it
        // hidden.
        if (getAutoPopupAddOrSearch() == 1) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    private fun observeFolderState() {
        binding.titleLayout.addText.setOnClickListener(this)
        binding.titleLayout.closeButton.setOnClickListener(this)
        lifecycleScope.launch(Dispatchers.IO) {
            // A true state hides the options area; a false state adds the layout listener once,
            // guarded by adsLayoutListenerAdded.
            AttendeeInputHistoryRepository(this@AddMemo2).adStateFlow()
                .collect { state ->
                    launch(Dispatchers.Main) {
                        if (state) hideAds() else if (!adsLayoutListenerAdded) {
                            adsLayoutListenerAdded = true
                            binding.root.viewTreeObserver.addOnGlobalLayoutListener {
                                // Reload the ad only when the available width changed
                                if (lastRootWidth != binding.root.width) {
                                    lastRootWidth = binding.root.width
                                    // Clears the previous ad view before loading one sized for the
                                    // new width.
                                    binding.optionsLayout.removeAllViews()
                                    AdManager(this@AddMemo2).loadNativeAd(binding.optionsLayout)
                                }
                            }
                        }
                    }
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Widgets are refreshed only when the screen was opened from an app widget.
        if (intent.getBooleanExtra("fromAppWidget", false)) {
            refreshWidgetsIfFlagged(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is routed through the same unsaved-changes check as the close button; other keys
        // return false.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested()
            return true
        }
        return false
    }
}
