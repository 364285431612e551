package my.Frank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The floating picture of the row being dragged in a SortableSettingsListView. It is drawn over
 * the list, follows the finger up and down, shows faded while the row cannot be dropped where it
 * is, and goes away when the drag stops.
 */
public class DragGesture {
	private final View listView;
	private final BitmapDrawable image;
	private final int left;
	private final int width;
	private final int height;
	private final int touchOffsetTop;

	public DragGesture(Context context, ViewGroup row, MotionEvent event) {
		listView = (View) row.getParent();
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		image = new BitmapDrawable(context.getResources(), bitmap);
		left = row.getLeft();
		width = row.getWidth();
		height = row.getHeight();
		touchOffsetTop = (int) event.getY() - row.getTop();
		listView.getOverlay().add(image);
		moveTo((int) event.getX(), (int) event.getY());
	}

	/** Puts the picture where the finger is now, keeping the spot of the row that was touched under it. */
	public void moveTo(int x, int y) {
		int top = y - touchOffsetTop;
		image.setBounds(left, top, left + width, top + height);
		listView.invalidate();
	}

	/** The y the dragged row would be dropped at: the middle of its picture. */
	public int getDropY(int y) {
		return y - touchOffsetTop + height / 2;
	}

	public void markInvalid() {
		image.setAlpha(96);
	}

	public void markValid() {
		image.setAlpha(255);
	}

	public void stop() {
		listView.getOverlay().remove(image);
		listView.invalidate();
	}
}
