package my.Frank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import my.search.Search;

/**
 * The category tab strip of the search screen. While it scrolls, the left arrow shows when the
 * strip is not at its left edge and the right arrow shows when it is not at its right edge.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (getContext() instanceof Search && getChildCount() > 0) {
            Search search = (Search) getContext();
            // distance left until the right edge of the content
            int remaining = getChildAt(getChildCount() - 1).getRight() - (getWidth() + getScrollX());
            search.tabRightArrow.setVisibility(remaining == 0 ? View.GONE : View.VISIBLE);
            search.tabLeftArrow.setVisibility(getScrollX() == 0 ? View.GONE : View.VISIBLE);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
