/*
 * Builds the RemoteViews for an app widget that shows either one day's schedule list or a memo
 * list. buildWidgetViews first reads the widget's theme from settings: a custom-theme row when
 * theme is 0, otherwise a CalendarWidgetStyle. It stores the derived colors, opacities and font
 * sizes in instance fields and paints the title and item areas. It then hands off to
 * populateDailySection or populateMemoSection according to kindOfAppWidget; these read those
 * fields, so they must run after the theme step of the same call. A seed in the companion object
 * changes on every build and is mixed into the list service intents' data.
 */
package app.widget

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import app.calendar3.CalendarWidgetStyle
import app.calendar3.DateTextFormatter
import app.calendar3.clearTimeOfDay
import app.calendar3.createAddScheduleIntent
import util.formatMonthDayBestPattern
import util.withImmutableFlag

import java.util.Calendar
import java.util.Random

import my.Frank.R
import my.appWidget.WidgetProviderDailyAndMemo
import my.appWidget.dailyAndMemo.ActivityForLaunchDatePickerForAppWidgetDaily
import my.appWidget.dailyAndMemo.ActivityForSelectFolderMemo
import my.appWidget.ActivityForSettingAppWidgetDailyAndMemo
import my.appWidget.dailyAndMemo.WidgetServiceMemo
import my.appWidget.dailyAndMemo.WidgetServiceScheduleDaily
import my.db.CalendarDatabase
import my.db.SettingDatabase
import my.frank.launcher.LauncherActivity2
import my.frank.memo.view.AddMemo2
import my.frank.AddTaskMaterial

/**
 * Theme values are mutable instance state passed from buildWidgetViews to the populate methods; an
 * instance that is reused keeps values from its previous call wherever a new call does not
 * overwrite them.
 */
class DailyAndMemoWidgetBuilder
{
	// Created anew at the start of every buildWidgetViews; populateDailySection dereferences it
	// with !!, so it must run after that assignment.
	private var calendarHelper : DateTextFormatter? = null
	// Assigned in buildWidgetViews; reading it before that call throws
	// UninitializedPropertyAccessException.
	lateinit var mResource : Resources

	// ARGB ints; every color here except colorSunday, colorTitleArea and colorItemArea is run
	// through colorWithOpacity with a theme opacity before use, and all start at 0, which they
	// keep when no theme row exists.
	private var colorTitle = 0
	private var colorSplit = 0
	private var colorBottomButton = 0
	private var colorTitleArea = 0
	private var colorItemArea = 0
	private var colorTitleIcon = 0
	private var colorItem = 0
	private var colorLunarDate = 0
	private var colorSunday = 0
	// Read from the theme and also forwarded unchanged to the daily list service as an extra.
	private var opacityFontAndIcon = 0
	// Passed to TextView.setTextSize(float), which takes scaled pixels; the values are derived
	// from percentage settings in buildWidgetViews.
	private var fontSizeMonthDay = 0f
	private var fontSizeWeek = 0f
	private var fontSizeTitle = 0f
	private var fontSizeDailyContent = 0f
	private var fontSizeMemoContent = 0f
	private var fontSizeDailyDateTime = 0f
	// Alpha values 0..255 for ImageView.setAlpha on the area images; 255 stays when no theme row
	// is found.
	private var opacityTitleArea = 255
	private var opacityItemArea = 255
	// Only the value 1 shows the split line and its background; any other value hides both.
	private var visibilityLineBottomOfWeek = 0
	// Chooses the area drawables: 0 to 4 each have their own, and any other value, including this
	// default of 5 and negatives, falls to the radius-5 drawables.
	private var cornerRadius = 5

	companion object
	{
		// Shared by every instance and every widget; each build replaces it with a value in
		// 0..299999. The start value lies outside that range, so the first draw never collides
		// with it.
		var requestCodeSeed = 2341251
	}


