/*
 * Builds a dialog of round swatches in a five-column grid: first the colour from the arguments,
 * then the fixed colours, each drawn by CalendarColorPalette. The picked colour reaches the caller
 * only through the listener set with setListener, and each swatch's click handler reads that field
 * when it is tapped.
 */
package app.colorpicker;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.widget.CalendarColorPalette;
import my.Frank.R;

/**
 * A grid of colour swatches titled with the "title" argument; the first swatch is the current
 * colour ("oldColor"). Tapping a swatch reports its colour to the listener and closes the dialog.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    /**
     * Each entry is parsed with Color.parseColor; the last one has eight hex digits and is fully
     * transparent, so only the swatch outline shows it.
     */
    private static final String[] COLORS = {"#FFFFFF", "#C0C0C0", "#808080", "#353535", "#000000", "#DD00AA",
            "#FF0000", "#FF8200", "#FFD34E", "#006700", "#0033AA", "#01579B", "#CD171E", "#3F51B5", "#00000000"};

    private OnColorPickedListener listener;

    public void setListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        CalendarColorPalette palette = new CalendarColorPalette();
        float density = getResources().getDisplayMetrics().density;
        // Swatch side 40dp and gap 8dp in pixels, truncated: at density 2.75 they give 110 and 22.
        int size = (int) (40 * density);
        int margin = (int) (8 * density);
        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(5);
        grid.setPadding(margin * 2, margin * 2, margin * 2, 0);
        // One slot more than COLORS, for the old colour at index 0, which is white when no
        // "oldColor" argument was given.
        int[] colors = new int[COLORS.length + 1];
        colors[0] = args.getInt("oldColor", Color.WHITE);
        for (int i = 0; i < COLORS.length; i++)
            colors[i + 1] = Color.parseColor(COLORS[i]);
        for (final int color : colors) {
            ImageView swatch = new ImageView(requireContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setImageDrawable(palette.createDrawable(requireContext(), color));
            // Each swatch captures its own colour; the listener is called before the dialog
            // closes, and without a listener a tap only closes it.
            swatch.setOnClickListener(v -> {
                if (listener != null)
                    listener.onColorPicked(color);
                dismiss();
            });
            grid.addView(swatch);
        }
        // Cancel closes the dialog without calling the listener.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setView(grid)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }
}
