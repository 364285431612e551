package my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose start icon and text are drawn together in the middle of the button, rather than the
 * icon at the edge and the text in the middle.
 */
public class CenteredIconButton extends AppCompatButton {

    public CenteredIconButton(Context context) {
        super(context);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public CenteredIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable start = getCompoundDrawables()[0];
        if (start == null) {
            start = getCompoundDrawablesRelative()[0];
        }
        if (start == null) {
            super.onDraw(canvas);
            return;
        }
        // Shift the start-aligned icon and text so that together they sit in the centre.
        float textWidth = getPaint().measureText(getText().toString());
        float bodyWidth = start.getBounds().width() + getCompoundDrawablePadding() + textWidth;
        float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
        canvas.save();
        canvas.translate(Math.max(0f, free / 2f), 0f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
