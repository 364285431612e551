package my.Frank;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * <code>ViewTodayButton</code> draws the "today" button and forwards taps to the main activity
 * Setup the proper <code>Canvas</code> onDraw text arrangement and <code>Paint</code>
 */
public class ViewTodayButton extends View {
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float textSize;
	/**
	 * This is static, so all instances share it, and it is recomputed on every draw.
	 */
	static float barThickness;
	
	Resources resources;
	Context context;

	public ViewTodayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		resources = this.getResources();
	}
	
	
	/**
	 * Updates the relative size of static variables to the current devices UI
	 */
	private void updateMetrics() {
		float density = this.getResources().getDisplayMetrics().density;
		barThickness = 6 * density;
	}

	/**
	 * Draws the today label at the right edge and a border around it
	 * 
	 * @param canvas the Canvas object in which to draw onto
	 */
	private void drawToday (Canvas canvas) {
		float textWidth = textPaint.measureText(resources.getString(R.string.today));
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.parseColor("#A1A1A1"));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		// The baseline is placed so the text is vertically centred, since ascent is negative.
		// Example: with a height of 40, ascent -12 and descent 3, the baseline is 20 + 4.5 = 24.5.
		// The text ends 15 px from the right edge.
		canvas.drawText(resources.getString(R.string.today), this.getWidth()-textWidth-15, this.getHeight()/2f - (fm.ascent+fm.descent)/2f , textPaint);
		float barHeight = this.getHeight() - barThickness*2;
		// The border spans from 1 px inside the right edge to 15 px beyond each side of the text.
		// It is inset by barThickness at the top and bottom.
		canvas.drawRect(this.getWidth()-1, (this.getHeight() - barHeight)/2f, this.getWidth() - textWidth - 30, (this.getHeight() - barHeight)/2f + barHeight, borderPaint);
	}
	
	/**
	 * Sets up the style and properties of the paint to be used in drawing this view type
	 */
	private void setupPaint() {
		// Both theme modes use the same colour. Any other mode leaves the paint colour unchanged.
		switch (BaseActivity.getThemeMode(context)) {
		case 0:
			textPaint.setColor(Color.parseColor("#E9E9E9"));
			break;
		case 1:
			textPaint.setColor(Color.parseColor("#E9E9E9"));
			break;
		}
		float density = this.getResources().getDisplayMetrics().density;
		textSize = 13.5f * density;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(BaseActivity.appTypeface);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateMetrics();
		setupPaint();

		drawToday(canvas);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The tap acts on ACTION_UP, and the context is cast to Frank, so this view must be
			// hosted by that activity. Returning true for the other events keeps the gesture
			// coming to this view, so ACTION_UP arrives. The two caught exception types make the
			// call return false instead of propagating.
			if ( event.getAction() == MotionEvent.ACTION_UP)
				((Frank)context).goToToday();
		} catch (NullPointerException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e){
			return false;
		}
		return true;
	}
}
