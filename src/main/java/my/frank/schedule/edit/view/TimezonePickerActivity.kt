/*
 * Shows a searchable list of every available time zone and returns the one picked. Each edit in
 * the text field reruns filterTimezones through searchWatcher, which rebuilds the list and submits
 * it to the adapter. A list row or the default button goes through selectTimezone and finishes
 * with RESULT_OK; the root, the cancel button and back finish with RESULT_CANCELED. All paths end
 * in supportFinishAfterTransition.
 */
package my.frank.schedule.edit.view

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.Transition
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import app.binding.TimezonePickerBinding
import app.calendar.model2.TimezoneInfo
import app.calendar3.WindowInsetsMargins
import app.calendar3.getTimeZoneInfo
import app.calendar3.getWidgetThemeFromPrefs
import my.Frank.R
import notify.reminder.TimezoneListAdapter
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Activity for picking a timezone from a list.
 * The picked timezone is returned via the result intent.
 */
public class TimezonePickerActivity : AppCompatActivity()
{
	/**
	 * Default passed to getTimeZoneInfo when the default button is pressed.
	 */
	private var calendarTimezoneId: String? = null
	/**
	 * The caller's name; it is the first filter query and is restored into the field on cancel.
	 */
	private var originalTimezoneName: CharSequence? = null
	private val binding by lazy {
		TimezonePickerBinding.inflate(layoutInflater)
	}
	/**
	 * 0 delays the search field until the shared-element enter transition ends; 1 makes the
	 * default button use the last selected zone.
	 */
	private var whereFrom = 0

	/**
	 * Removed before programmatic setText calls, so writing a name back does not refilter.
	 */
	private val searchWatcher = object : TextWatcher
	{
		override fun beforeTextChanged(
			s: CharSequence?,
			start: Int,
			count: Int,
			after: Int
		)
		{
		}

		override fun onTextChanged(
			s: CharSequence?,
			start: Int,
			count: Int,
			after: Int
		)
		{
		}

		override fun afterTextChanged(s: Editable?)
		{
			filterTimezones(s.toString())
		}
	}

	/**
	 * Reveals the list and buttons, selects the current text so typing replaces it, and requests
	 * the keyboard if the service is available.
	 */
	private fun showSearchField()
	{
		binding.recyclerView.visibility = View.VISIBLE
		binding.defaultButton.visibility = View.VISIBLE
		binding.cancelButton.visibility = View.VISIBLE

		val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?

		binding.editText.run {
			setSelection(text.length)
			selectAll()
			requestFocus()
		}

		imm?.showSoftInput(binding.editText, InputMethodManager.SHOW_FORCED)
	}

	/**
	 * Scans all IDs, matching the query case-insensitively in the display name or the ID; a null
	 * query keeps every zone. Example: "tokyo" matches the ID "Asia/Tokyo".
	 */
	private fun filterTimezones(s: String?)
	{
		val list = ArrayList<TimezoneInfo>()

		TimeZone.getAvailableIDs().forEach()
		{ id ->
			val tz = TimeZone.getTimeZone(id)
			if (s == null || tz.displayName.uppercase(Locale.ROOT)
				.contains(s.uppercase(Locale.ROOT)) || tz.id.uppercase(Locale.ROOT)
				.contains(s.uppercase(Locale.ROOT))
			)
			{
				// rawOffset excludes daylight saving, and the conversion truncates toward zero:
				// -12600000 ms gives -3, shown as "GMT-3", and 19800000 ms gives "GMT+5".
				val offsetInHours = TimeUnit.HOURS.convert(
					tz.rawOffset.toLong(),
					TimeUnit.MILLISECONDS
				)
				val offsetText = "GMT" + if (offsetInHours < 0) offsetInHours else "+$offsetInHours"

				list.add(
					TimezoneInfo(
						name = tz.displayName,
						timezoneId = tz.id,
						offset = offsetText
					)
				)
			}
		}

		// Assumes onCreate has already installed a TimezoneListAdapter.
		val adapter = binding.recyclerView.adapter as TimezoneListAdapter
		adapter.submitList(list)
	}

	/**
	 * The watcher is removed first so showing the name does not refilter; the extras ride on the
	 * launching intent, which finishWithResult returns.
	 */
	private fun selectTimezone(timezoneId: String, name: String?)
	{
		binding.editText.removeTextChangedListener(searchWatcher)

		binding.editText.setText(name)

		intent.putExtra("newTimezoneName", name)
		intent.putExtra("newTimezoneId", timezoneId)
		finishWithResult(false)
	}

