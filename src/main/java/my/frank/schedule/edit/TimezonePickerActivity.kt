/*
 * Shows a dialog-like screen for picking a timezone. It filters every available JVM timezone id
 * against the search text and returns the chosen id and name as extras on the activity's own
 * intent. The launching intent supplies the initial name, a calendar timezone id and a whereFrom
 * code. The whereFrom code decides whether the search box opens right away or after the
 * shared-element enter transition. The default button, a list row and the search text lead to an
 * OK result. The back key, the cancel button and taps on the root view all lead to a cancelled
 * result that restores the original text. Either way the screen finishes through
 * supportFinishAfterTransition, which first hides the keyboard.
 */
package my.frank.schedule.edit

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.Transition
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import databinding.TimezonePickerBinding
import my.Frank.R
import timezone.TimezoneItem
import timezone.TimezoneListAdapter
import util.EdgeToEdgeHelper
import util.ScheduleUtils

class TimezonePickerActivity : AppCompatActivity() {
    /**
     * Read once from the launch intent; a cancelled result writes it back into the search box.
     */
    private var initialTimezoneName: CharSequence? = null
    private var calendarTimezoneId: String? = null
    /**
     * A value of 0 waits for the shared-element transition before showing the search box, and 1 is
     * passed on as a flag to ScheduleUtils.resolveTimezone.
     */
    private var whereFrom = 0

    /**
     * Inflated lazily on first access, which happens in onCreate before setContentView.
     */
    private val binding by lazy {
        TimezonePickerBinding.inflate(layoutInflater)
    }

