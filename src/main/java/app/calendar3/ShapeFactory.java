package app.calendar3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.util.ColorUtils;

public class ShapeFactory
{
	public Drawable createShapeDrawable(Context context, int color)
	{
		int pixels = 0;
		
		// A light colour gets a 1dp black outline. Density 2.0 gives 2 px, and
		// density 0.75 truncates to 0, so no stroke is drawn.
		if (ColorUtils.isLightColor(color))
		{
			pixels = (int) (1.0F * context.getResources().getDisplayMetrics().density);
		}

		GradientDrawable drawable = new GradientDrawable();

		drawable.setShape(GradientDrawable.OVAL);

		if (pixels != 0)
		{
			drawable.setStroke(
					pixels, 
					0xff000000);
		}

		drawable.setColor(color);

		return drawable;
	}
}
