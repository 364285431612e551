package my.holder;

import android.widget.TextView;

/** The view of one memo row of the memo widget preview list. */
public class MemoRowHolder {
    public TextView textViewContent;
}
