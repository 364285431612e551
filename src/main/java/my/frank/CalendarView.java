/*
 * Draws a month calendar as an Android View. It has a title bar, a row of weekday names, and a
 * 6-by-7 grid of day cells that also shows the trailing and leading days of the neighbouring
 * months. Each cell shows event labels, an overflow count and, under a Korean locale, lunar-date
 * labels. onSizeChanged sets the cell and text metrics. Each onDraw then reloads the theme paints,
 * picks line spacing, refreshes today's date and runs one of two renderers chosen by viewMode. One
 * renderer reads the String[][] table from setEventTable. The other reads the events and holidays
 * lists from setEvents by julian-day ranges. Touches map to cells, and selections, swipes and
 * title taps are forwarded to the hosting context, cast to Frank.
 */
package my.Frank;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import my.Frank.util.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarView extends View {
	/**
	 * Static, so one flag covers every instance. While it is true, the next initDate moves the
	 * shown month to the current month and then clears the flag. Setting it back to true makes the
	 * next draw of any instance jump to today's month.
	 */
	public static boolean initialized = true;
	/**
	 * Row count of eventRows. drawMonthGrid recomputes it at the start of every draw and sets it
	 * to 0 when no table has been set.
	 */
	public int eventCount;
	/**
	 * Number of labels drawn in one cell before the rest are replaced by a count. onSizeChanged
	 * sets it to 3 in portrait and 2 in landscape.
	 */
	int maxEvents;

	/**
	 * Bounds of the last pressed cell. It is filled with selectionPaint at the end of every draw,
	 * so whether a highlight shows depends only on that paint's colour.
	 */
	private final Rect selectionRect = new Rect();
	private float cellWidth;
	private float cellHeight;
	private float headerHeight;
	private float titleHeight;
	/**
	 * Rows are read as [0] month number, [1] day of month, [2] colour key where "V" marks a
	 * holiday, [3] label text and [4] "1" for a hidden row. drawMonthGrid walks the table once
	 * with a single cursor over all 42 cells. Rows therefore have to come in the order the cells
	 * are visited: leading days of the previous month, then the shown month by day, then the next
	 * month.
	 */
	private String[][] eventRows;
	/**
	 * Rebuilt on every draw. Its firstDayIndex and dayCount split the 42 grid slots into
	 * previous-month, shown-month and next-month days. Touch handling reuses the grid from the
	 * most recent draw.
	 */
	private HolidayCalendar monthGrid;
	/**
	 * Row 0..5 and column 0..6 of the highlighted cell, always clamped before use.
	 */
	private int selectedRow;
	private int selectedCol;
	/**
	 * Column and row of the last ACTION_DOWN inside the grid. They stay at -1 until the first such
	 * press, and restoreSelection does nothing while either one is -1.
	 */
	private int downCol = -1;
	private int downRow = -1;
	/**
	 * True while the finger stays inside the pressed cell. Only then does ACTION_UP report a date.
	 */
	private boolean touchActive = false;
	/**
	 * Shown year and month, with the month numbered 1..12. Being static, all instances show the
	 * same month. They are set by setYearMonth or by the first initDate.
	 */
	private static int currentYear;
	private static int currentMonth;
	/**
	 * Today's year and month, refreshed from the clock on every draw. They are compared with the
	 * shown month to decide whether to show the today button and the today marker.
	 */
	private int todayYear;
	private int todayMonth;
	/**
	 * Supplies the month title, the weekday names, julian day numbers and event colours used by
	 * both renderers.
	 */
	private CalendarHelper strings;
	/**
	 * True while a pressed cell is highlighted. selectCell sets it; deselectCell and
	 * restoreSelection clear it.
	 */
	private boolean selectionVisible = false;
	private int unusedCounter = 0;
	private Resources resources;

	/**
	 * Focusable in touch mode so the view receives touch events. selectionPaint starts
	 * transparent, so the selectionRect fill drawn each frame is invisible until a cell is
	 * pressed.
	 */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		selectionPaint.setColor(Color.TRANSPARENT);
		strings = new CalendarHelper(context);
		resources = getResources();
	}

	/**
	 * Used to read preferences and cast to Frank for the navigation and selection callbacks, so
	 * the view has to be hosted in that activity.
	 */
	Context context;
	/**
	 * 0 draws from the eventRows table and 1 from the events and holidays lists. Any other value
	 * draws no grid; only the today button may appear.
	 */
	public int viewMode = 0;
	/**
	 * Each entry is a String[]: [0] colour key ("V" for a holiday), [1] label, [2] "1" for hidden,
	 * [3] and [4] the first and last julian day, inclusive. The list is scanned with a forward
	 * cursor, so it needs to be ordered by date.
	 */
	ArrayList events = new ArrayList();
	/**
	 * Entries use the same layout as events, but [3] and [4] are julian day times ten. A day d
	 * therefore owns the range 10d to 10d+9, and an entry matches it only when both bounds fall in
	 * that range. Scans stop at the first entry outside the day, so the list has to be
	 * date-ordered.
	 */
	ArrayList holidays = new ArrayList();

	/**
	 * textSize comes from onSizeChanged. The two scales come from updateScale and space the day
	 * number and label baselines within a cell.
	 */
	float spacingScale, lineSpacingScale, textSize;

	/**
	 * Reads "widgetTheme" (default 1) from the "preference" store. Value 2 selects the light
	 * palette, 0 one dark palette, and every other value the default dark palette. It runs at the
	 * start of every onDraw, so text sizes follow the current textSize and a changed preference
	 * shows on the next redraw. It also decodes the today icon bitmap each time.
	 */
	private void applyTheme() {
		SharedPreferences widgetpreference = context.getSharedPreferences(
				"preference", Activity.MODE_PRIVATE);
		int theme = widgetpreference.getInt("widgetTheme", 1);

		if (theme == 2) {
			topLinePaint.setColor(Color.parseColor("#d0d0d0"));
			topLinePaint.setColor(android.graphics.Color.TRANSPARENT);
			topLinePaint.setStrokeWidth(2.0f);
			headerLinePaint.setColor(Color.parseColor("#33b5e5"));
			headerLinePaint.setStrokeWidth(1.0f * resources.getDisplayMetrics().density);
			bottomLinePaint.setColor(Color.parseColor("#d0d0d0"));
			bottomLinePaint.setStrokeWidth(2.0f);
			rowLinePaint.setColor(Color.parseColor("#d0d0d0"));
			columnLinePaint.setColor(Color.parseColor("#d0d0d0"));

			titlePaint.setColor(Color.parseColor("#323232"));
			titlePaint.setTextSize(textSize * 1f);
			weekdayPaint.setColor(Color.parseColor("#323232"));
			weekdayPaint.setTextSize(textSize * 0.8f);
			sundayPaint.setColor(Color.parseColor("#df4d15"));
			sundayPaint.setTextSize(textSize * 0.8f);
			saturdayPaint.setColor(Color.parseColor("#569cca"));
			saturdayPaint.setTextSize(textSize * 0.8f);
			todayPaint.setColor(Color.parseColor("#ef5d25"));
			saturdayNumberPaint.setColor(Color.parseColor("#569cca"));
			dayPaint.setColor(Color.parseColor("#4b4c4e"));
			dayPaint.setTextSize(textSize / 2);
			eventTextPaint.setColor(Color.parseColor("#4b4c4e"));
			holidayTextPaint.setColor(Color.parseColor("#ef5d25"));
			outsideDayPaint.setColor(Color.parseColor("#222222"));
			outsideDayPaint.setAlpha(50);
			outsideEventTextPaint.setColor(Color.parseColor("#A1A1A1"));
			outsideEventTextPaint.setAlpha(70);
			outsideHolidayTextPaint.setColor(Color.parseColor("#ef5d25"));
			outsideHolidayTextPaint.setAlpha(50);
			outsideEventBgPaint.setColor(Color.RED);
			outsideEventBgPaint.setAlpha(50);
			lunarPaint.setColor(Color.parseColor("#909090"));
			lunarPaint.setTextSize(textSize / 2.1f);
			outsideLunarPaint.setColor(Color.parseColor("#909090"));
			outsideLunarPaint.setTextSize(textSize / 2.1f);
			outsideLunarPaint.setAlpha(140);

			headerBgPaint.setColor(Color.parseColor("#fafafa"));

			weekdayBgPaint.setColor(Color.parseColor("#fafafa"));
			sundayBgPaint.setColor(Color.parseColor("#fafafa"));
			saturdayBgPaint.setColor(Color.parseColor("#fafafa"));
			saturdayCellBgPaint.setColor(Color.parseColor("#559bc9"));
			saturdayCellBgPaint.setAlpha(30);
			saturdayCellBgPaint.setColor(android.graphics.Color.TRANSPARENT);
			todayBgPaint.setColor(Color.parseColor("#db4c14"));
			todayBgPaint.setAlpha(30);
			todayBgPaint.setColor(android.graphics.Color.TRANSPARENT);
			cellBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			outsideCellPaint.setColor(Color.parseColor("#fafafa"));

			gridPaint.setColor(Color.parseColor("#ee0000"));
			gridPaint.setStyle(Paint.Style.STROKE);
			// Integer division of densityDpi by 240 gives 0 at 160 dpi (a hairline stroke), 1 at
			// 240 dpi and 2 at 480 dpi.
			gridPaint.setStrokeWidth(resources.getDisplayMetrics().densityDpi/240);
			Log.d("setStrokeWidth", 0f * resources.getDisplayMetrics().density+" densityDPI:"+resources.getDisplayMetrics().densityDpi);
			selectionStrokePaint.setColor(Color.parseColor("#ee0000"));
			selectionStrokePaint.setAlpha(110);
			selectionStrokePaint.setStyle(Paint.Style.STROKE);
			selectionStrokePaint.setStrokeWidth(resources.getDisplayMetrics().densityDpi/240);
			selectionColor="#53d5ff";

			// Light icon for the light palette. The two dark branches decode the other drawable.
			todayIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_my_action_go_to_today_light);
		} else if (theme == 0) {

			// Dark palette selected by theme 0. It has transparent column lines and keeps the
			// right border off, which drawGridLines also checks.
			topLinePaint.setColor(android.graphics.Color.TRANSPARENT);
			headerLinePaint.setColor(Color.parseColor("#33b5e5"));
			bottomLinePaint.setColor(Color.parseColor("#3c3c3c"));
			rowLinePaint.setColor(Color.parseColor("#262626"));
			columnLinePaint.setColor(android.graphics.Color.TRANSPARENT);

			titlePaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			titlePaint.setTextSize(textSize * 1.2f);
			dayPaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			weekdayPaint.setColor(Color.parseColor("#FEFEFE"));
			weekdayPaint.setTextSize(textSize * 0.8f);
			sundayPaint.setColor(Color.parseColor("#FF4545"));
			sundayPaint.setTextSize(textSize * 0.85f);
			saturdayPaint.setColor(Color.parseColor("#A6B8e4"));
			saturdayPaint.setTextSize(textSize * 0.85f);
			todayPaint.setColor(Color.parseColor("#FF4545"));
			saturdayNumberPaint.setColor(Color.parseColor("#A6B8e4"));
			eventTextPaint.setColor(Color.parseColor("#E1E1E1"));
			holidayTextPaint.setColor(Color.parseColor("#FF4545"));
			outsideDayPaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			outsideDayPaint.setAlpha(120);
			outsideEventTextPaint.setColor(Color.parseColor("#E1E1E1"));
			outsideEventTextPaint.setAlpha(120);
			outsideHolidayTextPaint.setColor(Color.parseColor("#FF4545"));
			outsideHolidayTextPaint.setAlpha(120);
			outsideEventBgPaint.setColor(Color.RED);
			outsideEventBgPaint.setAlpha(120);
			lunarPaint.setColor(Color.parseColor("#AAAAAA"));
			lunarPaint.setTextSize(textSize / 2.1f);
			outsideLunarPaint.setColor(Color.parseColor("#AAAAAA"));
			outsideLunarPaint.setTextSize(textSize / 2.1f);
			outsideLunarPaint.setAlpha(140);

			headerBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			sundayBgPaint.setColor(Color.parseColor("#FF4545"));
			sundayBgPaint.setAlpha(75);
			sundayBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			saturdayBgPaint.setColor(Color.parseColor("#A6B8D4"));
			saturdayBgPaint.setAlpha(75);
			saturdayBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			weekdayBgPaint.setColor(Color.parseColor("#EEEEEE"));
			weekdayBgPaint.setAlpha(63);
			weekdayBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			todayBgPaint.setColor(Color.parseColor("#FF4545"));
			todayBgPaint.setAlpha(32);
			todayBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			saturdayCellBgPaint.setColor(Color.parseColor("#A6B8D4"));
			saturdayCellBgPaint.setAlpha(32);
			saturdayCellBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			cellBgPaint.setColor(Color.parseColor("#EEEEEE"));
			cellBgPaint.setAlpha(18);
			cellBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			outsideCellPaint.setColor(android.graphics.Color.TRANSPARENT);

			gridPaint.setColor(Color.parseColor("#33b5e5"));
			gridPaint.setStyle(Paint.Style.STROKE);
			gridPaint.setStrokeWidth(1);

			selectionStrokePaint.setColor(Color.parseColor("#33b5e5"));
			selectionStrokePaint.setAlpha(170);
			selectionStrokePaint.setStyle(Paint.Style.STROKE);
			selectionStrokePaint.setStrokeWidth(2);

			hilitePaint.setColor(Color.parseColor("#999999"));
			hilitePaint.setStyle(Paint.Style.STROKE);
			hilitePaint.setStrokeWidth(2);

			selectionColor = "#FFFFFF";

			todayIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_my_action_go_to_today);
		} else {

			// Default dark palette, used for theme 1 and any value other than 0 and 2.
			topLinePaint.setColor(android.graphics.Color.TRANSPARENT);
			headerLinePaint.setColor(Color.parseColor("#5c5c5c"));
			bottomLinePaint.setColor(Color.parseColor("#5c5c5c"));
			rowLinePaint.setColor(Color.parseColor("#5c5c5c"));
			columnLinePaint.setColor(Color.parseColor("#5c5c5c"));

			titlePaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			titlePaint.setTextSize(textSize * 1.2f);
			dayPaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			weekdayPaint.setColor(Color.parseColor("#AAAAAA"));
			weekdayPaint.setTextSize(textSize * 0.8f);
			sundayPaint.setColor(Color.parseColor("#FF4545"));
			sundayPaint.setTextSize(textSize * 0.8f);
			saturdayPaint.setColor(Color.parseColor("#A6B8D4"));
			saturdayPaint.setTextSize(textSize * 0.8f);
			todayPaint.setColor(Color.parseColor("#FF4545"));
			saturdayNumberPaint.setColor(Color.parseColor("#A6B8D4"));
			eventTextPaint.setColor(Color.parseColor("#E1E1E1"));
			holidayTextPaint.setColor(Color.parseColor("#FF4545"));
			outsideDayPaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			outsideDayPaint.setAlpha(120);
			outsideEventTextPaint.setColor(Color.parseColor("#E1E1E1"));
			outsideEventTextPaint.setAlpha(120);
			outsideHolidayTextPaint.setColor(Color.parseColor("#FF4545"));
			outsideHolidayTextPaint.setAlpha(120);
			outsideEventBgPaint.setColor(Color.RED);
			outsideEventBgPaint.setAlpha(120);
			lunarPaint.setColor(Color.parseColor("#AAAAAA"));
			lunarPaint.setTextSize(textSize / 2.1f);
			outsideLunarPaint.setColor(Color.parseColor("#AAAAAA"));
			outsideLunarPaint.setTextSize(textSize / 2.1f);
			outsideLunarPaint.setAlpha(140);

			headerBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			sundayBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			saturdayBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			weekdayBgPaint.setColor(android.graphics.Color.TRANSPARENT);

			todayBgPaint.setColor(Color.parseColor("#EEEEEE"));
			todayBgPaint.setAlpha(19);

			saturdayCellBgPaint.setColor(Color.parseColor("#EEEEEE"));
			saturdayCellBgPaint.setAlpha(19);

			cellBgPaint.setColor(Color.parseColor("#EEEEEE"));
			cellBgPaint.setAlpha(19);

			outsideCellPaint.setColor(android.graphics.Color.TRANSPARENT);

			gridPaint.setColor(Color.parseColor("#33b5e5"));
			gridPaint.setStyle(Paint.Style.STROKE);
			gridPaint.setStrokeWidth(2);

			selectionStrokePaint.setColor(Color.parseColor("#33b5e5"));
			selectionStrokePaint.setAlpha(170);
			selectionStrokePaint.setStyle(Paint.Style.STROKE);
			selectionStrokePaint.setStrokeWidth(1);

			hilitePaint.setColor(getResources().getColor(R.color.puzzle_hilite));
			hilitePaint.setStyle(Paint.Style.STROKE);
			hilitePaint.setStrokeWidth(2);

			selectionColor = "#FFFFFF";

			todayIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_my_action_go_to_today);

		}

		// Settings shared by all themes follow. Weekday names are centred, so callers pass the
		// cell's middle x. Day numbers and labels are left-aligned, so callers pass the cell's
		// left edge plus a small inset.
		todayLabelPaint.setTextSize(textSize / 1.3f);
		todayLabelPaint.setTextAlign(Paint.Align.LEFT);
		todayLabelPaint.setColor(Color.parseColor("#E1E1E1"));
		todayLabelPaint.setTypeface(BaseActivity.typeface);
		weekdayPaint.setTextAlign(Paint.Align.CENTER);
		sundayPaint.setTextAlign(Paint.Align.CENTER);
		saturdayPaint.setTextAlign(Paint.Align.CENTER);
		// This runs after the theme branch, so day numbers are always textSize whatever size the
		// light branch set above.
		dayPaint.setTextSize(textSize);
		dayPaint.setTextAlign(Paint.Align.LEFT);
		todayPaint.setTextSize(textSize);
		todayPaint.setTextAlign(Paint.Align.LEFT);
		saturdayNumberPaint.setTextSize(textSize);
		saturdayNumberPaint.setTextAlign(Paint.Align.LEFT);
		outsideDayPaint.setTextSize(textSize);
		outsideDayPaint.setTextAlign(Paint.Align.LEFT);

		eventTextPaint.setTextSize(textSize / 1.4f);
		eventTextPaint.setTextAlign(Paint.Align.LEFT);
		holidayTextPaint.setTextSize(textSize / 1.4f);
		holidayTextPaint.setTextAlign(Paint.Align.LEFT);
		eventBgPaint.setTextAlign(Paint.Align.CENTER);

		outsideEventTextPaint.setTextSize(textSize / 1.4f);
		outsideEventTextPaint.setTextAlign(Paint.Align.LEFT);
		outsideHolidayTextPaint.setTextSize(textSize / 1.4f);
		outsideHolidayTextPaint.setTextAlign(Paint.Align.LEFT);
		outsideEventBgPaint.setTextAlign(Paint.Align.CENTER);

		titlePaint.setTypeface(BaseActivity.typeface);
		dayPaint.setTypeface(BaseActivity.typeface);
		weekdayPaint.setTypeface(BaseActivity.typeface);
		sundayPaint.setTypeface(BaseActivity.typeface);
		saturdayPaint.setTypeface(BaseActivity.typeface);
		todayPaint.setTypeface(BaseActivity.typeface);
		saturdayNumberPaint.setTypeface(BaseActivity.typeface);
		eventTextPaint.setTypeface(BaseActivity.typeface);
		holidayTextPaint.setTypeface(BaseActivity.typeface);
		outsideDayPaint.setTypeface(BaseActivity.typeface);
		outsideDayPaint.setTypeface(BaseActivity.typeface);
		outsideEventTextPaint.setTypeface(BaseActivity.typeface);
		outsideHolidayTextPaint.setTypeface(BaseActivity.typeface);
		outsideEventBgPaint.setTypeface(BaseActivity.typeface);
	}

	/**
	 * Drawn after the cells so the lines sit on top of the cell backgrounds.
	 */
	protected void drawGridLines(Canvas canvas) {
		// Rows 1 to 6 draw the lower edge of each grid row. Row 6 lands at titleHeight +
		// headerHeight + 6 * cellHeight, which onSizeChanged makes the view's height.
		for (int row = 1; row < 7; row++) {
			canvas.drawLine( 0, row
							* cellHeight + headerHeight + titleHeight, getWidth() - 1,
							row * cellHeight + headerHeight + titleHeight,
					rowLinePaint);

		}

		// Column 0 draws the left edge, and each later column draws the left edge of its cell. The
		// right edge is handled separately below.
		for ( int col = 0; col < 7; col++) {
					canvas.drawLine( col * cellWidth, titleHeight + headerHeight, col
							* cellWidth, getHeight(), columnLinePaint);
		}

		// The bottom line is drawn twice with the same paint and position, and the header
		// separator sits one pixel above the first grid row.
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1,
				bottomLinePaint);
		canvas.drawLine(0,titleHeight,getWidth(),titleHeight,topLinePaint);
		canvas.drawLine(0, titleHeight +headerHeight-1, getWidth(), titleHeight + headerHeight-1,
				headerLinePaint);
		canvas.drawLine(0, getHeight() - 1 , getWidth(), getHeight() - 1,
				bottomLinePaint);

		SharedPreferences widgetpreference = context.getSharedPreferences(
				"preference", Activity.MODE_PRIVATE);
		int theme = widgetpreference.getInt("widgetTheme", 1);
		// Reads the theme preference again: only themes other than 0 get a line at the right edge.
		if(theme!=0) {
			canvas.drawLine(getWidth() - 1, titleHeight + headerHeight, getWidth()
					- 1, getHeight(), columnLinePaint);
		}

	}

	/**
	 * Fill for selectionRect. selectCell and deselectCell change its colour, and it is never
	 * anti-aliased.
	 */
	Paint selectionPaint = new Paint();
	/**
	 * Text paints. The "outside" variants draw days and labels in slots that belong to the
	 * previous or next month.
	 */
	Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint weekdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint sundayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint saturdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint saturdayNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint outsideDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint eventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint holidayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint eventBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint outsideEventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint outsideHolidayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint outsideEventBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint todayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint lunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint outsideLunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Background and line paints, styled and coloured by applyTheme.
	 */
	Paint headerBgPaint = new Paint();
	Paint weekdayBgPaint = new Paint();
	Paint sundayBgPaint = new Paint();
	Paint saturdayBgPaint = new Paint();
	Paint todayBgPaint = new Paint();
	Paint saturdayCellBgPaint = new Paint();
	Paint cellBgPaint = new Paint();
	Paint outsideCellPaint = new Paint();
	Paint gridPaint = new Paint();
	Paint selectionStrokePaint = new Paint();
	Paint rowLinePaint = new Paint();
	Paint columnLinePaint = new Paint();
	Paint bottomLinePaint = new Paint();
	Paint topLinePaint = new Paint();
	Paint headerLinePaint = new Paint();
	Paint hilitePaint = new Paint();
	/**
	 * Set in applyTheme. drawTodayButton reads its size, so applyTheme has to run first in each
	 * draw.
	 */
	Bitmap todayIcon;
	/**
	 * Parsed by selectCell, which then forces the alpha to 170.
	 */
	String selectionColor = "#FFFFFF";


	/**
	 * Day-of-month strings for the 42 grid slots in row-major order (slot = row * 7 + column).
	 * Callers parse them with Integer.parseInt to compare days and to build dates.
	 */
	String[] dayNumbers;

	/**
	 * In portrait, the day-number baseline of a cell sits at 0.75 * headerHeight below the cell
	 * top, because cells start at headerHeight + titleHeight while baselines use headerHeight *
	 * 1.75 + titleHeight. With h = 1000, headerHeight is about 52.6, so the number sits about 39.5
	 * px into the cell. In landscape the factor 1.70 gives 0.70 * headerHeight.
	 */
	private void updateScale() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			lineSpacingScale = 1.75f;
			spacingScale = 1.04f;
		} else {
			lineSpacingScale = 1.70f;
			spacingScale = 1.04f;
		}

	}

	/**
	 * Outlines today's cell. selectionStrokePaint is used when today falls in a neighbouring
	 * month's slot, and gridPaint when it is in the shown month. The right and bottom edges are
	 * one pixel short so the stroke stays inside the cell.
	 */
	private void drawSelection(Canvas canvas, int row, int col, boolean outside) {

		if(outside){
			canvas.drawRect(cellWidth * col,row * cellHeight + headerHeight + titleHeight, (col +1)* cellWidth-1, (row +1)* cellHeight+headerHeight+titleHeight-1, selectionStrokePaint);
		}else{
			canvas.drawRect(cellWidth * col,row * cellHeight + headerHeight + titleHeight,(col + 1) * cellWidth-1,(row + 1) * cellHeight + headerHeight + titleHeight-1 , gridPaint);
		}
	}

	/**
	 * Renderer for viewMode 0. It takes labels from eventRows, matched by month number and day
	 * string. The single cursor i only moves forward across all cells.
	 */
	private void drawMonthGrid(Canvas canvas) {
		Rect rect = new Rect();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Time
				.getCurrentTimezone()));

		// Only the day of month is compared with cells; the year and month are checked against
		// todayYear and todayMonth.
		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

		// A missing table counts as zero rows, so no label loop runs.
		if (eventRows != null) {
			eventCount = eventRows.length;
		}else{
			eventCount = 0;
		}
	
		// Neighbour month numbers that outside cells match against eventRows[i][0]. January gives
		// 12 and 2, December gives 11 and 1, and March gives 2 and 4.
		int currentCalendarNum = 0;
		int nextCalendarNum = 0;
		if (currentMonth - 1 < 1) {
			nextCalendarNum = 2;
			currentCalendarNum = 12;
		} else if (currentMonth + 1 > 12) {
			nextCalendarNum = 1;
			currentCalendarNum = 11;
		} else {

			currentCalendarNum = currentMonth - 1;
			nextCalendarNum = currentMonth + 1;
		}

		// Fills the weekday header band first so the names are drawn over it.
		drawWeekdayBackground(canvas);
		// Half a cell width: the centred weekday names are drawn at the middle of each column.
		float markerSizeW = cellWidth / 2;

		// The grid is rebuilt from the static currentYear and currentMonth on every draw.
		monthGrid = new HolidayCalendar();
		dayNumbers = monthGrid.getDayNumbers(currentYear, currentMonth);
		// Cursor into eventRows. Each while loop below consumes the rows for its cell, so the next
		// cell starts at the first row not yet used.
		int i = 0;
		boolean markedToday = false;
		// markW receives the row and markH the column, matching drawSelection(row, col). The -1
		// values are used only when markedToday is true.
		int markW = -1;
		int markH = -1;
		// The title background spans the display width, not just the view width.
		canvas.drawRect(0,0,resources.getDisplayMetrics().widthPixels,titleHeight,headerBgPaint);
		Paint.FontMetrics fontMetricsTitle = titlePaint.getFontMetrics();
		String title = (strings.getMonthTitle(currentYear, currentMonth));
		// Centres the title vertically: the baseline is titleHeight/2 - (ascent + descent)/2,
		// where ascent is negative. With titleHeight 60, ascent -40 and descent 10, the baseline
		// is 30 + 15 = 45, so the glyphs run from 5 to 55 around the middle at 30.
		canvas.drawText(title, 0, titleHeight/2f - (fontMetricsTitle.ascent + fontMetricsTitle.descent)/2 ,
				titlePaint);

		// This renderer centres the weekday names using dayPaint metrics.
		// drawMonthGridWithHolidays uses weekdayPaint for the same purpose.
		Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
		String[] weekdayNames = strings.getWeekdayNames();
	
		// Column 0 is drawn in the Sunday colour and column 6 in the Saturday colour. The names
		// array is read at indices 0 to 6.
		for (int wd = 0; wd < 7; wd++) {

			if (wd == 0 ) {
				canvas.drawText(weekdayNames[wd], markerSizeW + cellWidth * wd,
						headerHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f + titleHeight, sundayPaint);
			} else if (wd == 6) {
				canvas.drawText(weekdayNames[wd], markerSizeW + cellWidth * wd,
						headerHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f + titleHeight, saturdayPaint);
			} else {
				canvas.drawText(weekdayNames[wd], markerSizeW + cellWidth * wd,
						headerHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f + titleHeight, weekdayPaint);
			}
		}

		boolean todayIsOutside = false;
		// Six rows of seven columns cover the 42 slots that dayNumbers fills.
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 7; c++) {
				int countTemp;

				// A slot belongs to the shown month when its index is in [firstDayIndex,
				// firstDayIndex + dayCount).
				if (r * 7 + c >= monthGrid.firstDayIndex && r * 7 + c < monthGrid.firstDayIndex + monthGrid.dayCount) {
					// Marks today only when the shown month is today's month. Outside slots do
					// their own check in the else branch.
					if (Integer.parseInt(dayNumbers[r * 7 + c]) == nowDay
							&& todayYear == currentYear
							&& todayMonth == currentMonth) {
						markedToday = true;
						todayIsOutside = false;
						markW = r;
						markH = c;
					}

					// A cell gets the red number and today background when it is in the Sunday
					// column, or when the row under the cursor is a "V" row for this day of the
					// shown month. Only that one row is checked, so a holiday row counts only when
					// it comes first among the day's rows.
					if(c == 0 || (i < eventCount &&
							(eventRows[i][2].equals("V")) && eventRows[i][1].equals(dayNumbers[r *7 +c])&&
							eventRows[i][0].equals(Integer.toString(currentMonth)))){
						weekCellRect(c, r, rect);
						canvas.drawRect(rect, todayBgPaint);
						canvas.drawText(
								dayNumbers[r * 7 + c], c
						* cellWidth + 2.5f, r
						* cellHeight + headerHeight * lineSpacingScale + titleHeight,
						todayPaint);
					}else{
						if(c == 6){
							weekCellRect(c, r, rect);
							canvas.drawRect(rect, saturdayCellBgPaint);
							canvas.drawText(dayNumbers[r * 7 + c], c
									* cellWidth + 2.5f, r
									* cellHeight + headerHeight * lineSpacingScale + titleHeight, saturdayNumberPaint);
						}else {
							weekCellRect(c, r, rect);
							canvas.drawRect(rect, cellBgPaint);
							canvas.drawText(dayNumbers[r * 7 + c], c
									* cellWidth + 2.5f, r
									* cellHeight + headerHeight * lineSpacingScale + titleHeight, dayPaint);
						}

					}
					// events for days in this month
					countTemp = 1;
					// Label baselines sit textSize * spacing below the day number, growing by 0.78
					// per label. With textSize 40 they fall 31.2, 62.4 and 93.6 px lower.
					float spacing = 0.78f;
					// Consumes every row for this month and day. Rows for other cells stay for
					// later cells.
					while (i < eventCount
							&& (eventRows[i][0]
									.equals(Integer.toString(currentMonth)))
							&& (eventRows[i][1].equals(dayNumbers[r * 7 + c]))) {
						// Hidden rows are passed over without drawing or counting them.
						if (eventRows[i][4].equals("1")){
							i++;
							continue;
						}
						setEventPaint(eventBgPaint, eventRows[i][2], false);

						// A 2 px wide colour bar at the label's left edge, running from the label
						// line's ascent to its descent. setEventPaint makes it invisible for
						// colour 0.
						canvas.drawRect(2.2f + c * cellWidth, r * cellHeight
								+ headerHeight * lineSpacingScale * spacingScale
								+ textSize * spacing + titleHeight
								+ eventTextPaint.getFontMetrics().ascent, 2 + (c * cellWidth+ 2.2f), r * cellHeight
								+ headerHeight * lineSpacingScale
								+ textSize * spacing+ titleHeight +
								eventTextPaint.getFontMetrics().descent-1,
								eventBgPaint);

						// Text wider than 3 px is cut by breakText to the characters that fit in
						// cellWidth - 4.7, so labels never run into the next column.
						if (eventTextPaint.measureText(eventRows[i][3]) > 3) {
							int end = eventTextPaint.breakText(eventRows[i][3], true, cellWidth-4.7f,
									null);

							if (eventRows[i][2].equals("V")) {
								canvas.drawText(
										eventRows[i][3], 0, end, c * cellWidth
										+ 5.2f, r * cellHeight
										+ headerHeight * lineSpacingScale+textSize *spacing
										+ titleHeight, holidayTextPaint);
							} else {
								canvas.drawText(
										eventRows[i][3], 0, end, c * cellWidth
										+ 5.2f, r * cellHeight
										+ headerHeight * lineSpacingScale+textSize *spacing
										+ titleHeight, eventTextPaint);
							}
						} else {
							if (eventRows[i][2].equals("V")) {
								canvas.drawText(
										eventRows[i][3], c * cellWidth + 5f, r
										* cellHeight + headerHeight
										* lineSpacingScale+textSize * spacing
										+ titleHeight, holidayTextPaint);
							} else {
								canvas.drawText(
										eventRows[i][3], c * cellWidth + 5f, r
										* cellHeight + headerHeight
										* lineSpacingScale+textSize * spacing
										+ titleHeight, eventTextPaint);
							}
						}
						// countTemp starts at 1 here, so it is one more than the number of labels
						// drawn so far.
						spacing += 0.78f;
						countTemp += 1;

						// After maxEvents labels, the loop counts the remaining visible rows of
						// the same day. With maxEvents 3 and five visible rows, countTemp reaches
						// 4 after three labels and 6 after the count, and the badge shows 5. The
						// inner loop leaves i on the first row of another day, which the break
						// keeps for the next cell.
						if (countTemp > maxEvents) {
							// skip the remaining events of this day, counting the visible ones
							for (i++; i < eventCount; i++) {
								if ((eventRows[i][1]
										.equals(dayNumbers[r * 7 + c]))
										&& (eventRows[i][0].equals(Integer
												.toString(currentMonth)))) {
									if(!eventRows[i][4].equals("1")){
										countTemp++;
									}
								} else {
									break;
								}
							}
							// With exactly maxEvents visible rows, countTemp - 1 equals maxEvents
							// and no badge is drawn. Otherwise the total is drawn in the cell's
							// top-right corner, boxed by a short vertical and horizontal line.
							if (countTemp -1 > maxEvents) {
								float lunarFontW = eventTextPaint.measureText(Integer.toString(countTemp-1));
								canvas.drawLine(c* cellWidth+cellWidth-lunarFontW-8f,r * cellHeight+headerHeight + titleHeight,
										c* cellWidth+cellWidth-lunarFontW-8f,r * cellHeight+headerHeight + titleHeight+textSize/1.4f +4,
										columnLinePaint);
								canvas.drawLine(c * cellWidth+cellWidth-lunarFontW-8f,r * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
										c * cellWidth+cellWidth, r * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
										columnLinePaint);
								canvas.drawText(Integer.toString(countTemp-1),
										c*cellWidth+cellWidth-lunarFontW - 4f,
										r*cellHeight+headerHeight+textSize/1.4f+titleHeight ,eventTextPaint);
							}
							break;
						}
						// Advances past the drawn row. The hidden-row branch advances on its own
						// before continue.
						i++;
					}
				} else {
					// For an outside slot, the day is compared with today's date. Slots before the
					// first day are placed in the previous month and slots after the last day in
					// the next month, with the year wrapped at January and December.
					if (Integer.parseInt(dayNumbers[r * 7 + c]) == nowDay) {
						if (r * 7 + c < monthGrid.firstDayIndex) {
							int outsideTodayYear = currentYear;
							int outsideTodayMonth;
							if (currentMonth - 1 < 1) {
								outsideTodayYear--;
								outsideTodayMonth = 12;
							} else {
								outsideTodayMonth = currentMonth - 1;
							}
							if (outsideTodayYear == todayYear
									&& outsideTodayMonth == todayMonth) {
								markedToday = true;
								todayIsOutside = true;
								markW = r;
								markH = c;
							}
						} else {
							int outsideTodayYear = currentYear;
							int outsideTodayMonth;

							if (currentMonth + 1 > 12) {
								outsideTodayYear++;
								outsideTodayMonth = 1;

							} else {
								outsideTodayMonth = currentMonth + 1;
							}
							if (outsideTodayYear == todayYear
									&& outsideTodayMonth == todayMonth) {
								markedToday = true;

								todayIsOutside = true;
								markW = r;
								markH = c;
							}

						}

					}
					// Outside slots draw the number at a 3 px inset in the outside paint. Their
					// labels use the neighbour month numbers computed above.
					weekCellRect(c, r, rect);
					canvas.drawRect(rect, outsideCellPaint);
					
					canvas.drawText(dayNumbers[r * 7 + c], c * cellWidth + 3f,
							r * cellHeight + headerHeight  * lineSpacingScale + titleHeight, outsideDayPaint);

					countTemp = 1;
					float spacing = 0.78f;
					// Matches rows for either neighbour month with this day number. This relies on
					// the table order, because a previous-month day and a next-month day can share
					// a number.
					while (i < eventCount
							&& ((eventRows[i][0]
									.equals(Integer.toString(currentCalendarNum)))
									||  ((eventRows[i][0]
											.equals(Integer.toString(nextCalendarNum)))))
							&& (eventRows[i][1].equals(dayNumbers[r * 7 + c]))) {
						if (eventRows[i][4].equals("1")){
							i++;
							continue;
						}
						setEventPaint(outsideEventBgPaint, eventRows[i][2], true);

						canvas.drawRect(2.2f + c * cellWidth, r * cellHeight
								+ headerHeight * lineSpacingScale * spacingScale + textSize * spacing
								+ titleHeight+eventTextPaint.getFontMetrics().ascent, 2 + (c * cellWidth+ 2.2f), r * cellHeight
								+ headerHeight * lineSpacingScale
								+ textSize * spacing + titleHeight +
								eventTextPaint.getFontMetrics().descent-1, outsideEventBgPaint);
												
						if (outsideEventTextPaint.measureText(eventRows[i][3]) > 3) {
							int end = outsideEventTextPaint.breakText(eventRows[i][3], true,
									cellWidth-4.7f, null);

							if (eventRows[i][2].equals("V")) {
								canvas.drawText(eventRows[i][3],
										0, end, c * cellWidth + 5f, r * cellHeight
										+ headerHeight * lineSpacingScale
										+ textSize * spacing + titleHeight, outsideHolidayTextPaint);
							} else {
								canvas.drawText(eventRows[i][3],
										0, end, c * cellWidth + 5f, r * cellHeight
										+ headerHeight * lineSpacingScale
										+ textSize * spacing + titleHeight, outsideEventTextPaint);
							}
						} else {
							if (eventRows[i][2].equals("V")) {
								canvas.drawText(eventRows[i][3], c * cellWidth + 5f, r
										* cellHeight + headerHeight
										* lineSpacingScale+textSize * spacing
										+ titleHeight, outsideHolidayTextPaint);
							} else {
								canvas.drawText(eventRows[i][3], c * cellWidth + 5f, r
										* cellHeight + headerHeight
										* lineSpacingScale + textSize * spacing
										+ titleHeight, outsideEventTextPaint);
							}
						}
						spacing = spacing+0.78f;
						countTemp = countTemp + 1;

						// Counts the remaining visible rows with this day number whose month is
						// not the shown month.
						if (countTemp > maxEvents) {
							// skip the remaining events of this day, counting the visible ones
							for (i++; i < eventCount; i++) {
								if ((eventRows[i][1].equals(dayNumbers[r * 7
										+ c]))
										&& !(eventRows[i][0].equals(Integer
												.toString(currentMonth)))) {
									if(!eventRows[i][4].equals("1")){
										countTemp++;
									}								
								} else {
									break;
								}
							}
							if (countTemp - 1 > maxEvents) {
								float lunarFontW = outsideEventTextPaint.measureText(Integer.toString(countTemp-1));
								canvas.drawLine(c* cellWidth+cellWidth-lunarFontW-8f,r * cellHeight+headerHeight + titleHeight,
										c* cellWidth+cellWidth-lunarFontW-8f,r * cellHeight+headerHeight + titleHeight+textSize/1.4f +4,
										columnLinePaint);
								canvas.drawLine(c * cellWidth+cellWidth-lunarFontW-8f,r * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
										c * cellWidth+cellWidth, r * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
										columnLinePaint);
								canvas.drawText(Integer.toString(countTemp-1),
										c*cellWidth+cellWidth-lunarFontW - 4f,
										r*cellHeight+headerHeight+textSize/1.4f+titleHeight,
										outsideEventTextPaint);

							}
							break;
						}
						i++;
					}
					
				}

				// Lunar labels are drawn only when the configured locale string starts with "ko".
				// The solar month of the slot is worked out the same way as for outside slots,
				// with the year wrapped.
				if(BaseActivity.configuration.locale.toString().substring(0, 2).equals("ko")){
					LunarDate  lunarDate = new LunarDate();
					int tempCurrent = currentMonth;
					int tempYear = currentYear;
					if(r*7+c < monthGrid.firstDayIndex){
						tempCurrent = currentMonth - 1;
					}else if(r*7+c >= monthGrid.firstDayIndex + monthGrid.dayCount){
						tempCurrent = currentMonth + 1;
					}
					if(tempCurrent < 1){
						tempCurrent = 12;
						tempYear--;
					}else if(tempCurrent > 12){
						tempCurrent = 1;
						tempYear++;
					}
					lunarDate = LunarDate.fromSolar(tempYear,tempCurrent ,Integer.parseInt(dayNumbers[r*7+c]));
					boolean isBreakDay = false;
					boolean isNewMoon = false;

					// A lunar label is shown on lunar day 1 and on every lunar day divisible by 5.
					// It is underlined when the lunar month is a leap month.
					if((lunarDate.getDay()%5 ==0)){
						isBreakDay=true;
						if(lunarDate.isLeapMonth()) isNewMoon=true;
					}
					if((lunarDate.getDay()==1)){
						isBreakDay = true;
						if(lunarDate.isLeapMonth()) isNewMoon = true;
					}
					if(isBreakDay){
						// The lunar label uses the same top-right corner as the overflow count. It
						// is drawn only when no count was drawn, which is the exact opposite of
						// the badge condition countTemp - 1 > maxEvents.
						if(countTemp-1 <= maxEvents){
							float lunarFontW = lunarPaint.measureText(lunarDate.getMonth()+"."+lunarDate.getDay());
							if(isNewMoon){
								// The underline flag stays on the shared paints, so it is set
								// again for every labelled cell, in both directions.
								lunarPaint.setUnderlineText(true);
								outsideLunarPaint.setUnderlineText(true);
							}else{
								lunarPaint.setUnderlineText(false);
								outsideLunarPaint.setUnderlineText(false);
							}
							if(r*7+c >= monthGrid.firstDayIndex && r*7+c < monthGrid.firstDayIndex + monthGrid.dayCount){
								canvas.drawText(lunarDate.getMonth()+"."+lunarDate.getDay(),
										c*cellWidth+cellWidth-lunarFontW*1.05f,
										r*cellHeight+headerHeight+textSize/1.77f+titleHeight ,lunarPaint);
							}else{
								canvas.drawText(lunarDate.getMonth()+"."+lunarDate.getDay(),
										c*cellWidth+cellWidth-lunarFontW*1.05f,
										r*cellHeight+headerHeight+textSize/1.77f+titleHeight ,outsideLunarPaint);
							}
														
						}
					}
				}
			}
		}
		
		// Lines, today's outline and the selection fill come last so they are drawn over the
		// cells.
		drawGridLines(canvas);
		
		if (markedToday) {
			drawSelection(canvas, markW, markH, todayIsOutside);
		}
		// Always drawn. selectionPaint stays transparent unless a cell is currently pressed.
		canvas.drawRect(selectionRect, selectionPaint);
	}

	
	/**
	 * Months are stored 1..12, hence the + 1 on Calendar.MONTH. Only the first draw after
	 * initialized becomes true resets the shown month; later draws only refresh today's year and
	 * month.
	 */
	private void initDate() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Time
				.getCurrentTimezone
						()));
		if (initialized) {

			currentYear = calendar.get(Calendar.YEAR);
			currentMonth = calendar.get(Calendar.MONTH) + 1;
			todayYear = currentYear;
			todayMonth = currentMonth;
			initialized = false;
		} else {
			todayYear = calendar.get(Calendar.YEAR);
			todayMonth = calendar.get(Calendar.MONTH) + 1;
		}
	}

	/**
	 * Renderer for viewMode 1. It matches the holidays list by julian day times ten and the events
	 * list by inclusive julian-day ranges. Holidays are drawn before events, and the two together
	 * share maxEvents label slots per cell.
	 */
	private void drawMonthGridWithHolidays(Canvas canvas) {
		
		TimeZone nowTimeZone = TimeZone.getDefault();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Time
				.getCurrentTimezone()));
		drawWeekdayBackground(canvas);

		float markerSizeW = cellWidth / 2;

		monthGrid = new HolidayCalendar();
		dayNumbers = monthGrid.getDayNumbers(currentYear, currentMonth);

		// Start indices for the holiday and event scans. After each cell they move to the last
		// leading entry that had already ended before that cell's day, so later cells skip entries
		// that are finished.
		int currentHoliday = 0;
		int currentEvents = 0;
		Rect rect = new Rect();
		int markW = -1;
		int markH = -1;
		boolean markedToday = false;
		boolean todayIsOutside = false;
		canvas.drawRect(0,0,resources.getDisplayMetrics().widthPixels,titleHeight,headerBgPaint);
		Paint.FontMetrics fontMetricsTitle = titlePaint.getFontMetrics();
		String title = (strings.getMonthTitle(currentYear, currentMonth));
		float density = resources.getDisplayMetrics().density;
		canvas.drawText(title, 1f *density, titleHeight/2f - (fontMetricsTitle.ascent + fontMetricsTitle.descent)/2 , titlePaint);

		Paint.FontMetrics fontMetrics = weekdayPaint.getFontMetrics();
		String[] weekdayNames = strings.getWeekdayNames();
		for (int wd = 0; wd < 7; wd++) {
				if (wd == 0) {
					canvas.drawText(weekdayNames[wd], markerSizeW + cellWidth * wd, headerHeight/2f - (fontMetrics.ascent + fontMetrics.descent)/2f + titleHeight, sundayPaint);
				} else if (wd == 6) {
					canvas.drawText(weekdayNames[wd], markerSizeW + cellWidth * wd, headerHeight/2f - (fontMetrics.ascent + fontMetrics.descent)/2f + titleHeight, saturdayPaint);
				} else {
					canvas.drawText(weekdayNames[wd], markerSizeW + cellWidth * wd, headerHeight/2f - (fontMetrics.ascent + fontMetrics.descent)/2f + titleHeight, weekdayPaint);
				}


		}

		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Set only for outside slots. They identify the neighbour month used for the julian day
		// and for the today check.
		int outsideTodayYear =0;
		int outsideTodayMonth =0;

		// One Time object is reused for every cell. set takes a zero-based month, so the month is
		// shifted by one on the way in and on the way out.
		Time t = new Time(Time.getCurrentTimezone());
		for (int a = 0; a < 6; a++) {
			// With lastName 7 and step 1, b runs over columns 0 to 6.
			int lastName = 7;
			int nameStep = 1;
			for (int b = lastName - 7; b != lastName; b += nameStep) {
				int countTemp;
				int keepCurrentHoliday;
				int keepCurrentEvents;

				if (a * 7 + b >= monthGrid.firstDayIndex && a * 7 + b < monthGrid.firstDayIndex + monthGrid.dayCount) {
					t.set(Integer.parseInt(dayNumbers[a * 7 + b]), currentMonth -1,
							currentYear);

					// Each in-month cell gets a julian day d and d * 10. The times-ten value is
					// compared with the holiday bounds.
					int nowJulianDay = strings.getJulianDay(t.year,t.month+1,t.monthDay);
					int nowJulianDayX10 = nowJulianDay * 10;
					
					// a "V" holiday on this day draws the day number like a Sunday
					boolean isTodayCell = false;
					// Looks for a "V" holiday on this day. It skips entries that ended before 10d
					// and stops at the first entry not wholly inside 10d to 10d+9.
					for (int ix = currentHoliday; ix < holidays.size(); ix++) {
						Log.d("eventArrayHolidayAndAnniversary", ((String[]) holidays
								.get(ix))[1]
								+ " "
								+ ((String[]) holidays.get(ix))[3]
								+ " "
								+ ((String[]) holidays.get(ix))[4]
								+ "  nowJulianDay*10 = "+(nowJulianDay*10));
						if (Integer.parseInt(((String[]) holidays.get(ix))[4]) < nowJulianDay*10) {
							continue;
						}else if (!(Integer.parseInt(((String[]) holidays.get(ix))[3]) >= nowJulianDay*10
								&& Integer.parseInt(((String[]) holidays.get(ix))[4]) < nowJulianDay*10+10)) {
							break;
						}
						if ((((String[]) holidays.get(ix))[0]).equals("V")) {
							isTodayCell = true;
							break;
						}

					}
					// Sunday cells and cells holding a "V" holiday draw the number with todayPaint
					// over todayBgPaint. Saturday and ordinary cells have their own paints.
					if ((b == 0)|| isTodayCell) {
						weekCellRect(b, a, rect);
						canvas.drawRect(rect, todayBgPaint);
						canvas.drawText(dayNumbers[a * 7 + b], b
								* cellWidth + 2.5f, a
								* cellHeight + headerHeight * lineSpacingScale + titleHeight,
								todayPaint);
					}else if (b == 6) {
						weekCellRect(b, a, rect);
						canvas.drawRect(rect, saturdayCellBgPaint);
						canvas.drawText(dayNumbers[a * 7 + b], b
								* cellWidth + 2.5f, a
								* cellHeight + headerHeight* lineSpacingScale + titleHeight,
								saturdayNumberPaint);
					} else {
						weekCellRect(b, a, rect);
						canvas.drawRect(rect, cellBgPaint);
						canvas.drawText(dayNumbers[a * 7 + b], b
								* cellWidth + 2.5f, a
								* cellHeight + headerHeight * lineSpacingScale + titleHeight,
								dayPaint);
					}

					// Once an entry that has not ended before this day is reached,
					// keepCurrentHoliday stops moving. Only the leading run of finished entries is
					// skipped by later cells.
					boolean holidayFull = false;
					// countTemp starts at 0 here and counts labels drawn, so the overflow test
					// below is countTemp > maxEvents.
					countTemp = 0;
					keepCurrentHoliday = currentHoliday;
					float spacing = 0.78f;
					// Draws holidays whose times-ten range falls within this day until maxEvents
					// labels are shown. Hidden entries are skipped before the range test.
					for (int ix = currentHoliday; ix < holidays.size(); ix++) {
						if (countTemp >= maxEvents) {
							// When the cell is full, this counts the entry at ix and the following
							// ones inside this day's range, then the events covering the day. With
							// maxEvents 3, four holidays and one event, three labels are drawn,
							// the count adds the fourth holiday and the event, and the badge reads
							// 5.
							for (int ix2 = ix; ix2 < holidays.size(); ix2++){
								if ((Integer.parseInt(((String[]) holidays
										.get(ix2))[3])<nowJulianDayX10)||Integer.parseInt(((String[]) holidays
										.get(ix2))[4])>=nowJulianDayX10+10){
									break;
								}
								countTemp++;
							}
							// Events that ended before d are skipped. Counting stops at the first
							// event whose inclusive range does not contain d.
							for (int ix2 = currentEvents; ix2 < events.size(); ix2++) {
								if (Integer.parseInt(((String[]) events.get(ix2))[4]) < nowJulianDay) {
									continue;
								}
								if (!(Integer.parseInt(((String[]) events
											.get(ix2))[3]) <= nowJulianDay && Integer.parseInt(((String[]) events
											.get(ix2))[4]) >= nowJulianDay)){
									break;
								}
								countTemp++;
							}
							// The badge shows the total number of entries for the day, not just
							// the ones left out.
							if (countTemp > maxEvents) {
								float lunarFontW = outsideEventTextPaint.measureText(Integer.toString(countTemp));
								canvas.drawLine(b* cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight,
										b* cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight+textSize/1.4f +4,
										columnLinePaint);
								canvas.drawLine(b * cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
										b * cellWidth+cellWidth, a * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
										columnLinePaint);
								canvas.drawText(Integer.toString(countTemp),
										b*cellWidth+cellWidth-lunarFontW - 4f,
										a*cellHeight+headerHeight + textSize/1.4f + titleHeight,
										eventTextPaint);
							}
							break;
						}
						if (((String[]) holidays
								.get(ix))[2].equals("1")) {
							continue;
						}
						// An entry counts for this day only when both bounds lie within 10d to
						// 10d+9, so one holiday entry never covers several cells.
						if (Integer.parseInt(((String[]) holidays
								.get(ix))[3]) >= nowJulianDayX10
								&& Integer.parseInt(((String[]) holidays
										.get(ix))[4]) < nowJulianDayX10+10) {
							setEventPaint(eventBgPaint, ((String[]) holidays
									.get(ix))[0], false);
							canvas.drawRect(2.2f + b * cellWidth,
									a * cellHeight + headerHeight * lineSpacingScale * spacingScale + textSize * spacing + titleHeight
											+ eventTextPaint.getFontMetrics().ascent,
									2 + (b * cellWidth+ 2.2f), a * cellHeight
									+ headerHeight * lineSpacingScale
											+ textSize * spacing + titleHeight + eventTextPaint.getFontMetrics().descent-1,
											eventBgPaint);

							if (outsideEventTextPaint
									.measureText(((String[]) holidays.get(ix))[1]) > 3) {
								int end = outsideEventTextPaint.breakText(
										((String[]) holidays.get(ix))[1], true, cellWidth-4.7f,
										null);
							
								if (((String[]) holidays.get(ix))[0].equals("V")) {
									canvas.drawText(((String[]) holidays
											.get(ix))[1], 0, end, b * cellWidth
											+ 5f, a * cellHeight + headerHeight
											* lineSpacingScale + textSize * spacing + titleHeight,
											holidayTextPaint);

								} else {
									canvas.drawText(((String[]) holidays
											.get(ix))[1], 0, end, b * cellWidth
											+ 5f, a * cellHeight + headerHeight
											* lineSpacingScale + textSize * spacing + titleHeight,
											eventTextPaint);


								}
							} else {
								if (((String[]) holidays.get(ix))[0].equals("V")) {
									canvas.drawText(((String[]) holidays.get(ix))[1],
											b * cellWidth + 5f, a * cellHeight
											+ headerHeight * lineSpacingScale+textSize * spacing
											+ titleHeight,
											holidayTextPaint);
								} else {
									canvas.drawText(((String[]) holidays.get(ix))[1],
											b * cellWidth + 5f, a * cellHeight
											+ headerHeight * lineSpacingScale+textSize * spacing
											+ titleHeight,
											eventTextPaint);
								}
							}
							countTemp += 1;
							spacing = spacing+0.78f;
						}

						// Runs for hidden entries too, because the hidden-entry continue comes
						// after this point is skipped only for that entry. Finished entries are
						// tracked whatever their visibility.
						if (!holidayFull) {
							if ((Integer.parseInt(((String[]) holidays
									.get(ix))[4]) < nowJulianDayX10)) {
								keepCurrentHoliday = ix;
							} else {
								holidayFull = true;
							}
						}
					} 
						// Events get the slots left over by holidays. If holidays filled exactly
						// maxEvents slots, the loop's first pass goes straight to counting and
						// draws a badge only when at least one event covers the day.
						if (countTemp <= maxEvents) {
							boolean eventFull = false;
							keepCurrentEvents = currentEvents;
							for (int ix = currentEvents; ix < events.size(); ix++) {
								if (countTemp >= maxEvents) {
									for (int ix2 = ix; ix2 < events.size(); ix2++) {
										if (!(Integer.parseInt(((String[]) events
												.get(ix2))[3]) <= nowJulianDay && Integer.parseInt(((String[]) events.get(ix2))[4]) >= nowJulianDay)) {
											break;
										}
										countTemp++;
									}
									if (countTemp > maxEvents) {
										float lunarFontW = eventTextPaint.measureText(Integer.toString(countTemp));
										canvas.drawLine(b* cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight,
												b* cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight+textSize/1.4f +4,
												columnLinePaint);
										canvas.drawLine(b * cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
												b * cellWidth+cellWidth, a * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
												columnLinePaint);
										canvas.drawText(Integer.toString(countTemp),
												b*cellWidth+cellWidth-lunarFontW - 4f,
												a*cellHeight+headerHeight + textSize/1.4f + titleHeight,eventTextPaint);

									}
									break;
								}
								if (((String[]) events
										.get(ix))[2].equals("1")) {
									continue;
								}
								// Events use plain julian days with inclusive bounds, so a
								// multi-day event appears in every cell from its first day to its
								// last.
								if (Integer.parseInt(((String[]) events
										.get(ix))[3]) <= nowJulianDay
										&& Integer.parseInt(((String[]) events
												.get(ix))[4]) >= nowJulianDay) {
									setEventPaint(eventBgPaint, ((String[]) events
											.get(ix))[0], false);

									canvas.drawRect(2.2f + b * cellWidth,
											+ a * cellHeight + headerHeight * lineSpacingScale * spacingScale
													+ textSize * spacing + titleHeight
													+ eventTextPaint.getFontMetrics().ascent,
											2 + (b * cellWidth + 2.2f), a * cellHeight
											+ headerHeight * lineSpacingScale
											+ textSize * spacing + titleHeight + eventTextPaint.getFontMetrics().descent-1,
											eventBgPaint);
									if (eventTextPaint.measureText(((String[]) events
											.get(ix))[1]) > 3) {
										int end = eventTextPaint.breakText(
												((String[]) events.get(ix))[1],
												true, cellWidth-4.7f, null);
										
										if (((String[]) events.get(ix))[0]
												.equals("V")) {
											canvas.drawText(((String[]) events
													.get(ix))[1], 0, end,
													b * cellWidth + 5f, a
													* cellHeight
													+ headerHeight
													* lineSpacingScale + textSize * spacing + titleHeight,
													holidayTextPaint);
										} else {
											Paint textPaint = new Paint(
													Paint.ANTI_ALIAS_FLAG);
											textPaint.setColor(-11958553);
											canvas.drawText(((String[]) events
													.get(ix))[1], 0, end,
													b * cellWidth + 5f, a
													* cellHeight
													+ headerHeight
													* lineSpacingScale + textSize * spacing + titleHeight,
													eventTextPaint);
										}
									} else {
											if (((String[]) events.get(ix))[0]
												.equals("V")) {
											canvas.drawText(((String[]) events
													.get(ix))[1], b
													* cellWidth + 5f, a
													* cellHeight
													+ headerHeight
													* lineSpacingScale + textSize * spacing
													+ titleHeight,
													holidayTextPaint);
										} else {
											canvas.drawText(((String[]) events
													.get(ix))[1], b
													* cellWidth + 5f, a
													* cellHeight
													+ headerHeight
													* lineSpacingScale + textSize * spacing
													+ titleHeight,
													eventTextPaint);
										}
									}
									countTemp += 1;
									spacing = spacing+0.78f;
								}
								// As for holidays, only the leading run of events that ended
								// before d moves the start index for the next cell.
								if (!eventFull) {
									if ((Integer.parseInt(((String[]) events
											.get(ix))[4]) < nowJulianDay)) {
										keepCurrentEvents = ix;
									}else{
										eventFull = true;
									}
								}
								
							}
						}else{
							keepCurrentEvents = currentEvents;
						}
					
					// Today's marker is placed only when the shown month is today's month; outside
					// slots check their neighbour month below.
					if (Integer.parseInt(dayNumbers[a * 7 + b]) == nowDay  && todayYear == currentYear
							&& todayMonth == currentMonth) {
						markedToday = true;
						todayIsOutside = false;
						markW = a;
						markH = b;
					}
				} else {
					weekCellRect(b, a, rect);
					canvas.drawRect(rect, outsideCellPaint);
					
					// Works out the neighbour month and year for this outside slot, wrapping at
					// January and December, so its julian day and today check use the right month.
					if (a * 7 + b < monthGrid.firstDayIndex) {
						outsideTodayYear = currentYear;
						if (currentMonth - 1 < 1) {
							outsideTodayYear--;
							outsideTodayMonth = 12;
						} else {
							outsideTodayMonth = currentMonth - 1;
						}
					}else if(a * 7 + b >= monthGrid.firstDayIndex + monthGrid.dayCount){
						outsideTodayYear = currentYear;
						if (currentMonth + 1 > 12) {
							outsideTodayYear++;
							outsideTodayMonth = 1;
						} else {
							outsideTodayMonth = currentMonth + 1;
						}
					}
					// The zero-based month for Time comes from the neighbour month just computed,
					// and getJulianDay is given it back as 1..12.
					t.set(Integer.parseInt(dayNumbers[a * 7 + b]),
							outsideTodayMonth - 1, outsideTodayYear);
					Log.d("calendarView", 
							"tforJulian: "+t.format2445());
					int nowJulianDay = strings.getJulianDay(t.year,t.month+1,t.monthDay);
					int nowJulianDayX10 = nowJulianDay * 10;
					Log.d("anniver", "calendarView: "+nowJulianDay+" "+nowJulianDayX10);
					canvas.drawText(dayNumbers[a * 7 + b], b * cellWidth + 3f, a * cellHeight
							+ headerHeight  * lineSpacingScale + titleHeight, outsideDayPaint);
					boolean holidayFull = false;
					countTemp = 0;
					keepCurrentHoliday = currentHoliday;
					float spacing = 0.78f;
					// Same holiday pass as for in-month cells, drawn with the outside paints and
					// the reduced alpha that setEventPaint applies when outside is true.
					for (int ix = currentHoliday; ix < holidays.size(); ix++) {
						if (countTemp >= maxEvents) {
							for (int ix2 = ix; ix2 < holidays.size(); ix2++){
								if ((Integer.parseInt(((String[]) holidays
										.get(ix2))[3])<nowJulianDayX10)||Integer.parseInt(((String[]) holidays
										.get(ix2))[4])>=nowJulianDayX10+10){
									break;
								}
								countTemp++;
							}
							for (int ix2 = currentEvents; ix2 < events.size(); ix2++) {
								if (Integer.parseInt(((String[]) events.get(ix2))[4]) < nowJulianDay) {
									continue;
								}
								if (!(Integer.parseInt(((String[]) events
											.get(ix2))[3]) <= nowJulianDay && Integer.parseInt(((String[]) events
											.get(ix2))[4]) >= nowJulianDay)){
									break;
								}
								countTemp++;
							}
							if (countTemp > maxEvents) {
								float lunarFontW = outsideEventTextPaint.measureText(Integer.toString(countTemp));
								canvas.drawLine(b* cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight,
										b* cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight+textSize/1.4f +4,
										columnLinePaint);
								canvas.drawLine(b * cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
										b * cellWidth+cellWidth, a * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
										columnLinePaint);
								canvas.drawText(Integer.toString(countTemp),
										b*cellWidth+cellWidth-lunarFontW - 4f,
										a*cellHeight+headerHeight + textSize/1.4f + titleHeight,
										outsideEventTextPaint);
							}
							break;
						}
						if (((String[]) holidays
								.get(ix))[2].equals("1")) {
							continue;
						}
						if (Integer.parseInt(((String[]) holidays
								.get(ix))[3]) >= nowJulianDayX10
								&& Integer.parseInt(((String[]) holidays
										.get(ix))[4]) < nowJulianDayX10+10) {
							
							setEventPaint(outsideEventBgPaint, ((String[]) holidays
									.get(ix))[0], true);

							Log.d("calendarView", ((String[]) holidays
									.get(ix))[3]+" "+((String[]) holidays
									.get(ix))[4]+ " nowJulianDayX10: "+nowJulianDayX10);
							
							canvas.drawRect(2.2f + b * cellWidth, a * cellHeight
									+ headerHeight * lineSpacingScale * spacingScale + textSize * spacing + titleHeight
									+ eventTextPaint.getFontMetrics().ascent, 2 + (b * cellWidth + 2.2f), a
									* cellHeight + headerHeight * lineSpacingScale+
									textSize * spacing + titleHeight +
									eventTextPaint.getFontMetrics().descent-1,
									outsideEventBgPaint);
							if (outsideEventTextPaint
									.measureText(((String[]) holidays
											.get(ix))[1]) > 3) {
								int end = outsideEventTextPaint.breakText(
										((String[]) holidays
												.get(ix))[1], true, cellWidth-4.7f, null);
						
								if (((String[]) holidays
										.get(ix))[0].equals("V")) {
									canvas.drawText(((String[]) holidays
											.get(ix))[1], 0, end, b * cellWidth + 5f, a * cellHeight
											+ headerHeight * lineSpacingScale + textSize * spacing + titleHeight,
											outsideHolidayTextPaint);
								} else {
									canvas.drawText(((String[]) holidays
											.get(ix))[1], 0, end, b * cellWidth + 5f, a * cellHeight
											+ headerHeight * lineSpacingScale + textSize * spacing + titleHeight,
											outsideEventTextPaint);
								}
							} else {
								if (((String[]) holidays
										.get(ix))[0].equals("V")) {
									canvas.drawText(((String[]) holidays
											.get(ix))[1], b * cellWidth + 5f, a * cellHeight
											+ headerHeight * lineSpacingScale + textSize * spacing + titleHeight,
											outsideHolidayTextPaint);
								} else {
									canvas.drawText(((String[]) holidays
											.get(ix))[1], b * cellWidth + 5f, a * cellHeight
											+ headerHeight * lineSpacingScale + textSize * spacing + titleHeight,
											outsideEventTextPaint);
								}
							}
							countTemp += 1;
							spacing = spacing+0.78f;
						}
						if (!holidayFull) {
							if ((Integer.parseInt(((String[]) holidays
									.get(ix))[4]) < nowJulianDayX10)) {
								keepCurrentHoliday = ix;
							} else {
								holidayFull = true;
							}
							
						}
					} 
					// The event start index stays where it was unless the event pass below runs
					// and moves it.
					keepCurrentEvents = currentEvents;
					if (countTemp <= maxEvents) {

						boolean eventFull = false;
						for (int ix2 = currentEvents; ix2 < events.size(); ix2++) {
							if (countTemp >= maxEvents) {
								for (int ix3 = ix2; ix3 < events.size(); ix3++) {
									if (!(Integer.parseInt(((String[]) events
											.get(ix3))[3]) <= nowJulianDay && Integer.parseInt(((String[]) events.get(ix3))[4]) >= nowJulianDay)) {
										break;
									}
									countTemp++;
								}
								if (countTemp > maxEvents) {
									float lunarFontW = outsideEventTextPaint.measureText(Integer.toString(countTemp));
									canvas.drawLine(b* cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight,
											b* cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight+textSize/1.4f +4,
											columnLinePaint);
									canvas.drawLine(b * cellWidth+cellWidth-lunarFontW-8f,a * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
											b * cellWidth+cellWidth, a * cellHeight+headerHeight + titleHeight+textSize/1.4f + 4,
											columnLinePaint);
									canvas.drawText(Integer.toString(countTemp),
											b*cellWidth+cellWidth-lunarFontW - 4f,
											a*cellHeight+headerHeight + textSize/1.4f + titleHeight ,
											outsideEventTextPaint);

								}
								break;
							}
							if (((String[]) events
									.get(ix2))[2].equals("1")) {
								continue;
							}
							if (Integer.parseInt(((String[]) events
									.get(ix2))[3]) <= nowJulianDay
									&& Integer.parseInt(((String[]) events
											.get(ix2))[4]) >= nowJulianDay) {
								setEventPaint(outsideEventBgPaint, ((String[]) events
										.get(ix2))[0], true);


								canvas.drawRect(2.2f + b * cellWidth, a * cellHeight
										+ headerHeight * lineSpacingScale * spacingScale + textSize * spacing + titleHeight
										+ eventTextPaint.getFontMetrics().ascent, 2 + (b * cellWidth + 2.2f), a
										* cellHeight + headerHeight * lineSpacingScale +
										textSize*  spacing + titleHeight +
										eventTextPaint.getFontMetrics().descent-1,
										outsideEventBgPaint);
								if (outsideEventTextPaint.measureText(((String[]) events
												.get(ix2))[1]) > 3) {
									int end = outsideEventTextPaint.breakText(
											((String[]) events.get(ix2))[1],
											true, cellWidth-4.7f, null);

									if (((String[]) events.get(ix2))[0]
											.equals("V")) {
										canvas.drawText(
												((String[]) events.get(ix2))[1],
												0, end, b * cellWidth + 5f, a
														* cellHeight
														+ headerHeight
														* lineSpacingScale + textSize * spacing
														+ titleHeight,
												outsideHolidayTextPaint);
									} else {
										canvas.drawText(
												((String[]) events.get(ix2))[1],
												0, end, b * cellWidth + 5f, a
														* cellHeight
														+ headerHeight
														* lineSpacingScale + textSize * spacing
														+ titleHeight,
												outsideEventTextPaint);
									}
								} else {
									if (((String[]) events.get(ix2))[0]
											.equals("V")) {
										canvas.drawText(
												((String[]) events.get(ix2))[1],
												b * cellWidth + 5f, a
														* cellHeight
														+ headerHeight
														* lineSpacingScale + textSize * spacing
														+ titleHeight,
												outsideHolidayTextPaint);
									} else {
										canvas.drawText(
												((String[]) events.get(ix2))[1],
												b * cellWidth + 5f, a
														* cellHeight
														+ headerHeight
														* lineSpacingScale + textSize * spacing
														+ titleHeight,
												outsideEventTextPaint);
									}
								}
								countTemp += 1;
								spacing = spacing+0.78f;
							}

							if (!eventFull) {
								if ((Integer.parseInt(((String[]) events
										.get(ix2))[4]) < nowJulianDay)) {
									keepCurrentEvents = ix2;
								}else{
									eventFull = true;
								}
							}
							
						}
					}
					
					// Outlines today when this slot's day and its neighbour month both match
					// today.
					if (Integer.parseInt(dayNumbers[a * 7 + b]) == nowDay
							&& outsideTodayYear == todayYear
							&& outsideTodayMonth == todayMonth) {
						markedToday = true;
						todayIsOutside = true;
						markW = a;
						markH = b;
					}

				}

				// Same lunar-label pass as in drawMonthGrid. Here countTemp is the number of
				// entries actually drawn, so the test is countTemp <= maxEvents.
				if(BaseActivity.configuration.locale.toString().substring(0, 2).equals("ko")){
					LunarDate  lunarDate = new LunarDate();
					int tempCurrent = currentMonth;
					int tempYear = currentYear;
					if(a*7+b < monthGrid.firstDayIndex){
						tempCurrent = currentMonth - 1;
					}else if(a*7+b >= monthGrid.firstDayIndex + monthGrid.dayCount){
						tempCurrent = currentMonth + 1;
					}
					if(tempCurrent < 1){
						tempCurrent = 12;
						tempYear--;
					}else if(tempCurrent > 12){
						tempCurrent = 1;
						tempYear++;
					}
					lunarDate = LunarDate.fromSolar(tempYear,tempCurrent ,Integer.parseInt(dayNumbers[a*7+b]));
					boolean isBreakDay = false;
					boolean isNewMoon = false;

					if((lunarDate.getDay()%5 ==0)){
						isBreakDay=true;
						if(lunarDate.isLeapMonth())isNewMoon=true;
					}
					if((lunarDate.getDay()==1)){
						isBreakDay = true;
						if(lunarDate.isLeapMonth())isNewMoon = true;
					}
					if(isBreakDay){
						if(countTemp <= maxEvents){
							float lunarFontW = lunarPaint.measureText(lunarDate.getMonth()+"."+lunarDate.getDay());
							if(isNewMoon){
								lunarPaint.setUnderlineText(true);
								outsideLunarPaint.setUnderlineText(true);
							}else{
								lunarPaint.setUnderlineText(false);
								outsideLunarPaint.setUnderlineText(false);
							}
							if(a*7+b >= monthGrid.firstDayIndex && a*7+b < monthGrid.firstDayIndex + monthGrid.dayCount){
								canvas.drawText(lunarDate.getMonth()+"."+lunarDate.getDay(),
										b*cellWidth+cellWidth-lunarFontW*1.05f,
										a*cellHeight+headerHeight+textSize/1.77f+titleHeight,lunarPaint);
							}else{
								canvas.drawText(lunarDate.getMonth()+"."+lunarDate.getDay(),
										b*cellWidth+cellWidth-lunarFontW*1.05f,
										a*cellHeight+headerHeight+textSize/1.77f+titleHeight,outsideLunarPaint);
							}

						}
					}
				}
				// the next cell starts scanning where this one's past entries end
				currentEvents = keepCurrentEvents;
				// Carries both scan start points to the next cell in row-major order.
				currentHoliday = keepCurrentHoliday;
			}
		}
		
		// Lines, today's outline and the selection fill are drawn after all cells, in the same
		// order as drawMonthGrid.
		drawGridLines(canvas);
		if (markedToday) {
			drawSelection(canvas, markW, markH, todayIsOutside);
		}
		
		canvas.drawRect(selectionRect, selectionPaint);
	}

	/**
	 * Draws the go-to-today icon at the right of the title bar. onDraw calls it only when the
	 * shown month differs from today's month.
	 */
	private void drawTodayButton(Canvas canvas) {
		int imgMargin = 0;
		float todayFontW = todayLabelPaint.measureText(resources.getString(R.string.today));
		float triangleW = 21 * getResources().getDisplayMetrics().density;
		float todayIconLimit = 45 * getResources().getDisplayMetrics().density;
		float todayIconMargin = getWidth() - (getWidth() - todayFontW - triangleW);
		float butW = todayIconMargin - 1f;

		if(butW < todayIconLimit ){

			float removeAdd = todayIconLimit - butW + triangleW;
		}
		Log.d("calendarMargin", Boolean.toString(titleHeight >= todayIcon.getHeight()));
		// If the title bar is at least as tall as the icon, the icon is centred vertically.
		// Otherwise titleHeight is raised to the icon height, and that new value is then used by
		// touch mapping and later draws until onSizeChanged sets it again.
		if (titleHeight >= todayIcon.getHeight()) {
			imgMargin = (((int) titleHeight - todayIcon.getHeight()) / 2);
			Log.d("calendarMargin", "" + imgMargin);
		} else
			titleHeight = todayIcon.getHeight();
		
		Log.d("todayMargin", "titleHeight: "+titleHeight+
				"  imgMargin: "+imgMargin + " today img height:"+todayIcon.getHeight());
		
		// The same margin is used from the right edge and from the top, so the icon sits equally
		// inset in the corner.
		canvas.drawBitmap(todayIcon, getWidth() - todayIcon.getWidth() - imgMargin,
				imgMargin, null);
	}

	/**
	 * If a cell is highlighted, this makes it transparent again at the pressed cell's position,
	 * redrawing both the old and the new rect. selectionVisible is cleared in every case.
	 */
	public void restoreSelection() {
		if ((selectionVisible) && (downCol != -1) && (downRow != -1)) {
			invalidate(selectionRect);
			selectionPaint.setColor(Color.TRANSPARENT);
			selectedCol = Math.min(Math.max(downCol, 0), 6);
			selectedRow = Math.min(Math.max(downRow, 0), 5);
			weekCellRect(selectedCol, selectedRow, selectionRect);
			invalidate(selectionRect);
		}
		selectionVisible = false;
	}

	/**
	 * The old rect is invalidated before it moves so its highlight is erased, then the new rect is
	 * invalidated so it gets painted. Out-of-range input is clamped: x = 9 becomes column 6 and y
	 * = -1 becomes row 0.
	 */
	private void selectCell(int x, int y) {
		invalidate(selectionRect);
		selectionPaint.setColor(Color.parseColor(selectionColor));
		selectionPaint.setAlpha(170);
		selectedCol = Math.min(Math.max(x, 0), 6);
		selectedRow = Math.min(Math.max(y, 0), 5);
		weekCellRect(selectedCol, selectedRow, selectionRect);
		invalidate(selectionRect);
		selectionVisible = true;
	}

	/**
	 * Mirror of selectCell with a transparent fill, so the cell at the clamped position shows no
	 * highlight after the repaint.
	 */
	private void deselectCell(int x, int y) {
		invalidate(selectionRect);
		selectionPaint.setColor(Color.TRANSPARENT);
		selectedCol = Math.min(Math.max(x, 0), 6);
		selectedRow = Math.min(Math.max(y, 0), 5);
		weekCellRect(selectedCol, selectedRow, selectionRect);
		invalidate(selectionRect);
		selectionVisible = false;
	}

	/**
	 * Month is 1..12. Both fields are static, so every instance switches. Nothing here requests a
	 * redraw, and while initialized is still true the next initDate replaces these values with the
	 * current month.
	 */
	public void setYearMonth(int y, int m) {
		currentYear = y;
		currentMonth = m;
	}

	/**
	 * X positions at press and release. Their difference decides a month swipe on ACTION_UP.
	 */
	float touchDownX = 0.0f, touchUpX = 0.0f;
	/**
	 * Set when a press starts inside the title bar. Title actions fire only when the release is in
	 * the title bar too.
	 */
	boolean titleTouched = false;

	/**
	 * Returns false when a touch maps outside the 42 slots or reaches a null reference, which are
	 * caught below, so such an event is not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchReturn = true;
		
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = event.getX();
				// Presses below the header map to a cell as column = x / cellWidth and row = (y -
				// header - title) / cellHeight. With cellWidth 100, header 50, title 60 and
				// cellHeight 150, a press at (250, 400) selects column 2, row 1. Presses on the
				// weekday band do nothing.
				if (event.getY() >= headerHeight + titleHeight) {
					selectCell((int) (event.getX() / cellWidth),
							(int) ((event.getY() - (headerHeight + titleHeight)) / cellHeight));
					downCol = (int) (event.getX() / cellWidth);
					downRow = (int) ((event.getY() - (headerHeight + titleHeight)) / cellHeight);
					touchActive = true;
				}else if(event.getY() <= titleHeight){
					titleTouched = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Leaving the pressed cell in any direction, or moving up above the grid, drops
				// the highlight. The y check is needed because the int cast truncates toward zero,
				// so a point just above the grid would still give row 0.
				if (((int) (event.getX() / cellWidth)) < downCol
						|| ((int) (event.getX() / cellWidth)) > downCol
						|| ((int) ((event.getY() - (headerHeight + titleHeight)) / cellHeight)) < downRow
						|| ((int) ((event.getY() - (headerHeight + titleHeight)) / cellHeight)) > downRow
						|| event.getY() < headerHeight + titleHeight) {
					touchActive = false;
					deselectCell(downCol, downRow);
	
				} else {
					touchActive = true;
					selectCell(downCol, downRow);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A release in the title bar only counts if the press also started there.
				if(event.getY() <= titleHeight && titleTouched){

					float todayFontW = eventTextPaint.measureText(resources.getString(R.string.today));

					// The today zone is the rightmost todayFontW + 30 px of the title, measured
					// with eventTextPaint. It only reacts when another month is shown. Any other
					// title release calls onTitleTouched.
					if(titleHeight >= event.getY() &&
							(getWidth()-todayFontW-30f)<=event.getX() &&
							event.getX() <= getWidth() - 1 &&
							(todayYear != currentYear || todayMonth != currentMonth)){
						// today icon in the title bar touched
						((Frank) context).goToToday();
					}else{
						((Frank)context).onTitleTouched();
						titleTouched=false;
					}
				}else{
					// A horizontal travel of more than 80 px moves the month: pressing at 300 and
					// releasing at 150 gives 150, which shows the next month. A travel of -150
					// shows the previous month.
					touchUpX = event.getX();
					if (touchDownX - touchUpX > 80) {
						((Frank) context).showNextMonth();
					} else if (touchDownX - touchUpX < -80) {
						((Frank) context).showPreviousMonth();
					}
					// A date is reported only when the finger stayed in the pressed cell. A swipe
					// that ends inside that cell both changes the month and reports the date.
					if (touchActive) {
						deselectCell((int) (event.getX() / cellWidth),
								(int) ((event.getY() - (headerHeight + titleHeight)) / cellHeight));
						// These locals hide the fields of the same name and hold the year and
						// month of the released cell, not today's date.
						int todayYear = currentYear;
						int todayMonth;
						// Slot index from the release point. It decides whether the day belongs to
						// the previous, shown or next month, with the year wrapped at January and
						// December.
						int position = ((int) ((event.getY() - (headerHeight + titleHeight)) / cellHeight)) * 7
								+ ((int) (event.getX() / cellWidth));
						
						if (position < monthGrid.firstDayIndex) {
							todayMonth = currentMonth - 1;
							if (todayMonth <= 0) {
								todayYear--;
								todayMonth = 12;
							}
						} else if (position >= monthGrid.firstDayIndex && position < monthGrid.firstDayIndex + monthGrid.dayCount) {
							todayMonth = currentMonth;
						} else {
							todayMonth = currentMonth + 1;
							if (todayMonth > 12) {
								todayMonth = 1;
								todayYear++;
							}
						}

						((Frank) context)
								.selectDate(
										todayYear,
										todayMonth,
										Integer.parseInt(dayNumbers[
												((int) ((event.getY() - (headerHeight + titleHeight)) / cellHeight)) * 7
												+ ((int) (event.getX() / cellWidth))]));
						touchActive = false;
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e){
			// A release below the last row gives a slot of 42 or more. dayNumbers then throws, and
			// the touch is reported as not handled.
			touchReturn = false;
		} catch (NullPointerException e){
			touchReturn = false;
		}

		return touchReturn;
	}

	/**
	 * Layout metrics in pixels from the new size. Portrait uses h/16.2 for the title, h/19 for the
	 * header and h/24 for text, with 3 labels per cell. Landscape uses h/12, h/14.4 and h/18.6,
	 * with 2 labels. With h = 1000 in portrait, the title is about 61.7, the header 52.6 and each
	 * of the six rows about 147.6.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Seven equal columns; widths stay fractional and are truncated only where a Rect is
		// built.
		cellWidth = (w / 7f);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			titleHeight = (h / 16.2f);
			headerHeight = (h / 19f);
			textSize = h / 24.0f;
			maxEvents = 3;
		} else {
			titleHeight = (h / 6f)/2;
			headerHeight = (h / 6f) /2.4f;
			textSize = (h / 6f) /3.1f;
			maxEvents = 2;
		}

		// The six rows share whatever height is left under the title and header, so the last row
		// ends at the view's bottom edge.
		cellHeight = ((h - (headerHeight + titleHeight)) / 6f);
		// Recomputes the highlight rect for the stored cell so it follows the new cell size.
		weekCellRect(selectedCol, selectedRow, selectionRect);
	}

	/**
	 * Order matters here. applyTheme needs textSize from onSizeChanged, and initDate has to run
	 * before the renderers and the today-button check, which read currentYear, currentMonth,
	 * todayYear and todayMonth.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Paints and the icon are rebuilt on every frame from the stored preference.
		applyTheme();
		updateScale();
		initDate();
		switch (viewMode) {
		case 0:
			drawMonthGrid(canvas);
			break;

		case 1:
			drawMonthGridWithHolidays(canvas);
			break;
		default:
			break;
		}
	
		// Drawn last so the icon sits over the title text. It appears only when another month than
		// today's is shown.
		if ((todayYear != currentYear) || (todayMonth != currentMonth)) {
			drawTodayButton(canvas);
		}
	}

	/**
	 * Sets the colour bar paint from the event's colour key. A colour of 0 gets alpha 0, so no bar
	 * shows. Outside-month bars get alpha 120; other bars keep the alpha of the returned colour.
	 */
	private void setEventPaint(Paint paint, String color, boolean outside) {
		int c = strings.getEventColor(context, color);
		paint.setColor(c);
		if (c == 0) {
			paint.setAlpha(0);
		} else {
			if (outside) {
				paint.setAlpha(120);
			}
		}
	}

	/**
	 * Fills each column of the weekday band with the Sunday, Saturday or weekday background. In
	 * some themes these paints are transparent.
	 */
	protected void drawWeekdayBackground(Canvas canvas) {
		Rect rect = new Rect();
		for (int col = 0; col < 7; col++) {
			gridCellRect(col, 0, rect);
			if (col == 0) {
				canvas.drawRect(rect, sundayBgPaint);
			} else if (col == 6) {
				canvas.drawRect(rect, saturdayBgPaint);
			} else {
				canvas.drawRect(rect, weekdayBgPaint);
			}
		}
	}

	/**
	 * The row is added to titleHeight rather than multiplied by a height. With row 0, as
	 * drawWeekdayBackground passes, the rect covers the header band from titleHeight to
	 * titleHeight + headerHeight.
	 */
	private void gridCellRect(int col, int row, Rect dest) {
		dest.set((int) (col * cellWidth), (int) (row + titleHeight), (int) (col
				* cellWidth + cellWidth), (int) (row + headerHeight + titleHeight));
	}

	/**
	 * Pixel bounds of grid cell (col, row), truncated to int. With cellWidth 100, cellHeight
	 * 147.6, header 52.6 and title 61.7, cell (2, 1) spans x 200..300 and y 261..409.
	 */
	private void weekCellRect(int col, int row, Rect dest) {
		dest.set((int) (col * cellWidth),
				(int) (row * cellHeight + headerHeight + titleHeight),
				(int) (col * cellWidth + cellWidth),
				(int) (row * cellHeight + cellHeight + headerHeight + titleHeight));
	}

	/**
	 * ArrayList.clone copies only the lists, so the String[] entries stay shared with the caller.
	 * Neither argument may be null, and the new entries appear at the next draw.
	 */
	public void setEvents(ArrayList events, ArrayList holidays) {
		this.events = (ArrayList) events.clone();
		this.holidays = (ArrayList) holidays.clone();

	}

	/**
	 * Keeps the caller's array itself, so later changes to it show at the next draw. Null is
	 * allowed and draws no labels.
	 */
	public void setEventTable(String[][] eventTable) {
		this.eventRows = eventTable;
	}
}
