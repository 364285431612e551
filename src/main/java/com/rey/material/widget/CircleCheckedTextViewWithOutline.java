package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A {@link CircleCheckedTextView} that draws a ring while unchecked and takes its text colour from
 * the checked state. It keeps its checked-change listener, so a caller can detach it for a moment
 * and put it back.
 */
public class CircleCheckedTextViewWithOutline extends CircleCheckedTextView {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColorChecked = 0xFFFFFFFF;
    private int textColorUnchecked = 0xFF000000;
    // Set once a text colour is given; until then the view keeps the text colour of its layout.
    private boolean textColorsSet;
    private OnCheckedChangeListener checkedChangeListener;

    public CircleCheckedTextViewWithOutline(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xFF5C5C5C);
    }

    public void setTextColorChecked(int color) {
        textColorChecked = color;
        textColorsSet = true;
        applyTextColor();
    }

    public void setTextColorUnchecked(int color) {
        textColorUnchecked = color;
        textColorsSet = true;
        applyTextColor();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public OnCheckedChangeListener getCheckedChangeListener() {
        return checkedChangeListener;
    }

    public void setOutlineColor(int color) {
        outlinePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (textColorsSet) applyTextColor();
    }

    private void applyTextColor() {
        setTextColor(isChecked() ? textColorChecked : textColorUnchecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isChecked()) {
            float inset = outlinePaint.getStrokeWidth() / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - inset, outlinePaint);
        }
        super.onDraw(canvas);
    }
}
