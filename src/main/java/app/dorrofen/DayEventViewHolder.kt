/*
 * Binds one day-list event row: a collapsed row with title, date line and check box, plus a
 * details form that is inflated on demand and attached below it inside rootLayout. bindEvent
 * resets every view a recycled holder may have changed, wires the check, location and row-tap
 * listeners, and ends with updateItemAlpha, which switches to the expanded look without animation
 * when item.isExpandedOrSelected is set. Tapping the row runs either the measured scroll-and-grow
 * and shrink animations (editable lists) or lighter look-only animations (read-only lists). All
 * four split their run into a first half that resizes the colour bar while fading one set of views
 * out, and a second half that fades the other set in. Checking an event flips item.checked,
 * restyles the row and writes the per-day check state through updateEventDb. The details form and
 * attendee rows read CalendarContract, and contact data is only looked up while READ_CONTACTS is
 * granted.
 */
package app.dorrofen

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.provider.CalendarContract.Attendees
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.attendee.AttendeeInfo
import app.binding.AttachFileDayItemBinding
import app.binding.AttendeeHeaderForDailyDetailsBinding
import app.binding.AttendeeItemForDailyDetailsBinding
import app.binding.AttendeeNoPermissionBinding
import app.binding.DayListEventBinding
import app.binding.DayListEventDetailsBinding
import app.calendar.RecurrenceUtils
import app.calendar.ScheduleDataSource
import app.calendar3.EventLinePrefs
import app.calendar3.PermissionRequester
import app.calendar3.dpToPxInt
import app.calendar3.getCurrentLocale
import app.calendar3.parseDateToCalendar
import app.calendar3.startBackgroundTask
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.isDarkColor
import app.data.TaskCheckedListForGoogleCalendar
import app.events.EventListAdapter
import app.drive.upload.AttachmentManager
import app.drive.upload.AttendeeContactHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.BaseCalendarActivity
import my.Frank.Frank
import my.frank.schedule.common.util.formatAlarmOffset
import my.frank.schedule.common.util.getRruleDescription
import my.frank.schedule.common.util.readCurrentCalendar
import my.frank.schedule.dayList.model.ItemDailyEvent
import dayList.DayListAdapter
import java.util.Calendar
import java.util.TimeZone

/**
 * readOnly hides both check boxes and makes a row tap run the look-only toggle instead of the
 * scroll-and-grow one. afterCheckBoxClickCallback gets the adapter position and the new checked
 * state, and eventDeleteButtonClickCallback gets the position. clearShortcutAnimationCallback is
 * called first in the check, location and editable row-tap handlers. listUpdateCallback is only
 * reached from the read-only toggle, and only when the adapter is an EventListAdapter.
 */
