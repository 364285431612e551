/*
 * Draws a month calendar as a custom Android view: a title row with the month name, a row of
 * weekday names, and a six-by-seven day grid holding event titles, optional lunar dates and a
 * today marker. Touches become selection, swipe, title and date callbacks on the hosting Frank
 * context. onSizeChanged sets the cell geometry, then each onDraw re-reads the theme, the
 * orientation scale and today's date and draws one of two modes chosen by viewMode. Mode 0 walks
 * the String[][] given to setEventData; mode 1 walks the two lists given to setEventLists. The
 * displayed year and month are static, so every instance shows the same month.
 */
package my.Frank;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import my.Frank.util.CalendarHelper;

public class CalendarView2 extends View
{

	/**
	 * Rectangle of the pressed cell. selectCell and deselectCell invalidate it before and after
	 * moving it, and each draw pass fills it with clearPaint as the press overlay.
	 */
	private final Rect dirtyRect = new Rect();

	/**
	 * Cell of the last touch-down inside the grid; -1 until the first such touch, which
	 * clearSelection checks before clearing anything.
	 */
	private int touchCol = -1;
	private int touchRow = -1;
	/**
	 * True while a press inside the grid is still over the cell where it started; ACTION_UP
	 * reports a date only while this holds.
	 */
	private boolean touchActive = false;
	/**
	 * Overlay paint for dirtyRect: transparent when nothing is pressed, the theme's highlightColor
	 * at alpha 170 while a cell is pressed.
	 */
	Paint clearPaint = new Paint();
	Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint weekdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint sundayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint saturdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint selectedDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint selectedSaturdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint otherMonthDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint eventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint holidayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint eventBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint otherMonthEventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint otherMonthHolidayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint otherMonthBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint todayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint lunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint otherMonthLunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint titleBgPaint = new Paint();
	Paint weekBgPaint = new Paint();
	Paint sundayBgPaint = new Paint();
	Paint saturdayBgPaint = new Paint();
	Paint selectedBgPaint = new Paint();
	Paint saturdayCellBgPaint = new Paint();
	Paint cellBgPaint = new Paint();
	Paint otherCellBgPaint = new Paint();
	Paint selectionBorderPaint = new Paint();
	Paint selectionBorderAltPaint = new Paint();
	Paint horizontalLinePaint = new Paint();
	Paint verticalLinePaint = new Paint();
	Paint bottomLinePaint = new Paint();
	Paint topLinePaint = new Paint();
	Paint headerLinePaint = new Paint();
	Paint todayBorderPaint = new Paint();
	/**
	 * Static, so only the first draw in the process copies today's year and month into the
	 * displayed month; later draws, in any instance, only refresh today's date.
	 */
	public static boolean firstRun = true;
	/**
	 * Written by applyThemePalette and parsed by selectCell for the press overlay color.
	 */
	String highlightColor = "#FFFFFF";
	/**
	 * 0 draws from eventData through drawMonthGrid, 1 draws from the two lists through
	 * drawMonthWithEventLists; any other value draws only the today button.
	 */
	public int viewMode = 0;
	/**
	 * Lists of String[] rows used only in mode 1. eventList rows hold a color or "V", a title, a
	 * "1" hide flag, and a first and a last Julian day. anniversaryList rows hold the same first
	 * three fields and a start and end on a scale ten times the Julian day.
	 */
	ArrayList eventList = new ArrayList();
	ArrayList anniversaryList = new ArrayList();
	/**
	 * Clamped to 0..6 and 0..5 so the overlay rectangle always lies inside the grid.
	 */
	private int selectedCol;
	private int selectedRow;
	/**
	 * Whether the press overlay is currently painted; clearSelection acts only while it is true.
	 */
	private boolean selectionShown = false;
	private int savedMode = 0;
	/**
	 * X positions of the last press and release; their difference decides whether a horizontal
	 * swipe happened.
	 */
	float touchDownX = 0.0F;
	float touchUpX = 0.0F;
	/**
	 * Set when a press starts in the title row, so that only a press that also ends there counts
	 * as a title tap.
	 */
	boolean titleTouched = false;
	/**
	 * Mode 0 event rows: month number, day label, color or "V", title, and a "1" hide flag.
	 * drawMonthGrid reads them with one forward cursor across the 42 cells, so rows must come in
	 * the same order as the cells they belong to, from the leading days of the previous month
	 * through the trailing days of the next.
	 */
	private String[][] eventData;
	/**
	 * Pixel sizes set in onSizeChanged; drawTodayButton can also enlarge titleHeight and recompute
	 * cellHeight when the icon is taller than the title row.
	 */
	private float cellHeight;
	private float cellWidth;
	private float weekHeaderHeight, titleHeight;
	/**
	 * Built anew on every draw. onTouchEvent reads its firstDayIndex and dayCount, so it is null
	 * until the first draw.
	 */
	private HolidayCalendar monthLayout;
	/**
	 * Static and 1-based (1 to 12), shared by all instances; written by updateCurrentDate on the
	 * first draw and by setDisplayedMonth.
	 */
	private static int displayYear, displayMonth;
	/**
	 * Today's year and month, refreshed on every draw; comparing them with the displayed month
	 * decides the today button and the today outline.
	 */
	private int todayYear, todayMonth;
	Resources resources;
	Context context;
	float textSize, textScale, spacingScale;
	/**
	 * Number of rows in eventData, recomputed on each mode 0 draw; 0 when no data was set.
	 */
	public int eventCount;
	/**
	 * Event lines allowed per cell before the overflow count appears: 3 in portrait and 2 in
	 * landscape, set in onSizeChanged.
	 */
	int maxEventsPerCell;
	private CalendarHelper calendarHelper;
	/**
	 * Day numbers as strings for the grid cells, indexed by row * 7 + col, refilled on each draw
	 * and read by touch handling to report the tapped day.
	 */
	String[] dayLabels;
	/**
	 * Icon drawn at the right of the title row when another month is displayed; chosen per theme
	 * in applyThemePalette.
	 */
	Bitmap todayIcon;

