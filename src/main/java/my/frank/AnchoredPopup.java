package my.Frank;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup shown below the view it belongs to. A subclass builds its content in onCreateContent
 * and hands it to setContent; a touch outside the popup closes it.
 */
public abstract class AnchoredPopup {
    protected final View anchor;
    private final PopupWindow window;

    public AnchoredPopup(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
    }

    protected abstract void onCreateContent();

    protected void setContent(ViewGroup content) {
        window.setContentView(content);
    }

    public void show() {
        onCreateContent();
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
