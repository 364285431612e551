package my.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.rey.material.widget.Switch;

import java.lang.reflect.Field;

/**
 * Extends Switch. The thumb and track colours live in Switch's private fields mThumbColors and
 * mTrackColors, which have no setter, so setThumbColors and setTrackColors set them by reflection.
 * The checked-change listener is kept, so the ...WithoutListener setters can detach it while they
 * set the state.
 */
public class MaterialSwitch extends Switch {
    private OnCheckedChangeListener checkedChangeListener;

    /**
     * Create MaterialSwitch
     *
     * @param context Context from which the class operates
     * @param attrs Attributes for the view
     */
    public MaterialSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the thumb straight to its end position for the checked state, with no intermediate
     * steps, and schedules a redraw.
     */
    private void updateThumbPosition(){
        setCheckedImmediately(isChecked());
    }

    @Override
    protected void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // super.applyStyle runs first, so the thumb position is derived from the checked state as
        // it stands after super.applyStyle returns.
        super.applyStyle(context, attrs, defStyleAttr, defStyleRes);
        updateThumbPosition();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets one of Switch's colour lists, which it reads each time it draws. */
    private void setColors(String fieldName, ColorStateList colors) {
        try {
            Field field = Switch.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, colors);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setThumbColors(final Context context, int appPrimaryColor, int offColor)
    {
        // Set Color Arrays
        final int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        final int[] colors = new int[] {offColor, appPrimaryColor};

        // ColorStateList picks the first spec that matches, with colors matched by index.
        // Unchecked gets offColor and checked gets appPrimaryColor.
        setColors("mThumbColors", new ColorStateList(states, colors));
    }

    public void setTrackColors(final Context context, int appPrimaryColor, int offColor)
    {
        // Set Color Arrays
        final int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        final int[] colors = new int[] {offColor, appPrimaryColor};

        // Uses the same state order as the thumb list, so offColor and appPrimaryColor must stay
        // at the matching indexes.
        setColors("mTrackColors", new ColorStateList(states, colors));
    }

    public void setCheckedImmediatelyWithoutListener(boolean checked){

        // Setting checked value with the listener detached; the thumb goes straight to its end
        // position.
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setCheckedWithoutListener(boolean checked){

        // Setting checked value with the listener detached; setChecked animates the thumb only
        // when it is not yet at the end position for the new state.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
