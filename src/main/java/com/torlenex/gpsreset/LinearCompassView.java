package com.torlenex.gpsreset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LinearCompassView extends View {
	
	private int viewWidth, viewHeight;
	private float scale;
	public float bearing;// to be updated and checked in onDraw()
	private Bitmap compassBitmap;
	private Rect clipRect;
	
	public LinearCompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.linear_compass);
		
		// scale compassBitmap to screen
		viewHeight = UnitUtils.dpToPx(36.5f, context);
		// Keeps the bitmap's 1080:73 aspect ratio at a height of 36.5 dp. scale converts the
		// bitmap's 1080-unit coordinates to pixels.
		viewWidth = (int)(viewHeight * (1080f/73f));
		compassBitmap = Bitmap.createScaledBitmap(compassBitmap, viewWidth, viewHeight, false);
	    
	    scale = (float)viewWidth/1080f;
	    clipRect = new Rect(-viewWidth * 450/1080, 0, viewWidth - (viewWidth * 450/1080), viewHeight);

	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		// bearing is public and set from outside. Java's % keeps the sign of the dividend, so a
		// negative result is turned into the same heading between 0 and 360.
		bearing = bearing % 360f;
		if (bearing < 0) bearing += 360f;
		float offset;
		
		// horizontal offset of the compass strip for the current bearing
		if (bearing >= 0 && bearing <=180)offset = 90 * ((bearing/(float)45) + 5);
		else offset = 450 - ((360 - bearing)/(float)45) * 90;
		
		int left = -(int)(offset * scale);
		int right = viewWidth - (int)(offset * scale);
		clipRect.left = left;
		clipRect.right = right;
		
		canvas.drawBitmap(compassBitmap, null, clipRect, null);
		
	}

	
}
