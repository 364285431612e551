/*
 * Each constructor hands its attributes to setupDrawable, which builds a RadioButtonDrawable,
 * attaches it with animation switched off and then switches animation back on.
 * setCheckedImmediately uses the same off-then-on pattern so a state change skips the transition,
 * and toggle only ever checks.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.drawable.RadioButtonDrawable;

/**
 * Radio button whose button drawable is a RadioButtonDrawable built from the same attributes and
 * styles as the view.
 */
public class RadioButton extends CompoundButton {

    public RadioButton(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only three arguments reach the superclass, so defStyleRes affects the drawable builder
        // alone.
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        setupDrawable(context, attrs, defStyle, defStyleRes);
    }

    private void setupDrawable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        RadioButtonDrawable drawable = new RadioButtonDrawable.Builder(context, attrs, defStyle, defStyleRes)
                .build();
        // Passing the edit-mode flag lets the drawable know when it is drawn in a layout preview.
        drawable.setInEditMode(isInEditMode());
        // No animation while the drawable is attached
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }

    public void setDrawableStyle(Context context, int resid) {
        // Does nothing unless the button drawable is a RadioButtonDrawable.
        if(getButtonDrawable() instanceof RadioButtonDrawable) {
            // The replacement is built from resid alone, so attributes from the layout are not
            // reapplied; any other drawable type is left untouched.
            setButtonDrawable(new RadioButtonDrawable.Builder(context, resid).build());
        }
    }

    public void setCheckedImmediately(boolean checked) {
        if(getButtonDrawable() instanceof RadioButtonDrawable) {
            RadioButtonDrawable materialDrawable = (RadioButtonDrawable)getButtonDrawable();
            // With animation off, setChecked makes the drawable jump to the new state; turning it
            // back on afterwards keeps later clicks animated.
            materialDrawable.setAnimEnable(false);
            setChecked(checked);
            materialDrawable.setAnimEnable(true);
        } else {
            // Other button drawables just take the plain checked change.
            setChecked(checked);
        }

    }

    // A checked radio button is not unchecked by toggling
    @Override
    public void toggle() {
        if (!isChecked()) super.toggle();
    }
}
