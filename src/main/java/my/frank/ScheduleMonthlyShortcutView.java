/*
 * Draws only a thick outline around one date's cell, over a grid laid out like the month form: a
 * header band sized from the font-scale preference, with six rows of seven columns below it. The
 * host calls setInitialValues to choose the outline colour from the theme and setDate to choose
 * the date. Each draw finds the date's row and column in the label array from MonthDayMap and
 * strokes the four cell edges. Nothing is drawn until year, month and day are all set.
 */
package my.Frank;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import my.Frank.display.DisplayMetricsHelper;

public class ScheduleMonthlyShortcutView extends View {

    private float cellHeight;
    private float cellWidth;
    float minRowHeight;
    float density;
    private float headerHeight;
    // position for marking a day
    int selectedRow;

    int selectedColumn;
    /**
     * Outline colours chosen by applyThemeColors; they are 0 until then.
     */
    int firstColor;
    int secondColor;
    float textSize;
    float padding;
    int strokeWidth;
    Paint paint = new Paint();
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 marks a value as unset; onDraw waits until all three are set.
     */
    int year = -1, month = -1, day = -1;
    Context context;

    public ScheduleMonthlyShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        minRowHeight = (new DisplayMetricsHelper()).getMinimumRowHeight(context);
        padding = 1.0f * density;
        strokeWidth = (int) (1.0f * density);
    }

    /**
     * Themes 0 and 1 share one colour pair and theme 2 has its own. Any other value leaves both
     * fields unchanged, so they keep 0 from construction or the values from a previous call.
     */
    private void applyThemeColors() {
        int theme = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("widgetTheme", 1);
        switch (theme) {

            case 0:
            case 1:
                firstColor = Color.parseColor("#eeee00");
                secondColor = Color.parseColor("#20DE19");
                break;
            case 2:
                firstColor = Color.parseColor("#0000aa");
                secondColor = Color.parseColor("#1cce16");
                Log.d("setColorAndAttribute", firstColor + "here");
                break;

        }
    }

    /**
     * Strokes the four edges of the cell at selectedRow and selectedColumn. With the stroke width
     * of 4 set in setInitialValues, offset is 2.
     */
    private void drawSelectionMark(Canvas canvas) {
        // inset by half the stroke so the mark does not overlap the grid
        float offset = paint.getStrokeWidth() / 2.0F;

        canvas.drawLine(cellWidth * (float)selectedColumn, (float)offset + ((float)selectedRow * cellHeight + headerHeight), cellWidth * (float)(selectedColumn + 1), (float)offset + ((float)selectedRow * cellHeight + headerHeight), paint);

        canvas.drawLine(cellWidth * (float)selectedColumn, ((float)(selectedRow + 1) * cellHeight + headerHeight) - (float)offset, cellWidth * (float)(selectedColumn + 1), ((float)(selectedRow + 1) * cellHeight + headerHeight)
                - (float)offset, paint);

        canvas.drawLine((float)offset + cellWidth * (float)selectedColumn, (float)(selectedRow) * cellHeight + headerHeight, (float)offset + cellWidth * (float)selectedColumn, (float)((selectedRow + 1) * cellHeight + headerHeight), paint);

        canvas.drawLine(cellWidth * (float)(selectedColumn + 1) - (float)offset, (float)(selectedRow * cellHeight) + headerHeight, cellWidth * (float)(selectedColumn + 1) - (float)offset, (float)((selectedRow + 1) * cellHeight)
                + headerHeight, paint);

    }

    /**
     * Finds the first cell holding inputDay after the first "1", so a matching number in the
     * previous month's tail is skipped. Example: if the labels begin 30, 31, 1, then day 30
     * resolves to the later cell. If no cell matches, the selected position keeps its previous
     * value, 0 and 0 at first.
     */
    private void findDayPosition(int inputYear, int inputMonth, int inputDay) {
        String dayString = Integer.toString(inputDay);
        // Same calendar logic as view
        String[] dayLabels = new MonthDayMap().getDayLabels(context, inputYear, inputMonth);

        boolean foundFirstDay = false;
        for (int i = 0; i < dayLabels.length; i++) {
            if (dayLabels[i].equals("1"))
                foundFirstDay = true;
            if (dayLabels[i].equals(dayString) && foundFirstDay == true) {

                // Turns the flat index into a grid position: index 17 gives row 2, column 3.
                selectedRow = (i / 7);
                selectedColumn = i % 7;

                break;
            }
        }
    }

    /**
     * Stores the date only and does not request a redraw.
     */
    public void setDate(int inputYear, int inputMonth, int inputDay) {
        year = inputYear;
        month = inputMonth;
        day = inputDay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (year == -1 || this.month == -1 || day == -1)
            return;

        // The position is recomputed on every draw, so a setDate call takes effect at the next
        // draw.
        findDayPosition(year, month, day);

        drawSelectionMark(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The header height uses the same font-scale formula as the month form view and is
        // computed once, while it is still 0.
        if (headerHeight == 0) {
            float widgetMenuFontSize = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                    .getInt("fontSizeOfMenusForScheduleMonthly", 100);
            textSize = (13F * density)
                    * (widgetMenuFontSize / 100F);

            textPaint.setTextSize(textSize);
            headerHeight = (-textPaint.ascent()) + textPaint.descent() + 2F * padding;
            if (headerHeight < minRowHeight)
                headerHeight = minRowHeight;

        }
        cellWidth = w / 7F;
        cellHeight = (h - headerHeight) / 6F;
    }

    /**
     * Configures the outline paint and must run before drawing for the colour and 4-pixel stroke
     * to apply; true picks firstColor and false picks secondColor.
     */
    public void setInitialValues(boolean isDefaultThemeColor) {
        applyThemeColors();
        if (isDefaultThemeColor)
            paint.setColor(firstColor);
        else
            paint.setColor(secondColor);
        // Forces full opacity whatever alpha the chosen colour had.
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((int) (4));
    }

}
