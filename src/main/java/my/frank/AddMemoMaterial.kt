/*
 * Lets the user write a new memo or edit an existing one, stored through AnniversaryDatabase, with
 * the mode chosen by the "addOrModify" intent extra. onCreate binds the views, applies the theme
 * and fills the folder spinner from the database. It then records the starting text and folder
 * position as the baseline that hasUnsavedChanges compares against. In add mode, saving keeps the
 * screen open for the next memo; in edit mode it returns an EditedItem in the result intent and
 * finishes. Speech input splices the recognized text in at the cursor position captured when the
 * mic button was pressed.
 */
package my.frank

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import b3.AlertDialogOptions
import b3.MessageDialog
import b3.SimpleDialogFragment
import c5.AnniversaryDatabase
import g6.ThemeColors
import i5.BaseActivity
import i5.SpinnerAdapter2
import m5.EditedItem
import my.Frank.R
import my.widget.MaterialSpinner
import w5.ActivityDelegate
import w5.AdsLoader
import w5.ChangeNotifier
import w5.ScheduleUtils
import w5.WindowDecorUtil
import java.util.Calendar

class AddMemoMaterial : BaseActivity(), View.OnClickListener {

    private lateinit var helper: ActivityDelegate
    private lateinit var theme: ThemeColors

    /**
     * Cursor offset read when the voice button is tapped; the speech result is inserted at this
     * offset.
     */
    private var selectionStart: Int = 0
    /**
     * Baseline text for change detection: "" in add mode, the loaded memo text in edit mode.
     */
    private var originalText: String? = null
    /**
     * Spinner position at setup, compared with the current position to detect a folder change.
     */
    private var originalFolderPosition: Int = 0

    /**
     * Set by applyTheme from the light or dark text color and handed to the spinner adapter, so
     * applyTheme must run before setupFolderSpinner.
     */
    private var normalTextColor: Int = 0
    /**
     * Root width seen by the last layout pass; ads are reloaded only when the width differs, and
     * starting at 0 makes the first measured layout load them.
     */
    private var lastLayoutWidth: Int = 0
    /**
     * True when spinner position 0, the general folder, is selected; passed to the database as 1
     * or 0.
     */
    private var isGeneralFolder: Boolean = true

    /**
     * Index 0 holds the general label and indexes 1..n hold folder titles in cursor order, so an
     * index here equals a spinner position.
     */
    private lateinit var memoFolderTitles: Array<String>

    private lateinit var rootLayout: LinearLayout
    private lateinit var contentsLayout: LinearLayout
    private lateinit var bottomBarLayout: LinearLayout
    private lateinit var folderLayout: LinearLayout
    private lateinit var adsLayout: LinearLayout

    private lateinit var addTextView: TextView
    private lateinit var closeImageView: ImageView
    private lateinit var voiceButton: ImageButton
    private lateinit var contentsEditText: EditText
    private lateinit var contentsImageView: ImageView
    private lateinit var folderImageView: ImageView
    private lateinit var folderSpinner: MaterialSpinner

