/*
 * Draws a six-row, seven-column month calendar: a weekday header band, day numbers coloured by
 * weekday column or holiday, dimmed numbers for days of the adjacent months, and an outline around
 * today's cell. The host sets the month with setYearMonth and the holiday list with setHolidays,
 * and nothing is drawn until a year is set. Column width comes from onSizeChanged. Each onDraw
 * re-reads the theme and font-scale preferences, recomputes header and row heights, and refreshes
 * today's year and month. It then paints header backgrounds, labels, cells, grid lines and the
 * today outline in that order. Holiday instants are consumed in grid order through a single index
 * during one pass.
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
import android.util.Log;
import android.view.View;

import my.Frank.display.DisplayMetricsHelper;
import my.Frank.util.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleMonthlyFormView extends View {

    Resources resources;
    /**
     * Height of one day row in pixels, the space below the header split into six equal rows; set
     * in onSizeChanged and recomputed on every draw.
     */
    private float cellHeight;
    /**
     * Width of one column, the view width divided by seven; set only in onSizeChanged, so it stays
     * 0 until the first layout.
     */
    private float cellWidth;
    int currentCalendar;
    /**
     * Today's month as 1 to 12, refreshed at the start of every draw and compared with the
     * displayed and adjacent months.
     */
    private int currentMonth;
    private int currentYear;
    float density;
    /**
     * Horizontal gap between a cell's left edge and its day number.
     */
    float dayTextOffsetX;
    float dayTextSize;
    /**
     * Height of the weekday label band; it stays 0 until the first size change or draw fills it,
     * and onSizeChanged uses 0 as its not-yet-computed test.
     */
    private float headerHeight;
    float headerTextSize;
    /**
     * Rebuilt on each drawMonth call; its label array is read by the flat index row * 7 + col.
     */
    private MonthDayMap monthGrid;
    private final Rect selectionRect = new Rect();
    private CalendarHelper weekLabels;
    // year stays -1 until the displayed month is set
    private int year = -1;
    /**
     * Displayed month, 1 to 12; drawMonth passes month - 1 to Calendar, whose months start at 0.
     */
    private int month = 12;

    /**
     * Lower bound for the header height, so a small font scale cannot shrink the header band below
     * it.
     */
    private float minRowHeight;
    /**
     * Space added above and below the header text, 1 dp in pixels.
     */
    float padding;
    /**
     * Width of the today outline strokes in whole pixels; at density 1.5 the cast truncates it to
     * 1.
     */
    int strokeWidth;

    Paint backgroundPaint = new Paint();
    Paint dayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint highlightHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint sundayHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint todayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint highlightDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dimDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint holidayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint saturdayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint columnBgPaint = new Paint();
    Paint sundayBgPaint = new Paint();
    Paint saturdayBgPaint = new Paint();
    Paint selectedCellBgPaint = new Paint();
    Paint weekendBgPaint = new Paint();
    Paint otherMonthBgPaint = new Paint();
    Paint emptyCellPaint = new Paint();
    Paint todayBorderPaint = new Paint();
    Paint todayBorderAltPaint = new Paint();
    Paint gridPaint = new Paint();
    Paint verticalLinePaint = new Paint();
    Paint bottomLinePaint = new Paint();
    Paint topLinePaint = new Paint();
    Paint headerLinePaint = new Paint();
    String[] dayLabels;
    boolean initialized = false;
    /**
     * Holiday instants in milliseconds, compared exactly with midnight of each cell's date.
     * drawMonth only looks at the next unconsumed entry, so a date is marked only when the entries
     * come in the order the grid visits its cells, earliest first.
     */
    ArrayList<Long> holidayTimes = new ArrayList<Long>();
    float scaleFactor = 1.0f;
    /**
     * Baseline offset from a cell's top edge to its day number, so the tallest glyphs start at the
     * cell top.
     */
    float textAscent;
    Context context;

    /**
     * Sets up only density-based sizes; colours and text sizes are set in applyTheme on every
     * draw, so preference changes take effect at the next redraw.
     */
    public ScheduleMonthlyFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setFocusable(true);
        setFocusableInTouchMode(true);
        backgroundPaint.setColor(Color.TRANSPARENT);
        weekLabels = new CalendarHelper(context);
        resources = getResources();
        density = resources.getDisplayMetrics().density;
        minRowHeight = (new DisplayMetricsHelper()).getMinimumRowHeight(context);
        // Each of these is one dp converted to pixels; at density 2 they are 2 px.
        dayTextOffsetX = (1.F * density);
        padding = 1.0f * density;
        strokeWidth = (int) (1.0f * density);
    }

    /**
     * Reads the font-scale percentage and theme number from the "preference" store and configures
     * every paint: colours per theme first, then text sizes and alignment shared by all themes.
     * Themes 0 and 2 have their own branches, and any other value takes the default branch. It
     * must run before drawMonth because textAscent is derived here.
     */
    private void applyTheme() {
        float widgetMenuFontSize = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("fontSizeOfMenusForScheduleMonthly", 100);
        int theme = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("widgetTheme", 1);
        // The preference is a percentage: at 100 the header text is 13 dp, and at 150 with density
        // 2 it is 13 * 2 * 1.5 = 39 px.
        headerTextSize = (13F * density) * (widgetMenuFontSize / 100F);
        dayTextSize = (14F * density) * (widgetMenuFontSize / 100F);
        switch (theme) {

            // Several background paints below get a colour and alpha and are then set to
            // transparent. setColor replaces the alpha as well, so the last call decides and these
            // backgrounds draw nothing in this theme.
            case 0:
                topLinePaint.setColor(Color.TRANSPARENT);
                headerLinePaint.setColor(resources
                        .getColor(my.Frank.R.color.primary_dark));
                headerLinePaint.setStrokeWidth(1 * density);
                bottomLinePaint.setColor(Color.parseColor("#2E2E2E"));
                gridPaint.setColor(Color.parseColor("#2E2E2E"));
                verticalLinePaint.setColor(Color.TRANSPARENT);
                dayTextPaint.setColor(getResources().getColor(
                        my.Frank.R.color.puzzle_foreground));
                headerTextPaint.setColor(Color.parseColor("#FEFEFE"));
                highlightHeaderPaint.setColor(Color.parseColor("#FF4545"));
                sundayHeaderPaint.setColor(Color.parseColor("#A6B8e4"));
                todayTextPaint.setColor(Color.parseColor("#FF4545"));
                highlightDayPaint.setColor(Color.parseColor("#A6B8e4"));
                dimDayTextPaint.setColor(getResources().getColor(
                        my.Frank.R.color.puzzle_foreground));
                // Alpha 85 of 255 dims these paints relative to the in-month day text.
                dimDayTextPaint.setAlpha(85);
                holidayTextPaint.setColor(Color.parseColor("#FF4545"));
                holidayTextPaint.setAlpha(85);

                saturdayTextPaint.setColor(Color.parseColor("#A6B8e4"));
                saturdayTextPaint.setAlpha(85);
                sundayBgPaint.setColor(Color.parseColor("#FF4545"));
                sundayBgPaint.setAlpha(75);
                sundayBgPaint.setColor(Color.TRANSPARENT);
                saturdayBgPaint.setColor(Color.parseColor("#A6B8D4"));
                saturdayBgPaint.setAlpha(75);
                saturdayBgPaint.setColor(Color.TRANSPARENT);
                columnBgPaint.setColor(Color.parseColor("#EEEEEE"));
                columnBgPaint.setAlpha(63);
                columnBgPaint.setColor(Color.TRANSPARENT);
                selectedCellBgPaint.setColor(Color.parseColor("#FF4545"));
                selectedCellBgPaint.setAlpha(32);
                selectedCellBgPaint.setColor(Color.TRANSPARENT);
                weekendBgPaint.setColor(Color.parseColor("#A6B8D4"));
                weekendBgPaint.setAlpha(32);
                weekendBgPaint.setColor(Color.TRANSPARENT);
                otherMonthBgPaint.setColor(Color.parseColor("#EEEEEE"));
                otherMonthBgPaint.setAlpha(18);
                otherMonthBgPaint.setColor(Color.TRANSPARENT);
                emptyCellPaint.setColor(Color.TRANSPARENT);
                todayBorderPaint.setColor(resources
                        .getColor(my.Frank.R.color.primary_dark));
                // Both outline paints use strokeWidth, matching the half-stroke inset computed in
                // drawSelectionBorder; the alternate one is the same colour at lower alpha.
                todayBorderPaint.setStyle(Paint.Style.STROKE);
                todayBorderPaint.setStrokeWidth(strokeWidth);
                todayBorderAltPaint.setColor(resources
                        .getColor(my.Frank.R.color.primary_dark));
                todayBorderAltPaint.setAlpha(170);
                todayBorderAltPaint.setStyle(Paint.Style.STROKE);
                todayBorderAltPaint.setStrokeWidth(strokeWidth);
                break;

            // In this theme the cell backgrounds are opaque white, so each cell rectangle covers
            // whatever lies beneath it.
            case 2:
                topLinePaint.setColor(Color.TRANSPARENT);
                topLinePaint.setStrokeWidth(2F);
                headerLinePaint.setColor(Color.parseColor("#c1c1c1"));
                headerLinePaint.setStrokeWidth(1F);
                bottomLinePaint.setColor(Color.parseColor("#c1c1c1"));

                gridPaint.setColor(Color.parseColor("#c1c1c1"));
                verticalLinePaint.setColor(Color.parseColor("#c1c1c1"));
                headerTextPaint.setColor(Color.parseColor("#323232"));
                highlightHeaderPaint.setColor(Color.parseColor("#F43636"));
                sundayHeaderPaint.setColor(Color.parseColor("#01579B"));
                todayTextPaint.setColor(Color.parseColor("#F43636"));
                highlightDayPaint.setColor(Color.parseColor("#01579B"));
                dayTextPaint.setColor(Color.parseColor("#4b4c4e"));
                dimDayTextPaint.setColor(Color.parseColor("#222222"));
                dimDayTextPaint.setAlpha(50);
                holidayTextPaint.setColor(Color.parseColor("#F43636"));
                holidayTextPaint.setAlpha(50);
                saturdayTextPaint.setColor(Color.parseColor("#01579B"));
                saturdayTextPaint.setAlpha(50);
                columnBgPaint.setColor(Color.WHITE);
                sundayBgPaint.setColor(Color.WHITE);
                saturdayBgPaint.setColor(Color.WHITE);
                weekendBgPaint.setColor(Color.WHITE);
                selectedCellBgPaint.setColor(Color.WHITE);
                otherMonthBgPaint.setColor(Color.WHITE);
                emptyCellPaint.setColor(Color.WHITE);
                todayBorderPaint.setColor(Color.parseColor("#ee0000"));
                todayBorderPaint.setStyle(Paint.Style.STROKE);
                todayBorderPaint.setStrokeWidth(strokeWidth);
                todayBorderAltPaint.setColor(Color.parseColor("#ee0000"));
                todayBorderAltPaint.setAlpha(110);
                todayBorderAltPaint.setStyle(Paint.Style.STROKE);
                todayBorderAltPaint.setStrokeWidth(strokeWidth);
                break;
            // Also taken for theme 1, which is the preference default, and for any unknown value.
            default:

                topLinePaint.setColor(Color.TRANSPARENT);
                headerLinePaint.setColor(Color.parseColor("#5c5c5c"));
                bottomLinePaint.setColor(Color.parseColor("#5c5c5c"));
                gridPaint.setColor(Color.parseColor("#5c5c5c"));
                verticalLinePaint.setColor(Color.parseColor("#5c5c5c"));
                headerTextPaint.setColor(Color.parseColor("#AAAAAA"));
                highlightHeaderPaint.setColor(Color.parseColor("#FF4545"));
                sundayHeaderPaint.setColor(Color.parseColor("#A6B8D4"));

                dayTextPaint.setColor(getResources().getColor(
                        my.Frank.R.color.puzzle_foreground));
                todayTextPaint.setColor(Color.parseColor("#FF4545"));
                highlightDayPaint.setColor(Color.parseColor("#A6B8D4"));
                dimDayTextPaint.setColor(getResources().getColor(
                        my.Frank.R.color.puzzle_foreground));
                dimDayTextPaint.setAlpha(85);
                holidayTextPaint.setColor(Color.parseColor("#FF4545"));
                holidayTextPaint.setAlpha(85);
                saturdayTextPaint.setColor(Color.parseColor("#A6B8D4"));
                saturdayTextPaint.setAlpha(85);

                sundayBgPaint.setColor(Color.TRANSPARENT);

                saturdayBgPaint.setColor(Color.TRANSPARENT);
                columnBgPaint.setColor(Color.TRANSPARENT);
                // In this branch every cell of the displayed month gets the same filled
                // background, while header backgrounds and cells outside the month stay
                // transparent.
                selectedCellBgPaint.setColor(Color.parseColor("#303030"));
                weekendBgPaint.setColor(Color.parseColor("#303030"));

                otherMonthBgPaint.setColor(Color.parseColor("#303030"));

                emptyCellPaint.setColor(Color.TRANSPARENT);

                todayBorderPaint.setColor(Color.parseColor("#55acee"));
                todayBorderPaint.setStyle(Paint.Style.STROKE);
                todayBorderPaint.setStrokeWidth(strokeWidth);
                todayBorderAltPaint.setColor(Color.parseColor("#55acee"));
                todayBorderAltPaint.setAlpha(170);
                todayBorderAltPaint.setStyle(Paint.Style.STROKE);
                todayBorderAltPaint.setStrokeWidth(strokeWidth);
                break;
        }
        // Applied after the switch so they hold for every theme: header labels centre on the
        // column middle, and day numbers start at the cell's left edge plus dayTextOffsetX.
        headerTextPaint.setTextSize(headerTextSize);
        highlightHeaderPaint.setTextSize(headerTextSize);
        sundayHeaderPaint.setTextSize(headerTextSize);

        headerTextPaint.setTextAlign(Paint.Align.CENTER);
        highlightHeaderPaint.setTextAlign(Paint.Align.CENTER);
        sundayHeaderPaint.setTextAlign(Paint.Align.CENTER);

        dayTextPaint.setTextSize(dayTextSize);
        dayTextPaint.setTextAlign(Paint.Align.LEFT);
        todayTextPaint.setTextSize(dayTextSize);
        todayTextPaint.setTextAlign(Paint.Align.LEFT);
        highlightDayPaint.setTextSize(dayTextSize);
        highlightDayPaint.setTextAlign(Paint.Align.LEFT);
        dimDayTextPaint.setTextSize(dayTextSize);
        dimDayTextPaint.setTextAlign(Paint.Align.LEFT);
        holidayTextPaint.setTextSize(dayTextSize);
        holidayTextPaint.setTextAlign(Paint.Align.LEFT);
        saturdayTextPaint.setTextSize(dayTextSize);
        saturdayTextPaint.setTextAlign(Paint.Align.LEFT);

        // ascent is negative, so it is flipped to be positive
        Log.d("ascentdescent", "as: " + dayTextPaint.ascent() + " descent: "
                + dayTextPaint.descent());
        textAscent = -dayTextPaint.ascent();

    }

    /**
     * Fills rect with column i of the header band whose top is at y = j and whose height is
     * headerHeight, truncating edges to int. Example: cellWidth 50, i 3, j 0 and header 30 give
     * (150, 0, 200, 30).
     */
    private void setColumnRect(int i, int j, Rect rect) {
        rect.set((int) (i * cellWidth), j, (int) ((float) (i * cellWidth) + cellWidth), (int) ((float) j + headerHeight));
    }

    /**
     * Outlines the cell at row i, column j with four lines. Each line is pulled inward by k, half
     * the stroke width, so the stroke stays inside the cell. flag true picks the alternate paint,
     * which drawMonth requests when today's cell belongs to an adjacent month. Example:
     * strokeWidth 3 gives k = 1, and with cellHeight 40, header 30 and row 1 the top line lies at
     * y = 71.
     */
    private void drawSelectionBorder(Canvas canvas, int i, int j, boolean flag) {
        int k = (int) ((float) strokeWidth / 2.0F);
        if (flag) {
            canvas.drawLine(cellWidth * (float) j, (float) k + ((float) (i * cellHeight) + headerHeight), cellWidth * (float) (j + 1), (float) k + ((float) (i * cellHeight) + headerHeight),
                    todayBorderAltPaint);
            canvas.drawLine(cellWidth * (float) j, ((float) ((i + 1) * cellHeight) + headerHeight) - (float) k, cellWidth * (float) (j + 1), ((float) ((i + 1) * cellHeight) + headerHeight)
                    - (float) k, todayBorderAltPaint);
            canvas.drawLine((float) k + cellWidth * (float) j, (float) (i * cellHeight) + headerHeight, (float) k + cellWidth * (float) j, (float) ((i + 1) * cellHeight) + headerHeight,
                    todayBorderAltPaint);
            canvas.drawLine(cellWidth * (float) (j + 1) - (float) k, (float) (i * cellHeight) + headerHeight, cellWidth * (float) (j + 1) - (float) k, (float) ((i + 1) * cellHeight)
                    + headerHeight, todayBorderAltPaint);
            return;
        } else {
            canvas.drawLine(cellWidth * (float) j, (float) k + ((float) (i * cellHeight) + headerHeight), cellWidth * (float) (j + 1), (float) k + ((float) (i * cellHeight) + headerHeight),
                    todayBorderPaint);
            canvas.drawLine(cellWidth * (float) j, ((float) ((i + 1) * cellHeight) + headerHeight) - (float) k, cellWidth * (float) (j + 1), ((float) ((i + 1) * cellHeight) + headerHeight)
                    - (float) k, todayBorderPaint);
            canvas.drawLine((float) k + cellWidth * (float) j, (float) (i * cellHeight) + headerHeight, (float) k + cellWidth * (float) j, (float) ((i + 1) * cellHeight) + headerHeight,
                    todayBorderPaint);
            canvas.drawLine(cellWidth * (float) (j + 1) - (float) k, (float) (i * cellHeight) + headerHeight, cellWidth * (float) (j + 1) - (float) k, (float) ((i + 1) * cellHeight)
                    + headerHeight, todayBorderPaint);
            return;
        }
    }

    /**
     * Refreshes today's year and month in the device's current time zone; drawMonth compares them
     * with the months it shows to find today's cell.
     */
    private void updateCurrentDate() {
        Calendar calendar = Calendar.getInstance(TimeZone
                .getTimeZone(Time.getCurrentTimezone()));
        // Fields 1 and 2 are Calendar.YEAR and Calendar.MONTH. MONTH counts from 0, so the + 1
        // makes it match the 1-based month field.
        currentYear = calendar.get(1);
        currentMonth = calendar.get(2) + 1;
    }

    /**
     * Fills rect with the day cell at column i and row j, shifted down by the header. Example:
     * cellWidth 50, cellHeight 40, header 30, i 2 and j 1 give (100, 70, 150, 110).
     */
    private void setCellRect(int i, int j, Rect rect) {
        rect.set((int) (i * cellWidth), (int) ((float) (j * cellHeight) + headerHeight), (int) ((float) (i * cellWidth) + cellWidth), (int) ((float) (j * cellHeight) + cellHeight + headerHeight));
    }

    /**
     * Recomputes headerHeight from the current font scale and derives cellHeight from the live
     * view height, so a changed preference resizes the header at the next draw; cellWidth is left
     * to onSizeChanged.
     */
    private void updateLayoutMetrics() {
        float widgetMenuFontSize = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("fontSizeOfMenusForScheduleMonthly", 100);
        headerTextSize = (13F * density)
                * (widgetMenuFontSize / 100F);

        headerTextPaint.setTextSize(headerTextSize);
        // Full text line height plus padding above and below. Example: ascent -24, descent 6 and
        // padding 2 give 34, which is raised to minRowHeight if that is larger.
        headerHeight = (-headerTextPaint.ascent()) + headerTextPaint.descent() + 2F * padding;
        if (headerHeight < minRowHeight)
            headerHeight = minRowHeight;

        // Six rows always share the remaining height, even for months that fill only five; height
        // 330 and header 30 give 50 per row.
        cellHeight = (getHeight() - headerHeight) / 6F;
    }

    /**
     * Paints one month: header backgrounds, weekday labels, then all 42 cells in row-major order,
     * then grid lines and today's outline. It needs cellWidth, cellHeight, headerHeight and
     * textAscent to be current. The label array must hold at least 42 numeric strings, because
     * every cell's label is parsed with Integer.parseInt.
     */
    private void drawMonth(Canvas canvas) {
        Calendar calendar = Calendar.getInstance(TimeZone
                .getTimeZone(Time.getCurrentTimezone()));

        drawWeekdayBackgrounds(canvas);

        // Half a column width, the x offset that centres each weekday label.
        float f = cellWidth / 2.0F;

        monthGrid = new MonthDayMap();
        dayLabels = monthGrid.getDayLabels(context, year, month);
        Rect cellRect = new Rect();
        int todayCol = -1;
        int todayRow = -1;
        boolean isGreenText = false;

        // Turns the first weekday into the columns of sundayIndex and saturdayIndex. A value of 1
        // gives columns 0 and 6. A value of 2 gives -1, wrapped to 6, and 5.
        int firstDayOfWeek = weekLabels.getFirstDayOfWeek();
        int sundayIndex = 1 - firstDayOfWeek;
        if (sundayIndex < 0) {
            sundayIndex += 7;
        }
        int saturdayIndex = 7 - firstDayOfWeek;
        Paint.FontMetrics fontMetrics = headerTextPaint.getFontMetrics();
        String[] weekdayLabels = weekLabels.getWeekdayLabels(firstDayOfWeek);
        // Centres the label baseline in the header: subtracting the mean of ascent and descent
        // moves the glyph middle to headerHeight / 2. Example: header 34, ascent -24 and descent 6
        // give 17 + 9 = 26.
        float headerTextY = (headerHeight / 2.0F)
                - ((fontMetrics.ascent + fontMetrics.descent) / 2.0F);

        // Draw weekday labels
        for (int col = 0; col < 7; col++) {
            if (col == sundayIndex) {
                canvas.drawText(weekdayLabels[col], col * cellWidth + f, headerTextY,
                        highlightHeaderPaint);
            } else if (col == saturdayIndex) {
                canvas.drawText(weekdayLabels[col], col * cellWidth + f, headerTextY,
                        sundayHeaderPaint);
            } else {
                canvas.drawText(weekdayLabels[col], col * cellWidth + f, headerTextY,
                        headerTextPaint);
            }
        }

        // Draw day numbers and cells
        int todayDateNumber = calendar.get(Calendar.DAY_OF_MONTH);
        // gridYear and gridMonth hold the adjacent month of the current out-of-month cell and keep
        // their values across iterations; holidayIndex points at the next holiday not yet matched.
        int gridYear = 0;
        int gridMonth = 0;
        int holidayIndex = 0;
        boolean isHoliday = false;

        // Cleared so that hour, minute, second and millisecond stay 0. Each set below then yields
        // midnight of the cell's date in the default time zone, which is what a holiday entry must
        // equal.
        Calendar cachedGregorianCalendar = Calendar.getInstance();
        cachedGregorianCalendar.clear();

        // The flat index row * 7 + col runs from 0 to 41. Indices from firstDayIndex up to, but
        // not including, firstDayIndex + daysInMonth belong to the displayed month; lower ones
        // belong to the previous month and higher ones to the next. Example: firstDayIndex 3 and
        // daysInMonth 30 make cells 3 to 32 the month.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                // Check if this cell is part of current month
                if ((row * 7) + col >= monthGrid.firstDayIndex
                        && (row * 7) + col < monthGrid.firstDayIndex + monthGrid.daysInMonth) {

                    // Current month cell - check for holiday
                    if (holidayTimes.size() > holidayIndex) {
                        // The month field is 1-based and Calendar's is 0-based, hence month - 1.
                        cachedGregorianCalendar.set(Calendar.YEAR, year);
                        cachedGregorianCalendar.set(Calendar.MONTH, month - 1);
                        cachedGregorianCalendar.set(Calendar.DAY_OF_MONTH, Integer
                                .parseInt(dayLabels[(row * 7) + col]));

                        long cellTime = cachedGregorianCalendar.getTimeInMillis();
                        Log.d("calendarForHolidayDates", year + " " + month + " "
                                + Integer.parseInt(dayLabels[(row * 7) + col]));

                        // Only the next pending entry is compared. A match consumes it, and the
                        // loop below also consumes repeats of the same instant, so the next cell
                        // compares against a later date.
                        if (cellTime == holidayTimes.get(holidayIndex)) {
                            Log.d("holidayDates", "here");
                            isHoliday = true;
                            holidayIndex++;

                            // Skip duplicate holiday entries
                            while (holidayTimes.size() > holidayIndex
                                    && holidayTimes.get(holidayIndex) == cellTime) {
                                holidayIndex++;
                            }
                        }
                    }

                    // Draw based on day of week
                    if (col == sundayIndex || isHoliday) {
                        // A holiday on any weekday gets the same background and text paint as the
                        // sundayIndex column.
                        setCellRect(col, row, cellRect);
                        canvas.drawRect(cellRect, selectedCellBgPaint);
                        canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                        + dayTextOffsetX, row * cellHeight + textAscent + headerHeight,
                                todayTextPaint);
                    } else if (col == saturdayIndex) {
                        setCellRect(col, row, cellRect);
                        canvas.drawRect(cellRect, weekendBgPaint);
                        canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                        + dayTextOffsetX, row * cellHeight + textAscent + headerHeight,
                                highlightDayPaint);
                    } else {
                        setCellRect(col, row, cellRect);
                        canvas.drawRect(cellRect, otherMonthBgPaint);
                        canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                        + dayTextOffsetX, row * cellHeight + textAscent + headerHeight,
                                dayTextPaint);
                    }

                    // Check if this is today
                    if (Integer.parseInt(dayLabels[(row * 7) + col]) == todayDateNumber
                            && currentYear == year && currentMonth == month) {
                        // Today inside the displayed month uses the main outline paint.
                        isGreenText = false;
                        todayRow = row;
                        todayCol = col;
                    }
                    // Reset so the holiday flag never carries into the next cell.
                    isHoliday = false;

                } else {
                    // Other month cell
                    setCellRect(col, row, cellRect);
                    // Cells outside the month get emptyCellPaint behind their dimmed numbers.
                    canvas.drawRect(cellRect, emptyCellPaint);

                    // Determine previous or next month
                    if ((row * 7) + col < monthGrid.firstDayIndex) {
                        // Previous month, with a January rollback: month 1 of year Y gives month
                        // 12 of year Y - 1.
                        gridYear = year;
                        if (month - 1 < 1) {
                            gridYear--;
                            gridMonth = 12;
                        } else {
                            gridMonth = month - 1;
                        }
                    } else if ((row * 7) + col >= monthGrid.firstDayIndex + monthGrid.daysInMonth) {
                        // Next month, with a December rollover: month 12 of year Y gives month 1
                        // of year Y + 1.
                        gridYear = year;
                        if (month + 1 > 12) {
                            gridYear++;
                            gridMonth = 1;
                        } else {
                            gridMonth = month + 1;
                        }
                    }

                    // Check for holiday in other month
                    if (holidayTimes.size() > holidayIndex) {
                        Log.d("holidayDates", "" + holidayTimes.get(holidayIndex));
                        Log.d("calendarForHolidayDates", gridYear + " " + gridMonth + " "
                                + Integer.parseInt(dayLabels[(row * 7) + col]));

                        // Builds the same midnight instant as for in-month cells, but from the
                        // adjacent month.
                        cachedGregorianCalendar.set(Calendar.YEAR, gridYear);
                        cachedGregorianCalendar.set(Calendar.MONTH, gridMonth - 1);
                        cachedGregorianCalendar.set(Calendar.DAY_OF_MONTH, Integer
                                .parseInt(dayLabels[(row * 7) + col]));

                        long cellTime = cachedGregorianCalendar.getTimeInMillis();

                        if (cellTime == holidayTimes.get(holidayIndex)) {
                            // A matched holiday in an adjacent month uses holidayTextPaint, which
                            // has reduced alpha in every theme, whatever its column.
                            canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                            + dayTextOffsetX, (row * cellHeight) + headerHeight + textAscent,
                                    holidayTextPaint);
                            holidayIndex++;

                            // Skip duplicate holiday entries
                            while (holidayTimes.size() > holidayIndex
                                    && holidayTimes.get(holidayIndex) == cellTime) {
                                holidayIndex++;
                            }
                        } else {
                            // Not a holiday - draw based on day of week
                            if (col == sundayIndex) {
                                // Adjacent-month cells in the sundayIndex column share the holiday
                                // paint even without a holiday entry.
                                canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                                + dayTextOffsetX, (row * cellHeight) + headerHeight + textAscent,
                                        holidayTextPaint);
                            } else if (col == saturdayIndex) {
                                canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                                + dayTextOffsetX, (row * cellHeight) + headerHeight + textAscent,
                                        saturdayTextPaint);
                            } else {
                                canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                                + dayTextOffsetX, (row * cellHeight) + headerHeight + textAscent,
                                        dimDayTextPaint);
                            }
                        }
                    } else {
                        // No holidays left - draw normally
                        if (col == sundayIndex) {

                            // Once every holiday entry is consumed, no more instants are computed,
                            // and cells fall back to the column-based paint.
                            canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                            + dayTextOffsetX, (row * cellHeight) + headerHeight + textAscent,
                                    holidayTextPaint);
                        } else if (col == saturdayIndex) {
                            canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                            + dayTextOffsetX, (row * cellHeight) + headerHeight + textAscent,
                                    saturdayTextPaint);
                        } else {
                            canvas.drawText(dayLabels[(row * 7) + col], col * cellWidth
                                            + dayTextOffsetX, (row * cellHeight) + headerHeight + textAscent,
                                    dimDayTextPaint);
                        }
                    }

                    // Check if this is today in other month
                    if (Integer.parseInt(dayLabels[(row * 7) + col]) == todayDateNumber
                            && gridYear == currentYear && gridMonth == currentMonth) {
                        // Today falls in an adjacent month's cell, so the outline uses the
                        // alternate paint.
                        isGreenText = true;
                        todayRow = row;
                        todayCol = col;
                    }
                }
            }
        }

        // Grid lines come after the cell fills so the fills cannot cover them, and the today
        // outline comes last so it sits on top of the grid.
        drawGrid(canvas);

        // Draw today's border
        if (todayRow != -1 && todayCol != -1) {
            drawSelectionBorder(canvas, todayRow, todayCol, isGreenText);
        }

        canvas.drawRect(selectionRect, backgroundPaint);
    }

    /**
     * Stores the month to show, 1 to 12. It does not request a redraw, so the change appears at
     * the next draw; until it is first called, onDraw draws nothing.
     */
    public void setYearMonth(int currentYear, int currentMonth) {
        year = currentYear;
        month = currentMonth;
    }

    /**
     * Draws row separators at the bottom of each of the six rows, and column separators at each
     * column's left edge from the header down. It then draws the top, header and bottom edges. The
     * right edge is drawn only when the theme preference is not 0, so with the default of 1 it is
     * drawn.
     */
    protected void drawGrid(Canvas canvas) {
        // Draw horizontal grid lines
        for (int row = 1; row < 7; row++) {
            // Example: cellHeight 50 and header 30 place the lines at 80, 130 and so on up to 330.
            canvas.drawLine(0, (float) (row * cellHeight) + headerHeight, getWidth() - 1, ((float) (row * cellHeight) + headerHeight), gridPaint);

        }

        // Draw vertical grid lines
        for (int col = 0; col < 7; col++) {
            canvas.drawLine(col * cellWidth, headerHeight,
                    col * cellWidth, getHeight(), verticalLinePaint);
        }

        // Draw borders
        canvas.drawLine(0, (getHeight() - 1),
                getWidth(), (getHeight() - 1), bottomLinePaint);
        canvas.drawLine(0, 0, getWidth(), 0, topLinePaint);
        // The header line sits on the header's last pixel row, headerHeight - 1.
        canvas.drawLine(0, (headerHeight - 1), getWidth(),
                (headerHeight - 1), headerLinePaint);
        canvas.drawLine(0, (getHeight() - 1),
                getWidth(), (getHeight() - 1), bottomLinePaint);
        if (context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("widgetTheme", 1) != 0) {
            canvas.drawLine((getWidth() - 1), headerHeight,
                    getWidth() - 1, getHeight(), verticalLinePaint);
        }

    }

    /**
     * Keeps a shallow copy, so later changes to the caller's list do not affect drawing; a null
     * argument throws NullPointerException. It does not trigger a redraw.
     */
    public void setHolidays(ArrayList<Long> holidays) {
        holidayTimes = (ArrayList) holidays.clone();
    }

    /**
     * Fills each header cell: column 0 with sundayBgPaint, column 6 with saturdayBgPaint and the
     * rest with columnBgPaint. These are fixed column numbers, not the sundayIndex and
     * saturdayIndex computed in drawMonth.
     */
    protected void drawWeekdayBackgrounds(Canvas canvas) {
        Rect rect = new Rect();

        for (int col = 0; col < 7; col++) {
            setColumnRect(col, 0, rect);
            if (col == 0) {

                canvas.drawRect(rect, sundayBgPaint);
            } else if (col == 6) {
                canvas.drawRect(rect, saturdayBgPaint);
            } else {
                canvas.drawRect(rect, columnBgPaint);
            }
        }
    }

    /**
     * Draws nothing in the layout editor or before a year is set. Otherwise the order matters:
     * applyTheme sets the paints and textAscent, updateLayoutMetrics sets header and row heights,
     * and updateCurrentDate sets today's year and month, all before drawMonth reads them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        // nothing to draw until the year and month are set
        if (year == -1)
            return;
        currentCalendar = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0);
        applyTheme();
        updateLayoutMetrics();

        if (initialized == false) {
            initialized = true;
        }
        updateCurrentDate();
        drawMonth(canvas);

    }

    /**
     * Sets column width and row height from the new size. headerHeight is computed only while it
     * is still 0, with the same formula as updateLayoutMetrics; later resizes reuse the value from
     * the last draw. Example: w 350 gives cellWidth 50.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (headerHeight == 0) {
            float widgetMenuFontSize = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                    .getInt("fontSizeOfMenusForScheduleMonthly", 100);
            headerTextSize = (13F * density)
                    * (widgetMenuFontSize / 100F);

            headerTextPaint.setTextSize(headerTextSize);
            headerHeight = (-headerTextPaint.ascent()) + headerTextPaint.descent() + 2F * padding;

            if (headerHeight < minRowHeight)
                headerHeight = minRowHeight;

        }
        cellWidth = w / 7F;
        cellHeight = (h - headerHeight) / 6F;
        Log.d("cellHeightAgagin", "cellHeight: " + cellHeight);

    }
}
