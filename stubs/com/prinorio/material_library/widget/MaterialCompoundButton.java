// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A compound button that keeps its button drawable in {@link #buttonDrawable}, so subclasses can reach it.
 */
public class MaterialCompoundButton extends CompoundButton {

    protected Drawable buttonDrawable;

    public MaterialCompoundButton(Context context) {
        super(context);
    }

    public MaterialCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        buttonDrawable = drawable;
        super.setButtonDrawable(drawable);
    }
}
