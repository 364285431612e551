/*
 * Reads colours from the context's theme, each with a caller-supplied fallback, and converts dp to
 * pixels. Every colour getter delegates to resolveThemeColor. That method resolves the attribute
 * into one lazily created static TypedValue that all calls reuse, and returns the default when the
 * attribute is absent, of an unhandled type, or lookup throws. Two small helpers read TypedArray
 * types and text with a default.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

public abstract class ThemeUtils {

    public static int getColorControlActivated(Context context, int defaultColor) {
        return resolveThemeColor(context, android.R.attr.colorControlActivated, defaultColor);
    }

    public static int getColorControlHighlight(Context context, int defaultColor) {
        return resolveThemeColor(context, android.R.attr.colorControlHighlight, defaultColor);
    }

    public static int getColorControlNormal(Context context, int defaultColor) {
        return resolveThemeColor(context, android.R.attr.colorControlNormal, defaultColor);
    }

    public static int getColorPrimary(Context context, int defaultColor) {
        return resolveThemeColor(context, android.R.attr.colorPrimary, defaultColor);
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest for non-negative results. For example,
        // 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics) + 0.5F);
    }

    public static int getWindowBackground(Context context, int defaultColor) {
        return resolveThemeColor(context, android.R.attr.windowBackground, defaultColor);
    }

    /**
     * The result depends on the value type after references are followed: an int-typed value
     * returns its data, and a string-typed value goes through getColor. Every other case,
     * including a missing attribute or a null theme, falls through to defaultColor.
     */
    private static int resolveThemeColor(Context context, int attr, int defaultColor) {
        if (tempValue == null) {
          tempValue = new TypedValue();
        }
        try {
            Resources.Theme theme = context.getTheme();
            if (theme != null) {
                // Passing true follows references, so tempValue describes the final value rather
                // than a pointer to it.
                if(theme.resolveAttribute(attr, tempValue, true)) {
                    // Colour literals such as #AARRGGBB resolve to types in the int range, and
                    // data then holds the ARGB value directly.
                    if (tempValue.type >= TypedValue.TYPE_FIRST_INT && tempValue.type <= TypedValue.TYPE_LAST_INT)
                        return tempValue.data;
                    // A string type means the value names a file resource; its resourceId is
                    // passed to getColor. If that call throws, the catch below turns it into
                    // defaultColor.
                    if (tempValue.type == TypedValue.TYPE_STRING)
                        return context.getResources().getColor(tempValue.resourceId);
                }
            }
        } catch (Exception e) {
            // Falls back to the default color.
        }
        return defaultColor;
    }

    public static int getAttrType(TypedArray typedArray, int index) {
        return typedArray.getType(index);
    }

    /**
     * Returns defaultLabel only when the array has no text at index; an empty but present text is
     * returned as is.
     */
    public static CharSequence getTextOrDefault(TintTypedArray typedArray, int index, CharSequence defaultLabel) {
        CharSequence label = typedArray.getText(index);
        if(label == null) label = defaultLabel;
        return label;
    }

    private static TypedValue tempValue;
}
