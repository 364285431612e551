/*
 * Shows a dialog for importing a holiday source into the local calendar database, or deleting one
 * that was already imported. onCreateDialog picks a starting HolidayInfo from the UI language and
 * fills the country and language fields. Once the dialog is shown, setupDialogButtons captures the
 * positive button and wires the clicks. The positive button's label is the shared state:
 * updateImportButton sets it from a database lookup, and onPositiveClicked reads it to choose
 * between import and delete. The dialog must be shown before anything touches positiveButton.
 */
package app.holiday.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.binding.HolidayBinding
import app.calendar3.getLanguageCode
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.setTextAndResetFilter
import app.inputform.BlockingDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import holiday.HolidayFetcher
import holiday.HolidayRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.HolidayInfo
import my.Frank.R
import my.db.CalendarDatabase

class HolidayImportDialog : DialogFragment(), HolidayInfoListener {

  /**
   * Inflated once on first use and reused as the dialog's content view, so every later call sees
   * the same views.
   */
  private val binding by lazy {
    HolidayBinding.inflate(layoutInflater)
  }

  private val repository by lazy {
    HolidayRepository(requireContext())
  }

  private val fetcher by lazy { HolidayFetcher() }

  /**
   * Kept so that onDestroy can cancel an import that is still running.
   */
  private var importJob: Job? = null

  /**
   * Assigned only in the on-show listener, so reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var positiveButton: Button

  /**
   * Set in onCreateDialog and replaced by onHolidayInfoChanged; the import and delete paths read
   * whichever value is current when they run.
   */
  private lateinit var currentHolidayInfo: HolidayInfo

  /**
   * True only when the country query returns at least one row; a null database or cursor gives
   * false, and use closes the cursor.
   */
  fun hasImportedHolidays(name: String): Boolean {
    val db = CalendarDatabase.getInstance(requireContext())
    val cursor = db?.queryCountryByName(name)
    return cursor?.use { it.count } ?: 0 > 0
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Theme value 0 selects the default alert theme; any other value selects the light one.
    val theme = if (getWidgetThemeFromPrefs(requireContext()) == 0) {
      android.R.style.Theme_DeviceDefault_Dialog_Alert
    } else {
      android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
    }
    val builder = AlertDialog.Builder(requireContext(), theme)
      .setTitle(R.string.holidays)
      .setView(binding.root)
      .setPositiveButton(R.string.import_holidays, null)
      .setNegativeButton(R.string.close, { _, _ -> dismissDialog() })
      .create()
    builder.window?.apply {
      setGravity(Gravity.CENTER)
    }
    // This must be set before the show listener runs, because setupDialogButtons reads it.
    currentHolidayInfo = pickHolidayInfoForLocale()
    binding.autoCompleteTextViewCountry.setTextAndResetFilter(currentHolidayInfo.name)
    binding.updateLanguageOptions(currentHolidayInfo.feed)
    // getButton only returns the buttons once the dialog is shown, so button setup waits for this
    // listener.
    builder.setOnShowListener {
      setupDialogButtons(builder, it)
    }
    return builder
  }

  override fun onDestroy() {
    // The import runs in its own CoroutineScope, which is not bound to the fragment, so it has to
    // be cancelled by hand here.
    importJob?.cancel()
    super.onDestroy()
  }

  /**
   * Refreshes the country text, the language options and the button label for the newly chosen
   * source; it expects the dialog to be shown already.
   */
  override fun onHolidayInfoChanged(holidayInfo: HolidayInfo) {
    currentHolidayInfo = holidayInfo
    binding.autoCompleteTextViewCountry.setTextAndResetFilter(holidayInfo.name)
    binding.updateLanguageOptions(holidayInfo.feed)
    positiveButton.updateImportButton(
      holidayInfo.feed,
      hasImportedHolidays(holidayInfo.feed)
    )
  }

