package my.colorpicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.widget.CalendarColorPalette;
import my.Frank.R;

/**
 * Lets the user pick an event's colour: the calendar's own colour, followed by the event colours
 * the calendar's account offers in CalendarContract.Colors. A tap on a swatch picks it, OK selects
 * the picked colour.
 */
public class ColorPickerDialog {

  public interface OnColorSelectedListener {
    /** A swatch was tapped; colorIndex is the colour's key in the provider palette. */
    void onColorPicked(int color, int colorIndex);

    /**
     * OK was pressed. eventColorChecked is true for a colour of the account's event palette and
     * false for the calendar's own colour.
     */
    void onColorSelected(int color, int colorIndex, boolean eventColorChecked);
  }

  private final Context context;
  private final String title;
  // 1 picks the colour of an event.
  private final int mode;
  // Whether the account's event colours are offered beside the calendar's own colour.
  private final boolean showEventColors;
  private final int calendarColor;
  private final int calendarColorIndex;
  private final String accountName;
  private final String accountType;
  private int pickedColor;
  private OnColorSelectedListener listener;

  public ColorPickerDialog(Context context, int selectedColor, String title, int mode,
                           boolean showEventColors, int calendarColor, int calendarColorIndex,
                           String accountName, String accountType) {
    this.context = context;
    this.pickedColor = selectedColor;
    this.title = title;
    this.mode = mode;
    this.showEventColors = showEventColors;
    this.calendarColor = calendarColor;
    this.calendarColorIndex = calendarColorIndex;
    this.accountName = accountName;
    this.accountType = accountType;
  }

  public void setOnColorSelectedListener(OnColorSelectedListener listener) {
    this.listener = listener;
  }

  public void showDialog() {
    final List<Integer> colors = new ArrayList<>();
    final List<Integer> colorIndexes = new ArrayList<>();
    colors.add(calendarColor);
    colorIndexes.add(calendarColorIndex);
    if (mode == 1 && showEventColors) {
      Cursor cursor = context.getContentResolver().query(CalendarContract.Colors.CONTENT_URI,
          new String[]{CalendarContract.Colors.COLOR, CalendarContract.Colors.COLOR_KEY},
          CalendarContract.Colors.ACCOUNT_NAME + " = ? AND " + CalendarContract.Colors.ACCOUNT_TYPE
              + " = ? AND " + CalendarContract.Colors.COLOR_TYPE + " = "
              + CalendarContract.Colors.TYPE_EVENT,
          new String[]{accountName, accountType}, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          colors.add(cursor.getInt(0));
          colorIndexes.add(cursor.getInt(1));
        }
        cursor.close();
      }
    }

    final CalendarColorPalette palette = new CalendarColorPalette();
    final float density = context.getResources().getDisplayMetrics().density;
    final int size = (int) (40 * density);
    final int margin = (int) (8 * density);
    GridLayout grid = new GridLayout(context);
    grid.setColumnCount(5);
    grid.setPadding(margin * 2, margin * 2, margin * 2, 0);
    final List<ImageView> swatches = new ArrayList<>();
    final int[] pickedPosition = {-1};
    for (int i = 0; i < colors.size(); i++) {
      final int position = i;
      ImageView swatch = new ImageView(context);
      GridLayout.LayoutParams params = new GridLayout.LayoutParams();
      params.width = size;
      params.height = size;
      params.setMargins(margin, margin, margin, margin);
      swatch.setLayoutParams(params);
      swatch.setImageDrawable(palette.createDrawable(context, colors.get(i)));
      swatch.setOnClickListener(v -> {
        pickedColor = colors.get(position);
        pickedPosition[0] = position;
        markPicked(swatches, colors);
        if (listener != null) {
          listener.onColorPicked(colors.get(position), colorIndexes.get(position));
        }
      });
      swatches.add(swatch);
      grid.addView(swatch);
    }
    markPicked(swatches, colors);

    new AlertDialog.Builder(context)
        .setTitle(title)
        .setView(grid)
        .setPositiveButton(R.string.ok, (dialog, which) -> {
          int position = pickedPosition[0] >= 0 ? pickedPosition[0] : colors.indexOf(pickedColor);
          if (listener != null && position >= 0) {
            listener.onColorSelected(pickedColor, colorIndexes.get(position), position > 0);
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }

  // The picked swatch is drawn at full size, the others slightly smaller.
  private void markPicked(List<ImageView> swatches, List<Integer> colors) {
    for (int i = 0; i < swatches.size(); i++) {
      float scale = colors.get(i) == pickedColor ? 1f : 0.75f;
      swatches.get(i).setScaleX(scale);
      swatches.get(i).setScaleY(scale);
    }
  }
}
