// Stand-in for the renamed drag-and-drop list library, which no registry serves: only the members the app calls.
package externalLibrary.draglistview;

import android.content.Context;
import android.view.View;

/** The floating copy of a row while it is dragged; subclasses copy the touched row into it. */
public class DragItem {
    private final View mDragView;

    public DragItem(Context context, int layoutId) {
        mDragView = View.inflate(context, layoutId, null);
    }

    View getDragItemView() {
        return mDragView;
    }

    public void onBindDragView(View clickedView, View dragView) {
    }
}
