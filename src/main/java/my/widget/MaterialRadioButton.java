package my.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The forms' radio button: its button takes a colour of the theme, and it can be checked without
 * the check animation.
 */
public class MaterialRadioButton extends AppCompatRadioButton {

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the button (ring and dot) in the given colour. */
    public void setButtonTheme(Context context, int color) {
        setButtonTintList(ColorStateList.valueOf(color));
    }

    /** Checks or unchecks at once, with no animation of the button. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
