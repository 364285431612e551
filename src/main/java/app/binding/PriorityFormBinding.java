/*
 * Data-binding class for a priority form; it extends AddObjectiveBinding and embeds a
 * contents_form_for_add binding. The constructor maps nine views from the root using the static
 * tables, passes them to the superclass and then calls invalidateAll. Dirty bits in mDirtyFlags,
 * guarded by synchronizing on this, drive executeBindings, which applies fixed title, icon and
 * selected values to the included form and then rebinds it. hasPendingBindings and invalidateAll
 * also both reach the included form.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

/**
 * An adapter class for the data-binding of a view object.
 */
public class PriorityFormBinding extends AddObjectiveBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Nine binding slots; slot 1 is the view that hosts the include, whose binding fills slot
        // 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);

        sIncludes.setIncludes(1, new String[] {"contents_form_for_add"},
                new int[] {3}, new int[] {R.layout.contents_form_for_add});

        sViewsWithIds = new SparseIntArray();

        // Ids map to slots 2 and 4 through 8; slots 0 and 1 have no entry here, and the
        // constructor casts them to the root LinearLayout and to the include's host.
        sViewsWithIds.put(R.id.includeBottomBar, 2);

        sViewsWithIds.put(R.id.scrollView, 4);

        sViewsWithIds.put(R.id.linearLayoutPriority, 5);

        sViewsWithIds.put(R.id.imageViewPriority, 6);

        sViewsWithIds.put(R.id.spinnerPriority, 7);

        sViewsWithIds.put(R.id.linearLayoutAds, 8);
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 2 before any
     * bind runs.
     */
    private long mDirtyFlags = -1;

    private final LinearLayout mRootLayout;

    public PriorityFormBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9,
                sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;

        // Snapshot and clear under the lock, so a change marked while bindings run stays set for
        // the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;

            mDirtyFlags = 0;
        }

        // Bit value 2 comes from invalidateAll (the initial -1 also has it), so these constant
        // values are reapplied after a full invalidation.
        if ((dirtyFlags & 2) != 0) {
            this.contentsForm.setTitle(getRoot().getResources().getString(R.string.contents));

            this.contentsForm.setIcon(AppCompatResources.getDrawable(getRoot().getContext(),
                    R.drawable.text));

            this.contentsForm.setSelected(Boolean.TRUE);
        }

        // Runs on every pass, even with no own dirty bits, so pending changes inside the included
        // form are still applied.
        ViewDataBinding.executeBindingsOn(this.contentsForm);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        // Checked outside the lock, only after the own flags show nothing pending.
        if (this.contentsForm.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which clears bit value 1 set by onFieldChange; the included
            // form is invalidated too, so both sides rebind.
            mDirtyFlags = 2;
        }

        this.contentsForm.invalidateAll();

        requestRebind();
    }

    // The layout declares no variables, so there is nothing to set.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    // Local field 0 is contentsForm; any change in it (field id 0, all properties) marks bit 1.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private PriorityFormBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // bindings[2] is null when the layout has no includeBottomBar view, and the super call
        // then gets null instead of calling AddMemoTitleBinding.bind.
        super(bindingComponent, root, 1, (android.widget.ImageView) bindings[6],
                (bindings[2] != null) ? AddMemoTitleBinding.bind((android.view.View) bindings[2]) : null, (ContentsFormForAddBinding) bindings[3], (LinearLayout) bindings[8], (LinearLayout) bindings[5], (LinearLayout) bindings[0], (android.widget.ScrollView) bindings[4], (android.widget.Spinner) bindings[7]);

        setContainedBinding(this.contentsForm);

        this.linearLayoutFolder.setTag(null);

        // Slot 1 is the LinearLayout that hosts the included contents form.
        LinearLayout view0 = (LinearLayout) bindings[1];

        mRootLayout = view0;

        mRootLayout.setTag(null);

        setRootTag(root);

        // Last step: it sets the dirty bits and requests a rebind, so the included form's title,
        // icon and selection are applied once all views are set up.
        invalidateAll();
    }
}
