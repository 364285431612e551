// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * A checked text view that, while checked, draws a filled circle in the theme's colorControlActivated behind its
 * text.
 */
public class CircleCheckedTextView extends CheckedTextView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorControlActivated});
        circlePaint.setColor(a.getColor(0, 0xFF009688));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isChecked()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        }
        super.onDraw(canvas);
    }
}
