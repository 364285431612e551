/*
 * Draws a six-week month grid as an Android View and turns taps into day or header callbacks on
 * the hosting activity. Callers set the month with setDate and supply entries through setEventData
 * (read when displayMode is 0) or setEvents (read when displayMode is 1); until setDate gives a
 * year, onDraw draws nothing. Each draw reapplies theme colours and font sizes from the
 * "preference" shared preferences, remeasures the grid, reloads today's date, then paints each
 * cell's entries, an overflow count badge and, for a Korean locale, a converted date. The layout
 * and day-number array built while drawing are reused by onTouchEvent to map a release to a date.
 * The pressed cell's highlight lives in dirtyRect, which every draw paints last.
 */
package my.Frank;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import my.Frank.calendar.CalendarHelper;
import my.Frank.display.DisplayMetricsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Cells are addressed by column 0 to 6 and row 0 to 5, and index row*7+col selects the day number
 * in dayNumbers. Indices below layout.firstDayIndex belong to the previous month, and indices at
 * or beyond firstDayIndex+dayCount belong to the next month.
 */
public class ScheduleMonthlyContentView extends View {
	/**
	 * Bounds of the highlighted cell. selectCell and deselectCell move it, and backgroundPaint
	 * fills it at the end of each draw so the tint covers the cell's contents.
	 */
	private final Rect dirtyRect = new Rect();
	private float cellWidth;
	private float cellHeight;
	private float headerHeight;
	private int selectedColumn;
	private int selectedRow;
	/**
	 * Stays -1 until setDate, which makes onDraw return without drawing anything.
	 */
	private int viewYear = -1;
	/**
	 * The month is 1-based (1 to 12): the wrap checks compare against 1 and 12, and loadToday adds
	 * one to Calendar's 0-based month to match.
	 */
	private int viewMonth = 12;
	/**
	 * Cell of the current press, or -1 when none has started; unselect needs both set before it
	 * clears the highlight.
	 */
	private int pressedColumn = -1;
	private int pressedRow = -1;
	/**
	 * True while a press that began below the header still lies in its starting cell; only then
	 * does ACTION_UP report a day click.
	 */
	private boolean pendingClick = false;
	Context context;
	Paint backgroundPaint = new Paint();
	Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint redTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint redEventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint lunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Rect tmpRect = new Rect();
	Paint linePaint = new Paint();
	float itemTextSize;

	int selectedColorValue = Color.WHITE;
	/**
	 * Rows used by drawMonth: [0] month and [1] day as decimal strings, [2] calendar id or "V",
	 * [3] title, [4] "1" to skip the row. Rows are consumed by one forward index in grid order, so
	 * they must be sorted the same way as the cells.
	 */
	private String[][] eventData;
	/**
	 * A value of 0 draws eventData with drawMonth, 1 draws the two lists with drawDayItems, and
	 * any other value draws no cells.
	 */
	public int displayMode = 0;
	String[] dayNumbers;
	/**
	 * Rows used by drawDayItems: [0] calendar id or "V", [1] title, [2] "1" to skip, [3] and [4]
	 * first and last date keys, [5] a colour int read when useGoogleColor is set. itemList2 uses
	 * the same fields, but its keys carry one extra digit (date key times ten plus 0 to 9).
	 */
	ArrayList<String[]> itemList = new ArrayList<String[]>();
	ArrayList<String[]> itemList2 = new ArrayList<String[]>();
	private boolean hasSelection = false;

	private MonthDayMap layout;

	/**
	 * Number of entry lines that fit under the day number; measureLayout recomputes it on every
	 * draw.
	 */
	int maxVisibleItems;
	int itemColor;
	float itemHeight;
	boolean initialized = false;
	float horizontalPadding;
	float density;
	float dayTextOffset;
	float countTextOffset;
	float menuTextSize;
	int textGap;
	float textIndent;
	public int dataCount;
	/**
	 * Whole-pixel inset used instead of dividerWidth for today's cell when drawing the overflow
	 * badge frame.
	 */
	int lineOffset;
	float dividerWidth = 1;
	boolean useGoogleColor = false;
	private int todayYear;
	private int todayMonth;
	private int todayDay;
	float countMargin;
	float downX = 0;
	float upX = 0;
	boolean headerPressed = false;
	Resources resources;

	private CalendarHelper calendarHelper;

	/**
	 * Only density-based spacing is set here. Text sizes, colours and cell height wait for onDraw,
	 * and cell width waits for onSizeChanged.
	 */
	public ScheduleMonthlyContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		backgroundPaint.setColor(Color.TRANSPARENT);

