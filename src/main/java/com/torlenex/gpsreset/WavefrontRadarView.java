/*
 * Draws a square radar display: crosshair arms, a red inner ring, an outer ring and an expanding
 * sweep ring whose stroke and fill fade as it grows, plus a waypoint icon placed by bearing and
 * distance. Callers drive it through public fields and setRadius. onMeasure must run before onDraw
 * because it sets viewSize and maxRadius from the parent's width. onDraw scales distance to pixels
 * so the farthest distance seen so far reaches the view's edge, makes the icon opaque when the
 * sweep passes it, and gets the icon's corner from computePosition.
 */
package com.torlenex.gpsreset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("all")
public class WavefrontRadarView extends View{
	public Context context;
	/**
	 * Current sweep ring radius in pixels, set through setRadius; its ratio to maxRadius drives
	 * the sweep and fill fading in onDraw.
	 */
	public float radius = 0;
	public float viewSize;
	public float width;
	public float strokeWidth;
	public Paint sweepPaint;
	public Paint outerRingPaint;
	public int tickSize;
	public Paint crosshairPaint;
	public Paint guidePaint;
	private Paint redRingPaint;
	public Paint fillPaint;
	public Paint iconPaint;
	public Point position;
	public int iconHeight;
	public int iconWidth;
	public Bitmap icon;
	/**
	 * Both bearings are in degrees; computePosition places the icon by their difference.
	 */
	public double currentBearing = 0;
	public double targetBearing;
	/**
	 * Unscaled distance; multiplied by scale it gives the icon's pixel distance from the center.
	 */
	public double distance = 0;
	/**
	 * A negative value means no range is known, and onDraw then skips scaling and the waypoint
	 * icon entirely.
	 */
	public double maxDistance = -999.0;
	/**
	 * Pixels per distance unit, computed once from the first non-negative maxDistance and
	 * recomputed whenever distance grows past it.
	 */
	public double scale = 1;
	public boolean scaleInitialized = false;
	public float maxRadius;
	
	public WavefrontRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		position = new Point();
		
		sweepPaint = new Paint();
		sweepPaint.setColor(Color.GREEN);
		sweepPaint.setAntiAlias(true);
		sweepPaint.setAlpha(255);
		crosshairPaint = new Paint();
		crosshairPaint.setColor(Color.GREEN);
		crosshairPaint.setStyle(Style.STROKE);
		crosshairPaint.setAlpha(255);
		iconPaint = new Paint();
		iconPaint.setColor(Color.GREEN);
		iconPaint.setStyle(Style.STROKE);
		// The icon starts invisible and only appears once the sweep ring reaches it in onDraw.
		iconPaint.setAlpha(0);
		strokeWidth = UnitUtils.dpToPx(3, context);
		crosshairPaint.setStrokeWidth(strokeWidth);
		tickSize = UnitUtils.dpToPx(15f, context);	
		sweepPaint.setStrokeWidth(tickSize);
		sweepPaint.setStyle(Style.STROKE);
		outerRingPaint = new Paint();
		outerRingPaint.setColor(Color.GREEN);
		outerRingPaint.setAntiAlias(true);
		outerRingPaint.setAlpha(255);
		outerRingPaint.setStrokeWidth(strokeWidth);
		outerRingPaint.setStyle(Style.STROKE);
		fillPaint = new Paint();
		fillPaint.setColor(Color.GREEN);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAlpha(255);
		
		icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.waypoint_icon)).getBitmap();
		
		iconHeight = icon.getHeight();
		iconWidth = icon.getWidth();
		
		guidePaint = new Paint();
		guidePaint.setColor(Color.WHITE);
		guidePaint.setStyle(Style.STROKE);
		guidePaint.setStrokeWidth(strokeWidth / 2);
		guidePaint.setAlpha(120);
		
		redRingPaint = new Paint();
		redRingPaint.setColor(Color.RED);
		redRingPaint.setStrokeWidth(strokeWidth);
		redRingPaint.setStyle(Style.STROKE);
		redRingPaint.setAlpha(90);
	}




	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup parent = (ViewGroup)this.getParent();
		width = parent.getWidth();
		viewSize = width;
		
		// Keeps the thick sweep stroke inside the view; tickSize is an int, so tickSize / 2 rounds
		// down, e.g. viewSize 800 and tickSize 45 give maxRadius 400 - 22 = 378.
		maxRadius = (viewSize / 2) - (tickSize / 2);
		
		setMeasuredDimension(Math.round(width), Math.round(viewSize));

	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The four arms run from half a tick in from each edge to two ticks short of the center,
		// leaving a gap that the red ring of radius about two ticks sits in.
		canvas.drawLine(viewSize / 2, tickSize / 2, viewSize / 2, (viewSize / 2) - (tickSize * 2), crosshairPaint);
		canvas.drawLine(viewSize / 2, (viewSize / 2) + (tickSize * 2), viewSize / 2, viewSize - (tickSize / 2) , crosshairPaint);
		canvas.drawLine(tickSize / 2, viewSize / 2, (viewSize / 2) - (tickSize * 2), viewSize / 2, crosshairPaint);
		canvas.drawLine((viewSize / 2) + (tickSize * 2), viewSize / 2, viewSize - (tickSize / 2), viewSize / 2, crosshairPaint);
		
		// A short white cross, one tick long, marks the exact center.
		canvas.drawLine((viewSize / 2) - (tickSize / 2), viewSize / 2, (viewSize / 2) + (tickSize / 2), viewSize / 2, guidePaint);
		canvas.drawLine(viewSize / 2, (viewSize / 2) - (tickSize / 2), viewSize / 2, (viewSize / 2) + (tickSize / 2), guidePaint);

		
		// E.g. viewSize 800 and maxDistance 200 give a scale of 2, so a distance of 100 plots 200
		// px from the center.
		if (maxDistance >= 0 && !scaleInitialized) {
			scale = (viewSize / 2)  / maxDistance;
			scaleInitialized = true;
		}
		
		if (maxDistance >= 0) {
			// Raising maxDistance to the new distance keeps the icon within half the view by
			// shrinking the scale.
			if (distance > maxDistance) {
				maxDistance = distance;
				scale = (viewSize / 2)  / maxDistance;
			}

			// The icon turns fully opaque while the sweep ring is within 15 dp of its scaled
			// distance, then loses 5 alpha per frame and stops at 5 or below; from 255 that takes
			// 50 frames.
			if ((distance * scale) <= (radius + UnitUtils.dpToPx(15f, context)) 
					&& (distance * scale) >= (radius - UnitUtils.dpToPx(15f, context))) {
				iconPaint.setAlpha(255);
			} else {
				if (iconPaint.getAlpha() > 5) {
					int i = iconPaint.getAlpha() - 5;
					iconPaint.setAlpha(i);
				}
			}
		
			position = computePosition(targetBearing, currentBearing, distance * scale);
			canvas.drawBitmap(icon, position.x,position.y, iconPaint);
		}
				
		canvas.drawCircle(viewSize / 2, viewSize / 2,(tickSize * 2)- (outerRingPaint.getStrokeWidth() / 2), redRingPaint);
		outerRingPaint.setAlpha(255);
		canvas.drawCircle(width / 2, viewSize / 2, maxRadius, outerRingPaint);
		sweepPaint.setStrokeWidth(tickSize);
		
		// Both alphas fall linearly as the ring expands, e.g. a radius at half of maxRadius gives
		// a sweep alpha of 100 and a fill alpha of 70.
		double relativePosition = radius / (double)maxRadius;
		sweepPaint.setAlpha((int)(200 * (1.0d - relativePosition)));
		double rPos2 = radius / (double)maxRadius;
		fillPaint.setAlpha((int)(140 * (1.0d - rPos2)));
		
		// The fill disc stops at the inner edge of the sweep stroke.
		canvas.drawCircle(width / 2, viewSize / 2, radius - (tickSize / 2),fillPaint);
		
		canvas.drawCircle(width / 2, viewSize / 2, radius ,sweepPaint);
		
		
	}
	
	
	/**
	 * Returns the icon's top-left corner for a bearing difference and a pixel distance,
	 * overwriting and returning the shared position Point; an angle outside -360 to 360 matches no
	 * branch and keeps the previous coordinates.
	 */
	public Point computePosition(double targetBearing, double currentBearing, double distance) {
		// A negative heading is shifted into 0 to 360, e.g. -30 becomes 330.
		double bearing = (currentBearing < 0) ? 360.0f + currentBearing : currentBearing;
		// Tracing the branches, an angle of 0 plots straight up, -90 plots to the right of center
		// and 90 to the left.
		double angle = (targetBearing - bearing);
		double negatedAngle = -1.0d * angle;

		// Case that angle is in 1st quadrant
		if (angle <= 0) {
			if (angle > -90) {
				double d = (negatedAngle * (Math.PI / 180));
				// The icon is centered horizontally on the computed point; in the upper half its
				// top edge sits on the point, while lower-half branches subtract iconHeight so its
				// bottom edge does.
				position.x = (int) ((viewSize / 2) - (iconWidth / 2)
						+ (Math.sin(d) * distance));
				position.y = (int) ((viewSize / 2)
						- (Math.cos(d) * distance));
			}
			// Case that angle is in 2nd quadrant
			else if (angle > -180 && angle <= -90) {
				double z = angle + 180;
				double d = z * (Math.PI / 180);
				position.x = (int) ((viewSize / 2) - (iconWidth / 2)
						+ (Math.sin(d) * distance));
				position.y = (int) ((viewSize / 2) - iconHeight
						+ (Math.cos(d) * distance));
			}
			// Case that angle is in 3rd quadrant
			else if (angle > -270 && angle <= -180) {
				double z = (angle + 270);
				double d = z * (Math.PI / 180);
				position.x = (int) ((viewSize / 2) - (iconWidth / 2) - (Math
						.cos(d) * distance));
				position.y = (int) ((viewSize / 2) - iconHeight
						+ (Math.sin(d) * distance));
			}
			// Case that angle is in 4th quadrant
			else if (angle >= -360 && angle <= -270) {
				double z = 360 + angle;
				double d = z * (Math.PI / 180);
				position.x = (int) ((viewSize / 2) - (iconWidth / 2) - (Math.sin(d) * distance));
				position.y = (int) ((viewSize / 2) - (Math.cos(d) * distance));
			}
		} else if (angle > 0) {

			// Case that angle is in 1st quadrant
			if (angle < 90) {
				double z = 90 - angle;
				double d = z * (Math.PI / 180);
				position.x = (int) ((viewSize / 2) - (iconWidth / 2)
						- (Math.cos(d) * distance));
				position.y = (int) ((viewSize / 2) - (Math.sin(d) * distance));
			}
			// Case that angle is in second quadrant
			else if (angle >= 90 && angle < 180) {
				double z = 180 - angle;
				double d = z * (Math.PI / 180);
				position.x = (int) ((viewSize / 2) - (iconWidth / 2)
						- (Math.sin(d) * distance));
				position.y = (int) ((viewSize / 2) - iconHeight
						+ (Math.cos(d) * distance));
			}
			// Case that angle is in third quadrant
			else if (angle >= 180 && angle < 270) {
				double z = 270 - angle;
				double d = z * (Math.PI / 180);
				position.x = (int) ((viewSize / 2) - (iconWidth / 2)
						+ (Math.cos(d) * distance));
				position.y = (int) ((viewSize / 2) - iconHeight
						+ (Math.sin(d) * distance));
			}
			// Case that angle is in 4th quadrant
			else if (angle >= 270 && angle <= 360) {
				double z = 360 - angle;
				double d = z * (Math.PI / 180);
				position.x = (int) ((viewSize / 2) - (iconWidth / 2)
						+ (Math.sin(d) * distance));
				position.y = (int) ((viewSize / 2)
						- (Math.cos(d) * distance));

			}
		}
		
		// Centers the icon vertically when the unscaled distance is small
		if (this.distance < 10) {
			position.y = (int) ((viewSize / 2) - iconHeight / 2);
		}
		return position;
	}
}
