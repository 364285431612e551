/*
 * Concrete binding that fills its view fields from one scan of the view tree and sets constant
 * titles and icons on four nested bindings. The static block lists which slots of a 79-slot array
 * hold included layouts and which view ids map to which slots. The public constructor hands these
 * tables to mapBindings, and the private one casts each slot into the superclass constructor.
 * mDirtyFlags, guarded by the instance lock, records pending work: invalidateAll sets it, and
 * executeBindings reads and clears it under the lock before applying values outside it. The nested
 * bindings are executed on every pass, after this binding's own flagged work.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;
import my.frank.pager.InfiniteViewPager;

public class AddTaskMaterialBindingImpl extends AddScheduleGoogleCalendar3Binding  {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit set of pending rebind work. Only bit 0x10 is tested in executeBindings, and any non-zero
     * value makes hasPendingBindings return true.
     */
    private long mDirtyFlags;

    static {
        // 79 is the total slot count and must equal the count passed to mapBindings below; the
        // highest slot used is 78.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(79);
        // Slot 1 contains three contents_form_for_add includes, stored at slots 5, 6 and 7, and
        // slot 2 contains one item_notification_for_edit include, stored at slot 8; the
        // constructor reads those slots directly as binding objects.
        sIncludes.setIncludes(1, new String[] { "contents_form_for_add", "contents_form_for_add", "contents_form_for_add" }, new int[] { 5, 6, 7 }, new int[] { R.layout.contents_form_for_add, R.layout.contents_form_for_add, R.layout.contents_form_for_add });
        sIncludes.setIncludes(2, new String[] { "item_notification_for_edit" }, new int[] { 8 }, new int[] { R.layout.item_notification_for_edit });
        // Maps each child view id to its slot. Slots 0, 1, 2 and 5 to 8 have no entry here: slot 0
        // is the root view, and the others are the include parents and includes listed in the
        // table above.
        sViewsWithIds = new SparseIntArray();
        // Slots 3 and 4 are includes found by id only, so the constructor wraps them with a static
        // bind call instead of reading a ready-made binding from the array.
        sViewsWithIds.put(R.id.includeCannotAccessGoogleCalendarView, 3);
        sViewsWithIds.put(R.id.includeBottomBar, 4);
        sViewsWithIds.put(R.id.scrollViewForInputItems, 9);
        sViewsWithIds.put(R.id.linearLayoutCalendar, 10);
        sViewsWithIds.put(R.id.imageViewCalendar, 11);
        sViewsWithIds.put(R.id.textViewCalendar, 12);
        sViewsWithIds.put(R.id.imageViewCalendarColor, 13);
        sViewsWithIds.put(R.id.imageViewCalendarColorIcon, 14);
        sViewsWithIds.put(R.id.layoutMode, 15);
        sViewsWithIds.put(R.id.imageViewMode, 16);
        sViewsWithIds.put(R.id.linearLayoutPriority, 17);
        sViewsWithIds.put(R.id.imageViewPriority, 18);
        sViewsWithIds.put(R.id.spinnerPriority, 19);
        sViewsWithIds.put(R.id.linearLayoutDateAndTime, 20);
        sViewsWithIds.put(R.id.imageViewDateAndTime, 21);
        sViewsWithIds.put(R.id.infiniteViewPagerStartDate, 22);
        sViewsWithIds.put(R.id.infiniteViewPagerStartTime, 23);
        sViewsWithIds.put(R.id.infiniteViewPagerEndDate, 24);
        sViewsWithIds.put(R.id.infiniteViewPagerEndTime, 25);
        sViewsWithIds.put(R.id.checkBoxAllDay, 26);
        sViewsWithIds.put(R.id.layoutTimezone, 27);
        sViewsWithIds.put(R.id.imageViewTimezone, 28);
        sViewsWithIds.put(R.id.editTextTimezone, 29);
        sViewsWithIds.put(R.id.linearLayoutRepeat, 30);
        sViewsWithIds.put(R.id.imageViewRepeat, 31);
        sViewsWithIds.put(R.id.spinnerRepeat, 32);
        sViewsWithIds.put(R.id.layoutAttachFile, 33);
        sViewsWithIds.put(R.id.imageViewAttachFile, 34);
        sViewsWithIds.put(R.id.textViewAttachFile, 35);
        sViewsWithIds.put(R.id.layoutAttachFileList, 36);
        sViewsWithIds.put(R.id.imageViewDrive, 37);
        sViewsWithIds.put(R.id.viewSplitDrive, 38);
        sViewsWithIds.put(R.id.imageViewDevice, 39);
        sViewsWithIds.put(R.id.viewSplitDevice, 40);
        sViewsWithIds.put(R.id.imageViewGallery, 41);
        sViewsWithIds.put(R.id.viewSplitGallery, 42);
        sViewsWithIds.put(R.id.imageViewCamera, 43);
        sViewsWithIds.put(R.id.viewSplitCamera, 44);
        sViewsWithIds.put(R.id.imageViewVideo, 45);
        sViewsWithIds.put(R.id.viewSplitVideo, 46);
        sViewsWithIds.put(R.id.imageViewVoice, 47);
        sViewsWithIds.put(R.id.imageViewHandwriting, 48);
        sViewsWithIds.put(R.id.checkBoxSaveToDrive, 49);
        sViewsWithIds.put(R.id.imageViewDescriptionOfSaveToDrive, 50);
        sViewsWithIds.put(R.id.imageViewAlarm, 51);
        sViewsWithIds.put(R.id.layoutListOfNotification, 52);
        sViewsWithIds.put(R.id.layoutGuest, 53);
        sViewsWithIds.put(R.id.imageViewGuest, 54);
        sViewsWithIds.put(R.id.layoutGuestList, 55);
        sViewsWithIds.put(R.id.autoCompleteTextViewGuest, 56);
        sViewsWithIds.put(R.id.imageViewGuestHistory, 57);
        sViewsWithIds.put(R.id.viewSplitAutoCompleteTextViewGuestAndClickableIcons, 58);
        sViewsWithIds.put(R.id.imageViewDeleteTextForGuest, 59);
        sViewsWithIds.put(R.id.viewSplitDeleteAndHistoryForGuest, 60);
        sViewsWithIds.put(R.id.imageViewGuestHistory2, 61);
        sViewsWithIds.put(R.id.imageViewAddGuest2, 62);
        sViewsWithIds.put(R.id.layoutGuestCan, 63);
        sViewsWithIds.put(R.id.viewSplitBottomOfAddGuest2, 64);
        sViewsWithIds.put(R.id.textViewGuestCanTitle, 65);
        sViewsWithIds.put(R.id.checkBoxGuestsCanModify, 66);
        sViewsWithIds.put(R.id.checkBoxGuestsCanInviteOthers, 67);
        sViewsWithIds.put(R.id.checkboxGuestsCanSeeGuests, 68);
        sViewsWithIds.put(R.id.layoutAvailability, 69);
        sViewsWithIds.put(R.id.imageViewAvailability, 70);
        sViewsWithIds.put(R.id.spinnerAvailability, 71);
        sViewsWithIds.put(R.id.layoutDefaultPublicSetting, 72);
        sViewsWithIds.put(R.id.imageViewDefaultPublicSetting, 73);
        sViewsWithIds.put(R.id.spinnerDefaultPublicSetting, 74);
        sViewsWithIds.put(R.id.viewClickBlockerTopOfGuest, 75);
        sViewsWithIds.put(R.id.viewClickBlockerGuest, 76);
        sViewsWithIds.put(R.id.viewClickBlockerBottomOfGuest, 77);
        sViewsWithIds.put(R.id.linearLayoutAds, 78);
    }

    public AddTaskMaterialBindingImpl(final DataBindingComponent bindingComponent, final View view) {
        // mapBindings walks the view tree once and returns an array of 79 slots, with each view or
        // include binding it found stored at its index; a slot whose view is absent stays null.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 79, AddTaskMaterialBindingImpl.sIncludes, AddTaskMaterialBindingImpl.sViewsWithIds));
    }

    private AddTaskMaterialBindingImpl(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Passes 4 as the local field count, then casts each slot to the type the superclass
        // expects. Slots 3 and 4 are wrapped with bind only when non-null, so a missing view there
        // yields a null field rather than an exception. A slot that holds a different view type
        // than its cast fails here with ClassCastException.
        super(bindingComponent, view, 4, (AutoCompleteTextView)array[56], (CheckBox)array[26], (CheckBox)array[67], (CheckBox)array[66], (CheckBox)array[49], (CheckBox)array[68], (EditText)array[29], (ImageView)array[62], (ImageView)array[51], (ImageView)array[34], (ImageView)array[70], (ImageView)array[11], (ImageView)array[13], (ImageView)array[14], (ImageView)array[43], (ImageView)array[21], (ImageView)array[73], (ImageView)array[59], (ImageView)array[50], (ImageView)array[39], (ImageView)array[37], (ImageView)array[41], (ImageView)array[54], (ImageView)array[57], (ImageView)array[61], (ImageView)array[48], (ImageView)array[16], (ImageView)array[18], (ImageView)array[31], (ImageView)array[28], (ImageView)array[45], (ImageView)array[47], (ItemNotificationForEditBinding)array[8], (array[3] != null) ? CannotAccessGoogleCalendarBinding.bind((View)array[3]) : null, (array[4] != null) ? AddMemoTitleBinding.bind((View)array[4]) : null, (ContentsFormForAddBinding)array[5], (ContentsFormForAddBinding)array[6], (ContentsFormForAddBinding)array[7], (InfiniteViewPager)array[24], (InfiniteViewPager)array[25], (InfiniteViewPager)array[22], (InfiniteViewPager)array[23], (ConstraintLayout)array[33], (LinearLayout)array[36], (ConstraintLayout)array[69], (ConstraintLayout)array[1], (ConstraintLayout)array[72], (ConstraintLayout)array[53], (LinearLayout)array[63], (LinearLayout)array[55], (LinearLayout)array[52], (ConstraintLayout)array[15], (ConstraintLayout)array[2], (ConstraintLayout)array[27], (LinearLayout)array[78], (ConstraintLayout)array[10], (ConstraintLayout)array[20], (ConstraintLayout)array[17], (ConstraintLayout)array[30], (ConstraintLayout)array[0], (ScrollView)array[9], (Spinner)array[71], (Spinner)array[74], (Spinner)array[19], (Spinner)array[32], (TextView)array[35], (TextView)array[12], (TextView)array[65], (View)array[77], (View)array[76], (View)array[75], (View)array[58], (View)array[64], (View)array[44], (View)array[60], (View)array[40], (View)array[38], (View)array[42], (View)array[46]);
        // -1 sets every bit; invalidateAll below replaces it with 0x10 before the first rebind is
        // requested.
        this.mDirtyFlags = -1L;
        // Links the four nested bindings to this one as their container; the fields come from the
        // superclass and must be non-null at this point.
        this.setContainedBinding(this.weekHeaderBinding);
        this.setContainedBinding(this.expanderBinding);
        this.setContainedBinding(this.listBinding);
        this.setContainedBinding(this.dayBinding);
        // Clears the tags on these three layouts now that mapBindings has matched them to their
        // slots.
        this.constraintLayout3.setTag(null);
        this.constraintLayout7.setTag(null);
        this.constraintLayout13.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil.getBinding(view) can return it
        // later.
        this.setRootTag(view);
        // Schedules the first executeBindings pass, which applies the constant titles and icons.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Reading and clearing the flags under the lock means an invalidateAll that runs during
        // the work below sets the flags again, and that change is not lost.
        final long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // 0x10 is the flag set by invalidateAll() for the constant bindings
        if ((mDirtyFlags & 0x10L) != 0x0L) {
            // All values in this block are constants, so they are applied only when bit 0x10 is
            // set; a pass with the bit clear leaves them as they were. Both setCount and
            // setPosition receive 8.
            this.weekHeaderBinding.setCount(8);
            this.weekHeaderBinding.setPosition(8);
            this.weekHeaderBinding.setLabel(this.getRoot().getResources().getString(R.string.add_a_reminder));
            this.expanderBinding.setTitle(this.getRoot().getResources().getString(R.string.contents));
            this.expanderBinding.setIcon(AppCompatResources.getDrawable(this.getRoot().getContext(), R.drawable.text));
            this.expanderBinding.setSelected(Boolean.FALSE);
            this.listBinding.setTitle(this.getRoot().getResources().getString(R.string.location));
            this.listBinding.setIcon(AppCompatResources.getDrawable(this.getRoot().getContext(), R.drawable.location));
            this.dayBinding.setTitle(this.getRoot().getResources().getString(R.string.description));
            this.dayBinding.setIcon(AppCompatResources.getDrawable(this.getRoot().getContext(), R.drawable.note));
        }
        // Runs on every pass, even when no flag was set, so each nested binding's own pending
        // changes are flushed in this fixed order.
        executeBindingsOn(this.expanderBinding);
        executeBindingsOn(this.listBinding);
        executeBindingsOn(this.dayBinding);
        executeBindingsOn(this.weekHeaderBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        // The lock covers only the read of this binding's flags; the nested bindings are asked in
        // turn afterwards, and the first one with pending work ends the check.
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        if (this.expanderBinding.hasPendingBindings()) {
            return true;
        }
        if (this.listBinding.hasPendingBindings()) {
            return true;
        }
        if (this.dayBinding.hasPendingBindings()) {
            return true;
        }
        if (this.weekHeaderBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Returns false for every local field id, so a change reported by an observed field never
        // marks this binding dirty.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only 0x10 and drops any other bits, then invalidates each nested binding before
            // one rebind request, so the next scheduled pass rebinds this binding and all four
            // nested ones.
            this.mDirtyFlags = 16L;
        }
        this.expanderBinding.invalidateAll();
        this.listBinding.invalidateAll();
        this.dayBinding.invalidateAll();
        this.weekHeaderBinding.invalidateAll();
        this.requestRebind();
    }
}
