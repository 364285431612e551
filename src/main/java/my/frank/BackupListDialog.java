/*
 * Builds the base class's dialog from the builder, then fills its list with the "items" string
 * array from the arguments and forwards each tap's position to the listener. newInstance must
 * supply the builder before the dialog is created.
 */
package my.Frank;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

/**
 * The backup choice list of the main screen: the builder's dialog with the "items" argument
 * listed in its R.layout.dialog_list_form content. A tap reports the item's index to the
 * listener.
 */
public class BackupListDialog extends DialogFragment {

    public interface OnActionListener {
        void onActionSelected(int tag);
    }

    private OnActionListener onActionListener;

    public static BackupListDialog newInstance(Dialog.Builder builder) {
        BackupListDialog dialog = new BackupListDialog();
        dialog.mBuilder = builder;
        return dialog;
    }

    public void setOnActionListener(OnActionListener listener) {
        onActionListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The builder's content must contain listViewDialogItems, or listView is null and
        // setAdapter throws.
        ListView listView = dialog.findViewById(R.id.listViewDialogItems);
        // requireArguments throws when no arguments bundle was set.
        String[] items = requireArguments().getStringArray("items");
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // With no listener set, a tap does nothing; this code never dismisses the dialog.
            if (onActionListener != null) {
                // position is the index into items, so the second entry reports 1.
                onActionListener.onActionSelected(position);
            }
        });
        return dialog;
    }
}
