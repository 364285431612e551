// Stand-in for the renamed drag-and-drop list library, which no registry serves: only the members the app calls.
package externalLibrary.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The container a layout declares for a drag-to-reorder list. */
public class DragListView extends FrameLayout {

    /** Told when a row is picked up and where it was dropped. */
    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int itemPosition, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    /** A listener with empty bodies, so callers override only what they need. */
    public static abstract class DragListListenerAdapter implements DragListListener {
        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragging(int itemPosition, float x, float y) {
        }

        @Override
        public void onItemDragEnded(int fromPosition, int toPosition) {
        }
    }

    private final RecyclerView mRecyclerView;
    private DragListListener mDragListListener;
    private DragItem mDragItem;
    private boolean mCanDragHorizontally = true;
    private int mDragStartPosition = RecyclerView.NO_POSITION;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A row is dragged by the touch helper; the adapter's holders start it from their grab
        // view, and each move swaps the rows in the adapter's list.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if (mCanDragHorizontally) {
                    dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                getAdapter().changeItemPosition(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                    mDragStartPosition = viewHolder.getBindingAdapterPosition();
                    if (mDragItem != null) {
                        mDragItem.onBindDragView(viewHolder.itemView, mDragItem.getDragItemView());
                    }
                    if (mDragListListener != null) {
                        mDragListListener.onItemDragStarted(mDragStartPosition);
                    }
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                int from = mDragStartPosition;
                mDragStartPosition = RecyclerView.NO_POSITION;
                if (from != RecyclerView.NO_POSITION && mDragListListener != null) {
                    mDragListListener.onItemDragEnded(from, viewHolder.getBindingAdapterPosition());
                }
            }
        });
        touchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setTag(touchHelper);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public DragItemAdapter getAdapter() {
        return (DragItemAdapter) mRecyclerView.getAdapter();
    }

    /** The third flag belongs to the renamed fork's signature; the stand-in does not use it. */
    public void setAdapter(DragItemAdapter adapter, boolean hasFixedItemSize, boolean unusedFlag) {
        mRecyclerView.setHasFixedSize(hasFixedItemSize);
        mRecyclerView.setAdapter(adapter);
        adapter.setTouchHelper((ItemTouchHelper) mRecyclerView.getTag());
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    public void setDragListListener(DragListListener listener) {
        mDragListListener = listener;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        mCanDragHorizontally = canDragHorizontally;
    }

    public void setCustomDragItem(DragItem dragItem) {
        mDragItem = dragItem;
    }
}
