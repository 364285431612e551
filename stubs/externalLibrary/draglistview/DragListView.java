// Stand-in for the renamed drag-and-drop list library, which no registry serves: only the members the app calls.
package externalLibrary.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container a layout declares for a drag-to-reorder list. */
public class DragListView extends FrameLayout {

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
