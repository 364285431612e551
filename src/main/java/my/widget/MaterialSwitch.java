package my.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.prinorio.material_library.widget.Switch;

/**
 * Extends Switch and touches its inherited members n, r, m and j directly, so these methods depend
 * on those fields staying accessible.
 */
public class MaterialSwitch extends Switch {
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
     * Sets n straight to its end value for r, with no intermediate steps. invalidate() then
     * schedules a redraw so the new n is drawn.
     */
    private void updateThumbPosition(){
        n = r ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // super.c runs first, so n is derived from r as it stands after super.c returns.
        super.c(context, attrs, defStyleAttr, defStyleRes);
        n = r ? 1f : 0f;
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
        m = new ColorStateList(states, colors);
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
        j = new ColorStateList(states, colors);
    }

    public void setCheckedImmediatelyWithoutListener(boolean checked){

        // Setting checked value
        if (this.r != checked) {
            // r is assigned directly rather than through a setter.
            this.r = checked;
        }

        final float end = this.r ? 1f : 0f;

        // The redraw is skipped when n already sits at the end value for r.
        if (n != end) {
            updateThumbPosition();
        }
    }

    public void setCheckedWithoutListener(boolean checked){

        // Setting checked value
        if (this.r != checked) {
            this.r = checked;
        }

        final float end = this.r ? 1f : 0f;

        // k() runs only when n is not yet at the end value for r.
        if (n != end) {
            k();
        }
    }
}
