package my.Frank.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import app.calendar3.DateTextFormatter;
import app.inputform.ColoredSpinnerAdapter;
import my.Frank.R;
import my.datePickers.DatePickerTaskAlarm;
import my.widget.MaterialSpinner;

/**
 * Builds the rows of a reminder form. A row shows one lead time ("10 minutes before") and a delete
 * mark. The rows of the form and the entries of its minutes list stay in the same order, so a
 * row's position in the form is its index in the list.
 */
public class AlarmRowFactory {
  private final Activity activity;
  private final DateTextFormatter formatter;

  public AlarmRowFactory(Activity activity, DateTextFormatter formatter) {
    this.activity = activity;
    this.formatter = formatter;
  }

  /**
   * Tapping the lead time opens DatePickerTaskAlarm for result 4 with "mValues" (the minutes) and
   * "sequence" (the row's index); the activity takes the new minutes from that result. The delete
   * mark removes the row, its minutes and its method (methodList, same order), and shows
   * noRemindersLabel once no row is left. width is the width of the lead-time field in pixels.
   */
  public View createRow(int minutes, final List<Integer> minutesList,
                        final List<Integer> methodList, final LinearLayout form,
                        final View noRemindersLabel, int width) {
    final LinearLayout row = new LinearLayout(activity);
    row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);

    // widgetTheme 2 is the light look, every other value the dark one.
    boolean light = activity.getSharedPreferences("preference", Activity.MODE_PRIVATE)
        .getInt("widgetTheme", 1) == 2;
    // Splits the minutes into weeks, days, hours and minutes: 11,610 minutes give 1 week, 1 day,
    // 1 hour and 30 minutes.
    int minutesLeft = minutes % 60;
    int hoursLeft = minutes / 60 % 24;
    int daysLeft = minutes / 60 / 24 % 7;
    int weeksLeft = minutes / 60 / 24 / 7;
    MaterialSpinner leadTime = new MaterialSpinner(activity, null);
    leadTime.setAdapter(new ColoredSpinnerAdapter(activity, android.R.layout.simple_spinner_item,
        new String[]{formatter.formatBeforeTime(weeksLeft, daysLeft, hoursLeft, minutesLeft)},
        activity.getResources().getColor(light ? R.color.normalText : R.color.normalText_dark)));
    leadTime.setLayoutParams(new LinearLayout.LayoutParams(width,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    leadTime.setOnClickListener(v -> {
      int index = form.indexOfChild(row);
      Intent intent = new Intent(activity, DatePickerTaskAlarm.class);
      intent.putExtra("mValues", minutesList.get(index));
      intent.putExtra("sequence", index);
      activity.startActivityForResult(intent, 4);
    });

    ImageView delete = new ImageView(activity);
    delete.setImageResource(light ? R.drawable.x_mark : R.drawable.x_mark_dark);
    delete.setOnClickListener(v -> {
      methodList.remove(form.indexOfChild(row));
      minutesList.remove(form.indexOfChild(row));
      form.removeView(row);
      if (minutesList.isEmpty()) {
        noRemindersLabel.setVisibility(View.VISIBLE);
      }
    });

    row.addView(leadTime);
    row.addView(delete);
    return row;
  }
}