	/**
	 * Focusable in touch mode so the view keeps getting touch events. Paint colors and sizes are
	 * set later by applyThemePalette on each draw, where they can use the textSize computed in
	 * onSizeChanged.
	 */
	public CalendarView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		clearPaint.setColor(Color.TRANSPARENT);
		// Supplies event colors, the month title, the weekday names and the Julian day numbers
		// used by both drawing modes.
		calendarHelper = new CalendarHelper(context);
		resources = getResources();

	}

	/**
	 * 星期标题格子的矩形框
	 */
	private void getHeaderCellRect(int col, int row, Rect out)
	{
		// The row argument is added rather than multiplied, so only row 0, the only value passed,
		// yields the header strip from titleHeight to titleHeight plus weekHeaderHeight.
		out.set((int) (col * cellWidth), (int) (row + titleHeight), (int) (col * cellWidth + cellWidth),
				(int) (row + weekHeaderHeight + titleHeight));//row==0
	}

	/**
	 * Outlines a grid cell with the theme's border paint; the alternate paint marks today when it
	 * falls among the leading or trailing days of a neighbouring month. The right and bottom edges
	 * stop one pixel short so the outline stays inside the cell.
	 */
	private void drawCellHighlight(Canvas canvas, int row, int col, boolean isOtherMonth)
	{
		if(isOtherMonth)
		{
			canvas.drawRect(col * cellWidth, row * cellHeight + weekHeaderHeight + titleHeight, (col + 1) * cellWidth - 1,
					(row + 1) * cellHeight + weekHeaderHeight + titleHeight - 1, selectionBorderAltPaint);
		}
		else
		{
			canvas.drawRect(col * cellWidth, row * cellHeight + weekHeaderHeight + titleHeight, (col + 1) * cellWidth - 1,
					(row + 1) * cellHeight + weekHeaderHeight + titleHeight - 1, selectionBorderPaint);
		}
	}

	/**
	 * Resolves an event's color field through calendarHelper and applies it to the bar paint. A
	 * resolved color of 0 makes the bar fully invisible; otherwise applyAlpha dims bars in
	 * neighbour-month cells to alpha 120 of 255.
	 */
	private void applyEventColor(Paint paint, String colorHex, boolean applyAlpha)
	{
		int color = calendarHelper.resolveColor(context, colorHex);
		paint.setColor(color);
		if(color == 0)
			paint.setAlpha(0);
		else if(applyAlpha)
			paint.setAlpha(120);
	}

	/**
	 * Sets the multiplier on weekHeaderHeight that places day numbers and event lines, and the
	 * extra factor on the color bar top. The day number baseline, row * cellHeight +
	 * weekHeaderHeight * textScale + titleHeight, sits 0.75 * weekHeaderHeight below the row's top
	 * edge in portrait; with weekHeaderHeight 85.3 that is about 64 px.
	 */
	private void updateScaleForOrientation()
	{
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			textScale = 1.75f;
			spacingScale = 1.04f;
		}
		else
		{
			textScale = 1.7f;
			spacingScale = 1.04f;
		}
	}

	/**
	 * Moves the press overlay: the old rectangle is invalidated first so its overlay gets erased,
	 * then the clamped cell's rectangle is computed and invalidated so the next draw paints it. A
	 * touch just past the right edge gives column 7, which is clamped to 6.
	 */
	private void selectCell(int col, int row)
	{
		invalidate(dirtyRect);
		// Parsed on every press, so a highlightColor changed by applyThemePalette takes effect at
		// once.
		clearPaint.setColor(Color.parseColor(highlightColor));
		clearPaint.setAlpha(170);
		selectedCol = Math.min(Math.max(col, 0), 6);
		selectedRow = Math.min(Math.max(row, 0), 5);
		getCellRect(selectedCol, selectedRow, dirtyRect);
		invalidate(dirtyRect);
		selectionShown = true;

	}

	/**
	 * 用于点击时候颜色变化，同时封装一个矩形框
	 * 
	 * @param col
	 *            列
	 * @param row
	 *            行
	 * @param out
	 *            矩形框
	 */
	private void getCellRect(int col, int row, Rect out)
	{

		// With cellWidth 100, cellHeight 120, weekHeaderHeight 40 and titleHeight 50, column 2 row
		// 1 gives left 200, top 210, right 300, bottom 330; the values are truncated to whole
		// pixels.
		out.set((int) (col * cellWidth), (int) (row * cellHeight + weekHeaderHeight + titleHeight), (int) (col
				* cellWidth + cellWidth), (int) (row * cellHeight + cellHeight + weekHeaderHeight + titleHeight));
	}

	/**
	 * Reads the "widgetTheme" preference, default 1, and sets every paint: 2, 0 and every other
	 * value each select their own palette. Because onDraw calls this on every pass, a newly saved
	 * theme shows on the next redraw, and text sizes follow the latest textSize.
	 */
	private void applyThemePalette()
	{

		int theme = context.getSharedPreferences("preference", 0).getInt("widgetTheme", 1);

		if(theme == 2)
		{

			topLinePaint.setColor(Color.parseColor("#d0d0d0"));
			topLinePaint.setColor(Color.TRANSPARENT);
			topLinePaint.setStrokeWidth(2);
			headerLinePaint.setColor(Color.parseColor("#33b5e5"));
			// The header line width is multiplied by display density, so it stays one
			// density-independent pixel thick on any screen.
			headerLinePaint.setStrokeWidth(1 * resources.getDisplayMetrics().density);

			bottomLinePaint.setColor(Color.parseColor("#d0d0d0"));
			bottomLinePaint.setStrokeWidth(2);
			horizontalLinePaint.setColor(Color.parseColor("#d0d0d0"));
			verticalLinePaint.setColor(Color.parseColor("#d0d0d0"));

			titlePaint.setColor(Color.parseColor("#323232"));//标题字体颜色
			titlePaint.setTextSize(this.textSize * 1);//文字大小
			weekdayPaint.setColor(Color.parseColor("#323232"));
			weekdayPaint.setTextSize(this.textSize * 0.8f);
			sundayPaint.setColor(Color.parseColor("#df4d15"));
			sundayPaint.setTextSize(this.textSize * 0.8f);
			saturdayPaint.setColor(Color.parseColor("#569cca"));
			saturdayPaint.setTextSize(this.textSize * 0.8f);
			selectedDayPaint.setColor(Color.parseColor("#ef5d25"));
			selectedSaturdayPaint.setColor(Color.parseColor("#569cca"));
			dayPaint.setColor(Color.parseColor("#4b4c4e"));
			dayPaint.setTextSize(this.textSize / 2);
			eventTextPaint.setColor(Color.parseColor("#4b4c4e"));
			holidayTextPaint.setColor(Color.parseColor("#ef5d25"));
			otherMonthDayPaint.setColor(Color.parseColor("#222222"));
			otherMonthDayPaint.setAlpha(50);
			otherMonthEventPaint.setColor(Color.parseColor("#A1A1A1"));
			otherMonthEventPaint.setAlpha(70);
			otherMonthHolidayPaint.setColor(Color.parseColor("#ef5d25"));
			otherMonthHolidayPaint.setAlpha(50);
			otherMonthBgPaint.setColor(Color.RED);
			otherMonthBgPaint.setAlpha(50);
			lunarPaint.setColor(Color.parseColor("#909090"));
			lunarPaint.setTextSize(this.textSize / 2.1f);
			otherMonthLunarPaint.setColor(Color.parseColor("#909090"));
			otherMonthLunarPaint.setTextSize(this.textSize / 2.1f);
			otherMonthLunarPaint.setAlpha(140);
			titleBgPaint.setColor(Color.parseColor("#fafafa"));//标题区域，背影色

			weekBgPaint.setColor(Color.parseColor("#fafafa"));
			sundayBgPaint.setColor(Color.parseColor("#fafafa"));
			saturdayBgPaint.setColor(Color.parseColor("#fafafa"));
			saturdayCellBgPaint.setColor(Color.parseColor("#559bc9"));
			saturdayCellBgPaint.setAlpha(30);
			saturdayCellBgPaint.setColor(Color.TRANSPARENT);
			selectedBgPaint.setColor(Color.parseColor("#db4c14"));
			selectedBgPaint.setAlpha(30);
			selectedBgPaint.setColor(Color.TRANSPARENT);
			cellBgPaint.setColor(Color.TRANSPARENT);
			otherCellBgPaint.setColor(Color.parseColor("#fafafa"));
			selectionBorderPaint.setColor(Color.parseColor("#ee0000"));
			selectionBorderPaint.setStyle(Paint.Style.STROKE);
			selectionBorderPaint.setStrokeWidth(2);
			selectionBorderAltPaint.setColor(Color.parseColor("#ee0000"));
			selectionBorderAltPaint.setAlpha(110);
			selectionBorderAltPaint.setStyle(Paint.Style.STROKE);
			selectionBorderAltPaint.setStrokeWidth(2);

			highlightColor = "#53d5ff";//选中颜色
			todayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_action_go_to_today_light);
		}
		else if(theme == 0)
		{

			topLinePaint.setColor(Color.TRANSPARENT);
			headerLinePaint.setColor(Color.parseColor("#33b5e5"));
			bottomLinePaint.setColor(Color.parseColor("#3c3c3c"));
			horizontalLinePaint.setColor(Color.parseColor("#262626"));
			verticalLinePaint.setColor(Color.TRANSPARENT);
			titlePaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			titlePaint.setTextSize(this.textSize * 1.2f);
			dayPaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			weekdayPaint.setColor(Color.parseColor("#FEFEFE"));
			weekdayPaint.setTextSize(this.textSize * 0.8f);
			sundayPaint.setColor(Color.parseColor("#FF4545"));
			sundayPaint.setTextSize(this.textSize * 0.85f);
			saturdayPaint.setColor(Color.parseColor("#A6B8e4"));
			saturdayPaint.setTextSize(this.textSize * 0.85f);
			selectedDayPaint.setColor(Color.parseColor("#FF4545"));
			selectedSaturdayPaint.setColor(Color.parseColor("#A6B8e4"));
			eventTextPaint.setColor(Color.parseColor("#E1E1E1"));
			holidayTextPaint.setColor(Color.parseColor("#FF4545"));
			otherMonthDayPaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			otherMonthDayPaint.setAlpha(120);
			otherMonthEventPaint.setColor(Color.parseColor("#E1E1E1"));
			otherMonthEventPaint.setAlpha(120);
			otherMonthHolidayPaint.setColor(Color.parseColor("#FF4545"));
			otherMonthHolidayPaint.setAlpha(120);
			otherMonthBgPaint.setColor(Color.RED);
			otherMonthBgPaint.setAlpha(120);
			lunarPaint.setColor(Color.parseColor("#AAAAAA"));
			lunarPaint.setTextSize(this.textSize / 2.1f);
			otherMonthLunarPaint.setColor(Color.parseColor("#AAAAAA"));
			otherMonthLunarPaint.setTextSize(this.textSize / 2.1f);
			otherMonthLunarPaint.setAlpha(140);
			titleBgPaint.setColor(Color.TRANSPARENT);
			sundayBgPaint.setColor(Color.parseColor("#FF4545"));
			sundayBgPaint.setAlpha(75);
			sundayBgPaint.setColor(Color.TRANSPARENT);
			saturdayBgPaint.setColor(Color.parseColor("#A6B8D4"));
			saturdayBgPaint.setAlpha(75);
			saturdayBgPaint.setColor(Color.TRANSPARENT);
			weekBgPaint.setColor(Color.parseColor("#EEEEEE"));
			weekBgPaint.setAlpha(63);
			weekBgPaint.setColor(Color.TRANSPARENT);
			selectedBgPaint.setColor(Color.parseColor("#FF4545"));
			selectedBgPaint.setAlpha(32);
			selectedBgPaint.setColor(Color.TRANSPARENT);
			saturdayCellBgPaint.setColor(Color.parseColor("#A6B8D4"));
			saturdayCellBgPaint.setAlpha(32);
			saturdayCellBgPaint.setColor(Color.TRANSPARENT);
			cellBgPaint.setColor(Color.parseColor("#EEEEEE"));
			cellBgPaint.setAlpha(18);
			cellBgPaint.setColor(Color.TRANSPARENT);
			otherCellBgPaint.setColor(Color.TRANSPARENT);
			selectionBorderPaint.setColor(Color.parseColor("#33b5e5"));
			selectionBorderPaint.setStyle(Paint.Style.STROKE);
			selectionBorderPaint.setStrokeWidth(1);
			selectionBorderAltPaint.setColor(Color.parseColor("#33b5e5"));
			selectionBorderAltPaint.setAlpha(170);
			selectionBorderAltPaint.setStyle(Paint.Style.STROKE);
			selectionBorderAltPaint.setStrokeWidth(2);
			todayBorderPaint.setColor(Color.parseColor("#999999"));
			todayBorderPaint.setStyle(Paint.Style.STROKE);
			todayBorderPaint.setStrokeWidth(2);

			highlightColor = "#FFFFFF";//选中颜色
			todayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_action_go_to_today);
		}
		else
		{

			topLinePaint.setColor(Color.TRANSPARENT);
			headerLinePaint.setColor(Color.parseColor("#5c5c5c"));
			bottomLinePaint.setColor(Color.parseColor("#5c5c5c"));
			horizontalLinePaint.setColor(Color.parseColor("#5c5c5c"));
			verticalLinePaint.setColor(Color.parseColor("#5c5c5c"));
			titlePaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			titlePaint.setTextSize(this.textSize * 1.2f);
			dayPaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			weekdayPaint.setColor(Color.parseColor("#AAAAAA"));
			weekdayPaint.setTextSize(this.textSize * 0.8f);
			sundayPaint.setColor(Color.parseColor("#FF4545"));
			sundayPaint.setTextSize(this.textSize * 0.8f);
			saturdayPaint.setColor(Color.parseColor("#A6B8D4"));
			saturdayPaint.setTextSize(this.textSize * 0.8f);
			selectedDayPaint.setColor(Color.parseColor("#FF4545"));
			selectedSaturdayPaint.setColor(Color.parseColor("#A6B8D4"));
			eventTextPaint.setColor(Color.parseColor("#E1E1E1"));
			holidayTextPaint.setColor(Color.parseColor("#FF4545"));
			otherMonthDayPaint.setColor(getResources().getColor(R.color.puzzle_foreground));
			otherMonthDayPaint.setAlpha(120);
			otherMonthEventPaint.setColor(Color.parseColor("#E1E1E1"));
			otherMonthEventPaint.setAlpha(120);
			otherMonthHolidayPaint.setColor(Color.parseColor("#FF4545"));
			otherMonthHolidayPaint.setAlpha(120);
			otherMonthBgPaint.setColor(Color.RED);
			otherMonthBgPaint.setAlpha(120);
			lunarPaint.setColor(Color.parseColor("#AAAAAA"));
			lunarPaint.setTextSize(this.textSize / 2.1f);
			otherMonthLunarPaint.setColor(Color.parseColor("#AAAAAA"));
			otherMonthLunarPaint.setTextSize(this.textSize / 2.1f);
			otherMonthLunarPaint.setAlpha(140);
			titleBgPaint.setColor(Color.TRANSPARENT);
			sundayBgPaint.setColor(Color.TRANSPARENT);
			saturdayBgPaint.setColor(Color.TRANSPARENT);
			weekBgPaint.setColor(Color.TRANSPARENT);
			selectedBgPaint.setColor(Color.parseColor("#EEEEEE"));
			selectedBgPaint.setAlpha(19);
			saturdayCellBgPaint.setColor(Color.parseColor("#EEEEEE"));
			saturdayCellBgPaint.setAlpha(19);
			cellBgPaint.setColor(Color.parseColor("#EEEEEE"));
			cellBgPaint.setAlpha(19);
			otherCellBgPaint.setColor(Color.TRANSPARENT);
			selectionBorderPaint.setColor(Color.parseColor("#33b5e5"));
			selectionBorderPaint.setStyle(Paint.Style.STROKE);
			selectionBorderPaint.setStrokeWidth(2);
			selectionBorderAltPaint.setColor(Color.parseColor("#33b5e5"));
			selectionBorderAltPaint.setAlpha(170);
			selectionBorderAltPaint.setStyle(Paint.Style.STROKE);
			selectionBorderAltPaint.setStrokeWidth(1);
			todayBorderPaint.setColor(getResources().getColor(R.color.puzzle_hilite));
			todayBorderPaint.setStyle(Paint.Style.STROKE);
			todayBorderPaint.setStrokeWidth(2);

			highlightColor = "#FFFFFF";//选中颜色
			todayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_action_go_to_today);
		}

		// Settings after the branches apply to every theme: text sizes as fractions of textSize,
		// alignments, and the shared typeface. With textSize 40, day numbers get 40 px, event
		// titles 40 / 1.4 ≈ 28.6 px, the today label about 30.8 px, and lunar labels (set above)
		// about 19 px.
		todayLabelPaint.setTextSize(this.textSize / 1.3f);
		todayLabelPaint.setTextAlign(Paint.Align.LEFT);
		todayLabelPaint.setColor(Color.parseColor("#E1E1E1"));
		todayLabelPaint.setTypeface(BaseActivity.typeface);
		weekdayPaint.setTextAlign(Paint.Align.CENTER);//周几居中显示
		sundayPaint.setTextAlign(Paint.Align.CENTER);
		saturdayPaint.setTextAlign(Paint.Align.CENTER);
		dayPaint.setTextSize(this.textSize);
		dayPaint.setTextAlign(Paint.Align.LEFT);
		selectedDayPaint.setTextSize(this.textSize);
		selectedDayPaint.setTextAlign(Paint.Align.LEFT);
		selectedSaturdayPaint.setTextSize(this.textSize);
		selectedSaturdayPaint.setTextAlign(Paint.Align.LEFT);
		otherMonthDayPaint.setTextSize(this.textSize);
		otherMonthDayPaint.setTextAlign(Paint.Align.LEFT);
		eventTextPaint.setTextSize(this.textSize / 1.4f);
		eventTextPaint.setTextAlign(Paint.Align.LEFT);
		holidayTextPaint.setTextSize(this.textSize / 1.4f);
		holidayTextPaint.setTextAlign(Paint.Align.LEFT);
		eventBgPaint.setTextAlign(Paint.Align.CENTER);
		otherMonthEventPaint.setTextSize(this.textSize / 1.4f);
		otherMonthEventPaint.setTextAlign(Paint.Align.LEFT);
		otherMonthHolidayPaint.setTextSize(this.textSize / 1.4f);
		otherMonthHolidayPaint.setTextAlign(Paint.Align.LEFT);
		otherMonthBgPaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTypeface(BaseActivity.typeface);
		dayPaint.setTypeface(BaseActivity.typeface);
		weekdayPaint.setTypeface(BaseActivity.typeface);
		sundayPaint.setTypeface(BaseActivity.typeface);
		saturdayPaint.setTypeface(BaseActivity.typeface);
		selectedDayPaint.setTypeface(BaseActivity.typeface);
		selectedSaturdayPaint.setTypeface(BaseActivity.typeface);
		eventTextPaint.setTypeface(BaseActivity.typeface);
		holidayTextPaint.setTypeface(BaseActivity.typeface);
		otherMonthDayPaint.setTypeface(BaseActivity.typeface);
		otherMonthDayPaint.setTypeface(BaseActivity.typeface);
		otherMonthEventPaint.setTypeface(BaseActivity.typeface);
		otherMonthHolidayPaint.setTypeface(BaseActivity.typeface);
		otherMonthBgPaint.setTypeface(BaseActivity.typeface);
	}

	/**
	 * Same steps as selectCell but with a transparent overlay, so the next draw of that rectangle
	 * shows no highlight; selectionShown becomes false.
	 */
	private void deselectCell(int col, int row)
	{
		invalidate(dirtyRect);
		clearPaint.setColor(Color.TRANSPARENT);
		selectedCol = Math.min(Math.max(col, 0), 6);
		selectedRow = Math.min(Math.max(row, 0), 5);
		getCellRect(selectedCol, selectedRow, dirtyRect);
		invalidate(dirtyRect);
		selectionShown = false;
	}

	/**
	 * Mode 0 drawing: header, then each of the 42 cells with its day number, eventData rows and
	 * optional lunar date, then grid lines, the today outline, and the press overlay last so it
	 * sits on top.
	 */
	private void drawMonthGrid(Canvas canvas)
	{

		Rect rectDayCellBg = new Rect();
		// Forward cursor into eventData. It never moves back, and each cell only consumes rows at
		// the cursor that match it, so a row out of order holds up every later row.
		int idx = 0;
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
		int todayDate = now.get(Calendar.DATE);
		if(eventData != null)
		{
			// Without data eventCount is 0, which keeps every cursor check below from touching the
			// null array.
			eventCount = eventData.length;
		}
		else
		{
			eventCount = 0;
		}

		int previousDisplayMonth = 0;
		int nextDisplayMonth = 0;
		// Month numbers for the leading and trailing grid days, wrapping around the year: for
		// month 1 the previous is 12 and the next 2; for month 12 they are 11 and 1. They are used
		// to match neighbour-month rows.
		if(displayMonth - 1 < 1)
		{
			previousDisplayMonth = 12;
			nextDisplayMonth = 2;
		}
		else if(displayMonth + 1 > 12)
		{
			nextDisplayMonth = 1;
			previousDisplayMonth = displayMonth - 1;
		}
		else
		{
			previousDisplayMonth = displayMonth - 1;
			nextDisplayMonth = displayMonth + 1;
		}

		// Header cell backgrounds go first so the weekday names are painted over them.
		drawWeekdayBackgrounds(canvas);//背景色绘制

		// Weekday names are center-aligned, so drawing them at half a cell width into each column
		// centers them.
		float halfCellWidth = cellWidth / 2;
		HolidayCalendar hc = new HolidayCalendar();
		monthLayout = hc;
		dayLabels = hc.getDayLabels(displayYear, displayMonth);//显示月全部日
		// The title strip spans the full display width rather than only the view width.
		canvas.drawRect(0, 0, resources.getDisplayMetrics().widthPixels, titleHeight, titleBgPaint);//标题框
		Paint.FontMetrics useTitlePaint = titlePaint.getFontMetrics();

		String calMonth = calendarHelper.formatMonthTitle(displayYear, displayMonth);//calendar显示月
		// Vertical centering: ascent is negative, so subtracting half of ascent plus descent from
		// titleHeight / 2 puts the middle of the glyphs on the middle of the title row.
		canvas.drawText(calMonth, 0, titleHeight / 2 - (useTitlePaint.ascent + useTitlePaint.descent) / 2, titlePaint);

		Paint.FontMetrics useFontMetrics = dayPaint.getFontMetrics();
		// Index 0 is painted with the Sunday paint and index 6 with the Saturday paint, so the
		// names must start on Sunday.
		String[] weekDay = calendarHelper.getWeekdayNames();
		for(int i = 0; i < 7; i++)
		{
			if(i == 0)
			{
				canvas.drawText(weekDay[i], i * cellWidth + halfCellWidth, weekHeaderHeight / 2
						- (useFontMetrics.ascent + useFontMetrics.descent) / 2 + titleHeight, sundayPaint);
			}
			else if(i == 6)
			{
				canvas.drawText(weekDay[i], i * cellWidth + halfCellWidth, weekHeaderHeight / 2
						- (useFontMetrics.ascent + useFontMetrics.descent) / 2 + titleHeight, saturdayPaint);
			}
			else
			{
				canvas.drawText(weekDay[i], i * cellWidth + halfCellWidth, weekHeaderHeight / 2
						- (useFontMetrics.ascent + useFontMetrics.descent) / 2 + titleHeight, weekdayPaint);
			}
		}

		// Cell of today's date when it is visible; currentMonthHighlight tells whether it lies in
		// the displayed month or in a neighbour month.
		int todayRow = -1;
		int todayCol = -1;
		boolean currentMonthHighlight = false;
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 7; col++)
			{
				// Cells from firstDayIndex up to firstDayIndex + dayCount belong to the displayed
				// month; with firstDayIndex 3 and 30 days these are indexes 3 to 32. textRow
				// counts lines written in the cell, and the lunar label below reads it to decide
				// whether there is room.
				int textRow;
				//firstDayIndex为本月1日所在位置，dayCount为本月天数
				if(row * 7 + col >= monthLayout.firstDayIndex
						&& row * 7 + col < (monthLayout.firstDayIndex + monthLayout.dayCount))
				{
					//得到当前的日期，给数字加上高亮显示
					if((Integer.parseInt(dayLabels[row * 7 + col]) == todayDate) && (todayYear == displayYear)
							&& todayMonth == displayMonth)
					{
						// Only an in-month cell with today's number, while today's month is
						// displayed, gets the main border paint.
						currentMonthHighlight = true;
						todayRow = row;
						todayCol = col;
					}

					// textRow starts at 1 here, so textRow - 1 is the number of event lines drawn;
					// xOffset is the baseline of the next line in units of textSize.
					textRow = 1;
					float xOffset = 0.78f;
					// Columns other than Sunday get the plain look unless the row at the cursor is
					// this day's "V" row; Sundays and such holidays use the highlight background
					// and day paint. Only the row at the cursor is checked, so a "V" row counts
					// only when it is the first row of its day. The idx >= eventCount test comes
					// first so no index past the array is read.
					if((col != 0)
							&& (idx >= eventCount || !(eventData[idx][2].equals("V"))
									|| !(eventData[idx][1].equals(dayLabels[row * 7 + col])) || !(eventData[idx][0]
									.equals(Integer.toString(displayMonth)))))
					{
						// The Saturday column has its own cell background and number paint.
						if(col == 6)
						{
							getCellRect(col, row, rectDayCellBg);
							canvas.drawRect(rectDayCellBg, saturdayCellBgPaint);
							// Day numbers are inset 2.5 px from the cell's left edge;
							// neighbour-month numbers use 3.0 px.
							canvas.drawText(dayLabels[row * 7 + col], col * cellWidth + 2.5f, row * cellHeight
									+ weekHeaderHeight * textScale + titleHeight, selectedSaturdayPaint);//画具体日
						}
						else
						{
							getCellRect(col, row, rectDayCellBg);
							canvas.drawRect(rectDayCellBg, cellBgPaint);
							canvas.drawText(dayLabels[row * 7 + col], col * cellWidth + 2.5f, row * cellHeight
									+ weekHeaderHeight * textScale + titleHeight, dayPaint);
						}
					}
					else
					{
						getCellRect(col, row, rectDayCellBg);
						canvas.drawRect(rectDayCellBg, selectedBgPaint);//周日或节假日
						canvas.drawText(dayLabels[row * 7 + col], col * cellWidth + 2.5f, row * cellHeight
								+ weekHeaderHeight * textScale + titleHeight, selectedDayPaint);
					}

					// Draws every row at the cursor that matches this month and day label; rows
					// with "1" in field 4 are passed over without taking a line.
					while(idx < eventCount && eventData[idx][0].equals(Integer.toString(displayMonth))
							&& (eventData[idx][1].equals(dayLabels[row * 7 + col])))//只要每个格子要显示的到数据，都到这里
					{
						if(eventData[idx][4].equals("1"))
						{
							idx++;
							continue;
						}
						// The color bar is 2 px wide near the cell's left edge and spans the event
						// text's ascent to descent around its baseline.
						applyEventColor(eventBgPaint, eventData[idx][2], false);//设置每个日程的颜色值

						canvas.drawRect(col * cellWidth + 2.2f, row * cellHeight + weekHeaderHeight * textScale
								* spacingScale + xOffset * textSize + titleHeight + eventTextPaint.getFontMetrics().ascent,
								col * cellWidth + 2.2f + 2, (row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize)
										+ titleHeight + eventTextPaint.getFontMetrics().descent - 1, eventBgPaint);

						// Titles wider than 3 px are cut with breakText to fit within cellWidth -
						// 4.7 px; narrower ones are drawn whole. Rows whose color field is "V" use
						// the holiday text paint.
						if(eventTextPaint.measureText(eventData[idx][3]) > 3)
						{
							int textLeng = eventTextPaint.breakText(eventData[idx][3], true, cellWidth - 4.7f, null);
							if(eventData[idx][2].equals("V"))
							{
								canvas.drawText(eventData[idx][3], 0, textLeng,
										col * cellWidth + 5.2f,
										row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
										holidayTextPaint);
							}
							else
							{
								canvas.drawText(eventData[idx][3], 0, textLeng,
										col * cellWidth + 5.2f,
										row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
										eventTextPaint);
							}
						}
						else
						{
							if(eventData[idx][2].equals("V"))
							{
								canvas.drawText(eventData[idx][3], col * cellWidth + 5,
										row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
										holidayTextPaint);
							}
							else
							{
								canvas.drawText(eventData[idx][3], col * cellWidth + 5,
										row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
										eventTextPaint);
							}
						}
						// Each line moves down 0.78 * textSize; with textSize 40 the baselines
						// fall 31.2, 62.4 and 93.6 px below the day number's baseline.
						xOffset += 0.78f;
						textRow++;
						// Once the cell is full, the loop counts the remaining non-hidden rows of
						// the same day and moves idx past them, so the next cell starts at its own
						// rows. With 3 lines allowed, 3 rows leave textRow at 4 and no badge since
						// 4 - 1 is not above 3; 5 rows raise it to 6 and the badge shows 5, the
						// total.
						if(textRow > maxEventsPerCell)
						{
							for(idx++; idx < eventCount; idx++)
							{
								if((eventData[idx][1].equals(dayLabels[row * 7 + col]))
										&& eventData[idx][0].equals(Integer.toString(displayMonth)))
								{
									if(!eventData[idx][4].equals("1"))
									{
										textRow++;
									}
								}
								else
								{
									break;
								}
							}
							// The badge is a corner box of two lines at the cell's top right,
							// drawn in the vertical line paint, with the total row count inside.
							if(textRow - 1 > maxEventsPerCell)
							{
								float cntWtd = eventTextPaint.measureText(Integer.toString(textRow - 1));
								canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
										+ titleHeight, col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight
										+ weekHeaderHeight + titleHeight + textSize / 1.4f + 4, verticalLinePaint);
								canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
										+ titleHeight + textSize / 1.4f + 4, col * cellWidth + cellWidth,
										row * cellHeight + weekHeaderHeight + titleHeight + textSize / 1.4f + 4,
										verticalLinePaint);
								canvas.drawText(Integer.toString(textRow - 1), col * cellWidth + cellWidth - cntWtd - 4, row
										* cellHeight + weekHeaderHeight + textSize / 1.4f + titleHeight,
										eventTextPaint);
							}
							// Leaves the while loop with idx already on the first row of another
							// day, which is why the idx++ below must be skipped here.
							break;
						}
						idx++;
					}
				}
				else
				{
					// A neighbour-month cell with today's number is today only if that neighbour
					// is today's month, found by stepping the displayed month back or forward with
					// year wrap; showing month 1, a leading cell belongs to month 12 of the year
					// before.
					if((Integer.parseInt(dayLabels[row * 7 + col]) == todayDate))
					{
						if((row * 7 + col) < monthLayout.firstDayIndex)
						{
							int checkYear = displayYear;
							int checkMonth = displayMonth - 1;
							if(checkMonth < 1)
							{
								checkYear--;
								checkMonth = 12;
							}

							if((checkYear == todayYear) && (checkMonth == todayMonth))
							{
								currentMonthHighlight = false;
								todayRow = row;
								todayCol = col;
							}
						}
						else
						{
							int checkYear = displayYear;
							int checkMonth = displayMonth + 1;
							if(checkMonth > 12)
							{
								checkYear++;
								checkMonth = 1;
							}

							if((checkYear == todayYear) && (checkMonth == todayMonth))
							{
								currentMonthHighlight = false;
								todayRow = row;
								todayCol = col;
							}
						}

					}
					// Neighbour-month cells use the dimmed background, number, event and holiday
					// paints, whatever their weekday.
					getCellRect(col, row, rectDayCellBg);
					canvas.drawRect(rectDayCellBg, otherCellBgPaint);
					canvas.drawText(dayLabels[row * 7 + col], col * cellWidth + 3.0f, row * cellHeight + weekHeaderHeight
							* textScale + titleHeight, otherMonthDayPaint);

					textRow = 1;
					float xOffset = 0.78f;
					// Matches rows of either neighbour month that carry this cell's day label;
					// since the cursor moves in grid order, leading and trailing rows are reached
					// at their own cells.
					while(idx < eventCount
							&& (eventData[idx][0].equals(Integer.toString(previousDisplayMonth)) || (eventData[idx][0]
									.equals(Integer.toString(nextDisplayMonth))))
							&& (eventData[idx][1].equals(dayLabels[row * 7 + col])))
					{
						if(eventData[idx][4].equals("1"))
						{
							idx++;
							continue;
						}
						// applyAlpha is true here so neighbour-month bars are dimmed.
						applyEventColor(otherMonthBgPaint, eventData[idx][2], true);
						canvas.drawRect(col * cellWidth + 2.2f, row * cellHeight + weekHeaderHeight * textScale
								* spacingScale + xOffset * textSize + titleHeight + eventTextPaint.getFontMetrics().ascent,
								col * cellWidth + 2.2f + 2, (row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize)
										+ titleHeight + eventTextPaint.getFontMetrics().descent - 1, otherMonthBgPaint);
						if(otherMonthEventPaint.measureText(eventData[idx][3]) > 3)
						{
							int textLeng = otherMonthEventPaint
									.breakText(eventData[idx][3], true, cellWidth - 4.7f, null);
							if(eventData[idx][2].equals("V"))
							{
								canvas.drawText(eventData[idx][3], 0, textLeng,
										col * cellWidth + 5.0f,
										row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
										otherMonthHolidayPaint);
							}
							else
							{
								canvas.drawText(eventData[idx][3], 0, textLeng,
										col * cellWidth + 5.0f,
										row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
										otherMonthEventPaint);
							}
						}
						else
						{
							if(eventData[idx][2].equals("V"))
							{
								canvas.drawText(eventData[idx][3], col * cellWidth + 5,
										row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
										otherMonthHolidayPaint);
							}
							else
							{
								canvas.drawText(eventData[idx][3], col * cellWidth + 5,
										row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
										otherMonthEventPaint);
							}
						}

						xOffset += 0.78f;
						textRow++;
						if(textRow > maxEventsPerCell)
						{
							// Overflow counting here takes any following row with this day label
							// whose month is not the displayed one.
							for(idx++; idx < eventCount; idx++)
							{
								if(eventData[idx][1].equals(dayLabels[row * 7 + col])
										&& !eventData[idx][0].equals(Integer.toString(displayMonth)))
								{
									if(!eventData[idx][4].equals("1"))
									{
										textRow++;
									}
								}
								else
								{
									break;
								}
							}
							if(textRow - 1 > maxEventsPerCell)
							{
								float cntWtd = otherMonthEventPaint.measureText(Integer.toString(textRow - 1));
								canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
										+ titleHeight, col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight
										+ weekHeaderHeight + titleHeight + textSize / 1.4f + 4, verticalLinePaint);
								canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
										+ titleHeight + textSize / 1.4f + 4, col * cellWidth + cellWidth,
										row * cellHeight + weekHeaderHeight + titleHeight + textSize / 1.4f + 4,
										verticalLinePaint);
								canvas.drawText(Integer.toString(textRow - 1), col * cellWidth + cellWidth - cntWtd - 4, row
										* cellHeight + weekHeaderHeight + textSize / 1.4f + titleHeight,
										otherMonthEventPaint);
							}
							break;
						}
						idx++;

					}
				}

				// Lunar labels appear only when the locale string starts with "ko".
				if(BaseActivity.configuration.locale.toString().substring(0, 2).equals("ko"))
				{
					LunarDate lunarObj = new LunarDate();
					boolean bNeedDraw = false;
					boolean bHoliday = false;
					// Solar month of the cell, stepped into the neighbour month; the expression
					// below wraps it, so 0 becomes month 12 of the previous year and 13 becomes
					// month 1 of the next.
					int lMonth = displayMonth;
					if((row * 7 + col) < monthLayout.firstDayIndex)
					{
						lMonth--;
					}
					else if((row * 7 + col) >= (monthLayout.firstDayIndex + monthLayout.dayCount))
					{
						lMonth++;
					}
					lunarObj = LunarDate.fromSolarDate(lMonth < 1 ? displayYear - 1 : (lMonth > 12 ? displayYear + 1 : displayYear),
							(lMonth + 11) % 12 + 1, Integer.parseInt(dayLabels[row * 7 + col]));//阴历转换显示
					// Labels only the first lunar day and lunar days divisible by 5, as month.day,
					// underlined when LunarDate reports a holiday.
					if((lunarObj.getDay() % 5) == 0)
					{
						bNeedDraw = true;
						if(lunarObj.isHoliday())
						{
							bHoliday = true;
						}
					}
					if(lunarObj.getDay() == 1)
					{
						bNeedDraw = true;
						if(lunarObj.isHoliday())
						{
							bHoliday = true;
						}
					}
					// Skipped when the cell's event lines overflowed, since the count badge
					// occupies the same top-right corner.
					if(bNeedDraw && ((textRow - 1) <= maxEventsPerCell))
					{
						float lunarWidth = lunarPaint
								.measureText(lunarObj.getMonth() + "." + lunarObj.getDay());
						// The underline flag is set on the shared paints every time, so one label
						// never passes its underline on to the next.
						if(bHoliday)
						{
							lunarPaint.setUnderlineText(true);
							otherMonthLunarPaint.setUnderlineText(true);
						}
						else
						{
							lunarPaint.setUnderlineText(false);
							otherMonthLunarPaint.setUnderlineText(false);
						}
						if((row * 7 + col) >= monthLayout.firstDayIndex
								&& (row * 7 + col) < (monthLayout.firstDayIndex + monthLayout.dayCount))

						{
							// Right-aligned with a 5% gap: x is the cell's right edge minus 1.05
							// times the label width.
							canvas.drawText(lunarObj.getMonth() + "." + lunarObj.getDay(), col * cellWidth
									+ cellWidth - lunarWidth * 1.05f, row * cellHeight + weekHeaderHeight + (textSize / 1.77f)
									+ titleHeight, lunarPaint);
						}
						else
						{
							canvas.drawText(lunarObj.getMonth() + "." + lunarObj.getDay(), col * cellWidth
									+ cellWidth - lunarWidth * 1.05f, row * cellHeight + weekHeaderHeight + (textSize / 1.77f)
									+ titleHeight, otherMonthLunarPaint);
						}
					}
				}

			}
		}
		//边框
		drawGridLines(canvas);

		// The today outline is drawn after the grid lines so they do not cross it.
		if((todayRow != -1) && (todayCol != -1))
		{
			drawCellHighlight(canvas, todayRow, todayCol, !currentMonthHighlight);
		}
		// Press overlay drawn last, over everything else.
		canvas.drawRect(dirtyRect, clearPaint);//画出点击的格子
	}

	/**
	 * On the very first draw in the process the displayed month is set to today's; afterwards only
	 * today's date is refreshed, so a month chosen with setDisplayedMonth is kept. Calendar months
	 * are 0-based, hence the + 1.
	 */
	private void updateCurrentDate()
	{
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));

		if(firstRun)
		{
			displayYear = now.get(Calendar.YEAR);
			displayMonth = now.get(Calendar.MONTH) + 1;

			todayYear = displayYear;
			todayMonth = displayMonth;
			firstRun = false;
		}
		else
		{
			todayYear = now.get(Calendar.YEAR);
			todayMonth = now.get(Calendar.MONTH) + 1;
		}
	}

	/**
	 * Mode 1 drawing. Same layout as drawMonthGrid, but each cell computes its Julian day and
	 * searches anniversaryList, then eventList, for entries on that day, starting from per-list
	 * indexes that move forward as days pass. Anniversaries take the first lines and events fill
	 * the rest.
	 */
	private void drawMonthWithEventLists(Canvas canvas)
	{
		TimeZone.getDefault();
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
		drawWeekdayBackgrounds(canvas);
		float halfCellWidth = cellWidth / 2;
		HolidayCalendar hc = new HolidayCalendar();
		monthLayout = hc;
		dayLabels = hc.getDayLabels(displayYear, displayMonth);
		Rect rectDayCellBg = new Rect();

		int todayCol = -1;
		int todayRow = -1;
		boolean currentMonthHighlight = false;

		canvas.drawRect(0, 0, resources.getDisplayMetrics().widthPixels, titleHeight, titleBgPaint);//标题区域，背影色
		Paint.FontMetrics useTitlePaint = titlePaint.getFontMetrics();

		String calMonth = calendarHelper.formatMonthTitle(displayYear, displayMonth);
		canvas.drawText(calMonth, 1 * resources.getDisplayMetrics().density, titleHeight / 2
				- (useTitlePaint.ascent + useTitlePaint.descent) / 2, titlePaint);

		Paint.FontMetrics useFontMetrics = weekdayPaint.getFontMetrics();

		String[] weekDay = calendarHelper.getWeekdayNames();//起始为星期天
		for(int i = 0; i < 7; i++)
		{
			if(i == 0)
			{
				canvas.drawText(weekDay[i], i * cellWidth + halfCellWidth, weekHeaderHeight / 2
						- (useFontMetrics.ascent + useFontMetrics.descent) / 2 + titleHeight,
						sundayPaint);
			}
			else if(i == 6)
			{
				canvas.drawText(weekDay[i], i * cellWidth + halfCellWidth, weekHeaderHeight / 2
						- (useFontMetrics.ascent + useFontMetrics.descent) / 2 + titleHeight, saturdayPaint);
			}
			else
			{
				canvas.drawText(weekDay[i], i * cellWidth + halfCellWidth, weekHeaderHeight / 2
						- (useFontMetrics.ascent + useFontMetrics.descent) / 2 + titleHeight,
						weekdayPaint);
			}
		}

		int todayDate = now.get(Calendar.DATE);
		int cellYear = 0;
		int cellMonth = 0;
		Time tforJulian = new Time(Time.getCurrentTimezone());
		// First indexes each cell scans in eventList and anniversaryList; both lists must be
		// sorted by date for these to skip only entries that ended before the cell.
		int startIdx = 0;
		int startIdxAnniversary = 0;
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 7; col++)
			{
				int textRow;
				int nextStartIdxAnniversary;
				int nextStartIdx;
				if(row * 7 + col >= monthLayout.firstDayIndex
						&& row * 7 + col < (monthLayout.firstDayIndex + monthLayout.dayCount))
				{
					// Time.set takes day, 0-based month and year; getJulianDay gets the 1-based
					// month back through the + 1.
					tforJulian.set(Integer.parseInt(dayLabels[row * 7 + col]), displayMonth - 1, displayYear);//设置当前时间
					int nowJulianDay = calendarHelper.getJulianDay(tforJulian.year, (tforJulian.month + 1),
							tforJulian.monthDay);
					// Anniversary bounds use a scale ten times the Julian day, so day J covers
					// values J * 10 through J * 10 + 9; for J 2460000 that is 24600000 to
					// 24600009.
					int nowJulianDayX10 = nowJulianDay * 10;

					//当天是否有节假日
					boolean isVacation = false;
					// Scans anniversaries: ones ending before this day are skipped, the first one
					// not inside this day stops the scan, and a "V" entry inside it marks the day
					// as a holiday.
					for(int i = startIdxAnniversary; i < anniversaryList.size(); i++)
					{
						Log.d("eventArrayHolidayAndAnniversary", ((String[]) anniversaryList.get(i))[1] + " "
								+ ((String[]) anniversaryList.get(i))[3] + " " + ((String[]) anniversaryList.get(i))[4]
								+ "  nowJulianDay*10 = " + nowJulianDay * 10);

						if(Integer.parseInt(((String[]) anniversaryList.get(i))[4]) < nowJulianDay * 10)
						{
							continue;
						}
						if(!(Integer.parseInt(((String[]) anniversaryList.get(i))[3]) >= nowJulianDay * 10
								&& Integer.parseInt(((String[]) anniversaryList.get(i))[4]) < nowJulianDay * 10 + 10))
						{
							break;
						}
						if(((String[]) anniversaryList.get(i))[0].equals("V"))
						{
							isVacation = true;
							break;
						}
					}

					// Same coloring rule as mode 0, with the holiday taken from the anniversary
					// scan above.
					if(col != 0 && !isVacation)
					{
						if(col == 6)
						{
							getCellRect(col, row, rectDayCellBg);
							canvas.drawRect(rectDayCellBg, saturdayCellBgPaint);
							canvas.drawText(dayLabels[row * 7 + col], col * cellWidth + 2.5f, row * cellHeight
									+ weekHeaderHeight * textScale + titleHeight, selectedSaturdayPaint);
						}
						else
						{
							getCellRect(col, row, rectDayCellBg);
							canvas.drawRect(rectDayCellBg, cellBgPaint);
							canvas.drawText(dayLabels[row * 7 + col], col * cellWidth + 2.5f, row * cellHeight
									+ weekHeaderHeight * textScale + titleHeight, dayPaint);
						}
					}
					else
					{
						getCellRect(col, row, rectDayCellBg);
						canvas.drawRect(rectDayCellBg, selectedBgPaint);
						canvas.drawText(dayLabels[row * 7 + col], col * cellWidth + 2.5f, row * cellHeight
								+ weekHeaderHeight * textScale + titleHeight, selectedDayPaint);
					}

					// reachedDay turns true at the first visible entry not yet ended; until then
					// nextStartIdxAnniversary follows the last ended entry, so the next cell
					// resumes there. Entries ending at 10, 20 and 35 on the tenfold scale, with a
					// day starting at 30, leave it at index 1.
					boolean reachedDay = false;
					textRow = 0;
					nextStartIdxAnniversary = startIdxAnniversary;
					float xOffset = 0.78f;
					for(int i = startIdxAnniversary; i < anniversaryList.size(); i++)
					{
						// Once the cell is full, it totals the anniversaries from here that fall
						// on the day plus the events covering the day not flagged "1", and draws
						// the badge only if the total exceeds the limit. textRow starts at 0 in
						// this mode, so it is the line count itself.
						if(textRow >= maxEventsPerCell)
						{
							for(int j = i; j < anniversaryList.size()
									&& Integer.parseInt(((String[]) anniversaryList.get(j))[3]) >= nowJulianDayX10
									&& Integer.parseInt(((String[]) anniversaryList.get(j))[4]) < nowJulianDayX10 + 10; j++)
							{
								textRow++;
							}
							for(int k = startIdx; k < eventList.size(); k++)
							{
								if(!((String[]) eventList.get(k))[2].equals("1")
										&& Integer.parseInt(((String[]) eventList.get(k))[3]) <= nowJulianDay
										&& Integer.parseInt(((String[]) eventList.get(k))[4]) >= nowJulianDay)
								{
									textRow++;
								}
							}
							if(textRow > maxEventsPerCell)
							{
								// The badge number is the total entry count for the day, not the
								// number left out.
								float cntWtd = otherMonthEventPaint.measureText(Integer.toString(textRow));
								canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
										+ titleHeight, col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight
										+ weekHeaderHeight + titleHeight + textSize / 1.4f + 4, verticalLinePaint);
								canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
										+ titleHeight + textSize / 1.4f + 4, col * cellWidth + cellWidth,
										row * cellHeight + weekHeaderHeight + titleHeight + textSize / 1.4f + 4,
										verticalLinePaint);
								canvas.drawText(Integer.toString(textRow), col * cellWidth + cellWidth - cntWtd - 4, row
										* cellHeight + weekHeaderHeight + textSize / 1.4f + titleHeight, eventTextPaint);
							}
							break;
						}
						// Field 2 equal to "1" hides the entry; hidden entries neither draw nor
						// move the start index.
						if(!((String[]) anniversaryList.get(i))[2].equals("1"))
						{
							if((Integer.parseInt(((String[]) anniversaryList.get(i))[3])) >= nowJulianDayX10
									&& ((Integer.parseInt(((String[]) anniversaryList.get(i))[4]) < (nowJulianDayX10 + 10))))
							{
								applyEventColor(eventBgPaint, ((String[]) anniversaryList.get(i))[0], false);
								canvas.drawRect(col * cellWidth + 2.2f, row * cellHeight + weekHeaderHeight * textScale
										* spacingScale + xOffset * textSize + titleHeight + eventTextPaint.getFontMetrics().ascent,
										col * cellWidth + 2.2f + 2, (row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize)
												+ titleHeight + eventTextPaint.getFontMetrics().descent - 1, eventBgPaint);

								if(otherMonthEventPaint.measureText(((String[]) anniversaryList.get(i))[1]) > 3)
								{
									int textLeng = otherMonthEventPaint.breakText(((String[]) anniversaryList.get(i))[1],
											true, cellWidth - 4.7f, null);
									if(((String[]) anniversaryList.get(i))[0].equals("V"))
									{
										canvas.drawText(((String[]) anniversaryList.get(i))[1], 0, textLeng, col
												* cellWidth + 5.0f, row * cellHeight + weekHeaderHeight * textScale + xOffset
												* textSize + titleHeight, holidayTextPaint);
									}
									else
									{
										canvas.drawText(((String[]) anniversaryList.get(i))[1], 0, textLeng, col
												* cellWidth + 5.0f, row * cellHeight + weekHeaderHeight * textScale + xOffset
												* textSize + titleHeight, eventTextPaint);
									}
								}
								else
								{
									if(((String[]) anniversaryList.get(i))[0].equals("V"))
									{
										canvas.drawText(((String[]) anniversaryList.get(i))[1], col * cellWidth + 5,
												row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
												holidayTextPaint);
									}
									else
									{
										canvas.drawText(((String[]) anniversaryList.get(i))[1], col * cellWidth + 5,
												row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
												eventTextPaint);
									}
								}
								textRow++;
								xOffset += 0.78f;
							}
							//记录已过去的数据位置，下一个格子从这里开始
							if(!reachedDay)
							{
								if(Integer.parseInt(((String[]) anniversaryList.get(i))[4]) < nowJulianDayX10)
								{
									nextStartIdxAnniversary = i;
								}
								else
								{
									reachedDay = true;
								}
							}
						}
					}
					// Events are drawn only if anniversaries left room; otherwise the event start
					// index stays where it was.
					if(textRow <= maxEventsPerCell)
					{
						boolean reachedEventDay = false;
						nextStartIdx = startIdx;
						// An event covers a day when its first Julian day is at or before it and
						// its last at or after it; the start index follows ended events the same
						// way as for anniversaries.
						for(int i = startIdx; i < eventList.size(); i++)
						{
							if(textRow >= maxEventsPerCell)
							{
								// Counts the following events that cover the day, stopping at the
								// first that does not.
								for(; i < eventList.size() && Integer.parseInt(((String[]) eventList.get(i))[3]) <= nowJulianDay
										&& Integer.parseInt(((String[]) eventList.get(i))[4]) >= nowJulianDay; i++)
								{
									textRow++;
								}
								if(textRow > maxEventsPerCell)
								{
									// Same corner badge as mode 0, showing the total count.
									float cntWtd = eventTextPaint.measureText(Integer.toString(textRow));
									canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
											+ titleHeight, col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight
											+ weekHeaderHeight + titleHeight + textSize / 1.4f + 4, verticalLinePaint);
									canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
											+ titleHeight + textSize / 1.4f + 4, col * cellWidth + cellWidth,
											row * cellHeight + weekHeaderHeight + titleHeight + textSize / 1.4f + 4,
											verticalLinePaint);
									canvas.drawText(Integer.toString(textRow), col * cellWidth + cellWidth - cntWtd - 4, row
											* cellHeight + weekHeaderHeight + textSize / 1.4f + titleHeight, eventTextPaint);
								}
								break;
							}
							if(!((String[]) eventList.get(i))[2].equals("1"))
							{
								if((Integer.parseInt(((String[]) eventList.get(i))[3])) <= nowJulianDay
										&& (Integer.parseInt(((String[]) eventList.get(i))[4]) >= nowJulianDay))
								{
									applyEventColor(eventBgPaint, ((String[]) eventList.get(i))[0], false);

									canvas.drawRect(col * cellWidth + 2.2f, row * cellHeight + weekHeaderHeight * textScale
											* spacingScale + xOffset * textSize + titleHeight + eventTextPaint.getFontMetrics().ascent,
											col * cellWidth + 2.2f + 2, (row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize)
													+ titleHeight + eventTextPaint.getFontMetrics().descent - 1, eventBgPaint);
									if(eventTextPaint.measureText(((String[]) eventList.get(i))[1]) > 3)
									{
										int textLeng = eventTextPaint.breakText(((String[]) eventList.get(i))[1],
												true, cellWidth - 4.7f, null);

										if(((String[]) eventList.get(i))[0].equals("V"))
										{
											canvas.drawText(((String[]) eventList.get(i))[1], 0, textLeng, col
													* cellWidth + 5.0f, row * cellHeight + weekHeaderHeight * textScale + xOffset
													* textSize + titleHeight, holidayTextPaint);
										}
										else
										{
											new Paint(Paint.ANTI_ALIAS_FLAG).setColor(0xFF4986E7);

											canvas.drawText(((String[]) eventList.get(i))[1], 0, textLeng, col
													* cellWidth + 5.0f, row * cellHeight + weekHeaderHeight * textScale + xOffset
													* textSize + titleHeight, eventTextPaint);

										}
									}
									else
									{
										if(((String[]) eventList.get(i))[0].equals("V"))
										{
											canvas.drawText(((String[]) eventList.get(i))[1], col * cellWidth + 5,
													row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
													holidayTextPaint);
										}
										else
										{
											canvas.drawText(((String[]) eventList.get(i))[1], col * cellWidth + 5,
													row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
													eventTextPaint);
										}
									}
									textRow++;
									xOffset += 0.78f;
								}
								if(!reachedEventDay)
								{
									if(Integer.parseInt(((String[]) eventList.get(i))[4]) < nowJulianDay)
									{
										nextStartIdx = i;
									}
									else
									{
										reachedEventDay = true;
									}
								}
							}
						}
					}
					else
					{
						nextStartIdx = startIdx;
					}
					// Today's in-month cell is outlined with the main border paint.
					if((Integer.parseInt(dayLabels[row * 7 + col]) == todayDate) && (todayYear == displayYear)
							&& todayMonth == displayMonth)
					{
						currentMonthHighlight = true;
						todayRow = row;
						todayCol = col;
					}
				}
				else
				{
					// Neighbour-month cells: the year and month come from stepping the displayed
					// month with year wrap, and the Julian day is computed from them.
					getCellRect(col, row, rectDayCellBg);
					canvas.drawRect(rectDayCellBg, otherCellBgPaint);

					if(row * 7 + col < monthLayout.firstDayIndex)
					{
						cellYear = displayYear;
						cellMonth = displayMonth - 1;
						if(cellMonth < 1)
						{
							cellYear--;
							cellMonth = 12;
						}
					}
					else if(row * 7 + col >= (monthLayout.firstDayIndex + monthLayout.dayCount))
					{
						cellYear = displayYear;
						cellMonth = displayMonth + 1;
						if(cellMonth > 12)
						{
							cellYear++;
							cellMonth = 1;
						}
					}

					tforJulian.set(Integer.parseInt(dayLabels[row * 7 + col]), cellMonth - 1, cellYear);
					Log.d("calendarView", "tforJulian: " + tforJulian.format2445());
					int nowJulianDay = calendarHelper.getJulianDay(tforJulian.year, tforJulian.month + 1,
							tforJulian.monthDay);
					int nowJulianDayX10 = nowJulianDay * 10;
					Log.d("anniver", "calendarView: " + nowJulianDay + " " + nowJulianDayX10);
					canvas.drawText(dayLabels[row * 7 + col], col * cellWidth + 3.0f, row * cellHeight + weekHeaderHeight
							* textScale + titleHeight, otherMonthDayPaint);

					// Same search as for in-month cells, but drawn with the dimmed paints.
					boolean reachedDay = false;
					textRow = 0;
					nextStartIdxAnniversary = startIdxAnniversary;
					float xOffset = 0.78f;
					for(int i = startIdxAnniversary; i < anniversaryList.size(); i++)
					{
						if(textRow >= maxEventsPerCell)
						{
							for(int j = i; j < anniversaryList.size()
									&& Integer.parseInt(((String[]) anniversaryList.get(j))[3]) >= nowJulianDayX10
									&& Integer.parseInt(((String[]) anniversaryList.get(j))[4]) < nowJulianDayX10 + 10; j++)
							{
								textRow++;
							}
							for(int k = startIdx; k < eventList.size(); k++)
							{
								if(!((String[]) eventList.get(k))[2].equals("1")
										&& Integer.parseInt(((String[]) eventList.get(k))[3]) <= nowJulianDay
										&& Integer.parseInt(((String[]) eventList.get(k))[4]) >= nowJulianDay)
								{
									textRow++;
								}
							}
							if(textRow > maxEventsPerCell)
							{
								float cntWtd = otherMonthEventPaint.measureText(Integer.toString(textRow));
								canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
										+ titleHeight, col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight
										+ weekHeaderHeight + titleHeight + textSize / 1.4f + 4, verticalLinePaint);
								canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
										+ titleHeight + textSize / 1.4f + 4, col * cellWidth + cellWidth,
										row * cellHeight + weekHeaderHeight + titleHeight + textSize / 1.4f + 4,
										verticalLinePaint);
								canvas.drawText(Integer.toString(textRow), col * cellWidth + cellWidth - cntWtd - 4, row
										* cellHeight + weekHeaderHeight + textSize / 1.4f + titleHeight, otherMonthEventPaint);
							}
							break;
						}
						if(!((String[]) anniversaryList.get(i))[2].equals("1"))
						{
							if((Integer.parseInt(((String[]) anniversaryList.get(i))[3])) >= nowJulianDayX10
									&& ((Integer.parseInt(((String[]) anniversaryList.get(i))[4]) < (nowJulianDayX10 + 10))))
							{
								// applyAlpha is true so bars in neighbour-month cells are dimmed.
								applyEventColor(otherMonthBgPaint, ((String[]) anniversaryList.get(i))[0], true);
								Log.d("calendarView", ((String[]) anniversaryList.get(i))[3] + " "
										+ ((String[]) anniversaryList.get(i))[4] + " nowJulianDayX10: "
										+ nowJulianDayX10);
								canvas.drawRect(col * cellWidth + 2.2f, row * cellHeight + weekHeaderHeight * textScale
										* spacingScale + xOffset * textSize + titleHeight + eventTextPaint.getFontMetrics().ascent,
										col * cellWidth + 2.2f + 2, (row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize)
												+ titleHeight + eventTextPaint.getFontMetrics().descent - 1, otherMonthBgPaint);

								if(otherMonthEventPaint.measureText(((String[]) anniversaryList.get(i))[1]) > 3)
								{
									int textLeng = otherMonthEventPaint.breakText(((String[]) anniversaryList.get(i))[1],
											true, cellWidth - 4.7f, null);
									if(((String[]) anniversaryList.get(i))[0].equals("V"))
									{
										canvas.drawText(((String[]) anniversaryList.get(i))[1], 0, textLeng, col
												* cellWidth + 5.0f, row * cellHeight + weekHeaderHeight * textScale + xOffset
												* textSize + titleHeight, otherMonthHolidayPaint);
									}
									else
									{
										canvas.drawText(((String[]) anniversaryList.get(i))[1], 0, textLeng, col
												* cellWidth + 5.0f, row * cellHeight + weekHeaderHeight * textScale + xOffset
												* textSize + titleHeight, otherMonthEventPaint);
									}
								}
								else
								{
									if(((String[]) anniversaryList.get(i))[0].equals("V"))
									{
										canvas.drawText(((String[]) anniversaryList.get(i))[1], col * cellWidth + 5,
												row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
												otherMonthHolidayPaint);
									}
									else
									{
										canvas.drawText(((String[]) anniversaryList.get(i))[1], col * cellWidth + 5,
												row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
												otherMonthEventPaint);
									}
								}
								textRow++;
								xOffset += 0.78f;
							}
							if(!reachedDay)
							{
								if(Integer.parseInt(((String[]) anniversaryList.get(i))[4]) < nowJulianDayX10)
								{
									nextStartIdxAnniversary = i;
								}
								else
								{
									reachedDay = true;
								}
							}
						}
					}
					if(textRow <= maxEventsPerCell)
					{
						boolean reachedEventDay = false;
						for(int i = startIdx; i < eventList.size(); i++)
						{
							if(textRow >= maxEventsPerCell)
							{
								for(; i < eventList.size() && Integer.parseInt(((String[]) eventList.get(i))[3]) <= nowJulianDay
										&& Integer.parseInt(((String[]) eventList.get(i))[4]) >= nowJulianDay; i++)
								{
									textRow++;
								}
								if(textRow > maxEventsPerCell)
								{
									float cntWtd = otherMonthEventPaint.measureText(Integer.toString(textRow));
									canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
											+ titleHeight, col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight
											+ weekHeaderHeight + titleHeight + textSize / 1.4f + 4, verticalLinePaint);
									canvas.drawLine(col * cellWidth + cellWidth - cntWtd - 8, row * cellHeight + weekHeaderHeight
											+ titleHeight + textSize / 1.4f + 4, col * cellWidth + cellWidth,
											row * cellHeight + weekHeaderHeight + titleHeight + textSize / 1.4f + 4,
											verticalLinePaint);
									canvas.drawText(Integer.toString(textRow), col * cellWidth + cellWidth - cntWtd - 4, row
											* cellHeight + weekHeaderHeight + textSize / 1.4f + titleHeight,
											otherMonthEventPaint);
								}
								break;
							}
							if(!((String[]) eventList.get(i))[2].equals("1"))
							{
								if((Integer.parseInt(((String[]) eventList.get(i))[3])) <= nowJulianDay
										&& (Integer.parseInt(((String[]) eventList.get(i))[4]) >= nowJulianDay))
								{
									applyEventColor(otherMonthBgPaint, ((String[]) eventList.get(i))[0], true);
									canvas.drawRect(col * cellWidth + 2.2f, row * cellHeight + weekHeaderHeight * textScale
											* spacingScale + xOffset * textSize + titleHeight + eventTextPaint.getFontMetrics().ascent,
											col * cellWidth + 2.2f + 2, (row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize)
													+ titleHeight + eventTextPaint.getFontMetrics().descent - 1, otherMonthBgPaint);

									if(otherMonthEventPaint.measureText(((String[]) eventList.get(i))[1]) > 3)
									{
										int textLeng = otherMonthEventPaint.breakText(((String[]) eventList.get(i))[1],
												true, cellWidth - 4.7f, null);

										if(((String[]) eventList.get(i))[0].equals("V"))
										{
											canvas.drawText(((String[]) eventList.get(i))[1], 0, textLeng, col
													* cellWidth + 5.0f, row * cellHeight + weekHeaderHeight * textScale + xOffset
													* textSize + titleHeight, otherMonthHolidayPaint);
										}
										else
										{
											canvas.drawText(((String[]) eventList.get(i))[1], 0, textLeng, col
													* cellWidth + 5.0f, row * cellHeight + weekHeaderHeight * textScale + xOffset
													* textSize + titleHeight, otherMonthEventPaint);
										}
									}
									else
									{
										if(((String[]) eventList.get(i))[0].equals("V"))
										{
											canvas.drawText(((String[]) eventList.get(i))[1], col * cellWidth + 5,
													row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
													otherMonthHolidayPaint);
										}
										else
										{
											canvas.drawText(((String[]) eventList.get(i))[1], col * cellWidth + 5,
													row * cellHeight + weekHeaderHeight * textScale + xOffset * textSize + titleHeight,
													otherMonthEventPaint);
										}
									}
									textRow++;
									xOffset += 0.78f;
								}
								if(!reachedEventDay)
								{
									if(Integer.parseInt(((String[]) eventList.get(i))[4]) < nowJulianDay)
									{
										// This branch moves startIdx itself; the copy into
										// nextStartIdx at the end of the branch carries it through
										// the update after the cell.
										startIdx = i;
									}
									else
									{
										reachedEventDay = true;
									}
								}
							}
						}
					}

					// Today in a neighbour cell is matched against cellYear and cellMonth and gets
					// the alternate border.
					if((Integer.parseInt(dayLabels[row * 7 + col]) == todayDate)
							&& (cellYear == todayYear) && (cellMonth == todayMonth))
					{
						currentMonthHighlight = false;
						todayRow = row;
						todayCol = col;
					}
					nextStartIdx = startIdx;
				}

				if(BaseActivity.configuration.locale.toString().substring(0, 2).equals("ko"))
				{
					LunarDate lunarObj = new LunarDate();
					boolean bNeedDraw = false;
					boolean bHoliday = false;
					int lMonth = displayMonth;
					if((row * 7 + col) < monthLayout.firstDayIndex)
					{
						lMonth--;
					}
					else if((row * 7 + col) >= (monthLayout.firstDayIndex + monthLayout.dayCount))
					{
						lMonth++;
					}
					lunarObj = LunarDate.fromSolarDate(lMonth < 1 ? displayYear - 1 : (lMonth > 12 ? displayYear + 1 : displayYear),
							(lMonth + 11) % 12 + 1, Integer.parseInt(dayLabels[row * 7 + col]));
					if((lunarObj.getDay() % 5) == 0)
					{
						bNeedDraw = true;
						if(lunarObj.isHoliday())
						{
							bHoliday = true;
						}
					}
					if(lunarObj.getDay() == 1)
					{
						bNeedDraw = true;
						if(lunarObj.isHoliday())
						{
							bHoliday = true;
						}
					}
					// textRow counts from 0 here, so the label is drawn whenever no badge was
					// drawn.
					if(bNeedDraw && (textRow <= maxEventsPerCell))
					{
						float lunarWidth = lunarPaint
								.measureText(lunarObj.getMonth() + "." + lunarObj.getDay());
						if(bHoliday)
						{
							lunarPaint.setUnderlineText(true);
							otherMonthLunarPaint.setUnderlineText(true);
						}
						else
						{
							lunarPaint.setUnderlineText(false);
							otherMonthLunarPaint.setUnderlineText(false);
						}
						if((row * 7 + col) >= monthLayout.firstDayIndex
								&& (row * 7 + col) < (monthLayout.firstDayIndex + monthLayout.dayCount))

						{
							canvas.drawText(lunarObj.getMonth() + "." + lunarObj.getDay(), col * cellWidth
									+ cellWidth - lunarWidth * 1.05f, row * cellHeight + weekHeaderHeight + (textSize / 1.77f)
									+ titleHeight, lunarPaint);
						}
						else
						{
							canvas.drawText(lunarObj.getMonth() + "." + lunarObj.getDay(), col * cellWidth
									+ cellWidth - lunarWidth * 1.05f, row * cellHeight + weekHeaderHeight + (textSize / 1.77f)
									+ titleHeight, otherMonthLunarPaint);
						}
					}
				}
				// Carries the resume positions into the next cell.
				startIdx = nextStartIdx;
				startIdxAnniversary = nextStartIdxAnniversary;
			}
		}

		//边框
		drawGridLines(canvas);//水平垂直线
		if((todayRow != -1) && (todayCol != -1))
			drawCellHighlight(canvas, todayRow, todayCol, !currentMonthHighlight);
		canvas.drawRect(dirtyRect, clearPaint);
	}

	/**
	 * Draws the go-to-today icon at the right of the title row, centered vertically. A 100 px
	 * title row and a 72 px icon give a 14 px margin, so the icon sits at x = width - 86, y = 14.
	 */
	private void drawTodayButton(Canvas canvas)
	{
		int todayBtnMarginFromEdge = 0;
		float todayTextWidth = todayLabelPaint.measureText(resources.getString(R.string.today));
		float diff = getWidth() - todayTextWidth;
		float todayTextMargin = 21 * getResources().getDisplayMetrics().density;
		float todayTextMinWidth = 45 * getResources().getDisplayMetrics().density;

		float todayTextMarginFromEdge = getWidth() - (diff - todayTextMargin) - 1;
		if(todayTextMarginFromEdge < todayTextMinWidth)
		{
			todayTextMarginFromEdge += todayTextMinWidth - todayTextMarginFromEdge + todayTextMargin;
		}

		Log.d("calendarMargin", (titleHeight >= todayIcon.getHeight()) + "");
		// When the icon is taller than the title row, the row grows to the icon's height,
		// cellHeight and the overlay rectangle are recomputed, and invalidate requests another
		// pass with the new layout. The larger titleHeight stays until the next onSizeChanged.
		if(titleHeight >= todayIcon.getHeight())
		{
			todayBtnMarginFromEdge = ((int) titleHeight - todayIcon.getHeight()) / 2;
			Log.d("calendarMargin", todayBtnMarginFromEdge + "");
		}
		else
		{
			titleHeight = todayIcon.getHeight();
			cellHeight = ((float) getHeight() - (weekHeaderHeight + titleHeight)) / (float) 6;
			getCellRect(selectedCol, selectedRow, dirtyRect);
			invalidate();
		}
		Log.d("todayMargin", "titleHeight: " + titleHeight + "  imgMargin: " + todayBtnMarginFromEdge
				+ " today img height:" + todayIcon.getHeight());

		canvas.drawBitmap(todayIcon, getWidth() - todayIcon.getWidth() - todayBtnMarginFromEdge,
				todayBtnMarginFromEdge, null);
	}

	/**
	 * Erases the press overlay at the cell of the last touch-down, if one is showing;
	 * selectionShown ends false either way.
	 */
	public void clearSelection()
	{
		if(selectionShown && (touchCol != -1) && (touchRow != -1))
		{
			invalidate(dirtyRect);
			clearPaint.setColor(Color.TRANSPARENT);

			selectedCol = Math.min(Math.max(touchCol, 0), 6);
			selectedRow = Math.min(Math.max(touchRow, 0), 5);
			getCellRect(selectedCol, selectedRow, dirtyRect);
			invalidate(dirtyRect);
		}

		selectionShown = false;
	}

	/**
	 * Stores the month to show (1 to 12) in the shared static fields; nothing is redrawn until the
	 * caller invalidates. If called before the first draw in the process, updateCurrentDate
	 * replaces it with today's month.
	 */
	public void setDisplayedMonth(int year, int month)
	{
		displayYear = year;
		displayMonth = month;
	}

	/**
	 * Horizontal lines at the bottom of each of the six rows, vertical lines at the left of each
	 * column, then the bottom border, the line under the title and the colored line above the
	 * grid. Only themes other than 0 add a right border for the last column.
	 */
	protected void drawGridLines(Canvas canvas)
	{

		for(int row = 1; row < 7; row++)
		{
			canvas.drawLine(0, row * cellHeight + weekHeaderHeight + titleHeight,
					getWidth() - 1, row * cellHeight + weekHeaderHeight + titleHeight, horizontalLinePaint);
		}

		for(int col = 0; col < 7; col++)
		{
			canvas.drawLine(col * cellWidth, weekHeaderHeight + titleHeight, col * cellWidth,
					getHeight(), verticalLinePaint);
		}

		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, bottomLinePaint);
		canvas.drawLine(0, titleHeight, getWidth(), titleHeight, topLinePaint);
		canvas.drawLine(0, weekHeaderHeight + titleHeight - 1, getWidth(), weekHeaderHeight + titleHeight
				- 1, headerLinePaint);
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, bottomLinePaint);

		int theme = context.getSharedPreferences("preference", 0).getInt("widgetTheme", 1);

		if(theme != 0)
		{
			canvas.drawLine(getWidth() - 1, weekHeaderHeight + titleHeight, getWidth() - 1, getHeight(),
					verticalLinePaint);//单列的右边框
		}
	}

	/**
	 * Makes shallow copies of both lists: later adds or removals on the caller's lists do not
	 * affect drawing, but the String[] rows are shared. Used by mode 1; the caller must
	 * invalidate.
	 */
	public void setEventLists(ArrayList eventArray, ArrayList holidayArray)
	{
		eventList = (ArrayList) eventArray.clone();
		anniversaryList = (ArrayList) holidayArray.clone();
	}

	/**
	 * Keeps the caller's array itself, not a copy, for mode 0.
	 */
	public void setEventData(String[][] events)
	{
		eventData = events;
	}

	/**
	 * Paints the weekday header cells, with Sunday and Saturday in their own colors.
	 */
	protected void drawWeekdayBackgrounds(Canvas canvas)
	{
		Rect cellRect = new Rect();
		for(int col = 0; col < 7; col++)
		{
			getHeaderCellRect(col, 0, cellRect);
			if(col == 0)
			{
				canvas.drawRect(cellRect, sundayBgPaint);
			}
			else if(col == 6)
			{
				canvas.drawRect(cellRect, saturdayBgPaint);
			}
			else
			{
				canvas.drawRect(cellRect, weekBgPaint);
			}
		}
	}

	/**
	 * Order matters: the theme's text sizes depend on textSize from onSizeChanged, and
	 * updateCurrentDate must run before drawing compares today with the displayed month.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		applyThemePalette();
		updateScaleForOrientation();
		updateCurrentDate();

		switch(viewMode)
		{
			case 0:
				drawMonthGrid(canvas);
				break;
			case 1:
				drawMonthWithEventLists(canvas);
				break;
		}

		// The today button shows only when another month is displayed.
		if((todayYear != displayYear) || (todayMonth != displayMonth))
		{
			drawTodayButton(canvas);
		}
	}

	/**
	 * Derives all layout from the new size. Portrait with h 1620: title 100, week header about
	 * 85.3, textSize 67.5, cells about 239.1 high, 3 lines per cell. Landscape with h 600: h / 6 =
	 * 100 gives title 50, header about 41.7, textSize about 32.3, cells about 84.7 high, 2 lines.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		cellWidth = (float) w / 7;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			titleHeight = (float) h / (float) 16.2;
			weekHeaderHeight = (float) h / (float) 19;
			textSize = (float) h / (float) 24;
			maxEventsPerCell = 3;
		}
		else
		{
			titleHeight = ((float) h / (float) 6) / (float) 2;
			weekHeaderHeight = ((float) h / (float) 6) / (float) 2.4;
			textSize = ((float) h / (float) 6) / (float) 3.1;
			maxEventsPerCell = 2;
		}

		cellHeight = ((float) h - (weekHeaderHeight + titleHeight)) / (float) 6;
		// Recomputes the overlay rectangle for the current selection at the new size.
		getCellRect(selectedCol, selectedRow, dirtyRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// NullPointerException and ArrayIndexOutOfBoundsException are caught and the event is
		// reported unhandled with false; monthLayout is null before the first draw, and a row or
		// column beyond the grid can index past the end of dayLabels.
		try
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)//点击 屏幕触摸 ACTION_DOWN
			{
				touchDownX = event.getX();
				// Presses in the grid select the cell under the finger; presses in the title row
				// only arm the title tap; presses on the weekday header do neither. With the
				// portrait example, y 600 gives (600 - 185.3) / 239.1 = 1.73, row 1.
				if(event.getY() >= (weekHeaderHeight + titleHeight))
				{
					selectCell((int) (event.getX() / cellWidth), (int) ((event.getY() - (weekHeaderHeight + titleHeight)) / cellHeight));
					touchCol = (int) (event.getX() / cellWidth);
					touchRow = (int) ((event.getY() - (weekHeaderHeight + titleHeight)) / cellHeight);
					touchActive = true;

				}
				else
				{
					if(event.getY() <= titleHeight)
					{

						titleTouched = true;
					}
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Moving out of the pressed cell, in any direction or up into the header, removes
				// the overlay and cancels the date tap; moving back restores both.
				if(((int) (event.getX() / cellWidth) < touchCol) || ((int) (event.getX() / cellWidth) > touchCol)
						|| ((int) ((event.getY() - (weekHeaderHeight + titleHeight)) / cellHeight) < touchRow)
						|| ((int) ((event.getY() - (weekHeaderHeight + titleHeight)) / cellHeight) > touchRow)
						|| (event.getY() < (weekHeaderHeight + titleHeight)))
				{
					touchActive = false;
					deselectCell(touchCol, touchRow);
				}
				else
				{
					touchActive = true;
					selectCell(touchCol, touchRow);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{

				// A release in the title row after a press there: near the right edge (within the
				// today text width plus 30 px) while another month is displayed it calls
				// showToday, otherwise onTitleClicked. Only the second path clears titleTouched.
				if(event.getY() <= titleHeight && titleTouched)
				{
					float todayTextWidth = eventTextPaint.measureText(resources.getString(R.string.today));
					if((titleHeight >= event.getY())
							&& (getWidth() - todayTextWidth - 30 <= event.getX())
							&& (event.getX() <= getWidth() - 1)
							&& !((todayYear == displayYear) && (todayMonth == displayMonth)))
					{

						((Frank) context).showToday();
					}
					else
					{
						((Frank) context).onTitleClicked();
						titleTouched = false;
					}

				}
				else
				{
					touchUpX = event.getX();

					// Horizontal travel of more than 80 px between press and release is a swipe:
					// right to left calls onSwipeLeft, left to right onSwipeRight. The date tap
					// check below runs independently of this.
					if(touchDownX - touchUpX > 80)
					{
						//从右向左滑动
						((Frank) context).onSwipeLeft();
					}
					else if(touchDownX - touchUpX < -80)
					{
						//从左向右滑动
						((Frank) context).onSwipeRight();
					}

					if(touchActive)
					{
						deselectCell((int) (event.getX() / cellWidth),
								(int) ((event.getY() - (weekHeaderHeight + titleHeight)) / cellHeight));

						// Grid index of the release; indexes before firstDayIndex step to the
						// previous month and those past the month's days to the next, with year
						// wrap, so onDateSelected gets the month the tapped number belongs to.
						int position = (int) ((event.getY() - (weekHeaderHeight + titleHeight)) / cellHeight) * 7
								+ (int) (event.getX() / cellWidth);
						int displayYearTemp = displayYear;
						int displayMonthTemp = displayMonth;

						//判断点击到的是否为上个月数字
						if(position < monthLayout.firstDayIndex)
						{
							displayMonthTemp--;
							if(displayMonthTemp <= 0)
							{
								displayYearTemp--;
								displayMonthTemp = 12;
							}
						}
						else if(position >= (monthLayout.firstDayIndex + monthLayout.dayCount))//判断点击到的是否为下个月数字
						{
							displayMonthTemp++;
							if(displayMonthTemp > 12)
							{
								displayYearTemp++;
								displayMonthTemp = 1;
							}
						}

						((Frank) context).onDateSelected(
								displayYearTemp,
								displayMonthTemp,
								Integer.parseInt(dayLabels[(int) ((event.getY() - (weekHeaderHeight + titleHeight)) / cellHeight) * 7
										+ (int) (event.getX() / cellWidth)]));

						touchActive = false;
					}
				}
			}
			// Each action that gets here returns true, so the view keeps receiving the rest of the
			// gesture.
			return true;
		}
		catch(NullPointerException e)
		{
		}
		catch(ArrayIndexOutOfBoundsException npe)
		{
		}
		return false;
	}

}