		calendarHelper = new CalendarHelper(context);
		resources = getResources();
		DisplayMetrics displayMet = resources.getDisplayMetrics();
		density = displayMet.density;
		initMetrics();

	}

	/**
	 * Converts a column and row into pixel bounds below the header. Example: cellWidth 100,
	 * cellHeight 80, headerHeight 40 and cell (2, 1) give left 200, top 120, right 300, bottom
	 * 200.
	 */
	private void setCellBounds(int cellX, int cellY, Rect rect) {
		rect.set((int) (cellX * cellWidth), (int) (cellY * cellHeight + headerHeight), (int) (cellX * cellWidth + cellWidth),
				(int) (cellY * cellHeight + cellHeight + headerHeight));
	}

	/**
	 * Paints eventData rows into the 42 cells using one index, monthEventIndexy, that only moves
	 * forward. A cell draws rows while the current row names its month and day, then leaves the
	 * index at the first row of a later cell. Rows in month cells use itemPaint and opaque
	 * calendar colours; rows in leading or trailing cells use eventPaint and colours at alpha 120.
	 */
	private void drawMonth(Canvas canvas) {
		int monthEventIndexy = 0;
		int dayOffset;
		float heightLine;
		int paddingTop;
		if (eventData != null)
			dataCount = eventData.length;
		else
			dataCount = 0;
		// paddingTop ends up as the previous month number and dayOffset as the next, wrapping at
		// the year ends: January gives 12 and 2, December gives 11 and 1. The out-of-month branch
		// matches rows against either.
		if (viewMonth - 1 < 1) {
			dayOffset = 2;
			paddingTop = 12;
		} else if (viewMonth + 1 > 12) {
			dayOffset = 1;
			paddingTop = 11;
		} else {
			dayOffset = viewMonth + 1;
			paddingTop = viewMonth - 1;
		}
		// Rebuilt on every draw; onTouchEvent and drawLunarDate read this same layout and
		// dayNumbers.
		layout = new MonthDayMap();
		dayNumbers = layout.getDayNumbers(context, viewYear, viewMonth);
		// Draw days
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				// 1-based slot of the next entry in this cell. Slot p puts the baseline p item
				// heights below the day number's offset.
				int paddingItemsCount = 1;
				if ((row * 7 + col) >= layout.firstDayIndex && (row * 7 + col) < layout.firstDayIndex + layout.dayCount) {
					// Today's cell uses lineOffset as the inset of the badge frame.
					heightLine = dividerWidth;
					if (Integer.parseInt(dayNumbers[row * 7 + col]) == todayDay && todayYear == viewYear && todayMonth == viewMonth) {
						heightLine = lineOffset;
					}
					// Months and days are compared as strings, so eventData fields must match
					// Integer.toString(viewMonth) and the dayNumbers text exactly.
					while (monthEventIndexy < dataCount && Integer.toString(viewMonth).equals(eventData[monthEventIndexy][0])
							&& dayNumbers[row * 7 + col].equals(eventData[monthEventIndexy][1])) {
						// Skipped rows advance the index without using a slot.
						if ("1".equals(eventData[monthEventIndexy][4])) {
							monthEventIndexy++;
							continue;
						}
						applyCalendarColor(borderPaint, eventData[monthEventIndexy][2], false);
						// Draws the colour marker textGap pixels wide at horizontalPadding from
						// the cell's left edge, spanning the line's ascent to descent trimmed by
						// one dp at each end. Example: row 1, cellHeight 100, headerHeight 40,
						// slot 1, itemHeight 20 and dayTextOffset 18 give a baseline at 178.
						canvas.drawRect((int) (col * cellWidth + horizontalPadding), row * cellHeight + headerHeight + (paddingItemsCount - 1)
								* itemHeight + itemHeight + dayTextOffset + itemPaint.getFontMetrics().ascent + 1 * density, (int) (col
								* cellWidth + horizontalPadding)
								+ textGap, row * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset
								+ itemPaint.getFontMetrics().descent - 1 * density, borderPaint);
						int count = 0;
						// Titles wider than 3 pixels are cut by breakText to the characters that
						// fit in the cell width left after padding, marker and indent; count holds
						// that number of characters.
						if (itemPaint.measureText(eventData[monthEventIndexy][3]) > 3) {
							count = itemPaint.breakText(eventData[monthEventIndexy][3], true, cellWidth
									- (horizontalPadding + textGap + textIndent), null);
							// "V" in the calendar field selects the red text paint instead of the
							// theme's item colour.
							if ("V".equals(eventData[monthEventIndexy][2]))
								canvas.drawText(eventData[monthEventIndexy][3], 0, count, col * cellWidth + horizontalPadding + textGap
										+ textIndent, row * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
										+ dayTextOffset, redTextPaint);
							else 
								canvas.drawText(eventData[monthEventIndexy][3], 0, count, col * cellWidth + horizontalPadding + textGap
										+ textIndent, row * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
										+ dayTextOffset, itemPaint);
						} else {
							if ("V".equals(eventData[monthEventIndexy][2]))
								canvas.drawText(eventData[monthEventIndexy][3], col * cellWidth + horizontalPadding + textGap + textIndent, row
										* cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset,
										redTextPaint);
							
							else
								canvas.drawText(eventData[monthEventIndexy][3], col * cellWidth + horizontalPadding + textGap + textIndent, row
										* cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset,
										itemPaint);
						}
						paddingItemsCount++;
						// Once the visible slots are used up, the remaining rows of this day are
						// only counted. The loop stops at the first row of another day without
						// consuming it, so the next cell starts there. Example: with
						// maxVisibleItems 3, five rows give a badge of 5, while exactly three rows
						// give no badge.
						if (paddingItemsCount > maxVisibleItems) {
							do {
								monthEventIndexy++;
								if (monthEventIndexy >= dataCount) {
									break;
								}
								if (!dayNumbers[row * 7 + col].equals(eventData[monthEventIndexy][1])
										|| !Integer.toString(viewMonth).equals(eventData[monthEventIndexy][0])) {
									break;
								}
								if (!"1".equals(eventData[monthEventIndexy][4]))
									paddingItemsCount++;
							} while (true);

							// The badge shows the day's total entry count in the top-right corner.
							// It is framed by a vertical line left of the number and a horizontal
							// line beneath it that ends heightLine short of the cell's right edge.
							if ((paddingItemsCount - 1) > maxVisibleItems) {
								float widthOfCount = countPaint.measureText(Integer.toString(paddingItemsCount - 1));
								canvas.drawLine((int) Math.ceil((col + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth, row
										* cellHeight + headerHeight + heightLine,
										(int) Math.ceil((col + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth, 
										row * cellHeight	+ headerHeight + countTextOffset + 2 * countMargin + dividerWidth, linePaint);
								canvas.drawLine(
										(int) Math.ceil((col + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth, row * cellHeight
												+ headerHeight + countTextOffset + 2 * countMargin + dividerWidth, (int) Math
												.ceil((col + 1) * cellWidth) - heightLine, row * cellHeight + headerHeight + countTextOffset
												+ 2 * countMargin + dividerWidth, linePaint);
								canvas.drawText(Integer.toString(paddingItemsCount - 1), (col * cellWidth) + (cellWidth - widthOfCount)
										- countMargin, row * cellHeight + headerHeight + countTextOffset, countPaint);
							}
							// Leaves the while without the final increment, because the do-loop
							// already moved the index past this day's rows.
							break;
						}
						monthEventIndexy++;
					}
				} else {
					// Leading cells belong to the previous month and trailing cells to the next,
					// with the year moved at January and December; here this only decides whether
					// the cell is today.
					int paddinYear = viewYear;
					int paddingMonth;
					if ((row * 7 + col) < layout.firstDayIndex) {
						if (viewMonth - 1 < 1) {
							paddinYear = viewYear - 1;
							paddingMonth = 12;
						} else
							paddingMonth = viewMonth - 1;
					} else {
						if (viewMonth + 1 > 12) {
							paddinYear = viewYear + 1;
							paddingMonth = 1;
						} else
							paddingMonth = viewMonth + 1;
					}
					heightLine = dividerWidth;
					if (Integer.parseInt(dayNumbers[row * 7 + col]) == todayDay && paddinYear == todayYear
							&& paddingMonth == todayMonth) {
						heightLine = lineOffset;
					}
					// Matches rows of either neighbouring month, since leading and trailing cells
					// share the same index scan.
					while (monthEventIndexy < dataCount
							&& (Integer.toString(paddingTop).equals(eventData[monthEventIndexy][0]) || Integer.toString(dayOffset).equals(
									eventData[monthEventIndexy][0])) && dayNumbers[row * 7 + col].equals(eventData[monthEventIndexy][1])) {
						Log.d("contens", "exist");
						if ("1".equals(eventData[monthEventIndexy][4])) {
							monthEventIndexy++;
							continue;
						}
						Log.d("contens", eventData[monthEventIndexy][3]);
						// Out-of-month markers use selectedPaint at alpha 120, and their titles
						// use the fainter eventPaint or redEventPaint.
						applyCalendarColor(selectedPaint, eventData[monthEventIndexy][2], true);
						canvas.drawRect((int) (col * cellWidth + horizontalPadding), row * cellHeight + headerHeight + (paddingItemsCount - 1)
								* itemHeight + itemHeight + dayTextOffset + itemPaint.getFontMetrics().ascent + 1 * density, (int) (col
								* cellWidth + horizontalPadding)
								+ textGap, row * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset
								+ itemPaint.getFontMetrics().descent - 1 * density, selectedPaint);
						int count = 0;
						if (eventPaint.measureText(eventData[monthEventIndexy][3]) > 3) {
							count = eventPaint.breakText(eventData[monthEventIndexy][3], true, cellWidth
									- (horizontalPadding + textGap + textIndent), null);
							if ("V".equals(eventData[monthEventIndexy][2]))
								canvas.drawText(eventData[monthEventIndexy][3], 0, count, col * cellWidth + horizontalPadding + textGap
										+ textIndent, row * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
										+ dayTextOffset, redEventPaint);
							else
								canvas.drawText(eventData[monthEventIndexy][3], 0, count, col * cellWidth + horizontalPadding + textGap
										+ textIndent, row * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
										+ dayTextOffset, eventPaint);
						} else {
							if ("V".equals(eventData[monthEventIndexy][2]))
								canvas.drawText(eventData[monthEventIndexy][3], col * cellWidth + horizontalPadding + textGap + textIndent, row
										* cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset,
										redEventPaint);
							else
								canvas.drawText(eventData[monthEventIndexy][3], col * cellWidth + horizontalPadding + textGap + textIndent, row
										* cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset,
										eventPaint);
						}
						paddingItemsCount++;
						// After the slots fill, later rows are only counted, and the badge number
						// is drawn with lunarPaint.
						if (paddingItemsCount > maxVisibleItems) {
							do {
								monthEventIndexy++;
								if (monthEventIndexy >= dataCount) {
									break;
								}
								if (!dayNumbers[row * 7 + col].equals(eventData[monthEventIndexy][1])
										|| Integer.toString(viewMonth).equals(eventData[monthEventIndexy][0])) {
									break;
								}
								if (!"1".equals(eventData[monthEventIndexy][4]))
									paddingItemsCount++;
							} while (true);
							if ((paddingItemsCount - 1) > maxVisibleItems) {
								float widthOfCount = lunarPaint.measureText(Integer.toString(paddingItemsCount - 1));
								canvas.drawLine((int) Math.ceil((col + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth, row
										* cellHeight + headerHeight + heightLine,
										(int) Math.ceil((col + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth, row * cellHeight
												+ headerHeight + countTextOffset + 2 * countMargin + dividerWidth, linePaint);
								canvas.drawLine(
										(int) Math.ceil((col + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth, row * cellHeight
												+ headerHeight + countTextOffset + 2 * countMargin + dividerWidth, (int) Math
												.ceil((col + 1) * cellWidth) - heightLine, row * cellHeight + headerHeight + countTextOffset
												+ 2 * countMargin + dividerWidth, linePaint);
								canvas.drawText(Integer.toString(paddingItemsCount - 1), (col * cellWidth) + (cellWidth - widthOfCount)
										- countMargin, row * cellHeight + headerHeight + countTextOffset, lunarPaint);
							}
							break;
						}
						monthEventIndexy++;
					}
				}
				// The entry count passed here lets drawLunarDate skip the corner when a badge
				// already took it.
				drawLunarDate(canvas, row, col, true, paddingItemsCount - 1);
			}
		}
		// Painted last so the selection tint sits over the cell contents.
		canvas.drawRect(dirtyRect, backgroundPaint);
	}

	/**
	 * Draws the converted date in a cell's top-right corner. Leading cells convert with the previous
	 * month and trailing cells with the next, wrapping the year. Nothing is drawn when use is false or addItems
	 * exceeds maxVisibleItems, because the badge uses the same spot.
	 */
	private void drawLunarDate(Canvas canvas, int week, int day, boolean use, int addItems) {
		// Runs only when the configured locale string starts with "ko"; otherwise the method
		// returns without drawing.
		if (ConfigHelper.getConfiguration(context).locale.toString().substring(0, 2).equals("ko")) {
			CalendarConverter solar = new CalendarConverter();
			boolean drawBool = false;
			boolean underline = false;
			if (use) {
				{
					// Leading and trailing cells convert from the neighbouring month. Example: a
					// leading cell in a January view converts from December of the previous year.
					if ((week * 7 + day) < layout.firstDayIndex) {
						solar = CalendarConverter.fromSolar(viewMonth == 1 ? viewYear - 1 : viewYear, viewMonth == 1 ? 12 : viewMonth - 1,
								Integer.parseInt(dayNumbers[week * 7 + day]));
					} else if ((week * 7 + day) >= layout.firstDayIndex + layout.dayCount) {
						solar = CalendarConverter.fromSolar(viewMonth == 12 ? viewYear + 1 : viewYear, viewMonth == 12 ? 1 : viewMonth + 1,
								Integer.parseInt(dayNumbers[week * 7 + day]));
					} else
						solar = CalendarConverter.fromSolar(viewYear, viewMonth,
								Integer.parseInt(dayNumbers[week * 7 + day]));
				}

				// The lunar date is shown on the 1st and on every 5th day
				if (solar.getDay() % 5 == 0) {
					drawBool = true;
					if (solar.isLeapMonth()) {
						underline = true;
					}
				}

				if (solar.getDay() == 1) {
					drawBool = true;
					if (solar.isLeapMonth()) {
						underline = true;
					}
				}
			}

			// Nothing is drawn unless the converted day matched one of the two tests above.
			if (drawBool) {
				if (addItems <= maxVisibleItems) {
					String count = solar.getMonth() + "." + solar.getDay();
					float widthOfCount = countPaint.measureText(count);
					// The underline flag is set on both paints before each draw, because it would
					// otherwise carry over from an earlier leap-month date.
					if (underline) {
						countPaint.setUnderlineText(true);
						lunarPaint.setUnderlineText(true);
					} else {
						countPaint.setUnderlineText(false);
						lunarPaint.setUnderlineText(false);
					}
					// Dates in the shown month use countPaint, and neighbouring-month dates use
					// the fainter lunarPaint.
					if ((week * 7 + day) >= layout.firstDayIndex
							&& (week * 7 + day) < layout.firstDayIndex + layout.dayCount)
						canvas.drawText(solar.getMonth() + "." + solar.getDay(),
								(day * cellWidth) + (cellWidth - widthOfCount)
										- countMargin, week * cellHeight
										+ headerHeight + countTextOffset,
								countPaint);
					else
						canvas.drawText(solar.getMonth() + "." + solar.getDay(),
								(day * cellWidth) + (cellWidth - widthOfCount)
										- countMargin, week * cellHeight
										+ headerHeight + countTextOffset,
								lunarPaint);
				}
			}
		}
	}

	/**
	 * Colours a marker paint from the calendar's colour. A colour of 0 makes the paint fully
	 * transparent. Otherwise translucent cells get alpha 120 and other cells keep the colour's own
	 * alpha; for example, an opaque colour in an out-of-month cell is drawn at 120 of 255.
	 */
	private void applyCalendarColor(Paint paint, String calendarId, boolean translucent) {
		int color = calendarHelper.getCalendarColor(context, calendarId);
		paint.setColor(color);
		if (color == 0)
			paint.setAlpha(0);
		else {
			if (!translucent)
				return;
			paint.setAlpha(120);
		}
	}

	/**
	 * Reads the theme and font-size percentages from the "preference" shared preferences on each
	 * draw, so changes there show at the next redraw. Theme 2 and theme 0 have their own palettes,
	 * and any other value, including the default 1, uses the last branch.
	 */
	private void applyTheme() {
		Log.d("viewPos", "setColorAndAttribute");
		int theme = context.getSharedPreferences("preference", 0).getInt("widgetTheme", 1);
		float fontSizeOfMenusForScheduleMonthly = context.getSharedPreferences("preference", 0).getInt(
				"fontSizeOfMenusForScheduleMonthly", 100);
		float fontSizeOfItemsForScheduleMonthly = context.getSharedPreferences("preference", 0).getInt("fontSizeOfItemsForScheduleMonthly", 100);
		// Sizes scale with the stored percentage: 100 gives 12 dp for entries and 10 dp for the
		// badge and converted dates, and 150 gives 18 dp and 15 dp. Float division keeps the
		// fraction.
		itemTextSize = fontSizeOfItemsForScheduleMonthly / 100 * (12 * density);
		menuTextSize = fontSizeOfMenusForScheduleMonthly / 100 * (10 * density);
		if (theme == 2) {
			linePaint.setColor(Color.parseColor("#d0d0d0"));
			itemPaint.setColor(Color.parseColor("#4b4c4e"));
			redTextPaint.setColor(Color.parseColor("#F43636"));
			eventPaint.setColor(Color.parseColor("#A1A1A1"));
			eventPaint.setAlpha(70);
			redEventPaint.setColor(Color.parseColor("#F43636"));
			redEventPaint.setAlpha(50);
			selectedPaint.setColor(Color.RED);
			selectedPaint.setAlpha(50);
			countPaint.setColor(Color.parseColor("#909090"));
			lunarPaint.setColor(Color.parseColor("#909090"));
			lunarPaint.setAlpha(140);
			// selectedColorValue tints the pressed cell (alpha 170 in selectCell). itemColor
			// restores itemPaint and eventPaint after per-entry colours.
			selectedColorValue = Color.parseColor("#53d5ff");
			itemColor= Color.parseColor("#4b4c4e");
		} else if (theme == 0) {
			// Theme 0 paints the badge frame lines transparent, so only the numbers show.
			linePaint.setColor(Color.TRANSPARENT);
			itemPaint.setColor(Color.parseColor("#E1E1E1"));
			redTextPaint.setColor(Color.parseColor("#FF4545"));
			eventPaint.setColor(Color.parseColor("#E1E1E1"));
			eventPaint.setAlpha(85);
			redEventPaint.setColor(Color.parseColor("#FF4545"));
			redEventPaint.setAlpha(85);
			selectedPaint.setColor(Color.RED);
			selectedPaint.setAlpha(85);
			countPaint.setColor(Color.parseColor("#AAAAAA"));
			lunarPaint.setColor(Color.parseColor("#AAAAAA"));
			lunarPaint.setAlpha(105);
			selectedColorValue = Color.parseColor("#FFFFFF");
			itemColor= Color.parseColor("#E1E1E1");
		}
		else {
			linePaint.setColor(Color.parseColor("#5c5c5c"));
			itemPaint.setColor(Color.parseColor("#E1E1E1"));
			redTextPaint.setColor(Color.parseColor("#FF4545"));
			eventPaint.setColor(Color.parseColor("#E1E1E1"));
			eventPaint.setAlpha(85);
			redEventPaint.setColor(Color.parseColor("#FF4545"));
			redEventPaint.setAlpha(85);
			selectedPaint.setColor(Color.RED);
			selectedPaint.setAlpha(85);
			countPaint.setColor(Color.parseColor("#AAAAAA"));
			lunarPaint.setColor(Color.parseColor("#AAAAAA"));
			lunarPaint.setAlpha(105);
			selectedColorValue = Color.parseColor("#FFFFFF");
			itemColor= Color.parseColor("#E1E1E1");
		}


		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		itemPaint.setTextSize(itemTextSize);
		itemPaint.setTextAlign(Paint.Align.LEFT);
		redTextPaint.setTextSize(itemTextSize);
		redTextPaint.setTextAlign(Paint.Align.LEFT);
		eventPaint.setTextSize(itemTextSize);
		eventPaint.setTextAlign(Paint.Align.LEFT);
		redEventPaint.setTextSize(itemTextSize);
		redEventPaint.setTextAlign(Paint.Align.LEFT);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		countPaint.setTextSize(menuTextSize);
		lunarPaint.setTextSize(menuTextSize);
		// itemHeight is the step between entry lines; measureLayout sets it again from the same
		// size.
		itemHeight = -itemPaint.ascent() + itemPaint.descent();
		countTextOffset = -countPaint.ascent();
	}

	/**
	 * Invalidates the previous bounds first, so the old highlight area redraws. It then moves
	 * dirtyRect to the cell and invalidates that area too. Coordinates outside the grid are
	 * clamped to column 0 to 6 and row 0 to 5.
	 */
	private void selectCell(int x, int y) {
		// Reset the rect instead of creating a new one.
		invalidate(dirtyRect);
		backgroundPaint.setColor(selectedColorValue);
		backgroundPaint.setAlpha(170);
		selectedColumn = Math.min(Math.max(x, 0), 6);
		selectedRow = Math.min(Math.max(y, 0), 5);
		setCellBounds(selectedColumn, selectedRow, dirtyRect);
		invalidate(dirtyRect);
		hasSelection = true;
	}

	/**
	 * Paints the two lists into the grid. For each cell, single-day rows from itemList2 are drawn
	 * first, then itemList rows whose date range covers the day. When the slots fill, the
	 * remaining matches are counted for the badge. Two start indices carried between cells keep
	 * each list's scan from going back over rows that ended before the current day.
	 */
	private void drawDayItems(Canvas canvas) {
		TimeZone.getDefault();
		layout = new MonthDayMap();
		dayNumbers = layout.getDayNumbers(context, viewYear, viewMonth);
		// Where the scan of each list starts for the next cell
		int itemListStart = 0;
		int itemList2Start = 0;
		Time calendarTime = new Time(Time.getCurrentTimezone());
		for (int weekIndexy = 0; weekIndexy < 6; weekIndexy++) {
			for (int rowIndex = 0; rowIndex < 7; rowIndex++) {
				int paddingItemsCount = 1;
				int thisDaysEventCount = 0;
				int nextItemList2Start;
				int nextItemListStart;
				float heightLine = dividerWidth;
				if ((weekIndexy * 7 + rowIndex) >= layout.firstDayIndex && (weekIndexy * 7 + rowIndex) < layout.firstDayIndex + layout.dayCount) {
					if (Integer.parseInt(dayNumbers[weekIndexy * 7 + rowIndex]) == todayDay && todayYear == viewYear && todayMonth == viewMonth) {
						heightLine = lineOffset;
					}
					// Time.set takes a 0-based month, so one is subtracted here and added back for
					// toDateKey.
					calendarTime.set(Integer.parseInt(dayNumbers[weekIndexy * 7 + rowIndex]), viewMonth - 1, viewYear);
					int pasdPixelTime = calendarHelper.toDateKey(calendarTime.year, calendarTime.month + 1, calendarTime.monthDay);
					// itemList2 keys carry one more digit: a day with key 500 matches rows whose
					// fields [3] and [4] lie in 5000 to 5009.
					int formatTime = pasdPixelTime * 10;
					int hDo = 0;
					int i = itemList2Start;
					for (; i < itemList2.size() && thisDaysEventCount < maxVisibleItems; i++) {
						if (itemList2.get(i)[2].equals("1"))
							continue;
						if (Integer.parseInt(itemList2.get(i)[3]) >= formatTime && Integer.parseInt(itemList2.get(i)[4]) < formatTime + 10) {
							applyCalendarColor(borderPaint, itemList2.get(i)[0], false);
							canvas.drawRect((int) (rowIndex * cellWidth + horizontalPadding), weekIndexy * cellHeight + headerHeight
									+ (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset + itemPaint.getFontMetrics().ascent
									+ 1 * density, (int) (rowIndex * cellWidth + horizontalPadding)
									+ textGap, weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
									+ dayTextOffset + itemPaint.getFontMetrics().descent - 1 * density, borderPaint);
							int count = 0;
							if (eventPaint.measureText(itemList2.get(i)[1]) > 3) {
								count = eventPaint.breakText(itemList2.get(i)[1], true, cellWidth
										- (horizontalPadding + textGap + textIndent), null);
								if (itemList2.get(i)[0].equals("V"))
									canvas.drawText(itemList2.get(i)[1], 0, count, rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
											weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
													+ dayTextOffset, redTextPaint);
								else {
									// itemPaint is reset to the theme colour at full alpha,
									// because an earlier itemList row may have recoloured it from
									// field [5].
									itemPaint.setColor(itemColor);
									itemPaint.setAlpha(255);
									canvas.drawText(itemList2.get(i)[1], 0, count, rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
											weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
													+ dayTextOffset, itemPaint);
								}
							} else {
								if (itemList2.get(i)[0].equals("V"))
									canvas.drawText(itemList2.get(i)[1], rowIndex * cellWidth + horizontalPadding + textGap + textIndent, weekIndexy
											* cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset,
											redTextPaint);
								else {
									itemPaint.setColor(itemColor);
									itemPaint.setAlpha(255);
									canvas.drawText(itemList2.get(i)[1], rowIndex * cellWidth + horizontalPadding + textGap + textIndent, weekIndexy
											* cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset,
											itemPaint);
								}
							}
							thisDaysEventCount++;
							paddingItemsCount++;
						}
						// While hDo is 0, itemList2Start follows rows that ended before this day.
						// The first row that does not end before it stops the tracking, so later
						// cells skip the leading run that is already past.
						if (hDo == 0) {
							if (Integer.parseInt(itemList2.get(i)[4]) < formatTime) {
								itemList2Start = i;
							} else {
								hDo = 1;
							}
						}
					}

					if (i < itemList2.size()) {
						// The cell is full: only count the remaining items of this day
						while (true) {
							// Reaching the end of itemList2 resets i to itemList2Start, so the
							// next cell scans from the tracked start rather than the list end.
							if (i >= itemList2.size()) {
								i = itemList2Start;
								break;
							}
							// Counting stops at the first row outside this day, and that row
							// becomes the next cell's start.
							if (Integer.parseInt(itemList2.get(i)[3]) < formatTime || Integer.parseInt(itemList2.get(i)[4]) >= formatTime + 10) {
								break;
							}
							thisDaysEventCount++;
							i++;
						}
						// Spanning rows that cover the day add to the count. The scan stops at the
						// first row that starts after this day, so itemList is expected in start
						// order.
						for (int k = itemListStart; k < itemList.size(); k++) {
							if (Integer.parseInt(itemList.get(k)[3]) <= pasdPixelTime && Integer.parseInt(itemList.get(k)[4]) >= pasdPixelTime) {
								thisDaysEventCount++;
							} else if (Integer.parseInt(itemList.get(k)[4]) >= pasdPixelTime) {
								break;
							}
						}
						Log.d("paddingItemsCountLine", "" + heightLine);
						if (thisDaysEventCount > maxVisibleItems) {
							float widthOfCount = countPaint.measureText(Integer.toString(thisDaysEventCount));
							canvas.drawLine((int) Math.ceil((rowIndex + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth,
									weekIndexy * cellHeight + headerHeight + heightLine, (int) Math.ceil((rowIndex + 1) * cellWidth
											- widthOfCount)
											- 2 * countMargin - dividerWidth, weekIndexy * cellHeight + headerHeight + countTextOffset
											+ 2 * countMargin + dividerWidth, linePaint);
							canvas.drawLine(
									(int) Math.ceil((rowIndex + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth,
									weekIndexy * cellHeight + headerHeight + countTextOffset + 2 * countMargin + dividerWidth,
									(int) Math.ceil((rowIndex + 1) * cellWidth) - heightLine, weekIndexy * cellHeight + headerHeight
											+ countTextOffset + 2 * countMargin + dividerWidth, linePaint);
							canvas.drawText(Integer.toString(thisDaysEventCount),
									(rowIndex * cellWidth) + (cellWidth - widthOfCount) - countMargin, weekIndexy * cellHeight
											+ headerHeight + countTextOffset, countPaint);
						}
					} else {
						i = itemList2Start;
					}
					// The next cell scans itemList2 from where this cell's counting stopped, or
					// from the tracked start when the cell had room.
					nextItemList2Start = i;

					// Spanning rows are drawn only while the single-day rows left room.
					if (thisDaysEventCount <= maxVisibleItems) {
						int hDoItems = 0;
						nextItemListStart = itemListStart;
						for (int k = itemListStart; k < itemList.size(); k++) {
							// When the slots are full, the rest of itemList is only counted, then
							// the badge is drawn and the loop ends.
							if (thisDaysEventCount >= maxVisibleItems) {
								for (; k < itemList.size(); k++) {
									if (Integer.parseInt(itemList.get(k)[3]) <= pasdPixelTime
											&& Integer.parseInt(itemList.get(k)[4]) >= pasdPixelTime) {
										thisDaysEventCount++;
									} else if (Integer.parseInt(itemList.get(k)[4]) >= pasdPixelTime) {
										break;
									}
								}

								if (thisDaysEventCount > maxVisibleItems) {
									float widthOfCount = countPaint.measureText(Integer.toString(thisDaysEventCount));
									canvas.drawLine((int) Math.ceil((rowIndex + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth,
											weekIndexy * cellHeight + headerHeight + heightLine, (int) Math.ceil((rowIndex + 1) * cellWidth
													- widthOfCount)
													- 2 * countMargin - dividerWidth, weekIndexy * cellHeight + headerHeight + countTextOffset
													+ 2 * countMargin + dividerWidth, linePaint);
									canvas.drawLine(
											(int) Math.ceil((rowIndex + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth,
											weekIndexy * cellHeight + headerHeight + countTextOffset + 2 * countMargin + dividerWidth,
											(int) Math.ceil((rowIndex + 1) * cellWidth) - heightLine, weekIndexy * cellHeight + headerHeight
													+ countTextOffset + 2 * countMargin + dividerWidth, linePaint);
									canvas.drawText(Integer.toString(thisDaysEventCount),
											(rowIndex * cellWidth) + (cellWidth - widthOfCount) - countMargin, weekIndexy * cellHeight
													+ headerHeight + countTextOffset, countPaint);
								}
								break;
							}

							if (itemList.get(k)[2].equals("1"))
								continue;
							if (Integer.parseInt(itemList.get(k)[3]) <= pasdPixelTime
									&& Integer.parseInt(itemList.get(k)[4]) >= pasdPixelTime) {
								applyCalendarColor(borderPaint, itemList.get(k)[0], false);
								canvas.drawRect((int) (rowIndex * cellWidth + horizontalPadding), weekIndexy * cellHeight + headerHeight
										+ (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset + itemPaint.getFontMetrics().ascent
										+ 1 * density, (int) (rowIndex * cellWidth + horizontalPadding)
										+ textGap, weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
										+ dayTextOffset + itemPaint.getFontMetrics().descent - 1 * density, borderPaint);
								int count = 0;
								if (itemPaint.measureText(itemList.get(k)[1]) > 3) {
									count = itemPaint.breakText(itemList.get(k)[1], true, cellWidth
											- (horizontalPadding + textGap + textIndent), null);
									if (itemList.get(k)[0].equals("V"))
										canvas.drawText(itemList.get(k)[1], 0, count, rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
												weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
														+ dayTextOffset, redTextPaint);
									else {
										// With calendar colours enabled, field [5] is parsed as
										// the text colour; it stays on itemPaint until the next
										// reset.
										if (useGoogleColor)
											itemPaint.setColor(Integer.parseInt(itemList.get(k)[5]));
										canvas.drawText(itemList.get(k)[1], 0, count, rowIndex * cellWidth + horizontalPadding + textGap
												+ textIndent, weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight
												+ itemHeight + dayTextOffset, itemPaint);
									}
								} else {
									if (itemList.get(k)[0].equals("V"))
										canvas.drawText(itemList.get(k)[1], rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
												weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
														+ dayTextOffset, redTextPaint);
									else {
										if (useGoogleColor)
											itemPaint.setColor(Integer.parseInt(itemList.get(k)[5]));
										canvas.drawText(itemList.get(k)[1], rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
												weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
														+ dayTextOffset, itemPaint);
									}
								}
								thisDaysEventCount++;
								paddingItemsCount++;
							}
							// nextItemListStart follows the leading run of rows that ended before
							// this day, as hDo does for itemList2.
							if (hDoItems == 0) {
								if (Integer.parseInt(itemList.get(k)[4]) < pasdPixelTime) {
									nextItemListStart = k;
								} else {
									hDoItems = 1;
								}
							}
						}
					} else {
						nextItemListStart = itemListStart;
					}
				} else {
					// For leading and trailing cells, the neighbouring month and year are worked
					// out to build the date key and to spot today.
					int paddingMonth = 0;
					int paddYear = 0;
					if ((weekIndexy * 7 + rowIndex) < layout.firstDayIndex) {
						paddYear = viewYear;
						if (viewMonth - 1 < 1) {
							paddingMonth = 12;
							paddYear--;
						} else {
							paddingMonth = viewMonth - 1;
						}
					} else if ((weekIndexy * 7 + rowIndex) >= layout.firstDayIndex + layout.dayCount) {
						paddYear = viewYear;
						if (viewMonth + 1 > 12) {
							paddingMonth = 1;
							paddYear++;
						} else
							paddingMonth = viewMonth + 1;
					}
					if (Integer.parseInt(dayNumbers[weekIndexy * 7 + rowIndex]) == todayDay && paddYear == todayYear
							&& paddingMonth == todayMonth) {
						heightLine = lineOffset;
					}

					calendarTime.set(Integer.parseInt(dayNumbers[weekIndexy * 7 + rowIndex]), paddingMonth - 1, paddYear);
					int richTime = calendarHelper.toDateKey(calendarTime.year, calendarTime.month + 1, calendarTime.monthDay);
					int formatTime = richTime * 10;
					int hDo = 0;
					nextItemList2Start = itemList2Start;
					// Out-of-month cells draw itemList2 rows with translucent markers and the
					// faint eventPaint, then count the rest for the badge once the cell is full.
					for (int pY = itemList2Start; pY < itemList2.size(); pY++) {
						if (thisDaysEventCount >= maxVisibleItems) {
							for (; pY < itemList2.size() && Integer.parseInt(itemList2.get(pY)[3]) >= formatTime
									&& Integer.parseInt(itemList2.get(pY)[4]) < formatTime + 10; pY++) {
								thisDaysEventCount++;
							}

							for (int k0 = itemListStart; k0 < itemList.size(); k0++) {
								if (Integer.parseInt(itemList.get(k0)[3]) <= richTime && Integer.parseInt(itemList.get(k0)[4]) >= richTime) {
									thisDaysEventCount++;
								} else if (Integer.parseInt(itemList.get(k0)[4]) >= richTime) {
									break;
								}
							}

							if (thisDaysEventCount > maxVisibleItems) {
								float widthOfCount = countPaint.measureText(Integer.toString(thisDaysEventCount));
								canvas.drawLine((int) Math.ceil((rowIndex + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth,
										weekIndexy * cellHeight + headerHeight + heightLine, (int) Math.ceil((rowIndex + 1) * cellWidth
												- widthOfCount)
												- 2 * countMargin - dividerWidth, weekIndexy * cellHeight + headerHeight + countTextOffset
												+ 2 * countMargin + dividerWidth, linePaint);
								canvas.drawLine((int) Math.ceil((rowIndex + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth,
										weekIndexy * cellHeight + headerHeight + countTextOffset + 2 * countMargin + dividerWidth,
										(int) Math.ceil((rowIndex + 1) * cellWidth) - heightLine, weekIndexy * cellHeight + headerHeight
												+ countTextOffset + 2 * countMargin + dividerWidth, linePaint);
								canvas.drawText(Integer.toString(thisDaysEventCount),
										(rowIndex * cellWidth) + (cellWidth - widthOfCount) - countMargin, weekIndexy * cellHeight + headerHeight
												+ countTextOffset, countPaint);
							}
							break;
						}

						if (itemList2.get(pY)[2].equals("1"))
							continue;
						if (Integer.parseInt(itemList2.get(pY)[3]) >= formatTime && Integer.parseInt(itemList2.get(pY)[4]) < formatTime + 10) {
							applyCalendarColor(selectedPaint, itemList2.get(pY)[0], true);
							canvas.drawRect((int) (rowIndex * cellWidth + horizontalPadding), weekIndexy * cellHeight + headerHeight
									+ (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset + itemPaint.getFontMetrics().ascent
									+ 1 * density, (int) (rowIndex * cellWidth + horizontalPadding)
									+ textGap, weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
									+ dayTextOffset + itemPaint.getFontMetrics().descent - 1 * density, selectedPaint);
							int count = 0;
							if (eventPaint.measureText(itemList2.get(pY)[1]) > 3) {
								count = eventPaint.breakText(itemList2.get(pY)[1], true, cellWidth
										- (horizontalPadding + textGap + textIndent), null);
								if (itemList2.get(pY)[0].equals("V"))
									canvas.drawText(itemList2.get(pY)[1], 0, count, rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
											weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
													+ dayTextOffset, redEventPaint);
								else {
									// eventPaint is reset to the theme colour at alpha 80 before
									// each such title.
									eventPaint.setColor(itemColor);
									eventPaint.setAlpha(80);
									canvas.drawText(itemList2.get(pY)[1], 0, count, rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
											weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
													+ dayTextOffset, eventPaint);
								}
							} else {
								if (itemList2.get(pY)[0].equals("V"))
									canvas.drawText(itemList2.get(pY)[1], rowIndex * cellWidth + horizontalPadding + textGap + textIndent, weekIndexy
											* cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset,
											redEventPaint);
								else {
									eventPaint.setColor(itemColor);
									eventPaint.setAlpha(80);
									canvas.drawText(itemList2.get(pY)[1], rowIndex * cellWidth + horizontalPadding + textGap + textIndent, weekIndexy
											* cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset,
											eventPaint);
								}
							}
							thisDaysEventCount++;
							paddingItemsCount++;
						}
						if (hDo == 0) {
							if (Integer.parseInt(itemList2.get(pY)[4]) < formatTime) {
								nextItemList2Start = pY;
							} else {
								hDo = 1;
							}
						}
					}
					
					// Spanning rows for out-of-month cells follow the same fill-then-count scheme,
					// with translucent markers.
					if (thisDaysEventCount <= maxVisibleItems) {
						int hDoItems = 0;
						nextItemListStart = itemListStart;
						for (int k = itemListStart; k < itemList.size(); k++) {
							if (thisDaysEventCount >= maxVisibleItems) {
								for (; k < itemList.size(); k++) {
									if (Integer.parseInt(itemList.get(k)[3]) <= richTime
											&& Integer.parseInt(itemList.get(k)[4]) >= richTime) {
										thisDaysEventCount++;
									} else if (Integer.parseInt(itemList.get(k)[4]) >= richTime) {
										break;
									}
								}

								if (thisDaysEventCount > maxVisibleItems) {
									float widthOfCount = countPaint.measureText(Integer.toString(thisDaysEventCount));
									canvas.drawLine((int) Math.ceil((rowIndex + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth,
											weekIndexy * cellHeight + headerHeight + heightLine, (int) Math.ceil((rowIndex + 1) * cellWidth
													- widthOfCount)
													- 2 * countMargin - dividerWidth, weekIndexy * cellHeight + headerHeight + countTextOffset
													+ 2 * countMargin + dividerWidth, linePaint);
									canvas.drawLine(
											(int) Math.ceil((rowIndex + 1) * cellWidth - widthOfCount) - 2 * countMargin - dividerWidth,
											weekIndexy * cellHeight + headerHeight + countTextOffset + 2 * countMargin + dividerWidth,
											(int) Math.ceil((rowIndex + 1) * cellWidth) - heightLine, weekIndexy * cellHeight + headerHeight
													+ countTextOffset + 2 * countMargin + dividerWidth, linePaint);
									canvas.drawText(Integer.toString(thisDaysEventCount),
											(rowIndex * cellWidth) + (cellWidth - widthOfCount) - countMargin, weekIndexy * cellHeight
													+ headerHeight + countTextOffset, countPaint);
								}
								break;
							}

							if (itemList.get(k)[2].equals("1")) {
								continue;
							}
							if (Integer.parseInt(itemList.get(k)[3]) <= richTime
									&& Integer.parseInt(itemList.get(k)[4]) >= richTime) {
								applyCalendarColor(selectedPaint, itemList.get(k)[0], true);
								canvas.drawRect((int) (rowIndex * cellWidth + horizontalPadding), weekIndexy * cellHeight + headerHeight
										+ (paddingItemsCount - 1) * itemHeight + itemHeight + dayTextOffset + itemPaint.getFontMetrics().ascent
										+ 1 * density, (int) (rowIndex * cellWidth + horizontalPadding)
										+ textGap, weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
										+ dayTextOffset + itemPaint.getFontMetrics().descent - 1 * density, selectedPaint);
								int count = 0;
								if (eventPaint.measureText(itemList.get(k)[1]) > 3) {
									count = eventPaint.breakText(itemList.get(k)[1], true, cellWidth
											- (horizontalPadding + textGap + textIndent), null);
									if (itemList.get(k)[0].equals("V"))
										canvas.drawText(itemList.get(k)[1], 0, count, rowIndex * cellWidth + horizontalPadding + textGap
												+ textIndent, weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight
												+ itemHeight + dayTextOffset, redEventPaint);
									else {
										if (useGoogleColor) {
											// Calendar colour from field [5], kept faint at alpha
											// 80 to match other out-of-month text.
											eventPaint.setColor(Integer.parseInt(itemList.get(k)[5]));
											eventPaint.setAlpha(80);
										}
										canvas.drawText(itemList.get(k)[1], 0, count, rowIndex * cellWidth + horizontalPadding + textGap
												+ textIndent, weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight
												+ itemHeight + dayTextOffset, eventPaint);
									}
								} else {
									if (itemList.get(k)[0].equals("V"))
										canvas.drawText(itemList.get(k)[1], rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
												weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
														+ dayTextOffset, redEventPaint);
									else {
										if (useGoogleColor) {
											eventPaint.setColor(Integer.parseInt(itemList.get(k)[5]));
											eventPaint.setAlpha(80);
										}
										canvas.drawText(itemList.get(k)[1], rowIndex * cellWidth + horizontalPadding + textGap + textIndent,
												weekIndexy * cellHeight + headerHeight + (paddingItemsCount - 1) * itemHeight + itemHeight
														+ dayTextOffset, eventPaint);
									}
								}
								thisDaysEventCount++;
								paddingItemsCount++;
							}
							if (hDoItems == 0) {
								if (Integer.parseInt(itemList.get(k)[4]) < richTime) {
									nextItemListStart = k;
								} else {
									hDoItems = 1;
								}
							}
						}
					} else {
						nextItemListStart = itemListStart;
					}
					Log.d("thisDaysEventCount", "" + thisDaysEventCount + " " + dayNumbers[weekIndexy * 7 + rowIndex]);
				}

				// Hands the counted total to drawLunarDate, then moves both scan starts forward
				// for the next cell.
				drawLunarDate(canvas, weekIndexy, rowIndex, true, thisDaysEventCount);
				itemList2Start = nextItemList2Start;
				itemListStart = nextItemListStart;
			}
		}
		// Painted last so the selection tint covers the cell's entries.
		canvas.drawRect(dirtyRect, backgroundPaint);
	}

	/**
	 * Reads today's date in the current time zone, with the month made 1-based to compare against
	 * viewMonth. It is called on every draw, so the today marker follows date changes.
	 */
	private void loadToday() {

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
		todayYear = calendar.get(Calendar.YEAR);
		todayMonth = calendar.get(Calendar.MONTH) + 1;
		todayDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Uses the same two-step invalidation as selectCell, but with a transparent tint, so the
	 * cell's highlight is cleared.
	 */
	private void deselectCell(int x, int y) {
		// Reset the rect instead of creating a new one.
		invalidate(dirtyRect);
		backgroundPaint.setColor(Color.TRANSPARENT);
		selectedColumn = Math.min(Math.max(x, 0), 6);
		selectedRow = Math.min(Math.max(y, 0), 5);
		setCellBounds(selectedColumn, selectedRow, dirtyRect);
		invalidate(dirtyRect);
		hasSelection = false;
	}

	/**
	 * Density-based spacing: two dp of left padding, and one dp each for text indent, badge margin
	 * and today's inset (lineOffset is truncated to whole pixels).
	 */
	private void initMetrics() {
		horizontalPadding = 2 * density;
		textIndent = density * 1;
		countMargin = density * 1;
		lineOffset = (int) (density * 1);
	}

	/**
	 * Recomputes header height, cell height, text sizes and how many entries fit, from the current
	 * view height and the font-size percentages. onDraw calls it before every paint.
	 */
	private void measureLayout() {
		float size = context.getSharedPreferences("preference", 0).getInt("fontSizeOfMenusForScheduleMonthly", 100);
		float sizetext = context.getSharedPreferences("preference", 0).getInt("fontSizeOfItemsForScheduleMonthly", 100);
		DisplayMetricsHelper aHelper = new DisplayMetricsHelper();
		float defaultHeight = aHelper.getMinimumHeaderHeight(context);

		Paint textP = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Header height is the height of 13 dp text scaled by the menu percentage plus 2 dp,
		// raised to the helper's minimum when smaller.
		textP.setTextSize(13 * density*(size/100));
		float textHeight = -textP.ascent();
		headerHeight = textP.descent() + textHeight + 2 * density;
		if (headerHeight < defaultHeight) {
			headerHeight = defaultHeight;
		}

		Paint Day = new Paint(Paint.ANTI_ALIAS_FLAG);
		Day.setTextSize(14 * density*(size/100));
		dayTextOffset = -Day.ascent();
		// The six rows share the height left below the header equally.
		cellHeight = (getHeight() - headerHeight) / 6f;
		float heightLinea= cellHeight - (-Day.getFontMetrics().top)- dividerWidth;
		itemTextSize = 12 * density*(sizetext/100);
		itemPaint.setTextSize(itemTextSize);
		itemHeight = -itemPaint.ascent() + itemPaint.descent();

		menuTextSize = size / 100 * (10 * density);

		countPaint.setTextSize(menuTextSize);
		countTextOffset = -countPaint.ascent();
		// maxVisibleItems is the space below the day font's top divided by one entry line,
		// truncated. Example: cellHeight 100, font top 20 and divider 1 leave 79, and a 19-pixel
		// line gives 4.
		maxVisibleItems = (int) ( heightLinea/(-itemPaint.getFontMetrics().ascent + itemPaint.getFontMetrics().bottom));
		// The marker width scales with the item percentage but never drops below one dp in whole
		// pixels.
		textGap = (int) (density * 1 *(sizetext/100));
		if (textGap < (int) (density * 1))
			textGap = (int) (density * 1);
	}

	/**
	 * Clears the tint only when a selection exists and a cell has been pressed; hasSelection is
	 * reset in either case.
	 */
	public void unselect() {		
			Log.d("unselect","unselect");
			if (hasSelection && pressedColumn != -1 && pressedRow != -1) {
				invalidate(dirtyRect);
				backgroundPaint.setColor(Color.TRANSPARENT);
				selectedColumn = Math.min(Math.max(pressedColumn, 0), 6);
				selectedRow = Math.min(Math.max(pressedRow, 0), 5);
				setCellBounds(selectedColumn, selectedRow, dirtyRect);
				invalidate(dirtyRect);
			}		
		hasSelection = false;
	}

	/**
	 * The month is 1-based. No redraw is requested here; the new month shows at the next
	 * invalidation.
	 */
	public void setDate(int year, int month) {		
		viewYear = year;
		viewMonth = month;		
	}

	/**
	 * Both lists are copied shallowly with clone. Later adds or removes on the caller's lists do
	 * not affect drawing, while the row arrays stay shared.
	 */
	public void setEvents(ArrayList<String[]> events, ArrayList<String[]> itemEvents) {
		this.itemList = (ArrayList<String[]>) events.clone();
		this.itemList2 = (ArrayList<String[]>) itemEvents.clone();
	}

	/**
	 * Stored by reference with no copy, and read at the next drawMonth.
	 */
	public void setEventData(String[][] value) {
		eventData = value;
	}

	/**
	 * Theme and measurement run before the cell drawing, because both set the paint sizes and
	 * maxVisibleItems that the draw methods use.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewYear == -1) {
			return;
		}

		applyTheme();
		measureLayout();
		if (!initialized) {
			initialized = true;
		}
		loadToday();

		Log.d("ondrawwfe", "ondraw()  cellHeight : " + cellHeight + " heightDay:" + dayTextOffset);
		switch (displayMode) {
		case 0:
			drawMonth(canvas);
			break;
		case 1:
			drawDayItems(canvas);
			break;
		default:
			break;
		}
	}

	/**
	 * The only place cellWidth is set. headerHeight is still 0 before the first measureLayout, so
	 * cellHeight and maxVisibleItems here are provisional; measureLayout replaces them on each
	 * draw.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		cellWidth = w / 7.0f;
		cellHeight = (h - headerHeight) / 6.0f;
		float size = context.getSharedPreferences("preference", 0).getInt("fontSizeOfMenusForScheduleMonthly", 100);
		
		// These text metrics are filled in only if no draw has set them yet.
		if (dayTextOffset == 0) {
			Paint Day = new Paint(Paint.ANTI_ALIAS_FLAG);
			Day.setTextSize(14 * density*(size/100));
			dayTextOffset = -Day.ascent();
		}
		float heightLinea= cellHeight - dayTextOffset- dividerWidth;
		if (itemHeight == 0) {			
			itemTextSize = context.getSharedPreferences("preference", 0).getInt("fontSizeOfItemsForScheduleMonthly", 100) / 100.0f
					* (12 * density);
			itemPaint.setTextSize(itemTextSize);
			itemHeight = -itemPaint.ascent() + itemPaint.descent();
			menuTextSize = size / 100 * (10 * density);
			countPaint.setTextSize(menuTextSize);
			countTextOffset = -countPaint.ascent();
		}
		maxVisibleItems = (int) (heightLinea/itemHeight);

		Log.d("ewgwefew", "maxShowContentsCount: " + maxVisibleItems + " height: " + h + " weekHeight: " + headerHeight + " heightItem: "
				+ itemHeight + " text ascent: " + itemPaint.ascent() + " text descent: " + itemPaint.descent());
	}

	/**
	 * Returns true to receive the whole gesture. A NullPointerException or
	 * ArrayIndexOutOfBoundsException inside, such as a release before the first draw built layout,
	 * makes it return false instead.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				// Presses below the header select a cell, and a press at or above the top edge
				// arms the header. Presses inside the header band do neither.
				if (event.getY() >= headerHeight) {
					selectCell((int) (event.getX() / cellWidth), (int) ((event.getY() - headerHeight) / cellHeight));
					pressedColumn = (int) (event.getX() / cellWidth);
					pressedRow = (int) ((event.getY() - headerHeight) / cellHeight);
					pendingClick = true;
				} else if (event.getY() <= 0) {
					headerPressed = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Cancel the press when the finger leaves the pressed cell.
				if (((int) (event.getX() / cellWidth) < pressedColumn || (int) (event.getX() / cellWidth) > pressedColumn
						|| (int) ((event.getY() - headerHeight) / cellHeight) < pressedRow || (int) ((event.getY() - headerHeight) / cellHeight) > pressedRow)
						|| event.getY() < headerHeight) {
					pendingClick = false;
					deselectCell(pressedColumn, pressedRow);
				} else {
					// Moving within the pressed cell re-arms the click and restores the tint.
					pendingClick = true;
					selectCell(pressedColumn, pressedRow);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// onHeaderClick receives the month 0-based. headerPressed stays set when the
				// release is ignored.
				if (event.getY() <= 0 && headerPressed) {
					// The label region is its measured width plus 30 pixels, at the right edge.
					float todayWidth = itemPaint.measureText(resources.getString(R.string.today));
					// A release over the "today" label is ignored unless the current month is shown
					if (!(0 >= event.getY() && getWidth() - todayWidth - 30 <= event.getX() && event.getX() <= getWidth() - 1)
							|| (todayYear == viewYear && todayMonth == viewMonth)) {
						((Frank) context).onHeaderClick(viewYear, viewMonth - 1);
						headerPressed = false;
					}
				} else {
					upX = event.getX();
					if (pendingClick) {
						deselectCell((int) (event.getX() / cellWidth), (int) ((event.getY() - headerHeight) / cellHeight));
						// hovering is the cell index of the release point. Leading and trailing
						// cells report the neighbouring month with the year wrapped; for example,
						// a leading cell in a January view reports month 12 of the previous year.
						int hovering = (int) ((event.getY() - headerHeight) / cellHeight) * 7 + (int) (event.getX() / cellWidth);
						int year = viewYear;
						int month;
						if (hovering < layout.firstDayIndex) {
							month = viewMonth - 1;
							if (month <= 0) {
								month = 12;
								year--;
							}
						} else if (hovering >= layout.firstDayIndex + layout.dayCount) {
							month = viewMonth + 1;
							if (month > 12) {
								month = 1;
								year++;
							}
						} else
							month = viewMonth;
												
						((Frank) context).onDayClick(year, month, Integer.parseInt(
								dayNumbers[(int) ((event.getY() - headerHeight) / cellHeight) * 7 + (int) (event.getX() / cellWidth)]
								));
						// Cleared so that a later release without a new press reports nothing.
						pendingClick = false;
					}
				}
			}
		} catch (NullPointerException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}

		return true;
	}

	public void setUseGoogleCalendarColor(boolean value) {
		useGoogleColor = value;
	}
}