class DayEventViewHolder(
    private val activity: Activity,
    private val fragmentManager: FragmentManager,
    val binding: DayListEventBinding,
    private val recyclerView: RecyclerView,
    private val readOnly: Boolean = false,
    private val afterCheckBoxClickCallback: ((Int, Boolean) -> Unit),
    private val clearShortcutAnimationCallback: (() -> Unit),
    private val eventDeleteButtonClickCallback: ((Int) -> Unit),
    private val listUpdateCallback: ((MutableList<ItemDailyEvent>) -> Unit)? = null
) :
    RecyclerView.ViewHolder(binding.root) {
    /**
     * The details form this holder last attached to rootLayout. bindEvent removes it first, so a
     * recycled holder never shows the details of the event it held before; updateItemAlpha or a
     * tap then builds a new one.
     */
    private var detailsLayout: ConstraintLayout? = null
    /**
     * The activity itself is the context for resources, content queries, permission checks and
     * starting the map or contact screens.
     */
    private val context by lazy {
        activity
    }
    private val resources by lazy { context.resources }
    private val sharedPreferences by lazy {
        context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    }
    /**
     * Loads each attachment's icon and opens the attachment when its row in the details form is
     * tapped.
     */
    private val attchmentHelper by lazy {
        AttachmentManager(context)
    }

    /**
     * Used for contact lookups, attendee status writes, the attendee dialog and opening a contact
     * from an attendee row.
     */
    private val calendarHelper by lazy {
        AttendeeContactHelper()
    }

    /**
     * Read once when the holder is created and passed to updateEventDb as eventType. A holder
     * therefore keeps the calendar source it saw at creation, even if the preference changes
     * later.
     */
    private val timeFormatType = readCurrentCalendar(sharedPreferences)

    /**
     * Both are set by applyThemeColors on every bind. For a theme value other than 0 or 1 they
     * keep what the previous bind left, which is 0 on a fresh holder.
     */
    private var iconColor = 0
    private var disabledColor = 0

    /**
     * Set to +50 or -50 by applyThemeColors, and read only once, when grayscaleFilter is first
     * built.
     */
    private var brightnessOffset = 0f

    /**
     * Calendar.getInstance uses the device's default time zone, so this is that zone's id. Events
     * whose timezoneId differs from it get the globe icon and the timezone row.
     */
    private val appTimezoneId by lazy {
        val appLocale = getCurrentLocale(resources)
        Calendar.getInstance(appLocale).timeZone.id
    }

    /**
     * Like the five icon drawables after it, the resource is wrapped in an InsetDrawable with no
     * inset, and its bounds are set to half the intrinsic size, which is the size an ImageSpan
     * draws it at. Example: a 48×48 px icon appears as 24×24. Each holder builds its own copies on
     * first use, and bindEvent and buildDateString tint them.
     */
    private val drawableRepeat: InsetDrawable by lazy {
        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.refresh,
            null
        )
        val insetDrawable = InsetDrawable(drawable, 0)
        insetDrawable.setBounds(
            0,
            0,
            insetDrawable.intrinsicWidth / 2,
            insetDrawable.intrinsicHeight / 2
        )
        insetDrawable
    }

    private val drawableMemo: InsetDrawable by lazy {
        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.note2,
            null
        )
        val insetDrawable = InsetDrawable(drawable, 0)
        insetDrawable.setBounds(
            0,
            0,
            insetDrawable.intrinsicWidth / 2,
            insetDrawable.intrinsicHeight / 2
        )
        insetDrawable
    }

    private val drawableNotification: InsetDrawable by lazy {
        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.bell2,
            null
        )
        val insetDrawable = InsetDrawable(drawable, 0)
        insetDrawable.setBounds(
            0,
            0,
            insetDrawable.intrinsicWidth / 2,
            insetDrawable.intrinsicHeight / 2
        )
        insetDrawable
    }

    private val drawableTimezone: InsetDrawable by lazy {
        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.globe2,
            null
        )
        val insetDrawable = InsetDrawable(drawable, 0)
        insetDrawable.setBounds(
            0,
            0,
            insetDrawable.intrinsicWidth / 2,
            insetDrawable.intrinsicHeight / 2
        )
        insetDrawable
    }

    private val drawableAttachment: InsetDrawable by lazy {
        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.attach_file2,
            null
        )
        val insetDrawable = InsetDrawable(drawable, 0)
        insetDrawable.setBounds(
            0,
            0,
            insetDrawable.intrinsicWidth / 2,
            insetDrawable.intrinsicHeight / 2
        )
        insetDrawable
    }

    private val drawableAttendee: InsetDrawable by lazy {
        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.user,
            null
        )
        val insetDrawable = InsetDrawable(drawable, 0)
        insetDrawable.setBounds(
            0,
            0,
            insetDrawable.intrinsicWidth / 2,
            insetDrawable.intrinsicHeight / 2
        )
        insetDrawable
    }

    /**
     * Turns the location icon gray on checked rows. Saturation 0 maps every pixel to its
     * luminance, then the second matrix adds brightnessOffset to red, green and blue. Example: a
     * pure red pixel becomes about 54 gray, then about 104 with the light theme's +50 or about 4
     * with the dark theme's -50. Being lazy, the filter keeps the offset of the theme seen at its
     * first use.
     */
    private val grayscaleFilter by lazy {
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)

        val brightnessMatrix = ColorMatrix(
            floatArrayOf(
                1f, 0f, 0f, 0f, brightnessOffset,
                0f, 1f, 0f, 0f, brightnessOffset,
                0f, 0f, 1f, 0f, brightnessOffset,
                0f, 0f, 0f, 1f, 0f
            )
        )
        colorMatrix.postConcat(brightnessMatrix)

        ColorMatrixColorFilter(colorMatrix)
    }

    /**
     * Collapsed colour-bar width in pixels, 4 dp. The collapse animations shrink the bar to the
     * same 4 dp.
     */
    private val defaultWidth = 4.dpToPxInt()

    /**
     * Must run on every bind, because it resets every view a recycled holder may have left
     * expanded, struck through or tinted. The steps run in this order: theme colours, icon tints,
     * text style, removal of the old details form, label and check box visibility, colours, the
     * collapsed look, listeners, and last updateItemAlpha, which may switch the row to the
     * expanded look.
     */
    fun bindEvent(item: ItemDailyEvent) {
        val isNotHoliday = !RecurrenceUtils.isHoliday(item.priority)

        // Runs first because the tints below, applyEventTextStyle and buildDateString all read
        // iconColor and disabledColor, which it sets.
        applyThemeColors()

        drawableMemo.setTint(iconColor)
        drawableNotification.setTint(iconColor)
        drawableRepeat.setTint(iconColor)
        drawableTimezone.setTint(iconColor)
        // These two icons get an SRC_ATOP colour filter rather than setTint. Either way they take
        // iconColor, and buildDateString later repaints all six icons with the checked or
        // unchecked colour.
        drawableAttachment.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColor, BlendModeCompat.SRC_ATOP)
        )
        drawableAttendee.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColor, BlendModeCompat.SRC_ATOP)
        )

        applyEventTextStyle(item)
        // Drop the previous event's details form. detailsLayout is cleared so that
        // getOrCreateDetailsLayout sees one child and builds a fresh form for this item.
        val oldDetailsLayout = detailsLayout
        if (oldDetailsLayout != null) {
            binding.rootLayout.removeView(oldDetailsLayout)
            detailsLayout = null
        }

        // Both title views get the item title; the alpha values set below decide which of the two
        // is seen.
        binding.textViewTitle.text = item.title
        binding.textViewExpandSummary.text = item.title
        // A null or empty priority counts as isEventInvisible, and its priority labels are hidden.
        // Example: a non-holiday item with priority "" in an editable list gets invisible labels
        // but visible check boxes, while a holiday gets invisible labels and no check boxes.
        val isEventInvisible = item.priority.isNullOrEmpty()
        if (!isEventInvisible && isNotHoliday) {
            binding.textViewExpandTitle.visibility = View.VISIBLE
            binding.textViewPriority.visibility = View.VISIBLE

            binding.textViewExpandTitle.text = item.priority
            binding.textViewPriority.text = item.priority

            if (readOnly) {
                binding.checkBox.visibility = View.GONE
                binding.checkBoxExpand.visibility = View.GONE
            } else {
                binding.checkBox.visibility = View.VISIBLE
                binding.checkBoxExpand.visibility = View.VISIBLE
            }
        } else {
            // INVISIBLE keeps the labels' space in the layout, unlike the GONE used for the check
            // boxes.
            binding.textViewExpandTitle.visibility = View.INVISIBLE
            binding.textViewPriority.visibility = View.INVISIBLE
            if (isNotHoliday && !readOnly) {
                binding.checkBox.visibility = View.VISIBLE
                binding.checkBoxExpand.visibility = View.VISIBLE
            } else {
                binding.checkBox.visibility = View.GONE
                binding.checkBoxExpand.visibility = View.GONE
            }

            // Priority "V" rows also take the event colour for their title. For theme 0 or 1,
            // applyThemeColors resets the title colours at the start of the next bind, so a
            // recycled holder does not keep this colour.
            if (item.priority.equals("V")) {
                binding.textViewTitle.setTextColor(item.eventColor)
            }
        }
        // The collapsed box is tinted with the event colour; the expanded box gets the contrast
        // colour chosen below.
        binding.checkBox.isChecked = item.checked
        binding.checkBox.buttonTintList =
            ColorStateList.valueOf(item.eventColor)
        binding.checkBoxExpand.isChecked = item.checked
        binding.viewEventColor.setBackgroundColor(item.eventColor)

        var priorityTextColor: Int
        var collapseTextColor: Int
        // Near-white text on a dark event colour and near-black text on a light one, for the
        // labels and the check box of the expanded look.
        if (isDarkColor(item.eventColor)) {
            priorityTextColor = Color.WHITE
            collapseTextColor = Color.parseColor("#f0f0f0")
        } else {
            priorityTextColor = Color.parseColor("#0f0f0f")
            collapseTextColor = Color.parseColor("#333333")
        }
        binding.textViewPriority.setTextColor(priorityTextColor)
        binding.textViewExpandSummary.setTextColor(priorityTextColor)
        binding.textViewExpandPriority.setTextColor(collapseTextColor)
        binding.checkBoxExpand.buttonTintList =
            ColorStateList.valueOf(priorityTextColor)
        // Reset to the collapsed look: collapsed views opaque, expanded views transparent, colour
        // bar at 4 dp. updateItemAlpha at the end of bindEvent switches to the expanded look when
        // the item is marked expanded.
        binding.textViewExpandTitle.alpha = 1f
        binding.textViewTitle.alpha = 1f
        binding.textViewSummary.alpha = 1f
        binding.checkBox.alpha = 1f
        binding.textViewPriority.alpha = 0f
        binding.textViewExpandSummary.alpha = 0f
        binding.textViewExpandPriority.alpha = 0f
        binding.checkBoxExpand.alpha = 0f
        // checkBoxExpand is hidden here, whatever the branches above set; only updateItemAlpha or
        // the expand animation makes it visible again.
        binding.checkBoxExpand.visibility = View.INVISIBLE
        // Changing layoutParams.width alone does not re-measure the view, so a layout pass is
        // requested.
        binding.viewEventColor.layoutParams.width = defaultWidth
        binding.viewEventColor.requestLayout()

        val hasLocation = !item.location.isNullOrEmpty()

        binding.imageViewLocation.visibility = if (hasLocation) View.VISIBLE else View.GONE

        // Shared by both check boxes, so the collapsed and the expanded box always toggle the same
        // item.checked.
        val toggleCheckListener =
            View.OnClickListener { view ->
                item.checked = !item.checked
                clearShortcutAnimationCallback.invoke()
                // Bring the other box in step. jumpDrawablesToCurrentState skips its check
                // animation, so it shows the new state at once.
                if (view == binding.checkBox) {
                    binding.checkBoxExpand.isChecked = item.checked
                    binding.checkBoxExpand.jumpDrawablesToCurrentState()
                } else {
                    binding.checkBox.isChecked = item.checked
                    binding.checkBox.jumpDrawablesToCurrentState()
                }
                // Restyle at once (strike-through, disabled colours, gray location icon) without
                // waiting for a rebind.
                applyEventTextStyle(item)
                // The write runs on Dispatchers.IO. The flags and the callback below run at once
                // and do not wait for it, and item.checked is already flipped whatever the write's
                // outcome.
                CoroutineScope(Dispatchers.IO).launch {
                    updateEventDb(
                        timeFormatType,
                        item.priority,
                        item.eventId,
                        item.begin,
                        item.checked
                    )
                }
                // Both static flags are set on every toggle, before the write has finished.
                EventLinePrefs.isDirty = true
                BaseCalendarActivity.resultOk = true
                // bindingAdapterPosition is passed as it is, so it is RecyclerView.NO_POSITION if
                // the holder has just been detached.
                afterCheckBoxClickCallback.invoke(bindingAdapterPosition, item.checked)
            }
        binding.checkBox.setOnClickListener(toggleCheckListener)
        binding.checkBoxExpand.setOnClickListener(toggleCheckListener)

        // A null location does nothing; the icon is GONE for null or empty locations anyway.
        binding.imageViewLocation.setOnClickListener {
            clearShortcutAnimationCallback.invoke()
            item.location?.let {
                openMap(it)
            }
        }

        // Editable lists: expands with scrolling and height growth, or collapses, depending on
        // item.isExpandedOrSelected and on whether this tap had to create the details form.
        val toggleDetailsAnim =
            View.OnClickListener {
                clearShortcutAnimationCallback.invoke()
                if (isNotHoliday) {
                    // Child count before getOrCreateDetailsLayout. If it grows, the form was
                    // created by this tap and is not yet on screen.
                    val oldCount = binding.rootLayout.childCount
                    val detailsForm = getOrCreateDetailsLayout(item, hasLocation)
                    var prevExpandedItemHeight = 0
                    // prevExpandedItemHeight is the top offset that scrollAndExpandDetails keeps
                    // the row below. For a DayListAdapter it starts as the adapter's
                    // selectedPosition, and when that is -1 it is replaced by the measured height
                    // of an item_day_list_header view. For any other adapter it stays 0.
                    if (recyclerView.adapter is DayListAdapter) {
                        val dayListAdapter = recyclerView.adapter as DayListAdapter
                        prevExpandedItemHeight = dayListAdapter.selectedPosition
                        if (prevExpandedItemHeight == -1) {
                            val headerView =
                                LayoutInflater.from(context)
                                    .inflate(R.layout.item_day_list_header, null)
                            // 44 dp is converted with the screen density and forced with EXACTLY,
                            // so the measured height equals it: at density 2.75 it is 121 px. The
                            // width is UNSPECIFIED because only the height is used.
                            val heightSpec =
                                context.resources.displayMetrics.density * 44 // 固定高度 44dp
                            val widthSpec =
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            val heightSpecMeasured = View.MeasureSpec.makeMeasureSpec(
                                heightSpec.toInt(),
                                View.MeasureSpec.EXACTLY
                            )
                            headerView.measure(widthSpec, heightSpecMeasured)
                            prevExpandedItemHeight = headerView.measuredHeight
                        }
                    }
                    // A form created by this tap means nothing is shown yet, so even an item
                    // already marked expanded is animated open. Otherwise the flag decides: not
                    // expanded opens, expanded closes. Example: a rebind of an expanded item
                    // builds its form in updateItemAlpha, so the count stays 2 and a tap collapses
                    // it.
                    if (item.isExpandedOrSelected &&
                        oldCount != binding.rootLayout.childCount
                    ) {
                        scrollAndExpandDetails(
                            recyclerView,
                            binding,
                            detailsForm,
                            prevExpandedItemHeight,
                            hasLocation
                        )
                        item.isExpandedOrSelected = true
                    } else {
                        if (!item.isExpandedOrSelected) {
                            scrollAndExpandDetails(
                                recyclerView,
                                binding,
                                detailsForm,
                                prevExpandedItemHeight,
                                hasLocation
                            )
                            item.isExpandedOrSelected = true
                        } else {
                            animateDetailsCollapse(binding, detailsForm, hasLocation)
                            item.isExpandedOrSelected = false
                        }
                    }
                }
            }

        // Read-only lists: no scrolling and no height change, only the row's look is animated. The
        // flag is flipped first. A flag that is now true runs collapseDetails (colour bar widens,
        // title fades out, priority labels fade in), and a flag that is now false runs
        // expandDetails (the reverse).
        val toggleDetailsVisibility =
            View.OnClickListener {
                item.isExpandedOrSelected = !item.isExpandedOrSelected
                if (item.isExpandedOrSelected) {
                    collapseDetails()
                } else {
                    expandDetails(hasLocation)
                }
                // Only an EventListAdapter yields a list. The callback then gets every expanded
                // item, including this one when it has just been turned on.
                expandedItems?.let { eventList ->
                    listUpdateCallback?.invoke(eventList)
                }
            }

        // Holiday rows get no listener here, and isClickable false keeps taps from reaching any
        // listener left by an earlier bind.
        if (isNotHoliday) {
            binding.layoutCollapse.isClickable = true
            if (readOnly) {
                binding.layoutCollapse.setOnClickListener(toggleDetailsVisibility)
            } else {
                binding.layoutCollapse.setOnClickListener(toggleDetailsAnim)
            }
        } else {
            binding.layoutCollapse.isClickable = false
        }

        // Applies the expanded look without animation to items already marked expanded, and builds
        // their details form.
        updateItemAlpha(item.isExpandedOrSelected, hasLocation, item, readOnly)
        // The flag is cleared before playing, so the hint runs once and not on every rebind.
        if (item.playShortcutAnimation) {
            item.playShortcutAnimation = false
            playHintAnimation()
        }
    }

    /*
     * Returns the expanded events of an EventListAdapter, or null for any other adapter.
     */
    private val expandedItems: MutableList<ItemDailyEvent>?
        get() {
            // The filter copies into a fresh ArrayList in adapter order, so removing entries from
            // the result leaves the adapter's list intact.
            if (recyclerView.adapter is EventListAdapter) {
                val v = (recyclerView.adapter as EventListAdapter).items
                return v.filterTo(ArrayList()) { it.isExpandedOrSelected }
            }
            return null
        }

    /**
     * Paint flags are assigned as whole sets: checked rows get strike-through with anti-aliasing,
     * unchecked rows only anti-aliasing. isEnabled false makes the ColorStateLists from
     * applyThemeColors pick the disabled colour, and bindTitle rebuilds the date line so its icons
     * take disabledColor too.
     */
    private fun applyEventTextStyle(event: ItemDailyEvent) {
        if (event.checked) {
            binding.textViewTitle.paintFlags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            binding.textViewSummary.paintFlags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            binding.textViewExpandSummary.paintFlags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            binding.textViewExpandPriority.paintFlags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        } else {
            binding.textViewTitle.paintFlags = Paint.ANTI_ALIAS_FLAG
            binding.textViewSummary.paintFlags = Paint.ANTI_ALIAS_FLAG
            binding.textViewExpandSummary.paintFlags = Paint.ANTI_ALIAS_FLAG
            binding.textViewExpandPriority.paintFlags = Paint.ANTI_ALIAS_FLAG
        }
        binding.textViewTitle.isEnabled =
            !event.checked
        binding.textViewSummary.isEnabled =
            !event.checked

        bindTitle(event)

        // textViewExpandTitle gets no ColorStateList, so its colour is set directly: disabledColor
        // when checked, otherwise the item's priorityColor.
        val expandTextColor = if (event.checked) disabledColor else event.priorityColor
        binding.textViewExpandTitle.setTextColor(expandTextColor)

        // Checked rows get grayscaleFilter, and unchecked rows have any filter cleared, so a
        // recycled holder does not keep the gray.
        if (event.checked) {
            binding.imageViewLocation.drawable.colorFilter = grayscaleFilter
        } else {
            binding.imageViewLocation.drawable.clearColorFilter()
        }
    }


    /**
     * Priorities "N" and "V" show the national-holiday label on both summary lines, and "R" shows
     * the religious-holiday label. Every other item shows buildDateString's date with icons on the
     * collapsed line and the plain dateTimeString on the expanded line.
     */
    private fun bindTitle(event: ItemDailyEvent) {
        if (event.priority.equals("N")
            || event.priority.equals("V")
        ) {
            val holiday = resources.getString(R.string.national_holidays)
            binding.textViewSummary.text = holiday
            binding.textViewExpandPriority.text = holiday
        } else if (event.priority.equals("R")) {
            val religious = resources.getString(R.string.religious_holidays)
            binding.textViewSummary.text = religious
            binding.textViewExpandPriority.text = religious
        } else {
            binding.textViewSummary.text = buildDateString(event)
            binding.textViewExpandPriority.text = event.dateTimeString
        }
    }

    /**
     * Returns the details form, building it only when rootLayout has fewer than two children. The
     * reuse branch takes child 1 as the form, so rootLayout must hold just the collapsed row and
     * at most this one form. Building fills every section from the item and CalendarContract,
     * wires the delete and edit buttons, and constrains the form below layoutCollapse.
     */
    private fun getOrCreateDetailsLayout(event: ItemDailyEvent, hasLocation: Boolean): ConstraintLayout {
        val detailsForm: ConstraintLayout
        if (binding.rootLayout.childCount < 2) {
            val contentResolver = context.contentResolver

            // Inflate the view and fill it in.
            val bindingDetails =
                DayListEventDetailsBinding.inflate(
                    LayoutInflater.from(context),
                    binding.root,
                    false
                )
            detailsForm = bindingDetails.root
            detailsLayout = detailsForm
            applyDetailsThemeColors(bindingDetails)

            // Finds out if this event can be edited.
            var calendarAccessLevel = Calendars.CAL_ACCESS_READ
            // The defaults are kept when no branch below sets them, that is for an unknown
            // category or an event row that is not found. Read access hides the delete button and
            // gives the edit button the magnifier icon.
            var syncId: String? = null
            var color: Int? = null
            var calendarDisplayName: String? = null
            // 0 when guests of this event may not see the other guests.
            var canSeeGuests = 1
            when (event.calendarAccountCategory) {
                0 -> {
                    // Category 0 events are read from CalendarContract by _ID, with the id written
                    // straight into the selection. A null cursor or an empty result leaves the
                    // defaults.
                    val cursor = contentResolver.query(
                        Events.CONTENT_URI,
                        arrayOf(
                            Events.CALENDAR_COLOR,
                            Events.CALENDAR_DISPLAY_NAME,
                            Events.CALENDAR_ACCESS_LEVEL,
                            Events.CALENDAR_ID,
                            Events._SYNC_ID,
                            Events.GUESTS_CAN_SEE_GUESTS,
                            Events.GUESTS_CAN_MODIFY
                        ),
                        Events._ID + " = " + event.eventId,
                        null,
                        null
                    )
                    cursor?.use {
                        if (cursor.moveToFirst()) {
                            var index = cursor.getColumnIndexOrThrow(Events.CALENDAR_COLOR)
                            color = if (cursor.isNull(index)) {
                                null
                            } else {
                                cursor.getInt(index)
                            }
                            index = cursor.getColumnIndexOrThrow(Events.CALENDAR_DISPLAY_NAME)
                            calendarDisplayName = if (cursor.isNull(index)) {
                                null
                            } else {
                                cursor.getString(index)
                            }
                            index = cursor.getColumnIndexOrThrow(Events.CALENDAR_ACCESS_LEVEL)
                            // A null access level also becomes CAL_ACCESS_READ.
                            calendarAccessLevel = if (cursor.isNull(index)) {
                                null
                            } else {
                                cursor.getInt(index)
                            } ?: Calendars.CAL_ACCESS_READ
                            // CAL_ACCESS_NONE on the event row triggers a second query for the
                            // access level stored on its calendar. If that calendar row is
                            // missing, NONE stays and counts as not owner below.
                            if (calendarAccessLevel == Calendars.CAL_ACCESS_NONE) {
                                val calendarCursor = contentResolver.query(
                                    Calendars.CONTENT_URI,
                                    arrayOf(Calendars.CALENDAR_ACCESS_LEVEL),
                                    Calendars._ID + " = " + cursor.getInt(cursor.getColumnIndexOrThrow(Events.CALENDAR_ID)),
                                    null,
                                    null
                                )
                                calendarCursor?.use {
                                    if (calendarCursor.moveToFirst()) {
                                        calendarAccessLevel =
                                            calendarCursor.getInt(calendarCursor.getColumnIndexOrThrow(Calendars.CALENDAR_ACCESS_LEVEL))
                                    }
                                }
                            }
                            // The sync id is only passed on to editSchedule.
                            index = cursor.getColumnIndexOrThrow(Events._SYNC_ID)
                            syncId = if (cursor.isNull(index)) {
                                null
                            } else {
                                cursor.getString(index)
                            }
                            val guestCanSeeGuests = cursor.getInt(cursor.getColumnIndexOrThrow(Events.GUESTS_CAN_SEE_GUESTS))
                            val guestCanModify = cursor.getInt(cursor.getColumnIndexOrThrow(Events.GUESTS_CAN_MODIFY))
                            canSeeGuests = if (event.organizer != event.ownerAccount &&
                                guestCanModify != 1 && guestCanSeeGuests != 1
                            ) {
                                0
                            } else {
                                1
                            }
                        }
                    }
                }
                // Category 1 takes the event's own colour, the first entry of R.array.calendars as
                // its name, and owner access, so delete and edit are offered. Category 2 does the
                // same with the anniversary label.
                1 -> {
                    color = event.eventColor
                    calendarDisplayName = resources.getStringArray(R.array.calendars).first()
                    calendarAccessLevel = Calendars.CAL_ACCESS_OWNER
                }
                2 -> {
                    color = event.eventColor
                    calendarDisplayName = resources.getString(R.string.anniversary)
                    calendarAccessLevel = Calendars.CAL_ACCESS_OWNER
                }
            }

            // The repeat row shows for any rrule or any anniversary repeat text. An rrule wins,
            // and anniversary text is used only for priority "S".
            if (event.rrule == null &&
                event.repeatTextForAnniversary.isNullOrEmpty()
            ) {
                bindingDetails.imageViewRepeat.visibility = View.GONE
                bindingDetails.dummyTextViewRepeat.visibility = View.GONE
                bindingDetails.textViewRepeat.visibility = View.GONE
            } else {
                bindingDetails.imageViewRepeat.visibility = View.VISIBLE
                bindingDetails.dummyTextViewRepeat.visibility = View.INVISIBLE
                bindingDetails.textViewRepeat.visibility = View.VISIBLE
                if (event.rrule != null) {
                    bindingDetails.textViewRepeat.text =
                        getRruleDescription(
                            context,
                            event.rrule!!,
                            event.begin,
                            event.isAllDay
                        )
                } else if (event.priority == "S") {
                    bindingDetails.textViewRepeat.text =
                        event.repeatTextForAnniversary
                }
            }

            // Here and in every section below, the dummy view is INVISIBLE when its row shows and
            // GONE when it does not.
            if (hasLocation) {
                bindingDetails.imageViewLocation.visibility = View.VISIBLE
                bindingDetails.dummyTextViewLocation.visibility =
                    View.INVISIBLE
                bindingDetails.textViewLocation.visibility = View.VISIBLE
                bindingDetails.textViewLocation.text = event.location
            } else {
                bindingDetails.imageViewLocation.visibility = View.GONE
                bindingDetails.dummyTextViewLocation.visibility = View.GONE
                bindingDetails.textViewLocation.visibility = View.GONE
            }
            // Both the text and the pin call openMap with the text shown, which the span
            // underlines.
            val span = SpannableString(
                bindingDetails.textViewLocation.text
            )
            span.setSpan(UnderlineSpan(), 0, span.length, 0)
            bindingDetails.textViewLocation.text = span
            val locationListener = View.OnClickListener {
                openMap(bindingDetails.textViewLocation.text.toString())
            }
            bindingDetails.textViewLocation.setOnClickListener(locationListener)
            bindingDetails.imageViewLocation.setOnClickListener(locationListener)

            // The memo row shows the description as it is; a null or empty description hides the
            // row.
            if (event.description.isNullOrEmpty()) {
                bindingDetails.imageViewMemo.visibility = View.GONE
                bindingDetails.dummyTextViewMemo.visibility = View.GONE
                bindingDetails.textViewMemo.visibility = View.GONE
            } else {
                bindingDetails.imageViewMemo.visibility = View.VISIBLE
                bindingDetails.dummyTextViewMemo.visibility =
                    View.INVISIBLE
                bindingDetails.textViewMemo.visibility = View.VISIBLE
                bindingDetails.textViewMemo.text = event.description
            }

            if (!event.attachments.isNullOrEmpty()) {
                bindingDetails.imageViewAttachment.visibility =
                    View.VISIBLE
                bindingDetails.dummyTextViewAttachment.visibility =
                    View.INVISIBLE
                bindingDetails.layoutAttachment.visibility =
                    View.VISIBLE

                // The container is cleared first. The loop then adds one row per attachment in
                // list order, and each row opens its own attachment when tapped.
                bindingDetails.layoutAttachment.removeAllViews()
                event.attachments?.forEachIndexed { i, attachment ->
                    val bindingAttachFileItem = AttachFileDayItemBinding.inflate(
                        LayoutInflater.from(context)
                    )
                    attchmentHelper.loadIcon(
                        context,
                        attachment,
                        bindingAttachFileItem.imageViewIcon
                    )
                    bindingAttachFileItem.textViewTitle.text = attachment.title
                    bindingAttachFileItem.root.setOnClickListener {
                        attchmentHelper.openAttachment(
                            context,
                            attachment
                        )
                    }
                    bindingDetails.layoutAttachment.addView(
                        bindingAttachFileItem.root
                    )
                    // The margin is set after addView, because a row inflated without a parent has
                    // no LayoutParams until the LinearLayout generates them. Every row after the
                    // first gets a 6 dp top gap.
                    if (i > 0) {
                        val params = bindingAttachFileItem.root.layoutParams as? LinearLayout.LayoutParams
                        params?.topMargin = 6.dpToPxInt()
                        bindingAttachFileItem.root.layoutParams = params
                    }
                }

            } else {
                bindingDetails.imageViewAttachment.visibility =
                    View.GONE
                bindingDetails.dummyTextViewAttachment.visibility =
                    View.GONE
                bindingDetails.layoutAttachment.visibility = View.GONE
            }

            // The row shows when the item has the notification flag, anniversary alarm text or a
            // local-calendar value. The text comes from the anniversary alarm for priority "S",
            // else from the local value, else from the Reminders table.
            if (!event.hasNotification &&
                event.alarmTextForAnniversary.isNullOrEmpty() &&
                event.notificationValueForLocalCalendar == null
            ) {
                bindingDetails.imageViewNotification.visibility = View.GONE
                bindingDetails.dummyTextViewNotification.visibility =
                    View.GONE
                bindingDetails.textViewNotification.visibility = View.GONE
            } else {
                bindingDetails.imageViewNotification.visibility = View.VISIBLE
                bindingDetails.dummyTextViewNotification.visibility =
                    View.INVISIBLE
                bindingDetails.textViewNotification.visibility = View.VISIBLE
                if (event.priority == "S") {
                    bindingDetails.textViewNotification.text = event.alarmTextForAnniversary
                } else {
                    if (event.notificationValueForLocalCalendar != null) {
                        bindingDetails.textViewNotification.text =
                            formatAlarmOffset(
                                resources,
                                event.notificationValueForLocalCalendar!!
                            )
                    } else {
                        // Every reminder row for the event is listed, one per line, through
                        // formatAlarmOffset, and email reminders get the email label in
                        // parentheses. Example: two rows give two lines, the second one suffixed
                        // if its METHOD is METHOD_EMAIL. An empty cursor leaves the text empty,
                        // and a null cursor leaves it untouched.
                        val valueCursor = contentResolver.query(
                            Reminders.CONTENT_URI,
                            null /* projection */,
                            Reminders.EVENT_ID + " = " + event.eventId,
                            null /* selection args */,
                            null /* sort order */
                        )
                        if (valueCursor != null) {
                            valueCursor.moveToFirst()
                            var idx = 0
                            val sb = StringBuilder()
                            if (valueCursor.count > 0) {
                                do {
                                    if (idx != 0) {
                                        sb.append("\n")
                                    }
                                    sb.append(
                                        formatAlarmOffset(
                                            context.resources,
                                            valueCursor.getInt(
                                                valueCursor.getColumnIndexOrThrow(
                                                    Reminders.MINUTES
                                                )
                                            )
                                        )
                                    )
                                    val method = valueCursor.getInt(
                                        valueCursor.getColumnIndexOrThrow(
                                            Reminders.METHOD
                                        )
                                    )
                                    if (method == Reminders.METHOD_EMAIL) {
                                        sb.append("(${context.resources.getString(R.string.email)})")
                                    }
                                    idx++
                                } while (valueCursor.moveToNext())
                            }
                            bindingDetails.textViewNotification.text = sb.toString()
                            valueCursor.close()
                        }
                    }
                }
            }

            // TimeZone.getTimeZone falls back to GMT for an id it does not know, so an unknown id
            // shows the GMT name.
            if (!event.timezoneId.isNullOrEmpty() &&
                event.timezoneId != appTimezoneId
            ) {
                bindingDetails.imageViewTimezone.visibility = View.VISIBLE
                bindingDetails.dummyTextViewTimezone.visibility =
                    View.INVISIBLE
                bindingDetails.textViewTimezone.visibility = View.VISIBLE
                bindingDetails.textViewTimezone.text = TimeZone.getTimeZone(event.timezoneId).displayName
            } else {
                bindingDetails.imageViewTimezone.visibility = View.GONE
                bindingDetails.dummyTextViewTimezone.visibility = View.GONE
                bindingDetails.textViewTimezone.visibility = View.GONE
            }

            // bindAttendees queries the Attendees table and fills layoutAttendee. canSeeGuests
            // from the query above decides how much of the guest list appears.
            if (event.haveAttendees) {
                bindingDetails.imageViewAttendee.visibility = View.VISIBLE
                bindingDetails.dummyTextViewAttendee.visibility =
                    View.INVISIBLE
                bindingDetails.layoutAttendee.visibility = View.VISIBLE

                bindAttendees(
                    bindingDetails.layoutAttendee,
                    event,
                    canSeeGuests
                )
            } else {
                bindingDetails.imageViewAttendee.visibility = View.GONE
                bindingDetails.dummyTextViewAttendee.visibility = View.GONE
                bindingDetails.layoutAttendee.visibility = View.GONE
            }

            // The calendar colour from the Events row wins; without one, the event colour tints
            // the calendar icon.
            val calendarColor = color ?: event.eventColor
            bindingDetails.imageViewCalendar.setColorFilter(calendarColor)
            bindingDetails.textViewCalendar.text = calendarDisplayName

            // Only owner access offers delete and the edit icon. Any other level keeps the edit
            // button but shows the magnifier icon.
            if (calendarAccessLevel == Calendars.CAL_ACCESS_OWNER) {
                bindingDetails.imageViewDelete.visibility = View.VISIBLE
                bindingDetails.imageViewEdit.setImageResource(R.drawable.edit2)
            } else {
                bindingDetails.imageViewDelete.visibility = View.GONE
                bindingDetails.imageViewEdit.setImageResource(R.drawable.magnifier_search_view)
            }

            // The position is read at click time, and nothing happens while the holder has none.
            bindingDetails.imageViewDelete.setOnClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    eventDeleteButtonClickCallback.invoke(bindingAdapterPosition)
                }
            }
            // editSchedule receives the access level found above; type is 1 for priority "S" and 2
            // otherwise.
            bindingDetails.imageViewEdit.setOnClickListener {
                val type = if (event.priority == "S") 1 else 2
                ScheduleDataSource(context).editSchedule(
                    activity,
                    event.eventId, calendarAccessLevel, event.begin,
                    event.end, event.title,
                    (if (event.isAllDay) 1 else 0),
                    event.checked, syncId, 0,
                    "", null, type, parseDateToCalendar(event.date),
                    false, 0
                )
            }

            binding.rootLayout.addView(detailsForm)
            // Place the details form below the collapsed row.
            val set = ConstraintSet()
            // The set is cloned after addView, so it includes the new form. applyTo keeps the
            // other constraints of rootLayout and adds only this top link.
            set.clone(binding.rootLayout)
            set.connect(
                detailsForm.id,
                ConstraintSet.TOP,
                binding.layoutCollapse.id,
                ConstraintSet.BOTTOM
            )
            set.applyTo(binding.rootLayout)
        } else {
            // A reused form runs no query or binding again. Since bindEvent removes the old form,
            // reuse only happens within the same bind.
            detailsForm = binding.rootLayout.getChildAt(1) as ConstraintLayout
        }

        return detailsForm
    }

    /**
     * Snaps the row to the expanded or collapsed look without animation, matching the end state of
     * the expand and collapse animations. Holidays always get the collapsed look. checkBoxExpand
     * is only made visible in editable lists.
     */
    private fun updateItemAlpha(
        isExpanded: Boolean,
        hasLocation: Boolean,
        event: ItemDailyEvent,
        isReadOnly: Boolean
    ) {
        if (isExpanded && !RecurrenceUtils.isHoliday(event.priority)) {
            binding.textViewExpandTitle.alpha = 0f
            binding.textViewTitle.alpha = 0f
            binding.textViewSummary.alpha = 0f
            binding.checkBox.alpha = 0f
            binding.imageViewLocation.alpha = 0f
            // A row with a location keeps the hidden pin's space as INVISIBLE; a row without one
            // keeps it GONE.
            binding.imageViewLocation.visibility = if (!hasLocation) View.GONE else View.INVISIBLE
            binding.textViewPriority.alpha = 1f
            binding.textViewExpandSummary.alpha = 1f
            binding.textViewExpandPriority.alpha = 1f
            binding.checkBoxExpand.alpha = 1f
            if (!isReadOnly) {
                binding.checkBoxExpand.visibility = View.VISIBLE
            }
            // The colour bar fills the row, as it does at the end of ExpandAnimation.
            binding.viewEventColor.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Builds the form for an expanded item after the rebind removed the old one.
            getOrCreateDetailsLayout(event, hasLocation)
        } else {
            binding.textViewPriority.alpha = 0f
            binding.textViewExpandSummary.alpha = 0f
            binding.textViewExpandPriority.alpha = 0f
            binding.checkBoxExpand.alpha = 0f
            binding.checkBoxExpand.visibility = View.INVISIBLE
            if (hasLocation) {
                binding.imageViewLocation.visibility = View.VISIBLE
            }
            binding.textViewExpandTitle.alpha = 1f
            binding.textViewTitle.alpha = 1f
            binding.textViewSummary.alpha = 1f
            binding.checkBox.alpha = 1f
            binding.imageViewLocation.alpha = 1f
            binding.viewEventColor.layoutParams.width = defaultWidth
        }
    }

    /**
     * Tells whichever of the two adapter types owns the list which view is running the hint
     * animation; null clears it. Any other adapter is not told.
     */
    private fun notifyAdapterAnimation(view: View?) {
        if (recyclerView.adapter is EventListAdapter) {
            (recyclerView.adapter as EventListAdapter)
                .setAnimatedView(view)
        } else if (recyclerView.adapter is DayListAdapter) {
            (recyclerView.adapter as DayListAdapter)
                .setAnimatedView(view)
        }
    }

    /**
     * Fades the collapsed row out and back: repeatCount 3 with REVERSE gives four 600 ms passes
     * (1→0, 0→1, 1→0, 0→1), about 2.4 s in all, ending fully visible. The adapter learns the view
     * now, and AnimationEndListener clears it at the end. The lazy only delays building until
     * startAnimation reads it in this same call.
     */
    fun playHintAnimation() {
        val hintAnim by lazy {
            val anim = AlphaAnimation(1f, 0f)
            anim.repeatMode = Animation.REVERSE
            anim.repeatCount = 3
            anim.interpolator =
                AnimationUtils.loadInterpolator(
                    context,
                    android.R.interpolator.fast_out_slow_in
                )
            anim.duration = 600
            anim.setAnimationListener(AnimationEndListener(this@DayEventViewHolder))
            anim
        }

        binding.layoutCollapse.startAnimation(hintAnim)
        notifyAdapterAnimation(binding.layoutCollapse)
    }

    /**
     * Scrolls the list so the grown row fits, then grows the row from its collapsed height by the
     * form's measured height. The form must already be attached below layoutCollapse, as
     * getOrCreateDetailsLayout leaves it.
     */
    fun scrollAndExpandDetails(
        recyclerView: RecyclerView,
        binding: DayListEventBinding,
        detailsForm: ConstraintLayout,
        prevExpandedItemHeight: Int,
        hasLocation: Boolean
    ) {
        // titleText is the whole row root, and its height is what the animation changes.
        val titleText = binding.root

        // Measure the details form to know how far the list has to scroll.
        detailsForm.visibility = View.VISIBLE
        // The form is measured at most as wide as the row's content area, with unlimited height,
        // so measuredHeight is its full height even while the row is still collapsed.
        val maxWidth = titleText.measuredWidth - titleText.paddingStart - titleText.paddingEnd
        detailsForm.measure(
            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val startTitleTop = binding.root.top
        val endCollapseHeight: Int = binding.layoutCollapse.measuredHeight
        // Where the row's bottom will be, in list coordinates, once the row is fully expanded.
        val distToBottom = startTitleTop + endCollapseHeight + detailsForm.measuredHeight

        // There are three outcomes. A row whose top is above prevExpandedItemHeight scrolls so its
        // top lands there. A row whose grown bottom would pass the list's bottom scrolls by the
        // overflow, but never so far that its top passes prevExpandedItemHeight. Otherwise nothing
        // scrolls.
        if (startTitleTop < prevExpandedItemHeight) {
            recyclerView.smoothScrollBy(
                0,
                startTitleTop - prevExpandedItemHeight,
                AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in)
            )
        } else if (distToBottom > recyclerView.measuredHeight) {
            // Example with prevExpandedItemHeight 121 and list height 1400: top 900, collapsed 150
            // and form 600 give bottom 1650, overflow 250 and a new top of 650, so the list
            // scrolls 250. With a 1200 form the bottom is 2250 and the overflow 850, and the new
            // top of 50 is below 121, so it scrolls 900 − 121 = 779 instead.
            val distFromStartToBottom = distToBottom - recyclerView.measuredHeight
            val reverseDiffWithRecycler = startTitleTop - distFromStartToBottom
            var distance = startTitleTop
            if (reverseDiffWithRecycler < prevExpandedItemHeight) {
                distance = startTitleTop - prevExpandedItemHeight
            } else if (reverseDiffWithRecycler >= 0) {
                // This branch is reached only when prevExpandedItemHeight is at most 0; a new top
                // below it falls into the first branch and keeps the scroll at startTitleTop −
                // prevExpandedItemHeight.
                distance = distFromStartToBottom
            }
            recyclerView.smoothScrollBy(
                0,
                distance,
                AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in)
            )
        }
        // Animate from the collapsed row height up to the row plus the details form.
        val width = binding.viewEventColor.measuredWidth
        val endDetailsHeight = detailsForm.measuredHeight
        // The collapsed row's current laid-out height; the root is pinned to it before the
        // animation starts growing it.
        val collapsedHeight = binding.layoutCollapse.height
        // Only editable lists reach this method, so the expanded check box can always be shown.
        binding.checkBoxExpand.visibility = View.VISIBLE
        titleText.layoutParams.height = collapsedHeight
        detailsForm.visibility = View.VISIBLE
        val anim: Animation = ExpandAnimation(
            titleText, collapsedHeight,
            endDetailsHeight,
            binding, hasLocation, width
        )
        // All four expand and collapse animations share this item-expand duration resource.
        anim.duration = resources.getInteger(R.integer.common_item_expand_anim_duration).toLong()
        anim.interpolator = AnimationUtils.loadInterpolator(
            context, android.R.interpolator.fast_out_slow_in
        )
        titleText.startAnimation(anim)
    }

    /**
     * Grows the row over the run. The first half widens the colour bar from its starting width to
     * the row's width and fades the collapsed views out, the second half fades the expanded views
     * in, and the height grows evenly over the whole run.
     */
    private inner class ExpandAnimation(
        private val titleText: View,
        private val collapseHeight: Int,
        private val detailsFormHeight: Int,
        private val binding: DayListEventBinding,
        private val hasLocation: Boolean,
        private val width: Int
    ) :
        Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // fastInProgress runs 0→1 over the first half and then stays 1; fadeInProgress stays 0
            // until half way, then runs 0→1. Example at interpolatedTime 0.75: fast is 1 and fade
            // is 0.5.
            var fastInProgress = (2 * interpolatedTime)
            if (fastInProgress > 1.0f) {
                fastInProgress = 1.0f
            }
            var fadeInProgress = (interpolatedTime - .5f) * 2.0f
            if (fadeInProgress < 0.0f) {
                fadeInProgress = 0.0f
            }

            // From half way on, the collapsed views are set to exactly 0 and the bar to the row's
            // measured width, and the pin becomes INVISIBLE or stays GONE.
            if (fastInProgress == 1.0f) {
                binding.viewEventColor.layoutParams.width = titleText.measuredWidth
                binding.textViewExpandTitle.alpha = 0f
                binding.textViewTitle.alpha = 0f
                binding.textViewSummary.alpha = 0f
                binding.checkBox.alpha = 0f
                binding.imageViewLocation.alpha = 0f
                binding.imageViewLocation.visibility = if (hasLocation) View.INVISIBLE else View.GONE
            } else {
                binding.viewEventColor.layoutParams.width =
                    (width + (titleText.measuredWidth - width) * fastInProgress).toInt()
                binding.textViewExpandTitle.alpha = 1 - fastInProgress
                binding.textViewTitle.alpha = 1 - fastInProgress
                binding.textViewSummary.alpha = 1 - fastInProgress
                binding.checkBox.alpha = 1 - fastInProgress
                binding.imageViewLocation.alpha = 1 - fastInProgress
            }
            if (fadeInProgress == 1.0f) {
                binding.textViewPriority.alpha = 1f
                binding.textViewExpandSummary.alpha = 1f
                binding.textViewExpandPriority.alpha = 1f
                binding.checkBoxExpand.alpha = 1f
            } else {
                binding.textViewPriority.alpha = fadeInProgress
                binding.textViewExpandSummary.alpha = fadeInProgress
                binding.textViewExpandPriority.alpha = fadeInProgress
                binding.checkBoxExpand.alpha = fadeInProgress
            }
            binding.viewEventColor.requestLayout()
            binding.textViewTitle.requestLayout()
            binding.textViewExpandTitle.requestLayout()
            binding.textViewSummary.requestLayout()
            binding.textViewExpandSummary.requestLayout()
            binding.textViewPriority.requestLayout()
            binding.textViewExpandPriority.requestLayout()

            // Gradually grow the row to show the details form
            if (interpolatedTime == 1.0f) {
                titleText.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                // Example: collapsed 150, form 600 and time 0.25 give 150 + 150 = 300. At time 1,
                // WRAP_CONTENT replaces the fixed height, so later content changes can resize the
                // row.
                titleText.layoutParams.height = collapseHeight + (detailsFormHeight * interpolatedTime).toInt()
            }
            titleText.requestLayout()
        }

        /**
         * Reports that this animation changes the animated view's bounds.
         */
        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    /**
     * Starts CollapseAnimation from the row's current state: its measured full height, the colour
     * bar's current width and the priority labels' current alpha. A collapse started during an
     * expansion therefore begins from where that left off. The bar ends at 4 dp, matching
     * defaultWidth.
     */
    fun animateDetailsCollapse(
        binding: DayListEventBinding, detailsForm: ConstraintLayout,
        hasLocation: Boolean, listener: AnimationListener? = null
    ) {
        val context = binding.root.context
        // The root's measuredHeight still includes the form, so this is the height the shrink
        // starts from.
        val fullHeight = binding.root.measuredHeight
        val collapseHeight = binding.layoutCollapse.height
        val minWidth = (4 * context.resources.displayMetrics.density).toInt()

        val width = binding.viewEventColor.measuredWidth
        val priorityTextAlpha = binding.textViewPriority.alpha

        val anim: Animation =
            CollapseAnimation(
                detailsForm, binding, collapseHeight,
                fullHeight,
                minWidth,
                hasLocation,
                width,
                priorityTextAlpha
            )
        // The optional listener lets a caller act when the collapse ends; toggleDetailsAnim passes
        // none.
        if (listener != null) {
            anim.setAnimationListener(listener)
        }
        anim.duration = resources.getInteger(R.integer.common_item_expand_anim_duration).toLong()
        anim.interpolator = AnimationUtils.loadInterpolator(
            context, android.R.interpolator.fast_out_slow_in
        )
        binding.root.startAnimation(anim)
    }

    /**
     * Mirror of ExpandAnimation. The first half shrinks the colour bar and fades the expanded
     * views out from priorityTextAlpha, the second half fades the collapsed views in, and the
     * height shrinks evenly from fullHeight to the collapsed height.
     */
    private inner class CollapseAnimation(
        private val detailsForm: ConstraintLayout, private val binding: DayListEventBinding,
        private val collapseHeight: Int,
        private val fullHeight: Int, private val minWidth: Int,
        private val hasLocation: Boolean, private val width: Int, private val priorityTextAlpha: Float
    ) :
        Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            var fastInProgress = (2 * interpolatedTime)
            if (fastInProgress > 1.0f) {
                fastInProgress = 1.0f
            }
            var fadeInProgress = (interpolatedTime - .5f) * 2.0f
            if (fadeInProgress < 0.0f) {
                fadeInProgress = 0.0f
            }
            if (fastInProgress == 1.0f) {
                binding.viewEventColor.layoutParams.width = minWidth
                binding.textViewPriority.alpha = 0f
                binding.textViewExpandSummary.alpha = 0f
                binding.textViewExpandPriority.alpha = 0f
                binding.checkBoxExpand.alpha = 0f
                binding.checkBoxExpand.visibility = View.INVISIBLE
                if (hasLocation) {
                    binding.imageViewLocation.visibility = View.VISIBLE
                }
            } else {
                // Example: bar width 1000, minWidth 11 and time 0.25 give fast 0.5, so the bar is
                // 11 + 494 = 505 px.
                val distance = ((width - minWidth) * (1 - fastInProgress)).toInt()
                binding.viewEventColor.layoutParams.width = minWidth + distance
                binding.textViewPriority.alpha = priorityTextAlpha * (1 - fastInProgress)
                binding.textViewExpandSummary.alpha = priorityTextAlpha * (1 - fastInProgress)
                binding.textViewExpandPriority.alpha = priorityTextAlpha * (1 - fastInProgress)
                binding.checkBoxExpand.alpha = priorityTextAlpha * (1 - fastInProgress)
            }
            if (fadeInProgress == 1.0f) {
                binding.textViewExpandTitle.alpha = 1f
                binding.textViewTitle.alpha = 1f
                binding.textViewSummary.alpha = 1f
                binding.checkBox.alpha = 1f
                binding.imageViewLocation.alpha = 1f
            } else {
                binding.textViewExpandTitle.alpha = fadeInProgress
                binding.textViewTitle.alpha = fadeInProgress
                binding.textViewSummary.alpha = fadeInProgress
                binding.checkBox.alpha = fadeInProgress
                binding.imageViewLocation.alpha = fadeInProgress
            }
            binding.viewEventColor.requestLayout()
            binding.textViewTitle.requestLayout()
            binding.textViewExpandTitle.requestLayout()
            binding.textViewSummary.requestLayout()
            binding.textViewExpandSummary.requestLayout()
            binding.textViewPriority.requestLayout()
            binding.textViewExpandPriority.requestLayout()

            // Shrink the row back to the collapsed height and hide the details form at the end
            val titleText = binding.root
            // At the end the form is made GONE rather than removed, so a later tap reuses it
            // through getOrCreateDetailsLayout, and the row returns to WRAP_CONTENT. Example
            // mid-run: full height 900, collapsed 150 and time 0.4 give 900 − 300 = 600.
            if (interpolatedTime == 1.0f) {
                detailsForm.visibility = View.GONE
                titleText.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                titleText.layoutParams.height =
                    fullHeight - ((fullHeight - collapseHeight) * interpolatedTime).toInt()
            }
            titleText.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    /**
     * Performs the same write as the check-box listener, but on the calling thread, and then calls
     * startBackgroundTask.
     */
    fun saveEventJob(info: ItemDailyEvent) {
        updateEventDb(timeFormatType, info.priority, info.eventId, info.begin, info.checked)
        startBackgroundTask(context)
    }

    /**
     * Each invoke returns a new AttendeeContactHelper.
     */
    object ContactHelperFactory : Function0<AttendeeContactHelper>{
        override fun invoke() = AttendeeContactHelper()
    }

    /**
     * Holds the holder, so the end of the hint animation can clear the adapter's animated view.
     */
    class AnimationEndListener(val holder: DayEventViewHolder) : Animation.AnimationListener{
        override fun onAnimationStart(animation: Animation?) {}

        /**
         * Notifies the end of the animation. This callback is not invoked
         * for animations with repeat count set to INFINITE.
         *
         * @param animation The animation which reached its end.
         */
        override fun onAnimationEnd(animation: Animation?) {
            holder.notifyAdapterAnimation(null)
        }

        /**
         * Notifies the repetition of the animation.
         *
         * @param animation The animation which was repeated.
         */
        override fun onAnimationRepeat(animation: Animation?) {}

    }

    /**
     * The check-state values updateEventDb writes to the Room checked-list table.
     */
    companion object {
        private const val CHECKED_STATE_NOT_CHECKED = 0
        private const val CHECKED_STATE_CHECKED = 1
    }

    /**
     * Used by the read-only toggle when the flag turns false. It shrinks the colour bar to 4 dp
     * and fades the priority labels out from their current alpha in the first half, then fades the
     * title, summary and pin in over the second. The height and both check boxes are left alone.
     * showDetails receives hasLocation and decides whether the pin is made visible.
     */
    private fun expandDetails(showDetails: Boolean) {

        // 4 dp in pixels, the same width as defaultWidth.
        val distance = (4 * context.resources.displayMetrics.density).toInt()
        val width = binding.viewEventColor.measuredWidth
        val priorityTextAlpha = binding.textViewPriority.alpha
        val anim: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                var fastInProgress = (2 * interpolatedTime)
                if (fastInProgress > 1.0f) {
                    fastInProgress = 1.0f
                }
                var fadeInProgress = (interpolatedTime - .5f) * 2.0f
                if (fadeInProgress < 0.0f) {
                    fadeInProgress = 0.0f
                }
                if (fastInProgress == 1.0f) {
                    binding.viewEventColor.layoutParams.width = distance
                    binding.textViewPriority.alpha = 0f
                    binding.textViewExpandSummary.alpha = 0f
                    binding.textViewExpandPriority.alpha = 0f
                    if (showDetails) {
                        binding.imageViewLocation.visibility = View.VISIBLE
                    }
                } else {
                    binding.viewEventColor.layoutParams.width =
                            distance + ((width - distance) * (1 - fastInProgress)).toInt()
                    binding.textViewPriority.alpha = priorityTextAlpha * (1 - fastInProgress)
                    binding.textViewExpandSummary.alpha = priorityTextAlpha * (1 - fastInProgress)
                    binding.textViewExpandPriority.alpha = priorityTextAlpha * (1 - fastInProgress)
                }
                if (fadeInProgress == 1.0f) {
                    binding.textViewExpandTitle.alpha = 1f
                    binding.textViewTitle.alpha = 1f
                    binding.textViewSummary.alpha = 1f
                    binding.imageViewLocation.alpha = 1f

                } else {
                    binding.textViewExpandTitle.alpha = fadeInProgress
                    binding.textViewTitle.alpha = fadeInProgress
                    binding.textViewSummary.alpha = fadeInProgress
                    binding.imageViewLocation.alpha = fadeInProgress
                }
                binding.viewEventColor.requestLayout()
                binding.textViewTitle.requestLayout()
                binding.textViewExpandTitle.requestLayout()
                binding.textViewSummary.requestLayout()
                binding.textViewExpandSummary.requestLayout()
                binding.textViewPriority.requestLayout()
                binding.textViewExpandPriority.requestLayout()
            }
            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        anim.duration = resources.getInteger(R.integer.common_item_expand_anim_duration).toLong()
        anim.interpolator = AnimationUtils.loadInterpolator(
            context, android.R.interpolator.fast_out_slow_in
        )
        binding.root.startAnimation(anim)
    }

    /**
     * Used by the read-only toggle when the flag turns true. It pins the root to the collapsed
     * row's height, so any details form below stays cut off, then widens the colour bar to the
     * root's width, fades the title, summary and pin out and fades the priority labels in. The
     * root keeps the fixed height after the run.
     */
    private fun collapseDetails() {
        val collapseLayout = binding.root
        val width = binding.viewEventColor.measuredWidth
        val collapseHeight = binding.layoutCollapse.height
        collapseLayout.layoutParams.height = collapseHeight

        val anim: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                var fastInProgress = (2 * interpolatedTime)
                if (fastInProgress > 1.0f) {
                    fastInProgress = 1.0f
                }
                var fadeInProgress = (interpolatedTime - .5f) * 2.0f
                if (fadeInProgress < 0.0f) {
                    fadeInProgress = 0.0f
                }
                if (fastInProgress == 1.0f) {
                    binding.viewEventColor.layoutParams.width = collapseLayout.measuredWidth
                    binding.textViewExpandTitle.alpha = 0f
                    binding.textViewTitle.alpha = 0f
                    binding.textViewSummary.alpha = 0f
                    binding.imageViewLocation.alpha = 0f
                    binding.imageViewLocation.visibility = View.INVISIBLE
                } else {
                    binding.viewEventColor.layoutParams.width =
                            (width + (collapseLayout.measuredWidth - width) * fastInProgress).toInt()
                    binding.textViewExpandTitle.alpha = 1 - fastInProgress
                    binding.textViewTitle.alpha = 1 - fastInProgress
                    binding.textViewSummary.alpha = 1 - fastInProgress
                    binding.imageViewLocation.alpha = 1 - fastInProgress
                }
                if (fadeInProgress == 1.0f) {
                    binding.textViewPriority.alpha = 1f
                    binding.textViewExpandSummary.alpha = 1f
                    binding.textViewExpandPriority.alpha = 1f
                } else {
                    binding.textViewPriority.alpha = fadeInProgress
                    binding.textViewExpandSummary.alpha = fadeInProgress
                    binding.textViewExpandPriority.alpha = fadeInProgress
                }
                binding.viewEventColor.requestLayout()
                binding.textViewTitle.requestLayout()
                binding.textViewExpandTitle.requestLayout()
                binding.textViewSummary.requestLayout()
                binding.textViewExpandSummary.requestLayout()
                binding.textViewPriority.requestLayout()
                binding.textViewExpandPriority.requestLayout()
                collapseLayout.requestLayout()
            }
            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        anim.duration = resources.getInteger(R.integer.common_item_expand_anim_duration).toLong()
        anim.interpolator = AnimationUtils.loadInterpolator(
            context, android.R.interpolator.fast_out_slow_in
        )
        collapseLayout.startAnimation(anim)

    }

    /**
     * Builds the collapsed date line: dateTimeString followed by one image per feature, always in
     * the order repeat, memo, attachment, notification, attendees, timezone. Example: an item with
     * an rrule and a description becomes its date text plus two icons. Icons take disabledColor on
     * checked rows and iconColor otherwise.
     */
    private fun buildDateString(event: ItemDailyEvent): SpannableString {
        val spannableStringBuilder = SpannableStringBuilder()
        // mutate() gives each drawable its own state, so the tint set here does not reach other
        // users of the same resource.
        val repeatIcon = drawableRepeat.mutate()
        val noteOrMemoIcon = drawableMemo.mutate()
        val attachIcon = drawableAttachment.mutate()
        val notificationIcon = drawableNotification.mutate()
        val timezoneIcon = drawableTimezone.mutate()
        val attendeeIcon = drawableAttendee.mutate()
        val tint = if (event.checked) disabledColor else iconColor
        repeatIcon.setTint(tint)
        noteOrMemoIcon.setTint(tint)
        attachIcon.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tint, BlendModeCompat.SRC_ATOP)
        )
        notificationIcon.setTint(tint)
        timezoneIcon.setTint(tint)
        attendeeIcon.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tint, BlendModeCompat.SRC_ATOP)
        )

        try {
            spannableStringBuilder.append(event.dateTimeString)
            if (!event.rrule.isNullOrEmpty()) {
                appendIcon(spannableStringBuilder, repeatIcon)
            } else if (event.priority == "S"
                && !event.repeatTextForAnniversary.isNullOrEmpty()
            ) {
                appendIcon(spannableStringBuilder, repeatIcon)
            }
            if (!event.description.isNullOrEmpty()) {
                appendIcon(spannableStringBuilder, noteOrMemoIcon)
            }
            if (!event.attachments.isNullOrEmpty()) {
                appendIcon(spannableStringBuilder, attachIcon)
            }
            // The bell appears for the notification flag, for anniversary alarm text on priority
            // "S", or for a local-calendar notification value.
            if (event.hasNotification) {
                appendIcon(spannableStringBuilder, notificationIcon)
            } else {
                if (event.priority == "S"
                    && !event.alarmTextForAnniversary
                        .isNullOrEmpty()
                ) {
                    appendIcon(spannableStringBuilder, notificationIcon)
                } else if (event.notificationValueForLocalCalendar != null) {
                    appendIcon(spannableStringBuilder, notificationIcon)
                }
            }
            if (event.haveAttendees) {
                appendIcon(spannableStringBuilder, attendeeIcon)
            }
            if (!event.timezoneId.isNullOrEmpty() &&
                event.timezoneId != appTimezoneId
            ) {
                appendIcon(spannableStringBuilder, timezoneIcon)
            }
        } catch (t: Exception) {
            throw Exception("getDateStringWithIcon() $t")
        }
        return SpannableString.valueOf(spannableStringBuilder)
    }

    /**
     * Appends one "*" and covers it with an ImageSpan, so the character is drawn as the drawable
     * at its bounds, aligned to the text baseline.
     */
    private fun appendIcon(sb: SpannableStringBuilder, drawable: Drawable) {
        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        sb.append("*")
        sb.setSpan(imageSpan, sb.length - 1, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Rebuilds targetLayout from the event's Attendees rows: an organizer header and entry first,
     * then a guests header and the guest entries. If the cursor is null or empty, the layout is
     * left as it was.
     */
    private fun bindAttendees(
        targetLayout: LinearLayout,
        event: ItemDailyEvent,
        canSeeGuests: Int
    ) {
        val contentResolver = context.contentResolver
        val hasContactPermission =
            context.checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED

        // Guests only; the organizer is kept apart in organizerInfo.
        val attendeeList = ArrayList<AttendeeInfo>()

        // 1. 查詢參與者資料
        val cursor = contentResolver.query(
            Attendees.CONTENT_URI,
            null /* projection */,
            Attendees.EVENT_ID + " = " + event.eventId,
            null /* selection args */,
            null /* sort order */
        )

        cursor?.use { c ->
            if (c.moveToFirst()) {
                var organizerInfo: AttendeeInfo? = null
                do {
                    val email = c.getString(c.getColumnIndexOrThrow(Attendees.ATTENDEE_EMAIL))
                    val nameColumnIndex = c.getColumnIndexOrThrow(Attendees.ATTENDEE_NAME)
                    val name = if (c.isNull(nameColumnIndex)) null else c.getString(nameColumnIndex)
                    val relationship = c.getInt(c.getColumnIndexOrThrow(Attendees.ATTENDEE_RELATIONSHIP))
                    val status = c.getInt(c.getColumnIndexOrThrow(Attendees.ATTENDEE_STATUS))

                    // Contact details are only looked up while READ_CONTACTS is granted; without
                    // it, both contact fields of AttendeeInfo are null.
                    val contact = if (hasContactPermission) {
                        calendarHelper.findContactDetails(context, email)
                    } else {
                        null
                    }

                    val displayName = resolveAttendeeName(email, name, event.ownerAccount)

                    val info = AttendeeInfo(
                        email, displayName, relationship, status,
                        contact?.first, contact?.second
                    )
                    // The organizer row is kept apart from the guest list. If several rows are
                    // organizers, the last one read wins.
                    if (relationship == Attendees.RELATIONSHIP_ORGANIZER) {
                        organizerInfo = info
                    } else {
                        attendeeList.add(info)
                    }
                } while (c.moveToNext())

                // Cleared only after at least one row has been read.
                targetLayout.removeAllViews()

                val organizerEmail = event.organizer
                // With no organizer row but a known organizer address, an organizer entry is built
                // with status accepted. Its name comes from the contact's third field when
                // READ_CONTACTS allows the lookup.
                if (organizerInfo == null && organizerEmail != null) {
                    val contact =
                        if (hasContactPermission) {
                            calendarHelper.findContactDetails(context, organizerEmail)
                        } else {
                            null
                        }

                    val displayName = resolveAttendeeName(
                        organizerEmail,
                        contact?.third,
                        event.ownerAccount
                    )

                    organizerInfo =
                        AttendeeInfo(
                            organizerEmail,
                            displayName,
                            Attendees.RELATIONSHIP_ORGANIZER,
                            Attendees.ATTENDEE_STATUS_ACCEPTED,
                            contact?.first,
                            contact?.second
                        )
                }

                organizerInfo?.let { organizer ->
                    targetLayout.addView(createOrganizerHeader(resources.getString(R.string.organizer)))
                    // The organizer entry receives the whole guest list, which its send-email
                    // button passes to the attendee dialog.
                    targetLayout.addView(createAttendeeView(attendeeList, organizer, event))
                }

                if (attendeeList.isNotEmpty()) {
                    val attendeesLabel = createOrganizerHeader(resources.getString(R.string.guests))
                    targetLayout.addView(attendeesLabel)
                    // More than one child means organizer entries are above the label, so it gets
                    // a 4 dp top gap. The cast works because addView has already given the label
                    // LinearLayout params.
                    if (targetLayout.childCount > 1) {
                        val params = attendeesLabel.layoutParams as LinearLayout.LayoutParams
                        params.setMargins(0, 4.dpToPxInt(), 0, 0 /*right*/)
                        attendeesLabel.layoutParams = params
                    }
                    addAttendeeViews(targetLayout, attendeeList, event, canSeeGuests)
                }
            }
        }
    }

    /**
     * canSeeGuests 0 adds a notice and then only the user's own entry; 1 adds every guest. Example
     * with guests [owner, x, y] and 0: the notice, then the owner's entry with a 4 dp gap. With 1,
     * all three appear, the second and third with gaps.
     */
    private fun addAttendeeViews(
        listLayout: LinearLayout,
        attendees: List<AttendeeInfo>,
        event: ItemDailyEvent,
        canSeeGuests: Int
    ) {
        // Guests who may not see the other guests get a notice and only their own entry.
        if (canSeeGuests == 0) {
            val noPermissionBinding =
                AttendeeNoPermissionBinding.inflate(LayoutInflater.from(listLayout.context))
            listLayout.addView(noPermissionBinding.root)
        }

        attendees.forEachIndexed { index, attendee ->
            if (canSeeGuests == 1 || attendee.email == event.ownerAccount) {
                val attendeeView =
                    createAttendeeView(
                        attendees,
                        attendee,
                        event
                    )
                listLayout.addView(attendeeView)

                if (index != 0 || canSeeGuests == 0) {
                    val params = attendeeView.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(0, 4.dpToPxInt(), 0, 0)
                    attendeeView.layoutParams = params
                }
            }
        }
    }

    /**
     * Builds one attendee row. The user's own row shows just the resolved name, and other rows
     * show the name with the address. The organizer row has no status controls, the user's own
     * guest row has accept and decline buttons, and other guests get a status icon: a check for
     * accepted, a cross for declined, nothing otherwise.
     */
    private fun createAttendeeView(attendeeInfos: List<AttendeeInfo>,
                                   attendeeInfo: AttendeeInfo, item: ItemDailyEvent):
            View {
        val bindingAttendeeItem = AttendeeItemForDailyDetailsBinding.inflate(
            LayoutInflater.from(context)
        )

        // 設定名稱和 Email
        bindingAttendeeItem.nameAndEmailText.text = if (attendeeInfo.email ==
            item.ownerAccount) {
            attendeeInfo.displayName
        } else {
            "${attendeeInfo.displayName} (${attendeeInfo.email})"
        }

        // 使用 Glide 載入聯絡人頭像
        Glide.with(context).load(attendeeInfo.getSafeImageUri())
            .placeholder(R.drawable.user_colored)
            .apply(RequestOptions().transform(RoundedCorners(2.dpToPxInt())))
            .into(bindingAttendeeItem
                .profileImage)

        if (attendeeInfo.role == Attendees.RELATIONSHIP_ORGANIZER) {
            bindingAttendeeItem.attendanceToggleGroup.visibility = View.GONE
            bindingAttendeeItem.statusImage.visibility = View.GONE

            // 只有 event.ownerAccount == attendee.email 才顯示發送信件按鈕
            if (item.ownerAccount == attendeeInfo.email)
                bindingAttendeeItem.sendEmailButton.visibility = View.VISIBLE
            else
                bindingAttendeeItem.sendEmailButton.visibility = View.GONE
        } else if (item.ownerAccount == attendeeInfo.email) {
            bindingAttendeeItem.attendanceToggleGroup.visibility = View.VISIBLE
            bindingAttendeeItem.sendEmailButton.visibility = View.VISIBLE
            // 設定 UI 初始狀態
            bindingAttendeeItem.statusImage.visibility = View.GONE
            when (attendeeInfo.status) {
                Attendees.ATTENDEE_STATUS_ACCEPTED ->
                    bindingAttendeeItem.acceptButton.isChecked = true
                Attendees.ATTENDEE_STATUS_DECLINED -> bindingAttendeeItem
                    .declineButton.isChecked = true
            }
            // 設定按鈕點按事件
            bindingAttendeeItem.acceptButton.setOnClickListener {
                // Runs after the toggle group has applied the tap. If the tap left no button
                // checked (checkedButtonId -1), the status written is tentative, otherwise
                // accepted; the decline button works the same way with declined.
                calendarHelper.updateAttendeeStatus(
                    context.applicationContext,
                    if (bindingAttendeeItem.attendanceToggleGroup.checkedButtonId == -1)
                        Attendees.ATTENDEE_STATUS_TENTATIVE else
                        Attendees.ATTENDEE_STATUS_ACCEPTED,
                    item.eventId, attendeeInfo.email
                )
            }
            bindingAttendeeItem.declineButton.setOnClickListener {
                calendarHelper.updateAttendeeStatus(
                    context.applicationContext,
                    if (bindingAttendeeItem.attendanceToggleGroup.checkedButtonId == -1)
                        Attendees.ATTENDEE_STATUS_TENTATIVE else
                        Attendees.ATTENDEE_STATUS_DECLINED,
                    item.eventId, attendeeInfo.email
                )
            }
        } else {
            bindingAttendeeItem.attendanceToggleGroup.visibility = View.GONE
            bindingAttendeeItem.statusImage.visibility = View.VISIBLE
            bindingAttendeeItem.sendEmailButton.visibility = View.GONE
            when (attendeeInfo.status) {
                Attendees.ATTENDEE_STATUS_ACCEPTED ->
                    Glide.with(context).load(R.drawable.check3)
                        .into(bindingAttendeeItem.statusImage)
                Attendees.ATTENDEE_STATUS_DECLINED ->
                    Glide.with(context).load(R.drawable.x_mark3)
                        .into(bindingAttendeeItem.statusImage)
                else -> bindingAttendeeItem.statusImage.setImageDrawable(null)
            }
        }
        // Set on every row, but the button is only visible on the organizer row when the user is
        // the organizer, and on the user's own guest row.
        bindingAttendeeItem.sendEmailButton.setOnClickListener {
            calendarHelper.showAttendeeDialog(
                fragmentManager, attendeeInfos,
                item.title, item.organizer, item.ownerAccount)
        }

        // 設定點擊事件
        bindingAttendeeItem.root.setOnClickListener {
            // Without READ_CONTACTS, an activity that is a Frank asks PermissionRequester to
            // request the permission or open settings. A true result opens the contact at once,
            // and a false one stores the address in scheduleViewModel.fileName. Inside any other
            // activity the tap does nothing. With the permission, the contact opens directly.
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
                val frankActivity = activity as? Frank
                if (frankActivity != null) {
                    // 請求權限（會提示使用者）
                    val pickerLauncher = frankActivity.pickerLauncher
                    val settingsLauncher = frankActivity.settingsLauncher
                    val needContactPermissionMsg = resources.getString(R.string.need_contact_permission_msg)
                    val isMyPermission =
                        PermissionRequester.requestPermissionOrOpenSettings(
                        activity,
                        Manifest.permission.READ_CONTACTS,
                        pickerLauncher,
                        settingsLauncher,
                        needContactPermissionMsg
                        )
                    val viewModel = frankActivity.scheduleViewModel
                    if (isMyPermission) {
                        calendarHelper.openContactByEmail(
                            context,
                            attendeeInfo.email
                        )
                    } else {
                        viewModel.fileName = attendeeInfo.email
                    }
                }
            } else {
                calendarHelper.openContactByEmail(context, attendeeInfo.email)
            }
        }

        return bindingAttendeeItem.root
    }

    private fun createOrganizerHeader(text: String): View {
        val bindingOrganizerHeader =
            AttendeeHeaderForDailyDetailsBinding.inflate(LayoutInflater.from(context))
        bindingOrganizerHeader.textView.text = text
        return bindingOrganizerHeader.root
    }

    private fun resolveAttendeeName(
        email: String,
        displayName: String?,
        ownerAccount: String?
    ): String {

        // 規則 1：自己優先
        if (email == ownerAccount) {
            return resources.getString(R.string.me)
        }

        // 規則 2：已有名字就使用
        if (!displayName.isNullOrEmpty()) {
            return displayName
        }

        // 規則 3：fallback（從 email 取前綴）
        return email.split("@").first()
    }

    /**
     * Themes 1 and 0 set the row background, title and summary colours, the icon colours and the
     * grayscale offset; any other value changes nothing. Title and summary get two-state lists
     * whose first matching state wins: enabled views take the normal colour and disabled ones the
     * disabled colour, which is how the isEnabled flag from applyEventTextStyle greys out checked
     * rows.
     */
    private fun applyThemeColors() {
        val disabledColors =
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            )
        when (getWidgetThemeFromPrefs(context)) {
            1 -> {
                binding.root.setBackgroundColor(
                    resources.getColor(R.color.dayListRecyclerItemBackground, null)
                )
                val disabledColor =
                    resources.getColor(R.color.dayListRecyclerItemDisabled, null)
                binding.textViewTitle.setTextColor(
                    ColorStateList(
                        disabledColors,
                        intArrayOf(
                            resources.getColor(R.color.dayListRecyclerItemTitle, null),
                            disabledColor
                        )
                    )
                )
                binding.textViewSummary.setTextColor(
                    ColorStateList(
                        disabledColors,
                        intArrayOf(
                            resources.getColor(R.color.dayListRecyclerItemSummary, null),
                            disabledColor
                        )
                    )
                )
                iconColor =
                    resources.getColor(R.color.dayListRecyclerItemSummaryIcon, null)
                this.disabledColor = disabledColor
                brightnessOffset = 50f // Increase brightness for light theme
            }

            0 -> {
                // 暗色主題
                binding.root.setBackgroundColor(
                    resources.getColor(R.color.dayListRecyclerItemBackgroundDark, null)
                )
                val disabledColor =
                    resources.getColor(R.color.dayListRecyclerItemDisabledDark, null)
                binding.textViewTitle.setTextColor(
                    ColorStateList(
                        disabledColors,
                        intArrayOf(
                            resources.getColor(R.color.dayListRecyclerItemTitleDark, null),
                            disabledColor
                        )
                    )
                )
                binding.textViewSummary.setTextColor(
                    ColorStateList(
                        disabledColors,
                        intArrayOf(
                            resources.getColor(R.color.dayListRecyclerItemSummaryDark, null),
                            disabledColor
                        )
                    )
                )
                iconColor =
                    resources.getColor(R.color.dayListRecyclerItemSummaryIconDark, null)
                this.disabledColor = disabledColor
                brightnessOffset = -50f // Decrease brightness for dark theme
            }
        }
    }

    /**
     * Themes 1 and 0 colour the form's background, divider, delete and edit icons, section texts
     * and section icons. For other values, the views keep their layout colours.
     */
    private fun applyDetailsThemeColors(detailsBinding: DayListEventDetailsBinding) {
        val textColor: Int?
        val iconTintColor: Int?
        val linkTextColor: Int?

        when (getWidgetThemeFromPrefs(context)) {
            1 -> {
                // 应用亮色主题颜色
                detailsBinding.root.setBackgroundColor(
                    resources.getColor(R.color.dayListRecyclerItemBackground, null)
                )
                textColor = resources.getColor(R.color.dayListRecyclerItemTitle, null)
                iconTintColor =
                    resources.getColor(R.color.dayListRecyclerItemSummaryIcon, null)
                linkTextColor =
                    resources.getColor(R.color.colorPrimaryDark, null)
                detailsBinding.viewSplitDetailsAndBottomButtons.setBackgroundColor(
                    resources.getColor(R.color.dayListBackground, null)
                )
                detailsBinding.imageViewDelete.setColorFilter(
                    resources.getColor(
                        R.color.dayListRecyclerItemDetailsDeleteIcon,
                        null
                    )
                )
                detailsBinding.imageViewEdit.setColorFilter(
                    resources.getColor(
                        R.color.dayListRecyclerItemDetailsEditIcon,
                        null
                    )
                )
            }

            0 -> {
                // 应用暗色主题颜色
                detailsBinding.root.setBackgroundColor(
                    resources.getColor(R.color.dayListRecyclerItemBackgroundDark, null)
                )
                textColor = resources.getColor(R.color.dayListRecyclerItemTitleDark, null)
                iconTintColor =
                    resources.getColor(R.color.dayListRecyclerItemSummaryIconDark, null)
                linkTextColor =
                    resources.getColor(R.color.colorHighlightActive, null)
                detailsBinding.viewSplitDetailsAndBottomButtons.setBackgroundColor(
                    resources.getColor(R.color.dayListBackgroundDark, null)
                )
                detailsBinding.imageViewDelete.setColorFilter(
                    resources.getColor(
                        R.color.dayListRecyclerItemDetailsDeleteIconDark,
                        null
                    )
                )
                detailsBinding.imageViewEdit.setColorFilter(
                    resources.getColor(
                        R.color.dayListRecyclerItemDetailsEditIconDark,
                        null
                    )
                )
            }

            else -> {
                textColor = null
                iconTintColor = null
                linkTextColor = null
            }
        }

        // 应用文本颜色到所有 TextView
        textColor?.let {
            detailsBinding.textViewNotification.setTextColor(it)
            detailsBinding.textViewLocation.setTextColor(it)
            detailsBinding.textViewMemo.setTextColor(it)
            detailsBinding.textViewRepeat.setTextColor(it)
            detailsBinding.textViewTimezone.setTextColor(it)
            detailsBinding.textViewCalendar.setTextColor(it)
        }

        // 应用图标颜色到所有 ImageView
        iconTintColor?.let { color ->
            detailsBinding.imageViewNotification.setColorFilter(color)
            detailsBinding.imageViewLocation.setColorFilter(color)
            detailsBinding.imageViewMemo.setColorFilter(color)
            detailsBinding.imageViewRepeat.setColorFilter(color)
            detailsBinding.imageViewCalendar.setColorFilter(color)
            detailsBinding.imageViewTimezone.setColorFilter(color)
            detailsBinding.imageViewAttachment.setColorFilter(color)
        }

        // 应用 Link 文本颜色
        linkTextColor?.let {
            // The location text ends up in the link colour, overriding textColor set above. The
            // memo keeps textColor for plain text and uses the link colour for links.
            detailsBinding.textViewLocation.setTextColor(it)
            detailsBinding.textViewMemo.setLinkTextColor(it)
        }
    }

    /**
     * Builds a geo URI whose query is the encoded text: "Central Station" becomes
     * geo:0,0?q=Central%20Station. Any map app may handle it, and with none installed a short
     * toast appears.
     */
    private fun openMap(location: String) {
        try {
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(location)))
            context.startActivity(mapIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Cannot find map app", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Persists one day's check state. eventType is the calendar source (pref "currentCalendar").
     * Source 0 (the app's own data.db) and anniversary-type events use the checked lists in
     * CalendarDatabase. Source 1 (device calendars) non-anniversary events use the Room table. Any
     * other value writes nothing.
     */
    private fun updateEventDb(
        eventType: Int, priority: String?, eventId: Int, datetime: Long, isChecked: Boolean
    ) {
        // A null CalendarDatabase instance writes nothing. Source 1 items without priority "S" use
        // the Room table instead, in both the check and the uncheck branch.
        if (isChecked) {
            when (eventType) {
                0 -> {
                    if (priority == "S") {
                        val dbHelper = CalendarDatabase.getInstance(context)
                        dbHelper?.insertAnniversaryCheckedList(eventId, datetime)
                    } else {
                        val dbHelper = CalendarDatabase.getInstance(context)
                        dbHelper?.addScheduleCheckedDate(eventId, datetime)
                    }
                }
                1 -> {
                    if (priority == "S") {
                        val dbHelper = CalendarDatabase.getInstance(context)
                        dbHelper?.insertAnniversaryCheckedList(eventId, datetime)
                    } else {
                        val noteDB: RoomDatabaseNonBackupData =
                            RoomDatabaseNonBackupData.getDatabase(context)
                        // Looked up first, so a day that was checked, unchecked and checked again
                        // reuses its row instead of adding a second one.
                        val checkedEvent = noteDB.getTaskCheckedListDao().findByEventAndStart(
                            eventId, datetime
                        )
                        if (checkedEvent != null) {
                            // CHECKED_STATE_CHECKED：設定為 1，表示這個事件的這一天已被使用者打勾（完成）
                            noteDB.getTaskCheckedListDao().updateChecked(
                                eventId, datetime,
                                CHECKED_STATE_CHECKED
                            )
                        } else {
                            noteDB.getTaskCheckedListDao().insertEvent(
                                TaskCheckedListForGoogleCalendar(
                                    eventId, CHECKED_STATE_CHECKED,
                                    null, datetime, 0, 0
                                )
                            )
                        }
                    }
                }
            }
        } else {
            when (eventType) {
                0 -> {
                    if (priority == "S") {
                        val dbHelper = CalendarDatabase.getInstance(context)
                        dbHelper?.deleteAnniversaryCheckedListByDate(eventId, datetime)
                    } else {
                        val dbHelper = CalendarDatabase.getInstance(context)
                        dbHelper?.removeCheckedDate(eventId, datetime)
                    }
                }
                1 -> {
                    if (priority == "S") {
                        val dbHelper = CalendarDatabase.getInstance(context)
                        dbHelper?.deleteAnniversaryCheckedListByDate(eventId, datetime)
                    } else {
                        // Only updates the row; if none exists, nothing changes.
                        RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao()
                            .updateChecked(eventId, datetime, CHECKED_STATE_NOT_CHECKED)
                    }
                }
            }
        }
    }
}