    private fun showSearchBox() {
        binding.timezoneRecycler.visibility = View.VISIBLE
        binding.defaultButton.visibility = View.VISIBLE
        binding.cancelButton.visibility = View.VISIBLE
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        binding.searchEditText.run {  // timezone search box
            // Putting the cursor at the end and then selecting everything lets the user replace
            // the whole prefilled name by typing.
            setSelection(text.length)
            selectAll()
            requestFocus()
            imm?.showSoftInput(binding.searchEditText, InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * A null keyword lists every timezone; otherwise matching is a case-insensitive substring test
     * against either the display name or the id.
     */
    private fun filterTimezones(s: String?) {
        val timezoneList = mutableListOf<TimezoneItem>()
        TimeZone.getAvailableIDs().forEach { id ->
            TimeZone.getTimeZone(id).run {
                if (s == null || displayName.uppercase(Locale.ROOT).contains(s.uppercase(Locale.ROOT)) ||
                    this.id.uppercase(Locale.ROOT).contains(s.uppercase(Locale.ROOT))
                ) {
                    // TimeUnit.convert truncates toward zero, so an offset of +5:30 shows as GMT+5
                    // and -3:30 as GMT-3.
                    val offset = TimeUnit.HOURS.convert(rawOffset.toLong(), TimeUnit.MILLISECONDS)
                    // A zero offset takes the else branch and becomes GMT+0.
                    val gmtOffset = "GMT" + if (offset < 0) "$offset" else "+$offset"
                    timezoneList.add(TimezoneItem(displayName, this.id, gmtOffset))
                }
            }
        }
        Log.d("fsdfsadf", "search() keyword: $s")
        (binding.timezoneRecycler.adapter as TimezoneListAdapter).setTimezones(timezoneList)
    }

    /**
     * Removing the watcher first keeps setText from starting another filter pass while the
     * activity is finishing.
     */
    private fun TimezonePickerActivity.selectTimezone(
        timezoneId: String?,
        timezoneName: String?,
    ) {
        binding.searchEditText.removeTextChangedListener(searchWatcher)
        binding.searchEditText.setText(timezoneName)
        // The extras go on the activity's own launching intent, which finishWithResult(false)
        // returns as the result data.
        intent.putExtra("newTimezoneName", timezoneName)
        intent.putExtra("newTimezoneId", timezoneId)
        finishWithResult(false)
    }

    private fun applyTheme() {
        // Theme 0 applies the dark colours, 1 (the default when nothing is stored) the light ones,
        // and any other value leaves the layout's styling.
        val widgetTheme = getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)
        when (widgetTheme) {
            0 -> {
                binding.searchBox.setBackgroundResource(R.drawable.shape_cornered_box_dark)
                binding.listBox.setBackgroundResource(R.drawable.shape_cornered_box_dark)
                binding.searchEditText.run {
                    setTextColor(Color.WHITE)
                    setHintTextColor(getColor(R.color.listSummaryDark))
                }
                val value = TypedValue()
                theme.resolveAttribute(R.attr.colorAccent, value, true)
                binding.defaultButton.setTextColor(value.data)
                binding.defaultButton.setTextColor(binding.defaultButton.resources.getColor(R.color.colorHighlightActive, null))
                binding.defaultButton.setRippleColor(ColorStateList.valueOf(Color.GRAY))
                binding.cancelButton.setTextColor(getColor(R.color.dialogBtnStrokeDark))
                binding.cancelButton.strokeColor = ColorStateList.valueOf(getColor(R.color.dialogBtnStrokeDark))
                binding.cancelButton.setRippleColor(ColorStateList.valueOf(Color.GRAY))
                val color = ResourcesCompat.getColor(resources, R.color.widget_icon_dark, null)
                binding.searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
            1 -> {
                binding.searchBox.setBackgroundResource(R.drawable.shape_cornered_box)
                binding.listBox.setBackgroundResource(R.drawable.shape_cornered_box)
                val color = ResourcesCompat.getColor(resources, R.color.widget_icon, null)
                binding.searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    private fun TimezonePickerActivity.setListeners() {
        // A tap on the root itself counts as a cancel.
        binding.root.setOnClickListener { finishWithResult(true) }
        binding.searchEditText.addTextChangedListener(searchWatcher)
        binding.defaultButton.setOnClickListener {
            // The returned pair supplies the timezone id first and its display name second.
            val timezone = ScheduleUtils.resolveTimezone(
                this,
                calendarTimezoneId,
                whereFrom == 1)
            selectTimezone(timezone.first, timezone.second)
        }
        binding.cancelButton.setOnClickListener { finishWithResult(true) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The helper is created and attached only on API 30 and above, and that happens before
        // super.onCreate.
        val edgeToEdge = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) EdgeToEdgeHelper().apply { attach(window) } else null
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) edgeToEdge?.applyInsets(binding.root)
        // half-transparent black background behind the picker
        window.setBackgroundDrawable(ColorDrawable(0x7F000000))
        setContentView(binding.root)
        initialTimezoneName = intent.getCharSequenceExtra("timezoneName")
        calendarTimezoneId = intent.getStringExtra("calendarTimezoneId")
        whereFrom = intent.getIntExtra("whereFrom", 0)
        binding.searchEditText.setText(initialTimezoneName)

        binding.timezoneRecycler.adapter = TimezoneListAdapter(this) { timezone ->
            selectTimezone(timezone.id, timezone.displayName)
        }
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        if (ScheduleUtils.getThemeMode(this) == 0) {
            dividerItemDecoration.setDrawable(ColorDrawable(getColor(R.color.listDividerDialogDark)))
        }
        binding.timezoneRecycler.addItemDecoration(dividerItemDecoration)

        // With whereFrom 0, the search box is revealed only once the enter transition ends, and
        // the listener then removes itself so it fires just once.
        if (whereFrom == 0) {
            window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition?) {
                    binding.searchEditText.setSelection(binding.searchEditText.text.length)
                    binding.searchEditText.requestFocus()
                }
                override fun onTransitionEnd(transition: Transition?) {
                    showSearchBox()
                    window.sharedElementEnterTransition.removeListener(this)
                }
                override fun onTransitionCancel(transition: Transition?) {}
                override fun onTransitionPause(transition: Transition?) {}
                override fun onTransitionResume(transition: Transition?) {}
            })
        } else {
            showSearchBox()
        }
        // The initial list is filtered by the incoming name, so the user first sees the matches
        // for the current timezone.
        filterTimezones(initialTimezoneName?.toString())
        setListeners()
        applyTheme()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishWithResult(true)
            }
        })
    }

    /**
     * A property initializer, so it already exists when onCreate calls setListeners, even though
     * it is declared later in the class.
     */
    private val searchWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Editable?.toString() never returns null, so every edit filters by text, including an
            // empty string that matches all zones.
            filterTimezones(s.toString())
        }
    }

    private fun finishWithResult(cancelled: Boolean) {
        if (cancelled) {
            // On cancel the box is reset to the starting name with the watcher detached, so the
            // shared-element return shows the original text.
            if (binding.searchEditText.text != initialTimezoneName) {
                binding.searchEditText.removeTextChangedListener(searchWatcher)
                binding.searchEditText.setText(initialTimezoneName)
            }
            setResult(Activity.RESULT_CANCELED)
        } else {
            // Returns the launching intent, which carries any extras that selectTimezone added.
            setResult(Activity.RESULT_OK, intent)
        }
        supportFinishAfterTransition()
    }

    /**
     * Clearing focus and hiding the keyboard first keeps the soft input from staying up during the
     * exit transition.
     */
    override fun supportFinishAfterTransition() {
        currentFocus?.clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(binding.searchEditText.windowToken, 0)
        super.supportFinishAfterTransition()
    }

    companion object
}
