// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.prinorio.material_library.R;

/**
 * A clock dial: mode 0 picks the hour, mode 1 the minute, by touching the dial. In 24-hour display
 * the hour is the hour of day (0 to 23); in 12-hour display it is 0 to 11 (12 o'clock is 0) and
 * the caller keeps AM/PM.
 */
public class TimePicker extends View {

    /** Told when the hour, the minute or the mode changes. */
    public interface OnTimeChangedListener {
        void onHourChanged(int oldValue, int newValue);

        void onMinuteChanged(int oldValue, int newValue);

        void onModeChanged(int mode);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Interpolator interpolator = new DecelerateInterpolator();
    private OnTimeChangedListener listener;
    private boolean is24Hour = true;
    private int mode;
    private int hour;
    private int minute;
    private int textColor = 0xFF000000;
    private int textHighlightColor = 0xFFFFFFFF;
    private int selectionColor = 0xFF03A9F4;
    private int textSize;

    public TimePicker(Context context) {
        super(context);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics());
    }

    /** Takes the text, text highlight and selection colours from the given style; the size stays. */
    public void applyStyle(int resId) {
        TypedArray a = getContext().obtainStyledAttributes(resId, R.styleable.TimePicker);
        textColor = a.getColor(R.styleable.TimePicker_tp_textColor, textColor);
        textHighlightColor = a.getColor(R.styleable.TimePicker_tp_textHighlightColor, textHighlightColor);
        selectionColor = a.getColor(R.styleable.TimePicker_tp_selectionColor, selectionColor);
        a.recycle();
        invalidate();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    public boolean is24Hour() {
        return is24Hour;
    }

    public void set24Hour(boolean b) {
        is24Hour = b;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    /** 0 shows the hours, 1 the minutes; the stand-in does not animate. */
    public void setMode(int mode, boolean animation) {
        if (this.mode != mode) {
            this.mode = mode;
            if (listener != null) listener.onModeChanged(mode);
            invalidate();
        }
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour, boolean animation) {
        // 24 stands for midnight, like 0; a 12-hour dial takes 12 to 23 as 0 to 11.
        hour = is24Hour ? hour % 24 : hour % 12;
        if (this.hour != hour) {
            int old = this.hour;
            this.hour = hour;
            if (listener != null) listener.onHourChanged(old, hour);
            invalidate();
        }
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute, boolean animation) {
        if (this.minute != minute) {
            int old = this.minute;
            this.minute = minute;
            if (listener != null) listener.onMinuteChanged(old, minute);
            invalidate();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextHighlightColor() {
        return textHighlightColor;
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getAnimDuration() {
        return 0;
    }

    public Interpolator getInInterpolator() {
        return interpolator;
    }

    public Interpolator getOutInterpolator() {
        return interpolator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float radius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w, h) / 2f;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cx = centerX();
        float cy = centerY();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(selectionColor);
        canvas.drawCircle(cx, cy, r, paint);
        // Twelve marks: hours 12, 1 ... 11 or minutes 0, 5 ... 55.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int selected = mode == 0 ? hour % 12 : minute / 5;
        for (int i = 0; i < 12; i++) {
            double angle = Math.toRadians(i * 30 - 90);
            float x = cx + (float) (Math.cos(angle) * r * 0.8);
            float y = cy + (float) (Math.sin(angle) * r * 0.8);
            if (i == selected) {
                paint.setColor(selectionColor);
                canvas.drawCircle(x, y, textSize, paint);
                canvas.drawLine(cx, cy, x, y, paint);
            }
            paint.setColor(i == selected ? textHighlightColor : textColor);
            String label = mode == 0 ? String.valueOf(i == 0 ? 12 : i) : String.format("%02d", i * 5);
            canvas.drawText(label, x, y + textSize / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getY() - centerY(), event.getX() - centerX())) + 90;
        if (angle < 0) angle += 360;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mode == 0) {
                    int h = (int) Math.round(angle / 30) % 12;
                    // The half of the day the hour was in is kept.
                    setHour(hour >= 12 ? h + 12 : h, false);
                } else {
                    setMinute((int) Math.round(angle / 6) % 60, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // After the hour, the dial moves on to the minutes.
                if (mode == 0) setMode(1, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
