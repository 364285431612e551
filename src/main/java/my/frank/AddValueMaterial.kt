/*
 * Screen for typing or dictating a text value, then either inserting it as a new record or
 * updating an existing record, chosen by worthId, in AnniversaryDatabase. onCreate picks add or
 * edit mode from the "addOrModify" extra, fills the field, snapshots its text, wires listeners and
 * applies the theme. Speech results are spliced into the text at the caret position captured when
 * the mic was tapped. Leaving through the close button or the back key goes through confirmClose,
 * which compares the text with the snapshot and may offer to save. finishWithResult then reports
 * RESULT_OK or RESULT_CANCELED from isDataChanged.
 */
package my.frank

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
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
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import base.BaseActivity
import database.AnniversaryDatabase
import databinding.ActivityAddValueBinding
import java.util.Calendar
import model.AddOrEditedItem
import my.Frank.R
import theme.ThemeColors
import util.ActivityDelegate
import util.AdsLoader
import util.ScheduleUtils
import util.WindowDecorUtil

/**
 * @description 값을 추가 및 수정하는 액티비티 화면
 * */
class AddValueMaterial : BaseActivity(), View.OnClickListener {
    /**
     * Text shown right after initScreen; hasChanges compares the current field against it to
     * decide whether closing needs a save prompt.
     */
    private var originalText: String? = null
    private var isAddMode = false
    private val binding: ActivityAddValueBinding by lazy { ActivityAddValueBinding.inflate(layoutInflater) }
    private val helper: ActivityDelegate by lazy { ActivityDelegate(this) }
    val themeHelper: ThemeColors by lazy { ThemeColors(this) }
    /**
     * Captured in the mic click handler before the recognizer is launched, because the result
     * arrives later and is inserted at this stored offset rather than at whatever the caret is
     * then.
     */
    private var selectionStart = 0 // 음성 인식 결과가 들어갈 위치를 구분짓기 위해 선언한 변수
    /**
     * Width of layoutContent when ads were last loaded; 0 means none loaded yet, so the first
     * non-zero layout width triggers a load.
     */
    private var lastLayoutWidth = 0

    @SuppressLint("SetTextI18n")
    private val speechLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Results other than RESULT_OK, and an OK result with no text, leave the field
            // untouched.
            val data = result.data
            val matches = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first candidate from the recognizer's list is used; the rest are ignored.
            val spokenText = matches?.firstOrNull()
            if (spokenText != null) {
                // Splices the spoken text at the stored offset. Example: text "hello world",
                // selectionStart 6, spoken "big " gives "hello big world", and the caret moves to
                // 6 + 4 = 10, just after the insertion.
                binding.editText.setText(
                    binding.editText.text.toString().substring(0, selectionStart) +
                            spokenText + binding.editText.text.toString().substring(selectionStart)
                )
                binding.editText.setSelection(selectionStart + spokenText.length)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        helper.initialize()
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(binding.root)
        // A missing extra becomes the string "null" via toString, so anything other than exactly
        // "add" opens the edit screen.
        isAddMode = intent.getStringExtra("addOrModify").toString() == "add"
        initExtras()
        initScreen()
        setupListeners()
        applyTheme()
    }

    private fun initExtras() {
        // 현재 선언된 extra 값이 없음
    }

    private fun initScreen() {
        if (isAddMode)
            setupAddScreen()
        else
            setupEditScreen()
        // Taken after the edit screen has loaded the stored text, so untouched loaded text does
        // not count as a change.
        originalText = binding.editText.text.toString()
        // Keeps the keyboard from switching to its full-screen editor, which would otherwise cover
        // the layout in landscape.
        binding.editText.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
    }

