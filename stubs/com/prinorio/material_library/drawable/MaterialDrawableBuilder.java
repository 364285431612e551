// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Builds a {@link MaterialDrawable} whose colours come from the view's attributes, style and theme:
 * colorControlNormal when unchecked, colorControlActivated when checked.
 */
public class MaterialDrawableBuilder {

    private final Context context;
    private final int uncheckedColor;
    private final int checkedColor;

    public MaterialDrawableBuilder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, MaterialDrawable.COLOR_ATTRS, defStyleAttr, defStyleRes);
        uncheckedColor = a.getColor(0, MaterialDrawable.DEFAULT_UNCHECKED_COLOR);
        checkedColor = a.getColor(1, MaterialDrawable.DEFAULT_CHECKED_COLOR);
        a.recycle();
    }

    public MaterialDrawable build() {
        return new MaterialDrawable(context.getResources().getDisplayMetrics().density, uncheckedColor, checkedColor);
    }
}
