// Stand-in for the renamed drag-and-drop list library, which no registry serves: only the members the app calls.
package externalLibrary.draglistview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The adapter of a DragListView: it holds the rows' list, which a drag reorders in place. */
public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mItemList;
    private ItemTouchHelper mTouchHelper;

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public List<T> getItemList() {
        return mItemList;
    }

    void setTouchHelper(ItemTouchHelper touchHelper) {
        mTouchHelper = touchHelper;
    }

    public void changeItemPosition(int fromPos, int toPos) {
        if (mItemList != null && fromPos >= 0 && toPos >= 0 && fromPos < mItemList.size() && toPos < mItemList.size()) {
            T item = mItemList.remove(fromPos);
            mItemList.add(toPos, item);
            notifyItemMoved(fromPos, toPos);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.mAdapter = this;
    }

    /**
     * A row; each view of handleResIds starts a drag, on touch or, where its dragOnLongPress entry
     * is true, on a long press.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        DragItemAdapter<?, ?> mAdapter;

        @SuppressLint("ClickableViewAccessibility")
        public ViewHolder(final View itemView, int[] handleResIds, boolean[] dragOnLongPress) {
            super(itemView);
            for (int i = 0; i < handleResIds.length; i++) {
                View grabView = itemView.findViewById(handleResIds[i]);
                if (grabView == null) {
                    grabView = itemView;
                }
                if (dragOnLongPress[i]) {
                    grabView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (onItemLongClicked(view)) {
                                startDrag();
                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    grabView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                startDrag();
                                return true;
                            }
                            return onItemTouch(view, event);
                        }
                    });
                }
            }
        }

        private void startDrag() {
            if (mAdapter != null && mAdapter.mTouchHelper != null) {
                mAdapter.mTouchHelper.startDrag(this);
            }
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }

        public boolean onItemTouch(View view, MotionEvent event) {
            return false;
        }
    }
}
