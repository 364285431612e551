// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A switch drawn as a track with a round thumb. Subclasses reach its state through the fields the
 * library keeps: n (thumb position, 0 off to 1 on), r (checked), m (thumb colours) and j (track
 * colours); c(...) reads the attributes and k() moves the thumb to its end position.
 */
public class Switch extends CompoundButton {

    /** Told when the user toggles the switch. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean checked);
    }

    protected float n;
    protected boolean r;
    protected ColorStateList m;
    protected ColorStateList j;

    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        c(context, attrs, 0, 0);
    }

    protected void c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        m = ColorStateList.valueOf(0xFFFAFAFA);
        j = ColorStateList.valueOf(0xFF9E9E9E);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return r;
    }

    @Override
    public void setChecked(boolean checked) {
        if (r != checked) {
            r = checked;
            k();
            if (listener != null) listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!r);
    }

    /** Moves the thumb to the end position of the current state and redraws. */
    protected void k() {
        n = r ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] state = getDrawableState();
        float h = getHeight();
        float radius = h / 4f;
        paint.setColor(j.getColorForState(state, j.getDefaultColor()));
        canvas.drawRoundRect(radius, h / 2f - radius / 2f, getWidth() - radius, h / 2f + radius / 2f, radius, radius, paint);
        paint.setColor(m.getColorForState(state, m.getDefaultColor()));
        float cx = radius + n * (getWidth() - 2 * radius);
        canvas.drawCircle(cx, h / 2f, radius, paint);
    }
}
