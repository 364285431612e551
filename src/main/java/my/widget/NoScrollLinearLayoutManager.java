/*
 * A LinearLayoutManager that reports it cannot scroll vertically, so RecyclerView never scrolls it
 * vertically.
 */
package my.widget;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class NoScrollLinearLayoutManager extends LinearLayoutManager {
    protected NoScrollLinearLayoutManager() {
        super(null);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
