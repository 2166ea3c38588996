package com.torlenex.gpsreset;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a 180-degree background arc starting at 65 degrees, then a red arc of redAngle degrees
 * from the same start on top of it. Nothing is drawn until setLayoutWidth has set the bounds.
 */
public class ArcView extends View {

	private Paint redArcPaint;
	private Paint backgroundArcPaint;
	private Paint markerPaint;
	private float strokeWidth;
	private int markerStrokeWidth;
	private RectF arcBounds;
	private float redAngle;
	public float greenAngle;
	
	
	public float getGreenAngle() {
		return greenAngle;
	}

	public float getRedAngle() {
		return redAngle;
	}

	public ArcView(Context context,AttributeSet attrs) {
		super(context,attrs);
		context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_width, android.R.attr.layout_height }).recycle();
		greenAngle = 0;
		redArcPaint = new Paint();
		redArcPaint.setAntiAlias(true);
		redArcPaint.setStyle(Paint.Style.STROKE);
		redArcPaint.setColor(Color.RED);
		redArcPaint.setAlpha(255);
		
		backgroundArcPaint = new Paint();
		backgroundArcPaint.setAntiAlias(true);
		backgroundArcPaint.setStyle(Paint.Style.STROKE);
		backgroundArcPaint.setColor(Color.WHITE);
		backgroundArcPaint.setAlpha(255);
		
		markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setColor(Color.RED);
		markerPaint.setAlpha(255);
		redAngle = 0;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {//Called when this View should redraw itself
		super.onDraw(canvas);
		
		if (arcBounds == null) return;//If this View hasn't been given a layout width yet, then return
		
		//Draw the background arc first; the red arc begins at the same angle and is drawn on top of it.
		canvas.drawArc(arcBounds, 65f, 180f, false, backgroundArcPaint);
	
		//Now draw the foreground arc (in red) up to the red angle.
		canvas.drawArc(arcBounds, 65f, redAngle, false, redArcPaint);			
	}
	
	public void setBackgroundArcColor(int color){
		backgroundArcPaint.setColor(color);
	}
	
	
	public void setGreenAngle(float angle){
		this.greenAngle = angle;
	}
	
	
	/**
	 * The bounds are a square the size of the width, inset by half the stroke plus 0.4% of the
	 * width so the whole stroke stays inside the view. For example, width 1000 gives a stroke of
	 * 47 and an inset of 23 + 4 = 27, so the bounds run from 27 to 973.
	 */
	public void setLayoutWidth(int width){
		// Sizes the stroke widths and the arc bounds from the given width.
		
		strokeWidth = (int)(width * 0.047);
		backgroundArcPaint.setStrokeWidth(strokeWidth);
		redArcPaint.setStrokeWidth(strokeWidth);
		
		markerStrokeWidth = (int)(width * 0.047);
		markerPaint.setStrokeWidth(markerStrokeWidth);
		
		arcBounds = new RectF(((int)(strokeWidth * 0.5)) + (int)(width * 0.004), ((int)(strokeWidth * 0.5)) + (int)(width * 0.004), width - ((int)(strokeWidth  * 0.5)) - (int)(width * 0.004), width - ((int)(strokeWidth * 0.5)) - (int)(width * 0.004));
		
		RectF markerBounds = new RectF(((int)(markerStrokeWidth * 0.5)) + (int)(width * 0.076), ((int)(markerStrokeWidth * 0.5)) + (int)(width * 0.076), width - ((int)(markerStrokeWidth  * 0.5)) - (int)(width * 0.076), width - ((int)(markerStrokeWidth * 0.5)) - (int)(width * 0.076));
		
		// postInvalidate can be called off the UI thread. The redraw then uses the new bounds.
		postInvalidate();
	}
	
	
	
	/**
	 * This does not redraw. The new sweep shows on the next invalidate. Android measures the sweep
	 * clockwise in degrees from the 65-degree start.
	 */
	public void setRedAngle(float angle){
		this.redAngle = angle;
	}
	
	public void setRedArcColor(int color){
		redArcPaint.setColor(color);
	}
	
	
}
