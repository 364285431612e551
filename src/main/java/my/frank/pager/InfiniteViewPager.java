package my.frank.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The date and time pagers of the editors: a ViewPager whose adapters start at a centre index and
 * page endlessly both ways; the pager itself is a plain ViewPager.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The adapters' centre page: it shows their base date or time. */
    private static final int CENTRE_PAGE = 125000;

    /** The page now shown; while the pager's height is not fixed, it takes this page's height. */
    private View currentView;

    public void setCurrentView(View currentView) {
        this.currentView = currentView;
        requestLayout();
    }

    /** A new adapter starts on the centre page, so the pager can move far either way. */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > CENTRE_PAGE) {
            setCurrentItem(CENTRE_PAGE, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentView != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
