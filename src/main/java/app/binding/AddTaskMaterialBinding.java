/*
 * Declares the data-binding class for the add_task_material layout. It holds one final reference
 * per view its code exposes, including two bindings of included layouts and eight
 * InfiniteViewPager instances. A subclass supplies every reference through the protected
 * constructor, which first forwards the binding component, root view and local field count to
 * ViewDataBinding and then stores each view. Callers get an instance through inflate, which has
 * ViewDataBinding.inflateInternal inflate the layout with no parent and return the subclass mapped
 * to that layout id. The fields are final and are only read after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import my.Frank.R;
import my.frank.pager.InfiniteViewPager;

/**
 * Abstract, so instances come only from inflate or from a subclass constructor; the typed fields
 * replace repeated findViewById lookups on the inflated tree.
 */
public abstract class AddTaskMaterialBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton buttonSaveTask;
    @NonNull
    public final MaterialButton buttonDiscardTask;
    @NonNull
    public final MaterialButton buttonStartDate;
    @NonNull
    public final MaterialButton buttonEndDate;
    @NonNull
    public final MaterialButton buttonStartTime;
    @NonNull
    public final MaterialButton buttonEndTime;
    @NonNull
    public final MaterialButton buttonPickDrive;
    @NonNull
    public final MaterialButton buttonPickDevice;
    @NonNull
    public final CheckBox checkBoxAllDay;
    @NonNull
    public final ImageView imageViewCalendar;
    @NonNull
    public final ImageView imageViewCalendarColor;
    @NonNull
    public final ImageView imageViewCalendarColorIcon;
    @NonNull
    public final ImageView imageViewMode;
    @NonNull
    public final ImageView imageViewPriority;
    @NonNull
    public final ImageView imageViewDateAndTime;
    @NonNull
    public final ImageView imageViewTimezone;
    /**
     * This field and the next hold bindings for included layouts rather than plain views; the
     * views inside each include are reached through that binding's own fields.
     */
    @NonNull
    public final AddMemoTitleBinding includeBottomBar;
    @NonNull
    public final ContentsFormForAddBinding includeContentsForm;
    /**
     * All eight pager fields share the InfiniteViewPager type from the app's pager package; the
     * constructor stores each one under the field with the same name as its parameter.
     */
    @NonNull
    public final InfiniteViewPager pagerEndDate;
    @NonNull
    public final InfiniteViewPager pagerEndTime;
    @NonNull
    public final InfiniteViewPager pagerStartDate;
    @NonNull
    public final InfiniteViewPager pagerStartTime;
    @NonNull
    public final InfiniteViewPager pagerFirst;
    @NonNull
    public final InfiniteViewPager pagerSecond;
    @NonNull
    public final InfiniteViewPager pagerThird;
    @NonNull
    public final InfiniteViewPager pagerFourth;
    @NonNull
    public final LinearLayout layoutAttachFileList;
    @NonNull
    public final ConstraintLayout layoutAvailability;
    @NonNull
    public final ConstraintLayout layoutBottomSection;
    @NonNull
    public final ConstraintLayout layoutDefaultPublicSetting;
    @NonNull
    public final ConstraintLayout layoutGuest;
    @NonNull
    public final ConstraintLayout layoutGuestCan;
    @NonNull
    public final ConstraintLayout layoutGuestList;
    @NonNull
    public final ConstraintLayout layoutListOfNotification;
    @NonNull
    public final LinearLayout layoutMode;
    @NonNull
    public final LinearLayout linearLayoutAds;
    @NonNull
    public final ScrollView scrollViewForInputItems;
    @NonNull
    public final Spinner spinnerAvailability;
    @NonNull
    public final Spinner spinnerDefaultPublicSetting;
    @NonNull
    public final Switch switchAllDay;
    @NonNull
    public final TextView textViewCalendar;

    protected AddTaskMaterialBinding(Object _bindingComponent,
                                     View _root,
                                     int _localFieldCount,
                                     MaterialButton buttonSaveTask,
                                     MaterialButton buttonDiscardTask,
                                     MaterialButton buttonStartDate,
                                     MaterialButton buttonEndDate,
                                     MaterialButton buttonStartTime,
                                     MaterialButton buttonEndTime,
                                     MaterialButton buttonPickDrive,
                                     MaterialButton buttonPickDevice,
                                     CheckBox checkBoxAllDay,
                                     ImageView imageViewCalendar,
                                     ImageView imageViewCalendarColor,
                                     ImageView imageViewCalendarColorIcon,
                                     ImageView imageViewMode,
                                     ImageView imageViewPriority,
                                     ImageView imageViewDateAndTime,
                                     ImageView imageViewTimezone,
                                     AddMemoTitleBinding includeBottomBar,
                                     ContentsFormForAddBinding includeContentsForm,
                                     InfiniteViewPager pagerEndDate,
                                     InfiniteViewPager pagerEndTime,
                                     InfiniteViewPager pagerStartDate,
                                     InfiniteViewPager pagerStartTime,
                                     InfiniteViewPager pagerFirst,
                                     InfiniteViewPager pagerSecond,
                                     InfiniteViewPager pagerThird,
                                     InfiniteViewPager pagerFourth,
                                     LinearLayout layoutAttachFileList,
                                     ConstraintLayout layoutAvailability,
                                     ConstraintLayout layoutBottomSection,
                                     ConstraintLayout layoutDefaultPublicSetting,
                                     ConstraintLayout layoutGuest,
                                     ConstraintLayout layoutGuestCan,
                                     ConstraintLayout layoutGuestList,
                                     ConstraintLayout layoutListOfNotification,
                                     LinearLayout layoutMode,
                                     LinearLayout linearLayoutAds,
                                     ScrollView scrollViewForInputItems,
                                     Spinner spinnerAvailability,
                                     Spinner spinnerDefaultPublicSetting,
                                     Switch switchAllDay,
                                     TextView textViewCalendar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonSaveTask = buttonSaveTask;
        this.buttonDiscardTask = buttonDiscardTask;
        this.buttonStartDate = buttonStartDate;
        this.buttonEndDate = buttonEndDate;
        this.buttonStartTime = buttonStartTime;
        this.buttonEndTime = buttonEndTime;
        this.buttonPickDrive = buttonPickDrive;
        this.buttonPickDevice = buttonPickDevice;
        this.checkBoxAllDay = checkBoxAllDay;
        this.imageViewCalendar = imageViewCalendar;
        this.imageViewCalendarColor = imageViewCalendarColor;
        this.imageViewCalendarColorIcon = imageViewCalendarColorIcon;
        this.imageViewMode = imageViewMode;
        this.imageViewPriority = imageViewPriority;
        this.imageViewDateAndTime = imageViewDateAndTime;
        this.imageViewTimezone = imageViewTimezone;
        this.includeBottomBar = includeBottomBar;
        this.includeContentsForm = includeContentsForm;
        this.pagerEndDate = pagerEndDate;
        this.pagerEndTime = pagerEndTime;
        this.pagerStartDate = pagerStartDate;
        this.pagerStartTime = pagerStartTime;
        this.pagerFirst = pagerFirst;
        this.pagerSecond = pagerSecond;
        this.pagerThird = pagerThird;
        this.pagerFourth = pagerFourth;
        this.layoutAttachFileList = layoutAttachFileList;
        this.layoutAvailability = layoutAvailability;
        this.layoutBottomSection = layoutBottomSection;
        this.layoutDefaultPublicSetting = layoutDefaultPublicSetting;
        this.layoutGuest = layoutGuest;
        this.layoutGuestCan = layoutGuestCan;
        this.layoutGuestList = layoutGuestList;
        this.layoutListOfNotification = layoutListOfNotification;
        this.layoutMode = layoutMode;
        this.linearLayoutAds = linearLayoutAds;
        this.scrollViewForInputItems = scrollViewForInputItems;
        this.spinnerAvailability = spinnerAvailability;
        this.spinnerDefaultPublicSetting = spinnerDefaultPublicSetting;
        this.switchAllDay = switchAllDay;
        this.textViewCalendar = textViewCalendar;
    }

    /**
     * Convenience form that passes the default binding component.
     */
    public static AddTaskMaterialBinding inflate(@NonNull LayoutInflater inflater) {
        // DataBindingUtil.getDefaultComponent() returns the component registered app-wide with
        // setDefaultComponent, or null if none was set; the result goes unchanged to the
        // two-argument form.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AddTaskMaterialBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes null as the parent and false for attach, so the returned root is detached, gets
        // no layout params from a container, and must be added to a view group by the caller;
        // R.layout.add_task_material selects which binding subclass the runtime builds.
        return ViewDataBinding.<AddTaskMaterialBinding>inflateInternal(inflater, R.layout.add_task_material, null, false, component);
    }
}