    /**
     * Registered as a field initializer so the launcher exists before the activity starts. It
     * takes the first recognition result and inserts it at selectionStart, then puts the cursor
     * after it: text "abcd", selectionStart 2 and spoken "XY" give "abXYcd" with the cursor at 4.
     */
    @SuppressLint("SetTextI18n")
    private val speechResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            if (result.resultCode == RESULT_OK) {
                val spokenText = result.data
                    ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    ?.first()

                if (spokenText != null) {
                    val current = contentsEditText.text.toString()
                    val newText = current.substring(0, selectionStart) +
                            spokenText +
                            current.substring(selectionStart)

                    contentsEditText.setText(newText)
                    contentsEditText.setSelection(selectionStart + spokenText.length)
                }
            }
        }

    /**
     * With an empty baseline, any typed text counts as an unsaved change; the folder baseline is
     * whatever setupFolderSpinner preselected.
     */
    private fun initAddMode() {
        addTextView.text = resources.getString(R.string.add_memo)
        originalText = ""
        originalFolderPosition = folderSpinner.selectedItemPosition
    }

    /**
     * Marks the memo list dirty in shared AppState. If no memo was added, RESULT_CANCELED is set;
     * otherwise the RESULT_OK already set by saveMemo stays in place.
     */
    private fun finishWithResult() {
        AppState.memoListDirty = true
        if (!AppState.memoAdded) setResult(RESULT_CANCELED, intent)

        helper.hideKeyboard(this)
        finish()
    }

    /**
     * Without changes the screen closes at once. Otherwise a dialog asks whether to save: "yes"
     * saves and then finishes, and "no" finishes without saving.
     */
    private fun onCloseRequested() {
        if (!hasUnsavedChanges()) {
            finishWithResult()
            return
        }

        val builder = object : MessageDialog.DialogBuilder(theme.color) {

            override fun onPositive(fragment: SimpleDialogFragment) {
                saveMemo()
                finishWithResult()
                super.onPositive(fragment)
            }

            override fun onNegative(fragment: SimpleDialogFragment) {
                finishWithResult()
                super.onNegative(fragment)
            }

            // Dismissing the dialog keeps the editor open.
            override fun onCancel(dialog: AlertDialogOptions) {}
        }

        builder.setMessage(resources.getString(R.string.confirm_save))
            .setPositiveButton(resources.getString(R.string.yes))
            .setNegativeButton(resources.getString(R.string.no))

        SimpleDialogFragment.newInstance(builder).show(supportFragmentManager, null)
    }

    /**
     * True when the text or the selected folder differs from the baseline recorded by initAddMode,
     * initEditMode or saveMemo.
     */
    private fun hasUnsavedChanges(): Boolean {
        return originalText != contentsEditText.text.toString() ||
                originalFolderPosition != folderSpinner.selectedItemPosition
    }

    /**
     * Loads the memo named by the "memoId" extra, which defaults to 0, into the editor and selects
     * its folder.
     */
    private fun initEditMode() {
        addTextView.text = resources.getString(R.string.edit_memo)

        val db = AnniversaryDatabase.getInstance(this)
        val cursor = db?.getMemo(intent.getIntExtra("memoId", 0))

        if (cursor != null) {
            if (cursor.count > 0) {
                val text = cursor.getString(cursor.getColumnIndexOrThrow("text"))
                contentsEditText.setText(text)

                val folderTitle = cursor.getString(cursor.getColumnIndexOrThrow("folderTitle"))

                // Falls back to the general folder (0) when the stored title matches no entry. The
                // loop does not stop at the first hit, so with duplicate titles the last match
                // wins: in ["General","Work","Work"], "Work" selects 2.
                var folderPosition = 0
                for (i in memoFolderTitles.indices) {
                    if (folderTitle == memoFolderTitles[i]) {
                        folderPosition = i
                    }
                }

                folderSpinner.setSelection(folderPosition)
            }
            cursor.close()
        }

        // Places the cursor at the end of the loaded text.
        contentsEditText.setSelection(contentsEditText.text.toString().length)

        // The baseline is taken after loading, so closing an untouched memo skips the save prompt.
        originalText = contentsEditText.text.toString()
        originalFolderPosition = folderSpinner.selectedItemPosition
    }

    /**
     * Any "addOrModify" value other than "add", including a missing extra, takes the edit branch.
     */
    private fun saveMemo() {
        if (intent.getStringExtra("addOrModify") == "add") {
            val dateUtil = ActivityDelegate(this)
            val calendar = Calendar.getInstance()

            // Calendar.MONTH counts from 0, so the + 1 makes March, which Calendar reports as 2,
            // become 3.
            val date = dateUtil.formatDate(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH] + 1,
                calendar[Calendar.DAY_OF_MONTH]
            )

            val time = dateUtil.formatTime(
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE]
            )

            isGeneralFolder = folderSpinner.selectedItemPosition == 0

            val db = AnniversaryDatabase.getInstance(this)
            // The sync account name comes from the "driveAccountName" preference and is null when
            // it is not set.
            db?.addMemo(
                contentsEditText.text.toString(),
                date,
                time,
                0,
                if (isGeneralFolder) 1 else 0,
                memoFolderTitles[folderSpinner.selectedItemPosition],
                false,
                0,
                0,
                null,
                this.getSharedPreferences("preference", MODE_PRIVATE)
                    .getString("driveAccountName", null),
                0L,
                0
            )

            // Lets finishWithResult keep RESULT_OK instead of overwriting it with RESULT_CANCELED.
            AppState.memoAdded = true
            ChangeNotifier.instance.notifyChanged(true)
            setResult(RESULT_OK, intent)

            Toast.makeText(
                this,
                resources.getString(R.string.memo_has_been_added),
                Toast.LENGTH_SHORT
            ).show()

            // Only the folder baseline moves here; onClick then clears the text back to the ""
            // baseline, so closing right after a save does not prompt.
            originalFolderPosition = folderSpinner.selectedItemPosition

        } else {
            val dateUtil = ActivityDelegate(this)
            val calendar = Calendar.getInstance()

            val date = dateUtil.formatDate(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH] + 1,
                calendar[Calendar.DAY_OF_MONTH]
            )

            val time = dateUtil.formatTime(
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE]
            )

            val memoText = contentsEditText.text.toString()
            val memoId = intent.getIntExtra("memoId", 0)

            isGeneralFolder = folderSpinner.selectedItemPosition == 0

            val db = AnniversaryDatabase.getInstance(this)
            // Edit mode writes the new text, the current date and time, and the folder to the
            // existing row.
            db?.updateMemo(
                memoId,
                contentsEditText.text.toString(),
                date,
                time,
                if (isGeneralFolder) 1 else 0,
                memoFolderTitles[folderSpinner.selectedItemPosition]
            )

            // The memo is read back after the update to copy its checked flag, stored as the int 1
            // for true, and its sequence into the returned item; both stay false and 0 if the
            // cursor is null or empty.
            var checkedValue = false
            var sequenceValue: Long = 0

            val cursor = AnniversaryDatabase.getInstance(this)?.getMemo(memoId)
            if (cursor != null) {
                if (cursor.count > 0) {
                    val checked = cursor.getInt(cursor.getColumnIndexOrThrow("checked"))
                    checkedValue = checked == 1
                    sequenceValue = cursor.getLong(cursor.getColumnIndexOrThrow("sequence"))
                }
                cursor.close()
            }

            // The returned item uses null, not the general label, for the general folder.
            val folderTitleValue =
                if (folderSpinner.selectedItemPosition == 0) null
                else memoFolderTitles[folderSpinner.selectedItemPosition]

            val editedItem = EditedItem(
                memoId,
                memoText,
                date,
                time,
                checkedValue,
                false,
                sequenceValue,
                folderTitleValue
            )

            // The edited memo travels back to the caller as the "addOrEditedItems" extra on the
            // result intent.
            intent.putExtra("addOrEditedItems", editedItem)

            AppState.memoListDirty = true
            ChangeNotifier.instance.notifyChanged(true)
            setResult(RESULT_OK, intent)

            Toast.makeText(
                this,
                resources.getString(R.string.memo_editing_has_been_completed),
                Toast.LENGTH_SHORT
            ).show()

            // The keyboard is hidden only when a view holds focus.
            if (currentFocus != null) dateUtil.hideKeyboard(this)
            finish()
        }
    }

    /**
     * A "widgetTheme" preference of 1, which is also the default, keeps the ThemeColors
     * backgrounds and icon tints. Any other value switches to dark resources for the mic icon,
     * bottom bar, text and spinner label. Both paths then set the root background and tint the
     * header's right-side compound drawable (index 2) white.
     */
    private fun applyTheme() {
        val sharedPrefs = this.getSharedPreferences("preference", MODE_PRIVATE)

        if (sharedPrefs.getInt("widgetTheme", 1) == 1) {
            contentsLayout.setBackgroundResource(theme.backgroundRes)
            contentsImageView.setColorFilter(theme.iconColor, PorterDuff.Mode.MULTIPLY)
            normalTextColor = ResourcesCompat.getColor(resources, R.color.normalText, null)

            folderLayout.setBackgroundResource(theme.backgroundRes)
            folderImageView.setColorFilter(theme.iconColor, PorterDuff.Mode.MULTIPLY)
            adsLayout.setBackgroundResource(theme.backgroundRes)

        } else {
            voiceButton.setImageResource(R.drawable.mic_dark)

            bottomBarLayout.setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.primary_black, null)
            )

            contentsEditText.setTextColor(
                ResourcesCompat.getColor(resources, R.color.normalText_dark, null)
            )
            normalTextColor =
                ResourcesCompat.getColor(resources, R.color.normalText_dark, null)

            folderSpinner.setLabelTextColor(
                ResourcesCompat.getColor(resources, R.color.label_dark, null)
            )
        }

        rootLayout.setBackgroundColor(theme.backgroundColor)
        addTextView.compoundDrawables[2].setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.WHITE,
                BlendModeCompat.SRC_ATOP
            )
        )
    }

    /**
     * The add label and close icon go through onClick; the voice button and the ads layout get
     * their own handlers.
     */
    private fun setupListeners() {
        addTextView.setOnClickListener(this)
        closeImageView.setOnClickListener(this)

        voiceButton.setOnClickListener {
            // The cursor is captured before launching because focus and selection can change while
            // the recognizer is in front.
            selectionStart = contentsEditText.selectionStart

            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName)
                putExtra(
                    RecognizerIntent.EXTRA_PROMPT,
                    resources.getString(R.string.input_memo_contents)
                )
            }

            // When no app handles speech recognition, the store page of a search app that provides
            // it is opened instead.
            try {
                speechResultLauncher.launch(intent)
            } catch (_: ActivityNotFoundException) {
                val url =
                    "https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }

        // When ads are not removed, each global layout pass checks the root width, and ads reload
        // only on a change such as rotation from 1080 to 1920. The old ad views are removed first
        // so reloads do not stack.
        if (isAdRemoved()) {
            hideAdsLayout()
        } else {
            rootLayout.viewTreeObserver.addOnGlobalLayoutListener {
                if (lastLayoutWidth != rootLayout.width) {
                    lastLayoutWidth = rootLayout.width
                    adsLayout.removeAllViews()
                    AdsLoader(this).loadAds(adsLayout)
                }
            }
        }
    }

    private fun hideAdsLayout() {
        adsLayout.visibility = View.GONE
    }

    private fun setupPlaceholder() {
    }

    /**
     * Must run after setContentView, since every later setup step uses these views.
     */
    private fun bindViews() {
        rootLayout = findViewById(R.id.linearLayoutRoot)
        contentsLayout = findViewById(R.id.linearLayoutContents)
        bottomBarLayout = findViewById(R.id.linearLayoutBottomBar)
        folderLayout = findViewById(R.id.linearLayoutFolder)
        adsLayout = findViewById(R.id.linearLayoutAds)

        addTextView = findViewById(R.id.textViewAdd)
        closeImageView = findViewById(R.id.imageViewClose)
        voiceButton = findViewById(R.id.ImageButtonVoice)
        contentsEditText = findViewById(R.id.editTextContents)
        contentsImageView = findViewById(R.id.imageViewContents)
        folderImageView = findViewById(R.id.imageViewFolder)
        folderSpinner = findViewById(R.id.spinnerFolder)
    }

    /**
     * Builds the spinner's title array from the folder rows and chooses the initial selection from
     * the intent. From an app widget, a "folderState" of 1 (the default) selects general;
     * otherwise the "folderTitle" extra is matched. Outside a widget, "folderTitle" is matched
     * when present.
     */
    private fun setupFolderSpinner() {
        val db = AnniversaryDatabase.getInstance(this)
        val cursor = db?.getFolders()

        if (cursor != null) {
            // One slot more than the folder count, for the general entry at index 0.
            memoFolderTitles = Array(cursor.count + 1) { "" }
            memoFolderTitles[0] = resources.getString(R.string.general)

            var initialSelection = 0

            if (cursor.count > 0) {
                var i = 1
                do {
                    memoFolderTitles[i] =
                        cursor.getString(cursor.getColumnIndexOrThrow("title"))
                    // Empty titles are shown as a no-title label, and matching against the extras
                    // uses that label.
                    if (memoFolderTitles[i] == "") {
                        memoFolderTitles[i] =
                            resources.getString(R.string.no_title_with_parentheses)
                    }

                    if (intent.getBooleanExtra("fromAppWidget", false)) {
                        if (intent.getIntExtra("folderState", 1) == 1) {
                            initialSelection = 0
                            isGeneralFolder = true
                        } else {
                            val folderTitle = intent.getStringExtra("folderTitle")
                            if (folderTitle == memoFolderTitles[i]) {
                                initialSelection = i
                                isGeneralFolder = false
                            }
                        }

                    } else if (intent.getStringExtra("folderTitle") != null) {
                        val folderTitle = intent.getStringExtra("folderTitle")
                        // Example: folders "Work" and "Home" with a "folderTitle" of "Home" give
                        // [General, Work, Home] and select 2.
                        if (folderTitle == memoFolderTitles[i]) {
                            initialSelection = i
                            isGeneralFolder = false
                        }
                    }

                    i++
                } while (cursor.moveToNext())
            }

            cursor.close()

            val adapter = SpinnerAdapter2(
                this,
                android.R.layout.simple_spinner_item,
                memoFolderTitles,
                normalTextColor
            )
            adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)

            folderSpinner.adapter = adapter
            folderSpinner.setSelection(initialSelection)
        }

        // Stops the keyboard from taking over the whole screen in landscape, so the editor stays
        // visible.
        contentsEditText.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
    }

    /**
     * Handles the older request-code path for request code 0. It splices the recognized text in at
     * selectionStart in the same way as speechResultLauncher, then shows the soft keyboard again.
     */
    @SuppressLint("SetTextI18n")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((resultCode == RESULT_OK) && (requestCode == 0)) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            val stt = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.first()

            if (stt != null) {
                val memoText1 =
                    contentsEditText.text.toString().substring(0, selectionStart)
                val memoText2 =
                    contentsEditText.text.toString().substring(selectionStart)

                contentsEditText.setText(memoText1 + stt + memoText2)
                contentsEditText.setSelection(selectionStart + stt.length)
            }

            imm.showSoftInput(contentsEditText, 0)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * After a save in add mode the field is cleared for the next memo. In edit mode saveMemo has
     * already called finish().
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.textViewAdd -> {
                saveMemo()
                if (intent.getStringExtra("addOrModify") == "add") {
                    contentsEditText.setText("")
                }
            }

            R.id.imageViewClose -> onCloseRequested()

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        helper = ActivityDelegate(this)
        helper.initialize()

        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.add_memo_material)

        theme = ThemeColors(this)

        // Views are bound before anything touches them. The theme is applied before the spinner
        // is filled because it sets normalTextColor, which the spinner's adapter takes. The
        // spinner is filled before the mode setup because initEditMode matches against
        // memoFolderTitles, and both modes read the spinner position as their baseline.
        bindViews()
        setupPlaceholder()
        applyTheme()
        setupFolderSpinner()
        setupListeners()

        // Any value other than "add", including none, opens edit mode.
        if ("add" == intent.getStringExtra("addOrModify")) {
            initAddMode()
        } else {
            initEditMode()
        }

        // A layout mode of 1 shows the keyboard on entry; any other value keeps it hidden.
        val soft = if (getLayoutMode() == 1)
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        else
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN

        window.setSoftInputMode(soft)
    }

    /**
     * Widget and window cleanup runs only when the screen was opened from an app widget.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (intent.getBooleanExtra("fromAppWidget", false)) {
            ScheduleUtils.clearWidget(this)
            WindowDecorUtil.clearDecorView(window.decorView)
        }
    }

    /**
     * A back press goes through the same save prompt as the close icon and is consumed. Other keys
     * return false and are not handled here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_DOWN)) {
            onCloseRequested()
            return true
        }
        return false
    }

    companion object
}
