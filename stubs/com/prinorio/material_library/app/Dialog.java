// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library.app;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * A dialog of the given theme with a content area above a row of action buttons. An action button
 * is shown only once it has a text.
 */
public class Dialog extends android.app.Dialog {

    private final TextView titleView;
    private final FrameLayout contentContainer;
    private final TextView negativeActionView;
    private final TextView positiveActionView;
    /** Padding around the content (24dp) and height of the action row (48dp), for subclasses' layouts. */
    protected int innerPadding;
    protected int bottomInset;
    private float cornerRadius;

    /** Ids of the action buttons, so one click listener can tell them apart. */
    public static final int ACTION_POSITIVE = android.R.id.button1;
    public static final int ACTION_NEGATIVE = android.R.id.button2;
    public static final int ACTION_NEUTRAL = android.R.id.button3;

    public Dialog(Context context) {
        this(context, 0);
    }

    public Dialog(Context context, int style) {
        super(context, style);
        float density = context.getResources().getDisplayMetrics().density;
        innerPadding = (int) (24 * density);
        bottomInset = (int) (48 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getContext());
        titleView.setId(android.R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setPadding(innerPadding, innerPadding, innerPadding, 0);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        contentContainer = new FrameLayout(context);
        root.addView(contentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout actions = new LinearLayout(context);
        actions.setGravity(Gravity.END);
        negativeActionView = createActionView(getContext());
        positiveActionView = createActionView(getContext());
        negativeActionView.setId(ACTION_NEGATIVE);
        positiveActionView.setId(ACTION_POSITIVE);
        actions.addView(negativeActionView);
        actions.addView(positiveActionView);
        root.addView(actions, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // The theme's window background as AppCompat loads it, tinted to the theme's background colour.
        TypedValue background = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true)
                && background.resourceId != 0) {
            getWindow().setBackgroundDrawable(AppCompatResources.getDrawable(getContext(), background.resourceId));
        }
        initLayout();
        // The library's dialogs take their style once their layout is made.
        setTheme(style);
    }

    /** Called at the end of construction, once the content area exists, to fill it. */
    protected void initLayout() {
    }

    /** Applies the given dialog style; the stand-in keeps its look. */
    public Dialog setTheme(int style) {
        return this;
    }

    /** Radius of the dialog's corners; the stand-in keeps square corners. */
    public Dialog cornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    /** Shows the title above the content area (setTitle(int) comes here too). */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /** Colour of the dialog's title. */
    public Dialog titleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    /** Colour of the action buttons' texts. */
    public Dialog actionTextColor(int color) {
        positiveActionView.setTextColor(color);
        negativeActionView.setTextColor(color);
        return this;
    }

    /** Sets the width and height of the content area (MATCH_PARENT -1, WRAP_CONTENT -2 or pixels). */
    public Dialog layoutParams(int width, int height) {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        contentContainer.setLayoutParams(params);
        return this;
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

    /** The stand-in shows no neutral button, so this listener is never called. */
    public Dialog neutralActionClickListener(View.OnClickListener listener) {
        return this;
    }

    /** Replaces the content area with the given layout, inflated into it. */
    public Dialog contentView(int layoutId) {
        contentContainer.removeAllViews();
        getLayoutInflater().inflate(layoutId, contentContainer, true);
        return this;
    }

    /**
     * Describes a dialog: its theme and action texts, and what the action buttons do. By default
     * both buttons just close the dialog.
     */
    public static class Builder implements Parcelable {

        protected int styleId;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence titleText;
        private int contentViewId;
        private int titleResId;

        public Builder() {
        }

        /** Restores a builder: the style, then what the subclass wrote in onWriteToParcel. */
        protected Builder(Parcel in) {
            styleId = in.readInt();
            readFromParcel(in);
        }

        protected void readFromParcel(Parcel in) {
        }

        protected void onWriteToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(styleId);
            onWriteToParcel(dest, flags);
        }

        public Builder setTitleRes(int titleRes) {
            titleResId = titleRes;
            return this;
        }

        public Builder(int styleId) {
            this.styleId = styleId;
        }

        public Builder setThemeRes(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder positiveAction(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeAction(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder title(CharSequence text) {
            titleText = text;
            return this;
        }

        /** The layout shown in the content area. */
        public Builder contentView(int layoutId) {
            contentViewId = layoutId;
            return this;
        }

        /** Called once the dialog is built, before it is shown, to adjust it. */
        protected void onBuildDone(Dialog dialog) {
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNeutralActionClicked(DialogFragment fragment) {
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
            if (titleText != null) {
                dialog.setTitle(titleText);
            } else if (titleResId != 0) {
                dialog.setTitle(titleResId);
            }
            if (contentViewId != 0) {
                dialog.contentView(contentViewId);
            }
            onBuildDone(dialog);
            return dialog;
        }
    }
}
