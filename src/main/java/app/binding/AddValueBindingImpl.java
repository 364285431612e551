/*
 * Builds the add_value binding. The constructor maps the inflated views into six slots, wires the
 * included contents form as a child binding and marks everything dirty. When executeBindings later
 * runs, it reads and clears the dirty flags under the instance lock and pushes a fixed title, icon
 * and selected state into the contents form. It then executes the form's own pending bindings.
 * invalidateAll and hasPendingBindings both reach into the child, so the two bindings update
 * together.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

public class AddValueBindingImpl extends AddValueBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 root, 1 inner linear layout, 2 bottom bar, 3 contents form, 4 scroll view,
        // 5 ads container.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The view in slot 1 hosts the contents_form_for_add include, and the binding mapBindings
        // creates for it goes into slot 3.
        sIncludes.setIncludes(1, 
            new String[] {"contents_form_for_add"},
            new int[] {3},
            new int[] {R.layout.contents_form_for_add});
        // Views that have ids but no expressions are given their slots here, and mapBindings finds
        // them by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.includeBottomBar, 2);
        sViewsWithIds.put(R.id.scrollView, 4);
        sViewsWithIds.put(R.id.linearLayoutAds, 5);
    }
    @NonNull
    private final LinearLayout mboundView1;

    public AddValueBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AddValueBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 holds a plain view, so it is wrapped with AddMemoTitleBinding.bind only when
        // present, while slot 3 already holds a binding object.
        super(bindingComponent, root, 1
            , bindings[2] != null ? AddMemoTitleBinding.bind((View) bindings[2]) : null
            , (ContentsFormForAddBinding) bindings[3]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[0]
            , (ScrollView) bindings[4]
            );
        // Registers the form as a contained binding so it is treated as part of this binding.
        setContainedBinding(this.includeContentsForm);
        // Clears the tags mapping left on the root and slot 1 views; setRootTag then tags the root
        // with this binding.
        this.rootLayout.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first executeBindings pushes the form's title, icon and selected
        // state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which is enough because 0x2 is the only bit this class
                // tests.
                mDirtyFlags = 0x2L;
        }
        includeContentsForm.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, since executeBindings runs the child's
        // bindings too.
        if (includeContentsForm.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so an invalidate that arrives during this pass
            // sets flags again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after invalidateAll the snapshot is 0x2, and 0x2 & 0x2 is 2, so the three
        // setters run; a later pass with flags 0 skips them.
        if ((dirtyFlags & 0x2L) != 0) {

                this.includeContentsForm.setTitle(getRoot().getResources().getString(R.string.contents));
                this.includeContentsForm.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.text));
                this.includeContentsForm.setSelected(java.lang.Boolean.TRUE);
        }
        // Runs outside the flag check so the child's own pending changes are applied even when
        // this binding had nothing dirty.
        executeBindingsOn(includeContentsForm);
    }
    // Pending rebind flags; bit 0x2 rebinds the included contents form.
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
