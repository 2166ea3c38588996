/*
 * Draws a square pointer sized from the screen height, with a gradient bitmap twice as tall
 * sliding upward between the pointer image and a mask drawn on top of it. The constructor scales
 * all three bitmaps once. Each onDraw paints them in that order, moves the gradient at most once
 * every 25 ms, and calls invalidate() so that frames keep coming while the view is shown.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

// This custom view draws an animated pointer.  It customizes its size and animation
// according to the height of the device's screen.
     
public class PointerView extends View {
		
		private int pointerSize;
		private Bitmap pointerBitmap;
		private Rect pointerRect;
		private Bitmap gradientBitmap;
		private Bitmap maskBitmap;
		/**
		 * Pixels the gradient is shifted upward. It grows by scrollStep and wraps to 0.
		 */
		private int scrollOffset = 0;
		private Rect gradientRect;
		private int scrollStep;
		/**
		 * elapsedRealtime of the last gradient step. It starts at 0, so the first onDraw always
		 * steps.
		 */
		private long lastFrameTime = 0;
		private double heightRatio = .31302083333333336;
		        				
		public PointerView(Context context, AttributeSet attr){
			super(context, attr);

	        DisplayMetrics metrics = new DisplayMetrics();
	        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // Example: a 1000 px tall screen gives a 313 px pointer. The context must be an
	        // Activity, or the cast above throws.
	        pointerSize = (int) (metrics.heightPixels * heightRatio);
			scrollStep = UnitUtils.dpToPx(15.0F, context);
	        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
	        pointerBitmap = Bitmap.createScaledBitmap(pointerBitmap, pointerSize, pointerSize, false);
	        gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer_gradient);
	        // Twice the pointer's height, which gives it room to slide up by as much as 1.3
	        // pointer heights.
	        gradientBitmap = Bitmap.createScaledBitmap(gradientBitmap, pointerSize, pointerSize * 2, false);
	        maskBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.pointer_mask);
	        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, pointerSize, pointerSize, false);
	        pointerRect = new Rect(0, 0, pointerSize, pointerSize);
	        gradientRect = new Rect(0, 0, pointerSize, pointerSize * 2);
	        
		}
		        
        @Override
        public void onDraw(Canvas canvas) {
        	
        	// Draw the pointer
        	
			canvas.drawBitmap(pointerBitmap, null, pointerRect, null);
			canvas.drawBitmap(gradientBitmap, null, gradientRect, null);
			canvas.drawBitmap(maskBitmap, null, pointerRect, null);
			
			// Animate the pointer by scrolling the gradient
			
			long now = SystemClock.elapsedRealtime();
			if (now - lastFrameTime > 25){
				scrollOffset += scrollStep;
				// Example with a 313 px pointer and a 45 px step: the offset runs 0, 45 … 405,
				// then 450 ≥ 406.9 resets it to 0.
				if (scrollOffset >= pointerSize * 1.3) scrollOffset = 0;
				gradientRect.top = -scrollOffset;
				gradientRect.bottom = -scrollOffset + (pointerSize * 2);
				lastFrameTime = now;
			}
			// Requests another frame at once, so the redraw loop never stops on its own.
			invalidate();
        }

        
}
