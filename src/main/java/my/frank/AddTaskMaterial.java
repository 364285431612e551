/*
 * Lets a user create or edit a calendar schedule in one of three stored forms: a single task over
 * one or more days, a weekly repeat between two dates, or a weekly repeat with no end date.
 * onCreate reads the launch intent and binds and themes the views. setupForm then fills the form
 * with defaults in add mode, or from the database rows behind the dataId extra in edit mode, and
 * snapshots every field so hasUnsavedChanges can detect edits. Pickers and checks write into the
 * date and time string fields, and saveSchedule turns those into inserts, updates and deletes in
 * AnniversaryDatabase, converting between the three forms when the repeat switch or the no-period
 * check has changed. Long day ranges are expanded on a ScheduleSaveThread, which advances a
 * progress dialog and reports back through messageHandler; the handler then finishes the activity
 * or resets the form for another entry.
 */
package my.Frank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autofit.widget.helper.OnAutoFitDoneListener;
import com.rey.material.widget.CircleCheckedTextView;
import com.rey.material.widget.CircleCheckedTextViewWithOutline;

import java.text.ParseException;
import java.util.Calendar;

import my.Frank.util.AdLoader;
import my.Frank.util.AnimationHelper;
import my.Frank.util.CalendarDate;
import my.Frank.util.CalendarHelper;
import my.Frank.util.RefreshFlags;
import my.Frank.util.ViewUtils;
import my.db.AnniversaryDatabase;
import my.db.WidgetDatabase;
import my.dialog.CalendarItem;
import my.dialog.NumberPickerDialog;
import my.dialog.TimePickerDialog;
import my.theme.ThemeColors;
import my.widget.AutoFitMaterialButton;
import my.widget.MaterialSpinner;
import my.widget.MaterialSwitch;

/**
 * One object receives every event the form reacts to: view clicks (onClick), week-circle check
 * changes (a with a CircleCheckedTextView), repeat switch changes (a with a k switch) and alarm
 * spinner item clicks (onItemClick). setListeners registers this instance on each widget, so each
 * callback must first switch on the id of the view that fired.
 */
