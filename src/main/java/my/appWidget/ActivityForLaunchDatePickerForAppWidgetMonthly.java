/*
 * Lets the user choose the month a monthly widget shows, using a date dialog. onCreate reads the
 * widget id and opens the dialog. The dialog is seeded from the stored monthly value, or from
 * today when that value is -1 or no row exists. On OK, only a month is saved, as midnight on its
 * first day. An ACTION_APPWIDGET_UPDATE broadcast for the widget id is then sent to
 * WidgetCalendar_44 rather than building views here. Dismissing the dialog by any path finishes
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

import java.util.Calendar;

import com.rey.material.dialog.ColorDialogBuilder;
import com.rey.material.dialog.ColorTheme;
import my.dialog.CalendarItem;
import my.Frank.BaseActivity2;
import my.Frank.CalendarConverter;
import my.Frank.R;
import my.Frank.WidgetCalendar_44;
import my.Frank.util.CalendarDate;
import my.Frank.util.CalendarHelper;
import my.database.WidgetDatabase;
import my.theme.ThemeColors;

public class ActivityForLaunchDatePickerForAppWidgetMonthly extends BaseActivity2 {
    
    CalendarHelper themeHelper;
    
    /**
     * Read from EXTRA_APPWIDGET_ID in onCreate, and INVALID_APPWIDGET_ID when the extra is absent.
     */
    int appWidgetId;
    ThemeColors settings;
    Resources resources;
    Intent intent;
    
    private void showDatePicker() {
        getIntent();
        
        // Today at 00:00:00.000 unless a stored value replaces it.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
        selectedCalendar.set(Calendar.MINUTE, 0);
        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);
        Cursor cursorDate = WidgetDatabase.getInstance(ActivityForLaunchDatePickerForAppWidgetMonthly.this).getMonthlyDate(appWidgetId);
        if (cursorDate.getCount() > 0) {
            // A stored -1 marks no saved month, so the dialog opens on today.
            if (cursorDate.getLong(cursorDate.getColumnIndexOrThrow("date")) != -1) {
                selectedCalendar.setTimeInMillis(
                        cursorDate.getLong(cursorDate.getColumnIndexOrThrow("date")));
            }
        }
        cursorDate.close();
        
        // The flags are fixed at 5 here, with no locale check.
        int flags = 0;
        flags |= 5;
        
        // The dialog still takes a full date. Because the stored value is always the 1st, a saved
        // month reopens on its first day.
        ColorDialogBuilder.Builder calendarDayItem =
                new CalendarItem.CalendarDayItem(settings.dialogTheme, selectedCalendar.get(Calendar.YEAR),
                        selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH),
                        flags, false) {
                    @Override
                    protected ColorDialogBuilder onBuild(Context appContext, int finalCalendarType) {
                        return super.onBuild(appContext, finalCalendarType);
                    }
                    
                    // Only the year and month of the pick are stored. A calendar type 3 pick is
                    // first converted as a whole date, and the year and month of the result are
                    // used.
                    @Override
                    public void onPositiveActionClicked(ColorTheme context) {
                        CalendarItem calendarItem = (CalendarItem) context.getDialogInstance();
                        CalendarDate calendarDate = calendarItem.getCalendarDate();
                        boolean isLeapMonth = calendarDate.isLeapMonth();
                        
                        int year, month;
                        // getMonth is already 0-based here, as Calendar.set expects.
                        if (calendarItem.getCalendarType() != 3) {
                            year = calendarDate.getYear();
                            month = calendarDate.getMonth();
                        } else {
                            // The converter takes a 1-based month and returns "year-month-day".
                            String solarDate = new CalendarConverter().convertDate(calendarDate.getYear(),
                                    calendarDate.getMonth() + 1, calendarDate.getDay(), isLeapMonth);
                            // For example, a result of "2024-03-05" gives year 2024 and month 2;
                            // the day part is dropped.
                            year = Integer.parseInt(solarDate.split("-")[0]);
                            month = Integer.parseInt(solarDate.split("-")[1]) - 1;
                        }
                        
                        Calendar cal = Calendar.getInstance();
                        // The day is pinned to 1, so every pick within a month stores the same
                        // value. For example, 17 March 2024 becomes 1 March 2024 00:00.
                        // Milliseconds are cleared next because set keeps them.
                        cal.set(year, month, 1, 0, 0, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        
                        // The next showDatePicker seeds from this value.
                        WidgetDatabase.getInstance(ActivityForLaunchDatePickerForAppWidgetMonthly.this).updateMonthlyDate(appWidgetId,
                                cal.getTimeInMillis());
                        
                        // An explicit broadcast to WidgetCalendar_44 carrying the update action
                        // and this widget id.
                        Intent intent = new Intent(ActivityForLaunchDatePickerForAppWidgetMonthly.this, WidgetCalendar_44.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        sendBroadcast(intent);
                        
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
        // Dismissal after OK, cancel or back finishes the activity.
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
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        
        Log.d("appWidgetIdCheck", "ActivityForLaunchDatePickerForAppWidgetMonthly: " + appWidgetId);
        showDatePicker();
        
        // Nothing in this activity sets RESULT_OK, so it finishes with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }
}
