// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.app;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows the dialog a {@link Dialog.Builder} describes and passes its action clicks back to the
 * builder.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    private Dialog.Builder builder;
    private DialogInterface.OnDismissListener onDismissListener;

    public static DialogFragment newInstance(Dialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.builder = builder;
        return fragment;
    }

    /** The builder this fragment shows; null when none was given. */
    protected Dialog.Builder getBuilder() {
        return builder;
    }

    /** Gives the builder to a fragment made by a subclass's own newInstance. */
    protected void setBuilder(Dialog.Builder builder) {
        this.builder = builder;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = builder.build(requireContext());
        dialog.positiveActionClickListener(v -> builder.onPositiveActionClicked(this));
        dialog.negativeActionClickListener(v -> builder.onNegativeActionClicked(this));
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