	// Returns a fully configured RemoteViews for appWidgetId, and as side effects may insert
	// default rows into the settings database and replaces the shared requestCodeSeed.
	suspend fun buildWidgetViews (context : Context, appWidgetId : Int) : RemoteViews
	{
		calendarHelper = DateTextFormatter(context)

		mResource = context.resources
		val colorHelper = CalendarColorPalette()

		// Pick a new seed that differs from the previous one
		var nextSeed : Int
		// Repeats only when the draw equals the last seed, so it almost always runs once; a
		// changed seed makes the list service intents' data URIs differ from the previous build's,
		// so the intents are not equal under Intent.filterEquals.
		do
		{
			nextSeed = Random().nextInt(300000)
		} while (nextSeed == requestCodeSeed)
		requestCodeSeed = nextSeed

		val remoteViews = RemoteViews(context.packageName, R.layout.widget_daily_and_memo)

		val settingDB = SettingDatabase.getInstance(context)
		// Null when SettingDatabase.getInstance returns null; then the else branch below leaves
		// every theme field at its current value.
		val monthlyScheduleCursor = settingDB?.getMonthlySchedules(appWidgetId)
		var kindOfAppWidget = 0
		var independentCell : Boolean

		if (monthlyScheduleCursor != null && monthlyScheduleCursor.count > 0)
		{
			val theme = monthlyScheduleCursor.getInt(monthlyScheduleCursor.getColumnIndexOrThrow("theme"))

			// Theme 0 means a custom theme stored per widget; any other number is resolved by
			// CalendarWidgetStyle.
			if (theme == 0)
			{
				val settingDB2 = SettingDatabase.getInstance(context)
				val customThemeCursor = settingDB2?.getCustomTheme(appWidgetId)

				// Without a custom-theme row only independentCell is set, so colors, opacities and
				// fonts keep whatever the fields already hold.
				if (customThemeCursor != null && customThemeCursor.count > 0)
				{
					val opacityBackground = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("opacityBackground"))
					val opacityLine = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("opacityLine"))
					opacityFontAndIcon = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("opacityFontAndIcon"))
					cornerRadius = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("cornerRadius"))
					colorTitleArea = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorTitleArea"))
					// The area's own alpha is combined with the background opacity into a separate
					// value for setAlpha, while the color filter later gets the opaque form of the
					// color; the item area below is handled the same way.
					opacityTitleArea = colorHelper.alphaWithOpacity(Color.alpha(colorTitleArea), opacityBackground)
					colorTitleArea = colorHelper.opaqueColor(colorTitleArea)
					colorItemArea = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorIteamArea"))
					opacityItemArea = colorHelper.alphaWithOpacity(Color.alpha(colorItemArea), opacityBackground)
					colorItemArea = colorHelper.opaqueColor(colorItemArea)
					// Stored as an int flag; only 1 counts as true.
					independentCell = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("independenceCell")) == 1
					visibilityLineBottomOfWeek =
						customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("visibilityLineBottomOfWeek"))
					colorSplit = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorLineBottomOfWeek"))
					// The line color gets the line opacity, whereas title, icon, button, item and
					// lunar colors get opacityFontAndIcon.
					colorSplit = colorHelper.colorWithOpacity(colorSplit, opacityLine)
					colorTitle = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorTitle"))
					colorTitle = colorHelper.colorWithOpacity(colorTitle, opacityFontAndIcon)
					colorTitleIcon = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorTitleIcon"))
					colorTitleIcon = colorHelper.colorWithOpacity(colorTitleIcon, opacityFontAndIcon)
					colorBottomButton = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorBottomButton"))
					colorBottomButton = colorHelper.colorWithOpacity(colorBottomButton, opacityFontAndIcon)
					colorItem = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorItem"))
					colorItem = colorHelper.colorWithOpacity(colorItem, opacityFontAndIcon)
					colorLunarDate = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorLunarDate"))
					colorLunarDate = colorHelper.colorWithOpacity(colorLunarDate, opacityFontAndIcon)
					colorSunday = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("colorSunday"))
					val fontSizeOfMenu = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("fontSizeOfMenu"))
					val fontSizeOfItem = customThemeCursor.getInt(customThemeCursor.getColumnIndexOrThrow("fontSizeOfItem"))

					// Percentage scaling: with fontSizeOfMenu 100 the month-day text is 16, the
					// week 13 and the title 20; with 85 the month-day is 85 * 16 / 100f = 13.6,
					// because the integer product is divided by a Float and not truncated.
					fontSizeMonthDay = fontSizeOfMenu * 16 / 100f
					fontSizeWeek = fontSizeOfMenu * 13 / 100f
					fontSizeTitle = fontSizeOfMenu * 20 / 100f
					// Same scaling for item text: fontSizeOfItem 100 gives 15 for daily content,
					// 12 for date-time and 16 for memo content.
					fontSizeDailyContent = fontSizeOfItem * 15 / 100f
					fontSizeDailyDateTime = fontSizeOfItem * 12 / 100f
					fontSizeMemoContent = fontSizeOfItem * 16 / 100f
				}
				else
				{
					independentCell = false
				}

				customThemeCursor?.close()
			}
			else
			{
				// Preset themes go through the same derivation as the custom branch, field for
				// field, so the two branches must be kept in step when one changes.
				val widgetStyle = CalendarWidgetStyle(context, theme)
				val opacityBackground = widgetStyle.backgroundOpacity
				val opacityLine = widgetStyle.lineOpacity
				opacityFontAndIcon = widgetStyle.fontAndIconOpacity
				cornerRadius = widgetStyle.cornerRadius
				colorTitleArea = widgetStyle.titleAreaColor
				opacityTitleArea = colorHelper.alphaWithOpacity(Color.alpha(colorTitleArea), opacityBackground)
				colorTitleArea = colorHelper.opaqueColor(colorTitleArea)
				colorItemArea = widgetStyle.itemAreaColor
				opacityItemArea = colorHelper.alphaWithOpacity(Color.alpha(colorItemArea), opacityBackground)
				colorItemArea = colorHelper.opaqueColor(colorItemArea)
				independentCell = widgetStyle.independentCell
				visibilityLineBottomOfWeek = widgetStyle.bottomOfWeekLineVisibility
				colorSplit = widgetStyle.bottomOfWeekLineColor
				colorSplit = colorHelper.colorWithOpacity(colorSplit, opacityLine)
				colorTitle = widgetStyle.titleColor
				colorTitle = colorHelper.colorWithOpacity(colorTitle, opacityFontAndIcon)
				colorTitleIcon = widgetStyle.titleIconColor
				colorTitleIcon = colorHelper.colorWithOpacity(colorTitleIcon, opacityFontAndIcon)
				colorBottomButton = widgetStyle.bottomButtonColor
				colorBottomButton = colorHelper.colorWithOpacity(colorBottomButton, opacityFontAndIcon)
				colorItem = widgetStyle.itemColor
				colorItem = colorHelper.colorWithOpacity(colorItem, opacityFontAndIcon)
				colorLunarDate = widgetStyle.lunarDateColor
				colorLunarDate = colorHelper.colorWithOpacity(colorLunarDate, opacityFontAndIcon)
				colorSunday = widgetStyle.sundayColor
				val fontSizeOfMenu = widgetStyle.menuFontSize
				val fontSizeOfItem = widgetStyle.itemFontSize
				fontSizeMonthDay = fontSizeOfMenu * 16 / 100f
				fontSizeWeek = fontSizeOfMenu * 13 / 100f
				fontSizeTitle = fontSizeOfMenu * 20 / 100f
				fontSizeDailyContent = fontSizeOfItem * 15 / 100f
				fontSizeDailyDateTime = fontSizeOfItem * 12 / 100f
				fontSizeMemoContent = fontSizeOfItem * 16 / 100f
			}

			// Read only when a monthly-schedule row exists; otherwise it stays 0 and the daily
			// section is built.
			kindOfAppWidget = monthlyScheduleCursor.getInt(monthlyScheduleCursor.getColumnIndexOrThrow("kindOfAppWidget"))
		}
		else
		{
			independentCell = false
		}

		// Closed after both branches; the close call is null-safe, so a missing database is also
		// covered here.
		monthlyScheduleCursor?.close()

		// Radius 0 gives both title images the same area drawable the item area uses at radius 0;
		// 1 to 4 use matching title drawables.
		when (cornerRadius)
		{
			0 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewTitleForDaily, R.drawable.widget_area_corner_radius_0)
				remoteViews.setImageViewResource(R.id.imageViewTitleForMemo, R.drawable.widget_area_corner_radius_0)
			}
			1 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewTitleForDaily, R.drawable.widget_title_corner_radius_1)
				remoteViews.setImageViewResource(R.id.imageViewTitleForMemo, R.drawable.widget_title_corner_radius_1)
			}

			2 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewTitleForDaily, R.drawable.widget_title_corner_radius_2)
				remoteViews.setImageViewResource(R.id.imageViewTitleForMemo, R.drawable.widget_title_corner_radius_2)
			}

			3 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewTitleForDaily, R.drawable.widget_title_corner_radius_3)
				remoteViews.setImageViewResource(R.id.imageViewTitleForMemo, R.drawable.widget_title_corner_radius_3)
			}

			4 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewTitleForDaily, R.drawable.widget_title_corner_radius_4)
				remoteViews.setImageViewResource(R.id.imageViewTitleForMemo, R.drawable.widget_title_corner_radius_4)
			}

			else ->
			{
				remoteViews.setImageViewResource(R.id.imageViewTitleForDaily, R.drawable.widget_title_corner_radius_5)
				remoteViews.setImageViewResource(R.id.imageViewTitleForMemo, R.drawable.widget_title_corner_radius_5)
			}
		}

		// The int form of ImageView.setColorFilter tints the image with the color, and
		// transparency comes only from the separate setAlpha call.
		remoteViews.setInt(R.id.imageViewTitleForDaily, "setColorFilter", colorTitleArea)
		remoteViews.setInt(R.id.imageViewTitleForDaily, "setAlpha", opacityTitleArea)
		remoteViews.setInt(R.id.imageViewTitleForMemo, "setColorFilter", colorTitleArea)
		remoteViews.setInt(R.id.imageViewTitleForMemo, "setAlpha", opacityTitleArea)

		// Same radius mapping as for the titles, but with item-area drawables.
		when (cornerRadius)
		{
			0 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_area_corner_radius_0)
			}
			1 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_1)
			}
			2 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_2)
			}
			3 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_3)
			}
			4 ->
			{
				remoteViews.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_4)
			}
			else ->
			{
				remoteViews.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_5)
			}
		}

		remoteViews.setInt(R.id.imageViewItemArea, "setColorFilter", colorItemArea)
		remoteViews.setInt(R.id.imageViewItemArea, "setAlpha", opacityItemArea)

		remoteViews.setViewVisibility(R.id.imageViewSplit, if (visibilityLineBottomOfWeek == 1) View.VISIBLE else View.GONE)
		remoteViews.setViewVisibility(R.id.imageViewBackgroundOfSplit, if (visibilityLineBottomOfWeek == 1) View.VISIBLE else View.GONE)
		remoteViews.setInt(R.id.imageViewSplit, "setBackgroundColor", colorSplit)

		// With joined cells the strip behind the split line is painted in the item-area color and
		// alpha; with independent cells or a hidden line its alpha is 0, so nothing shows there.
		if (!independentCell && visibilityLineBottomOfWeek == 1)
		{
			remoteViews.setImageViewResource(R.id.imageViewBackgroundOfSplit, R.drawable.widget_area_corner_radius_0)
			remoteViews.setInt(R.id.imageViewBackgroundOfSplit, "setAlpha", opacityItemArea)
			remoteViews.setInt(R.id.imageViewBackgroundOfSplit, "setColorFilter", colorItemArea)
		}
		else
		{
			remoteViews.setInt(R.id.imageViewBackgroundOfSplit, "setAlpha", 0)
		}

		val settingDB3 = SettingDatabase.getInstance(context)
		val appWidgetCursor = settingDB3?.getAppWidget(appWidgetId)

		// Default rows are seeded only when the query returned an empty cursor; a null cursor
		// skips the insert. The daily-schedule row is dated today at midnight.
		if (appWidgetCursor != null && appWidgetCursor.count <= 0)
		{
			val today = Calendar.getInstance()
			clearTimeOfDay(today)
			SettingDatabase.getInstance(context)?.insertAppWidget(appWidgetId, 0)

			SettingDatabase.getInstance(context)?.insertDailySchedule(appWidgetId, today.timeInMillis)
		}

		appWidgetCursor?.close()

		// Kind 2 builds the memo list; 3, 4 and 5 build neither section; every other value,
		// including the default 0, builds the daily list.
		when (kindOfAppWidget)
		{
			2 -> {
				populateMemoSection(context, remoteViews, appWidgetId)
			}
			3, 4, 5 -> {
			}
			else -> {
				populateDailySection(context, remoteViews, appWidgetId)
			}
		}

		// Each icon is drawn into a bitmap and tinted by createTintedBitmap; the alpha passed is
		// the tint color's own alpha, so opacity comes from the color computed above.
		val imageViewPreviousDay = ResourcesCompat.getDrawable(mResource, R.drawable.up_arrow_for_app_widget_schedule, null)
		remoteViews.setImageViewBitmap(
			R.id.imageViewPreviousDay,
			createTintedBitmap(imageViewPreviousDay, colorTitleIcon, Color.alpha(colorTitleIcon))
		)
		val imageViewNextDay = ResourcesCompat.getDrawable(mResource, R.drawable.down_arrow_for_app_widget_schedule, null)
		remoteViews.setImageViewBitmap(
			R.id.imageViewNextDay,
			createTintedBitmap(imageViewNextDay, colorTitleIcon, Color.alpha(colorTitleIcon))
		)
		val imageViewToday = ResourcesCompat.getDrawable(mResource, R.drawable.today_for_app_widget, null)
		remoteViews.setImageViewBitmap(
			R.id.imageViewToday,
			createTintedBitmap(imageViewToday, colorBottomButton, Color.alpha(colorBottomButton))
		)
		val imageViewSetting = ResourcesCompat.getDrawable(mResource, R.drawable.setting_for_app_widget, null)
		remoteViews.setImageViewBitmap(
			R.id.imageViewSetting,
			createTintedBitmap(imageViewSetting, colorBottomButton, Color.alpha(colorBottomButton))
		)
		val imageViewAdd = ResourcesCompat.getDrawable(mResource, R.drawable.add_for_app_widget, null)
		remoteViews.setImageViewBitmap(
			R.id.imageViewAdd,
			createTintedBitmap(imageViewAdd, colorBottomButton, Color.alpha(colorBottomButton))
		)

		// Request code appWidgetId - 192498 keeps this target apart from the other fixed offsets
		// below; for widget 7 it is -192491.
		val intentForSettingAppWidgetDailyAndMemo = Intent(context, ActivityForSettingAppWidgetDailyAndMemo::class.java)
		val flag = withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
		intentForSettingAppWidgetDailyAndMemo.putExtra("appWidgetId", appWidgetId)
		intentForSettingAppWidgetDailyAndMemo.putExtra("setting_mode", 0)
		remoteViews.setOnClickPendingIntent(
			R.id.imageViewSetting,
			PendingIntent.getActivity(
				context, appWidgetId - 192498, intentForSettingAppWidgetDailyAndMemo, flag
			)
		)

		return remoteViews
	}


	// Switches the layout to the memo title and list, resolves which folder to show from the
	// settings row, binds WidgetServiceMemo to the list and attaches the title, list, item and
	// add-button actions.
	private fun populateMemoSection(context : Context, remoteViews : RemoteViews, appWidgetId : Int)
	{
		remoteViews.setViewVisibility(R.id.listView, View.VISIBLE)
		remoteViews
			.setViewVisibility(R.id.textViewCannotAccessGoogleCalendarTitle, View.GONE)
		remoteViews.setViewVisibility(R.id.relativeLayoutMemoTitle, View.VISIBLE)
		remoteViews.setViewVisibility(R.id.relativeLayoutDailyTitle, View.GONE)
		// The today button only applies to dated content, so memo mode hides it.
		remoteViews.setViewVisibility(R.id.imageViewToday, View.GONE)

		remoteViews.setInt(R.id.textViewTitleMemo, "setTextColor", colorTitle)
		remoteViews.setFloat(R.id.textViewTitleMemo, "setTextSize", fontSizeTitle)

		var variableForMemoFolderState : Int
		var variableForMemoFolderTitle : String?

		val settingDB = SettingDatabase.getInstance(context)
		val memoCursor = settingDB?.getMemo(appWidgetId)
		// A missing memo row is created with a null title and state 1, and the title shows the
		// general folder name.
		if (memoCursor == null || memoCursor.count <= 0)
		{
			variableForMemoFolderTitle = null
			val variableForMemoFolderState2 = 1

			SettingDatabase.getInstance(context)?.insertMemo(appWidgetId, null, variableForMemoFolderState2)

			remoteViews.setTextViewText(R.id.textViewTitleMemo, mResource.getString(R.string.general))

			variableForMemoFolderState = variableForMemoFolderState2
		}
		else
		{
			variableForMemoFolderState =
				memoCursor.getInt(memoCursor.getColumnIndexOrThrow("folderState"))
			variableForMemoFolderTitle =
				memoCursor.getString(memoCursor.getColumnIndexOrThrow("folderTitle"))

			// State 0 shows the overall title, 1 the general title, and any other state means a
			// named folder whose title must still exist in the calendar database.
			when (variableForMemoFolderState)
			{
				0 ->
				{
					remoteViews.setTextViewText(R.id.textViewTitleMemo, mResource.getString(R.string.overall))
				}

				1 ->
				{
					remoteViews.setTextViewText(R.id.textViewTitleMemo, mResource.getString(R.string.general))
				}

				else ->
				{
					val calendarDB = CalendarDatabase.getInstance(context)
					val memoFolderCursor = calendarDB?.getMemoFolderByTitle(variableForMemoFolderTitle)

					// When the calendar database yields a null cursor, the title text is left as
					// set by the layout.
					if (memoFolderCursor != null)
					{
						if (memoFolderCursor.count > 0)
						{
							remoteViews.setTextViewText(
								R.id.textViewTitleMemo,
								if (variableForMemoFolderTitle == "") mResource.getString(R.string.no_title_with_parentheses) else variableForMemoFolderTitle
							)
						}
						else
						{
							// The folder no longer exists: fall back to the general folder
							remoteViews.setTextViewText(R.id.textViewTitleMemo, mResource.getString(R.string.general))

							// Rewrites the settings row to state 1 with a null title, so the next
							// build takes the general branch.
							SettingDatabase.getInstance(context)?.updateMemoFolder(appWidgetId, null, 1)
						}

						memoFolderCursor.close()
					}
				}
			}
		}

		memoCursor?.close()

		val intentForWidgetService = Intent(context, WidgetServiceMemo::class.java)
		// Data is "content:" plus seed + id; for seed 1000 and widget 7 it is content:1007,
		// different per widget and per build.
		intentForWidgetService.setData(Uri.fromParts("content", (requestCodeSeed + appWidgetId).toString(), null))
		intentForWidgetService.putExtra("colorItem", colorItem)
		intentForWidgetService.putExtra("fontSizeMemoContent", fontSizeMemoContent)
		intentForWidgetService.putExtra("folderState", variableForMemoFolderState)
		intentForWidgetService.putExtra("folderTitle", variableForMemoFolderTitle)
		remoteViews.setRemoteAdapter(R.id.listView, intentForWidgetService)

		// computeRequestCode(appWidgetId, -1) gives -701 for widget 7; the template below uses -2,
		// so the two launcher PendingIntents do not replace each other.
		val requestCode2 = -1
		val intentToLaunchLauncher =
			Intent(context, LauncherActivity2::class.java).apply {
				putExtra("whereFromOutside", 1)
				putExtra("folderState", variableForMemoFolderState)
				putExtra("folderTitle", variableForMemoFolderTitle)
			}
		val pendingIntentToLaunchLauncher = PendingIntent.getActivity(
			context,
			computeRequestCode(appWidgetId, requestCode2),
			intentToLaunchLauncher,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)
		remoteViews.setOnClickPendingIntent(
			R.id.linearLayoutListViewForm,
			pendingIntentToLaunchLauncher
		)

		val requestCode3 = -2
		val myIntentToLaunchLauncher =
			Intent(context, LauncherActivity2::class.java).apply {
				putExtra("whereFromOutside", 1)
				putExtra("folderState", variableForMemoFolderState)
				putExtra("folderTitle", variableForMemoFolderTitle)
			}
		// The template intent carries the URI form of the plain launcher intent as its data, which
		// the plain click intent does not.
		myIntentToLaunchLauncher.setData(Uri.parse(intentToLaunchLauncher.toUri(Intent.URI_INTENT_SCHEME)))
		// List item clicks merge the fill-in intents set by the memo service into this template.
		remoteViews.setPendingIntentTemplate(
			R.id.listView,
			PendingIntent.getActivity(
				context,
				computeRequestCode(appWidgetId, requestCode3),
				myIntentToLaunchLauncher,
				PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
			)
		)

		val intentToSelectFolderMemo = Intent(context, ActivityForSelectFolderMemo::class.java).apply {
			putExtra("appWidgetId", appWidgetId)
		}
		// Uses appWidgetId as request code; daily mode uses the same number for the date picker,
		// but the target activities differ, so the PendingIntents stay distinct.
		remoteViews.setOnClickPendingIntent(R.id.textViewTitleMemo, PendingIntent.getActivity(context, appWidgetId, intentToSelectFolderMemo, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

		val intentForAddingMemo = Intent(context, AddMemo2::class.java)
		intentForAddingMemo.putExtra("addOrModify", "add")
		intentForAddingMemo.putExtra("fromAppWidget", true)
		intentForAddingMemo.putExtra("folderState", variableForMemoFolderState)
		intentForAddingMemo.putExtra("folderTitle", variableForMemoFolderTitle)
		// Differs by one from the daily add button's code (appWidgetId - 1259010), so each mode
		// has its own add PendingIntent.
		val requestCode6 = appWidgetId - 1259011
		remoteViews.setOnClickPendingIntent(R.id.imageViewAdd, PendingIntent.getActivity(context, requestCode6, intentForAddingMemo, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
	}


	// Shows the stored date for the widget, wires date picking and previous/next/today broadcasts,
	// and binds WidgetServiceScheduleDaily, or shows a message when calendar permission is missing
	// in calendar mode.
	private suspend fun populateDailySection(context : Context, remoteViews : RemoteViews, appWidgetId : Int)
	{
		// Midnight today in the default time zone; it is compared with the stored date below.
		val today = Calendar.getInstance()
		today[Calendar.HOUR_OF_DAY] = 0
		today[Calendar.MINUTE] = 0
		today[Calendar.SECOND] = 0
		today[Calendar.MILLISECOND] = 0

		remoteViews.setViewVisibility(R.id.relativeLayoutMemoTitle, View.GONE)
		remoteViews.setViewVisibility(R.id.relativeLayoutDailyTitle, View.VISIBLE)

		var millisecondsSinceUtcEpoch : Long
		val settingDB = SettingDatabase.getInstance(context)
		val dailyScheduleCursor = settingDB?.getDailySchedules(appWidgetId)

		// No stored row means the widget starts on today at midnight, and that value is written
		// back.
		if (dailyScheduleCursor == null || dailyScheduleCursor.count <= 0)
		{
			millisecondsSinceUtcEpoch = today.timeInMillis
			SettingDatabase.getInstance(context)?.insertDailySchedule(appWidgetId, millisecondsSinceUtcEpoch)
		}
		else
		{
			millisecondsSinceUtcEpoch =
				dailyScheduleCursor.getLong(dailyScheduleCursor.getColumnIndexOrThrow("date"))
		}

		dailyScheduleCursor?.close()

		val widgetDate = Calendar.getInstance()
		widgetDate.setTimeInMillis(millisecondsSinceUtcEpoch)
		// Passes the zero-based Calendar.MONTH as read, while the ISO date below adds 1.
		val monthDayFormat = formatMonthDayBestPattern(widgetDate.get(Calendar.MONTH), widgetDate.get(Calendar.DATE))
		remoteViews.setTextViewText(R.id.textViewMonthDay, monthDayFormat)

		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		val weekDay = calendarHelper?.weekdayNameByIndex(widgetDate.get(Calendar.DAY_OF_WEEK))
		remoteViews.setTextViewText(R.id.textViewWeek, weekDay)
		remoteViews.setFloat(R.id.textViewMonthDay, "setTextSize", fontSizeMonthDay)
		remoteViews.setFloat(R.id.textViewWeek, "setTextSize", fontSizeWeek)

		val intentForLaunchAppWidgetDatePickerDaily = Intent(context, ActivityForLaunchDatePickerForAppWidgetDaily::class.java)
		val flag = withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
		intentForLaunchAppWidgetDatePickerDaily.putExtra("appWidgetId", appWidgetId)
		remoteViews.setOnClickPendingIntent(
			R.id.relativeLayoutDailyDate,
			PendingIntent.getActivity(
				context, appWidgetId, intentForLaunchAppWidgetDatePickerDaily, flag
			)
		)

		// Both buttons send broadcasts to WidgetProviderDailyAndMemo, which handles the date
		// change.
		remoteViews.setOnClickPendingIntent(R.id.imageViewPreviousDay, createActionIntent(context, appWidgetId, "my.appWidget.action.PREVIOUS_DATE"))
		remoteViews.setOnClickPendingIntent(R.id.imageViewNextDay, createActionIntent(context, appWidgetId, "my.appWidget.action.NEXT_DATE"))
		remoteViews.setInt(R.id.textViewWeek, "setTextColor", colorTitle)
		remoteViews.setInt(R.id.textViewMonthDay, "setTextColor", colorTitle)
		remoteViews.setInt(R.id.textViewLunarMonthDay, "setTextColor", colorTitle)
		remoteViews.setInt(R.id.textViewCannotAccessGoogleCalendarTitle, "setTextColor", colorItem)

		// For widget 12 this gives -1203; the list template later uses -4.
		val requestCode2 = -3
		val intentToLaunchLauncher3 =
			Intent(context, LauncherActivity2::class.java).apply {
				putExtra("whereFromOutside", 0)
				putExtra("appWidgetDate", millisecondsSinceUtcEpoch)
			}
		val pendingIntentToLaunchLauncher3 = PendingIntent.getActivity(context, computeRequestCode(appWidgetId, requestCode2), intentToLaunchLauncher3, flag)
		remoteViews.setOnClickPendingIntent(
			R.id.linearLayoutListViewForm,
			pendingIntentToLaunchLauncher3
		)

		// currentCalendar 1 selects the external calendar, which changes both the add action and
		// the permission check below.
		val prefDB = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
		val intentForAddingSchedule =
			if (prefDB.getInt("currentCalendar", 0) == 1) {
				createAddScheduleIntent(context)
			} else {
				Intent(context, AddTaskMaterial::class.java).apply {
					putExtra("addOrModify", "add")
				}
			}
		// Both branches yield the year, month and day of the widget date, since the first applies
		// only when that date equals today.
		if ((widgetDate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
			&& (widgetDate.get(Calendar.MONTH) == today.get(Calendar.MONTH))
			&& (widgetDate
				.get(Calendar.DATE) == today.get(Calendar.DATE)))
		{
			// Calendar.MONTH is zero-based, so March arrives as 2 and is passed as 3.
			intentForAddingSchedule.putExtra("savedTaskDate", calendarHelper!!.formatIsoDate(
				today.get(Calendar.YEAR),
				today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DATE)
			))
		}
		else
		{
			intentForAddingSchedule.putExtra("savedTaskDate", calendarHelper!!.formatIsoDate(
				widgetDate.get(Calendar.YEAR),
				widgetDate.get(Calendar.MONTH) + 1,
				widgetDate.get(Calendar.DATE)
			))
		}

		intentForAddingSchedule.putExtra("fromAppWidget", true)

		val requestCode5 = appWidgetId - 1259010
		remoteViews.setOnClickPendingIntent(
			R.id.imageViewAdd,
			PendingIntent.getActivity(context, requestCode5, intentForAddingSchedule, flag)
		)

		// In calendar mode without READ_CALENDAR the list is hidden, the message is shown, and no
		// remote adapter or item template is attached.
		if (prefDB.getInt("currentCalendar", 0) == 1
			&& ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
		{
			remoteViews.setViewVisibility(R.id.listView, View.GONE)
			remoteViews.setViewVisibility(R.id.textViewCannotAccessGoogleCalendarTitle, View.VISIBLE)
			remoteViews.setTextViewText(
				R.id.textViewCannotAccessGoogleCalendarTitle,
				mResource.getString(R.string.cannot_access_google_calendar_title)
			)
		}
		else
		{
			val intentForWidgetService = Intent(context, WidgetServiceScheduleDaily::class.java)
			// Same seed-plus-id data as in memo mode, so the daily adapter is also treated as new
			// on each build.
			intentForWidgetService.setData(Uri.fromParts("content", (requestCodeSeed + appWidgetId).toString(), null))
			intentForWidgetService.putExtra("appWidgetId", appWidgetId)
			intentForWidgetService.putExtra("appWidgetDate", millisecondsSinceUtcEpoch)
			intentForWidgetService.putExtra("colorItem", colorItem)
			intentForWidgetService.putExtra("colorLunarDate", colorLunarDate)
			intentForWidgetService.putExtra("fontSizeDailyContent", fontSizeDailyContent)
			intentForWidgetService.putExtra("fontSizeDailyDateTime", fontSizeDailyDateTime)
			intentForWidgetService.putExtra("colorSunday", colorSunday)  // 일요일 글자 색상값 전달
			intentForWidgetService.putExtra("opacityFontAndIcon", opacityFontAndIcon)  // 글자 및 아이콘 투명도 전달
			// The list is made visible here because a previous build without permission may have
			// hidden it.
			remoteViews.setRemoteAdapter(R.id.listView, intentForWidgetService)
			remoteViews.setViewVisibility(R.id.listView, View.VISIBLE)
			remoteViews.setViewVisibility(R.id.textViewCannotAccessGoogleCalendarTitle, View.GONE)

			val requestCode4 = -4
			val intentToLaunchLauncher =
				Intent(context, LauncherActivity2::class.java).apply {
					putExtra("whereFromOutside", 0)
					putExtra("appWidgetDate", millisecondsSinceUtcEpoch)
				}
			// Gets the URI form of the plain launcher intent as data, as in memo mode.
			intentToLaunchLauncher.setData(Uri.parse(intentToLaunchLauncher3.toUri(Intent.URI_INTENT_SCHEME)))
			remoteViews.setPendingIntentTemplate(
				R.id.listView,
				PendingIntent.getActivity(context, computeRequestCode(appWidgetId, requestCode4), intentToLaunchLauncher, flag)
			)
		}

		// Exact millisecond equality, so a stored date not at local midnight today always shows
		// the today button.
		if (today.getTimeInMillis() == millisecondsSinceUtcEpoch)
		{
			remoteViews.setViewVisibility(R.id.imageViewToday, View.GONE)
		}
		else
		{
			remoteViews.setViewVisibility(R.id.imageViewToday, View.VISIBLE)
			remoteViews.setOnClickPendingIntent(R.id.imageViewToday, createActionIntent(context, appWidgetId, "my.appWidget.action.TODAY"))
		}
	}


	// Returns null for a null drawable; otherwise draws it at its intrinsic size into a new
	// ARGB_8888 bitmap, tinted and faded.
	private fun createTintedBitmap(drawable : Drawable?, tintColor : Int, alpha : Int) : Bitmap?
	{
		return if (drawable != null)
		{
			val bitmap = Bitmap.createBitmap(
				drawable.intrinsicWidth,
				drawable.intrinsicHeight,
				Bitmap.Config.ARGB_8888
			)
			val canvas = Canvas(bitmap)
			drawable.setBounds(0, 0, canvas.width, canvas.height)
			// SRC_ATOP keeps the drawable's shape and coverage but replaces its colors with
			// tintColor.
			drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
				tintColor,
				BlendModeCompat.SRC_ATOP
			)
			drawable.alpha = alpha
			drawable.draw(canvas)
			bitmap
		}
		else
		{
			null
		}
	}


	// All three actions use appWidgetId as request code; the action string is part of
	// Intent.filterEquals, so previous, next and today each get their own PendingIntent.
	private fun createActionIntent(context : Context, appWidgetId : Int, action : String) : PendingIntent
	{
		val intent = Intent(context, WidgetProviderDailyAndMemo::class.java)
		intent.setAction(action)
		intent.putExtra("appWidgetId", appWidgetId)

		return PendingIntent.getBroadcast(context, appWidgetId, intent, withImmutableFlag(null))
	}


	private fun computeRequestCode(appWidgetId : Int, offset : Int) : Int
	{
		// Each widget gets its own block of 100 codes, for example id 7 with offset = -3 gives
		// -703. Callers pass offset from -1 to -4, so targets of different widgets stay distinct.
		// An offset of -100 or lower would overlap the next widget's block.
		return appWidgetId * 100 * -1 + offset
	}
}
