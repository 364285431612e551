/*
 * Holds direct references to the views of the activity_add_task layout, so callers need no id
 * lookups of their own. inflate inflates the layout, optionally adds it to a parent and passes the
 * root to bind, whose constructor resolves each field through find; IncludeToolbar resolves the
 * toolbar's three views under that same root. A required id that cannot be found stops
 * construction with a NullPointerException naming that id, so construction either fills each field
 * or fails.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rey.material.widget.CircleCheckedTextViewWithOutline;

import my.Frank.R;
import my.frank.pager.InfiniteViewPager;
import my.widget.MaterialSpinner;

/**
 * Binding of R.layout.activity_add_task, the own calendar's event editor (my.frank.AddTaskMaterial).
 * Its root is mainLayout; the toolbar's views are grouped in includeToolbar.
 */
public final class ActivityAddTaskBinding implements ViewBinding {

    /** The editor's toolbar row: close on the left, add/save on the right. */
    public static final class IncludeToolbar {
        /**
         * The toolbar's views are looked up under the whole layout root the binding constructor
         * passes in, not under a separate toolbar view.
         */
        @NonNull
        public final LinearLayout linearLayoutToolbar;
        @NonNull
        public final ImageView imageViewClose;
        @NonNull
        public final TextView textViewAdd;

        /**
         * A missing id among these three throws from find, which also aborts the outer binding's
         * constructor.
         */
        IncludeToolbar(View root) {
            linearLayoutToolbar = find(root, R.id.linearLayoutToolbar);
            imageViewClose = find(root, R.id.imageViewClose);
            textViewAdd = find(root, R.id.textViewAdd);
        }
    }

    /**
     * The root itself as passed to bind; getRoot returns it.
     */
    @NonNull
    public final LinearLayout mainLayout;
    /**
     * Built before the other fields, so a missing toolbar view is reported first.
     */
    @NonNull
    public final IncludeToolbar includeToolbar;
    @NonNull
    public final LinearLayout linearLayoutContents;
    @NonNull
    public final LinearLayout linearLayoutTitle;
    @NonNull
    public final ImageView imageViewTitle;
    @NonNull
    public final EditText editTextTitle;
    @NonNull
    public final ImageButton buttonMic;
    @NonNull
    public final LinearLayout linearLayoutPriority;
    @NonNull
    public final ImageView imageViewPriority;
    @NonNull
    public final MaterialSpinner spinnerPriority;
    @NonNull
    public final LinearLayout linearLayoutRepeat;
    @NonNull
    public final ImageView imageViewRepeat;
    @NonNull
    public final TextView textViewRepeat;
    @NonNull
    public final SwitchCompat switchRepeat;
    @NonNull
    public final LinearLayout linearLayoutDateTime;
    @NonNull
    public final ImageView imageViewCalendar;
    @NonNull
    public final ImageView imageViewTime;
    @NonNull
    public final InfiniteViewPager infiniteViewPagerStartDate;
    @NonNull
    public final InfiniteViewPager infiniteViewPagerStartTime;
    @NonNull
    public final InfiniteViewPager infiniteViewPagerEndDate;
    @NonNull
    public final InfiniteViewPager infiniteViewPagerEndTime;
    @NonNull
    public final RelativeLayout relativeLayoutRepeat;
    @NonNull
    public final LinearLayout linearLayoutRepeatDays;
    @NonNull
    public final ImageView imageViewRepeatDate;
    @NonNull
    public final InfiniteViewPager infiniteViewPagerRepeatStartDate;
    @NonNull
    public final LinearLayout linearLayoutEndDate;
    @NonNull
    public final InfiniteViewPager infiniteViewPagerRepeatEndDate;
    @NonNull
    public final CheckBox checkBoxRepeatNoPeriod;
    @NonNull
    public final LinearLayout linearLayoutWeek;
    /**
     * The seven day toggles and circleCheckedTextViewAll are CircleCheckedTextViewWithOutline, so
     * callers can set their checked and unchecked text colours and their outline colour.
     */
    @NonNull
    public final CircleCheckedTextViewWithOutline circleCheckedTextViewSun;
    @NonNull
    public final CircleCheckedTextViewWithOutline circleCheckedTextViewMon;
    @NonNull
    public final CircleCheckedTextViewWithOutline circleCheckedTextViewTue;
    @NonNull
    public final CircleCheckedTextViewWithOutline circleCheckedTextViewWed;
    @NonNull
    public final CircleCheckedTextViewWithOutline circleCheckedTextViewThu;
    @NonNull
    public final CircleCheckedTextViewWithOutline circleCheckedTextViewFri;
    @NonNull
    public final CircleCheckedTextViewWithOutline circleCheckedTextViewSat;
    @NonNull
    public final CircleCheckedTextViewWithOutline circleCheckedTextViewAll;
    @NonNull
    public final ImageView imageViewRepeatTime;
    @NonNull
    public final InfiniteViewPager infiniteViewPagerRepeatStartTime;
    @NonNull
    public final InfiniteViewPager infiniteViewPagerRepeatEndTime;
    @NonNull
    public final LinearLayout linearLayoutAlarm;
    @NonNull
    public final ImageView imageViewAlarm;
    @NonNull
    public final MaterialSpinner spinnerAlarm;
    @NonNull
    public final LinearLayout linearLayoutAds;

