/*
 * Abstract RelativeLayout base built through a protected no-argument constructor.
 */
package app.touch;

import android.widget.RelativeLayout;

public abstract class BaseRelativeLayout extends RelativeLayout {

    protected BaseRelativeLayout() {
        super(null);
    }
}
