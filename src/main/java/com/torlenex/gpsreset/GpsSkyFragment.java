/*
 * Draws a live bar chart of GNSS satellite signal strengths on a SurfaceView, using a background
 * drawing thread. onCreate converts dp measurements to pixels and builds the chart view. onResume
 * starts the drawing thread, requests GPS location updates with a listener that ignores every fix,
 * and registers a status callback; onPause undoes all three. The callback keeps every third status
 * in the fragment's gnssStatus field. At most once per 500 ms the drawing thread reads that field
 * and draws one color-coded bar per satellite, labeled with its id and rounded C/N0, beside a
 * legend of the same color bands.
 */
package com.torlenex.gpsreset;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

//This class draws information about the currently available satellites, as recorded
//by the device.
@TargetApi(24)
public class GpsSkyFragment extends Fragment {
	
/**
 * Localized label strings, read once in onCreate and drawn by the chart thread each frame.
 */
private String keyLabel, svidLabel, snrLabel, waitingText;
private Context context;
private GnssStatus gnssStatus;
/**
 * Pixel sizes converted from dp in onCreate; the chart view's constructor and its drawing thread
 * read them directly, so they must be set before the view exists.
 */
private int margin, rowSpacing, padding, labelX, bottomInset, smallTextSize, scaleEdge160, scaleEdge133, scaleEdge107,
scaleEdge80, scaleEdge27, scaleEdge3, labelTextSize, shadowOffset, snrBaselineY, barTop, barBottom, axisStrokeWidth,
dbScale, barTopInset, barTopOffset,
 satTextStartX, satTextBaselineY, axisY, iconSize, signalBaseY, innerInset, thinStrokeWidth, frameBottomInset;
private LocationListener locationListener;
private RectF outerRect, innerRect;
private SatelliteChartView satelliteView;
private LocationManager locationManager;
private SatelliteStatusCallback gnssCallback;
/**
 * Counts status callbacks; it is never reset, so the every-third sampling continues across pause
 * and resume.
 */
public int updateCount = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	/**
	 * Stops location updates, the status callback and the drawing thread, mirroring what onResume
	 * starts.
	 */
	@Override
	public void onPause() {
		super.onPause();
		locationManager.removeUpdates(locationListener);
		locationManager.unregisterGnssStatusCallback(gnssCallback);
		satelliteView.stop();
	}
	
