package app.calendar3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import v4.c_2;

public class ShapeFactory
{
	public Drawable createShapeDrawable(Context context, int color)
	{
		int pixels = 0;
		
		// When c_2.c(color) holds, a 1dp black outline is added. Density 2.0 gives 2 px, and
		// density 0.75 truncates to 0, so no stroke is drawn.
		if (c_2.c(color))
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
