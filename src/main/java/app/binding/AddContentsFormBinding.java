/*
 * Looks up the form's views once into an 18-slot array, hands them typed to the superclass, and
 * runs a data-binding pass only for the included bottom bar. The constructor ends with
 * invalidateAll, which raises the single dirty bit that executeBindings tests. Each pass snapshots
 * and clears mDirtyFlags under a lock, sets the bar's title, icon and selection, then runs the
 * bar's own bindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

public class AddContentsFormBinding extends AddAnniversaryMaterialBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        // The view in slot 1 includes contents_form_for_add, whose binding goes to slot 3 and is
        // cast to ContentsFormForAddBinding in the constructor.
        sIncludes.setIncludes(1, 
            new String[] {"contents_form_for_add"},
            new int[] {3},
            new int[] {R.layout.contents_form_for_add});
        // Each id maps to a slot of the array, e.g. R.id.spinnerRepeat to slot 10, which the
        // constructor casts to Spinner; both places must change together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.includeBottomBar, 2);
        sViewsWithIds.put(R.id.scrollView, 4);
        sViewsWithIds.put(R.id.linearLayoutGregorianOrLunar, 5);
        sViewsWithIds.put(R.id.imageViewGregorianOrLunar, 6);
        sViewsWithIds.put(R.id.spinnerGregorianOrLunar, 7);
        sViewsWithIds.put(R.id.linearLayoutRepeat, 8);
        sViewsWithIds.put(R.id.imageViewRepeat, 9);
        sViewsWithIds.put(R.id.spinnerRepeat, 10);
        sViewsWithIds.put(R.id.linearLayoutDate, 11);
        sViewsWithIds.put(R.id.imageViewDate, 12);
        sViewsWithIds.put(R.id.buttonDate, 13);
        sViewsWithIds.put(R.id.linearLayoutAlarm, 14);
        sViewsWithIds.put(R.id.imageViewAlarm, 15);
        sViewsWithIds.put(R.id.spinnerAlarm, 16);
        sViewsWithIds.put(R.id.linearLayoutAds, 17);
    }

    public AddContentsFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private AddContentsFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 holds the bottom bar's plain view, so it is wrapped with
        // AddMemoTitleBinding.bind, or left null if that slot is empty.
        super(bindingComponent, root, 1
            , (TextView) bindings[13]
            , (ImageView) bindings[15]
            , (ImageView) bindings[12]
            , (ImageView) bindings[6]
            , (ImageView) bindings[9]
            , (bindings[2] != null) ? AddMemoTitleBinding.bind((View) bindings[2]) : null
            , (ContentsFormForAddBinding) bindings[3]
            , (RelativeLayout) bindings[1]
            , (LinearLayout) bindings[17]
            , (ConstraintLayout) bindings[14]
            , (ConstraintLayout) bindings[11]
            , (ConstraintLayout) bindings[5]
            , (ConstraintLayout) bindings[8]
            , (ConstraintLayout) bindings[0]
            , (ScrollView) bindings[4]
            , (Spinner) bindings[16]
            , (Spinner) bindings[7]
            , (Spinner) bindings[10]
            );
        setContainedBinding(this.bottomBar);
        this.headerLayout.setTag(null);
        this.fifthLayout.setTag(null);
        // Stores this binding on the root so a later lookup of the root's binding returns this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2, the one executeBindings tests, replacing the all-ones start
                // value.
                mDirtyFlags = 2L;
        }
        bottomBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (bottomBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing; any id returns true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock that invalidateAll uses keeps a later invalidation's
        // bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // After the constructor's invalidateAll the flags are 2, and 2 & 0x2 = 2, so the block
        // runs; with 0 the bar keeps its values.
        if ((dirtyFlags & 0x2L) != 0) {
                this.bottomBar.setTitle(super.getRoot().getResources().getString(R.string.contents));
                this.bottomBar.setIcon(AppCompatResources.getDrawable(super.getRoot().getContext(), R.drawable.text));
                this.bottomBar.setSelected((true) ? true : false);
        }
        // Runs after the setters so the bar's own pass uses the new values.
        executeBindingsOn(bottomBar);
    }
    // All bits set so that the first pass binds everything.
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