	/**
	 * Depends on onCreate having built satelliteView; the manager is fetched again on every
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		satelliteView.start();
		locationManager = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		if (locationListener == null) { 
			locationListener = new NoOpLocationListener();
		}
		try {
			// Asks for GPS updates at a 500 ms minimum interval with no distance threshold; any
			// exception, such as a missing permission, is swallowed, so the chart still runs but
			// may receive no data.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					500, 0, locationListener);
		} catch (Exception e) {}
		
		// The callback is created once and reused, so the same object is unregistered in onPause
		// and registered again here.
		if (gnssCallback == null)
			gnssCallback = new SatelliteStatusCallback(context, this);
		
		try {
			// A SecurityException is swallowed; gnssStatus then stays as it was, and the chart
			// draws no bars while it is null.
			locationManager.registerGnssStatusCallback(gnssCallback);
		} catch (SecurityException e) {}
				
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Fetches the manager if onResume never ran, so removeUpdates has a manager to call.
		if (locationManager == null)
		locationManager = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		locationManager.removeUpdates(locationListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = requireActivity();
		keyLabel = getString(R.string.key) + ":";
		svidLabel = getString(R.string.satellite_id);
		snrLabel = getString(R.string.satellite_signal_noise_ratio);        
		waitingText = getString(R.string.waiting);      
		//These statements establish dimensions, positions, etc. based on the device's density.
		margin = UnitUtils.dpToPx(10.5f, context);
		rowSpacing = UnitUtils.dpToPx(53.3f, context);
		padding = UnitUtils.dpToPx(13.3f, context);
		labelX = UnitUtils.dpToPx(186.7f, context);
		scaleEdge160 = UnitUtils.dpToPx(160, context);
		scaleEdge133 = UnitUtils.dpToPx(133.3f, context);
		scaleEdge107= UnitUtils.dpToPx(106.7f, context);
		scaleEdge80 = UnitUtils.dpToPx(80, context);
		scaleEdge27= UnitUtils.dpToPx(26.7f, context);
		scaleEdge3 = UnitUtils.dpToPx(3.3f, context);
		barTopInset = UnitUtils.dpToPx(18.7f, context);
		barTopOffset = UnitUtils.dpToPx(33.3f, context);
		barBottom = UnitUtils.dpToPx(20, context);
		axisY = UnitUtils.dpToPx(52, context);
		bottomInset = UnitUtils.dpToPx(10, context);
		smallTextSize = UnitUtils.dpToPx(14.7f, context);
		satTextStartX = UnitUtils.dpToPx(23.3f, context);
		satTextBaselineY = UnitUtils.dpToPx(36.7f, context);	
		iconSize = UnitUtils.dpToPx(17.3f, context);
		signalBaseY = UnitUtils.dpToPx(54f, context);
		thinStrokeWidth = UnitUtils.dpToPx(55.3f, context);
		innerInset = UnitUtils.dpToPx(2, context);
		axisStrokeWidth = UnitUtils.dpToPx(2.7f, context);
		frameBottomInset = UnitUtils.dpToPx(6.7f, context);
		shadowOffset =  UnitUtils.dpToPx(7.3f, context);
		UnitUtils.dpToPx(114.7f, context);
		labelTextSize = UnitUtils.dpToPx(1.3f, context);
		dbScale = UnitUtils.dpToPx(5.3f, context);
		UnitUtils.dpToPx(60, context);
		UnitUtils.dpToPx(50.7f, context);
		snrBaselineY = UnitUtils.dpToPx(66.7f, context);	
		UnitUtils.dpToPx(120, context);	
		UnitUtils.dpToPx(86.7f, context);
		UnitUtils.dpToPx(110, context);
		UnitUtils.dpToPx(126.7f, context);
		UnitUtils.dpToPx(130.7f, context);
		UnitUtils.dpToPx(183.3f, context);
		UnitUtils.dpToPx(166.7f, context);
		UnitUtils.dpToPx(152, context);
		UnitUtils.dpToPx(196.7f, context);
		
		// Top edge of the legend swatches, just below the satellite text baseline offset plus
		// padding.
		barTop = satTextBaselineY + padding;
		// Built last because the constructor reads scaleEdge80, scaleEdge3 and snrBaselineY to
		// size the satellite icon.
		satelliteView = new SatelliteChartView(context, this);
		satelliteView.setKeepScreenOn(true);
	}
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f);
		satelliteView.setLayoutParams(params);	
		return satelliteView;
	}
	

	//scales bitmap to the given height and width
	public static Bitmap scaleBitmap(Bitmap bm, int height, int width) {

	    int imageWidth = bm.getWidth();
	    int imageHeight = bm.getHeight();
	    int new_height = height;
	    int new_width = width;

	    // calculate the scale
	    float scaleWidth = ((float) new_width) / imageWidth;
	    // The two axes scale independently, so the aspect ratio can change; for example a 100x50
	    // bitmap asked for height 60 and width 40 gets scaleWidth 0.4 and scaleHeight 1.2. Note
	    // the parameter order is height, then width.
	    float scaleHeight = ((float) new_height) / imageHeight;

	    //creating matrix for the manipulation
	    Matrix matrix = new Matrix();

	    //resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);

	    //recreate the new Bitmap and return it
	    return Bitmap.createBitmap(bm, 0, 0, imageWidth, imageHeight, matrix, false);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Every callback is empty, so the fixes produced by the GPS update request are discarded.
	 */
	public static class NoOpLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	}
	
	/**
	 * Runs on the location service's callback thread and hands statuses to the fragment without
	 * synchronization.
	 */
	public static class SatelliteStatusCallback extends GnssStatus.Callback {
		/**
		 * Weak, so the callback does not keep the fragment reachable; once it is collected,
		 * updates are ignored.
		 */
		private WeakReference<GpsSkyFragment> fragmentRef;
		
		//Stores the latest satellite status on every third update; the drawing thread reads it.
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			try {
				GpsSkyFragment gpsSkyFragment = fragmentRef.get();
				if (gpsSkyFragment == null)
					return;
				else if (gpsSkyFragment.updateCount % 3 == 0) 
				gpsSkyFragment.gnssStatus = status;
				// Incremented on every call, so statuses are stored when the count is 0, 3, 6 and
				// so on, that is, on the 1st, 4th and 7th callbacks.
				gpsSkyFragment.updateCount++;
			} catch (SecurityException se) {}
		}
		
		private SatelliteStatusCallback(Context context, GpsSkyFragment gpsSkyFragment) {
			fragmentRef = new WeakReference<GpsSkyFragment>(gpsSkyFragment);
		}	
	}
	
	/**
	 * Owns a drawing thread that locks the surface's canvas, repaints the whole chart, then posts
	 * it.
	 */
	public static class SatelliteChartView extends SurfaceView implements Runnable {
		
		private Paint paint;
		private Bitmap satelliteBitmap;
		private WeakReference<GpsSkyFragment> fragmentRef;
		private SurfaceHolder surfaceHolder = getHolder();
		private Thread drawThread = null;
		/**
		 * Volatile because start and stop write it from the UI thread while the drawing thread
		 * reads it on each loop pass.
		 */
		private volatile boolean running = false;
		/**
		 * Only the drawing thread uses this; it throttles frames to one per 500 ms of elapsed
		 * realtime.
		 */
		private long lastDrawTime = 0;
		private StaticLayout waitingLayout;
		
		//stops the drawing thread and waits for it to finish.
		public void stop() {
			// Joins drawThread, so start must have been called first; after the join the thread
			// has left its loop.
			running = false;
		    try {
		    	drawThread.join();
		    } catch (InterruptedException ie) {
		       ie.printStackTrace();
		    }
		    drawThread = null;
		 }
		
		//starts the drawing thread.
		public void start() {
			// A new Thread is created on every start because a finished Thread cannot be
			// restarted.
			running = true;	
			drawThread = new Thread(this);
			drawThread.start();
		}		
		
		//This thread draws a bar graph, dynamically adjusted for each signal.
		@Override
		public void run() {

			// The fragment is resolved once per thread start; if it is already gone, the thread
			// ends at once.
			GpsSkyFragment gpsSkyFragment = fragmentRef.get();
			if (gpsSkyFragment == null)
				return;
			while (running == true) {
				// Both this check and the 500 ms check loop straight back without sleeping, so the
				// thread spins until a frame is due.
				if (!surfaceHolder.getSurface().isValid()) {
				          continue;
				}
				long currentTime = SystemClock.elapsedRealtime();
				if (currentTime - lastDrawTime < 500)
					continue;
				Canvas canvas = surfaceHolder.lockCanvas();	
				//This is just a check to make sure the canvas is not null prior to proceeding.
				if (canvas != null) {

				//Set background:
				canvas.drawARGB(0, 0, 0, 0);
								
				//Place Waiting text on screen
				Paint textPaint = new Paint();
				textPaint.setColor(Color.YELLOW);
				textPaint.setTextSize(gpsSkyFragment.scaleEdge27);            		
				TextPaint tp = new TextPaint();
				tp.set(textPaint);
				// Built once from the width at the first frame; later size changes do not rebuild
				// it.
				if (waitingLayout == null)
					waitingLayout = new StaticLayout(gpsSkyFragment.waitingText, tp, getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
				// Shifts the origin down by half the width to place the waiting text, then shifts
				// back so the rest of the chart uses the original origin.
				canvas.translate(0, getWidth() / 2);
				waitingLayout.draw(canvas);
				canvas.translate(0, -getWidth() / 2);
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setTextSize(gpsSkyFragment.barTopInset);	

				//Draw rounded outer frame:
				if (gpsSkyFragment.outerRect == null) 
				gpsSkyFragment.outerRect  = new RectF(gpsSkyFragment.frameBottomInset, gpsSkyFragment.frameBottomInset, getWidth() - gpsSkyFragment.frameBottomInset, getHeight() - gpsSkyFragment.scaleEdge3);  
				// paint keeps its state between frames, so the frame's blue is set again each time.
				paint.setColor(0xff01a2ff);
				paint.setStrokeWidth(gpsSkyFragment.innerInset);
				canvas.drawRoundRect(gpsSkyFragment.outerRect, gpsSkyFragment.padding, gpsSkyFragment.padding, paint);
				
								            						
				//Draw light background for main square
				paint.setStrokeWidth(0);
				paint.setColor(0xffd0ffff);
				// Rebuilt every frame, unlike outerRect, which is built only once from the first
				// frame's size.
				gpsSkyFragment.innerRect = new RectF(gpsSkyFragment.margin, gpsSkyFragment.margin, 
				getWidth() - gpsSkyFragment.margin, getHeight() - gpsSkyFragment.shadowOffset);            
				canvas.drawRoundRect(gpsSkyFragment.innerRect, gpsSkyFragment.padding, gpsSkyFragment.padding, paint);
	            
				//Draw horizontal graph lines
				textPaint.setColor(0xff000000);
				textPaint.setAlpha(50);
				// Grid lines step up from the bottom edge by rowSpacing while above margin; with
				// height 800, rowSpacing 160 and margin 32 they fall at 800, 640, 480, 320 and
				// 160.
				int normalizeY = getHeight();
				while (normalizeY > gpsSkyFragment.margin) {
					canvas.drawLine(gpsSkyFragment.padding, normalizeY, 
							getWidth() - gpsSkyFragment.padding, normalizeY, textPaint);
					normalizeY -= gpsSkyFragment.rowSpacing;
				}
				
				//initialize paint
				Paint legendKeyLabelPaint = new Paint();
				legendKeyLabelPaint.setColor(0xffebab00);
				textPaint.setAlpha(255);
				textPaint.setTextSize(gpsSkyFragment.smallTextSize);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				canvas.drawText(gpsSkyFragment.keyLabel, 
						getWidth() - gpsSkyFragment.labelX,
						gpsSkyFragment.snrBaselineY, textPaint);
	            textPaint.setTextAlign(Paint.Align.LEFT);
	            
	            //Create legend key:
	            Rect rect = new Rect();
	            // The five swatches share their colors and their 0, 15, 20, 25 and 30 labels with
	            // the bar color bands chosen below.
	            rect.set(getWidth() - gpsSkyFragment.scaleEdge160, gpsSkyFragment.barTop, 
	            		getWidth() - gpsSkyFragment.scaleEdge133, gpsSkyFragment.snrBaselineY);
	            canvas.drawRect(rect, legendKeyLabelPaint);
	            canvas.drawText("0", getWidth() - gpsSkyFragment.scaleEdge160, gpsSkyFragment.scaleEdge80, textPaint);
	            legendKeyLabelPaint.setColor(0xffcb1d1d);
	            rect.set(getWidth() - gpsSkyFragment.scaleEdge133, gpsSkyFragment.barTop, 
	            		getWidth() - gpsSkyFragment.scaleEdge107, gpsSkyFragment.snrBaselineY);
	            canvas.drawRect(rect, legendKeyLabelPaint);
	            canvas.drawText("15", getWidth() - gpsSkyFragment.scaleEdge133, gpsSkyFragment.scaleEdge80, textPaint); 
	            legendKeyLabelPaint.setColor(0xff800a66);
	            rect.set(getWidth() - gpsSkyFragment.scaleEdge107, gpsSkyFragment.barTop, 
	            		getWidth() - gpsSkyFragment.scaleEdge80, gpsSkyFragment.snrBaselineY);
	            canvas.drawRect(rect, legendKeyLabelPaint);
	            canvas.drawText("20", getWidth() - gpsSkyFragment.scaleEdge107, gpsSkyFragment.scaleEdge80, textPaint);
	            legendKeyLabelPaint.setColor(0xff105b8a);
	            rect.set(getWidth() - gpsSkyFragment.scaleEdge80, gpsSkyFragment.barTop, 
	            		getWidth() - gpsSkyFragment.rowSpacing, gpsSkyFragment.snrBaselineY);
	            canvas.drawRect(rect, legendKeyLabelPaint);
	            canvas.drawText("25", getWidth() - gpsSkyFragment.scaleEdge80, gpsSkyFragment.scaleEdge80, textPaint); 
	            legendKeyLabelPaint.setColor(0xff000000);
	            rect.set(getWidth() - gpsSkyFragment.rowSpacing, gpsSkyFragment.barTop, 
	            		getWidth() - gpsSkyFragment.scaleEdge27, gpsSkyFragment.snrBaselineY);
	            canvas.drawRect(rect, legendKeyLabelPaint);
	            canvas.drawText("30", getWidth() - gpsSkyFragment.rowSpacing, gpsSkyFragment.scaleEdge80, textPaint);           
	            
				//Draw horizontal line separating the graph area from the satellite information area:
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setTextSize(gpsSkyFragment.barTopInset);
				textPaint.setStrokeWidth(gpsSkyFragment.axisStrokeWidth);
				// Drawn rowSpacing above the bottom edge with the axis stroke width still set on
				// textPaint.
				canvas.drawLine(gpsSkyFragment.padding, getHeight() - gpsSkyFragment.rowSpacing, 
						getWidth() - gpsSkyFragment.padding, getHeight() - gpsSkyFragment.rowSpacing, textPaint);
				
				//Draw SNR label:
				textPaint.setColor(0xff00009c);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				// Offsets the gray shadow by labelTextSize on both axes for the label only; the
				// shadow is cleared again before the id labels.
				textPaint.setShadowLayer(gpsSkyFragment.scaleEdge3, gpsSkyFragment.labelTextSize, gpsSkyFragment.labelTextSize, 0xff888888);
	            canvas.drawText(gpsSkyFragment.snrLabel, getWidth() / 2, gpsSkyFragment.barTopOffset, textPaint);
	            
	            textPaint.setColor(Color.YELLOW);
	            
	            textPaint.setShadowLayer(0.0f, 0, 0, 0);

	            RectF rf = new RectF();
	            // Paints a dark green strip between axisY and barBottom above the bottom edge,
	            // which the svid numbers sit on.
	            rf.set(gpsSkyFragment.padding,  getHeight() - gpsSkyFragment.axisY, 
	            		getWidth() - gpsSkyFragment.padding, 
	            			getHeight() - gpsSkyFragment.barBottom);
	            paint.setColor(0xff004a00);
				canvas.drawRect(rf, paint);	            	
				//Frame SVID label panel:
				rf.set(gpsSkyFragment.padding,  getHeight() - gpsSkyFragment.barTopOffset, 
						getWidth() - gpsSkyFragment.padding, getHeight() - gpsSkyFragment.bottomInset);
				// The rounded panel reuses the same green paint as the strip.
				canvas.drawRoundRect(rf, gpsSkyFragment.padding, gpsSkyFragment.padding, paint);           	  	           	

				//Draw SVID label:
				textPaint.setTextSize(gpsSkyFragment.iconSize);
				canvas.drawText(gpsSkyFragment.svidLabel, getWidth() / 2, 
						getHeight() - gpsSkyFragment.smallTextSize, textPaint);
					
	            // Alpha 80 makes the satellite icon partly transparent.
	            Paint p = new Paint();
	            p.setAlpha(80);         
				// draw satellite icon:
				canvas.drawBitmap(satelliteBitmap, gpsSkyFragment.iconSize, gpsSkyFragment.rowSpacing, p);              


				            	
				//Draw satellite bars and satellite count
				rf = new RectF();  
				Paint satNumPaint = new Paint();

				satNumPaint.setColor(Color.RED);
				satNumPaint.setTextSize(gpsSkyFragment.satTextStartX);
				satNumPaint.setTypeface(Typeface.DEFAULT_BOLD);
				satNumPaint.setShadowLayer((float)gpsSkyFragment.labelTextSize, gpsSkyFragment.labelTextSize, gpsSkyFragment.labelTextSize, Color.BLACK);
				// Bars and id labels start at satTextStartX and advance by scaleEdge27 per
				// satellite.
				float x = gpsSkyFragment.satTextStartX;
				float y = getHeight() - gpsSkyFragment.satTextBaselineY;	
				Paint rfPaint = new Paint();			
				// Caps the bars at the number that fit across the width; with a 1080 px width and
				// scaleEdge27 of 80 px, (1080 - 80) / 80 = 12.5 rounds to 13 bars.
				int maxSats = (int) Math.round((getWidth() - gpsSkyFragment.scaleEdge27) / (double)gpsSkyFragment.scaleEdge27);
				// One status for the whole frame, though the callback may replace it meanwhile.
				GnssStatus status = gpsSkyFragment.gnssStatus;
				if (status != null) {
					// A null status, before the first sample arrives, leaves only the static chart
					// and the waiting text.
					int satCount = status.getSatelliteCount();
					for (int i = 0; i < satCount; i++) {
						if (i == maxSats)
							break;
						try {
							int svid = status.getSvid(i);
							float signalStrength = Math.round(status.getCn0DbHz(i));
					        int rounded = (int) Math.round(signalStrength);
					        // Caps bar height in dB-Hz units and is computed in integer
					        // arithmetic; with height 800, scaleEdge27 80, scaleEdge107 320,
					        // rowSpacing 160 and dbScale 16 it gives 240 / 16 = 15, so any
					        // stronger signal is drawn as 15 tall.
					        float intersectY = (getHeight() - 
					        		gpsSkyFragment.scaleEdge27 - 
					        		gpsSkyFragment.scaleEdge107 - 
					        		gpsSkyFragment.rowSpacing) / gpsSkyFragment.dbScale;
					        if (signalStrength >= intersectY)
					        	signalStrength = intersectY;
					        // Only the bar and value position use the capped strength; the printed
					        // value and the color use the uncapped rounded value.
					        canvas.drawText("" + svid, x, y, textPaint);
					        
				        	textPaint.setColor(0xff000000);				        	
					        // The value sits 4 dp above the bar top, since signalBaseY (54 dp)
					        // plus innerInset (2 dp) exceeds axisY (52 dp) by 4 dp.
					        canvas.drawText("" + rounded, x, getHeight() - 
					        		gpsSkyFragment.signalBaseY - 
					        		(gpsSkyFragment.dbScale * signalStrength) -
					        			gpsSkyFragment.innerInset, textPaint);
					        // Restores yellow so the next satellite's id is drawn in the same
					        // color as this one.
					        textPaint.setColor(Color.YELLOW);
					        //Choose color based on signal strength:
					        if (rounded >= 0 && rounded < 15) {
					        	// The bands match the legend; a negative value matches no branch,
					        	// so that bar keeps whichever color rfPaint last had.
					        	rfPaint.setColor(0xffebab00);	 
					        } else if (rounded >= 15 && rounded < 20) {
					        	rfPaint.setColor(0xffcb1d1d);	 
					        } else if (rounded >= 20 && rounded < 25) {
					        	rfPaint.setColor(0xff800a66);	 
					        } else if (rounded >= 25 && rounded < 30) {
					        	rfPaint.setColor(0xff105b8a);	 
					        } else if (rounded >= 30) {
					        	rfPaint.setColor(0xff000000);
					        }
					        // Bar is 2 * bottomInset wide, centered on x, rising dbScale pixels
					        // per dB-Hz above axisY; for example 20 dB-Hz with dbScale 16 rises
					        // 320 px.
					        rf.set(x - gpsSkyFragment.bottomInset, getHeight() - gpsSkyFragment.axisY - (signalStrength * gpsSkyFragment.dbScale), 
									gpsSkyFragment.bottomInset + x, getHeight() - gpsSkyFragment.thinStrokeWidth);

				                   canvas.drawRect(rf, rfPaint);
				           
					        // Advances before the count is drawn, so the next satellite's text and
					        // bar shift one column right.
					        x += (float)gpsSkyFragment.scaleEdge27;
					        // The total count is drawn beside the icon once per satellite in the
					        // same place, so it appears only when at least one satellite is drawn.
					        canvas.drawText(String.valueOf(satCount), satelliteBitmap.getWidth() + gpsSkyFragment.frameBottomInset, 
								satelliteBitmap.getHeight() + gpsSkyFragment.barTop - 
								gpsSkyFragment.frameBottomInset, satNumPaint);
						} catch(Exception e) { 
							// Any failure for one index is logged and the loop moves on to the
							// next satellite.
							Log.i("ArrayList Error", "index out of bounds");
						}
					}
				}                    

				// Unlocking only inside the null check keeps unlock paired with a successful lock.
				surfaceHolder.unlockCanvasAndPost(canvas);
				}
				// Updated even when lockCanvas returned null, so the next try waits another 500
				// ms.
				lastDrawTime = currentTime;				
			}
		}


		/**
		 * Private, so the chart is built only by the enclosing fragment, which passes itself for
		 * the weak reference.
		 */
		private SatelliteChartView(Context context, GpsSkyFragment gpsSkyFragment) {
			super(context);
			fragmentRef = new WeakReference<GpsSkyFragment>(gpsSkyFragment);
			
			paint = new Paint();
	        paint.setColor(0xff00009c);
			paint.setStrokeWidth(gpsSkyFragment.innerInset);
			paint.setColor(0xff01a2ff);
			new Paint().setAlpha(80);             
			//Bitmap and resize satellite image:
			satelliteBitmap = BitmapFactory.decodeResource(getResources(), 
					R.drawable.satellite);
			// Scales the icon to half of scaleEdge80 plus scaleEdge3 in height and half of
			// snrBaselineY in width.
			satelliteBitmap = scaleBitmap(satelliteBitmap, (gpsSkyFragment.scaleEdge80 + gpsSkyFragment.scaleEdge3) / 2, 
					gpsSkyFragment.snrBaselineY / 2);
	
		}

	}
}
