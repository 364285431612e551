/*
 * Provides a ListView that lets the user reorder rows by dragging a row's sort handle.
 * onInterceptTouchEvent detects a press on the handle of the row under the finger, records the
 * start position and creates a DragGesture. onTouchEvent then moves the gesture, steps the item
 * through the adapter one slot at a time and scrolls near the top or bottom edge. On release or
 * cancel, it calls commitMove with the start and end positions. A row can only be moved past rows
 * whose check box state matches its own.
 */
package my.Frank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

public class SortableSettingsListView extends ListView {
	private SortableAdapter sortAdapter;
	private DragGesture dragGesture;
	/**
	 * Current adapter position of the dragged item, updated by every moveDragTo.
	 */
	private int dragPosition;
	/**
	 * Position where the drag began, passed with the final position to commitMove.
	 */
	private int originPosition;
	/**
	 * Distances from the touch point to the row's top and bottom, used to tell when the dragged
	 * row's edge crosses a neighbour's midpoint.
	 */
	private int touchOffsetTop;
	private int touchOffsetBottom;
	private ViewGroup targetRow;
	private CheckBox targetCheckBox;
	/**
	 * Check state of the dragged row. A target row with a different state marks the gesture
	 * invalid and is not passed.
	 */
	private boolean wasChecked = false;
	private int edgeFastScroll;
	private int edgeSlowScroll;

	public SortableSettingsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Scroll steps in pixels; for example, on a screen with density 2.0 they are 40 and 16.
		edgeFastScroll = (int) (20 * density);
		edgeSlowScroll = (int) (8 * density);
	}

	private void moveDragTo(int newPosition) {
		// Keeps dragPosition in step with the adapter, so the next move starts from the item's new
		// slot.
		sortAdapter.moveItem(dragPosition, newPosition);
		dragPosition = newPosition;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int itemPosition = pointToPosition(x, y);
			ViewGroup row = (ViewGroup) getChildAt(itemPosition - getFirstVisiblePosition());
			if (row == null)
				break;
			touchOffsetTop = y - row.getTop();
			this.touchOffsetBottom = row.getBottom() - y;
			if (itemPosition == AdapterView.INVALID_POSITION)
				break;
			View sortButton = row.findViewById(R.id.ImageViewSort);
			CheckBox checkBox = (CheckBox) row.findViewById(R.id.CheckBox);
			wasChecked  = checkBox.isChecked();
			if (sortButton != null) {
				sortAdapter = (SortableAdapter) getAdapter();
				if (sortButton.getVisibility() != View.GONE) {
					int left = sortButton.getLeft();
					int right = left + sortButton.getWidth();
					// A press at or left of the handle's right edge starts a drag. The non-null
					// dragGesture then makes onTouchEvent treat the following events as a drag.
					if (x <= right) { // within left-right bounds of sort button 
						dragGesture = new DragGesture(getContext(), row, event);
						dragPosition = itemPosition;
						originPosition = dragPosition;
						sortAdapter.getView(itemPosition, row, null);
						return false;
					}
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DragGesture gesture = dragGesture;
		if (gesture != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getX();
				int y = (int) event.getY();
				gesture.moveTo(x, y);
				int newPosition = pointToPosition(x, gesture.getDropY(y));
				if (newPosition != AdapterView.INVALID_POSITION) {
					if (newPosition != dragPosition) {
						targetRow = (ViewGroup) getChildAt(newPosition - getFirstVisiblePosition());
						
						int direction = newPosition - dragPosition > 0 ? 1 : -1;
						// Moves only once the dragged row's leading edge passes the target's
						// midpoint. For example, moving down with touchOffsetBottom 20 past a
						// target whose midpoint is 150, y must exceed 130.
						if (direction == -1 && y - touchOffsetTop < targetRow.getTop() + targetRow.getHeight()/2 ||
						    direction == 1 && y + this.touchOffsetBottom > targetRow.getTop() + targetRow.getHeight()/2) {
							targetCheckBox = (CheckBox) targetRow.findViewById(R.id.CheckBox);
							if (wasChecked != targetCheckBox.isChecked())
								gesture.markInvalid();
							else {
								gesture.markValid();
								int position = dragPosition;
								// Moves one slot at a time, so every row between dragPosition and
								// newPosition shifts in order.
								do {
									position = position + direction;
									moveDragTo(position);
								} while (position != newPosition);
							}
						}
					} else
						gesture.markValid();
					// The edge areas that trigger scrolling are 1/3.5 of the
					// height of the ListView.
					int height = getHeight();
					// For example, with a height of 700, edge is 200 and slowEdge is 100. At y 50
					// the list scrolls up by edgeFastScroll, at y 150 by edgeSlowScroll, and at y
					// 650 it scrolls down fast.
					int edge = (int) (height / 3.5f);
					int offset = 0;
					int slowEdge = edge / 2;
					if (y < edge) {
						if (y < slowEdge)
							offset = -edgeFastScroll;
						else
							offset = -edgeSlowScroll;
					}
					if (y > (height - edge)) {
						if (y > (height - slowEdge))
							offset = edgeFastScroll;
						else
							offset = edgeSlowScroll;
					}
					if (offset != 0) {
						newPosition = pointToPosition(x, y);
						View view = getChildAt(newPosition - getFirstVisiblePosition());
						if (view != null)
							setSelectionFromTop(newPosition, view.getTop() - offset);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				sortAdapter.getView(dragPosition, getChildAt(dragPosition - getFirstVisiblePosition()), null);
				// The view at the final slot is rebound first, then the whole move from origin to
				// final slot is committed.
				sortAdapter.commitMove(originPosition, dragPosition);
				dragPosition = 0;
				gesture.stop();
				// Clearing the gesture returns later touches to normal ListView handling.
				dragGesture = null;
				break;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
