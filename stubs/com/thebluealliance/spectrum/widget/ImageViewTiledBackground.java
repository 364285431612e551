// Stand-in: this view is not in the served spectrum 0.7.1; an ImageView drawn over a checkerboard, so colours with alpha show.
package com.thebluealliance.spectrum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTiledBackground extends ImageView {
    private final Paint tile = new Paint();

    public ImageViewTiledBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        tile.setColor(Color.LTGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.max(1, Math.round(4 * getResources().getDisplayMetrics().density));
        for (int y = 0; y < getHeight(); y += size)
            for (int x = (y / size % 2) * size; x < getWidth(); x += 2 * size)
                canvas.drawRect(x, y, x + size, y + size, tile);
        super.onDraw(canvas);
    }
}
