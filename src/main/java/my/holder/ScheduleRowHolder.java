package my.holder;

import android.widget.TextView;

/** Views of one schedule row of the daily widget preview list. */
public class ScheduleRowHolder {
    public TextView textViewContent;
    public TextView textViewDateTime;
}
