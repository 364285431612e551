package my.Frank;

import android.widget.ListAdapter;

/**
 * The adapter of a SortableSettingsListView, whose rows can be dragged to a new place.
 */
public interface SortableAdapter extends ListAdapter {
	/** Moves the dragged item from one slot to the next one (to is from + 1 or from - 1), so the list shows it there at once. */
	void moveItem(int from, int to);

	/** Called once when the drag ends, with the position the item started from and the one it was dropped on: keeps the new order. */
	void commitMove(int from, int to);
}
