/*
 * Concrete data binding for a form layout that maps nine view slots into its AddMemoBinding base
 * and tracks pending work in a dirty-flag word. On each full rebind it writes a fixed title, icon
 * and selected state into the included inputLayout binding. invalidateAll marks the flags and asks
 * for a rebind, and executeBindings later consumes the flags and cascades to the included binding.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

public class AddObjectiveFormBinding extends AddMemoBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES;

    private static final SparseIntArray VIEW_IDS;

    /**
     * Starts with every bit set, and the constructor's invalidateAll replaces it with 2 before any
     * bind runs; it is read and written only while holding this object's monitor.
     */
    private long dirtyFlags = -1L;

    public AddObjectiveFormBinding(DataBindingComponent component, View root) {
        // mapBindings walks root once and returns an array of 9 views, placed by the static
        // INCLUDES and VIEW_IDS tables, which the private constructor unpacks.
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, INCLUDES, VIEW_IDS));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means an invalidateAll racing with this bind
            // sets the flags again and is handled by the next pass rather than lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // Bit 2 is the only bit invalidateAll sets; it pushes the fixed title, icon and selected
        // state into inputLayout.
        if ((dirtyFlags & 2L) != 0L) {
            inputLayout.setTitle(getRoot().getResources().getString(R.string.contents));
            inputLayout.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.text));
            inputLayout.setSelected(Boolean.TRUE);
        }

        // Runs whether or not bit 2 was set, so pending changes inside the included binding are
        // applied on every pass.
        ViewDataBinding.executeBindingsOn(inputLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }

        // The included binding counts too, so pending work there reports true even when this
        // binding's own flags are 0.
        if (inputLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts every variable id and value and reports true without storing anything.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }

        // The included binding is invalidated first, then one rebind is requested for this
        // binding.
        inputLayout.invalidateAll();
        requestRebind();
    }

    private AddObjectiveFormBinding(DataBindingComponent component, View root, Object[] bindables) {
        super(component, root, 1,
                (ImageView) bindables[6],
                bindables[2] != null ? AddMemoTitleBinding.bind((View) bindables[2]) : null,
                (ContentsFormForAddBinding) bindables[3],
                (ConstraintLayout) bindables[1],
                (LinearLayout) bindables[8],
                (ConstraintLayout) bindables[5],
                (ConstraintLayout) bindables[0],
                (ScrollView) bindables[4],
                (Spinner) bindables[7]);
        // inputLayout comes from slot 3 and is dereferenced without a check, here and in
        // invalidateAll below.
        setContainedBinding(inputLayout);
        // Clears the tags of mainLayout and bottomLayout, then setRootTag attaches this binding to
        // root, and only then does invalidateAll schedule the first bind.
        mainLayout.setTag(null);
        bottomLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        // Slot 3 holds the layout included into the view at index 1
        INCLUDES = new ViewDataBinding.IncludedLayouts(9);
        INCLUDES.setIncludes(1,
                new String[] { "contents_form_for_add" },
                new int[] { 3 },
                new int[] { R.layout.contents_form_for_add });

        // Slots 0, 1 and 3 are absent from this map, and slot 3 is filled through INCLUDES
        // instead.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.includeBottomBar, 2);
        VIEW_IDS.put(R.id.scrollView, 4);
        VIEW_IDS.put(R.id.linearLayoutFolder, 5);
        VIEW_IDS.put(R.id.imageViewFolder, 6);
        VIEW_IDS.put(R.id.spinnerFolder, 7);
        VIEW_IDS.put(R.id.linearLayoutAds, 8);
    }
}
