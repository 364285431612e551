/*
 * Backs a form for creating or editing one anniversary: its text, a Gregorian or lunar calendar
 * choice, a repeat rule, a date and an optional reminder. onCreate binds and themes the views,
 * then calls setupGregorianSpinner. That method fills the spinners, then either seeds today's date
 * (add mode) or loads a stored row (edit mode), chosen by the intent's addState extra. It then
 * copies the resulting state into the original* fields. The year, month, day, leapMonth and alarm
 * fields are working state updated by the spinners, the date dialog and the alarm picker;
 * saveAnniversary turns them into the stored date and alarm strings. After each save, saveWithDate
 * and its helpers may register an alarm plus a type-3 notification row, and hasChanges compares
 * the form with the snapshot so leaving can offer to save first.
 */
package my.Frank;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;

import java.util.Calendar;

import my.database.AnniversaryDatabase;
import my.database.WidgetDatabase;
import my.dialog.AlarmTimePicker;
import my.dialog.CalendarItem;
import my.Frank.util.AdLoader;
import my.Frank.util.CalendarDate;
import my.Frank.util.CalendarHelper;
import my.Frank.util.RefreshFlags;
import my.Frank.util.ViewUtils;
import my.theme.ThemeColors;
import my.widget.MaterialSpinner;

public class AddAnniversaryMaterial extends BaseActivity2 implements View.OnClickListener, MaterialSpinner.OnItemClickListener {
    /**
     * year, month and day hold the date being edited; month is kept 1-based, and every
     * Calendar.set and clampDay call passes month - 1.
     */
    int year;
    int month;
    int day;
    /**
     * Set for a lunar date in a leap month; when true the lunar repeat list gets a third item (the
     * leap-month cycle), which shifts the indices saveAnniversary and loadAnniversary map to
     * dateState codes.
     */
    boolean leapMonth = false;
    /**
     * alarmHour and alarmMinute form the reminder time, and alarmDay its day offset; a stored
     * alarmDay of -1 means no reminder, and saveAnniversary also writes -1 when the last alarm
     * item is selected.
     */
    int alarmHour = 9;
    int alarmMinute = 0;
    int alarmDay = -1;
    /**
     * Caret position captured when voice input starts; onActivityResult splices the recognized
     * phrase in at this index, so it must not exceed the text length when the result arrives.
     */
    int voiceInsertPosition = 0;
    Resources resources;
    ThemeColors themeColors;
    /**
     * Item text color chosen by applyTheme and passed to every ColorSpinnerAdapter, so it has to
     * be set before any spinner is filled.
     */
    int textColor;
    /**
     * These original* values are the snapshot taken after setup; hasChanges compares the live form
     * against them to decide whether closing needs a save prompt.
     */
    String originalContents;
    String originalDate;
    int originalCalendarType;
    int originalRepeat;
    int originalAlarmDay;
    int originalHour;
    int originalMinute;
    boolean originalNoReminder;
    /**
     * Root width at the last ad load; onGlobalLayout reloads the ad only when the current width
     * differs from this value.
     */
    int lastLayoutWidth;
    CalendarHelper calendarHelper;
    /**
     * Instance used for toSolarDate conversions; static helpers such as getLunarMonthDays are
     * called on the class directly.
     */
    CalendarConverter lunarHelper;
    LinearLayout rootLayout;
    LinearLayout contentsLayout;
    LinearLayout gregorianOrLunarLayout;
    LinearLayout repeatLayout;
    LinearLayout dateLayout;
    LinearLayout alarmLayout;
    LinearLayout bottomBarLayout;
    LinearLayout adsLayout;
    EditText contentsEdit;
    MaterialSpinner gregorianOrLunarSpinner;
    MaterialSpinner repeatSpinner;
    MaterialSpinner alarmSpinner;
    Button dateButton;
    TextView addText;
    ImageView contentsIcon;
    ImageView gregorianIcon;
    ImageView repeatIcon;
    ImageView dateIcon;
    ImageView alarmIcon;
    ImageView closeIcon;
    ImageButton showAlarmPicker;

    /**
     * Closes at once when nothing differs from the snapshot; otherwise a confirmation dialog
     * offers to save before closing.
     */
    private void confirmExit() {
        if(this.hasChanges()) {
            com.rey.material.a.d.a_2 listener = new com.rey.material.a.d.a_2(this.themeColors.dialogTheme) {
                @Override
                protected void a(com.rey.material.a.b_2 dialog) {
                }

                // Callback b closes without saving; callback a saves and then closes. Each hands
                // the state on to the superclass afterwards.
                @Override
                public void b(com.rey.material.a.c newState) {
                    AddAnniversaryMaterial.this.finishWithResult();
                    super.b(newState);
                }

                @Override
                public void a(com.rey.material.a.c newState) {
                    AddAnniversaryMaterial.this.saveAnniversary();
                    AddAnniversaryMaterial.this.finishWithResult();
                    super.a(newState);
                }
            };
            // The prompt text and both button labels come from string resources; the dialog is
            // shown through the support fragment manager without a tag.
            listener.d(this.resources.getString(my.Frank.R.string.confirm_save)).b(this.resources.getString(my.Frank.R.string.yes)).c(this.resources.getString(my.Frank.R.string.no));
            com.rey.material.a.c.a(listener).show(this.getSupportFragmentManager(), (String)null);
        } else {
            this.finishWithResult();
        }

    }

    /**
     * Sets result code 0 with the launch intent only when nothing was saved, so the result -1 set
     * by saveAnniversary is not overwritten before the activity finishes.
     */
    private void finishWithResult() {
        closeRequested = true;
        if(!saved) {
            this.setResult(0, launchIntent);
        }

        this.finish();
    }

    /**
     * Any single difference counts: the text, the calendar type, the repeat index, the date as
     * displayed on the button rather than the numeric fields, the three alarm values, or whether
     * the last alarm item (no reminder) is selected.
     */
    private boolean hasChanges() {
        return !this.originalContents.equals(this.contentsEdit.getText().toString()) || this.originalCalendarType != this.gregorianOrLunarSpinner.getSelectedItemPosition() || this.originalRepeat != this.repeatSpinner.getSelectedItemPosition() || !this.originalDate.equals(this.dateButton.getText().toString()) || this.originalAlarmDay != this.alarmDay || this.originalHour != this.alarmHour || this.originalMinute != this.alarmMinute || this.originalNoReminder != (this.alarmSpinner.getSelectedItemPosition() == this.alarmSpinner.getAdapter().getCount() - 1);
    }

