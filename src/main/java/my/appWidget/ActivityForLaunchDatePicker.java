/*
 * Lets the user choose the day a daily widget shows, using a date dialog. onCreate reads the
 * widget id from the launching intent and calls showDatePicker. showDatePicker seeds the dialog
 * with the stored day, or with today when the stored value is -1 or no row exists. On OK, the
 * picked day is saved as midnight millis; a calendar type 3 pick is converted first. The widget's
 * views are then rebuilt and pushed, and RESULT_OK is set. Any dismissal of the dialog finishes
 * the activity.
 */
package my.appWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

import com.rey.material.dialog.ColorDialogBuilder;
import com.rey.material.dialog.ColorTheme;
import my.dialog.CalendarItem;
import my.Frank.BaseActivity2;
import my.Frank.CalendarConverter;
import my.Frank.R;
import my.Frank.util.CalendarDate;
import my.Frank.util.CalendarHelper;
import my.database.WidgetDatabase;
import my.theme.ThemeColors;

public class ActivityForLaunchDatePicker extends BaseActivity2 {
    
    CalendarHelper themeHelper;
    
    /**
     * Read from EXTRA_APPWIDGET_ID in onCreate, and INVALID_APPWIDGET_ID when the extra is absent;
     * it keys both the database row and the widget update.
     */
    int appWidgetId;
    ThemeColors settings;
    Resources resources;
    Intent intent;
    
    private void showDatePicker() {
        getIntent();
        
        // Starts as today at 00:00:00.000; only its year, month and day reach the dialog.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
        selectedCalendar.set(Calendar.MINUTE, 0);
        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);
        Cursor cursorDate = WidgetDatabase.getInstance(ActivityForLaunchDatePicker.this).getDailyDate(appWidgetId);
        if (cursorDate.getCount() > 0) {
            // A stored -1 means no day has been chosen, so the dialog opens on today.
            if (cursorDate.getLong(cursorDate.getColumnIndexOrThrow("date")) != -1) {
                selectedCalendar.setTimeInMillis(
                        cursorDate.getLong(cursorDate.getColumnIndexOrThrow("date")));
            }
        }
        cursorDate.close();
        
        // Bit flags for CalendarDayItem: 4 is added only when a configuration exists and its
        // locale string starts with "ko", e.g. "ko_KR".
        int flags = 0;
        
        if (getConfiguration(ActivityForLaunchDatePicker.this) != null &&
                getConfiguration(ActivityForLaunchDatePicker.this).locale.toString().substring(0, 2).equals("ko")) {
            flags |= 4;
        }
        
        // The dialog opens on the seeded year, 0-based month and day of month.
        ColorDialogBuilder.Builder calendarDayItem =
                new CalendarItem.CalendarDayItem(settings.dialogTheme, selectedCalendar.get(Calendar.YEAR),
                        selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH),
                        flags, false) {
                    @Override
                    protected ColorDialogBuilder onBuild(Context appContext, int finalCalendarType) {
                        return super.onBuild(appContext, finalCalendarType);
                    }
                    
                    @Override
                    public void onPositiveActionClicked(ColorTheme context) {
                        // The dialog instance is the CalendarItem holding the picked date and the
                        // calendar type.
                        CalendarItem calendarItem = (CalendarItem) context.getDialogInstance();
                        CalendarDate calendarDate = calendarItem.getCalendarDate();
                        boolean isLeapMonth = calendarDate.isLeapMonth();
                        
                        int year, month, date;
                        
                        // Other types are used as they are, with the month already 0-based. For
                        // type 3, the converter gets a 1-based month and its "year-month-day"
                        // result is split on "-". For example, "2024-03-05" gives year 2024, month
                        // 2 (Calendar's 0-based March) and date 5.
                        if (calendarItem.getCalendarType() != 3) {
                            year = calendarDate.getYear();
                            month = calendarDate.getMonth();
                            date = calendarDate.getDay();
                        } else {
                            CalendarConverter converter =
                                    new CalendarConverter();
                            String solarDate =
                                    converter.convertDate(calendarDate.getYear(), calendarDate.getMonth() + 1,
                                            calendarDate.getDay(), isLeapMonth);
                            year = Integer.parseInt(solarDate.split("-")[0]);
                            month = Integer.parseInt(solarDate.split("-")[1]) - 1;
                            date = Integer.parseInt(solarDate.split("-")[2]);
                        }
                        
                        // Calendar.set keeps the milliseconds from getInstance, so they are
                        // cleared to make the stored value exactly midnight.
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, date, 0, 0, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        
                        // Overwrites the stored day; the next showDatePicker seeds from it.
                        WidgetDatabase.getInstance(ActivityForLaunchDatePicker.this).updateDailyDate(appWidgetId,
                                cal.getTimeInMillis());
                        
                        Log.d("afl", "appWidgetId:" + appWidgetId + " " + cal.get(Calendar.YEAR) +
                                "-" +
                                (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
                        
                        // Rebuilds this widget's views after the write and pushes them at once.
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
                                ActivityForLaunchDatePicker.this);
                        RemoteViews remoteViews = new WidgetRemoteViewsBuilder().build(
                                ActivityForLaunchDatePicker.this, appWidgetId);
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        
                        // Replaces the RESULT_CANCELED set in onCreate; this click can only happen
                        // after onCreate has returned.
                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        ActivityForLaunchDatePicker.this.setResult(RESULT_OK, resultValue);
                        
                        super.onPositiveActionClicked(context);
                    }
                    
                    @Override
                    public void onNegativeActionClicked(ColorTheme context) {
                        super.onNegativeActionClicked(context);
                    }
                };
        
        
        calendarDayItem.setPositiveText(resources.getString(R.string.ok))
                .setNegativeText(resources.getString(R.string.cancel));
        ColorTheme colorTheme =
                ColorTheme.newInstance(calendarDayItem);
        // OK, cancel or back all end the activity here.
        colorTheme.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        colorTheme.show(getSupportFragmentManager(), null);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever it applies is in place before the base class
        // sets up the activity.
        themeHelper = new CalendarHelper(this);
        themeHelper.applyTheme();
        
        super.onCreate(savedInstanceState);
        settings = new ThemeColors(this);
        resources = getResources();
        intent = getIntent();
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        
        Log.d("appWidgetIdCheck", "ActivityForLaunchDatePicker: " + appWidgetId);
        showDatePicker();
        
        // Default result, kept when the dialog is cancelled or dismissed without OK.
        setResult(RESULT_CANCELED);
    }
}
