package my.Frank;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The main screen's memo list, declared in its layout. Its rows (Frank.MemoAdapter) carry the
 * check box, expand state and sort handle; the list itself is a plain ListView.
 */
public class ListViewMemo extends ListView {

    public ListViewMemo(Context context) {
        super(context);
    }

    public ListViewMemo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