    /**
     * Encodes the form into a date string plus dateState code and an alarm string, then inserts a
     * new row in add mode or replaces the stored row in edit mode.
     */
    private void saveAnniversary() {
        String date = "";
        int dateState = 2;
        String alarm = "";
        Cursor widgetReloader;
        Cursor alarmCursor;
        // dateState by selection: Gregorian yearly is 0 with "MM-DD", Gregorian monthly 1 with
        // "DD", Gregorian once 2 with "YYYY-MM-DD". Every lunar branch writes the full year. For
        // example, month 3, day 7, yearly gives "03-07"; year 2024, month 11, day 5, once gives
        // "2024-11-05".
        switch(this.gregorianOrLunarSpinner.getSelectedItemPosition()) {
            case 0:
                switch(this.repeatSpinner.getSelectedItemPosition()) {
                    case 0:
                        if(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 1) {
                            date = date + this.year + "-";
                        }

                        // Month and day are padded to two digits, so stored dates have a fixed
                        // width and compare as strings against todayText in saveWithDate.
                        if(this.month < 10) {
                            date = date + "0" + this.month;
                        } else {
                            date = date + this.month;
                        }

                        date = date + "-";
                        if(this.day < 10) {
                            date = date + "0" + this.day;
                        } else {
                            date = date + this.day;
                        }

                        dateState = 0;
                        break;
                    case 1:
                        if(this.day < 10) {
                            date = date + "0" + this.day;
                        } else {
                            date = date + this.day;
                        }

                        dateState = 1;
                        break;
                    case 2:
                        date = date + this.year + "-";
                        if(this.month < 10) {
                            date = date + "0" + this.month;
                        } else {
                            date = date + this.month;
                        }

                        date = date + "-";
                        if(this.day < 10) {
                            date = date + "0" + this.day;
                        } else {
                            date = date + this.day;
                        }

                        dateState = 2;
                        break;
                    default:
                        date = "";
                        dateState = 0;
                }
                break;
            case 1:
                // Three repeat items means the leap-month list is active: index 1 (leap cycle)
                // stores dateState 3, and index 2 (once) keeps the initial value 2. With the
                // two-item list, index 1 (once) stores 2.
                if(this.repeatSpinner.getAdapter().getCount() == 3) {
                    switch(this.repeatSpinner.getSelectedItemPosition()) {
                        case 0:
                            if(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 1) {
                                date = date + this.year + "-";
                            }

                            if(this.month < 10) {
                                date = date + "0" + this.month;
                            } else {
                                date = date + this.month;
                            }

                            date = date + "-";
                            if(this.day < 10) {
                                date = date + "0" + this.day;
                            } else {
                                date = date + this.day;
                            }

                            dateState = 0;
                            break;
                        case 1:
                        case 2:
                            date = date + this.year + "-";
                            if(this.month < 10) {
                                date = date + "0" + this.month;
                            } else {
                                date = date + this.month;
                            }

                            date = date + "-";
                            if(this.day < 10) {
                                date = date + "0" + this.day;
                            } else {
                                date = date + this.day;
                            }

                            if(this.repeatSpinner.getSelectedItemPosition() == 1) {
                                dateState = 3;
                            } else if(this.repeatSpinner.getSelectedItemPosition() != 2) {
                                dateState = 0;
                            }
                            break;
                        default:
                            dateState = 0;
                    }
                } else {
                    switch(this.repeatSpinner.getSelectedItemPosition()) {
                        case 0:
                            if(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 1) {
                                date = date + this.year + "-";
                            }

                            if(this.month < 10) {
                                date = date + "0" + this.month;
                            } else {
                                date = date + this.month;
                            }

                            date = date + "-";
                            if(this.day < 10) {
                                date = date + "0" + this.day;
                            } else {
                                date = date + this.day;
                            }

                            dateState = 0;
                            break;
                        case 1:
                            date = date + this.year + "-";
                            if(this.month < 10) {
                                date = date + "0" + this.month;
                            } else {
                                date = date + this.month;
                            }

                            date = date + "-";
                            if(this.day < 10) {
                                date = date + "0" + this.day;
                            } else {
                                date = date + this.day;
                            }

                            dateState = 2;
                            break;
                        default:
                            date = "";
                            dateState = 0;
                    }
                }
                break;
            default:
                date = "";
                dateState = 0;
        }

        int savedAlarmDay;
        // The last alarm item is no reminder, so it forces -1 and leaves the alarm text empty
        // whatever alarmDay holds.
        if(this.alarmSpinner.getSelectedItemPosition() == this.alarmSpinner.getAdapter().getCount() - 1) {
            savedAlarmDay = -1;
        } else {
            savedAlarmDay = this.alarmDay;
        }

        if(savedAlarmDay != -1) {
            // The time is written as H:MM with an unpadded hour and a padded minute: hour 9,
            // minute 5 gives "9:05". loadAnniversary splits it back on the colon.
            alarm = alarm + this.alarmHour + ":";
            if(this.alarmMinute < 10) {
                alarm = alarm + "0" + this.alarmMinute;
            } else {
                alarm = alarm + this.alarmMinute;
            }
        }

        // Add mode: insert the row, try to register an alarm for it, flag the data as changed, set
        // result -1 and reschedule alarms. Setting saved keeps finishWithResult from replacing the
        // result with 0.
        if(this.launchIntent.getBooleanExtra("addState", true)) {
            AnniversaryDatabase.getInstance(this).addAnniversary(this.contentsEdit.getText().toString(), this.gregorianOrLunarSpinner.getSelectedItemPosition(), dateState, date, this.leapMonth, savedAlarmDay, alarm);
            this.saveWithDate(date);
            saved = true;
            RefreshFlags.dataChanged = true;
            this.setResult(-1, this.launchIntent);
            this.calendarHelper.scheduleAlarms(this, false);
            Toast.makeText(this, this.resources.getString(my.Frank.R.string.anniversary_has_been_added), 0).show();
        } else {
            // Edit mode replaces the record instead of updating it. Every dependent row keyed by
            // the old id (notifications, alarm records, logs, alarms) is deleted before the
            // anniversary itself, then the form is inserted as a new row.
            widgetReloader = AnniversaryDatabase.getInstance(this).getAnniversary(this.launchIntent.getIntExtra("anniversaryId", 0));
            if(widgetReloader.getCount() > 0) {
                alarmCursor = AnniversaryDatabase.getInstance(this).getAnniversaryAlarms(widgetReloader.getInt(widgetReloader.getColumnIndexOrThrow("id")));
                if(alarmCursor.getCount() > 0) {
                    // Each alarm of the old anniversary may own one type-3 notification, which is
                    // deleted by its id before the alarm rows themselves are removed.
                    do {
                        Cursor widgetReloader2 = AnniversaryDatabase.getInstance(this).getNotification(3, alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")));
                        if(widgetReloader2.getCount() > 0) {
                            AnniversaryDatabase.getInstance(this).deleteNotification((long)widgetReloader2.getInt(widgetReloader2.getColumnIndexOrThrow("id")));
                        }

                        widgetReloader2.close();
                    } while(alarmCursor.moveToNext());
                }

                alarmCursor.close();
                AnniversaryDatabase.getInstance(this).deleteAlarmRecords(widgetReloader.getInt(widgetReloader.getColumnIndexOrThrow("id")));
                AnniversaryDatabase.getInstance(this).deleteAlarmLogs(widgetReloader.getInt(widgetReloader.getColumnIndexOrThrow("id")));
                AnniversaryDatabase.getInstance(this).deleteAnniversaryAlarms(widgetReloader.getInt(widgetReloader.getColumnIndexOrThrow("id")));
                AnniversaryDatabase.getInstance(this).deleteNotifications(3, widgetReloader.getInt(widgetReloader.getColumnIndexOrThrow("id")));
                AnniversaryDatabase.getInstance(this).deleteAnniversary(widgetReloader.getInt(widgetReloader.getColumnIndexOrThrow("id")));
                // The same insert and saveWithDate sequence as add mode follows, so saveWithDate
                // again picks up the row just inserted as the last one.
                AnniversaryDatabase.getInstance(this).addAnniversary(this.contentsEdit.getText().toString(), this.gregorianOrLunarSpinner.getSelectedItemPosition(), dateState, date, this.leapMonth, savedAlarmDay, alarm);
                this.saveWithDate(date);
                this.calendarHelper.scheduleAlarms(this, false);
                this.closeRequested = true;
                RefreshFlags.dataChanged = true;
                this.setResult(-1, this.launchIntent);
                Toast.makeText(this, this.resources.getString(my.Frank.R.string.anniversary_editing_has_been_completed), 0).show();
                // Unlike add mode, edit mode hides the keyboard and finishes the activity right
                // after saving.
                this.calendarHelper.hideKeyboard(this, this.getCurrentFocus().getApplicationWindowToken());
                widgetReloader.close();
                this.finish();
            } else {
                // When the anniversary id no longer matches a row, nothing is written and the
                // screen stays open.
                widgetReloader.close();
            }
        }

    }

    // Registers the alarm of the newly saved anniversary right away when it falls on today
    private void saveWithDate(String dateString) {
        // The last row of getAnniversaries is treated as the row just inserted, so this must run
        // directly after addAnniversary.
        Cursor alarmCursor = AnniversaryDatabase.getInstance(this).getAnniversaries();
        if(alarmCursor.getCount() > 0) {
            Calendar now = Calendar.getInstance();
            String yearText = Integer.toString(now.get(1));
            String monthText;
            if(now.get(2) + 1 < 10) {
                monthText = "0" + (now.get(2) + 1);
            } else {
                monthText = Integer.toString(now.get(2) + 1);
            }

            // todayText has the same padded YYYY-MM-DD form as the stored full dates, so plain
            // string equality decides whether an entry falls on today.
            String todayText = yearText + "-" + monthText + "-" + (now.get(5) < 10 ? "0" + now.get(5) : Integer.toString(now.get(5)));
            alarmCursor.moveToLast();
            // Yearly entries go to insertAlarmIfToday. Gregorian monthly matches today's year and
            // month plus the stored day, and lunar leap-cycle entries convert this year's lunar
            // date to solar. One-time entries go to insertAlarm whatever today's date is.
            switch(this.gregorianOrLunarSpinner.getSelectedItemPosition()) {
                case 0:
                    switch(this.repeatSpinner.getSelectedItemPosition()) {
                        case 0:
                            this.insertAlarmIfToday(todayText, yearText, alarmCursor);
                            break;
                        case 1:
                            // A stored day of "07" matches on the seventh of any month, because
                            // today's year and month are put in front of it.
                            if(todayText.equals(yearText + "-" + monthText + "-" + alarmCursor.getString(alarmCursor.getColumnIndexOrThrow("date")))) {
                                // The alarm just added is taken to be the last row of getAlarms; a
                                // type-3 notification dated today is attached to it, and the
                                // anniversary's notification is updated too.
                                AnniversaryDatabase.getInstance(this).addAlarm(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")));
                                Cursor widgetReloader = AnniversaryDatabase.getInstance(this).getAlarms();
                                if(widgetReloader.getCount() > 0) {
                                    widgetReloader.moveToLast();
                                    AnniversaryDatabase.getInstance(this).addNotification(3, widgetReloader.getInt(widgetReloader.getColumnIndexOrThrow("id")), todayText);
                                }

                                widgetReloader.close();
                                AnniversaryDatabase.getInstance(this).updateNotification(3, alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), todayText);
                            }
                            break;
                        case 2:
                            this.insertAlarm(dateString, alarmCursor);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    if(this.repeatSpinner.getAdapter().getCount() == 3) {
                        switch(this.repeatSpinner.getSelectedItemPosition()) {
                            case 0:
                                this.insertAlarmIfToday(todayText, yearText, alarmCursor);
                                break;
                            case 1:
                                // toSolarDate can throw IllegalArgumentException for a lunar date
                                // it cannot map to this year; in that case no alarm is registered
                                // and saving continues.
                                try {
                                    if(todayText.equals(this.lunarHelper.toSolarDate(Integer.parseInt(yearText), this.month, this.day, this.leapMonth))) {
                                        AnniversaryDatabase.getInstance(this).addAlarm(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")));
                                        Cursor alarmCursor2 = AnniversaryDatabase.getInstance(this).getAlarms();
                                        if(alarmCursor2.getCount() > 0) {
                                            alarmCursor2.moveToLast();
                                            AnniversaryDatabase.getInstance(this).addNotification(3, alarmCursor2.getInt(alarmCursor2.getColumnIndexOrThrow("id")), todayText);
                                        }

                                        alarmCursor2.close();
                                        AnniversaryDatabase.getInstance(this).updateNotification(3, alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), todayText);
                                    }
                                    break;
                                } catch (IllegalArgumentException e) {
                                    break;
                                }
                            case 2:
                                this.insertAlarm(dateString, alarmCursor);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch(this.repeatSpinner.getSelectedItemPosition()) {
                            case 0:
                                this.insertAlarmIfToday(todayText, yearText, alarmCursor);
                                break;
                            case 1:
                                this.insertAlarm(dateString, alarmCursor);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        alarmCursor.close();
    }

    // Registers the alarm when this year's occurrence of the anniversary is today
    private void insertAlarmIfToday(String todayText, String yearText, Cursor alarmCursor) {
        try {
            // For Gregorian entries the current year is put in front of the stored MM-DD, so
            // "03-07" in 2025 becomes "2025-03-07". For lunar entries the lunar month and day are
            // converted to a solar date for this year.
            if(todayText.equals(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 0 ? yearText + "-" + alarmCursor.getString(alarmCursor.getColumnIndexOrThrow("date")) : this.lunarHelper.toSolarDate(Integer.parseInt(yearText), this.month, this.day, this.leapMonth))) {
                AnniversaryDatabase.getInstance(this).addAlarm(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")));
                Cursor alarmCursor2 = AnniversaryDatabase.getInstance(this).getAlarms();
                if(alarmCursor2.getCount() > 0) {
                    alarmCursor2.moveToLast();
                    AnniversaryDatabase.getInstance(this).addNotification(3, alarmCursor2.getInt(alarmCursor2.getColumnIndexOrThrow("id")), todayText);
                }

                alarmCursor2.close();
                AnniversaryDatabase.getInstance(this).updateNotification(3, alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), todayText);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Registers the alarm for a one-time entry without checking today. The notification is dated
     * with the stored date, or with its solar conversion for lunar entries.
     */
    private void insertAlarm(String dateString, Cursor alarmCursor) {
        if(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 1) {
            dateString = this.lunarHelper.toSolarDate(this.year, this.month, this.day, this.leapMonth);
        }

        // Moving to the last row again keeps the result independent of where the caller left the
        // cursor.
        alarmCursor.moveToLast();
        AnniversaryDatabase.getInstance(this).addAlarm(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")));
        Cursor widgetReloader2 = AnniversaryDatabase.getInstance(this).getAlarms();
        if(widgetReloader2.getCount() > 0) {
            widgetReloader2.moveToLast();
            AnniversaryDatabase.getInstance(this).addNotification(3, widgetReloader2.getInt(widgetReloader2.getColumnIndexOrThrow("id")), dateString);
        }

        widgetReloader2.close();
    }

    // Animates the two views so that they swap their vertical positions
    public void animateSwap(View view1, View view2, int millisec) {
        final View v1;
        final View v2;
        // v1 is always the higher view on screen, so the frames below move v1 down and v2 up,
        // whichever argument order was given.
        if(view1.getTop() > view2.getTop()) {
            v1 = view2;
            v2 = view1;
        } else {
            v1 = view1;
            v2 = view2;
        }

        final int v1Padding = v1.getPaddingTop();
        final int v2Padding = v2.getPaddingTop();
        // Each view moves by the other's measured height plus the other's top padding. Example:
        // upper top 100, height 50; lower top 150, height 80; padding 0. At the end the upper top
        // is 180 and the lower top is 100.
        final int v1Size = v1.getMeasuredHeight() + v1Padding;
        final int v2Size = v2.getMeasuredHeight() + v2Padding;
        final int upperEndTop = v1.getTop();
        final int upperEndBottom = v1.getBottom();
        final int lowerEndTop = v2.getTop();
        final int lowerEndBottom = v2.getBottom();
        new RelativeLayout.LayoutParams(-1, -2);
        this.repeatSpinner.getTop();
        this.repeatSpinner.getBottom();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // layout() is called on both views each frame, so their real bounds move, not just
                // the drawing; that is why willChangeBounds returns true.
                v1.layout(v1.getLeft(), upperEndTop + (int)((float)v2Size * interpolatedTime), v1.getRight(), upperEndBottom + (int)((float)v2Size * interpolatedTime));
                v2.layout(v2.getLeft(), lowerEndTop - (int)((float)v1Size * interpolatedTime), v2.getRight(), lowerEndBottom - (int)((float)v1Size * interpolatedTime));
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((long)millisec);
        // Fill-after keeps the end state. The animation runs on view1 only, but each frame lays
        // out both views from the captured start positions.
        a.setFillAfter(true);
        view1.startAnimation(a);
    }

    /**
     * Must run before applyTheme and the spinner setup, which all use these fields.
     * showAlarmPicker is bound to the voice button and starts speech recognition in
     * setupListeners.
     */
    private void bindViews() {
        this.rootLayout = (LinearLayout)this.findViewById(my.Frank.R.id.linearLayoutRoot);
        this.contentsLayout = (LinearLayout)this.findViewById(my.Frank.R.id.linearLayoutContents);
        this.gregorianOrLunarLayout = (LinearLayout)this.findViewById(my.Frank.R.id.linearLayoutGregorianOrLunar);
        this.repeatLayout = (LinearLayout)this.findViewById(my.Frank.R.id.linearLayoutRepeat);
        this.dateLayout = (LinearLayout)this.findViewById(my.Frank.R.id.linearLayoutDate);
        this.alarmLayout = (LinearLayout)this.findViewById(my.Frank.R.id.linearLayoutAlarm);
        this.bottomBarLayout = (LinearLayout)this.findViewById(my.Frank.R.id.linearLayoutBottomBar);
        this.adsLayout = (LinearLayout)this.findViewById(my.Frank.R.id.linearLayoutAds);
        this.contentsEdit = (EditText)this.findViewById(my.Frank.R.id.EditTextContents);
        this.gregorianOrLunarSpinner = (MaterialSpinner)this.findViewById(my.Frank.R.id.SpinnerGregorianOrLunar);
        this.repeatSpinner = (MaterialSpinner)this.findViewById(my.Frank.R.id.spinnerRepeat);
        this.alarmSpinner = (MaterialSpinner)this.findViewById(my.Frank.R.id.spinnerAlarm);
        this.dateButton = (Button)this.findViewById(my.Frank.R.id.buttonDate);
        this.addText = (TextView)this.findViewById(my.Frank.R.id.textViewAdd);
        this.contentsIcon = (ImageView)this.findViewById(my.Frank.R.id.imageViewContents);
        this.gregorianIcon = (ImageView)this.findViewById(my.Frank.R.id.imageViewGregorianOrLunar);
        this.repeatIcon = (ImageView)this.findViewById(my.Frank.R.id.imageViewRepeat);
        this.dateIcon = (ImageView)this.findViewById(my.Frank.R.id.imageViewDate);
        this.alarmIcon = (ImageView)this.findViewById(my.Frank.R.id.imageViewAlarm);
        this.closeIcon = (ImageView)this.findViewById(my.Frank.R.id.imageViewClose);
        this.showAlarmPicker = (ImageButton)this.findViewById(my.Frank.R.id.ImageButtonVoice);
    }

    private void onViewsBound() {
    }

    /**
     * widgetTheme 2 from the "preference" store gives boxed rows, tinted icons and normalText. Any
     * other value, including the default 1, gives dark text, dark spinner labels, the dark mic
     * icon and the bottom bar color.
     */
    private void applyTheme() {
        switch(this.getSharedPreferences("preference", 0).getInt("widgetTheme", 1)) {
            case 2:
                this.contentsLayout.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box);
                this.gregorianOrLunarLayout.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box);
                this.repeatLayout.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box);
                this.dateLayout.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box);
                this.alarmLayout.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box);
                this.adsLayout.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box);
                int color = this.resources.getColor(my.Frank.R.color.widget_icon);
                this.contentsIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                this.gregorianIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                this.repeatIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                this.dateIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                this.alarmIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                this.textColor = this.resources.getColor(my.Frank.R.color.normalText);
                break;
            default:
                this.textColor = this.resources.getColor(my.Frank.R.color.normalText_dark);
                this.gregorianOrLunarSpinner.setLabelTextColor(this.resources.getColor(my.Frank.R.color.label_dark));
                this.repeatSpinner.setLabelTextColor(this.resources.getColor(my.Frank.R.color.label_dark));
                this.alarmSpinner.setLabelTextColor(this.resources.getColor(my.Frank.R.color.label_dark));
                this.showAlarmPicker.setImageResource(my.Frank.R.drawable.mic_dark);
                this.dateButton.setTextColor(this.resources.getColor(my.Frank.R.color.normalText_dark));
                this.bottomBarLayout.setBackgroundColor(this.resources.getColor(my.Frank.R.color.primary_dark));
                this.contentsEdit.setTextColor(this.resources.getColor(my.Frank.R.color.normalText_dark));
        }

        // The root background follows ThemeColors for every widgetTheme value, unlike the switch
        // above.
        this.rootLayout.setBackgroundColor(this.themeColors.backgroundColor);
        this.addText.getCompoundDrawables()[2].setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Order matters: the repeat and alarm spinners need adapters before setupToday or
     * loadAnniversary select items in them. The snapshot is taken only after the form is filled,
     * so hasChanges starts out false.
     */
    private void setupGregorianSpinner() {
        ColorSpinnerAdapter gregorianOrLunarAdapter = new ColorSpinnerAdapter(this, 17367048, new String[]{this.resources.getString(my.Frank.R.string.gregorian), this.resources.getString(my.Frank.R.string.lunar)}, this.textColor);
        gregorianOrLunarAdapter.setDropDownViewResource(my.Frank.R.layout.my_simple_spinner_dropdown_item);
        this.gregorianOrLunarSpinner.setAdapter(gregorianOrLunarAdapter);
        this.setupRepeatSpinner(this.gregorianOrLunarSpinner.getSelectedItemPosition());
        this.setupAlarmSpinner((String)null);
        if(this.launchIntent.getBooleanExtra("addState", true)) {
            this.setupToday();
        } else {
            this.loadAnniversary();
        }

        this.originalContents = this.contentsEdit.getText().toString();
        this.originalCalendarType = this.gregorianOrLunarSpinner.getSelectedItemPosition();
        this.originalRepeat = this.repeatSpinner.getSelectedItemPosition();
        this.originalDate = this.dateButton.getText().toString();
        this.originalAlarmDay = this.alarmDay;
        this.originalHour = this.alarmHour;
        this.originalMinute = this.alarmMinute;
        this.originalNoReminder = this.alarmSpinner.getSelectedItemPosition() == this.alarmSpinner.getAdapter().getCount() - 1;
        this.contentsEdit.setImeOptions(33554432);
    }

    /**
     * Rebuilds the repeat list for a calendar type: Gregorian offers every year, every month and
     * once; lunar offers every year and once, with a leap-cycle item in between when leapMonth is
     * set. A previously selected last item (once) stays on the new last item; otherwise the first
     * item is selected. For example, Gregorian once at index 2 becomes index 1 in a two-item lunar
     * list.
     */
    private void setupRepeatSpinner(int position) {
        boolean willSelectAlarm = this.repeatSpinner.getAdapter() != null && this.repeatSpinner.getSelectedItemPosition() == this.repeatSpinner.getAdapter().getCount() - 1;
        String[] repeatArray = new String[]{this.resources.getString(my.Frank.R.string.every_year), this.resources.getString(my.Frank.R.string.every_month), this.resources.getString(my.Frank.R.string.once)};
        // Only position 1 (lunar) replaces the array; any other position keeps the Gregorian list.
        switch(position) {
            case 1:
                repeatArray = this.leapMonth?new String[]{this.resources.getString(my.Frank.R.string.repeat_every_year), this.resources.getString(my.Frank.R.string.only_the_repeat_of_leap_month_cycle), this.resources.getString(my.Frank.R.string.once)}:new String[]{this.resources.getString(my.Frank.R.string.repeat_every_year), this.resources.getString(my.Frank.R.string.once)};
        }

        ColorSpinnerAdapter repeatSpinnerAdapter = new ColorSpinnerAdapter(this, 17367048, repeatArray, this.textColor);
        repeatSpinnerAdapter.setDropDownViewResource(my.Frank.R.layout.my_simple_spinner_dropdown_item);
        this.repeatSpinner.setAdapter(repeatSpinnerAdapter);
        if(willSelectAlarm) {
            this.repeatSpinner.setSelection(this.repeatSpinner.getAdapter().getCount() - 1);
        } else {
            this.repeatSpinner.setSelection(0);
        }

    }

    /**
     * With a formatted default the list is [alarm, Set..., No reminder] and the alarm is selected.
     * With null it is [Set..., No reminder] and No reminder is selected. No reminder is always
     * last, which hasChanges, saveAnniversary and the snapshot rely on.
     */
    private void setupAlarmSpinner(String defaultAlarm) {
        ColorSpinnerAdapter adapter = null;
        String[] list = new String[]{this.resources.getString(my.Frank.R.string.set) + "...", this.resources.getString(my.Frank.R.string.no_reminder)};
        if(defaultAlarm != null) {
            list = new String[]{defaultAlarm, this.resources.getString(my.Frank.R.string.set) + "...", this.resources.getString(my.Frank.R.string.no_reminder)};
        } else {
            list = new String[]{this.resources.getString(my.Frank.R.string.set) + "...", this.resources.getString(my.Frank.R.string.no_reminder)};
        }

        adapter = new ColorSpinnerAdapter(this, 17367048, list, this.textColor);
        adapter.setDropDownViewResource(my.Frank.R.layout.my_simple_spinner_dropdown_item);
        this.alarmSpinner.setAdapter(adapter);
        if(defaultAlarm != null) {
            this.alarmSpinner.setSelection(0);
        } else {
            this.alarmSpinner.setSelection(this.alarmSpinner.getAdapter().getCount() - 1);
        }

    }

    private void setupListeners() {
        this.addText.setOnClickListener(this);
        this.closeIcon.setOnClickListener(this);
        // Switching calendar type rebuilds the repeat list and redraws the date text for the new
        // type. It then animates the repeat and date rows swapping places.
        this.gregorianOrLunarSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                switch(position) {
                    case 0:
                        AddAnniversaryMaterial.this.setupRepeatSpinner(position);
                        if(AddAnniversaryMaterial.this.repeatSpinner.getSelectedItemPosition() == 0) {
                            AddAnniversaryMaterial.this.dateButton.setText(AddAnniversaryMaterial.this.calendarHelper.formatMonthDay(AddAnniversaryMaterial.this.month, AddAnniversaryMaterial.this.day));
                        } else if(AddAnniversaryMaterial.this.repeatSpinner.getSelectedItemPosition() == 1) {
                            AddAnniversaryMaterial.this.dateButton.setText(AddAnniversaryMaterial.this.calendarHelper.formatDay(AddAnniversaryMaterial.this.day));
                        } else if(AddAnniversaryMaterial.this.repeatSpinner.getSelectedItemPosition() == 2) {
                            AddAnniversaryMaterial.this.dateButton.setText(AddAnniversaryMaterial.this.calendarHelper.formatFullDate(AddAnniversaryMaterial.this.year, AddAnniversaryMaterial.this.month, AddAnniversaryMaterial.this.day));
                        }

                        AddAnniversaryMaterial.this.animateSwap(AddAnniversaryMaterial.this.repeatLayout, AddAnniversaryMaterial.this.dateLayout, 200);
                        break;
                    case 1:
                        String leapMonth = "";
                        // Switching to lunar first clamps the day to the length of that lunar
                        // month, so day 30 in a 29-day month becomes 29. The leap-month label is
                        // put in front when leapMonth is set.
                        int maxDay = CalendarConverter.getLunarMonthDays(AddAnniversaryMaterial.this.year, AddAnniversaryMaterial.this.month, AddAnniversaryMaterial.this.leapMonth);
                        if(AddAnniversaryMaterial.this.day > maxDay) {
                            AddAnniversaryMaterial.this.day = maxDay;
                        }

                        if(AddAnniversaryMaterial.this.leapMonth) {
                            leapMonth = leapMonth + "(" + AddAnniversaryMaterial.this.resources.getString(my.Frank.R.string.leap_month) + ") ";
                        }

                        AddAnniversaryMaterial.this.setupRepeatSpinner(position);
                        AddAnniversaryMaterial.this.dateButton.setText(leapMonth + AddAnniversaryMaterial.this.calendarHelper.formatFullDate(AddAnniversaryMaterial.this.year, AddAnniversaryMaterial.this.month, AddAnniversaryMaterial.this.day));
                        AddAnniversaryMaterial.this.animateSwap(AddAnniversaryMaterial.this.repeatLayout, AddAnniversaryMaterial.this.dateLayout, 200);
                }

            }
        });
        this.dateButton.setOnClickListener(this);
        this.repeatSpinner.setOnItemClickListener(this);
        this.alarmSpinner.setOnItemClickListener(this);
        this.showAlarmPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The caret is saved now and used as the insertion point when the result comes
                // back with request code 4.
                AddAnniversaryMaterial.this.voiceInsertPosition = AddAnniversaryMaterial.this.contentsEdit.getSelectionStart();
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                // Recognition starts only when some activity answers the speech intent; otherwise
                // a toast is shown and nothing changes.
                if(AddAnniversaryMaterial.this.getPackageManager().queryIntentActivities(intent, 0).size() != 0) {
                    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    intent.putExtra("android.speech.extra.PROMPT", AddAnniversaryMaterial.this.resources.getString(my.Frank.R.string.input_anniversary_contents));
                    AddAnniversaryMaterial.this.startActivityForResult(intent, 4);
                } else {
                    Toast.makeText(AddAnniversaryMaterial.this, "Recognizer not present", 0).show();
                }

            }
        });
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on many passes; comparing widths limits ad reloads to the
                // first layout and each later width change, clearing the old ad view first.
                if(AddAnniversaryMaterial.this.lastLayoutWidth != AddAnniversaryMaterial.this.rootLayout.getWidth()) {
                    AddAnniversaryMaterial.this.lastLayoutWidth = AddAnniversaryMaterial.this.rootLayout.getWidth();
                    AddAnniversaryMaterial.this.adsLayout.removeAllViews();
                    (new AdLoader()).loadAd(AddAnniversaryMaterial.this, AddAnniversaryMaterial.this.adsLayout, AddAnniversaryMaterial.this.lastLayoutWidth);
                }

            }
        });
    }

    /**
     * Handles item taps on the repeat and alarm spinners, told apart by view id. Other spinners
     * fall through to false.
     */
    @Override
    public boolean onItemClick(MaterialSpinner spinner, View view, int position, long id) {
        switch(spinner.getId()) {
            case my.Frank.R.id.spinnerRepeat:
                switch(this.gregorianOrLunarSpinner.getSelectedItemPosition()) {
                    case 0:
                        switch(position) {
                            case 0:
                                // Yearly Gregorian dates are clamped against year 2000, a leap
                                // year, so February 29 survives while April 31 becomes 30.
                                this.day = this.clampDay(2000, this.month - 1, this.day, true, false);
                                this.dateButton.setText(this.calendarHelper.formatMonthDay(this.month, this.day));
                                return true;
                            case 1:
                                // Monthly keeps the day unchanged and shows only the day number.
                                this.dateButton.setText(this.calendarHelper.formatDay(this.day));
                                return true;
                            case 2:
                                this.day = this.clampDay(this.year, this.month - 1, this.day, true, false);
                                this.dateButton.setText(this.calendarHelper.formatFullDate(this.year, this.month, this.day));
                                return true;
                            default:
                                return false;
                        }
                    case 1:
                        // For lunar entries only the shown text uses the clamped day; the day
                        // field itself is left as it was.
                        this.dateButton.setText(this.calendarHelper.formatLunarDate(this.year, this.month, this.clampDay(this.year, this.month - 1, this.day, false, this.leapMonth), this.leapMonth));
                        return true;
                    default:
                        break;
                }
                break;
            case my.Frank.R.id.spinnerAlarm:
                // The alarm list has two items without a preset alarm and three with one, so
                // Set... sits at index 0 or 1 by count. Choosing it opens the time picker and
                // returns false; the other items return true.
                switch(spinner.getAdapter().getCount()) {
                    case 2:
                        switch(position) {
                            case 0:
                                this.pickAlarm();
                                return false;
                            case 1:
                                return true;
                            default:
                                return false;
                        }
                    case 3:
                        switch(position) {
                            case 0:
                                return true;
                            case 1:
                                this.pickAlarm();
                                return false;
                            case 2:
                                return true;
                            default:
                                return false;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Add mode starts from today's date shown as month-day, because the repeat spinner was just
     * set to its first item (every year).
     */
    private void setupToday() {
        Calendar today = Calendar.getInstance();
        this.year = today.get(1);
        this.month = today.get(2) + 1;
        this.day = today.get(5);
        // The calendar-type row gets visibility 0 for locales whose code starts with "ko" and 8
        // for all others.
        if(getConfiguration(this) != null && getConfiguration(this).locale.toString().substring(0, 2).equals("ko")) {
            this.gregorianOrLunarLayout.setVisibility(0);
        } else {
            this.gregorianOrLunarLayout.setVisibility(8);
        }

        this.addText.setText(this.resources.getString(my.Frank.R.string.add_anniversary));
        this.dateButton.setText(this.calendarHelper.formatMonthDay(this.month, this.day));
        this.loadDefaultAlarm();
        // getAddKeyboardMode decides which soft input mode the window starts with in add mode.
        if(getAddKeyboardMode() == 1) {
            this.getWindow().setSoftInputMode(4);
        } else {
            this.getWindow().setSoftInputMode(2);
        }

    }

    /**
     * Edit mode reads the row named by the anniversaryId extra. It restores text, date, repeat
     * choice, leap flag and reminder, then adjusts the row layout for lunar entries.
     */
    private void loadAnniversary() {
        this.addText.setText(this.resources.getString(my.Frank.R.string.edit_anniversary));
        Cursor anniversaryCursor = AnniversaryDatabase.getInstance(this).getAnniversary(this.launchIntent.getIntExtra("anniversaryId", 0));
        if(anniversaryCursor.getCount() > 0) {
            // Outside "ko" locales a Gregorian row hides the calendar-type spinner; lunar rows, or
            // any row under a "ko" locale, keep it visible.
            if((getConfiguration(this) == null || !getConfiguration(this).locale.toString().substring(0, 2).equals("ko")) && anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("calendarCategory")) == 0) {
                this.gregorianOrLunarSpinner.setVisibility(8);
            } else {
                this.gregorianOrLunarSpinner.setVisibility(0);
            }

            this.contentsEdit.setText(anniversaryCursor.getString(anniversaryCursor.getColumnIndexOrThrow("text")));
            int alarmDateState;
            String alarmDate;
            String alarmTime;
            if(anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("calendarCategory")) == 0) {
                alarmDateState = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("dateState"));
                alarmDate = anniversaryCursor.getString(anniversaryCursor.getColumnIndexOrThrow("date"));
                // For Gregorian rows the repeat index equals dateState: 0 stores "MM-DD", 1 "DD",
                // 2 "YYYY-MM-DD". For example, "03-07" with state 0 gives month 3, day 7, and the
                // year stays today's.
                if(alarmDateState == 0) {
                    this.month = Integer.parseInt(alarmDate.split("-")[0]);
                    this.day = Integer.parseInt(alarmDate.split("-")[1]);
                } else if(alarmDateState == 1) {
                    this.day = Integer.parseInt(alarmDate);
                } else if(alarmDateState == 2) {
                    this.year = Integer.parseInt(alarmDate.split("-")[0]);
                    this.month = Integer.parseInt(alarmDate.split("-")[1]);
                    this.day = Integer.parseInt(alarmDate.split("-")[2]);
                }

                this.gregorianOrLunarSpinner.setSelection(0);
                this.repeatSpinner.setSelection(alarmDateState);
            } else {
                // Lunar rows always store YYYY-MM-DD. leapMonth must be set before
                // setupRepeatSpinner(1) so the three-item list is built when it is needed.
                alarmDateState = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("dateState"));
                alarmDate = anniversaryCursor.getString(anniversaryCursor.getColumnIndexOrThrow("date"));
                this.year = Integer.parseInt(alarmDate.split("-")[0]);
                this.month = Integer.parseInt(alarmDate.split("-")[1]);
                this.day = Integer.parseInt(alarmDate.split("-")[2]);
                if(anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("leapMonth")) == 1) {
                    this.leapMonth = true;
                }

                this.setupRepeatSpinner(1);

                if(this.leapMonth) {
                    // With the leap list, state 3 selects the leap-cycle item at 1. In both lists
                    // state 2 selects the last item (once) and state 0 the first.
                    if(alarmDateState == 0) {
                        this.repeatSpinner.setSelection(0);
                    } else if(alarmDateState == 2) {
                        this.repeatSpinner.setSelection(this.repeatSpinner.getAdapter().getCount() - 1);
                    } else if(alarmDateState == 3) {
                        this.repeatSpinner.setSelection(1);
                    }
                } else if(alarmDateState == 0) {
                    this.repeatSpinner.setSelection(0);
                } else if(alarmDateState == 2) {
                    this.repeatSpinner.setSelection(this.repeatSpinner.getAdapter().getCount() - 1);
                }

                this.gregorianOrLunarSpinner.setSelection(1);
            }

            this.updateDateText();
            // An alarmDay of -1 leaves the alarm spinner as built earlier: two items with No
            // reminder selected.
            this.alarmDay = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("alarmDay"));
            if(this.alarmDay != -1) {
                alarmTime = anniversaryCursor.getString(anniversaryCursor.getColumnIndexOrThrow("alarm"));
                this.alarmHour = Integer.parseInt(alarmTime.split(":")[0]);
                this.alarmMinute = Integer.parseInt(alarmTime.split(":")[1]);
                // The stored alarm day is converted to the option shown in the alarm spinner
                int alarmOption = this.alarmDay;
                if(this.alarmDay > 0) {
                    alarmOption = -this.alarmDay;
                } else if(this.alarmDay < 0) {
                    alarmOption = -(this.alarmDay + 1);
                }

                this.setupAlarmSpinner(this.calendarHelper.formatAlarm(alarmOption, this.alarmHour * 60 + this.alarmMinute));
            }
        }

        anniversaryCursor.close();
        // Places the caret after the loaded text so typing continues at the end.
        this.contentsEdit.setSelection(this.contentsEdit.getText().toString().length());
        // For lunar entries, layout rule 3 is removed from the date row and set on the repeat row
        // with the date row's id.
        if(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.dateLayout.getLayoutParams();
            layoutParams.addRule(3, 0);
            this.dateLayout.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams)this.repeatLayout.getLayoutParams();
            layoutParams.addRule(3, this.dateLayout.getId());
            this.repeatLayout.setLayoutParams(layoutParams);
        }

        // getEditKeyboardMode picks the soft input mode in edit mode, as getAddKeyboardMode does
        // in add mode.
        if(this.getEditKeyboardMode() == 1) {
            this.getWindow().setSoftInputMode(4);
        } else {
            this.getWindow().setSoftInputMode(2);
        }

    }

    /**
     * Gregorian yearly shows month-day with the day clamped against 2000, and Gregorian monthly
     * shows only the day. Every other case, Gregorian once included, goes through formatLunarDate
     * with the day clamped by the calendar that matches the spinner.
     */
    private void updateDateText() {
        if(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 0) {
            switch(this.repeatSpinner.getSelectedItemPosition()) {
                case 0:
                    this.dateButton.setText(this.calendarHelper.formatMonthDay(this.month, this.clampDay(2000, this.month - 1, this.day, true, false)));
                    return;
                case 1:
                    this.dateButton.setText(this.calendarHelper.formatDay(this.day));
                    return;
            }
        }

        this.dateButton.setText(this.calendarHelper.formatLunarDate(this.year, this.month, this.clampDay(this.year, this.month - 1, this.day, this.gregorianOrLunarSpinner.getSelectedItemPosition() == 0, this.leapMonth), this.leapMonth));
    }

    /**
     * month is zero-based here, and the lunar branch adds 1 back for getLunarMonthDays. Days above
     * the month length are cut to it, and smaller values pass through unchanged: in a 28-day
     * month, 30 returns 28 and 12 returns 12.
     */
    private int clampDay(int year, int month, int day, boolean gregorian, boolean leapMonth) {
        MonthDayMap mapper = new MonthDayMap();
        int maxDays;
        if(gregorian) {
            maxDays = mapper.getDaysInMonth(year, month);
        } else {
            maxDays = CalendarConverter.getLunarMonthDays(year, month + 1, leapMonth);
        }

        return day > maxDays?maxDays:day;
    }

    /**
     * The default reminder comes from WidgetDatabase: date is the day offset, and time is split
     * with /60 and %60, so 570 gives hour 9, minute 30.
     */
    private void loadDefaultAlarm() {
        Cursor alarmCursor = WidgetDatabase.getInstance(this).getDefaultAlarm();
        if(alarmCursor.getCount() > 0) {
            this.alarmDay = alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("date"));
            int alarmTime = alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("time"));
            this.alarmHour = alarmTime / 60;
            this.alarmMinute = alarmTime % 60;
            this.setupAlarmSpinner(this.calendarHelper.formatAlarm(this.alarmDay, this.alarmHour * 60 + this.alarmMinute));
        } else {
            // With no default, the values reset to offset 0 at 9:00 and the last item, No
            // reminder, is selected in whatever list the spinner already holds.
            this.alarmDay = 0;
            this.alarmHour = 9;
            this.alarmMinute = 0;
            this.alarmSpinner.setSelection(this.alarmSpinner.getAdapter().getCount() - 1);
        }

        alarmCursor.close();
    }

    /**
     * Opens the time picker seeded with the current offset, converted by toAlarmDayIndex, and the
     * time in minutes. On confirm the picker's values are copied back and the spinner is rebuilt
     * with the new alarm as its selected first item.
     */
    private void pickAlarm() {
        if(BaseActivity2.getPickerMode(this) == 1) ;

        final AlarmTimePicker alarmPicker = new AlarmTimePicker(this, this.calendarHelper.toAlarmDayIndex(this.alarmDay), this.alarmHour * 60 + this.alarmMinute);
        alarmPicker.setListener(new AlarmTimePicker.AlarmTimeListener() {
            @Override
            public void onAlarmTimeSet(int option, int time) {
                AddAnniversaryMaterial.this.alarmDay = alarmPicker.getAlarmDay();
                AddAnniversaryMaterial.this.alarmHour = alarmPicker.getHour();
                AddAnniversaryMaterial.this.alarmMinute = alarmPicker.getMinute();
                AddAnniversaryMaterial.this.setupAlarmSpinner(AddAnniversaryMaterial.this.calendarHelper.formatAlarm(option, time));
                AddAnniversaryMaterial.this.alarmSpinner.setSelection(0);
            }
        });
        alarmPicker.show();
    }

    /**
     * Only result -1 for request 4, the speech request, is handled. The first recognized phrase is
     * inserted at voiceInsertPosition and the caret moved after it. For example, "Dad's " with
     * caret 6 and result "birthday" gives "Dad's birthday" with the caret at 14.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == -1) {
            switch(requestCode) {
                case 4:
                    this.contentsEdit.setText(this.contentsEdit.getText().toString().substring(0, this.voiceInsertPosition) + (String)data.getStringArrayListExtra("android.speech.extra.RESULTS").get(0) + this.contentsEdit.getText().toString().substring(this.voiceInsertPosition));
                    this.contentsEdit.setSelection(this.voiceInsertPosition + ((String)data.getStringArrayListExtra("android.speech.extra.RESULTS").get(0)).length());
            }
        }

    }

    /**
     * Dispatches clicks from the date button, the close icon and the Add text, the three views
     * registered with this listener.
     */
    @Override
    public void onClick(View arg0) {
        switch(arg0.getId()) {
            case my.Frank.R.id.buttonDate:
                // dialogType is 1 for Gregorian yearly, 2 for monthly, 3 for lunar, and stays 0
                // for Gregorian once.
                Calendar initialCalendar = Calendar.getInstance();
                int dialogType = 0;
                int initialYear = 0;
                int initialMonth = 0;
                int initialDay = 0;
                boolean isInitialLeapMonth = false;
                new CalendarConverter();
                if(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 0) {
                    switch(this.repeatSpinner.getSelectedItemPosition()) {
                        case 0:
                            // Yearly and monthly seeds use year 2000, and monthly also uses
                            // January, so the picker always gets a full date. The values are then
                            // read back from the Calendar.
                            initialCalendar.set(2000, this.month - 1, this.clampDay(2000, this.month - 1, this.day, true, false));
                            dialogType = 1;
                            break;
                        case 1:
                            initialCalendar.set(2000, 0, this.day);
                            dialogType = 2;
                            break;
                        case 2:
                            initialCalendar.set(this.year, this.month - 1, this.clampDay(this.year, this.month - 1, this.day, true, false));
                    }

                    initialYear = initialCalendar.get(1);
                    initialMonth = initialCalendar.get(2);
                    initialDay = initialCalendar.get(5);
                } else {
                    initialYear = this.year;
                    initialMonth = this.month - 1;
                    isInitialLeapMonth = this.leapMonth;
                    // Lunar seeds pass the stored year, the zero-based month and the leap flag,
                    // with the day clamped to that lunar month's length.
                    initialDay = this.clampDay(initialYear, initialMonth, this.day, false, isInitialLeapMonth);
                    dialogType = 3;
                }

                Log.d("mIsLeapMonth", " " + this.leapMonth);
                com.rey.material.a.b_2.a_2 dateDialog = new CalendarItem.CalendarDayItem(this.themeColors.datePickerTheme, initialYear, initialMonth, initialDay, dialogType, isInitialLeapMonth) {
                    @Override
                    protected com.rey.material.a.b_2 a(Context context, int themeToUse) {
                        return super.a(context, themeToUse);
                    }

                    @Override
                    public void a(com.rey.material.a.c newState) {
                        // The chosen date is cloned before its fields are read. Its month is
                        // stored +1 to match the 1-based month field.
                        CalendarDate date = (CalendarDate)((CalendarItem)newState.a()).getDate().clone();
                        switch(AddAnniversaryMaterial.this.gregorianOrLunarSpinner.getSelectedItemPosition()) {
                            case 0:
                                switch(AddAnniversaryMaterial.this.repeatSpinner.getSelectedItemPosition()) {
                                    case 0:
                                        AddAnniversaryMaterial.this.month = date.getMonth() + 1;
                                        AddAnniversaryMaterial.this.day = date.getDay();
                                        AddAnniversaryMaterial.this.dateButton.setText(AddAnniversaryMaterial.this.calendarHelper.formatMonthDay(AddAnniversaryMaterial.this.month, AddAnniversaryMaterial.this.day));
                                        break;
                                    case 1:
                                        AddAnniversaryMaterial.this.day = date.getDay();
                                        AddAnniversaryMaterial.this.dateButton.setText(AddAnniversaryMaterial.this.calendarHelper.formatDay(AddAnniversaryMaterial.this.day));
                                        break;
                                    case 2:
                                        AddAnniversaryMaterial.this.year = date.getYear();
                                        AddAnniversaryMaterial.this.month = date.getMonth() + 1;
                                        AddAnniversaryMaterial.this.day = date.getDay();
                                        AddAnniversaryMaterial.this.dateButton.setText(AddAnniversaryMaterial.this.calendarHelper.formatFullDate(AddAnniversaryMaterial.this.year, AddAnniversaryMaterial.this.month, AddAnniversaryMaterial.this.day));
                                }

                                // leapMonthEnabled, a field of the dialog item, is refreshed only
                                // when it is already set, using hasLeapMonth for the newly chosen
                                // year and month.
                                if(this.leapMonthEnabled) {
                                    this.leapMonthEnabled = CalendarConverter.hasLeapMonth(AddAnniversaryMaterial.this.year, AddAnniversaryMaterial.this.month);
                                }
                                break;
                            case 1:
                                AddAnniversaryMaterial.this.year = date.getYear();
                                AddAnniversaryMaterial.this.month = date.getMonth() + 1;
                                AddAnniversaryMaterial.this.day = date.getDay();
                                AddAnniversaryMaterial.this.leapMonth = date.isLeapMonth();
                                AddAnniversaryMaterial.this.dateButton.setText(AddAnniversaryMaterial.this.calendarHelper.formatLunarDate(AddAnniversaryMaterial.this.year, AddAnniversaryMaterial.this.month, AddAnniversaryMaterial.this.clampDay(AddAnniversaryMaterial.this.year, AddAnniversaryMaterial.this.month - 1, AddAnniversaryMaterial.this.day, false, AddAnniversaryMaterial.this.leapMonth), AddAnniversaryMaterial.this.leapMonth));
                                // The repeat list is rebuilt because the picked date can change
                                // leapMonth and with it the number of repeat items.
                                AddAnniversaryMaterial.this.setupRepeatSpinner(AddAnniversaryMaterial.this.gregorianOrLunarSpinner.getSelectedItemPosition());
                        }

                        super.a(newState);
                    }

                    @Override
                    public void b(com.rey.material.a.c newState) {
                        super.b(newState);
                    }
                };
                dateDialog.b(this.resources.getString(my.Frank.R.string.ok)).c(this.resources.getString(my.Frank.R.string.cancel));
                com.rey.material.a.c.a(dateDialog).show(this.getSupportFragmentManager(), (String)null);
                break;
            case my.Frank.R.id.imageViewClose:
                this.confirmExit();
                break;
            case my.Frank.R.id.textViewAdd:
                // In add mode the form is reset for another entry: the text is cleared and the
                // default alarm reloaded. The leap flag is dropped, rebuilding the lunar repeat
                // list and date text when needed. The date, calendar-type and repeat baselines are
                // then refreshed.
                this.saveAnniversary();
                if(this.launchIntent.getBooleanExtra("addState", true)) {
                    this.contentsEdit.setText("");
                    this.loadDefaultAlarm();
                    if(this.leapMonth) {
                        this.leapMonth = false;
                        if(this.gregorianOrLunarSpinner.getSelectedItemPosition() == 1) {
                            this.setupRepeatSpinner(1);
                            this.updateDateText();
                        }
                    }
                    this.originalDate = this.dateButton.getText().toString();
                    this.originalCalendarType = this.gregorianOrLunarSpinner.getSelectedItemPosition();
                    this.originalRepeat = this.repeatSpinner.getSelectedItemPosition();
                }
        }

    }

    /**
     * The locale is applied before super.onCreate so resources load in it, and today's date is set
     * before the views are bound. applyTheme runs before setupGregorianSpinner because the
     * adapters read textColor. Listeners are attached last, so the selections made during setup
     * reach none of them.
     */
    @Override
    public void onCreate(Bundle arg0) {
        this.calendarHelper = new CalendarHelper(this);
        this.calendarHelper.applyLocale();
        super.onCreate(arg0);
        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.c();
        }

        this.setContentView(my.Frank.R.layout.add_anniversary_material);
        this.resources = this.getResources();
        this.themeColors = new ThemeColors(this);
        this.lunarHelper = new CalendarConverter();
        Calendar today = Calendar.getInstance();
        this.year = today.get(1);
        this.month = today.get(2) + 1;
        this.day = today.get(5);
        this.bindViews();
        this.applyTheme();
        this.onViewsBound();
        this.setupGregorianSpinner();
        this.setupListeners();
    }

    /**
     * keyCode 4 with action 0 goes through confirmExit like the close icon, and the event is
     * consumed. All other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == 0 && keyCode == 4) {
            this.confirmExit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only when launched with the fromAppWidget extra are widgets refreshed and the window's
     * drawables unbound, after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.launchIntent.getBooleanExtra("fromAppWidget", false)) {
            RefreshFlags.notifyWidgets(this);
            ViewUtils.unbindDrawables(this.getWindow().getDecorView());
        }

    }
}
