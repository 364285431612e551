/*
 * Shows and hides the host activity's left and right scroll indicators as this horizontal strip
 * scrolls. The host's rightScrollIndicator and leftScrollIndicator views are shared state. Both
 * are reached by casting the stored Context to Frank, so the view only works inside that activity.
 */
package my.Frank;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollViewForMainActivityTab extends HorizontalScrollView
{
    /**
     * Kept as the constructor's context. Every indicator access casts it to Frank, so inflating
     * this view under any other context throws ClassCastException on the first scroll or config
     * change.
     */
    Context activity;

    public MyHorizontalScrollViewForMainActivityTab(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        this.activity = paramContext;
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        super.onConfigurationChanged(paramConfiguration);
        // orientation 1 is ORIENTATION_PORTRAIT. The right indicator is shown only when the last
        // child's right edge lies past the screen width and the strip has not scrolled yet,
        // meaning more content waits to the right.
        if ((paramConfiguration.orientation == 1) && (getChildAt(getChildCount() - 1).getRight() > getResources().getDisplayMetrics().widthPixels) && (getScrollX() == 0))
        {
            ((Frank)this.activity).rightScrollIndicator.setVisibility(View.VISIBLE);
            Log.d("scroll", "MyScrollView: right hasn't been reached on config");
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // Indicators are updated only in portrait. In landscape, scrolling leaves them as they
        // are.
        if (this.activity.getResources().getConfiguration().orientation == 1)
        {
            // distance left until the right edge of the content
            int remaining = getChildAt(-1 + getChildCount()).getRight() - (getWidth() + getScrollX());
            // Example: last child right = 1200, width = 720, scrollX = 480 gives 1200 - 1200 = 0,
            // so the right edge is reached and the indicator is hidden. Any other value shows it
            // again if it was GONE.
            if (remaining == 0)
            {
                if (((Frank)this.activity).rightScrollIndicator.getVisibility() == 0)
                {
                    ((Frank)this.activity).rightScrollIndicator.setVisibility(View.GONE);
                    Log.d("scroll", "MyScrollView: right has been reached");
                }
            }
            else if (((Frank)this.activity).rightScrollIndicator.getVisibility() == 8)
            {
                ((Frank)this.activity).rightScrollIndicator.setVisibility(0);
                Log.d("scroll", "MyScrollView: right hasn't been reached");
            }

            // scrollX 0 means the left edge, so the left indicator is hidden there and shown
            // anywhere else. 0 and 8 are VISIBLE and GONE.
            if (getScrollX() == 0)
            {
                if (((Frank)this.activity).leftScrollIndicator.getVisibility() == 0)
                {
                    ((Frank)this.activity).leftScrollIndicator.setVisibility(View.GONE);
                }
            }
            else if (((Frank)this.activity).leftScrollIndicator.getVisibility() == 8)
            {
                ((Frank)this.activity).leftScrollIndicator.setVisibility(0);
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
