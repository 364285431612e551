// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of the given theme with a content area above a row of action buttons. An action button
 * is shown only once it has a text.
 */
public class Dialog extends android.app.Dialog {

    private final FrameLayout contentContainer;
    private final TextView negativeActionView;
    private final TextView positiveActionView;

    public Dialog(Context context, int style) {
        super(context, style);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        contentContainer = new FrameLayout(context);
        root.addView(contentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout actions = new LinearLayout(context);
        actions.setGravity(Gravity.END);
        negativeActionView = createActionView(context);
        positiveActionView = createActionView(context);
        actions.addView(negativeActionView);
        actions.addView(positiveActionView);
        root.addView(actions, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private static TextView createActionView(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(View.GONE);
        return view;
    }

    /** Replaces the content area with the given view. */
    public Dialog contentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        return this;
    }

    public Dialog positiveAction(CharSequence text) {
        positiveActionView.setText(text);
        positiveActionView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public Dialog negativeAction(CharSequence text) {
        negativeActionView.setText(text);
        negativeActionView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public Dialog positiveActionClickListener(View.OnClickListener listener) {
        positiveActionView.setOnClickListener(listener);
        return this;
    }

    public Dialog negativeActionClickListener(View.OnClickListener listener) {
        negativeActionView.setOnClickListener(listener);
        return this;
    }

    /**
     * Describes a dialog: its theme and action texts, and what the action buttons do. By default
     * both buttons just close the dialog.
     */
    public static class Builder {

        protected int styleId;
        private CharSequence positiveText;
        private CharSequence negativeText;

        public Builder() {
        }

        public Builder(int styleId) {
            this.styleId = styleId;
        }

        public Builder positiveAction(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeAction(CharSequence text) {
            negativeText = text;
            return this;
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        /** Makes the dialog this builder describes; subclasses may return their own kind. */
        protected Dialog onCreateDialog(Context context, int styleId) {
            return new Dialog(context, styleId);
        }

        public Dialog build(Context context) {
            Dialog dialog = onCreateDialog(context, styleId);
            dialog.positiveAction(positiveText);
            dialog.negativeAction(negativeText);
            return dialog;
        }
    }
}
