// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.FrameLayout;

import java.util.Calendar;

/**
 * Holds the selected date of a month calendar. goTo shows the given month; the listener is told of
 * date changes.
 */
public class DatePicker extends FrameLayout {

    /** Told the old and new date of a change, as day, month (0-based) and year. */
    public interface OnDateSetListener {
        void onDateSet(int oldDay, int oldMonth, int oldYear, int newDay, int newMonth, int newYear);
    }

    private final Calendar calendar = Calendar.getInstance();
    private int shownMonth = calendar.get(Calendar.MONTH);
    private int shownYear = calendar.get(Calendar.YEAR);
    private int textHighlightColor;
    private OnDateSetListener listener;

    public DatePicker(Context context) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorControlActivated});
        textHighlightColor = a.getColor(0, 0xFF009688);
        a.recycle();
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setOnDateChangedListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    /** The selected date; changing its fields changes the selection. */
    public Calendar getCalendar() {
        return calendar;
    }

    /** Shows the month of the given year. */
    public void goTo(int month, int year) {
        shownMonth = month;
        shownYear = year;
        invalidate();
    }

    public int getTextHighlightColor() {
        return textHighlightColor;
    }

    /** Reads the highlight colour of the given style. */
    public void applyStyle(int resId) {
        TypedArray a = getContext().obtainStyledAttributes(resId, new int[] {android.R.attr.colorControlActivated});
        textHighlightColor = a.getColor(0, textHighlightColor);
        a.recycle();
    }
}