	/**
	 * widgetTheme defaults to 1; values other than 0 and 1 keep the layout's own styling.
	 */
	private fun applyWidgetTheme()
	{
		val widgetTheme = getSharedPreferences("preference", MODE_PRIVATE)
			.getInt("widgetTheme", 1)

		when (widgetTheme)
		{
			0 ->
			{ // Dark theme
				binding.searchLayout.setBackgroundResource(R.drawable.shape_cornered_box_dark)
				binding.listLayout.setBackgroundResource(R.drawable.shape_cornered_box_dark)

				binding.editText.setTextColor(Color.WHITE)
				binding.editText.setHintTextColor(getColor(R.color.listSummaryDark))

				val typedValue = TypedValue()
				theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
				binding.defaultButton.setTextColor(typedValue.data)
				binding.defaultButton.setTextColor(
					binding.defaultButton.resources.getColor(R.color.colorHighlightActive, null)
				)
				binding.defaultButton.rippleColor = ColorStateList.valueOf(Color.GRAY)

				binding.cancelButton.setTextColor(getColor(R.color.dialogBtnStrokeDark))
				binding.cancelButton.strokeColor = ColorStateList.valueOf(
					getColor(R.color.dialogBtnStrokeDark)
				)

				binding.cancelButton.rippleColor = ColorStateList.valueOf(Color.GRAY)

				binding.timezoneIcon.setColorFilter(
					ResourcesCompat.getColor(resources, R.color.widget_icon_dark, null),
					PorterDuff.Mode.SRC_ATOP
				)
			}

			1 ->
			{ // White theme
				binding.searchLayout.setBackgroundResource(R.drawable.shape_cornered_box)
				binding.listLayout.setBackgroundResource(R.drawable.shape_cornered_box)
				binding.timezoneIcon.setColorFilter(
					ResourcesCompat.getColor(resources, R.color.widget_icon, null),
					PorterDuff.Mode.SRC_ATOP
				)
			}
		}
	}

	private fun bindListeners()
	{
		binding.root.setOnClickListener {
			finishWithResult(true)
		}

		binding.editText.addTextChangedListener(searchWatcher)

		binding.defaultButton.setOnClickListener {
			// The pair is read as ID first and name second; whereFrom 1 requests the last selected
			// zone.
			val result = getTimeZoneInfo(
				this,
				defaultTimezoneId = calendarTimezoneId,
				useLastSelectedTimezone = whereFrom == 1
			)

			selectTimezone(result.first, result.second)
		}
		binding.cancelButton.setOnClickListener {
			finishWithResult(true)
		}
	}

	/**
	 * On cancel, the original name is written back with the watcher off and no extras are
	 * returned.
	 */
	private fun finishWithResult(cancelled:Boolean)
	{
		if (cancelled)
		{
			if (binding.editText.text != originalTimezoneName)
			{
				binding.editText.removeTextChangedListener(searchWatcher)
				binding.editText.setText(originalTimezoneName)
			}
			setResult(RESULT_CANCELED)
		}
		else
		{
			setResult(RESULT_OK, intent)
		}
		supportFinishAfterTransition()
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		// Inset handling exists only on API 30 and later; configureWindow runs before
		// super.onCreate and attach runs after it.
		val windowInsetsMargins = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			WindowInsetsMargins()
		else null

		windowInsetsMargins?.configureWindow(window)

		super.onCreate(savedInstanceState)

		windowInsetsMargins?.attach(binding.root)

		window.setBackgroundDrawable(ColorDrawable(0x7f000000))
		setContentView(binding.root)

		originalTimezoneName = intent.getCharSequenceExtra("timezoneName")
		calendarTimezoneId = intent.getStringExtra("calendarTimezoneId")
		whereFrom = intent.getIntExtra("whereFrom", 0)
		binding.editText.setText(originalTimezoneName)

		val adapter = TimezoneListAdapter(this) { info ->
			selectTimezone(info.timezoneId, info.name)
		}

		binding.recyclerView.adapter = adapter

		val dividerDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
		if (getWidgetThemeFromPrefs(this) == 0)
		{
			dividerDecoration.setDrawable(ColorDrawable(getColor(R.color.listDividerDialogDark)))
		}

		binding.recyclerView.addItemDecoration(dividerDecoration)

		// The listener removes itself at the end, so the search field is shown once; other
		// whereFrom values show it at once.
		if (whereFrom == 0)
		{
			window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener
			{
				override fun onTransitionStart(transition: Transition)
				{
					binding.editText.setSelection(binding.editText.text.length)
					binding.editText.requestFocus()
				}

				override fun onTransitionEnd(transition: Transition)
				{
					showSearchField()
					window.sharedElementEnterTransition.removeListener(this)
				}

				override fun onTransitionCancel(transition: Transition)
				{
				}

				override fun onTransitionPause(transition: Transition)
				{
				}

				override fun onTransitionResume(transition: Transition)
				{
				}

			})
		}
		else showSearchField()

		// bindListeners comes after this, so the setText above did not trigger the watcher and
		// this is the single initial filter; a null name lists every zone.
		filterTimezones(originalTimezoneName?.toString())

		bindListeners()
		applyWidgetTheme()

		// Back cancels through finishWithResult, which restores the name and sets RESULT_CANCELED.
		onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true)
		{
			override fun handleOnBackPressed()
			{
				finishWithResult(true)
			}
		})
	}

	/**
	 * Clears focus and hides the keyboard before the exit transition runs.
	 */
	override fun supportFinishAfterTransition()
	{
		currentFocus?.clearFocus()

		(getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
			binding.editText.windowToken,
			0
		)
		super.supportFinishAfterTransition()
	}

	public companion object
}
