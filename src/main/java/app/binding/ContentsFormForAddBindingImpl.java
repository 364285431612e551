/*
 * Backs the contents_form_for_add input row with data binding. setIcon, setTitle and setSelected
 * each store a value, set one dirty bit and request a rebind; executeBindings later copies only
 * the dirty values into the views. mDirtyFlags is shared by the setters and executeBindings and is
 * guarded by the binding's own lock. The bits are 0x1 for the icon, 0x2 for the title, 0x4 for the
 * selected state and 0x8 for the full invalidation that invalidateAll sets.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

/**
 * Concrete binding for contents_form_for_add, the input row included by the add screens. The
 * including binding sets the row's title (the input's hint), icon (the leading image) and selected
 * state; they are copied into the views when bindings run.
 */
public class ContentsFormForAddBindingImpl extends ContentsFormForAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root; every other view is found by its id.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each number is a slot in the array that mapBindings fills. The private constructor reads
        // the views back by the same numbers, so a change here must be matched there.
        sViewsWithIds.put(R.id.editTextInput, 1);
        sViewsWithIds.put(R.id.imageViewLeft, 2);
        sViewsWithIds.put(R.id.imageViewRight, 3);
        sViewsWithIds.put(R.id.imageViewTop, 4);
        sViewsWithIds.put(R.id.imageViewBottom, 5);
        sViewsWithIds.put(R.id.imageViewStart, 6);
        sViewsWithIds.put(R.id.imageViewEnd, 7);
        sViewsWithIds.put(R.id.viewDivider, 8);
        sViewsWithIds.put(R.id.viewSpacer, 9);
    }

    // Variable ids, as the mapper's convertBrIdToString names them.
    static final int BR_ICON = 3;
    static final int BR_SELECTED = 4;
    static final int BR_TITLE = 5;

    public ContentsFormForAddBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the slot count: the root in slot 0 plus the nine ids above in slots 1 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ContentsFormForAddBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of watched observable fields, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0
            , (EditText) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (ImageView) bindings[4]
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (ConstraintLayout) bindings[0]
            , (View) bindings[8]
            , (View) bindings[9]
            );
        // Clears the tag mapBindings read from the root; setRootTag then stores this binding on
        // the root so it can be found from the view.
        this.constraintLayoutRoot.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the views are filled even before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so it replaces both pending bits and the all-ones
                // start value. Every mask in executeBindings includes 0x8, so all three views are
                // rebound on the next pass.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an id this layout does not declare, so the caller can tell the variable
     * was not taken. For example, id 2 returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR_ICON == variableId) {
            setIcon((Drawable) variable);
        }
        else if (BR_TITLE == variableId) {
            setTitle((String) variable);
        }
        else if (BR_SELECTED == variableId) {
            // A value that is not a Boolean throws ClassCastException. null is accepted and later
            // unboxed to false by safeUnbox.
            setSelected((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setIcon(@Nullable Drawable Icon) {
        // The field is written outside the lock. executeBindings reads the fields only after it
        // has taken and cleared the flags.
        this.mIcon = Icon;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged informs the registered property callbacks; requestRebind schedules
        // executeBindings instead of running it here.
        notifyPropertyChanged(BR_ICON);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR_TITLE);
        super.requestRebind();
    }

    @Override
    public void setSelected(@Nullable Boolean Selected) {
        this.mSelected = Selected;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR_SELECTED);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock, so a setter that runs during this pass sets
        // its bit for the next pass and its change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable icon = mIcon;
        String title = mTitle;
        Boolean selected = mSelected;

        // Example: after setTitle alone the flags are 0x2. 0x2 & 0x9 is 0, 0x2 & 0xa is 0x2 and
        // 0x2 & 0xc is 0, so only the hint is changed.
        if ((dirtyFlags & 0x9L) != 0) {
            this.imageViewLeft.setImageDrawable(icon);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.editTextInput.setHint(title);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The selected state goes to the EditText, not to the root, and a null value becomes
            // false.
            this.editTextInput.setSelected(ViewDataBinding.safeUnbox(selected));
        }
    }

    // All bits set so that the first pass binds everything.
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
