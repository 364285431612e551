/*
 * Binds the twenty-one child views of an already inflated layout whose root is a LinearLayout. It
 * looks each one up by id in a fixed order and stops at the first that is absent. The object is
 * built only when all twenty-one are found; otherwise a NullPointerException names the missing id.
 * The result just exposes the root and the found views as final fields, and bind takes a hierarchy
 * the caller has already inflated.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * Immutable after construction: all fields are final and set by the private constructor, so
 * instances come only from bind.
 */
public final class DailyScheduleBinding implements ViewBinding {
    /**
     * Kept apart from the public fields and exposed through getRoot, typed as LinearLayout because
     * bind casts the given root to that type.
     */
    private final LinearLayout root;

    /**
     * The {@code <ImageView>} layed out at {id:imageViewAdd}.
     */
    public final ImageView imageViewAdd;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewBackgroundOfSplit}.
     */
    public final ImageView imageViewBackgroundOfSplit;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewItemArea}.
     */
    public final ImageView imageViewItemArea;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewNextDay}.
     */
    public final ImageView imageViewNextDay;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewPreviousDay}.
     */
    public final ImageView imageViewPreviousDay;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewSetting}.
     */
    public final ImageView imageViewSetting;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewSplit}.
     */
    public final ImageView imageViewSplit;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewTitleForDaily}.
     */
    public final ImageView imageViewTitleForDaily;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewTitleForMemo}.
     */
    public final ImageView imageViewTitleForMemo;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewToday}.
     */
    public final ImageView imageViewToday;
    /**
     * The {@code <LinearLayout>} layed out at {id:linearLayoutDaily}.
     */
    public final LinearLayout linearLayoutDaily;
    /**
     * The {@code <RelativeLayout>} layed out at {id:linearLayoutListViewForm}.
     */
    public final RelativeLayout linearLayoutListViewForm;
    /**
     * The {@code <ListView>} layed out at {id:listView}.
     */
    public final ListView listView;
    /**
     * The {@code <LinearLayout>} layed out at {id:relativeLayoutDailyDate}.
     */
    public final LinearLayout relativeLayoutDailyDate;
    /**
     * The {@code <RelativeLayout>} layed out at {id:relativeLayoutDailyTitle}.
     */
    public final RelativeLayout relativeLayoutDailyTitle;
    /**
     * The {@code <RelativeLayout>} layed out at {id:relativeLayoutMemoTitle}.
     */
    public final RelativeLayout relativeLayoutMemoTitle;
    /**
     * The {@code <TextView>} layed out at {id:textViewCannotAccessGoogleCalendarTitle}.
     */
    public final TextView textViewCannotAccessGoogleCalendarTitle;
    /**
     * The {@code <TextView>} layed out at {id:textViewLunarMonthDay}.
     */
    public final TextView textViewLunarMonthDay;
    /**
     * The {@code <TextView>} layed out at {id:textViewMonthDay}.
     */
    public final TextView textViewMonthDay;
    /**
     * The {@code <TextView>} layed out at {id:textViewTitleMemo}.
     */
    public final TextView textViewTitleMemo;
    /**
     * The {@code <TextView>} layed out at {id:textViewWeek}.
     */
    public final TextView textViewWeek;

    /**
     * Parameters arrive in the same order bind collects the views, which is alphabetical by id. A
     * new view must be added here, as a field, and as a lookup in bind, keeping argument positions
     * aligned, since several share a type and a swap would compile without error.
     */
    private DailyScheduleBinding(LinearLayout root, ImageView imageViewAdd, ImageView imageViewBackgroundOfSplit, ImageView imageViewItemArea, ImageView imageViewNextDay, ImageView imageViewPreviousDay, ImageView imageViewSetting, ImageView imageViewSplit, ImageView imageViewTitleForDaily, ImageView imageViewTitleForMemo, ImageView imageViewToday, LinearLayout linearLayoutDaily, RelativeLayout linearLayoutListViewForm, ListView listView, LinearLayout relativeLayoutDailyDate, RelativeLayout relativeLayoutDailyTitle, RelativeLayout relativeLayoutMemoTitle, TextView textViewCannotAccessGoogleCalendarTitle, TextView textViewLunarMonthDay, TextView textViewMonthDay, TextView textViewTitleMemo, TextView textViewWeek) {
        // root is stored only for getRoot, and no public field exposes it.
        this.root = root;
        this.imageViewAdd = imageViewAdd;
        this.imageViewBackgroundOfSplit = imageViewBackgroundOfSplit;
        this.imageViewItemArea = imageViewItemArea;
        this.imageViewNextDay = imageViewNextDay;
        this.imageViewPreviousDay = imageViewPreviousDay;
        this.imageViewSetting = imageViewSetting;
        this.imageViewSplit = imageViewSplit;
        this.imageViewTitleForDaily = imageViewTitleForDaily;
        this.imageViewTitleForMemo = imageViewTitleForMemo;
        this.imageViewToday = imageViewToday;
        this.linearLayoutDaily = linearLayoutDaily;
        this.linearLayoutListViewForm = linearLayoutListViewForm;
        this.listView = listView;
        this.relativeLayoutDailyDate = relativeLayoutDailyDate;
        this.relativeLayoutDailyTitle = relativeLayoutDailyTitle;
        this.relativeLayoutMemoTitle = relativeLayoutMemoTitle;
        this.textViewCannotAccessGoogleCalendarTitle = textViewCannotAccessGoogleCalendarTitle;
        this.textViewLunarMonthDay = textViewLunarMonthDay;
        this.textViewMonthDay = textViewMonthDay;
        this.textViewTitleMemo = textViewTitleMemo;
        this.textViewWeek = textViewWeek;
    }

    @Override
    public LinearLayout getRoot() {
        // Returns the same object passed to bind, so callers place it in a window or container to
        // show these views.
        return root;
    }

    /**
     * Binds the views of an already inflated hierarchy rooted at {@code root}.
     * Throws a {@link NullPointerException} naming the first required view that is missing.
     */
    public static DailyScheduleBinding bind(View root) {
        // id always holds the id of the lookup in progress, so when a check fails the code after
        // the block can name exactly that view.
        int id = R.id.imageViewAdd;
        // Each failed check leaves this labeled block with break, skipping the constructor and
        // falling through to the throw below; a block that runs to its end returns instead.
        bailout: {
            // findChildViewById returns null when no view with the id is found. The result is cast
            // by generics to the declared type, so a view of another class with this id throws
            // ClassCastException here instead of being reported as missing.
            ImageView imageViewAdd = ViewBindings.findChildViewById(root, id);
            if (imageViewAdd == null) {
                break bailout;
            }

            // Reassigning id before each lookup is what keeps the error message right; a lookup
            // added without its own id assignment would report the previous view's name.
            id = R.id.imageViewBackgroundOfSplit;
            ImageView imageViewBackgroundOfSplit = ViewBindings.findChildViewById(root, id);
            if (imageViewBackgroundOfSplit == null) {
                break bailout;
            }

            id = R.id.imageViewItemArea;
            ImageView imageViewItemArea = ViewBindings.findChildViewById(root, id);
            if (imageViewItemArea == null) {
                break bailout;
            }

            id = R.id.imageViewNextDay;
            ImageView imageViewNextDay = ViewBindings.findChildViewById(root, id);
            if (imageViewNextDay == null) {
                break bailout;
            }

            id = R.id.imageViewPreviousDay;
            ImageView imageViewPreviousDay = ViewBindings.findChildViewById(root, id);
            if (imageViewPreviousDay == null) {
                break bailout;
            }

            id = R.id.imageViewSetting;
            ImageView imageViewSetting = ViewBindings.findChildViewById(root, id);
            if (imageViewSetting == null) {
                break bailout;
            }

            id = R.id.imageViewSplit;
            ImageView imageViewSplit = ViewBindings.findChildViewById(root, id);
            if (imageViewSplit == null) {
                break bailout;
            }

            id = R.id.imageViewTitleForDaily;
            ImageView imageViewTitleForDaily = ViewBindings.findChildViewById(root, id);
            if (imageViewTitleForDaily == null) {
                break bailout;
            }

            id = R.id.imageViewTitleForMemo;
            ImageView imageViewTitleForMemo = ViewBindings.findChildViewById(root, id);
            if (imageViewTitleForMemo == null) {
                break bailout;
            }

            id = R.id.imageViewToday;
            ImageView imageViewToday = ViewBindings.findChildViewById(root, id);
            if (imageViewToday == null) {
                break bailout;
            }

            // Example: if all ten image views are found but linearLayoutDaily is not, id equals
            // R.id.linearLayoutDaily when the break runs, and the exception message is the fixed
            // prefix followed by that id's resource name.
            id = R.id.linearLayoutDaily;
            LinearLayout linearLayoutDaily = ViewBindings.findChildViewById(root, id);
            if (linearLayoutDaily == null) {
                break bailout;
            }

            id = R.id.linearLayoutListViewForm;
            // Declared as RelativeLayout, so the layout must use that class or a subclass for this
            // id, or the assignment throws ClassCastException.
            RelativeLayout linearLayoutListViewForm = ViewBindings.findChildViewById(root, id);
            if (linearLayoutListViewForm == null) {
                break bailout;
            }

            id = R.id.listView;
            ListView listView = ViewBindings.findChildViewById(root, id);
            if (listView == null) {
                break bailout;
            }

            id = R.id.relativeLayoutDailyDate;
            // Declared as LinearLayout, under the same rule as the lookups above.
            LinearLayout relativeLayoutDailyDate = ViewBindings.findChildViewById(root, id);
            if (relativeLayoutDailyDate == null) {
                break bailout;
            }

            id = R.id.relativeLayoutDailyTitle;
            RelativeLayout relativeLayoutDailyTitle = ViewBindings.findChildViewById(root, id);
            if (relativeLayoutDailyTitle == null) {
                break bailout;
            }

            id = R.id.relativeLayoutMemoTitle;
            RelativeLayout relativeLayoutMemoTitle = ViewBindings.findChildViewById(root, id);
            if (relativeLayoutMemoTitle == null) {
                break bailout;
            }

            // Order matters only for which id is named when several views are missing: the first
            // absent one in this sequence is reported.
            id = R.id.textViewCannotAccessGoogleCalendarTitle;
            TextView textViewCannotAccessGoogleCalendarTitle = ViewBindings.findChildViewById(root, id);
            if (textViewCannotAccessGoogleCalendarTitle == null) {
                break bailout;
            }

            id = R.id.textViewLunarMonthDay;
            TextView textViewLunarMonthDay = ViewBindings.findChildViewById(root, id);
            if (textViewLunarMonthDay == null) {
                break bailout;
            }

            id = R.id.textViewMonthDay;
            TextView textViewMonthDay = ViewBindings.findChildViewById(root, id);
            if (textViewMonthDay == null) {
                break bailout;
            }

            id = R.id.textViewTitleMemo;
            TextView textViewTitleMemo = ViewBindings.findChildViewById(root, id);
            if (textViewTitleMemo == null) {
                break bailout;
            }

            // Last lookup; passing it means every required view exists, and the constructor call
            // cannot fail on a missing view.
            id = R.id.textViewWeek;
            TextView textViewWeek = ViewBindings.findChildViewById(root, id);
            if (textViewWeek == null) {
                break bailout;
            }

            // root is cast only now, after all lookups, so a root that is not a LinearLayout
            // throws ClassCastException even though each child view was found.
            return new DailyScheduleBinding((LinearLayout) root,
                    imageViewAdd,
                    imageViewBackgroundOfSplit,
                    imageViewItemArea,
                    imageViewNextDay,
                    imageViewPreviousDay,
                    imageViewSetting,
                    imageViewSplit,
                    imageViewTitleForDaily,
                    imageViewTitleForMemo,
                    imageViewToday,
                    linearLayoutDaily,
                    linearLayoutListViewForm,
                    listView,
                    relativeLayoutDailyDate,
                    relativeLayoutDailyTitle,
                    relativeLayoutMemoTitle,
                    textViewCannotAccessGoogleCalendarTitle,
                    textViewLunarMonthDay,
                    textViewMonthDay,
                    textViewTitleMemo,
                    textViewWeek
            );
        }
        // Reached only through a break; getResourceName turns the numeric id of the failed lookup
        // into its readable name for the message.
        String resourceName = root.getResources().getResourceName(id);
        // NullPointerException is thrown rather than returning null, so callers never receive a
        // partly bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
