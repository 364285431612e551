package app.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public abstract class ColorUtils
{
    /**
     * Keeps RGB and scales the existing alpha. For example, 0x80FF0000 with 0.5 gives round(128 *
     * 0.5) = 64, which is 0x40FF0000. Keep alpha in 0..1, because a product above 255 spills past
     * bit 31 and is lost.
     */
    public static int withAlpha(final int color, final float alpha){
        return (color & 0x00FFFFFF) | (Math.round(Color.alpha(color) * alpha) << 24);
    }

    public static int blend(
            @ColorInt int color1, @ColorInt int color2, float ratio) {
        // These shortcuts return an input unchanged. ratio is not clamped, so keep it in 0..1 to
        // keep every channel in 0..255.
        if (color1 == color2) {
            return color2;
        } else if (ratio == 0f) {
            return color1;
        } else if (ratio == 1f) {
            return color2;
        }

        // Each channel, alpha included, is interpolated on its own and rounded. For example, 0 to
        // 255 at 0.5 gives round(127.5) = 128.
        final int alpha = lerpChannel(Color.alpha(color1), Color.alpha(color2), ratio);
        final int red = lerpChannel(Color.red(color1), Color.red(color2), ratio);
        final int green = lerpChannel(Color.green(color1), Color.green(color2), ratio);
        final int blue = lerpChannel(Color.blue(color1), Color.blue(color2), ratio);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * True when the colour's relative luminance is above one half, such as white or yellow, so a
     * swatch of it needs an outline to stand out on a light background. Alpha is not considered.
     */
    public static boolean isLightColor(@ColorInt int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    private static int lerpChannel(int a, int b, float ratio) {
        return Math.round(a + ratio * (b - a));
    }
}