    @SuppressLint("SetTextI18n")
    private fun setupAddScreen() {
        binding.header.textViewAdd.text = resources.getString(R.string.add_value)
        // Opens the keyboard at once in portrait and keeps it hidden in landscape.
        window.setSoftInputMode(
            if (screenOrientation() == Configuration.ORIENTATION_PORTRAIT)
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            else
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setupEditScreen() {
        binding.header.textViewAdd.text = resources.getString(R.string.edit_value)
        val databaseHelper = AnniversaryDatabase.getInstance(this)
        // A missing "worthId" extra falls back to 0.
        val cursor = databaseHelper?.getWorth(intent.getIntExtra("worthId", 0))
        if (cursor != null) {
            // Text is only read when the cursor has rows; the cursor is closed either way and the
            // caret is then placed at the end of the text.
            if (cursor.count > 0)
                binding.editText.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")))
            cursor.close()
            binding.editText.setSelection(binding.editText.text.toString().length)
        }
        window.setSoftInputMode(
            if (screenOrientation() == Configuration.ORIENTATION_PORTRAIT)
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            else
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
    }

    private fun applyTheme() {
        val sharedPreferences = getSharedPreferences("preference", MODE_PRIVATE)
        
        // Value 1, which is also the default when unset, uses the themeHelper input backgrounds
        // and tints the mic; any other value switches to the dark mic icon and fixed header and
        // text colors.
        if (sharedPreferences.getInt("widgetTheme", 1) == 1) {
            binding.layoutInput.setBackgroundResource(themeHelper.inputBackgroundRes)
            binding.linearLayoutAds.setBackgroundResource(themeHelper.inputBackgroundRes)
            binding.imageViewMicTinted.setColorFilter(themeHelper.accentColor, PorterDuff.Mode.MULTIPLY)
        } else { // white
            binding.imageViewMic.setImageResource(R.drawable.mic_dark)
            binding.header.viewHeaderBackground.setBackgroundColor(
                ResourcesCompat.getColor(
                    resources, R.color.primary_black, null
                )
            )
            binding.editText.setTextColor(
                ResourcesCompat.getColor(
                    resources, R.color.normalText_dark, null
                )
            )
        }
        
        binding.layoutContent.setBackgroundColor(themeHelper.backgroundColor)
        
        // Index 2 of compoundDrawables is the right-hand drawable; it is tinted white in both
        // theme branches.
        binding.header.textViewAdd.compoundDrawables[2].setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.WHITE,
                BlendModeCompat.SRC_ATOP
            )
        )
    }

    private fun setupListeners() {
        binding.header.textViewAdd.setOnClickListener(this)
        binding.header.imageViewClose.setOnClickListener(this)

        binding.imageViewMic.setOnClickListener { view ->
            selectionStart = binding.editText.selectionStart
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName)
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_value_contents))
            try {
                speechLauncher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")))
            }
        }

        if (isPremium()) {
            hideAds()
        } else {
            // Global layout callbacks fire on every layout pass; loadAds filters them by width, so
            // ads are rebuilt only when the content width changes, for example after rotation.
            binding.layoutContent.viewTreeObserver.addOnGlobalLayoutListener { loadAds() }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.imageViewClose -> confirmClose()
            R.id.textViewAdd -> {
                saveValue()
                // In add mode the field is cleared so another value can be entered; in edit mode
                // saveValue has already finished the screen.
                if (intent.getStringExtra("addOrModify").toString() == "add")
                    binding.editText.setText("")
            }
        }
    }

    private fun hasChanges(): Boolean =
        originalText != binding.editText.text.toString()

    @SuppressLint("SetTextI18n")
    private fun confirmClose() {
        if (hasChanges())
            AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.confirm_save))
                .setPositiveButton(resources.getString(R.string.yes)) { _, _ ->
                    saveValue()
                    finishWithResult()
                }
                .setNegativeButton(resources.getString(R.string.no)) { _, _ -> finishWithResult() }
                .show()
        else
            finishWithResult()
    }

    private fun hideAds() {
        binding.linearLayoutAds.visibility = View.GONE
    }

    private fun loadAds() {
        // Example: first pass at width 1080 differs from the stored 0, so ads load and 1080 is
        // stored; later passes at 1080 do nothing.
        if (lastLayoutWidth != binding.layoutContent.width) {
            lastLayoutWidth = binding.layoutContent.width
            // Old ad views are removed before loading so a width change does not stack a second
            // ad.
            binding.linearLayoutAds.removeAllViews()
            AdsLoader(this).load(binding.linearLayoutAds)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun saveValue() {
        if (isAddMode) { // 가치값 추가
            val calendar = Calendar.getInstance()
            // Calendar.MONTH is zero-based, hence the + 1 before formatting today's date.
            val dateString = helper.formatDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DATE])
            val databaseHelper = AnniversaryDatabase.getInstance(this)
            databaseHelper?.insert(
                binding.editText.text.toString(),
                dateString,
                0,
                null,
                getSharedPreferences("preference", MODE_PRIVATE).getString("driveAccountName", null),
                0,
                0
            )
            // Makes the eventual finishWithResult report RESULT_OK; the screen stays open in add
            // mode.
            isDataChanged = true
            Toast.makeText(this, resources.getString(R.string.value_has_been_added), Toast.LENGTH_SHORT).show()
        } else { // 가치값 수정
            val worthId = intent.getIntExtra("worthId", 0)
            val editedText = binding.editText.text.toString()
            val calendar = Calendar.getInstance()
            val date = helper.formatDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DATE])
            val databaseHelper = AnniversaryDatabase.getInstance(this)
            databaseHelper?.update(
                worthId,
                editedText,
                date
            )
            val addOrEditedItem = AddOrEditedItem(worthId, editedText, helper.parseDate(date))
            isDataChanged = true
            // The item is put on this activity's own intent, which finishWithResult passes to
            // setResult, so the caller receives it.
            intent.putExtra("addOrEditedItems", addOrEditedItem)
            Toast.makeText(this, resources.getString(R.string.values_editing_has_been_completed), Toast.LENGTH_SHORT).show()
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        // Detaches the helper and sets isSubActivityClosed before the result is set and the
        // activity finishes.
        helper.detach(this)
        isSubActivityClosed = true
        if (!isDataChanged)
            setResult(Activity.RESULT_CANCELED, intent)
        else
            setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only when launched from the app widget are the scheduled alarm cancelled and the window
        // decor cleared.
        if (intent.getBooleanExtra("fromAppWidget", false)) { // 위젯으로 접근한 경우
            ScheduleUtils.cancelAlarm(this)
            WindowDecorUtil.clear(this.window.decorView)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back presses go through the same save prompt as the close button; other keys return
        // false without calling super.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            confirmClose()
            return true
        }
        return false
    }
}