  /**
   * Korean selects entry 1, Japanese entry 2 and any other language entry 0, so
   * repository.countries needs at least three entries.
   */
  private fun pickHolidayInfoForLocale(): HolidayInfo {
    val holidayInfos = repository.countries
    val language = getLanguageCode(resources)
    return when (language) {
      "ko" -> holidayInfos[1]
      "ja" -> holidayInfos[2]
      else -> holidayInfos[0]
    }
  }

  private fun setupDialogButtons(builder: AlertDialog, dialog: DialogInterface) {
    builder.apply {
      positiveButton = getButton(DialogInterface.BUTTON_POSITIVE)

      positiveButton.updateImportButton(
        currentHolidayInfo.feed,
        hasImportedHolidays(currentHolidayInfo.feed)
      )
      val negativeButton = getButton(DialogInterface.BUTTON_NEGATIVE)

      // Theme value 1 gets a colour resource on both buttons; any other value gets white text.
      if (getWidgetThemeFromPrefs(requireContext()) == 1) {
        positiveButton.setTextColor(
          resources.getColor(
            R.color.dayListWeekDaysWeekDay,
            null
          )
        )
        negativeButton.setTextColor(
          resources.getColor(
            R.color.dayListWeekDaysWeekDay,
            null
          )
        )
      } else {
        positiveButton.setTextColor(Color.WHITE)
        negativeButton.setTextColor(Color.WHITE)
      }

      binding.autoCompleteTextViewCountry.setOnClickListener {
        HolidaySourceDialogFragment().show(childFragmentManager, null)
      }

      positiveButton.setOnClickListener {
        onPositiveClicked()
      }
    }
  }

