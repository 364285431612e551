/*
 * Collects the pending upload count and redraws the toolbar's done button to match. A count of
 * zero or less enables the button with its add or edit label and a check icon. A positive count
 * disables it and shows an uploading label with the count and no icon. Colours follow whether the
 * selected calendar's event colour is dark.
 */
package my.frank.schedule.edit.view

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import app.calendar3.isDarkColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import my.Frank.R

class UploadCountCollector(
    private val calendar: AddScheduleGoogleCalendar3,
    private val scope: CoroutineScope
) : FlowCollector<Int?> {
    suspend fun updateUploadCount(uploadCount: Int?) {
        // A null count is skipped, leaving the button as it was.
        uploadCount?.let { count ->
            val done: TextView = calendar.binding.toolbar.done
            // View updates run in a main-dispatcher coroutine of the given scope, so emit returns
            // without waiting for them.
            scope.launch(Dispatchers.Main) {
                done.isEnabled = count <= 0
                if (count <= 0) {
                    // 0 = adding a new schedule, 1 = editing an existing one
                    when (calendar.viewModel.editMode) {
                        0 -> done.text = done.resources.getString(R.string.add_schedule)
                        1 -> done.text = done.resources.getString(R.string.edit_schedule)
                    }
                    // White on a dark event colour and black otherwise; the same colour tints the
                    // icon below.
                    val colorFilter = if (calendar.viewModel.selectedCalendar?.eventColor.isDarkColor()) Color.WHITE else Color.BLACK
                    done.setTextColor(colorFilter)
                    val attachImage: Drawable? = ResourcesCompat.getDrawable(done.resources, R.drawable.ic_cab_done_mtrl_alpha, null)
                    attachImage?.setBounds(0, 0, attachImage.intrinsicWidth, attachImage.intrinsicHeight)
                    attachImage?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorFilter, BlendModeCompat.SRC_ATOP)
                    done.setCompoundDrawablesRelative(null, null, attachImage, null)
                } else {
                    // For example, a count of 2 shows the uploading string followed by " (2)".
                    done.text = done.resources.getString(R.string.uploading_attachments) + " (" + count.toString() + ")"
                    val colorFilter = if (calendar.viewModel.selectedCalendar?.eventColor.isDarkColor()) Color.parseColor("#90ffffff") else Color.parseColor("#70000000")
                    done.setTextColor(colorFilter)
                    done.setCompoundDrawablesRelative(null, null, null, null)
                }
            }
        }
    }

    override suspend fun emit(value: Int?) = updateUploadCount(value)
}