    /**
     * Private, so instances come only from bind. Fields are filled in the order listed, and the
     * first missing id stops the rest.
     */
    private ActivityAddTaskBinding(@NonNull LinearLayout root) {
        mainLayout = root;
        includeToolbar = new IncludeToolbar(root);
        linearLayoutContents = find(root, R.id.linearLayoutContents);
        linearLayoutTitle = find(root, R.id.linearLayoutTitle);
        imageViewTitle = find(root, R.id.imageViewTitle);
        editTextTitle = find(root, R.id.editTextTitle);
        buttonMic = find(root, R.id.buttonMic);
        linearLayoutPriority = find(root, R.id.linearLayoutPriority);
        imageViewPriority = find(root, R.id.imageViewPriority);
        spinnerPriority = find(root, R.id.spinnerPriority);
        linearLayoutRepeat = find(root, R.id.linearLayoutRepeat);
        imageViewRepeat = find(root, R.id.imageViewRepeat);
        textViewRepeat = find(root, R.id.textViewRepeat);
        switchRepeat = find(root, R.id.switchRepeat);
        linearLayoutDateTime = find(root, R.id.linearLayoutDateTime);
        imageViewCalendar = find(root, R.id.imageViewCalendar);
        imageViewTime = find(root, R.id.imageViewTime);
        infiniteViewPagerStartDate = find(root, R.id.infiniteViewPagerStartDate);
        infiniteViewPagerStartTime = find(root, R.id.infiniteViewPagerStartTime);
        infiniteViewPagerEndDate = find(root, R.id.infiniteViewPagerEndDate);
        infiniteViewPagerEndTime = find(root, R.id.infiniteViewPagerEndTime);
        relativeLayoutRepeat = find(root, R.id.relativeLayoutRepeat);
        linearLayoutRepeatDays = find(root, R.id.linearLayoutRepeatDays);
        imageViewRepeatDate = find(root, R.id.imageViewRepeatDate);
        infiniteViewPagerRepeatStartDate = find(root, R.id.infiniteViewPagerRepeatStartDate);
        linearLayoutEndDate = find(root, R.id.linearLayoutEndDate);
        infiniteViewPagerRepeatEndDate = find(root, R.id.infiniteViewPagerRepeatEndDate);
        checkBoxRepeatNoPeriod = find(root, R.id.checkBoxRepeatNoPeriod);
        linearLayoutWeek = find(root, R.id.linearLayoutWeek);
        circleCheckedTextViewSun = find(root, R.id.circleCheckedTextViewSun);
        circleCheckedTextViewMon = find(root, R.id.circleCheckedTextViewMon);
        circleCheckedTextViewTue = find(root, R.id.circleCheckedTextViewTue);
        circleCheckedTextViewWed = find(root, R.id.circleCheckedTextViewWed);
        circleCheckedTextViewThu = find(root, R.id.circleCheckedTextViewThu);
        circleCheckedTextViewFri = find(root, R.id.circleCheckedTextViewFri);
        circleCheckedTextViewSat = find(root, R.id.circleCheckedTextViewSat);
        circleCheckedTextViewAll = find(root, R.id.circleCheckedTextViewAll);
        imageViewRepeatTime = find(root, R.id.imageViewRepeatTime);
        infiniteViewPagerRepeatStartTime = find(root, R.id.infiniteViewPagerRepeatStartTime);
        infiniteViewPagerRepeatEndTime = find(root, R.id.infiniteViewPagerRepeatEndTime);
        linearLayoutAlarm = find(root, R.id.linearLayoutAlarm);
        imageViewAlarm = find(root, R.id.imageViewAlarm);
        spinnerAlarm = find(root, R.id.spinnerAlarm);
        linearLayoutAds = find(root, R.id.linearLayoutAds);
    }

    /** The view with the given id under root; a missing view is reported by its id name. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        // Looks the id up under root; null means the layout has no view with that id.
        View view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // getResourceName turns the numeric id into its full resource name, so the message
            // says which view is missing.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        // The cast is unchecked because of erasure: a view of another class than the field's type
        // fails with ClassCastException at the field assignment in the constructor, not here.
        return (T) view;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Always the view passed to bind.
        return mainLayout;
    }

    @NonNull
    public static ActivityAddTaskBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from one and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAddTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached, with parent only supplying layout params; attaching is left
        // to addView below.
        View root = inflater.inflate(R.layout.activity_add_task, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent; with null, addView throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAddTaskBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout, or this cast throws ClassCastException; the constructor
        // then resolves every field from it.
        return new ActivityAddTaskBinding((LinearLayout) rootView);
    }
}
