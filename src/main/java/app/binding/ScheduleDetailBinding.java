package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

/**
 * Data-bound row whose pending updates are kept as bits in dirtyFlags. Bits 0x1, 0x2 and 0x4 each
 * cover a single variable, and 0x8 forces a full refresh.
 */
public class ScheduleDetailBinding extends ItemNotificationForEditBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids that have no binding expressions to their slot in the bindings array. The
     * private constructor casts slots 4 to 6, so moving a slot here means changing the matching
     * cast there.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dummyForCalHeight, 4);
        sViewsWithIds.put(R.id.hiddenViewTime, 5);
        sViewsWithIds.put(R.id.hiddenViewMethod, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // runtime
    private long dirtyFlags = -1;
    public ScheduleDetailBinding(
        @NonNull 
        androidx.databinding.DataBindingComponent bindingComponent, @NonNull 
        View root) {
        // The array length 7 must exceed the highest slot used, which is 6.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes,
                        sViewsWithIds));
    }
    private ScheduleDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[3]
            );
        this.actionIcon.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timeText.setTag(null);
        this.dividerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    // Marks every binding as dirty.
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every mask tested in executeBindings includes 0x8, so
                // this alone makes the next pass refresh all three views.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is pending, including the initial -1.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCount(@Nullable Integer Count) {
        // Kept in position, which executeBindings reads for the actionIcon visibility.
        this.position = Count;
        synchronized(this) {
            // Bit 0x2 drives the actionIcon visibility in executeBindings.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setPosition(@Nullable Integer Position) {
        // Kept in count, which executeBindings reads for the dividerView visibility.
        this.count = Position;
        synchronized(this) {
            // Bit 0x1 drives the dividerView visibility in executeBindings.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setLabel(@Nullable String Label) {
        this.label = Label;
        synchronized(this) {
            // Bit 0x4 drives the timeText update in executeBindings.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    // The variable ids are the ones the setters report through notifyPropertyChanged.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 1) {
            setCount((Integer) variable);
        } else if (variableId == 2) {
            setPosition((Integer) variable);
        } else if (variableId == 6) {
            setLabel((String) variable);
        } else {
            return false;
        }
        return true;
    }

    // No observable fields are bound, so no field change concerns this binding.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        // Snapshot and clear under the lock. A setter that runs during this pass sets its bit
        // again, so its change reaches the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Local variables for Data fields.
        Integer count = this.count;
        Integer position = this.position;
        String label = this.label;
        // Local variables for calculating visible fields.
        int dividerViewVisibilityCount = 0;
        int actionIconVisibilityPosition = 0;

        // Calculate visible fields.
        if((dirtyFlags & 0x9L) != 0) {
            dividerViewVisibilityCount = ViewDataBinding.safeUnbox(count);
        }
        if((dirtyFlags & 0xaL) != 0) {
            actionIconVisibilityPosition = ViewDataBinding.safeUnbox(position);
        }
        // Update views whose data variables changed.
        if ((dirtyFlags & 0xaL) != 0) {
            this.actionIcon.setVisibility(actionIconVisibilityPosition);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, label);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.dividerView.setVisibility(dividerViewVisibilityCount);
        }
    }
}
