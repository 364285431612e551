/*
 * Wraps the listview_daily_task_list_for_google_calendar row layout. Its root is a LinearLayout
 * that holds a check box, six icons, several labelled sections and an included bottom bar. inflate
 * always goes through bind, which resolves every child by id in a fixed order and stops at the
 * first one missing. The included bar is bound by ButtonBarBinding.bind, and the result is held as
 * a nested binding, not as a raw view. One field, linearLayoutTimeExample, is the root layout
 * itself, not a child. Because the only constructor call is in bind after all checks pass, each
 * field of a returned binding is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class DailyTaskListItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBoxCheck;

    @NonNull
    public final ImageView imageViewAlarm;

    @NonNull
    public final ImageView imageViewLocation;

    @NonNull
    public final ImageView imageViewMemo;

    @NonNull
    public final ImageView imageViewRepeat;

    @NonNull
    public final ImageView imageViewShortcut;

    @NonNull
    public final ImageView imageViewTimezone;

    /**
     * A nested binding for the included bar. Its own child views are reached through it, not
     * through fields of this class.
     */
    @NonNull
    public final ButtonBarBinding includeBottomBar;

    @NonNull
    public final LinearLayout layoutTimezone;

    @NonNull
    public final LinearLayout linearLayoutAlarm;

    @NonNull
    public final LinearLayout linearLayoutForExpand;

    @NonNull
    public final LinearLayout linearLayoutLocation;

    @NonNull
    public final LinearLayout linearLayoutMemo;

    @NonNull
    public final LinearLayout linearLayoutRepeat;

    /**
     * Holds the same object as rootView and getRoot(), since bind takes it from the root itself
     * rather than from an id lookup.
     */
    @NonNull
    public final LinearLayout linearLayoutTimeExample;

    @NonNull
    public final TextView textViewAlarm;

    @NonNull
    public final TextView textViewContents;

    @NonNull
    public final TextView textViewLocation;

    @NonNull
    public final TextView textViewMemo;

    @NonNull
    public final TextView textViewPriority;

    @NonNull
    public final TextView textViewRepeat;

    @NonNull
    public final TextView textViewSummary;

    @NonNull
    public final TextView textViewTimezone;

    /**
     * Private, so instances come only from bind, which checks every argument first.
     */
    private DailyTaskListItemBinding(@NonNull LinearLayout rootView,
            @NonNull CheckBox checkBoxCheck, @NonNull ImageView imageViewAlarm,
            @NonNull ImageView imageViewLocation, @NonNull ImageView imageViewMemo,
            @NonNull ImageView imageViewRepeat, @NonNull ImageView imageViewShortcut,
            @NonNull ImageView imageViewTimezone, @NonNull ButtonBarBinding includeBottomBar,
            @NonNull LinearLayout layoutTimezone, @NonNull LinearLayout linearLayoutAlarm,
            @NonNull LinearLayout linearLayoutForExpand,
            @NonNull LinearLayout linearLayoutLocation, @NonNull LinearLayout linearLayoutMemo,
            @NonNull LinearLayout linearLayoutRepeat,
            @NonNull LinearLayout linearLayoutTimeExample,
            @NonNull TextView textViewAlarm, @NonNull TextView textViewContents,
            @NonNull TextView textViewLocation, @NonNull TextView textViewMemo,
            @NonNull TextView textViewPriority, @NonNull TextView textViewRepeat,
            @NonNull TextView textViewSummary, @NonNull TextView textViewTimezone) {
        this.rootView = rootView;
        this.checkBoxCheck = checkBoxCheck;
        this.imageViewAlarm = imageViewAlarm;
        this.imageViewLocation = imageViewLocation;
        this.imageViewMemo = imageViewMemo;
        this.imageViewRepeat = imageViewRepeat;
        this.imageViewShortcut = imageViewShortcut;
        this.imageViewTimezone = imageViewTimezone;
        this.includeBottomBar = includeBottomBar;
        this.layoutTimezone = layoutTimezone;
        this.linearLayoutAlarm = linearLayoutAlarm;
        this.linearLayoutForExpand = linearLayoutForExpand;
        this.linearLayoutLocation = linearLayoutLocation;
        this.linearLayoutMemo = linearLayoutMemo;
        this.linearLayoutRepeat = linearLayoutRepeat;
        this.linearLayoutTimeExample = linearLayoutTimeExample;
        this.textViewAlarm = textViewAlarm;
        this.textViewContents = textViewContents;
        this.textViewLocation = textViewLocation;
        this.textViewMemo = textViewMemo;
        this.textViewPriority = textViewPriority;
        this.textViewRepeat = textViewRepeat;
        this.textViewSummary = textViewSummary;
        this.textViewTimezone = textViewTimezone;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DailyTaskListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given to the inflater only for layout params, with attaching turned off. The
        // explicit addView then does the attaching when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.listview_daily_task_list_for_google_calendar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DailyTaskListItemBinding bind(@NonNull View rootView) {
        // id is overwritten just before each lookup. When any lookup returns null, the break jumps
        // past the return, and id still holds that child's resource id for the error message.
        int id;
        missingId: {
            // The order of the checks decides which id is reported when several are absent. Only
            // the first missing child in this sequence is named; the rest are never looked up.
            id = R.id.checkBoxCheck;
            CheckBox checkBoxCheck = ViewBindings.findChildViewById(rootView, id);
            if (checkBoxCheck == null) {
                break missingId;
            }

            id = R.id.imageViewAlarm;
            ImageView imageViewAlarm = ViewBindings.findChildViewById(rootView, id);
            if (imageViewAlarm == null) {
                break missingId;
            }

            id = R.id.imageViewLocation;
            ImageView imageViewLocation = ViewBindings.findChildViewById(rootView, id);
            if (imageViewLocation == null) {
                break missingId;
            }

            id = R.id.imageViewMemo;
            ImageView imageViewMemo = ViewBindings.findChildViewById(rootView, id);
            if (imageViewMemo == null) {
                break missingId;
            }

            id = R.id.imageViewRepeat;
            ImageView imageViewRepeat = ViewBindings.findChildViewById(rootView, id);
            if (imageViewRepeat == null) {
                break missingId;
            }

            id = R.id.imageViewShortcut;
            ImageView imageViewShortcut = ViewBindings.findChildViewById(rootView, id);
            if (imageViewShortcut == null) {
                break missingId;
            }

            id = R.id.imageViewTimezone;
            ImageView imageViewTimezone = ViewBindings.findChildViewById(rootView, id);
            if (imageViewTimezone == null) {
                break missingId;
            }

            // The include's root is fetched as a plain View, so the null check here only covers
            // the include being absent. Whether its inner views exist is checked by
            // ButtonBarBinding.bind, not by this method.
            id = R.id.includeBottomBar;
            View includeBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (includeBottomBar == null) {
                break missingId;
            }
            // Anything ButtonBarBinding.bind throws propagates unchanged and is not reported
            // through the missingId message below.
            ButtonBarBinding binding_includeBottomBar = ButtonBarBinding.bind(includeBottomBar);

            id = R.id.layoutTimezone;
            LinearLayout layoutTimezone = ViewBindings.findChildViewById(rootView, id);
            if (layoutTimezone == null) {
                break missingId;
            }

            id = R.id.linearLayoutAlarm;
            LinearLayout linearLayoutAlarm = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutAlarm == null) {
                break missingId;
            }

            id = R.id.linearLayoutForExpand;
            LinearLayout linearLayoutForExpand = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutForExpand == null) {
                break missingId;
            }

            id = R.id.linearLayoutLocation;
            LinearLayout linearLayoutLocation = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutLocation == null) {
                break missingId;
            }

            id = R.id.linearLayoutMemo;
            LinearLayout linearLayoutMemo = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutMemo == null) {
                break missingId;
            }

            id = R.id.linearLayoutRepeat;
            LinearLayout linearLayoutRepeat = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutRepeat == null) {
                break missingId;
            }

            // No id lookup is made for this field, so it can never trigger the missing-id path.
            // The cast only succeeds if the root is a LinearLayout; otherwise a ClassCastException
            // is thrown here, before the text views are checked.
            LinearLayout linearLayoutTimeExample = (LinearLayout) rootView;

            id = R.id.textViewAlarm;
            TextView textViewAlarm = ViewBindings.findChildViewById(rootView, id);
            if (textViewAlarm == null) {
                break missingId;
            }

            id = R.id.textViewContents;
            TextView textViewContents = ViewBindings.findChildViewById(rootView, id);
            if (textViewContents == null) {
                break missingId;
            }

            id = R.id.textViewLocation;
            TextView textViewLocation = ViewBindings.findChildViewById(rootView, id);
            if (textViewLocation == null) {
                break missingId;
            }

            id = R.id.textViewMemo;
            TextView textViewMemo = ViewBindings.findChildViewById(rootView, id);
            if (textViewMemo == null) {
                break missingId;
            }

            id = R.id.textViewPriority;
            TextView textViewPriority = ViewBindings.findChildViewById(rootView, id);
            if (textViewPriority == null) {
                break missingId;
            }

            id = R.id.textViewRepeat;
            TextView textViewRepeat = ViewBindings.findChildViewById(rootView, id);
            if (textViewRepeat == null) {
                break missingId;
            }

            id = R.id.textViewSummary;
            TextView textViewSummary = ViewBindings.findChildViewById(rootView, id);
            if (textViewSummary == null) {
                break missingId;
            }

            id = R.id.textViewTimezone;
            TextView textViewTimezone = ViewBindings.findChildViewById(rootView, id);
            if (textViewTimezone == null) {
                break missingId;
            }

            // Reached only after all twenty-one lookups succeed and the include is bound. The same
            // root cast is repeated for the rootView field, which is why rootView and
            // linearLayoutTimeExample are identical.
            return new DailyTaskListItemBinding((LinearLayout) rootView, checkBoxCheck,
                    imageViewAlarm, imageViewLocation, imageViewMemo, imageViewRepeat,
                    imageViewShortcut, imageViewTimezone, binding_includeBottomBar, layoutTimezone,
                    linearLayoutAlarm, linearLayoutForExpand, linearLayoutLocation, linearLayoutMemo,
                    linearLayoutRepeat, linearLayoutTimeExample, textViewAlarm, textViewContents,
                    textViewLocation, textViewMemo, textViewPriority, textViewRepeat, textViewSummary,
                    textViewTimezone);
        }
        // Turns the failing id into its package-qualified name. For example, a layout missing only
        // textViewPriority makes the message end with that name, because every earlier check in
        // the order passed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
