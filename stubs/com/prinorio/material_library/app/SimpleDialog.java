// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.app;

import android.content.Context;
import android.widget.TextView;

/** A dialog whose content area shows a message text. */
public class SimpleDialog extends Dialog {

    private final TextView messageView;

    public SimpleDialog(Context context, int style) {
        super(context, style);
        messageView = new TextView(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, 0);
        contentView(messageView);
    }

    public SimpleDialog message(CharSequence text) {
        messageView.setText(text);
        return this;
    }

    /** Describes a message dialog: the Dialog.Builder's texts plus the message. */
    public static class Builder extends Dialog.Builder {

        private CharSequence messageText;

        public Builder() {
        }

        public Builder(int styleId) {
            super(styleId);
        }

        public Builder message(CharSequence text) {
            messageText = text;
            return this;
        }

        @Override
        protected Dialog onCreateDialog(Context context, int styleId) {
            return new SimpleDialog(context, styleId).message(messageText);
        }
    }
}
