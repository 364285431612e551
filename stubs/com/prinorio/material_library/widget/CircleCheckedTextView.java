// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckedTextView;

/**
 * A checked text view that, while checked, draws a filled circle behind its text: in the theme's
 * colorControlActivated, or in the colour given to {@link #setBackgroundColor}. The text is centred in
 * the circle unless the layout gives an android:gravity.
 */
public class CircleCheckedTextView extends CheckedTextView {

    /** Told when the checked state changes. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CircleCheckedTextView view, boolean checked);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCheckedChangeListener checkedChangeListener;

    public CircleCheckedTextView(Context context) {
        this(context, null);
    }

    public CircleCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorControlActivated});
        circlePaint.setColor(a.getColor(0, 0xFF009688));
        a.recycle();
        TypedArray g = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.gravity});
        if (!g.hasValue(0)) setGravity(Gravity.CENTER);
        g.recycle();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /** Redraws on a change, as the circle follows the state; CheckedTextView's constructor calls this too. */
    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed) return;
        invalidate();
        if (checkedChangeListener != null) checkedChangeListener.onCheckedChanged(this, checked);
    }

    /** Sets the state without the check animation; the stand-in does not animate. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }

    /** Length of the check animation; the stand-in does not animate. */
    public void setAnimDuration(int duration) {
    }

    /** Interpolators of the check animation; the stand-in does not animate. */
    public void setInterpolator(android.view.animation.Interpolator in, android.view.animation.Interpolator out) {
    }

    public OnCheckedChangeListener getCheckedChangeListener() {
        return checkedChangeListener;
    }

    /** The colour fills the checked circle; the view keeps no rectangle background. */
    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isChecked()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        }
        super.onDraw(canvas);
    }
}