public class AddTaskMaterial
        extends BaseActivity2
        implements
        View.OnClickListener,
        CircleCheckedTextView.a_2,
        com.rey.material.widget.k.a_2,
        MaterialSpinner.OnItemClickListener {
    ImageButton voiceButton;
    ImageView closeImage;
    TextView addText;
    CheckBox taskAllDayCheck;
    CheckBox repeatAllDayCheck;
    com.rey.material.widget.CheckBox noPeriodCheck;
    LinearLayout rootLayout;
    LinearLayout contentsLayout;
    LinearLayout priorityLayout;
    LinearLayout repeatLayout;
    LinearLayout dateAndTimeLayout;
    LinearLayout repeatRootLayout;
    LinearLayout repeatDateLayout;
    LinearLayout repeatWeekLayout;
    LinearLayout repeatTimeLayout;
    LinearLayout alarmLayout;
    LinearLayout bottomBarLayout;
    LinearLayout adsLayout;
    MaterialSpinner prioritySpinner;
    MaterialSpinner alarmSpinner;
    EditText contentsEditText;
    MaterialSwitch repeatSwitch;
    CircleCheckedTextViewWithOutline sunCheck;
    CircleCheckedTextViewWithOutline monCheck;
    CircleCheckedTextViewWithOutline tueCheck;
    CircleCheckedTextViewWithOutline wedCheck;
    CircleCheckedTextViewWithOutline thuCheck;
    CircleCheckedTextViewWithOutline friCheck;
    CircleCheckedTextViewWithOutline satCheck;
    CircleCheckedTextViewWithOutline allCheck;
    Resources resources;
    /**
     * The original* fields hold the state shown just after setupForm filled the form.
     * hasUnsavedChanges compares the live widgets against them. Dates and times are captured as
     * the button display text, not as the stored yyyy-MM-dd or HH:mm strings, so a change counts
     * only if it alters what the button shows. resetForm refreshes the date, time and repeat
     * snapshots after each successful add.
     */
    String originalContents;
    String originalFirstDate;
    String originalFirstTime;
    String originalLastDate;
    String originalLastTime;
    String originalRepeatFirstDate;
    String originalRepeatFirstTime;
    String originalRepeatLastDate;
    String originalRepeatLastTime;
    /**
     * Snapshot of the priority spinner position, where 0 is the empty label and 1 to 5 are the
     * letter grades built in setupForm.
     */
    int originalPriority;
    int originalAlarmHour;
    int originalAlarmMinute;
    /**
     * Root width seen at the last global layout pass. It starts at 0, so the first real layout
     * always counts as a change and triggers the first ad load.
     */
    int lastLayoutWidth;
    boolean originalRepeat;
    boolean originalNoPeriod;
    boolean originalSun;
    boolean originalMon;
    boolean originalTue;
    boolean originalWed;
    boolean originalThu;
    boolean originalFri;
    boolean originalSat;
    ImageView contentsIcon;
    ImageView priorityIcon;
    ImageView repeatIcon;
    ImageView dateAndTimeIcon;
    ImageView dateIcon;
    ImageView weekIcon;
    ImageView timeIcon;
    ImageView alarmIcon;
    /**
     * Stored dates use the zero-padded yyyy-MM-dd form built by updateDateField or
     * scheduleHelper.formatDate. Many places parse them back with split("-") and Integer.parseInt,
     * so any other shape throws NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    String firstDate;
    String lastDate;
    String repeatFirstDate;
    String repeatLastDate;
    /**
     * Stored times are hour:minute strings. initAddMode builds them zero-padded (for example
     * "09:05"), and all-day schedules use "0:00". The date and time pickers compare these strings
     * as text, which orders them correctly only while both sides carry two-digit hours.
     */
    String firstTime;
    String lastTime;
    String repeatFirstTime;
    String repeatLastTime;
    /* 0: single schedule, 1: repeat with period, 2: repeat without period */
    int scheduleKind;
    /**
     * Created anew by handleSaveCount or startRepeatGeneration. ScheduleSaveThread updates it
     * while it runs, and messageHandler dismisses it when the thread reports completion.
     */
    ProgressDialog progressDialog;
    CalendarHelper scheduleHelper;
    ThemeColors themeHelper;
    AnimationHelper animationHelper;
    TextView repeatLabel;
    Button repeatFirstTimeButton;
    Button repeatLastTimeButton;
    Button firstDateButton;
    Button lastDateButton;
    Button firstTimeButton;
    Button lastTimeButton;
    AutoFitMaterialButton repeatFirstDateButton;
    AutoFitMaterialButton repeatLastDateButton;
    /**
     * Selects the branch messageHandler takes: 16 after handleSaveCount starts a day-range fill,
     * 17 after startRepeatGeneration starts a weekly expansion. It stays 0 until one of those
     * runs, and while it is 0 a handler message does nothing.
     */
    int pendingAction;
    /**
     * Count of days after the first date that still need calendar rows. The mode-16 thread reads
     * this field as its loop bound, and messageHandler compares the thread's reported total
     * against it.
     */
    int totalCount;
    /**
     * True when WidgetDatabase holds a default alarm. resetForm then restores that default instead
     * of selecting the last spinner item ("none").
     */
    boolean hasSavedAlarm;
    Intent intent;
    /**
     * Reminder offset chosen in the number picker, kept as separate hour and minute. It is stored
     * in the database as "hour:minute" without padding, so 1 hour 5 minutes becomes "1:5".
     */
    private int alarmHour;
    private int alarmMinute;
    /**
     * Initial date and time for add mode. initMonth is zero-based like Calendar.MONTH, so
     * updateDateField adds 1 before formatting.
     */
    private int initYear;
    private int initMonth;
    private int initDay;
    private int initHour;
    private int initMinute;
    boolean isSingleDay;
    /**
     * Mirrors noPeriodCheck, but is updated only when the check is clicked, in onClick. The add
     * branch of saveSchedule reads this field, while the edit branches read
     * noPeriodCheck.isChecked() directly.
     */
    boolean noPeriodChecked;
    /**
     * Option picked in the repeat-edit dialog. 0 handles only the edited date, 1 removes the whole
     * series. It is reset to 0 after a successful OK and after Cancel, so the next dialog starts
     * from option 0.
     */
    int repeatEditChoice;
    /**
     * True when the edited schedule already had an alarm. finishAfterEdit then calls
     * scheduleAlarms even if "none" is now selected.
     */
    boolean hasAlarm;
    /**
     * Caret position in the contents field, saved when voice input starts. onActivityResult
     * inserts the recognised text at this position.
     */
    int speechCursor;
    /**
     * Receives ScheduleSaveThread's completion message. It is constructed with new Handler() while
     * the activity object is being built, which on Android happens on the main thread, so
     * handleMessage runs on the UI thread and can touch views.
     */
    Handler messageHandler;

    /**
     * Only plain defaults are set here. Views, resources and helpers exist only after onCreate, so
     * nothing in the constructor may use them.
     */
    public AddTaskMaterial() {
        super();
        this.pendingAction = 0;

        this.alarmHour = 0;

        this.alarmMinute = 0;

        this.isSingleDay = false;

        this.noPeriodChecked = false;

        this.repeatEditChoice = 0;

        this.hasAlarm = false;

        this.speechCursor = 0;

        this.totalCount = 0;

        this.hasSavedAlarm = false;

        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The single-task branch. It runs after handleSaveCount's thread has inserted
                // calendar rows for every day after the first date.
                if (AddTaskMaterial.this.pendingAction == 16) {
                    AddTaskMaterial.this.progressDialog.dismiss();
                    // The mode-16 thread reports its loop counter after the loop ends, which is
                    // totalCount + 1. For example, with totalCount 3 it sends 4, so this check
                    // passes once the fill has completed.
                    if (msg.getData().getInt("total") >= AddTaskMaterial.this.totalCount) {
                        // The last adapter item is "none" in both spinner layouts built by
                        // setupAlarmSpinner, so any other position means a reminder is set and the
                        // alarms are rescheduled.
                        if (AddTaskMaterial.this.alarmSpinner.getSelectedItemPosition() != AddTaskMaterial.this.alarmSpinner.getAdapter().getCount() - 1) {
                            AddTaskMaterial.this.scheduleHelper.scheduleAlarms(AddTaskMaterial.this, false);
                        }
                        RefreshFlags.needsRefresh = true;
                        BaseActivity2.scheduleSaved = true;
                        // The title text doubles as the mode flag. initEditMode sets it to the
                        // edit_schedule string, so equal text means an edit, which always closes
                        // the screen; otherwise this was an add.
                        if (AddTaskMaterial.this.addText.getText().toString().equals(AddTaskMaterial.this.resources.getString(R.string.edit_schedule))) {
                            Toast.makeText(AddTaskMaterial.this, AddTaskMaterial.this.resources.getString(R.string.schedule_editing_has_been_completed), Toast.LENGTH_SHORT).show();
                            AddTaskMaterial.this.setResult(Activity.RESULT_OK, AddTaskMaterial.this.intent);
                            BaseActivity2.closeRequested = true;
                            AddTaskMaterial.this.scheduleHelper.hideKeyboard(AddTaskMaterial.this, AddTaskMaterial.this.getCurrentFocus().getApplicationWindowToken());
                            AddTaskMaterial.this.finish();
                        } else {
                            AddTaskMaterial.this.setResult(Activity.RESULT_OK, AddTaskMaterial.this.intent);
                            Toast.makeText(AddTaskMaterial.this, AddTaskMaterial.this.resources.getString(R.string.schedule_has_been_added), Toast.LENGTH_SHORT).show();
                            // isSaveConfirmMode is true when the save came from the exit
                            // confirmation. In that case the activity finishes; otherwise the form
                            // is cleared for another entry.
                            if (msg.getData().getBoolean("isSaveConfirmMode")) {
                                AddTaskMaterial.this.finishAndSave();
                            } else {
                                AddTaskMaterial.this.resetForm();
                            }
                        }
                    }
                } else if (AddTaskMaterial.this.pendingAction == 17) {
                    AddTaskMaterial.this.progressDialog.dismiss();
                    if (AddTaskMaterial.this.alarmSpinner.getSelectedItemPosition() != AddTaskMaterial.this.alarmSpinner.getAdapter().getCount() - 1) {
                        AddTaskMaterial.this.scheduleHelper.scheduleAlarms(AddTaskMaterial.this, false);
                    }
                    RefreshFlags.needsRefresh = true;
                    BaseActivity2.scheduleSaved = true;
                    if (AddTaskMaterial.this.addText.getText().toString().equals(AddTaskMaterial.this.resources.getString(R.string.edit_schedule))) {
                        Toast.makeText(AddTaskMaterial.this, AddTaskMaterial.this.resources.getString(R.string.schedule_editing_has_been_completed), Toast.LENGTH_SHORT).show();
                        AddTaskMaterial.this.setResult(Activity.RESULT_OK, AddTaskMaterial.this.intent);
                        BaseActivity2.closeRequested = true;
                        AddTaskMaterial.this.scheduleHelper.hideKeyboard(AddTaskMaterial.this, AddTaskMaterial.this.getCurrentFocus().getApplicationWindowToken());
                        AddTaskMaterial.this.finish();
                    } else {
                        AddTaskMaterial.this.setResult(Activity.RESULT_OK, AddTaskMaterial.this.intent);
                        Toast.makeText(AddTaskMaterial.this, AddTaskMaterial.this.resources.getString(R.string.schedule_has_been_added), Toast.LENGTH_SHORT).show();
                        if (msg.getData().getBoolean("isSaveConfirmMode")) {
                            AddTaskMaterial.this.finishAndSave();
                        } else {
                            AddTaskMaterial.this.resetForm();
                        }
                    }
                }
            }
        };
    }

    /**
     * The comparison short-circuits at the first field that differs from the snapshot. Text and
     * button labels are compared with equals, checks and the switch by state, and the alarm by
     * hour and minute. confirmExit uses the result to decide whether to ask before leaving.
     */
    private boolean hasUnsavedChanges() {
        return !this.originalContents.equals(this.contentsEditText.getText().toString())
                || this.originalPriority != this.prioritySpinner.getSelectedItemPosition()
                || this.originalRepeat != this.repeatSwitch.isChecked()
                || this.originalNoPeriod != this.noPeriodCheck.isChecked()
                || this.originalAlarmHour != this.alarmHour
                || this.originalAlarmMinute != this.alarmMinute
                || !this.originalFirstDate.equals(this.firstDateButton.getText().toString())
                || !this.originalFirstTime.equals(this.firstTimeButton.getText().toString())
                || !this.originalLastDate.equals(this.lastDateButton.getText().toString())
                || !this.originalLastTime.equals(this.lastTimeButton.getText().toString())
                || !this.originalRepeatFirstDate.equals(this.repeatFirstDateButton.getText().toString())
                || !this.originalRepeatFirstTime.equals(this.repeatFirstTimeButton.getText().toString())
                || !this.originalRepeatLastDate.equals(this.repeatLastDateButton.getText().toString())
                || !this.originalRepeatLastTime.equals(this.repeatLastTimeButton.getText().toString())
                || this.originalSun != this.sunCheck.isChecked()
                || this.originalMon != this.monCheck.isChecked()
                || this.originalTue != this.tueCheck.isChecked()
                || this.originalWed != this.wedCheck.isChecked()
                || this.originalThu != this.thuCheck.isChecked()
                || this.originalFri != this.friCheck.isChecked()
                || this.originalSat != this.satCheck.isChecked();
    }

    /**
     * Prepares the form for another entry after a successful add. It clears the contents,
     * priority, alarm and weekday circles but keeps the chosen dates, times and repeat settings,
     * then re-snapshots those so the next exit check compares against what the user left.
     */
    private void resetForm() {
        this.prioritySpinner.setSelection(0);
        this.contentsEditText.setText("");
        this.prioritySpinner.setSelection(0);
        // With a stored default alarm, the hour and minute snapshot taken in setupForm is that
        // default, so restoring it rebuilds the three-item spinner showing the default time.
        if (this.hasSavedAlarm) {
            this.alarmHour = this.originalAlarmHour;
            this.alarmMinute = this.originalAlarmMinute;
            this.setupAlarmSpinner(this.scheduleHelper.formatAlarmText(this.alarmHour, this.alarmMinute));
        } else {
            this.alarmHour = 0;
            this.alarmMinute = 0;
            // Without a default, the last item is selected, which is "none" in whichever spinner
            // layout is installed.
            this.alarmSpinner.setSelection(this.alarmSpinner.getAdapter().getCount() - 1);
        }
        // Clears the weekday circles without firing their change callbacks.
        this.refreshWeekChecks();
        this.originalFirstDate = this.firstDateButton.getText().toString();
        this.originalFirstTime = this.firstTimeButton.getText().toString();
        this.originalLastDate = this.lastDateButton.getText().toString();
        this.originalLastTime = this.lastTimeButton.getText().toString();
        this.originalRepeatFirstDate = this.repeatFirstDateButton.getText().toString();
        this.originalRepeatFirstTime = this.repeatFirstTimeButton.getText().toString();
        this.originalRepeatLastDate = this.repeatLastDateButton.getText().toString();
        this.originalRepeatLastTime = this.repeatLastTimeButton.getText().toString();
        this.originalRepeat = this.repeatSwitch.isChecked();
        this.originalNoPeriod = this.noPeriodCheck.isChecked();
    }

    /**
     * allCheck is not consulted, only the seven day circles. saveSchedule calls this before every
     * repeat write, which also keeps buildWeekString from returning an empty string to the
     * generators that read index 1 of its split.
     */
    private boolean noWeekSelected() {
        return !this.sunCheck.isChecked() && !this.monCheck.isChecked() && !this.tueCheck.isChecked()
                && !this.wedCheck.isChecked() && !this.thuCheck.isChecked() && !this.friCheck.isChecked()
                && !this.satCheck.isChecked();
    }

    /**
     * Leaves the screen. closeRequested and scheduleSaved are static flags on BaseActivity2 shared
     * with other screens. When no save set scheduleSaved during this visit, the result is
     * RESULT_CANCELED; otherwise the RESULT_OK set by the save path stays.
     */
    private void finishAndSave() {
        BaseActivity2.closeRequested = true;
        if (!BaseActivity2.scheduleSaved) {
            this.setResult(Activity.RESULT_CANCELED, this.intent);
        }
        this.finish();
    }

    /**
     * Called from saveSchedule when the repeat switch was turned off while editing a repeated
     * entry. deleteKind 14 handles a series with a period (repeat tables, kind 1) and 15 a series
     * without one (infinite tables, kind 2). Either way the schedule shown is then saved as a
     * single task through saveNewSchedule.
     */
    private void showRepeatDeleteDialog(final int deleteKind, final boolean saveConfirmMode) {
        switch (deleteKind) {
            case 14:
                (new AlertDialog.Builder
                        (this))
                        .a(this.resources.getString(R.string.edit_repeated_schedule))
                        .a(new String[]{
                                this.resources.getString(R.string.edit_only_a_schedule_of_this_date),
                                this.resources.getString(R.string.delete_all_other_schedules_in_the_series)
                        }, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener records the tapped option, so OK acts on the last
                                // choice; 0 removes only this date and 1 removes the whole series.
                                if (which == 0) {
                                    AddTaskMaterial.this.repeatEditChoice = 0;
                                } else if (which == 1) {
                                    AddTaskMaterial.this.repeatEditChoice = 1;
                                }

                            }
                        })
                        .a(this.resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stays true only when each lookup in the chain finds a row: the
                                // calendar row for dataId, its day row through taskId, then the
                                // series through repeatId. If any lookup is empty, nothing is
                                // deleted and nothing is saved.
                                boolean okButtonClicked = true;

                                if (AddTaskMaterial.this.repeatEditChoice == 0) {
                                    Cursor tempCursor = AnniversaryDatabase
                                            .getInstance(AddTaskMaterial.this).getCalendarData(AddTaskMaterial.this.intent.getLongExtra("dataId", 0));
                                    if (tempCursor.getCount() > 0) {
                                        Cursor taskCursor = AnniversaryDatabase
                                                .getInstance(AddTaskMaterial.this).getRepeatDayTask(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("taskId")));
                                        if (taskCursor.getCount() > 0) {
                                            Cursor repeatCursor = AnniversaryDatabase
                                                    .getInstance(AddTaskMaterial.this).getRepeatTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("repeatId")));
                                            if (repeatCursor.getCount() > 0) {
                                                // The day's first date is added to the series'
                                                // excluded dates before the day's calendar rows and
                                                // day row are deleted, so a later regeneration of
                                                // this series skips that date instead of recreating
                                                // it.
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .insertExcludedDate(1,
                                                                repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")),
                                                                taskCursor.getString(taskCursor.getColumnIndexOrThrow("firstDate")));
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .deleteCalendarData(
                                                                taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id")),
                                                                1);
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .deleteRepeatDayTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id")));
                                                AddTaskMaterial.this.repeatEditChoice = 0;
                                            } else {
                                                okButtonClicked = false;
                                            }
                                            repeatCursor.close();
                                        } else {
                                            okButtonClicked = false;
                                        }
                                        taskCursor.close();
                                    } else {
                                        okButtonClicked = false;
                                    }
                                    tempCursor.close();
                                    // The replacement single task is written only after the old
                                    // day entry is gone, so the date is not shown twice.
                                    if (okButtonClicked) {
                                        AddTaskMaterial.this.saveNewSchedule(saveConfirmMode);
                                    }
                                } else if (AddTaskMaterial.this.repeatEditChoice == 1) {
                                    Cursor tempCursor = AnniversaryDatabase
                                            .getInstance(AddTaskMaterial.this).getCalendarData(AddTaskMaterial.this.intent.getLongExtra("dataId", 0));
                                    if (tempCursor.getCount() > 0) {
                                        Cursor taskCursor = AnniversaryDatabase
                                                .getInstance(AddTaskMaterial.this).getRepeatDayTask(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("taskId")));
                                        if (taskCursor.getCount() > 0) {
                                            Cursor repeatCursor = AnniversaryDatabase
                                                    .getInstance(AddTaskMaterial.this).getRepeatTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("repeatId")));
                                            if (repeatCursor.getCount() > 0) {
                                                // Every day row of the series is visited and its
                                                // calendar rows removed, then all day rows are
                                                // removed in one call. The do-while relies on the
                                                // count check above, since it reads the current row
                                                // before moving.
                                                Cursor scheduleCursor = AnniversaryDatabase
                                                        .getInstance(AddTaskMaterial.this).getRepeatDayTasksOf(repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                                if (scheduleCursor.getCount() > 0) {
                                                    do {
                                                        AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                                .deleteRepeatCalendarData(scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("id")));
                                                    } while (scheduleCursor.moveToNext());
                                                    AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                            .deleteRepeatDayTasksOf(repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                                }
                                                scheduleCursor.close();
                                                // The excluded dates are cleared before the series
                                                // row itself is deleted, so no rows keyed by the old
                                                // series id remain.
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .deleteExcludedDates(
                                                                1,
                                                                repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .deleteRepeatTask(repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                                AddTaskMaterial.this.repeatEditChoice = 0;
                                            } else {
                                                okButtonClicked = false;
                                            }
                                            repeatCursor.close();
                                        } else {
                                            okButtonClicked = false;
                                        }
                                        taskCursor.close();
                                    } else {
                                        okButtonClicked = false;
                                    }
                                    tempCursor.close();
                                    if (okButtonClicked) {
                                        AddTaskMaterial.this.saveNewSchedule(saveConfirmMode);
                                    }
                                }

                            }
                        })
                        .b(this.resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel deletes nothing and leaves the form open with the switch off.
                            // Resetting the choice keeps the next dialog from inheriting option 1.
                            public void onClick(DialogInterface dialog, int which) {
                                AddTaskMaterial.this.repeatEditChoice = 0;
                            }
                        })
                        .b().show();

                break;
            // Same flow as case 14, but against the infinite tables: day rows are found with
            // getInfiniteDayTask, the series through infiniteLoopTaskId, and kind 2 is used for
            // excluded dates and calendar rows.
            case 15:
                (new AlertDialog.Builder
                        (this))
                        .a(this.resources.getString(R.string.edit_repeated_schedule))
                        .a(new String[]{
                                this.resources.getString(R.string.edit_only_a_schedule_of_this_date),
                                this.resources.getString(R.string.delete_all_other_schedules_in_the_series)
                        }, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    AddTaskMaterial.this.repeatEditChoice = 0;
                                } else if (which == 1) {
                                    AddTaskMaterial.this.repeatEditChoice = 1;
                                }

                            }
                        })
                        .a(this.resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                boolean okButtonClicked = true;

                                Cursor tempCursor;
                                if (AddTaskMaterial.this.repeatEditChoice == 0) {
                                    tempCursor = AnniversaryDatabase
                                            .getInstance(AddTaskMaterial.this).getCalendarData(AddTaskMaterial.this.intent.getLongExtra("dataId", 0));
                                    if (tempCursor.getCount() > 0) {
                                        Cursor taskCursor = AnniversaryDatabase
                                                .getInstance(AddTaskMaterial.this).getInfiniteDayTask(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("taskId")));
                                        if (taskCursor.getCount() > 0) {
                                            Cursor transToLastDayCursor = AnniversaryDatabase
                                                    .getInstance(AddTaskMaterial.this).getInfiniteTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("infiniteLoopTaskId")));
                                            if (transToLastDayCursor.getCount() > 0) {
                                                // Excluding the date under kind 2 before deleting
                                                // means generateWeeklySchedules finds it excluded
                                                // later and does not recreate it for this series.
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .insertExcludedDate(
                                                                2,
                                                                transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id")),
                                                                taskCursor.getString(taskCursor.getColumnIndexOrThrow("firstDate")));
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .deleteCalendarData(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id")), 2);
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .deleteInfiniteDayTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id")));
                                                AddTaskMaterial.this.repeatEditChoice = 0;
                                            } else {
                                                okButtonClicked = false;
                                            }
                                            transToLastDayCursor.close();
                                        } else {
                                            okButtonClicked = false;
                                        }
                                        taskCursor.close();
                                    } else {
                                        okButtonClicked = false;
                                    }
                                    tempCursor.close();
                                    if (okButtonClicked) {
                                        AddTaskMaterial.this.saveNewSchedule(saveConfirmMode);
                                    }
                                } else if (AddTaskMaterial.this.repeatEditChoice == 1) {
                                    tempCursor = AnniversaryDatabase
                                            .getInstance(AddTaskMaterial.this).getCalendarData(AddTaskMaterial.this.intent.getLongExtra("dataId", 0));
                                    if (tempCursor.getCount() > 0) {
                                        Cursor taskCursor = AnniversaryDatabase
                                                .getInstance(AddTaskMaterial.this).getInfiniteDayTask(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("taskId")));
                                        if (taskCursor.getCount() > 0) {
                                            Cursor transToLastDayCursor = AnniversaryDatabase
                                                    .getInstance(AddTaskMaterial.this).getInfiniteTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("infiniteLoopTaskId")));
                                            if (transToLastDayCursor.getCount() > 0) {
                                                // Each day row's calendar rows are removed before
                                                // the day rows are removed as a group. The series,
                                                // its excluded dates and its day rows all go, so the
                                                // saved single task is all that remains.
                                                Cursor dayCursor = AnniversaryDatabase
                                                        .getInstance(AddTaskMaterial.this).getInfiniteDayTasksOf(transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id")));
                                                if (dayCursor.getCount() > 0) {
                                                    do {
                                                        AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                                .deleteInfiniteCalendarData(dayCursor.getInt(dayCursor.getColumnIndexOrThrow("id")));
                                                    } while (dayCursor.moveToNext());
                                                    AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                            .deleteInfiniteDayTasksOf(transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id")));
                                                }
                                                dayCursor.close();
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .deleteExcludedDates(
                                                                2,
                                                                transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id")));
                                                AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                        .deleteInfiniteTask(transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id")));
                                                AddTaskMaterial.this.repeatEditChoice = 0;
                                            } else {
                                                okButtonClicked = false;
                                            }
                                            transToLastDayCursor.close();
                                        } else {
                                            okButtonClicked = false;
                                        }
                                        taskCursor.close();
                                    } else {
                                        okButtonClicked = false;
                                    }
                                    tempCursor.close();
                                    if (okButtonClicked) {
                                        AddTaskMaterial.this.saveNewSchedule(saveConfirmMode);
                                    }
                                }

                            }
                        })
                        .b(this.resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AddTaskMaterial.this.repeatEditChoice = 0;
                            }
                        })
                        .b().show();

                break;
        }
    }

    /**
     * Completes a single-task save whose first-date calendar row the caller has already inserted.
     * totalCount is the number of further days: 0 finishes immediately, while a larger count
     * starts a background fill with a progress bar whose maximum is totalCount + 1, for example 4
     * for a range ending three days after it starts.
     */
    private void handleSaveCount(long totalCount, int scheduleId, boolean saveConfirmMode) {
        if (totalCount == 0) {
            // The last adapter item means "none", so alarms are scheduled only when a reminder is
            // chosen.
            if (this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1) {
                this.scheduleHelper.scheduleAlarms(this, false);
            }
            RefreshFlags.needsRefresh = true;
            BaseActivity2.scheduleSaved = true;
            // Edits close the screen at once; adds report success and, unless saveConfirmMode asks
            // to finish, leave the form for another entry.
            if (this.addText.getText().toString().equals(this.resources.getString(R.string.edit_schedule))) {
                Toast.makeText(this, this.resources.getString(R.string.schedule_editing_has_been_completed), Toast.LENGTH_SHORT).show();
                this.setResult(Activity.RESULT_OK, this.intent);
                BaseActivity2.closeRequested = true;
                this.scheduleHelper.hideKeyboard(this, this.getCurrentFocus().getApplicationWindowToken());
                this.finish();
            } else {
                this.setResult(Activity.RESULT_OK, this.intent);
                Toast.makeText(this, this.resources.getString(R.string.schedule_has_been_added), Toast.LENGTH_SHORT).show();
                if (saveConfirmMode) {
                    this.finishAndSave();
                }

                this.resetForm();
            }
        } else {
            // Routes the thread's completion message into messageHandler's single-task branch.
            this.pendingAction = 16;
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);
            // The extra step on top of totalCount lets the thread's last setProgress(i + 1) call,
            // with i equal to totalCount, land exactly on the maximum.
            this.progressDialog.setMax((int) totalCount + 1);
            this.progressDialog.show();
            // Stored on the activity because the mode-16 loop reads
            // AddTaskMaterial.this.totalCount as its bound.
            this.totalCount = (int) totalCount;
            ScheduleSaveThread scheduleSaveThread = new ScheduleSaveThread(this.messageHandler,
                    scheduleId,
                    this.pendingAction,
                    saveConfirmMode);
            scheduleSaveThread.start();
        }

    }

    /**
     * Creates the current day entries for the no-period series just inserted, taken as the latest
     * infinite task. week is the string from buildWeekString, for example ",2,4" for Monday and
     * Wednesday. At most one entry is produced for yesterday and one for today, and only when the
     * entry's start day is a checked weekday and its date is not excluded.
     */
    private void generateWeeklySchedules(String week) {
        boolean spanDate;
        Cursor scheduleCursor;
        Calendar startCal = Calendar.getInstance();
        // Starting one day back lets an overnight entry that began yesterday, and runs into today,
        // be created too.
        startCal.add(Calendar.DATE, -1);
        spanDate = false;
        scheduleCursor = AnniversaryDatabase.getInstance(this).getLatestInfiniteTask();
        if (scheduleCursor.getCount() > 0) {
            int taskId = scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("id"));
            // Compares minutes since midnight. A start later than the end marks every entry as
            // spanning two days.
            if (this.scheduleHelper.toMinutes(scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("firstTime"))) > this.scheduleHelper.toMinutes(scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("lastTime")))) {
                spanDate = true;
            }

            for (int span = 0; span < 2; ++span) {
                // Pass 0 (yesterday) runs only for overnight entries; pass 1 moves the calendar to
                // today and always runs.
                if (span == 0 && spanDate || span != 0) {
                    if (span == 1) {
                        startCal.add(Calendar.DATE, 1);
                    }
                    // Calendar.DAY_OF_WEEK numbers Sunday 1 to Saturday 7, the same numbers
                    // buildWeekString writes, so the values compare directly.
                    int startDayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);

                    // The loop starts at index 1 because the week string begins with a comma, so
                    // split(",") yields an empty first element; ",2,4" splits to "", "2", "4".
                    for (int i = 1; i < week.split(",").length; ++i) {
                        if (startDayOfWeek == Integer.parseInt(week.split(",")[i])) {
                            String firstDate;
                            String lastDate;
                            // For an overnight entry the end date is the following day. The
                            // calendar is stepped forward to format it and then stepped back so
                            // the outer pass continues from the right day.
                            if (spanDate) {
                                firstDate = this.scheduleHelper
                                        .formatDate(startCal.get(Calendar.YEAR),
                                                startCal.get(Calendar.MONTH) + 1,
                                                startCal.get(Calendar.DATE));
                                startCal.add(Calendar.DATE, 1);
                                lastDate = this.scheduleHelper
                                        .formatDate(startCal.get(Calendar.YEAR),
                                                startCal.get(Calendar.MONTH) + 1,
                                                startCal.get(Calendar.DATE));
                                startCal.add(Calendar.DATE, -1);
                            } else {
                                firstDate = lastDate = this.scheduleHelper
                                        .formatDate(startCal.get(Calendar.YEAR),
                                                startCal.get(Calendar.MONTH) + 1,
                                                startCal.get(Calendar.DATE));
                            }

                            // Kind 2 selects the no-period series' exclusion list; a hit means
                            // this date was removed earlier or was already generated.
                            Cursor scheduleCursorTemp = AnniversaryDatabase.getInstance(this)
                                    .getExcludedDate(2,
                                            scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("id")),
                                            firstDate);
                            if (scheduleCursorTemp.getCount() <= 0) {
                                scheduleCursorTemp.close();
                                // The new day row's id is read back as the last row of
                                // getAllInfiniteDayTasks, which assumes that row is the one just
                                // inserted.
                                AnniversaryDatabase.getInstance(this).insertInfiniteDayTask(taskId, firstDate, lastDate);
                                Cursor tempCursor = AnniversaryDatabase.getInstance(this).getAllInfiniteDayTasks();
                                if (tempCursor.getCount() > 0) {
                                    tempCursor.moveToLast();
                                    if (spanDate) {
                                        // An overnight entry gets calendar rows on both dates so
                                        // it shows on each day it covers.
                                        AnniversaryDatabase.getInstance(this)
                                                .insertCalendarData(2,
                                                        tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")),
                                                        firstDate);
                                        AnniversaryDatabase.getInstance(this)
                                                .insertCalendarData(2,
                                                        tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")),
                                                        lastDate);
                                    } else {
                                        AnniversaryDatabase.getInstance(this)
                                                .insertCalendarData(2,
                                                        tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")),
                                                        firstDate);
                                    }
                                    // Recording the generated start date as excluded means a later
                                    // getExcludedDate check for this series and date finds it, so
                                    // the same date is not generated a second time.
                                    AnniversaryDatabase.getInstance(this)
                                            .insertExcludedDate(2, taskId, firstDate);
                                }
                                tempCursor.close();
                                // Only one listed weekday can match a given day, so the search
                                // stops after an entry is created.
                                break;
                            }
                            scheduleCursorTemp.close();
                        }
                    }
                }
            }
        }
        scheduleCursor.close();
    }

    /**
     * Writes the form as a no-period weekly series without generating any day entries; the edit
     * path that converts a single task calls generateWeeklySchedules right after it.
     */
    private void insertScheduleRange(String firstTime, String lastTime) {
        String week = buildWeekString();
        // An empty alarm string means no reminder. Otherwise hour and minute are joined unpadded,
        // so 0 hours 30 minutes is stored as "0:30".
        String alarm = this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1 ? this.alarmHour + ":" + this.alarmMinute : "";
        AnniversaryDatabase.getInstance(this)
                .insertInfiniteTask(this.contentsEditText.getText().toString(),
                        this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                        week,
                        firstTime,
                        lastTime,
                        alarm,
                        this.repeatAllDayCheck.isChecked()
                );
    }

    /**
     * Starts the background expansion of a dated weekly series into day rows and calendar rows.
     * repeatFirstDate and repeatLastDate must be yyyy-MM-dd and week must hold at least one day.
     * taskId is the series id the thread writes under.
     */
    private void startRepeatGeneration(String repeatFirstDate,
                                       String repeatLastDate,
                                       String week,
                                       int taskId,
                                       boolean saveConfirmMode) {
        int startYear = Integer.parseInt(repeatFirstDate.split("-")[0]);
        int startMonth = Integer.parseInt(repeatFirstDate.split("-")[1]) - 1;
        int startDay = Integer.parseInt(repeatFirstDate.split("-")[2]);
        Calendar startCal = Calendar.getInstance();
        startCal.clear();
        startCal.set(Calendar.YEAR, startYear);
        startCal.set(Calendar.MONTH, startMonth);
        startCal.set(Calendar.DATE, startDay);
        int endYear = Integer.parseInt(repeatLastDate.split("-")[0]);
        int endMonth = Integer.parseInt(repeatLastDate.split("-")[1]) - 1;
        int endDay = Integer.parseInt(repeatLastDate.split("-")[2]);
        Calendar endCal = Calendar.getInstance();
        endCal.clear();
        endCal.set(Calendar.YEAR, endYear);
        endCal.set(Calendar.MONTH, endMonth);
        endCal.set(Calendar.DATE, endDay);
        // Routes the completion message into messageHandler's weekly branch, which finishes or
        // resets without checking a count.
        this.pendingAction = 17;
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(false);
        // The maximum starts at 0 and the thread's first pass raises it by one for each date it
        // will create, so the bar's range matches the real work, excluding excluded dates.
        this.progressDialog.setMax(0);
        this.progressDialog.show();
        // Mode 17 counts with a local variable inside the thread and the handler does not read
        // this field in that branch; it is cleared so no value left by an earlier single-task save
        // remains.
        this.totalCount = 0;
        ScheduleSaveThread scheduleSaveThread = new ScheduleSaveThread(this.messageHandler,
                this.pendingAction,
                repeatFirstDate,
                repeatLastDate,
                week,
                taskId,
                saveConfirmMode);
        scheduleSaveThread.start();
    }

    /**
     * Inserts a dated weekly series from the form and expands it in the background. firstTime and
     * lastTime are already resolved by the caller, with "0:00" for all-day.
     */
    private void saveRepeatSchedule(String firstTime, String lastTime, boolean saveConfirmMode) {
        String week = buildWeekString();
        String alarm = this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1 ? this.alarmHour + ":" + this.alarmMinute : "";
        AnniversaryDatabase.getInstance(this)
                .insertRepeatTask(this.contentsEditText.getText().toString(),
                        this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                        this.repeatFirstDate,
                        this.repeatLastDate,
                        week,
                        firstTime,
                        lastTime,
                        alarm,
                        this.repeatAllDayCheck.isChecked()
                );
        // The new series id is taken from the last row of getAllRepeatTasks. If that query is
        // empty, no expansion starts and no completion message arrives.
        Cursor tempCursor = AnniversaryDatabase.getInstance(this).getAllRepeatTasks();
        if (tempCursor.getCount() > 0) {
            tempCursor.moveToLast();
            this.startRepeatGeneration(this.repeatFirstDate,
                    this.repeatLastDate,
                    week,
                    tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")),
                    saveConfirmMode);
        }

        tempCursor.close();
    }

    /**
     * The spinner's last item is always "none". A null time gives two items, "Set..." and "none",
     * with "none" selected. A time gives three items, the formatted time, "Set..." and "none",
     * with the time selected. onItemClick depends on this layout to find the "Set..." position.
     */
    private void setupAlarmSpinner(String newTime) {
        if (newTime == null) {
            ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(
                    this,
                    android.R.layout.simple_spinner_item,
                    new String[]{this.resources.getString(R.string.set) + "...", this.resources.getString(R.string.none)},
                    this.themeHelper.spinnerTextColor
            );
            adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
            this.alarmSpinner.setAdapter(adapter);
            this.alarmSpinner.setSelection(this.alarmSpinner.getAdapter().getCount() - 1);
        } else {
            ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(
                    this,
                    R.layout.my_simple_spinner_multi_line_item,
                    new String[]{newTime, this.resources.getString(R.string.set) + "...", this.resources.getString(R.string.none)},
                    this.themeHelper.spinnerTextColor
            );
            adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
            this.alarmSpinner.setAdapter(adapter);
            this.alarmSpinner.setSelection(0);
            ((TextView) this.alarmSpinner.getAdapter().getDropDownView(0, null, null)).setSingleLine(false);
        }

    }

    /**
     * Saves the form's single-date fields as a new single task. showRepeatDeleteDialog calls it
     * after removing the old repeated entry. It inserts the task, adds the first date's calendar
     * row, then lets handleSaveCount fill the remaining days.
     */
    private void saveNewSchedule(boolean saveConfirmMode) {
        Cursor tempCursor;
        String alarm = "";
        long totalCount = 0;
        boolean called = false;
        int taskId = 0;
        if (this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1) {
            alarm = this.alarmHour + ":" + this.alarmMinute;
        }
        String firstTime;
        String lastTime;
        // All-day tasks store "0:00" for both times, whatever the time buttons show.
        if (this.taskAllDayCheck.isChecked()) {
            firstTime = "0:00";
            lastTime = "0:00";
        } else {
            firstTime = this.firstTime;
            lastTime = this.lastTime;
        }
        AnniversaryDatabase.getInstance(this)
                .insertTask(this.contentsEditText.getText().toString(),
                        this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                        this.firstDate,
                        this.lastDate,
                        firstTime,
                        lastTime,
                        alarm,
                        this.taskAllDayCheck.isChecked());
        // The task just inserted is read back as the last task; its id keys the calendar rows.
        tempCursor = AnniversaryDatabase
                .getInstance(this).getLastTask();
        if (tempCursor.getCount() > 0) {
            try {
                // On a ParseException the count stays 0, so only the first date receives a
                // calendar row and the save completes at once.
                totalCount = this.scheduleHelper.daysBetween(this.firstDate, this.lastDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            taskId = tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id"));
            AnniversaryDatabase.getInstance(this).insertCalendarData(0, taskId, this.firstDate);
            called = true;
        }
        tempCursor.close();
        // If no task row was read back, nothing further happens: no toast, no result and no
        // finish.
        if (called) {
            this.handleSaveCount(totalCount, taskId, saveConfirmMode);
        }


    }

    /**
     * Formats the init fields into the field chosen by dateSetMode: 2 sets the single first date,
     * 3 the single last date, 6 the repeat start and 7 the repeat end. The stored value is
     * zero-padded yyyy-MM-dd, and the button shows scheduleHelper's display form.
     */
    private void updateDateField(int dateSetMode) {
        String setDateMonthText;
        String setDateDayText;
        String setDate;
        String setDateDisplayText;
        int id;
        // Zero padding keeps the stored date text sortable and parseable: initMonth 2 (zero-based)
        // becomes "03" and initDay 5 becomes "05".
        if (this.initMonth + 1 < 10) {
            setDateMonthText = "0" + (this.initMonth + 1);
        } else {
            setDateMonthText = Integer.toString(this.initMonth + 1);
        }

        if (this.initDay < 10) {
            setDateDayText = "0" + this.initDay;
        } else {
            setDateDayText = Integer.toString(this.initDay);
        }

        setDate = this.initYear + "-" + setDateMonthText + "-" + setDateDayText;
        setDateDisplayText = this.scheduleHelper.formatDisplayDate(this.initYear, this.initMonth + 1, this.initDay);
        switch (dateSetMode) {
            case 2:
                this.firstDate = setDate;
                this.firstDateButton.setText(setDateDisplayText);
                break;
            case 3:
                this.lastDate = setDate;
                this.lastDateButton.setText(setDateDisplayText);
                break;
            case 6:
                this.repeatFirstDate = setDate;
                this.repeatFirstDateButton.setText(setDateDisplayText);
                break;
            case 7:
                this.repeatLastDate = setDate;
                this.repeatLastDateButton.setText(setDateDisplayText);
                // Both repeat dates are joined into yyyyMMdd integers, so a later day is always
                // the larger number. This needs repeatFirstDate already set, which is why
                // initAddMode runs mode 6 before mode 7.
                id = Integer.parseInt(this.repeatFirstDate.split("-")[0] + this.repeatFirstDate.split("-")[1] + this.repeatFirstDate.split("-")[2]);
                int last = Integer.parseInt(this.repeatLastDate.split("-")[0] + this.repeatLastDate.split("-")[1] + this.repeatLastDate.split("-")[2]);
                // A repeat end before its start is pulled back to the start, on both the stored
                // string and the button.
                if (last < id) {
                    this.repeatLastDateButton.setText(this.repeatFirstDateButton.getText().toString());
                    this.repeatLastDate = this.repeatFirstDate;
                }
        }

    }

    /**
     * Writes the form to the database according to the mode and the stored form. It returns false
     * only when a repeat is requested with no weekday checked, after a toast; every other path
     * returns true, including paths where a lookup finds no row and nothing is written. The add
     * button and confirmExit both call it.
     */
    private boolean saveSchedule(boolean saveConfirmMode) {
        String alarm;
        String firstTime;
        String lastTime;
        String week;
        Cursor intentCursor;
        String alarm2;
        String firstTime2;
        String lastTime2;
        int taskId;
        Cursor tempCursor;
        String week2;
        String nextAlarm;
        Cursor intentCursor2;
        String week3;
        // addOrModify is read from the launch intent; "add" creates new rows, and anything else
        // edits the rows found through the dataId extra.
        if (this.intent.getStringExtra("addOrModify").equals("add")) {
            alarm = "";
            if (this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1) {
                alarm = this.alarmHour + ":" + this.alarmMinute;
            }
            // A repeat needs at least one weekday, checked before anything is written.
            if (this.repeatSwitch.isChecked()) {
                if (this.noWeekSelected()) {
                    Toast.makeText(this, this.resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (this.repeatAllDayCheck.isChecked()) {
                    firstTime = "0:00";
                    lastTime = "0:00";
                } else {
                    firstTime = this.repeatFirstTime;
                    lastTime = this.repeatLastTime;
                }
                // Without a period, the series is inserted and only the current day entries are
                // generated right away, so no background thread or progress dialog is used.
                if (this.noPeriodChecked) {
                    week = this.buildWeekString();
                    AnniversaryDatabase.getInstance(this)
                            .insertInfiniteTask(this.contentsEditText.getText().toString(),
                                    this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                                    week,
                                    firstTime,
                                    lastTime,
                                    alarm,
                                    this.repeatAllDayCheck.isChecked()
                            );
                    if (this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1) {
                        this.scheduleHelper.scheduleAlarms(this, false);
                    }
                    this.generateWeeklySchedules(week);
                    RefreshFlags.needsRefresh = true;
                    BaseActivity2.scheduleSaved = true;
                    this.setResult(Activity.RESULT_OK, this.intent);
                    Toast.makeText(this, this.resources.getString(R.string.schedule_has_been_added), Toast.LENGTH_SHORT).show();
                    // saveConfirmMode comes from the exit dialog, where leaving after the save is
                    // expected.
                    if (saveConfirmMode) {
                        this.finishAndSave();
                    }
                    this.resetForm();
                } else {
                    // With a period, the insert and the day expansion run through the background
                    // thread, and messageHandler completes the save.
                    this.saveRepeatSchedule(firstTime, lastTime, saveConfirmMode);
                }
            } else {
                if (this.taskAllDayCheck.isChecked()) {
                    firstTime = "0:00";
                    lastTime = "0:00";
                } else {
                    firstTime = this.firstTime;
                    lastTime = this.lastTime;
                }

                // A plain task is inserted, then its first date receives a calendar row and
                // handleSaveCount covers the rest of the range.
                AnniversaryDatabase.getInstance(this).insertTask(
                        this.contentsEditText.getText().toString(),
                        this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                        this.firstDate,
                        this.lastDate,
                        firstTime,
                        lastTime,
                        alarm,
                        this.taskAllDayCheck.isChecked()
                );

                intentCursor = AnniversaryDatabase.getInstance(this).getLastTask();
                if (intentCursor.getCount() > 0) {
                    long totalCount = 0;
                    try {
                        // A ParseException leaves totalCount at 0, so only the first date is
                        // recorded.
                        totalCount = this.scheduleHelper.daysBetween(this.firstDate, this.lastDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int n = intentCursor.getInt(intentCursor.getColumnIndexOrThrow("id"));
                    AnniversaryDatabase.getInstance(this).insertCalendarData(0, n, this.firstDate);
                    this.handleSaveCount(totalCount, n, saveConfirmMode);
                }
                intentCursor.close();
            }
        } else {
            alarm2 = "";
            if (this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1) {
                alarm2 = this.alarmHour + ":" + this.alarmMinute;
            }
            // Edit mode branches on the form loaded by initEditMode: scheduleKind 0 is a single
            // task, 1 a dated series and 2 a no-period series. Each branch then checks the repeat
            // switch and the no-period check to decide whether the stored form must change.
            if (this.scheduleKind != 0) {
                if (this.scheduleKind == 1) {
                    // With the switch still on, a dated series either becomes a no-period series
                    // or is rewritten in place.
                    if (this.repeatSwitch.isChecked()) {
                        if (this.repeatAllDayCheck.isChecked()) {
                            firstTime2 = "0:00";
                            lastTime2 = "0:00";
                        } else {
                            firstTime2 = this.repeatFirstTime;
                            lastTime2 = this.repeatLastTime;
                        }
                        // Converting to no period: every day row and calendar row of the old
                        // series, its excluded dates and the series itself are deleted, then a new
                        // no-period series is inserted from the form and the screen closes.
                        if (this.noPeriodCheck.isChecked()) {
                            if (this.noWeekSelected()) {
                                Toast.makeText(this, this.resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            intentCursor = AnniversaryDatabase.getInstance(this).getCalendarData(this.intent.getLongExtra("dataId", 0));
                            if (intentCursor.getCount() > 0) {
                                Cursor taskCursor = AnniversaryDatabase
                                        .getInstance(this).getRepeatDayTask(intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                                if (taskCursor.getCount() > 0) {
                                    Cursor repeatCursor = AnniversaryDatabase
                                            .getInstance(this).getRepeatTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("repeatId")));
                                    if (repeatCursor.getCount() > 0) {
                                        Cursor scheduleCursor = AnniversaryDatabase
                                                .getInstance(this).getRepeatDayTasksOf(repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                        if (scheduleCursor.getCount() > 0) {
                                            do {
                                                AnniversaryDatabase.getInstance(this)
                                                        .deleteRepeatCalendarData(scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("id")));
                                            } while (scheduleCursor.moveToNext());
                                        }
                                        scheduleCursor.close();
                                        AnniversaryDatabase.getInstance(this)
                                                .deleteRepeatDayTasksOf(repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                        AnniversaryDatabase.getInstance(this)
                                                .deleteExcludedDates(
                                                        1,
                                                        repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                        AnniversaryDatabase.getInstance(this)
                                                .deleteRepeatTask(repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                        week = this.buildWeekString();
                                        AnniversaryDatabase.getInstance(this)
                                                .insertInfiniteTask(this.contentsEditText.getText().toString(),
                                                        this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                                                        week,
                                                        firstTime2,
                                                        lastTime2,
                                                        alarm2,
                                                        this.repeatAllDayCheck.isChecked()
                                                );
                                        this.finishAfterEdit();
                                    }

                                    repeatCursor.close();
                                }

                                taskCursor.close();
                            }

                            intentCursor.close();
                        } else {
                            // Staying a dated series: the old day rows and their calendar rows are
                            // deleted, the series row is updated in place under the same id, and
                            // the days are regenerated from the new dates and weekdays.
                            if (this.noWeekSelected()) {
                                Toast.makeText(this, this.resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            intentCursor = AnniversaryDatabase.getInstance(this).getCalendarData(this.intent.getLongExtra("dataId", 0));
                            if (intentCursor.getCount() > 0) {
                                Cursor taskCursor = AnniversaryDatabase
                                        .getInstance(this).getRepeatDayTask(intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                                if (taskCursor.getCount() > 0) {
                                    Cursor repeatCursor = AnniversaryDatabase
                                            .getInstance(this).getRepeatTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("repeatId")));
                                    if (repeatCursor.getCount() > 0) {
                                        Cursor scheduleCursor = AnniversaryDatabase
                                                .getInstance(this).getRepeatDayTasksOf(repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                        if (scheduleCursor.getCount() > 0) {
                                            do {
                                                AnniversaryDatabase.getInstance(this)
                                                        .deleteRepeatCalendarData(scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("id")));
                                            } while (scheduleCursor.moveToNext());
                                        }
                                        scheduleCursor.close();
                                        AnniversaryDatabase.getInstance(this)
                                                .deleteRepeatDayTasksOf(repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")));
                                        week3 = this.buildWeekString();
                                        AnniversaryDatabase.getInstance(this)
                                                .updateRepeatTask(
                                                        repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")),
                                                        this.contentsEditText.getText().toString(),
                                                        this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                                                        this.repeatFirstDate,
                                                        this.repeatLastDate,
                                                        week3,
                                                        firstTime2,
                                                        lastTime2,
                                                        alarm2,
                                                        this.repeatAllDayCheck.isChecked()
                                                );
                                        // Clearing the excluded dates means dates removed earlier
                                        // with "only this date" are generated again by the new
                                        // expansion.
                                        AnniversaryDatabase.getInstance(this)
                                                .deleteExcludedDates(1,
                                                        repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id"))
                                                );
                                        // The save completes in messageHandler once the expansion
                                        // thread reports back.
                                        this.startRepeatGeneration(this.repeatFirstDate,
                                                this.repeatLastDate,
                                                week3,
                                                repeatCursor.getInt(repeatCursor.getColumnIndexOrThrow("id")),
                                                saveConfirmMode);
                                    }
                                    repeatCursor.close();
                                }
                                taskCursor.close();
                            }
                            intentCursor.close();
                        }
                    } else {
                        // Turning repeat off asks whether to affect this date or the whole series
                        // before anything is deleted.
                        this.showRepeatDeleteDialog(14, saveConfirmMode);
                    }
                } else if (this.scheduleKind == 2) {
                    if (this.repeatSwitch.isChecked()) {
                        String nextFirstTime;
                        String nextLastTime;
                        if (this.repeatAllDayCheck.isChecked()) {
                            nextFirstTime = "0:00";
                            nextLastTime = "0:00";
                        } else {
                            nextFirstTime = this.repeatFirstTime;
                            nextLastTime = this.repeatLastTime;
                        }
                        if (this.noWeekSelected()) {
                            Toast.makeText(this, this.resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        intentCursor = AnniversaryDatabase.getInstance(this).getCalendarData(this.intent.getLongExtra("dataId", 0));
                        if (intentCursor.getCount() > 0) {
                            // Gaining a period: the old series' excluded dates, calendar rows, day
                            // rows and series row are removed. A dated series is then inserted,
                            // read back as the last repeat row, and expanded in the background.
                            if (!this.noPeriodCheck.isChecked()) {
                                Cursor taskCursor = AnniversaryDatabase
                                        .getInstance(this).getInfiniteDayTask(intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                                if (taskCursor.getCount() > 0) {
                                    Cursor transToLastDayCursor = AnniversaryDatabase
                                            .getInstance(this).getInfiniteTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("infiniteLoopTaskId")));
                                    if (transToLastDayCursor.getCount() > 0) {
                                        week2 = this.buildWeekString();
                                        nextAlarm = "";
                                        if (this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1) {
                                            nextAlarm = this.alarmHour + ":" + this.alarmMinute;
                                        }

                                        // The excluded dates are deleted first, while the series
                                        // id read from the cursor still names existing rows.
                                        AnniversaryDatabase.getInstance(this)
                                                .deleteExcludedDates(
                                                        2,
                                                        transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id"))
                                                );
                                        tempCursor = AnniversaryDatabase
                                                .getInstance(this).getInfiniteDayTasksOf(transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id")));
                                        if (tempCursor.getCount() > 0) {
                                            do {
                                                AnniversaryDatabase.getInstance(this)
                                                        .deleteCalendarData(
                                                                tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")),
                                                                2);
                                            } while (tempCursor.moveToNext());
                                        }

                                        tempCursor.close();
                                        AnniversaryDatabase.getInstance(this)
                                                .deleteInfiniteDayTasksOf(
                                                        transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id"))
                                                );

                                        AnniversaryDatabase.getInstance(this)
                                                .deleteInfiniteTask(
                                                        transToLastDayCursor.getInt(transToLastDayCursor.getColumnIndexOrThrow("id"))
                                                );

                                        AnniversaryDatabase.getInstance(this).insertRepeatTask(
                                                this.contentsEditText.getText().toString(),
                                                this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                                                this.repeatFirstDate,
                                                this.repeatLastDate,
                                                week2,
                                                nextFirstTime,
                                                nextLastTime,
                                                nextAlarm,
                                                this.repeatAllDayCheck.isChecked()
                                        );

                                        intentCursor2 = AnniversaryDatabase.getInstance(this).getAllRepeatTasks();
                                        if (intentCursor2.getCount() > 0) {
                                            intentCursor2.moveToLast();
                                            this.startRepeatGeneration(
                                                    this.repeatFirstDate,
                                                    this.repeatLastDate,
                                                    week2,
                                                    intentCursor2.getInt(intentCursor2.getColumnIndexOrThrow("id")),
                                                    saveConfirmMode);
                                        }
                                        intentCursor2.close();
                                    }
                                    transToLastDayCursor.close();
                                }
                                taskCursor.close();
                            } else if (intentCursor.getCount() > 0) {
                                Cursor taskCursor = AnniversaryDatabase
                                        .getInstance(this).getInfiniteDayTask(intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                                if (taskCursor.getCount() > 0) {
                                    // Still without period: the old series and everything keyed by
                                    // its id are removed, then a new series with a new id is
                                    // inserted, its current entries generated and the screen
                                    // closed.
                                    tempCursor = AnniversaryDatabase
                                            .getInstance(this).getInfiniteTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("infiniteLoopTaskId")));
                                    if (tempCursor.getCount() > 0) {
                                        Cursor dayCursor = AnniversaryDatabase
                                                .getInstance(this).getInfiniteDayTasksOf(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")));
                                        if (dayCursor.getCount() > 0) {
                                            do {
                                                AnniversaryDatabase.getInstance(this)
                                                        .deleteCalendarData(
                                                                dayCursor.getInt(dayCursor.getColumnIndexOrThrow("id")),
                                                                2);
                                            } while (dayCursor.moveToNext());
                                        }

                                        dayCursor.close();

                                        AnniversaryDatabase.getInstance(this)
                                                .deleteInfiniteDayTasksOf(
                                                        tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id"))
                                                );
                                        AnniversaryDatabase.getInstance(this).
                                                deleteExcludedDates(2, tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id"))
                                                );
                                        week2 = this.buildWeekString();
                                        nextAlarm = "";
                                        if (this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1) {
                                            nextAlarm = this.alarmHour + ":" + this.alarmMinute;
                                        }

                                        AnniversaryDatabase.getInstance(this)
                                                .deleteInfiniteTask(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")));
                                        AnniversaryDatabase.getInstance(this).insertInfiniteTask(this.contentsEditText.getText().toString(),
                                                this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                                                week2,
                                                nextFirstTime,
                                                nextLastTime,
                                                nextAlarm,
                                                this.repeatAllDayCheck.isChecked()
                                        );
                                        // generateWeeklySchedules reads the latest infinite task,
                                        // which is the one inserted just above.
                                        this.generateWeeklySchedules(week2);
                                        this.finishAfterEdit();
                                    }

                                    tempCursor.close();
                                }
                                taskCursor.close();
                            }
                        }

                        intentCursor.close();
                    } else {
                        this.showRepeatDeleteDialog(15, saveConfirmMode);
                    }
                }
            } else {
                // A single task being turned into a repeat: its calendar rows and task row are
                // deleted, then the form is saved as a dated or no-period series.
                if (this.repeatSwitch.isChecked()) {
                    if (this.repeatAllDayCheck.isChecked()) {
                        firstTime = "0:00";
                        lastTime = "0:00";
                    } else {
                        firstTime = this.repeatFirstTime;
                        lastTime = this.repeatLastTime;
                    }
                    if (!this.noPeriodCheck.isChecked()) {
                        if (this.noWeekSelected()) {
                            Toast.makeText(this, this.resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        intentCursor = AnniversaryDatabase
                                .getInstance(this).getCalendarData(this.intent.getLongExtra("dataId", 0));
                        if (intentCursor.getCount() > 0) {
                            AnniversaryDatabase.getInstance(this).deleteCalendarData(
                                    intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")),
                                    0);
                            AnniversaryDatabase.getInstance(this).deleteTask(
                                    intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                            // The dated series is inserted and expanded; messageHandler completes
                            // the save.
                            this.saveRepeatSchedule(firstTime, lastTime, saveConfirmMode);
                        }

                        intentCursor.close();
                    } else {
                        if (this.noWeekSelected()) {
                            Toast.makeText(this, this.resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        intentCursor = AnniversaryDatabase
                                .getInstance(this).getCalendarData(this.intent.getLongExtra("dataId", 0));
                        if (intentCursor.getCount() > 0) {
                            AnniversaryDatabase.getInstance(this)
                                    .deleteCalendarData(
                                            intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")),
                                            0
                                    );
                            AnniversaryDatabase.getInstance(this).deleteTask(
                                    intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                            // The no-period series is inserted, its current day entries generated,
                            // and the screen closed without a background thread.
                            this.insertScheduleRange(firstTime, lastTime);
                            this.generateWeeklySchedules(this.buildWeekString());
                            this.finishAfterEdit();
                        }
                        intentCursor.close();
                    }
                } else {
                    // Single task stays single: the task row is updated in place, its calendar
                    // rows are rebuilt from the new first date, and handleSaveCount fills the
                    // rest.
                    Cursor taskCursor;
                    intentCursor = AnniversaryDatabase
                            .getInstance(this).getCalendarData(this.intent.getLongExtra("dataId", 0));
                    if (intentCursor.getCount() > 0) {
                        taskId = intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId"));
                    } else {
                        // With no calendar row for dataId, taskId falls back to 0 and the later
                        // update and delete calls use that id.
                        taskId = 0;
                    }

                    intentCursor.close();
                    if (this.taskAllDayCheck.isChecked()) {
                        firstTime = "0:00";
                        lastTime = "0:00";
                    } else {
                        firstTime = this.firstTime;
                        lastTime = this.lastTime;
                    }
                    AnniversaryDatabase.getInstance(this).deleteCalendarData(taskId, 0);
                    AnniversaryDatabase.getInstance(this).updateTask(
                            taskId,
                            this.contentsEditText.getText().toString(),
                            this.prioritySpinner.getAdapter().getItem(this.prioritySpinner.getSelectedItemPosition()).toString(),
                            this.firstDate,
                            this.lastDate,
                            firstTime,
                            lastTime,
                            alarm2,
                            this.taskAllDayCheck.isChecked());
                    taskCursor = AnniversaryDatabase
                            .getInstance(this).getTask(taskId);
                    if (taskCursor.getCount() > 0) {
                        long totalCount = 0;
                        try {
                            totalCount = this.scheduleHelper.daysBetween(this.firstDate, this.lastDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        AnniversaryDatabase.getInstance(this).insertCalendarData(0, taskId, this.firstDate);
                        this.handleSaveCount(totalCount, taskId, saveConfirmMode);
                    }

                    taskCursor.close();
                }
            }
        }
        return true;
    }

    /**
     * Looks up every view the activity uses. It must run before applyTheme, setLabels, setupForm
     * and setListeners, which all use these fields.
     */
    private void bindViews() {
        this.repeatLabel = (TextView) this.findViewById(R.id.textViewRepeat);
        this.contentsEditText = (EditText) this.findViewById(R.id.editTextContents);
        this.lastDateButton = (Button) this.findViewById(R.id.ButtonLastDate);
        this.firstDateButton = (Button) this.findViewById(R.id.ButtonFirstDate);
        this.firstTimeButton = (Button) this.findViewById(R.id.ButtonFirstTime);
        this.lastTimeButton = (Button) this.findViewById(R.id.ButtonLastTime);
        this.repeatFirstDateButton = (AutoFitMaterialButton) this.findViewById(R.id.ButtonRepeatFirstDate);
        this.repeatLastDateButton = (AutoFitMaterialButton) this.findViewById(R.id.ButtonRepeatLastDate);
        this.repeatFirstTimeButton = (Button) this.findViewById(R.id.ButtonRepeatFirstTime);
        this.repeatLastTimeButton = (Button) this.findViewById(R.id.ButtonRepeatLastTime);
        this.addText = (TextView) this.findViewById(R.id.textViewAdd);
        this.closeImage = (ImageView) this.findViewById(R.id.imageViewClose);
        this.voiceButton = (ImageButton) this.findViewById(R.id.ImageButtonVoiceContents);
        this.noPeriodCheck = (com.rey.material.widget.CheckBox) this.findViewById(R.id.checkBoxRepeatNoPeriod);
        this.taskAllDayCheck = (CheckBox) this.findViewById(R.id.CheckBoxTaskAllDay);
        this.repeatAllDayCheck = (CheckBox) this.findViewById(R.id.CheckBoxRepeatAllDay);
        this.rootLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRoot);
        this.contentsLayout = (LinearLayout) this.findViewById(R.id.linearLayoutContents);
        this.priorityLayout = (LinearLayout) this.findViewById(R.id.linearLayoutPriority);
        this.repeatLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRepeat);
        this.repeatRootLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRootOfRepeatViews);
        this.dateAndTimeLayout = (LinearLayout) this.findViewById(R.id.linearLayoutDateAndTime);
        this.repeatDateLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRepeatDate);
        this.repeatWeekLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRepeatWeek);
        this.repeatTimeLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRepeatTime);
        this.alarmLayout = (LinearLayout) this.findViewById(R.id.linearLayoutAlarm);
        this.bottomBarLayout = (LinearLayout) this.findViewById(R.id.linearLayoutBottomBar);
        this.adsLayout = (LinearLayout) this.findViewById(R.id.linearLayoutAds);
        this.prioritySpinner = (MaterialSpinner) this.findViewById(R.id.spinnerPriority);
        this.alarmSpinner = (MaterialSpinner) this.findViewById(R.id.spinnerAlarm);
        this.repeatSwitch = (MaterialSwitch) this.findViewById(R.id.switchRepeat);
        this.sunCheck = (CircleCheckedTextViewWithOutline) this.findViewById(R.id.circleCheckedTextViewSun);
        this.monCheck = (CircleCheckedTextViewWithOutline) this.findViewById(R.id.circleCheckedTextViewMon);
        this.tueCheck = (CircleCheckedTextViewWithOutline) this.findViewById(R.id.circleCheckedTextViewTue);
        this.wedCheck = (CircleCheckedTextViewWithOutline) this.findViewById(R.id.circleCheckedTextViewWed);
        this.thuCheck = (CircleCheckedTextViewWithOutline) this.findViewById(R.id.circleCheckedTextViewThu);
        this.friCheck = (CircleCheckedTextViewWithOutline) this.findViewById(R.id.circleCheckedTextViewFri);
        this.satCheck = (CircleCheckedTextViewWithOutline) this.findViewById(R.id.circleCheckedTextViewSat);
        this.allCheck = (CircleCheckedTextViewWithOutline) this.findViewById(R.id.circleCheckedTextViewAll);
        this.contentsIcon = (ImageView) this.findViewById(R.id.imageViewContents);
        this.priorityIcon = (ImageView) this.findViewById(R.id.imageViewPriority);
        this.repeatIcon = (ImageView) this.findViewById(R.id.imageViewRepeat);
        this.dateAndTimeIcon = (ImageView) this.findViewById(R.id.imageViewDateAndTime);
        this.dateIcon = (ImageView) this.findViewById(R.id.imageViewDate);
        this.weekIcon = (ImageView) this.findViewById(R.id.imageViewWeek);
        this.timeIcon = (ImageView) this.findViewById(R.id.imageViewTime);
        this.alarmIcon = (ImageView) this.findViewById(R.id.imageViewAlarm);
    }

    /**
     * Called last in onCreate, after setupForm has filled the form. Changes made while filling the
     * form therefore do not reach these listeners, which is why initEditMode sets allCheck itself.
     */
    private void setListeners() {
        this.firstDateButton.setOnClickListener(this);
        this.lastDateButton.setOnClickListener(this);
        this.firstTimeButton.setOnClickListener(this);
        this.lastTimeButton.setOnClickListener(this);
        this.repeatFirstDateButton.setOnClickListener(this);
        this.repeatLastDateButton.setOnClickListener(this);
        this.repeatFirstTimeButton.setOnClickListener(this);
        this.repeatLastTimeButton.setOnClickListener(this);
        this.addText.setOnClickListener(this);
        this.closeImage.setOnClickListener(this);
        this.alarmSpinner.setOnItemClickListener(this);
        // The switch and all eight circles report state changes to this activity's a overloads;
        // the circles also get click listeners, because onClick is what toggles them.
        this.repeatSwitch.setOnCheckedChangeListener(this);
        this.sunCheck.setOnCheckedChangeListener(this);
        this.monCheck.setOnCheckedChangeListener(this);
        this.tueCheck.setOnCheckedChangeListener(this);
        this.wedCheck.setOnCheckedChangeListener(this);
        this.thuCheck.setOnCheckedChangeListener(this);
        this.friCheck.setOnCheckedChangeListener(this);
        this.satCheck.setOnCheckedChangeListener(this);
        this.allCheck.setOnCheckedChangeListener(this);
        this.sunCheck.setOnClickListener(this);
        this.monCheck.setOnClickListener(this);
        this.tueCheck.setOnClickListener(this);
        this.wedCheck.setOnClickListener(this);
        this.thuCheck.setOnClickListener(this);
        this.friCheck.setOnClickListener(this);
        this.satCheck.setOnClickListener(this);
        this.allCheck.setOnClickListener(this);
        this.repeatLabel.setOnClickListener(this);
        this.noPeriodCheck.setOnClickListener(this);
        // The single-task all-day check hides the time buttons, while the repeat all-day check
        // only disables its buttons; both save paths write "0:00" times whenever the matching
        // check is on.
        this.taskAllDayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AddTaskMaterial.this.firstTimeButton.setVisibility(View.GONE);
                    AddTaskMaterial.this.lastTimeButton.setVisibility(View.GONE);
                } else {
                    AddTaskMaterial.this.firstTimeButton.setVisibility(View.VISIBLE);
                    AddTaskMaterial.this.lastTimeButton.setVisibility(View.VISIBLE);
                }

            }
        });
        this.repeatAllDayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AddTaskMaterial.this.repeatFirstTimeButton.setEnabled(false);
                    AddTaskMaterial.this.repeatLastTimeButton.setEnabled(false);
                } else {
                    AddTaskMaterial.this.repeatFirstTimeButton.setEnabled(true);
                    AddTaskMaterial.this.repeatLastTimeButton.setEnabled(true);
                }

            }
        });
        this.voiceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caret position is saved before the recogniser opens, because focus and
                // selection may change while it runs.
                AddTaskMaterial.this.speechCursor = AddTaskMaterial.this.contentsEditText.getSelectionStart();
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                // Starting the recogniser only when some activity resolves the intent avoids an
                // ActivityNotFoundException on devices without speech recognition.
                if (AddTaskMaterial.this.getPackageManager().queryIntentActivities(intent, 0).size() != 0) {
                    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    intent.putExtra("android.speech.extra.PROMPT", AddTaskMaterial.this.resources.getString(R.string.input_schedule_contents));
                    // Request code 0 is the case onActivityResult matches to insert the recognised
                    // text.
                    AddTaskMaterial.this.startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(AddTaskMaterial.this, "Recognizer not present", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // keep both repeat date buttons at the same text size
        this.repeatLastDateButton.setOnAutoFitDoneListener(new OnAutoFitDoneListener() {
            public void onAutoFitDone() {
                // Each repeat date button auto-fits its own text, so they can end up at different
                // sizes. The larger one is reduced to the smaller size, and unit 0 is
                // TypedValue.COMPLEX_UNIT_PX, matching the pixel value getTextSize returns.
                float firstTextSize = AddTaskMaterial.this.repeatFirstDateButton.getTextSize();
                float lastTextSize = AddTaskMaterial.this.repeatLastDateButton.getTextSize();
                Log.d("equalizeText", "before first: " + firstTextSize + " last: " + lastTextSize);
                if (firstTextSize > lastTextSize) {
                    AddTaskMaterial.this.repeatFirstDateButton.setTextSize(0, lastTextSize);
                } else if (lastTextSize > firstTextSize) {
                    AddTaskMaterial.this.repeatLastDateButton.setTextSize(0, firstTextSize);
                }

            }
        });

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A global layout pass runs often, so the ad view is rebuilt only when the root
                // width actually changes, such as on the first layout or after a rotation, and the
                // new ad is sized to that width.
                if (lastLayoutWidth != rootLayout.getWidth()) {
                    lastLayoutWidth = rootLayout.getWidth();
                    adsLayout.removeAllViews();
                    AdLoader adLoader = new AdLoader();
                    adLoader.loadAd(AddTaskMaterial.this, adsLayout, lastLayoutWidth);
                }
            }
        });

    }

    /**
     * The "widgetTheme" preference, default 1, picks the colours. 0 and 1 share the dark setup, 2
     * uses boxed sections with tinted icons and coloured circles, and any other value keeps the
     * layout's own colours. The circle animation length and the title's drawable tint are applied
     * in every case.
     */
    private void applyTheme() {
        int appTheme = getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1);
        switch (appTheme) {
            case 0:
            case 1:
                this.rootLayout.setBackgroundColor(Color.parseColor("#212121"));
                this.bottomBarLayout.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.prioritySpinner.setLabelTextColor(this.resources.getColor(R.color.label_dark));
                this.alarmSpinner.setLabelTextColor(this.resources.getColor(R.color.label_dark));
                this.repeatLabel.setTextColor(this.resources.getColor(R.color.label_dark));
                this.allCheck.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.allCheck.setTextColorChecked(Color.parseColor("#ffffff"));
                this.allCheck.setTextColorUnchecked(Color.parseColor("#ffffff"));
                this.allCheck.setOutlineColor(Color.parseColor("#5c5c5c"));
                this.sunCheck.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.sunCheck.setTextColorChecked(Color.parseColor("#ffffff"));
                this.sunCheck.setTextColorUnchecked(Color.parseColor("#ffffff"));
                this.sunCheck.setOutlineColor(Color.parseColor("#5c5c5c"));
                this.monCheck.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.monCheck.setTextColorChecked(Color.parseColor("#ffffff"));
                this.monCheck.setTextColorUnchecked(Color.parseColor("#ffffff"));
                this.monCheck.setOutlineColor(Color.parseColor("#5c5c5c"));
                this.tueCheck.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.tueCheck.setTextColorChecked(Color.parseColor("#ffffff"));
                this.tueCheck.setTextColorUnchecked(Color.parseColor("#ffffff"));
                this.tueCheck.setOutlineColor(Color.parseColor("#5c5c5c"));
                this.wedCheck.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.wedCheck.setTextColorChecked(Color.parseColor("#ffffff"));
                this.wedCheck.setTextColorUnchecked(Color.parseColor("#ffffff"));
                this.wedCheck.setOutlineColor(Color.parseColor("#5c5c5c"));
                this.thuCheck.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.thuCheck.setTextColorChecked(Color.parseColor("#ffffff"));
                this.thuCheck.setTextColorUnchecked(Color.parseColor("#ffffff"));
                this.thuCheck.setOutlineColor(Color.parseColor("#5c5c5c"));
                this.friCheck.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.friCheck.setTextColorChecked(Color.parseColor("#ffffff"));
                this.friCheck.setTextColorUnchecked(Color.parseColor("#ffffff"));
                this.friCheck.setOutlineColor(Color.parseColor("#5c5c5c"));
                this.satCheck.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                this.satCheck.setTextColorChecked(Color.parseColor("#ffffff"));
                this.satCheck.setTextColorUnchecked(Color.parseColor("#ffffff"));
                this.satCheck.setOutlineColor(Color.parseColor("#5c5c5c"));
                this.firstDateButton.setTextColor(this.resources.getColor(R.color.normalText_dark));
                this.lastDateButton.setTextColor(this.resources.getColor(R.color.normalText_dark));
                this.firstTimeButton.setTextColor(this.resources.getColor(R.color.normalText_dark));
                this.lastTimeButton.setTextColor(this.resources.getColor(R.color.normalText_dark));
                this.repeatFirstDateButton.setTextColor(this.resources.getColor(R.color.normalText_dark));
                this.repeatLastDateButton.setTextColor(this.resources.getColor(R.color.normalText_dark));
                this.repeatFirstTimeButton.setTextColor(this.resources.getColor(R.color.normalText_dark));
                this.repeatLastTimeButton.setTextColor(this.resources.getColor(R.color.normalText_dark));
                this.voiceButton.setImageResource(R.drawable.mic_dark);
                break;
            case 2: {
                this.rootLayout.setBackgroundColor(this.resources.getColor(R.color.activityBackground));
                this.contentsLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                this.priorityLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                this.repeatLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                this.dateAndTimeLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                this.repeatDateLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                this.repeatWeekLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                this.repeatTimeLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                this.alarmLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                this.adsLayout.setBackgroundResource(R.drawable.shape_cornered_box);
                int iconColor = this.resources.getColor(R.color.widget_icon);
                this.contentsIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                this.priorityIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                this.repeatIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                this.dateAndTimeIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                this.dateIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                this.weekIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                this.timeIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                this.alarmIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                this.sunCheck.setBackgroundColor(Color.parseColor("#03a9f4"));
                this.monCheck.setBackgroundColor(Color.parseColor("#03a9f4"));
                this.tueCheck.setBackgroundColor(Color.parseColor("#03a9f4"));
                this.wedCheck.setBackgroundColor(Color.parseColor("#03a9f4"));
                this.thuCheck.setBackgroundColor(Color.parseColor("#03a9f4"));
                this.friCheck.setBackgroundColor(Color.parseColor("#03a9f4"));
                this.satCheck.setBackgroundColor(Color.parseColor("#03a9f4"));
                this.allCheck.setBackgroundColor(Color.parseColor("#03a9f4"));
            }
            break;
        }
        this.sunCheck.setAnimDuration(200);
        this.monCheck.setAnimDuration(200);
        this.tueCheck.setAnimDuration(200);
        this.wedCheck.setAnimDuration(200);
        this.thuCheck.setAnimDuration(200);
        this.friCheck.setAnimDuration(200);
        this.satCheck.setAnimDuration(200);
        this.allCheck.setAnimDuration(200);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the title's
        // right-hand drawable, tinted white; that slot must hold a drawable or this line throws.
        this.addText.getCompoundDrawables()[2].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Fills the form for a new entry from the init fields computed in onCreate. Both date pairs
     * start on the same day and all four times on the same time, and a stored default alarm
     * replaces "none".
     */
    private void initAddMode() {
        this.addText.setText(this.resources.getString(R.string.add_schedule));
        this.alarmSpinner.setSelection(this.alarmSpinner.getAdapter().getCount() - 1);
        // Mode 7 compares against the repeat start, so mode 6 must run before it.
        this.updateDateField(2);
        this.updateDateField(3);
        this.updateDateField(6);
        this.updateDateField(7);
        this.firstTimeButton.setText(this.scheduleHelper.formatDisplayTime(this.initHour, this.initMinute));
        this.lastTimeButton.setText(this.scheduleHelper.formatDisplayTime(this.initHour, this.initMinute));
        this.repeatFirstTimeButton.setText(this.scheduleHelper.formatDisplayTime(this.initHour, this.initMinute));
        this.repeatLastTimeButton.setText(this.scheduleHelper.formatDisplayTime(this.initHour, this.initMinute));
        // The stored time is zero-padded, so an hour of 9 and a minute of 5 give "09:05", keeping
        // the text comparisons in the time pickers in order.
        this.firstTime = (this.initHour >= 10 ? Integer.toString(this.initHour) : "0" + this.initHour) + ":" + (this.initMinute >= 10 ? Integer.toString(this.initMinute) : "0" + this.initMinute);
        this.lastTime = this.firstTime;
        this.repeatFirstTime = this.firstTime;
        this.repeatLastTime = this.firstTime;
        // 4 and 2 are the window soft-input states for showing and hiding the keyboard; the choice
        // comes from a preference read by BaseActivity2.
        if (this.getAddKeyboardMode() == 1) {
            this.getWindow().setSoftInputMode(4);
        } else {
            this.getWindow().setSoftInputMode(2);
        }
        // The default alarm is stored as total minutes, so 90 gives 1 hour and 30 minutes.
        // hasSavedAlarm lets resetForm restore the default after each add.
        Cursor tempCursor = WidgetDatabase.getInstance(this).getDefaultAlarm();
        if (tempCursor.getCount() > 0) {
            int temp = tempCursor.getInt(tempCursor.getColumnIndexOrThrow("time"));
            this.alarmHour = temp / 60;
            this.alarmMinute = temp % 60;
            this.setupAlarmSpinner(this.scheduleHelper.formatAlarmText(this.alarmHour, this.alarmMinute));
            this.hasSavedAlarm = true;
        }

        tempCursor.close();
    }

    /**
     * Unchecks every checked circle, including allCheck, without firing the change callback. Each
     * circle's listener is taken off, the state is set without animation, and the listener is put
     * back, so a() does not run and toggle allCheck while the set is being cleared.
     */
    private void refreshWeekChecks() {
        CircleCheckedTextView.a_2 circleCheckedTextViewWithOutlineChangeListener;
        if (this.sunCheck.isChecked()) {
            circleCheckedTextViewWithOutlineChangeListener = this.sunCheck.getCheckedChangeListener();
            this.sunCheck.setOnCheckedChangeListener(null);
            this.sunCheck.setCheckedImmediately(false);
            this.sunCheck.setOnCheckedChangeListener(circleCheckedTextViewWithOutlineChangeListener);
        }

        if (this.monCheck.isChecked()) {
            circleCheckedTextViewWithOutlineChangeListener = this.monCheck.getCheckedChangeListener();
            this.monCheck.setOnCheckedChangeListener(null);
            this.monCheck.setCheckedImmediately(false);
            this.monCheck.setOnCheckedChangeListener(circleCheckedTextViewWithOutlineChangeListener);
        }

        if (this.tueCheck.isChecked()) {
            circleCheckedTextViewWithOutlineChangeListener = this.tueCheck.getCheckedChangeListener();
            this.tueCheck.setOnCheckedChangeListener(null);
            this.tueCheck.setCheckedImmediately(false);
            this.tueCheck.setOnCheckedChangeListener(circleCheckedTextViewWithOutlineChangeListener);
        }

        if (this.wedCheck.isChecked()) {
            circleCheckedTextViewWithOutlineChangeListener = this.wedCheck.getCheckedChangeListener();
            this.wedCheck.setOnCheckedChangeListener(null);
            this.wedCheck.setCheckedImmediately(false);
            this.wedCheck.setOnCheckedChangeListener(circleCheckedTextViewWithOutlineChangeListener);
        }

        if (this.thuCheck.isChecked()) {
            circleCheckedTextViewWithOutlineChangeListener = this.thuCheck.getCheckedChangeListener();
            this.thuCheck.setOnCheckedChangeListener(null);
            this.thuCheck.setCheckedImmediately(false);
            this.thuCheck.setOnCheckedChangeListener(circleCheckedTextViewWithOutlineChangeListener);
        }

        if (this.friCheck.isChecked()) {
            circleCheckedTextViewWithOutlineChangeListener = this.friCheck.getCheckedChangeListener();
            this.friCheck.setOnCheckedChangeListener(null);
            this.friCheck.setCheckedImmediately(false);
            this.friCheck.setOnCheckedChangeListener(circleCheckedTextViewWithOutlineChangeListener);
        }

        if (this.satCheck.isChecked()) {
            circleCheckedTextViewWithOutlineChangeListener = this.satCheck.getCheckedChangeListener();
            this.satCheck.setOnCheckedChangeListener(null);
            this.satCheck.setCheckedImmediately(false);
            this.satCheck.setOnCheckedChangeListener(circleCheckedTextViewWithOutlineChangeListener);
        }

        if (this.allCheck.isChecked()) {
            circleCheckedTextViewWithOutlineChangeListener = this.allCheck.getCheckedChangeListener();
            this.allCheck.setOnCheckedChangeListener(null);
            this.allCheck.setCheckedImmediately(false);
            this.allCheck.setOnCheckedChangeListener(circleCheckedTextViewWithOutlineChangeListener);
        }

    }

    /**
     * Loads the entry named by the dataId extra into the form. The calendar row's kindNumber
     * selects the task table, the dated series tables or the no-period tables. Both the single and
     * the repeat fields are filled, so toggling the repeat switch starts from the same dates and
     * times.
     */
    private void initEditMode() {
        this.addText.setText(this.resources.getString(R.string.edit_schedule));
        Cursor intentCursor = AnniversaryDatabase
                .getInstance(this).getCalendarData(this.intent.getLongExtra("dataId", 0));
        if (intentCursor.getCount() > 0) {
            // scheduleKind is kept for saveSchedule, which uses it to pick the update and
            // conversion path.
            this.scheduleKind = intentCursor.getInt(intentCursor.getColumnIndexOrThrow("kindNumber"));
            if (this.scheduleKind == 0) {
                Cursor temp = AnniversaryDatabase
                        .getInstance(this).getTask(intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                if (temp.getCount() > 0) {
                    this.firstDate = temp.getString(temp.getColumnIndexOrThrow("firstDate"));
                    this.firstDateButton.setText(this.scheduleHelper
                            .formatDisplayDate(Integer.parseInt(this.firstDate.split("-")[0]),
                                    Integer.parseInt(this.firstDate.split("-")[1]),
                                    Integer.parseInt(this.firstDate.split("-")[2])));
                    this.lastDate = temp.getString(temp.getColumnIndexOrThrow("lastDate"));
                    this.lastDateButton.setText(this.scheduleHelper
                            .formatDisplayDate(Integer.parseInt(this.lastDate.split("-")[0]),
                                    Integer.parseInt(this.lastDate.split("-")[1]),
                                    Integer.parseInt(this.lastDate.split("-")[2])));
                    // Copying the dates into the repeat fields means turning repeat on in this
                    // edit starts the series on the task's own dates.
                    this.repeatFirstDate = this.firstDate;
                    this.repeatFirstDateButton.setText(this.firstDateButton.getText().toString());
                    this.repeatLastDate = this.lastDate;
                    this.repeatLastDateButton.setText(this.lastDateButton.getText().toString());
                    if (this.firstDateButton.getText().toString().equals(this.lastDateButton.getText().toString())) {
                        this.isSingleDay = true;
                    }
                    // allDay is stored as 1 when set; such entries show "0:00" everywhere and tick
                    // the matching all-day check.
                    if (temp.getInt(temp.getColumnIndexOrThrow("allDay")) == 1) {
                        this.firstTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                        this.lastTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                        this.repeatFirstTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                        this.repeatLastTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                        this.firstTime = "0:00";
                        this.lastTime = "0:00";
                        this.repeatFirstTime = "0:00";
                        this.repeatLastTime = "0:00";
                        this.taskAllDayCheck.setChecked(true);
                    } else {
                        this.firstTimeButton.setText(this.scheduleHelper
                                .toDisplayTime(temp.getString(temp.getColumnIndexOrThrow("firstTime"))));

                        this.lastTimeButton.setText(this.scheduleHelper
                                .toDisplayTime(temp.getString(temp.getColumnIndexOrThrow("lastTime"))));
                        this.firstTime = temp.getString(temp.getColumnIndexOrThrow("firstTime"));
                        this.lastTime = temp.getString(temp.getColumnIndexOrThrow("lastTime"));
                        this.repeatFirstTimeButton.setText(this.firstTimeButton.getText().toString());
                        this.repeatFirstTime = this.firstTime;
                        this.repeatLastTime = this.lastTime;
                        // When the end time falls on the next day, the repeat end button is
                        // prefixed with the next_day label.
                        if (this.scheduleHelper.isNextDay(this.repeatFirstTime, this.repeatLastTime)) {
                            this.repeatLastTimeButton.setText("(" + this.resources.getString(R.string.next_day) + ") " + this.lastTimeButton.getText().toString());
                        } else {
                            this.repeatLastTimeButton.setText(this.lastTimeButton.getText().toString());
                        }

                    }
                    this.contentsEditText.setText(temp.getString(temp.getColumnIndexOrThrow("text")));
                    this.prioritySpinner.setSelection(this.scheduleHelper
                            .rankToPosition(temp.getString(temp.getColumnIndexOrThrow("rank"))));
                    // An empty alarm string means no reminder; otherwise "hour:minute" is split
                    // back into the two fields and the three-item spinner shows it.
                    if (!temp.getString(temp.getColumnIndexOrThrow("alarm")).equals("")) {
                        this.alarmHour = Integer.parseInt(temp.getString(temp.getColumnIndexOrThrow("alarm")).split(":")[0]);
                        this.alarmMinute = Integer.parseInt(temp.getString(temp.getColumnIndexOrThrow("alarm")).split(":")[1]);
                        this.setupAlarmSpinner(this.scheduleHelper.formatAlarmText(this.alarmHour, this.alarmMinute));
                        this.hasAlarm = true;
                    } else {
                        this.alarmSpinner.setSelection(this.alarmSpinner.getAdapter().getCount() - 1);
                    }
                }
                temp.close();
            } else {
                // The switch is set without its listener, so the collapse and expand animation
                // does not run; the two layouts are shown and hidden directly instead.
                this.repeatSwitch.setCheckedImmediatelyWithoutListener(true);
                this.dateAndTimeLayout.setVisibility(View.GONE);
                this.repeatRootLayout.setVisibility(View.VISIBLE);
                // A dated series: the day row supplies the single date fields, and the series row
                // found through repeatId supplies the period, times, text, priority, weekdays and
                // alarm.
                if (this.scheduleKind == 1) {
                    Cursor temp = AnniversaryDatabase
                            .getInstance(this).getRepeatDayTask(intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                    if (temp.getCount() > 0) {
                        this.firstDate = temp.getString(temp.getColumnIndexOrThrow("firstDate"));
                        this.firstDateButton.setText(this.scheduleHelper.formatDisplayDate(Integer.parseInt(this.firstDate.split("-")[0]),
                                Integer.parseInt(this.firstDate.split("-")[1]),
                                Integer.parseInt(this.firstDate.split("-")[2])
                        ));
                        this.lastDate = temp.getString(temp.getColumnIndexOrThrow("lastDate"));
                        this.lastDateButton.setText(this.scheduleHelper.formatDisplayDate(Integer.parseInt(this.lastDate.split("-")[0]),
                                Integer.parseInt(this.lastDate.split("-")[1]),
                                Integer.parseInt(this.lastDate.split("-")[2])
                        ));
                        Cursor temp2 = AnniversaryDatabase
                                .getInstance(this).getRepeatTask(temp.getInt(temp.getColumnIndexOrThrow("repeatId")));
                        if (temp2.getCount() > 0) {
                            this.repeatFirstDate = temp2.getString(temp2.getColumnIndexOrThrow("firstDate"));
                            this.repeatFirstDateButton.setText(this.scheduleHelper.formatDisplayDate(Integer.parseInt(this.repeatFirstDate.split("-")[0]),
                                    Integer.parseInt(this.repeatFirstDate.split("-")[1]),
                                    Integer.parseInt(this.repeatFirstDate.split("-")[2]))
                            );
                            this.repeatLastDate = temp2.getString(temp2.getColumnIndexOrThrow("lastDate"));
                            this.repeatLastDateButton.setText(this.scheduleHelper.formatDisplayDate(Integer.parseInt(this.repeatLastDate.split("-")[0]),
                                    Integer.parseInt(this.repeatLastDate.split("-")[1]),
                                    Integer.parseInt(this.repeatLastDate.split("-")[2]))
                            );
                            if (temp2.getInt(temp2.getColumnIndexOrThrow("allDay")) == 1) {
                                this.firstTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                                this.lastTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                                this.repeatFirstTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                                this.repeatLastTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                                this.firstTime = "0:00";
                                this.lastTime = "0:00";
                                this.repeatFirstTime = "0:00";
                                this.repeatLastTime = "0:00";
                                this.repeatAllDayCheck.setChecked(true);
                            } else {
                                this.repeatFirstTimeButton.setText(this.scheduleHelper.toDisplayTime(temp2.getString(temp2.getColumnIndexOrThrow("firstTime"))));
                                this.repeatLastTimeButton.setText(this.scheduleHelper.toDisplayTime(temp2.getString(temp2.getColumnIndexOrThrow("lastTime"))));
                                this.firstTimeButton.setText(this.repeatFirstTimeButton.getText().toString());
                                this.lastTimeButton.setText(this.repeatLastTimeButton.getText().toString());
                                this.repeatFirstTime = temp2.getString(temp2.getColumnIndexOrThrow("firstTime"));
                                this.repeatLastTime = temp2.getString(temp2.getColumnIndexOrThrow("lastTime"));
                                this.firstTime = this.repeatFirstTime;
                                this.lastTime = this.repeatLastTime;
                                if (this.scheduleHelper.isNextDay(this.repeatFirstTime, this.repeatLastTime)) {
                                    this.repeatLastTimeButton.setText("(" + this.resources.getString(R.string.next_day) + ") " + this.scheduleHelper.toDisplayTime(temp2.getString(temp2.getColumnIndexOrThrow("lastTime"))));
                                }
                            }
                            this.contentsEditText.setText(temp2.getString(temp2.getColumnIndexOrThrow("text")));
                            this.prioritySpinner.setSelection(this.scheduleHelper
                                    .rankToPosition(temp2.getString(temp2.getColumnIndexOrThrow("rank"))));
                            String week = temp2.getString(temp2.getColumnIndexOrThrow("week"));
                            // Index 0 of the split is the empty text before the leading comma. The
                            // numbers follow Calendar.DAY_OF_WEEK, so 1 ticks Sunday and 7
                            // Saturday.
                            for (int i = 1; i < week.split(",").length; ++i) {
                                switch (Integer.parseInt(week.split(",")[i])) {
                                    case 1:
                                        this.sunCheck.setCheckedImmediately(true);
                                        break;
                                    case 2:
                                        this.monCheck.setCheckedImmediately(true);
                                        break;
                                    case 3:
                                        this.tueCheck.setCheckedImmediately(true);
                                        break;
                                    case 4:
                                        this.wedCheck.setCheckedImmediately(true);
                                        break;
                                    case 5:
                                        this.thuCheck.setCheckedImmediately(true);
                                        break;
                                    case 6:
                                        this.friCheck.setCheckedImmediately(true);
                                        break;
                                    case 7:
                                        this.satCheck.setCheckedImmediately(true);
                                }
                            }

                            // Listeners are not attached yet, so allCheck does not follow the day
                            // circles by itself here and is ticked directly when all seven are
                            // set.
                            if (this.sunCheck.isChecked() && this.monCheck.isChecked() && this.tueCheck.isChecked() && this.wedCheck.isChecked() && this.thuCheck.isChecked() && this.friCheck.isChecked() && this.satCheck.isChecked()) {
                                this.allCheck.setCheckedImmediately(true);
                            }
                            if (!temp2.getString(temp2.getColumnIndexOrThrow("alarm")).equals("")) {
                                this.alarmHour = Integer.parseInt(temp2.getString(temp2.getColumnIndexOrThrow("alarm")).split(":")[0]);
                                this.alarmMinute = Integer.parseInt(temp2.getString(temp2.getColumnIndexOrThrow("alarm")).split(":")[1]);
                                this.setupAlarmSpinner(this.scheduleHelper.formatAlarmText(this.alarmHour, this.alarmMinute));
                                this.hasAlarm = true;
                            } else {
                                this.alarmSpinner.setSelection(this.alarmSpinner.getAdapter().getCount() - 1);
                            }
                        }
                        temp2.close();
                    }

                    temp.close();
                } else if (this.scheduleKind == 2) {
                    // A no-period series has no editable period, so both repeat date buttons are
                    // greyed and made unclickable. The dates shown come from this day's row, and
                    // the other fields from the series found through infiniteLoopTaskId.
                    this.noPeriodCheck.setCheckedImmediately(true);
                    this.repeatFirstDateButton.setTextColor(this.themeHelper.disabledTextColor);
                    this.repeatFirstDateButton.setClickable(false);
                    this.repeatLastDateButton.setTextColor(this.themeHelper.disabledTextColor);
                    this.repeatLastDateButton.setClickable(false);
                    Cursor taskCursor = AnniversaryDatabase
                            .getInstance(this).getInfiniteDayTask(intentCursor.getInt(intentCursor.getColumnIndexOrThrow("taskId")));
                    if (taskCursor.getCount() > 0) {
                        this.repeatFirstDate = taskCursor.getString(taskCursor.getColumnIndexOrThrow("firstDate"));
                        this.repeatFirstDateButton.setText(this.scheduleHelper
                                .formatDisplayDate(Integer.parseInt(this.repeatFirstDate.split("-")[0]),
                                        Integer.parseInt(this.repeatFirstDate.split("-")[1]),
                                        Integer.parseInt(this.repeatFirstDate.split("-")[2])));

                        this.repeatLastDate = taskCursor.getString(taskCursor.getColumnIndexOrThrow("lastDate"));
                        this.repeatLastDateButton.setText(this.scheduleHelper
                                .formatDisplayDate(Integer.parseInt(this.repeatLastDate.split("-")[0]),
                                        Integer.parseInt(this.repeatLastDate.split("-")[1]),
                                        Integer.parseInt(this.repeatLastDate.split("-")[2])));

                        this.firstDate = this.repeatFirstDate;
                        this.firstDateButton.setText(this.repeatFirstDateButton.getText().toString());
                        this.lastDate = this.repeatLastDate;
                        this.lastDateButton.setText(this.repeatLastDateButton.getText().toString());
                        Cursor tempCursor = AnniversaryDatabase
                                .getInstance(this).getInfiniteTask(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("infiniteLoopTaskId")));
                        if (tempCursor.getCount() > 0) {
                            this.contentsEditText.setText(tempCursor.getString(tempCursor.getColumnIndexOrThrow("text")));
                            this.prioritySpinner.setSelection(this.scheduleHelper
                                    .rankToPosition(tempCursor.getString(tempCursor.getColumnIndexOrThrow("rank"))));
                            if (tempCursor.getInt(tempCursor.getColumnIndexOrThrow("allDay")) == 1) {
                                this.firstTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                                this.lastTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                                this.repeatFirstTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                                this.repeatLastTimeButton.setText(this.scheduleHelper.toDisplayTime("0:00"));
                                this.firstTime = "0:00";
                                this.lastTime = "0:00";
                                this.repeatFirstTime = "0:00";
                                this.repeatLastTime = "0:00";
                                this.repeatAllDayCheck.setChecked(true);
                            } else {
                                this.repeatFirstTimeButton.setText(this.scheduleHelper.toDisplayTime(tempCursor.getString(tempCursor.getColumnIndexOrThrow("firstTime"))));
                                this.repeatLastTimeButton.setText(this.scheduleHelper.toDisplayTime(tempCursor.getString(tempCursor.getColumnIndexOrThrow("lastTime"))));
                                this.firstTimeButton.setText(this.repeatFirstTimeButton.getText().toString());
                                this.lastTimeButton.setText(this.repeatLastTimeButton.getText().toString());
                                this.repeatFirstTime = tempCursor.getString(tempCursor.getColumnIndexOrThrow("firstTime"));
                                this.repeatLastTime = tempCursor.getString(tempCursor.getColumnIndexOrThrow("lastTime"));
                                this.firstTime = this.repeatFirstTime;
                                this.lastTime = this.repeatLastTime;
                                if (this.scheduleHelper.isNextDay(this.repeatFirstTime, this.repeatLastTime)) {
                                    this.repeatLastTimeButton.setText("(" + this.resources.getString(R.string.next_day) + ") " + this.scheduleHelper.toDisplayTime(tempCursor.getString(tempCursor.getColumnIndexOrThrow("lastTime"))));
                                }
                            }
                            String week = tempCursor.getString(tempCursor.getColumnIndexOrThrow("week"));
                            for (int i = 1; i < week.split(",").length; ++i) {
                                switch (Integer.parseInt(week.split(",")[i])) {
                                    case 1:
                                        this.sunCheck.setCheckedImmediately(true);
                                        break;
                                    case 2:
                                        this.monCheck.setCheckedImmediately(true);
                                        break;
                                    case 3:
                                        this.tueCheck.setCheckedImmediately(true);
                                        break;
                                    case 4:
                                        this.wedCheck.setCheckedImmediately(true);
                                        break;
                                    case 5:
                                        this.thuCheck.setCheckedImmediately(true);
                                        break;
                                    case 6:
                                        this.friCheck.setCheckedImmediately(true);
                                        break;
                                    case 7:
                                        this.satCheck.setCheckedImmediately(true);
                                }
                            }
                            if (this.sunCheck.isChecked() && this.monCheck.isChecked() && this.tueCheck.isChecked() && this.wedCheck.isChecked() && this.thuCheck.isChecked() && this.friCheck.isChecked() && this.satCheck.isChecked()) {
                                this.allCheck.setCheckedImmediately(true);
                            }
                            if (!tempCursor.getString(tempCursor.getColumnIndexOrThrow("alarm")).equals("")) {
                                this.alarmHour = Integer.parseInt(tempCursor.getString(tempCursor.getColumnIndexOrThrow("alarm")).split(":")[0]);
                                this.alarmMinute = Integer.parseInt(tempCursor.getString(tempCursor.getColumnIndexOrThrow("alarm")).split(":")[1]);
                                this.setupAlarmSpinner(this.scheduleHelper.formatAlarmText(this.alarmHour, this.alarmMinute));
                                this.hasAlarm = true;
                            } else {
                                this.alarmSpinner.setSelection(this.alarmSpinner.getAdapter().getCount() - 1);
                            }
                        }
                        tempCursor.close();
                    }
                    taskCursor.close();
                }
            }
        }
        intentCursor.close();
        // The caret is placed at the end of the loaded text.
        this.contentsEditText.setSelection(this.contentsEditText.getText().toString().length());
        if (this.getEditKeyboardMode() == 1) {
            this.getWindow().setSoftInputMode(4);
        } else {
            this.getWindow().setSoftInputMode(2);
        }
    }

    /**
     * Sets the localised label texts on the spinners, checks and weekday circles from string
     * resources.
     */
    private void setLabels() {
        this.getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1);
        this.prioritySpinner.setLabelText(this.resources.getString(R.string.priority));
        this.repeatLabel.setText(this.resources.getString(R.string.repeat));
        this.alarmSpinner.setLabelText(this.resources.getString(R.string.reminder));
        this.noPeriodCheck.setText(this.resources.getString(R.string.no_period));
        this.taskAllDayCheck.setText(this.resources.getString(R.string.all_day));
        this.repeatAllDayCheck.setText(this.resources.getString(R.string.all_day));
        this.sunCheck.setText(this.resources.getString(R.string.sun));
        this.monCheck.setText(this.resources.getString(R.string.mon));
        this.tueCheck.setText(this.resources.getString(R.string.tue));
        this.wedCheck.setText(this.resources.getString(R.string.wed));
        this.thuCheck.setText(this.resources.getString(R.string.thu));
        this.friCheck.setText(this.resources.getString(R.string.fri));
        this.satCheck.setText(this.resources.getString(R.string.sat));
        this.allCheck.setText(this.resources.getString(R.string.all));
    }

    /**
     * Builds both spinners, fills the form in add or edit mode, then takes the snapshot
     * hasUnsavedChanges compares against. The snapshot is taken last, so values loaded from the
     * database or defaults count as unchanged.
     */
    private void setupForm() {
        String priorityLabels[] = new String[6];
        priorityLabels[0] = "";
        // Priority labels are "" followed by the letters from (char)(i + 64): i = 1 gives 'A' and
        // i = 5 gives 'E'. Position 0 is the empty label.
        for (int i = 1; i < 6; ++i) {
            priorityLabels[i] = String.format("%c", (char) (i + 64));
        }
        ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(
                this,
                android.R.layout.simple_spinner_item,
                priorityLabels,
                this.themeHelper.spinnerTextColor
        );
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        this.prioritySpinner.setAdapter(adapter);
        // Starts from the two-item alarm spinner; add or edit mode replaces it when an alarm time
        // exists.
        this.setupAlarmSpinner(null);
        if (this.intent.getStringExtra("addOrModify").equals("add")) {
            this.initAddMode();
        } else {
            this.initEditMode();
        }
        this.originalContents = this.contentsEditText.getText().toString();
        this.originalFirstDate = this.firstDateButton.getText().toString();
        this.originalFirstTime = this.firstTimeButton.getText().toString();
        this.originalLastDate = this.lastDateButton.getText().toString();
        this.originalLastTime = this.lastTimeButton.getText().toString();
        this.originalRepeatFirstDate = this.repeatFirstDateButton.getText().toString();
        this.originalRepeatFirstTime = this.repeatFirstTimeButton.getText().toString();
        this.originalRepeatLastDate = this.repeatLastDateButton.getText().toString();
        this.originalRepeatLastTime = this.repeatLastTimeButton.getText().toString();
        this.originalPriority = this.prioritySpinner.getSelectedItemPosition();
        this.originalRepeat = this.repeatSwitch.isChecked();
        this.originalNoPeriod = this.noPeriodCheck.isChecked();
        this.originalSun = this.sunCheck.isChecked();
        this.originalMon = this.monCheck.isChecked();
        this.originalTue = this.tueCheck.isChecked();
        this.originalWed = this.wedCheck.isChecked();
        this.originalThu = this.thuCheck.isChecked();
        this.originalFri = this.friCheck.isChecked();
        this.originalSat = this.satCheck.isChecked();
        this.originalAlarmHour = this.alarmHour;
        this.originalAlarmMinute = this.alarmMinute;
        this.contentsEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    /**
     * Encodes the checked weekdays as a comma-led list in Sunday-to-Saturday order using
     * Calendar.DAY_OF_WEEK numbers, for example ",2,4" for Monday and Wednesday. The result is
     * empty when nothing is checked, and every reader skips index 0 of its split.
     */
    private String buildWeekString() {
        String week = "";
        if (this.sunCheck.isChecked()) {
            week = week + ",1";
        }

        if (this.monCheck.isChecked()) {
            week = week + ",2";
        }

        if (this.tueCheck.isChecked()) {
            week = week + ",3";
        }

        if (this.wedCheck.isChecked()) {
            week = week + ",4";
        }

        if (this.thuCheck.isChecked()) {
            week = week + ",5";
        }

        if (this.friCheck.isChecked()) {
            week = week + ",6";
        }

        if (this.satCheck.isChecked()) {
            week = week + ",7";
        }
        return week;
    }

    /**
     * Ends a successful in-place edit: alarms are rescheduled when a reminder is set or the entry
     * had one before, shared refresh flags are raised, RESULT_OK is set and the screen closes
     * after hiding the keyboard.
     */
    private void finishAfterEdit() {
        if (this.alarmSpinner.getSelectedItemPosition() != this.alarmSpinner.getAdapter().getCount() - 1) {
            this.scheduleHelper.scheduleAlarms(this, false);
        } else if (this.hasAlarm) {
            this.scheduleHelper.scheduleAlarms(this, false);
        }
        RefreshFlags.needsRefresh = true;
        BaseActivity2.scheduleSaved = true;
        this.setResult(Activity.RESULT_OK, this.intent);
        BaseActivity2.closeRequested = true;
        Toast.makeText(this, this.resources.getString(R.string.schedule_editing_has_been_completed), Toast.LENGTH_SHORT).show();
        this.scheduleHelper.hideKeyboard(this, this.getCurrentFocus().getApplicationWindowToken());
        this.finish();
    }

    /**
     * Leaves directly when nothing differs from the snapshot. Otherwise a dialog built on
     * dialogTheme asks with the confirm_save text. Its a override saves with saveConfirmMode true,
     * so a successful add also finishes, and its b override leaves through finishAndSave without
     * saving.
     */
    private void confirmExit() {
        if (this.hasUnsavedChanges()) {
            com.rey.material.a.b_2.a_2 builder = new com.rey.material.a.d.a_2(this.themeHelper.dialogTheme) {
                @Override
                protected void a(com.rey.material.a.b_2 dialog) {
                }

                @Override
                public void a(com.rey.material.a.c fragment) {
                    saveSchedule(true);
                    super.a(fragment);
                }

                @Override
                public void b(com.rey.material.a.c fragment) {
                    finishAndSave();
                    super.b(fragment);
                }
            };

            ((com.rey.material.a.d.a_2) builder).d(this.resources.getString(R.string.confirm_save))
                    .b(this.resources.getString(R.string.yes))
                    .c(this.resources.getString(R.string.no));
            com.rey.material.a.c.a(builder).show(getSupportFragmentManager(), null);
        } else {
            this.finishAndSave();
        }
    }

    /**
     * Keeps allCheck consistent with the seven day circles: after a day change it is set exactly
     * when all seven are checked. A change reported by allCheck itself matches no case and is
     * ignored.
     */
    @Override
    public void a(CircleCheckedTextView circleCheckedTextView, boolean isChecked) {
        switch (circleCheckedTextView.getId()) {
            case R.id.circleCheckedTextViewSun:
            case R.id.circleCheckedTextViewMon:
            case R.id.circleCheckedTextViewTue:
            case R.id.circleCheckedTextViewWed:
            case R.id.circleCheckedTextViewThu:
            case R.id.circleCheckedTextViewFri:
            case R.id.circleCheckedTextViewSat:
                if (this.sunCheck.isChecked()
                        && this.monCheck.isChecked()
                        && this.tueCheck.isChecked()
                        && this.wedCheck.isChecked()
                        && this.thuCheck.isChecked()
                        && this.friCheck.isChecked()
                        && this.satCheck.isChecked()) {
                    this.allCheck.setChecked(true);
                } else {
                    this.allCheck.setChecked(false);
                }
                break;
        }
    }

    /**
     * Swaps the single-date section and the repeat section. One layout is collapsed first and the
     * other is expanded only when that animation ends, so the two never animate at the same time.
     */
    @Override
    public void a(com.rey.material.widget.k kSwitch, boolean isChecked) {
        Animation.AnimationListener animationListener;
        switch (kSwitch.getId()) {
            case R.id.switchRepeat:
                if (isChecked) {
                    animationListener = new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            AddTaskMaterial.this.animationHelper.expand(AddTaskMaterial.this.repeatRootLayout, 1, 1.2D, null);
                        }
                    };
                    this.animationHelper.collapse(this.dateAndTimeLayout, 1, 1.2D, animationListener);
                } else {
                    animationListener = new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            AddTaskMaterial.this.animationHelper.expand(AddTaskMaterial.this.dateAndTimeLayout, 1, 1.2D, null);
                        }
                    };
                    this.animationHelper.collapse(this.repeatRootLayout, 1, 1.2D, animationListener);
                }
                break;
        }
    }

    /**
     * The "Set..." item sits at position 1 when the three-item spinner shows a time and at
     * position 0 in the two-item layout; choosing it opens a minutes picker seeded with the
     * current alarm. Other items return true; opening the picker returns false.
     */
    @Override
    public boolean onItemClick(MaterialSpinner materialSpinner, View spinnerItem, int position, long id) {
        boolean param;
        param = false;
        switch (materialSpinner.getId()) {
            case R.id.spinnerAlarm:
                if (position == (this.alarmSpinner.getAdapter().getCount() >= 3 ? 1 : 0)) {
                    com.rey.material.a.b_2.a_2 builder = new com.rey.material.a.d.a_2(this.themeHelper.dialogTheme) {
                        @Override
                        protected com.rey.material.a.b_2 a(Context context, int themeResId) {
                            com.rey.material.a.b_2 builder = super.a(context, themeResId);
                            // The picker dialog is 300 dp wide, capped at the screen width in
                            // pixels so it fits narrow screens.
                            int width = (int) (resources.getDisplayMetrics().density * 300.0F);
                            builder.a(width > resources.getDisplayMetrics().widthPixels ? resources.getDisplayMetrics().widthPixels : width, -2);
                            builder.o(themeHelper.dialogColor);
                            builder.t(themeHelper.dialogColor);

                            return builder;
                        }

                        @Override
                        public void a(com.rey.material.a.c fragment) {
                            // The picker's value is in minutes, split back into hour and minute;
                            // 90 gives 1 hour 30 minutes, and the spinner is rebuilt with the new
                            // time selected.
                            int alarmHHMM = ((NumberPickerDialog) fragment).getValue();
                            alarmHour = alarmHHMM / 60;
                            alarmMinute = alarmHHMM % 60;
                            setupAlarmSpinner(scheduleHelper.formatAlarmText(alarmHour, alarmMinute));
                            super.a(fragment);
                        }

                        @Override
                        public void b(com.rey.material.a.c fragment) {
                            super.b(fragment);
                        }
                    };
                    builder.a(R.layout.number_picker_fragment_aa_task_calendar_alarm)
                            .a(this.resources.getString(R.string.on_time))
                            .b(this.resources.getString(R.string.ok))
                            .c(this.resources.getString(R.string.cancel));
                    Bundle args = new Bundle();
                    // The current alarm is passed as total minutes, so 1 hour 30 minutes is sent
                    // as 90.
                    args.putInt("alarmResult", this.alarmHour * 60 + this.alarmMinute);
                    NumberPickerDialog picker = NumberPickerDialog.newInstance(builder);
                    picker.setArguments(args);
                    picker.show(getSupportFragmentManager(), null);
                } else {
                    param = true;
                }
                break;
            default:
                break;
        }
        return param;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, the speech recogniser, is handled; the first result is spliced into
        // the contents at the saved caret. With text "ab", caret 1 and result "X", the field
        // becomes "aXb" and the caret moves to 2.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    this.contentsEditText
                            .setText(this.contentsEditText.getText().toString().substring(0, this.speechCursor)
                                    + data.getStringArrayListExtra("android.speech.extra.RESULTS").get(0).toString()
                                    + this.contentsEditText.getText().toString().substring(this.speechCursor));
                    this.contentsEditText
                            .setSelection(this.speechCursor + data.getStringArrayListExtra("android.speech.extra.RESULTS")
                                    .get(0).toString().length());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles every registered click. Circles and the repeat label toggle state, the no-period
     * check enables or greys the repeat dates, date and time buttons open pickers that also keep
     * end values from falling before start values, and the title and close image save or exit.
     */
    @Override
    public void onClick(View v) {
        Calendar calendar;
        com.rey.material.a.b_2.a_2 builder;
        com.rey.material.a.b_2.a_2 timePickerBuilder;
        boolean param = true;
        switch (v.getId()) {
            case R.id.textViewRepeat:
                this.repeatSwitch.setChecked(this.repeatSwitch.isChecked() ? false : true);
                break;
            case R.id.circleCheckedTextViewSun:
            case R.id.circleCheckedTextViewMon:
            case R.id.circleCheckedTextViewTue:
            case R.id.circleCheckedTextViewWed:
            case R.id.circleCheckedTextViewThu:
            case R.id.circleCheckedTextViewFri:
            case R.id.circleCheckedTextViewSat:
                ((CircleCheckedTextViewWithOutline) v).setChecked(((CircleCheckedTextViewWithOutline) v).isChecked() ? false : param);
                break;
            case R.id.circleCheckedTextViewAll:
                // Toggling allCheck then sets all seven day circles to its new state.
                this.allCheck.setChecked(this.allCheck.isChecked() ? false : true);
                if (this.allCheck.isChecked()) {
                    this.sunCheck.setChecked(true);
                    this.monCheck.setChecked(true);
                    this.tueCheck.setChecked(true);
                    this.wedCheck.setChecked(true);
                    this.thuCheck.setChecked(true);
                    this.friCheck.setChecked(true);
                    this.satCheck.setChecked(true);
                } else {
                    this.sunCheck.setChecked(false);
                    this.monCheck.setChecked(false);
                    this.tueCheck.setChecked(false);
                    this.wedCheck.setChecked(false);
                    this.thuCheck.setChecked(false);
                    this.friCheck.setChecked(false);
                    this.satCheck.setChecked(false);
                }
                break;
            // The check has already changed state on click, so its current state is copied into
            // noPeriodChecked and the repeat date buttons are disabled or re-enabled, with a
            // colour fade between the theme's enabled and disabled text colours.
            case R.id.checkBoxRepeatNoPeriod:
                if (this.noPeriodCheck.isChecked()) {
                    this.noPeriodChecked = true;

                    this.repeatFirstDateButton.setClickable(false);
                    this.repeatLastDateButton.setClickable(false);
                    this.animationHelper.animateTextColor(this.repeatFirstDateButton, this.themeHelper.enabledTextColor, this.themeHelper.disabledTextColor);
                    this.animationHelper.animateTextColor(this.repeatLastDateButton, this.themeHelper.enabledTextColor, this.themeHelper.disabledTextColor);
                } else {
                    this.noPeriodChecked = false;
                    this.repeatFirstDateButton.setClickable(true);
                    this.repeatFirstDateButton.setFocusable(true);
                    this.repeatLastDateButton.setClickable(true);
                    this.repeatLastDateButton.setFocusable(true);
                    this.animationHelper.animateTextColor(this.repeatFirstDateButton, this.themeHelper.disabledTextColor, this.themeHelper.enabledTextColor);
                    this.animationHelper.animateTextColor(this.repeatLastDateButton, this.themeHelper.disabledTextColor, this.themeHelper.enabledTextColor);
                }

                break;
            case R.id.ButtonFirstDate:
                // The picker is seeded from the stored date; the month is decremented because
                // Calendar months are zero-based.
                calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(this.firstDate.split("-")[0]),
                        Integer.parseInt(this.firstDate.split("-")[1]) - 1,
                        Integer.parseInt(this.firstDate.split("-")[2]));

                builder = new CalendarItem.CalendarDayItem(this.themeHelper.datePickerTheme, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        0, false) {
                    @Override
                    public void a(com.rey.material.a.c fragment) {
                        CalendarDate date = ((CalendarItem) fragment.a()).getSelectedDate();
                        firstDate = scheduleHelper.formatDate(date.getYear(), date.getMonth() + 1, date.getDay());
                        firstDateButton
                                .setText(scheduleHelper.formatDisplayDate(date.getYear(), date.getMonth() + 1, date.getDay()));
                        // A new start date also moves the end date to the same day. If the start
                        // time then sorts after the end time, the end time is raised to the start
                        // time.
                        lastDate = firstDate;
                        lastDateButton
                                .setText(firstDateButton.getText().toString());
                        // The times are compared as text, which orders zero-padded values
                        // correctly; "09:30" sorts before "10:15".
                        if (firstTime.compareTo(lastTime) > 0) {
                            lastTime = firstTime;
                            lastTimeButton.setText(scheduleHelper
                                    .formatDisplayTime(Integer.parseInt(lastTime.split(":")[0]), Integer.parseInt(lastTime.split(":")[1])));
                        }
                        super.a(fragment);
                    }

                    @Override
                    public void b(com.rey.material.a.c fragment) {
                        super.b(fragment);
                    }
                };

                builder.b(this.resources.getString(R.string.ok)).c(this.resources.getString(R.string.cancel));
                com.rey.material.a.c.a(builder).show(getSupportFragmentManager(), null);
                break;
            case R.id.ButtonFirstTime:
                com.rey.material.a.b_2.a_2 timePickerBuilder3 = new TimePickerDialog.TimePickerBuilder(this.themeHelper.timePickerTheme,
                        Integer.parseInt(this.firstTime.split(":")[0]),
                        Integer.parseInt(this.firstTime.split(":")[1])) {
                    @Override
                    protected com.rey.material.a.b_2 a(Context context, int themeResId) {
                        com.rey.material.a.b_2 builder = super.a(context, themeResId);
                        builder.a(-2, -2);
                        return builder;
                    }

                    @Override
                    public void a(com.rey.material.a.c fragment) {
                        TimePickerDialog timePickerDialog = (TimePickerDialog) fragment.a();
                        int hour = timePickerDialog.getHour();
                        int minute = timePickerDialog.getMinute();
                        // A new start time also becomes the end time, so the pair never starts
                        // reversed.
                        firstTime = scheduleHelper.formatTime(hour, minute);
                        firstTimeButton
                                .setText(scheduleHelper.formatDisplayTime(hour, minute));
                        lastTime = firstTime;
                        lastTimeButton
                                .setText(firstTimeButton.getText().toString());
                        super.a(fragment);
                    }

                    @Override
                    public void b(com.rey.material.a.c fragment) {
                        super.b(fragment);
                    }
                };

                timePickerBuilder3.b(this.resources.getString(R.string.ok)).c(this.resources.getString(R.string.cancel));
                com.rey.material.a.c.a(timePickerBuilder3).show(getSupportFragmentManager(), null);
                break;
            case R.id.ButtonLastDate:
                calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(this.lastDate.split("-")[0]),
                        Integer.parseInt(this.lastDate.split("-")[1]) - 1,
                        Integer.parseInt(this.lastDate.split("-")[2]));

                builder = new CalendarItem.CalendarDayItem(this.themeHelper.datePickerTheme, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        0, false) {
                    @Override
                    public void a(com.rey.material.a.c fragment) {
                        CalendarDate date = ((CalendarItem) fragment.a()).getSelectedDate();
                        lastDate = scheduleHelper.formatDate(date.getYear(), date.getMonth() + 1, date.getDay());
                        // An end date sorting before the start, compared as zero-padded yyyy-MM-dd
                        // text, is moved to the start date. On the same day the end time is raised
                        // to the start time if it sorts earlier.
                        if (firstDate.compareTo(lastDate) > 0) {
                            lastDate = firstDate;
                        }

                        if (firstDate.equals(lastDate) && firstTime.compareTo(lastTime) > 0) {
                            lastTime = firstTime;
                            lastTimeButton.setText(scheduleHelper
                                    .formatDisplayTime(Integer.parseInt(lastTime.split(":")[0]), Integer.parseInt(lastTime.split(":")[1])));
                        }
                        lastDateButton.setText(scheduleHelper
                                .formatDisplayDate(Integer.parseInt(lastDate.split("-")[0]),
                                        Integer.parseInt(lastDate.split("-")[1]),
                                        Integer.parseInt(lastDate.split("-")[2])));
                        super.a(fragment);
                    }

                    @Override
                    public void b(com.rey.material.a.c fragment) {
                        super.b(fragment);
                    }
                };

                builder.b(this.resources.getString(R.string.ok)).c(this.resources.getString(R.string.cancel));
                com.rey.material.a.c.a(builder).show(getSupportFragmentManager(), null);
                break;
            case R.id.ButtonLastTime:
                timePickerBuilder = new TimePickerDialog.TimePickerBuilder(this.themeHelper.timePickerTheme,
                        Integer.parseInt(this.lastTime.split(":")[0]),
                        Integer.parseInt(this.lastTime.split(":")[1])) {
                    @Override
                    protected com.rey.material.a.b_2 a(Context context, int themeResId) {
                        com.rey.material.a.b_2 builder = super.a(context, themeResId);
                        builder.a(-2, -2);
                        return builder;
                    }

                    @Override
                    public void a(com.rey.material.a.c fragment) {
                        TimePickerDialog timePickerDialog = (TimePickerDialog) fragment.a();
                        int hour = timePickerDialog.getHour();
                        int minute = timePickerDialog.getMinute();
                        lastTime = scheduleHelper.formatTime(hour, minute);
                        // On a same-day entry an end time earlier than the start is raised to the
                        // start; across days any end time is kept.
                        if (firstDate.equals(lastDate) && firstTime.compareTo(lastTime) > 0) {
                            lastTime = firstTime;
                        }

                        lastTimeButton.setText(scheduleHelper
                                .formatDisplayTime(Integer.parseInt(lastTime.split(":")[0]), Integer.parseInt(lastTime.split(":")[1])));
                        super.a(fragment);
                    }

                    @Override
                    public void b(com.rey.material.a.c fragment) {
                        super.b(fragment);
                    }
                };

                timePickerBuilder.b(this.resources.getString(R.string.ok)).c(this.resources.getString(R.string.cancel));
                com.rey.material.a.c.a(timePickerBuilder).show(getSupportFragmentManager(), null);
                break;
            case R.id.ButtonRepeatFirstDate:
                calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(this.repeatFirstDate.split("-")[0]),
                        Integer.parseInt(this.repeatFirstDate.split("-")[1]) - 1,
                        Integer.parseInt(this.repeatFirstDate.split("-")[2]));

                builder = new CalendarItem.CalendarDayItem(this.themeHelper.datePickerTheme, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        0, false) {
                    @Override
                    public void a(com.rey.material.a.c fragment) {
                        CalendarDate date = ((CalendarItem) fragment.a()).getSelectedDate();
                        // The same rules as the single start date are applied to the repeat
                        // fields: the repeat end date follows the new start, and the repeat end
                        // time is raised if it sorts before the start time.
                        repeatFirstDate = scheduleHelper.formatDate(date.getYear(), date.getMonth() + 1, date.getDay());
                        repeatFirstDateButton
                                .setText(scheduleHelper.formatDisplayDate(date.getYear(), date.getMonth() + 1, date.getDay()));
                        repeatLastDate = repeatFirstDate;
                        repeatLastDateButton
                                .setText(repeatFirstDateButton.getText().toString());
                        if (repeatFirstTime.compareTo(repeatLastTime) > 0) {
                            repeatLastTime = repeatFirstTime;
                            repeatLastTimeButton.setText(scheduleHelper
                                    .formatDisplayTime(Integer.parseInt(repeatLastTime.split(":")[0]), Integer.parseInt(repeatLastTime.split(":")[1])));
                        }

                        super.a(fragment);
                    }

                    @Override
                    public void b(com.rey.material.a.c fragment) {
                        super.b(fragment);
                    }
                };


                builder.b(this.resources.getString(R.string.ok)).c(this.resources.getString(R.string.cancel));
                com.rey.material.a.c.a(builder).show(getSupportFragmentManager(), null);
                break;
            case R.id.ButtonRepeatFirstTime:
                timePickerBuilder = new TimePickerDialog.TimePickerBuilder(this.themeHelper.timePickerTheme,
                        Integer.parseInt(this.repeatFirstTime.split(":")[0]),
                        Integer.parseInt(this.repeatFirstTime.split(":")[1])) {
                    @Override
                    protected com.rey.material.a.b_2 a(Context context, int themeResId) {
                        com.rey.material.a.b_2 builder = super.a(context, themeResId);
                        builder.a(-2, -2);
                        return builder;
                    }

                    @Override
                    public void a(com.rey.material.a.c fragment) {
                        TimePickerDialog timePickerDialog = (TimePickerDialog) fragment.a();
                        int hour = timePickerDialog.getHour();
                        int minute = timePickerDialog.getMinute();
                        // A new repeat start time also becomes the repeat end time.
                        repeatFirstTime = scheduleHelper.formatTime(hour, minute);
                        repeatFirstTimeButton
                                .setText(scheduleHelper.formatDisplayTime(hour, minute));
                        repeatLastTime = repeatFirstTime;
                        repeatLastTimeButton
                                .setText(repeatFirstTimeButton.getText().toString());
                        super.a(fragment);
                    }

                    @Override
                    public void b(com.rey.material.a.c fragment) {
                        super.b(fragment);
                    }
                };

                timePickerBuilder.b(this.resources.getString(R.string.ok)).c(this.resources.getString(R.string.cancel));
                com.rey.material.a.c.a(timePickerBuilder).show(getSupportFragmentManager(), null);
                break;
            case R.id.ButtonRepeatLastDate:
                calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(this.repeatLastDate.split("-")[0]),
                        Integer.parseInt(this.repeatLastDate.split("-")[1]) - 1,
                        Integer.parseInt(this.repeatLastDate.split("-")[2]));

                builder = new CalendarItem.CalendarDayItem(this.themeHelper.datePickerTheme, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        0, false) {
                    @Override
                    public void a(com.rey.material.a.c fragment) {
                        CalendarDate date = ((CalendarItem) fragment.a()).getSelectedDate();
                        repeatLastDate = scheduleHelper.formatDate(date.getYear(), date.getMonth() + 1, date.getDay());
                        // A repeat end before the start is moved to the start, and on the same day
                        // the repeat end time is raised to the start time when it sorts earlier.
                        if (repeatFirstDate.compareTo(repeatLastDate) > 0) {
                            repeatLastDate = repeatFirstDate;
                        }

                        if (repeatFirstDate.equals(repeatLastDate) && repeatFirstTime.compareTo(repeatLastTime) > 0) {
                            repeatLastTime = repeatFirstTime;
                            repeatLastTimeButton.setText(scheduleHelper
                                    .formatDisplayTime(Integer.parseInt(repeatLastTime.split(":")[0]), Integer.parseInt(repeatLastTime.split(":")[1])));
                        }
                        repeatLastDateButton.setText(scheduleHelper
                                .formatDisplayDate(Integer.parseInt(repeatLastDate.split("-")[0]),
                                        Integer.parseInt(repeatLastDate.split("-")[1]),
                                        Integer.parseInt(repeatLastDate.split("-")[2])));
                        super.a(fragment);
                    }

                    @Override
                    public void b(com.rey.material.a.c fragment) {
                        super.b(fragment);
                    }
                };

                builder.b(this.resources.getString(R.string.ok)).c(this.resources.getString(R.string.cancel));
                com.rey.material.a.c.a(builder).show(getSupportFragmentManager(), null);
                break;
            case R.id.ButtonRepeatLastTime:
                timePickerBuilder = new TimePickerDialog.TimePickerBuilder(this.themeHelper.timePickerTheme,
                        Integer.parseInt(this.repeatLastTime.split(":")[0]),
                        Integer.parseInt(this.repeatLastTime.split(":")[1])) {
                    @Override
                    protected com.rey.material.a.b_2 a(Context context, int themeResId) {
                        com.rey.material.a.b_2 builder = super.a(context, themeResId);
                        builder.a(-2, -2);
                        return builder;
                    }

                    @Override
                    public void a(com.rey.material.a.c fragment) {
                        TimePickerDialog timePickerDialog = (TimePickerDialog) fragment.a();
                        int hour = timePickerDialog.getHour();
                        int minute = timePickerDialog.getMinute();
                        repeatLastTime = scheduleHelper.formatTime(hour, minute);
                        // Only when the repeat period starts and ends on the same day is an end
                        // time earlier than the start replaced by the start time.
                        if (repeatFirstDate.equals(repeatLastDate) && repeatFirstTime.compareTo(repeatLastTime) > 0) {
                            repeatLastTime = repeatFirstTime;
                        }

                        repeatLastTimeButton.setText(scheduleHelper
                                .formatDisplayTime(Integer.parseInt(repeatLastTime.split(":")[0]), Integer.parseInt(repeatLastTime.split(":")[1])));
                        super.a(fragment);
                    }

                    @Override
                    public void b(com.rey.material.a.c fragment) {
                        super.b(fragment);
                    }
                };

                timePickerBuilder.b(this.resources.getString(R.string.ok)).c(this.resources.getString(R.string.cancel));
                com.rey.material.a.c.a(timePickerBuilder).show(getSupportFragmentManager(), null);
                break;
            case R.id.textViewAdd:
                // The add button saves with saveConfirmMode false, so a successful add keeps the
                // screen open and resets the form, while an edit closes it.
                saveSchedule(false);
                break;
            case R.id.imageViewClose:
                this.confirmExit();
                break;
        }
    }

    /**
     * Sets up the helpers, reads the initial date and time from the intent, then runs the setup
     * steps in a fixed order: bind views, theme, labels, fill the form, and attach listeners last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.scheduleHelper = new CalendarHelper(this);
        this.scheduleHelper.initialize();
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.c();
        }

        this.setContentView(R.layout.add_task_material);
        this.resources = this.getResources();
        this.themeHelper = new ThemeColors(this);
        this.animationHelper = new AnimationHelper();
        this.intent = this.getIntent();
        // -1 means the intent carries no savedDateTime; the date then comes from the
        // "savedTaskDate" extra in yyyy-MM-dd form.
        long savedDateTime = this.intent.getLongExtra("savedDateTime", -1);
        Calendar c = Calendar.getInstance();
        if (savedDateTime == -1) {
            this.initYear = Integer.parseInt(this.intent.getStringExtra("savedTaskDate").split("-")[0]);
            this.initMonth = Integer.parseInt(this.intent.getStringExtra("savedTaskDate").split("-")[1]) - 1;
            this.initDay = Integer.parseInt(this.intent.getStringExtra("savedTaskDate").split("-")[2]);
            Calendar temp = Calendar.getInstance();
            temp.set(this.initYear, this.initMonth, this.initDay);
            this.initHour = c.get(Calendar.HOUR_OF_DAY);
            // The hour is always the current hour. The current minute is kept only when the chosen
            // date is today; any other date starts at minute 0.
            if (c.get(Calendar.YEAR) == temp.get(Calendar.YEAR) && c.get(Calendar.MONTH) == temp.get(Calendar.MONTH) && c.get(Calendar.DATE) == temp.get(Calendar.DATE)
                    ) {
                this.initMinute = c.get(Calendar.MINUTE);
            } else {
                this.initMinute = 0;
            }

        } else {
            // savedDateTime is epoch milliseconds and supplies the date, hour and minute directly.
            c.setTimeInMillis(savedDateTime);
            this.initYear = c.get(Calendar.YEAR);
            this.initMonth = c.get(Calendar.MONTH);
            this.initDay = c.get(Calendar.DATE);
            this.initHour = c.get(Calendar.HOUR_OF_DAY);
            this.initMinute = c.get(Calendar.MINUTE);
        }
        this.bindViews();
        this.applyTheme();
        this.setLabels();
        this.setupForm();
        this.setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the screen was opened from an app widget, widgets are refreshed on close so they
        // show the saved change, and the window's drawables are released.
        if (this.intent.getBooleanExtra("fromAppWidget", false)) {
            RefreshFlags.refreshWidgets(this);
            ViewUtils.unbindDrawables(this.getWindow().getDecorView());
        }

    }

    /**
     * A back key-down (action 0 is KeyEvent.ACTION_DOWN) goes through confirmExit and is consumed
     * by returning true; every other key returns false.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        boolean flag = false;
        if (keyevent.getAction() == 0) {
            switch (i) {
                case KeyEvent.KEYCODE_BACK: {
                    confirmExit();
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Background worker for the two long save tasks. Mode 16 adds a calendar row for each day
     * after a single task's first date, and mode 17 expands a dated weekly series into day rows.
     * It writes to AnniversaryDatabase, advances the activity's progress dialog and posts one
     * completion message to the handler.
     */
    private class ScheduleSaveThread extends Thread {
        /**
         * These initialisers run whenever a ScheduleSaveThread is constructed, with either
         * constructor, so firstDate must hold a yyyy-MM-dd date even in mode 17, which does not
         * use these fields.
         */
        int startYear = Integer.parseInt(AddTaskMaterial.this.firstDate.split("-")[0]);
        int startMonth = Integer.parseInt(AddTaskMaterial.this.firstDate.split("-")[1]);
        int startDay = Integer.parseInt(AddTaskMaterial.this.firstDate.split("-")[2]);
        Handler handler;
        int mode;
        int scheduleId;
        boolean saveConfirmMode;
        String repeatStart;
        String repeatEnd;
        String week;
        int taskId;

        /**
         * Mode-16 constructor: scheduleId is the task whose calendar rows are being filled.
         */
        ScheduleSaveThread(Handler handler, int scheduleId, int mode, boolean saveConfirmMode) {
            this.handler = handler;
            this.mode = mode;
            this.scheduleId = scheduleId;
            this.saveConfirmMode = saveConfirmMode;
        }

        /**
         * Mode-17 constructor: the repeat period as yyyy-MM-dd strings, the comma-led week string
         * and the series id.
         */
        ScheduleSaveThread(Handler handler, int mode, String repeatStart, String repeatEnd, String week, int taskId, boolean saveConfirmMode) {
            this.handler = handler;
            this.repeatStart = repeatStart;
            this.repeatEnd = repeatEnd;
            this.week = week;
            this.taskId = taskId;
            this.mode = mode;
            this.saveConfirmMode = saveConfirmMode;
        }

        @Override
        public void run() {
            String tempDate;
            int i2;
            if (this.mode == 16) {
                int i = 1;

                while (true) {
                    // Offsets run from 1 to totalCount, since the caller already inserted the
                    // first date. The loop exits with i at totalCount + 1, and that value is sent
                    // as "total".
                    if (i > AddTaskMaterial.this.totalCount) {
                        Message message = this.handler.obtainMessage();
                        android.os.Bundle bundle = new android.os.Bundle();
                        bundle.putInt("total", i);
                        bundle.putBoolean("isSaveConfirmMode", this.saveConfirmMode);
                        message.setData(bundle);
                        this.handler.sendMessage(message);
                        break;
                    }

                    // The month is passed as written in firstDate (1-based), and i counts days
                    // after the first date.
                    tempDate = AddTaskMaterial.this.scheduleHelper.addDays(this.startYear,
                            this.startMonth,
                            this.startDay,
                            i);

                    AnniversaryDatabase.getInstance(AddTaskMaterial.this).insertCalendarData(0, this.scheduleId, tempDate);
                    // Progress runs one ahead of i, so with totalCount 3 the calls are 2, 3 and 4,
                    // and the last one meets the maximum of totalCount + 1 set in handleSaveCount.
                    AddTaskMaterial.this.progressDialog.setProgress(i + 1);
                    ++i;
                }
            } else if (this.mode == 17) {
                // The period bounds are rebuilt as cleared Calendars (time 00:00), so the
                // millisecond comparison includes the end date itself.
                int startYear = Integer.parseInt(this.repeatStart.split("-")[0]);
                int startMonth = Integer.parseInt(this.repeatStart.split("-")[1]) - 1;
                int startDay = Integer.parseInt(this.repeatStart.split("-")[2]);
                Calendar startCal = Calendar.getInstance();
                startCal.clear();
                startCal.set(Calendar.YEAR, startYear);
                startCal.set(Calendar.MONTH, startMonth);
                startCal.set(Calendar.DATE, startDay);
                int endYear = Integer.parseInt(this.repeatEnd.split("-")[0]);
                int endMonth = Integer.parseInt(this.repeatEnd.split("-")[1]) - 1;
                int endDay = Integer.parseInt(this.repeatEnd.split("-")[2]);
                Calendar endCal = Calendar.getInstance();
                endCal.clear();
                endCal.set(Calendar.YEAR, endYear);
                endCal.set(Calendar.MONTH, endMonth);
                endCal.set(Calendar.DATE, endDay);
                Calendar nextCal = Calendar.getInstance();
                nextCal.clear();
                // A local count, separate from the activity's totalCount field.
                int totalCount = 0;

                // first pass: count the dates still to be created
                for (i2 = 1; startCal.getTimeInMillis() <= endCal.getTimeInMillis(); i2 = 1) {
                    do {
                        if (startCal.get(Calendar.DAY_OF_WEEK) == Integer.parseInt(this.week.split(",")[i2])) {
                            tempDate = AddTaskMaterial.this.scheduleHelper.formatDate(startCal.get(Calendar.YEAR),
                                    startCal.get(Calendar.MONTH) + 1,
                                    startCal.get(Calendar.DATE));
                            Cursor temp = AnniversaryDatabase
                                    .getInstance(AddTaskMaterial.this).getExcludedDate(1, this.taskId, tempDate);
                            if (temp.getCount() <= 0) {
                                temp.close();
                                // Raising the maximum during counting lets the bar's range equal
                                // the number of entries the second pass will create.
                                AddTaskMaterial.this.progressDialog.setMax(++totalCount);
                            } else {
                                temp.close();
                            }
                        }
                        ++i2;
                    } while (i2 <= this.week.split(",").length - 1);
                    startCal.add(Calendar.DATE, 1);
                }

                // The count is reset and the start calendar rebuilt, because the first pass moved
                // it past the end date.
                totalCount = 0;

                i2 = 1;
                startYear = Integer.parseInt(this.repeatStart.split("-")[0]);
                startMonth = Integer.parseInt(this.repeatStart.split("-")[1]) - 1;
                startDay = Integer.parseInt(this.repeatStart.split("-")[2]);
                startCal.clear();
                startCal.set(Calendar.YEAR, startYear);
                startCal.set(Calendar.MONTH, startMonth);
                startCal.set(Calendar.DATE, startDay);

                // second pass: create the day entries
                while (startCal.getTimeInMillis() <= endCal.getTimeInMillis()) {
                    do {
                        if (startCal.get(Calendar.DAY_OF_WEEK) == Integer.parseInt(this.week.split(",")[i2])) {
                            String firstDate;
                            String lastDate;
                            // Reads the activity's repeat times at run time, not a copy taken when
                            // the thread started. Unless all-day is checked, a start later than its
                            // end, e.g. 23:00 to 01:00, makes each entry run into the next day.
                            if (!AddTaskMaterial.this.repeatAllDayCheck.isChecked() && AddTaskMaterial.this.scheduleHelper.toMinutes(AddTaskMaterial.this.repeatFirstTime) > AddTaskMaterial.this.scheduleHelper.toMinutes(AddTaskMaterial.this.repeatLastTime)) {
                                // nextCal was cleared once above, so after setting year, month and
                                // day it names midnight of this day before being moved to the next
                                // day.
                                nextCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
                                nextCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH));
                                nextCal.set(Calendar.DATE, startCal.get(Calendar.DATE));
                                nextCal.add(Calendar.DATE, 1);
                                firstDate = AddTaskMaterial.this.scheduleHelper
                                        .formatDate(startCal.get(Calendar.YEAR),
                                                startCal.get(Calendar.MONTH) + 1,
                                                startCal.get(Calendar.DATE));
                                lastDate = AddTaskMaterial.this.scheduleHelper
                                        .formatDate(nextCal.get(Calendar.YEAR),
                                                nextCal.get(Calendar.MONTH) + 1,
                                                nextCal.get(Calendar.DATE));
                                // Excluded dates are keyed by the entry's start date under kind 1;
                                // a match means that date was removed from the series and is
                                // skipped.
                                Cursor temp = AnniversaryDatabase
                                        .getInstance(AddTaskMaterial.this).getExcludedDate(
                                                1,
                                                this.taskId,
                                                firstDate);
                                if (temp.getCount() <= 0) {
                                    temp.close();
                                    // The day row spans two dates, and its id is read back as the
                                    // last day row; both dates then get calendar rows so the entry
                                    // shows on each day it covers.
                                    AnniversaryDatabase.getInstance(AddTaskMaterial.this).insertRepeatDayTask(this.taskId, firstDate, lastDate);
                                    Cursor tempCursor = AnniversaryDatabase
                                            .getInstance(AddTaskMaterial.this).getAllRepeatDayTasks();
                                    if (tempCursor.getCount() > 0) {
                                        tempCursor.moveToLast();
                                        AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                .insertCalendarData(
                                                        1,
                                                        tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")),
                                                        firstDate
                                                );
                                        AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                .insertCalendarData(
                                                        1,
                                                        tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")),
                                                        lastDate
                                                );
                                    }
                                    tempCursor.close();
                                    // Progress advances only for created entries, matching the
                                    // first pass's count, which also skipped excluded dates.
                                    AddTaskMaterial.this.progressDialog.setProgress(++totalCount);
                                } else {
                                    temp.close();
                                }
                            } else {
                                firstDate = AddTaskMaterial.this.scheduleHelper
                                        .formatDate(startCal.get(Calendar.YEAR),
                                                startCal.get(Calendar.MONTH) + 1,
                                                startCal.get(Calendar.DATE));
                                Cursor temp = AnniversaryDatabase
                                        .getInstance(AddTaskMaterial.this).getExcludedDate(
                                                1,
                                                this.taskId,
                                                firstDate);
                                if (temp.getCount() <= 0) {
                                    temp.close();
                                    // A same-day entry uses its date as both start and end and
                                    // gets a single calendar row.
                                    AnniversaryDatabase.getInstance(AddTaskMaterial.this).insertRepeatDayTask(this.taskId, firstDate, firstDate);
                                    Cursor tempCursor = AnniversaryDatabase
                                            .getInstance(AddTaskMaterial.this).getAllRepeatDayTasks();
                                    if (tempCursor.getCount() > 0) {
                                        tempCursor.moveToLast();
                                        AnniversaryDatabase.getInstance(AddTaskMaterial.this)
                                                .insertCalendarData(
                                                        1,
                                                        tempCursor.getInt(tempCursor.getColumnIndexOrThrow("id")),
                                                        firstDate
                                                );
                                    }
                                    tempCursor.close();
                                    AddTaskMaterial.this.progressDialog.setProgress(++totalCount);
                                } else {
                                    temp.close();
                                }
                            }
                        }
                        ++i2;
                    } while (i2 <= this.week.split(",").length - 1);

                    // The weekday index restarts for the next day.
                    i2 = 1;
                    startCal.add(Calendar.DATE, 1);
                }

                // One message is sent when the whole period is done; "total" is 0 because
                // messageHandler's mode-17 branch does not check it.
                Message message = this.handler.obtainMessage();
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putInt("total", 0);
                bundle.putBoolean("isSaveConfirmMode", this.saveConfirmMode);
                message.setData(bundle);
                this.handler.sendMessage(message);
            }
        }
    }
}
