/*
 * Shows and hides the host Frank activity's topScrollIndicator and bottomScrollIndicator as this
 * vertical view scrolls. It also shows the bottom indicator after a switch to landscape when the
 * content runs past the screen height. Both views are reached by casting the constructor's Context
 * to Frank.
 */
package my.Frank;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class MyScrollViewForMainActivityTab extends ScrollView
{
    Context activity;

    public MyScrollViewForMainActivityTab(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        this.activity = paramContext;
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        super.onConfigurationChanged(paramConfiguration);
        // orientation 2 is ORIENTATION_LANDSCAPE. The bottom indicator appears only when the last
        // child's bottom exceeds the display height and nothing has been scrolled yet.
        if ((paramConfiguration.orientation == 2) && (getChildAt(getChildCount() - 1).getBottom() > getResources().getDisplayMetrics().heightPixels) && (getScrollY() == 0))
        {
            ((Frank)this.activity).bottomScrollIndicator.setVisibility(0);
            Log.d("scroll", "MyScrollView: right hasn't been reached on config");
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // i is the distance still below the visible area. Example: bottom 1500, height 1000,
        // scrollY 500 gives 0, so the bottom indicator goes GONE (8). Any nonzero value brings it
        // back to VISIBLE (0).
        int i = getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY());
        int j = getScrollY();

        // Unlike the horizontal variant, this runs in every orientation.
        if (i == 0)
        {
            if (((Frank)this.activity).bottomScrollIndicator.getVisibility() == 0)
            {
                ((Frank)this.activity).bottomScrollIndicator.setVisibility(8);
            }
        }
        else if (((Frank)this.activity).bottomScrollIndicator.getVisibility() == 8)
        {
            ((Frank)this.activity).bottomScrollIndicator.setVisibility(0);
        }

        // j equal to 0 means the view is at the top, so the top indicator is hidden there and
        // shown once scrolled down.
        if (j == 0)
        {
            if (((Frank)this.activity).topScrollIndicator.getVisibility() == 0)
            {
                ((Frank)this.activity).topScrollIndicator.setVisibility(8);
            }
        }
        else if (((Frank)this.activity).topScrollIndicator.getVisibility() == 8)
        {
            ((Frank)this.activity).topScrollIndicator.setVisibility(0);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