  private fun onPositiveClicked() {
    // The button label tells whether the holidays still need importing or can be deleted
    if (positiveButton.text == getString(R.string.import_holidays)) {
      // Order of language choice: the visible language field mapped through localeCodeFor, then
      // the source's own language, then the UI language. For example, "canadian" with French
      // selected gives "fr".
      val language =
        if (binding.textInputLayoutLanguage.visibility == View.VISIBLE) {
          localeCodeFor(binding.autoCompleteTextViewLanguage.text.toString())
            ?: currentHolidayInfo.language
            ?: getLanguageCode(resources)
        } else {
          currentHolidayInfo.language ?: getLanguageCode(resources)
        }
      // The fetch runs on Dispatchers.Default. UI work is posted to Main, with show posted before
      // dismiss, so the blocking dialog appears first and is removed whether or not the fetch
      // returns data.
      importJob = CoroutineScope(Dispatchers.Default).launch {
        val blockingDialogFragment = BlockingDialogFragment()
        launch(Dispatchers.Main) {
          blockingDialogFragment.show(childFragmentManager, null)
        }
        fetcher.fetchHolidays(
          requireContext(),
          language,
          currentHolidayInfo.feed,
          currentHolidayInfo.type,
          1
        )?.let { holidays ->
          repository.updateEventRecords(holidays, true)
          launch(Dispatchers.Main) {
            positiveButton.updateImportButton(
              currentHolidayInfo.feed,
              hasImportedHolidays(currentHolidayInfo.feed)
            )
            Toast.makeText(
              requireContext(),
              R.string.import_complete,
              Toast.LENGTH_SHORT
            ).show()
            (requireContext() as? ImportCompleteCallback)?.onImportComplete()
          }
        }
        launch(Dispatchers.Main) {
          blockingDialogFragment.dismiss()
        }
      }
    } else {
      val (title, message) =
        if (currentHolidayInfo.type == 2) {
          Pair(
            resources.getString(R.string.delete_religious_holidays),
            resources.getString(R.string.are_you_sure_you_want_to_delete_religious_holidays)
          )
        } else {
          Pair(
            resources.getString(R.string.delete_national_holidays),
            resources.getString(R.string.are_you_sure_you_want_to_delete_national_holidays)
          )
        }

      MaterialAlertDialogBuilder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.yes, { _, _ -> deleteHolidays() })
        .setNegativeButton(R.string.no, null)
        .show()
    }
  }

  /**
   * Walks the rows returned for the current feed. For each id it deletes the holidays first and
   * then the country row, then refreshes the label from the database, shows a toast and notifies
   * the host.
   */
  private fun deleteHolidays() {
    CalendarDatabase.getInstance(requireContext())?.let {
      val cursor = it.queryCountryByName(currentHolidayInfo.feed)
      cursor?.let {
        if (cursor.count > 0) {
          do {
            val countryId = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
            CalendarDatabase.getInstance(requireContext())
              ?.deleteHolidaysByCountryId(countryId)
            CalendarDatabase.getInstance(requireContext())
              ?.deleteHolidayCountry(countryId)
          } while (cursor.moveToNext())
          positiveButton.updateImportButton(
            currentHolidayInfo.feed,
            hasImportedHolidays(currentHolidayInfo.feed)
          )
          Toast.makeText(
            requireContext(),
            resources.getString(R.string.delete_complete),
            Toast.LENGTH_SHORT
          ).show()
          (requireContext() as? ImportCompleteCallback)?.onImportComplete()
        }
        // Closed on both branches, including when the query returned no rows.
        cursor.close()
      }
    }
  }

  private fun dismissDialog() {
    dismiss()
  }

  /**
   * The language field appears only for keys in getCountryKeys. Each listed key offers two
   * languages and preselects the first; for example, "finnish" shows Finnish and Swedish with
   * Finnish selected. Other sources hide the field, so the import path falls back to their own
   * language.
   */
  private fun HolidayBinding.updateLanguageOptions(countryName: String) {
    if (repository.getCountryKeys().contains(countryName)) {
      textInputLayoutLanguage.visibility = View.VISIBLE
      val languages = when (countryName) {
        "china" -> arrayOf(
          resources.getString(R.string.chinese_simplified_local_name),
          resources.getString(R.string.chinese_traditional_local_name)
        )
        "canadian" -> arrayOf(
          resources.getString(R.string.english_local_name),
          resources.getString(R.string.french_local_name)
        )
        "finnish" -> arrayOf(
          resources.getString(R.string.finnish_local_name),
          resources.getString(R.string.swedish_local_name)
        )
        "indian" -> arrayOf(
          resources.getString(R.string.hindi_local_name),
          resources.getString(R.string.english_local_name)
        )
        "hong_kong" -> arrayOf(
          resources.getString(R.string.chinese_traditional_local_name),
          resources.getString(R.string.chinese_simplified_local_name)
        )
        "singapore" -> arrayOf(
          resources.getString(R.string.english_local_name),
          resources.getString(R.string.chinese_simplified_local_name)
        )
        else -> emptyArray()
      }
      val languageAdapter =
        ArrayAdapter(
          requireContext(),
          android.R.layout.simple_dropdown_item_1line,
          languages
        )
      autoCompleteTextViewLanguage.apply {
        setAdapter(languageAdapter)
        setTextAndResetFilter(languages[0])
      }
    } else {
      textInputLayoutLanguage.visibility = View.GONE
    }
  }

  /**
   * Maps the displayed local language name back to a locale code by comparing it with the
   * localized strings. Text that matches none of them returns null, so the caller falls back.
   */
  private fun localeCodeFor(language: String): String? =
    when (language) {
      resources.getString(R.string.english_local_name) -> "en"
      resources.getString(R.string.chinese_simplified_local_name) -> "zh-CN"
      resources.getString(R.string.chinese_traditional_local_name) -> "zh-TW"
      resources.getString(R.string.french_local_name) -> "fr"
      resources.getString(R.string.finnish_local_name) -> "fi"
      resources.getString(R.string.swedish_local_name) -> "sv"
      resources.getString(R.string.hindi_local_name) -> "hi"
      else -> null
    }

  /**
   * The label set here is what onPositiveClicked compares against: "delete" when holidays exist,
   * otherwise the import text.
   */
  fun Button.updateImportButton(name: String, hasHolidays: Boolean) {
    text = this@HolidayImportDialog.resources.getString(
      if (hasHolidays) {
        R.string.delete
      } else {
        R.string.import_holidays
      }
    )
  }
}
