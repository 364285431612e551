/*
 * Extends ListView so that a vertical scroll runs any pending refresh of the hosting Frank
 * activity's two day grids. The context must be that activity, because every scroll callback casts
 * it to Frank and the grids' adapters to DayGridAdapter.
 */
package my.Frank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewDaily extends ListView {
	/**
	 * Kept so that onScrollChanged can reach the activity's viewMode and day views.
	 */
	Context context;
	
	public ListViewDaily(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.context = context;
	}
	
	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		// On a vertical scroll, run a pending refresh of each visible adapter once
		if (((Frank)context).viewMode == 1) {
			// The flag is cleared before refresh(), so the later scroll callbacks of the same
			// gesture skip the work until pendingRefresh is set again. Nothing runs unless
			// viewMode is 1.
			if (((Frank)context).firstDayView.getVisibility() == View.VISIBLE
					&& v!=oldv
					&& ((DayGridAdapter)((Frank)context).firstDayView.getAdapter()).pendingRefresh) {
				((DayGridAdapter)((Frank)context).firstDayView.getAdapter()).pendingRefresh = false;
				((DayGridAdapter)((Frank)context).firstDayView.getAdapter()).refresh();
			}
			if (((Frank)context).secondDayView.getVisibility() == View.VISIBLE
					&& v!=oldv
					&& ((DayGridAdapter)((Frank)context).secondDayView.getAdapter()).pendingRefresh) {
				((DayGridAdapter)((Frank)context).secondDayView.getAdapter()).pendingRefresh = false;
				((DayGridAdapter)((Frank)context).secondDayView.getAdapter()).refresh();
			}			
		}
	}
}
