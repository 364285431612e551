// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A radio-button mark: a ring in the unchecked colour, or a ring and a centre dot in the checked colour. When
 * animation is on (and not in edit mode), the dot grows in over a short time after the button becomes checked.
 */
public class MaterialDrawable extends Drawable {

    /** Attributes read for the colours, in ascending id order as obtainStyledAttributes needs them. */
    static final int[] COLOR_ATTRS = {android.R.attr.colorControlNormal, android.R.attr.colorControlActivated};
    static final int DEFAULT_UNCHECKED_COLOR = 0xFF757575;
    static final int DEFAULT_CHECKED_COLOR = 0xFF009688;

    private static final long ANIMATION_DURATION = 200;

    private final float density;
    private int uncheckedColor;
    private int checkedColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;
    private boolean checked;
    private boolean inEditMode;
    private boolean animationEnabled = true;
    private long animationStart = -1;

    MaterialDrawable(float density, int uncheckedColor, int checkedColor) {
        this.density = density;
        this.uncheckedColor = uncheckedColor;
        this.checkedColor = checkedColor;
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /** Takes the colours from the style resource resid; a colour the style does not set stays as it is. */
    public void applyStyle(Context context, int resid) {
        TypedArray a = context.obtainStyledAttributes(resid, COLOR_ATTRS);
        uncheckedColor = a.getColor(0, uncheckedColor);
        checkedColor = a.getColor(1, checkedColor);
        a.recycle();
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowChecked = false;
        for (int s : state) {
            if (s == android.R.attr.state_checked) {
                nowChecked = true;
            }
        }
        if (nowChecked == checked) {
            return false;
        }
        checked = nowChecked;
        animationStart = checked && animationEnabled && !inEditMode ? SystemClock.uptimeMillis() : -1;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float strokeWidth = 2 * density;
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - strokeWidth;
        paint.setColor(checked ? checkedColor : uncheckedColor);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(cx, cy, radius, paint);
        if (!checked) {
            return;
        }
        float progress = 1f;
        if (animationStart >= 0) {
            progress = Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_DURATION);
            if (progress < 1f) {
                invalidateSelf();
            } else {
                animationStart = -1;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius / 2f * progress, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(24 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(24 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
