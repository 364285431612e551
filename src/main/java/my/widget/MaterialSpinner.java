package my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * The forms' spinner: a small label above the selected item. A tap opens the adapter's drop-down
 * list; a picked item becomes the selection only when the item click listener agrees.
 */
public class MaterialSpinner extends LinearLayout {

    /**
     * Told when an item of the drop-down list is picked. Returning false keeps the selection as
     * it was, e.g. for an entry that opens a dialog instead.
     */
    public interface OnItemClickListener {
        boolean onItemClick(MaterialSpinner parent, View view, int position, long id);
    }

    /** Told when the selection changes to an item, by a pick from the list or by setSelection. */
    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner parent, View view, int position, long id);
    }

    private final TextView labelView;
    private final FrameLayout selectedContainer;
    private SpinnerAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition = -1;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        selectedContainer = new FrameLayout(context);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(selectedContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> showDropDown());
    }

    public void setLabelText(CharSequence text) {
        labelView.setText(text);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    /** A new adapter starts on its first item, or on none when it is empty. */
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        selectedPosition = -1;
        setSelection(adapter != null && adapter.getCount() > 0 ? 0 : -1);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void setSelection(int position) {
        boolean changed = selectedPosition != position;
        selectedPosition = position;
        selectedContainer.removeAllViews();
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            View view = adapter.getView(position, null, selectedContainer);
            selectedContainer.addView(view);
            if (changed && onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, view, position, adapter.getItemId(position));
            }
        }
    }

    private void showDropDown() {
        if (adapter == null) {
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new DropDownAdapter(adapter));
        popup.setModal(true);
        popup.setOnItemClickListener((AdapterView<?> list, View view, int position, long id) -> {
            popup.dismiss();
            if (onItemClickListener == null || onItemClickListener.onItemClick(this, view, position, id)) {
                setSelection(position);
            }
        });
        popup.show();
    }

    /** Shows the spinner adapter's drop-down views in the popup list. */
    private static final class DropDownAdapter extends android.widget.BaseAdapter {
        private final SpinnerAdapter adapter;

        DropDownAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}
