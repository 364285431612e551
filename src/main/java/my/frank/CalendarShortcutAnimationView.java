/*
 * Draws a 4-pixel stroked rectangle around one date's cell in a month grid of 7 columns and 6
 * rows. setInitialValues reads the theme preference and fixes the paint's colour and stroke, and
 * setDate stores the date. onSizeChanged splits the view's size into cells plus top and bottom
 * margins. onDraw finds the date's row and column through CalendarUtils.getMonthDays and draws the
 * box there. Call setInitialValues before the first draw so the paint carries the theme colour and
 * stroke style.
 */
package my.Frank;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CalendarShortcutAnimationView extends View {
	private float cellWidth, cellHeight, topMargin, bottomMargin;
	/**
	 * -1 marks a part as unset; onDraw draws nothing until setDate has given all three parts a
	 * value.
	 */
	int year = -1, month = -1, day = -1;
	/**
	 * Written by locateDay on each draw and read by drawHighlight; if the day is not found they
	 * keep their previous values.
	 */
	int row, column;
	Paint paint = new Paint();
	int primaryColor, secondaryColor;
	Context context;
	public CalendarShortcutAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Reads the "widgetTheme" index from the "preference" store, defaulting to 1. Indices 0 and 1
	 * share a colour pair, and any index other than 0, 1 or 2 leaves both colours as they were.
	 */
	private void applyTheme(){
		SharedPreferences prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
		int colorIndex = prefs.getInt("widgetTheme", 1);
		switch (colorIndex) {
		case 0:
		case 1:
			primaryColor = Color.parseColor("#eeee00");
			secondaryColor = Color.parseColor("#20DE19");
			break;
		case 2:
			primaryColor = Color.parseColor("#0000aa");
			secondaryColor = Color.parseColor("#1cce16");
			Log.d("setColorAndAttribute", primaryColor + "here");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Worked example: width 700 gives cellWidth 100, so column 3 spans x from 300 to 399. The top
	 * edge passed to drawRect is topMargin + cellHeight*row + bottomMargin, so the box is pushed
	 * down by bottomMargin and is cellHeight - 1 tall.
	 */
	private void drawHighlight(Canvas canvas) {
		float left = cellWidth * (column) ;
		float right = cellWidth * (column + 1) -1;
		float top = topMargin + cellHeight * row;
		float bottom = cellHeight * (row + 1) + topMargin + bottomMargin - 1;
		canvas.drawRect(left, top + bottomMargin, right, bottom, paint);
	}
	
	// Finds the grid cell of the given day, skipping trailing days of the previous month
	private void locateDay(int year, int month, int day) {
		String dayStr = Integer.toString(day);
		String dateArray [] = new CalendarUtils().getMonthDays(year, month);
		// Set on reaching the "1" entry, so a matching number among the previous month's trailing
		// days, which come before it, is skipped.
		boolean flaggedFirst = false;
		for (int i = 0; i < dateArray.length; i++) {
			if (dateArray[i].equals("1")) {
				flaggedFirst = true;
			}
			if (dateArray[i].equals(dayStr) && flaggedFirst) {
				// The index maps into the 7-column grid row by row; for example, index 10 gives
				// row 1, column 3.
				row = i/7;
				column = i%7;
				break;
			}
		}
	}
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (year != -1 && month != -1 && day != -1) {
			locateDay(year, month, day);
			drawHighlight(canvas);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Worked portrait example with h = 600: h/6 = 100, bottomMargin ≈ 37.04, topMargin =
		// 31.25, so cellHeight = (600 - 68.29) / 6 ≈ 88.62. Landscape uses larger margins.
		cellWidth = w / 7f;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bottomMargin = h/6f/2.7f;
			topMargin = h/6f/3.2f;
		} else {
			bottomMargin = h/6f/2f;
			topMargin = h/6f/2.4f;
		}
		cellHeight = (h - (bottomMargin + topMargin)) / 6.0f;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * applyTheme runs first, so the colour follows the current preference; showDay selects the
	 * primary colour, otherwise the secondary one.
	 */
	public void setInitialValues(boolean showDay) {
		applyTheme();
		if(showDay) {
			paint.setColor(primaryColor);
		} else {
			paint.setColor(secondaryColor);
		}
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}
}
