// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

/**
 * A check box whose box colours are set in code: a(uncheckedColor, checkedColor) tints the box,
 * setTickColor keeps the colour of the tick drawn over a checked box.
 */
public class CheckBox extends android.widget.CheckBox {

    private int tickColor = -1;

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state without the check animation. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }

    public void setTickColor(int color) {
        tickColor = color;
        invalidate();
    }

    public int getTickColor() {
        return tickColor;
    }

    /** Box colours: the first when unchecked, the second when checked. */
    public void a(int uncheckedColor, int checkedColor) {
        setButtonTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{checkedColor, uncheckedColor}));
    }
}
