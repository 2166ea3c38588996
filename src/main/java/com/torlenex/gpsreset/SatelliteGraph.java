/*
 * Shows the signal-to-noise ratio of each visible GPS satellite as a bar graph, drawn on a
 * SurfaceView by a background thread. onResume starts the drawing thread, asks for GPS location
 * updates and registers a GpsStatus listener. On every third satellite-status event, that listener
 * copies the current satellites into satelliteList. Each frame, the drawing loop reads that list,
 * the location manager and the pixel fields straight from the fragment. The graph is drawn only
 * once a last known GPS location exists, and onPause removes both listeners and joins the drawing
 * thread.
 */
package com.torlenex.gpsreset;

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
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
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

import java.util.ArrayList;
import java.util.Iterator;

public class SatelliteGraph extends Fragment {

	private Context context;
	private LocationManager locManager;
	private LocationListener locCallBack;
	/**
	 * Created once and reused across resumes, so the same instance is added in onResume and
	 * removed in onPause.
	 */
	private myGpsStatusListener gpsStatusListener;
	private RectF graphRectangle, whiteRectangle;
	private String key, satelliteId, signalToNoise, waiting;
	private SatelliteGraph parentCls;
	private Bitmap racingBar;
	private GraphSurface surface;
	
	// PIXEL VIARIABLES
	private int ten, twenty, five, oneHundredThirty, twoHundredTwentyEight, oneHundredSeventyTwo, eighty, fiftyFive, 
	eight, twoHundredEighty, oneHundredSixty, twoHundredForty, oneHundredTwenty, oneHundredSixtyFive, oneHundred, 
	two, twoHundred, forty, eleven, seventySix, ninety, fifty, sixteen, twentySix, 
	seventyFive, seventyEight, thirtyFive, fifteen, twentyEight, 
	oneHundredNinetySix, fourHundred, oneHundredNinety, 
	thirty, oneHundredEighty, three, twentyTwo, 
	twoHundredSeventyFive, twoHundredFifty, four, twoHundredNinetyFive, eightyOne, eightyThree;
	/**
	 * Counts satellite-status events; the listener refreshes the list only when this is divisible
	 * by 3.
	 */
	public int satelliteSignalCount = 0;
	/**
	 * Kept between refreshes so getGpsStatus can refill the same object instead of building a new
	 * one.
	 */
	private GpsStatus gpsStat = null;
	/**
	 * Written by the status listener and read by the drawing thread, which is why the drawing loop
	 * wraps each read in a try block.
	 */
	public ArrayList<GpsSatellite> satelliteList;
	public Iterator<GpsSatellite> gpsIterator;
	public GpsSatellite satellite;

	/**
	 * Has a void return type, so this is an ordinary no-op method, not a constructor; instances
	 * come from the implicit default constructor.
	 */
	public void SatelliteGraph(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The surface is built here, before onCreateView hands it to the framework, so it exists
		// for every later lifecycle call.
		super.onCreate(savedInstanceState);
		context = getContext();
		surface = new GraphSurface(context, this);

		// get strings only a single time here in onCreate //
		key = getString(R.string.key) + ":";
		satelliteId = getString(R.string.satellite_id);
		signalToNoise = getString(R.string.satellite_signal_noise_ratio);
		waiting = getString(R.string.waiting);

		// prevent screen turn off
		surface.setKeepScreenOn(true);

		// get pixel equivalents for dp (density independent pixels) and store as int in number var store. Then use pixel int in drawing code //
		sixteen = Convert.convertDpToPixel((float) 10.5, context);
		// Each field holds the int that Convert.convertDpToPixel returns for the dp value at this
		// screen's density; the drawing loop uses only these pixel values, never raw dp.
		eighty = Convert.convertDpToPixel((float) 53.3, context);
		twenty = Convert.convertDpToPixel((float) 13.3, context);
		twoHundredEighty = Convert.convertDpToPixel((float) 186.7, context);
		twoHundredForty = Convert.convertDpToPixel((float) 160, context);
		twoHundred = Convert.convertDpToPixel((float) 133.3, context);
		oneHundredSixty = Convert.convertDpToPixel((float) 106.7, context);
		oneHundredTwenty = Convert.convertDpToPixel((float) 80, context);
		forty = Convert.convertDpToPixel((float) 26.7, context); // use for x offset between bars
		five = Convert.convertDpToPixel((float) 3.3, context);
		twentyEight = Convert.convertDpToPixel((float) 18.7, context);
		fifty = Convert.convertDpToPixel((float) 33.3, context);
		thirty = Convert.convertDpToPixel((float) 20, context);
		seventyEight = Convert.convertDpToPixel((float) 52, context);
		fifteen = Convert.convertDpToPixel((float) 10, context);
		twentyTwo = Convert.convertDpToPixel((float) 14.7, context);
		thirtyFive = Convert.convertDpToPixel((float) 23.3, context);
		fiftyFive = Convert.convertDpToPixel((float) 36.7, context);
		twentySix = Convert.convertDpToPixel((float) 17.3, context);
		eightyOne = Convert.convertDpToPixel((float) 54, context);
		eightyThree = Convert.convertDpToPixel((float) 55.3, context);
		three = Convert.convertDpToPixel((float) 2, context);
		four = Convert.convertDpToPixel((float) 2.7, context);
		ten = Convert.convertDpToPixel((float) 6.7, context);
		eleven = Convert.convertDpToPixel((float) 7.3, context); // bottom margin of the inner rectangle
		oneHundredSeventyTwo = Convert.convertDpToPixel((float) 114.7, context);
		two = Convert.convertDpToPixel((float) 1.3, context);
		eight = Convert.convertDpToPixel((float) 5.3, context); // use for max signal to noise ratio variable
		twoHundredFifty = Convert.convertDpToPixel((float) 166.7, context);
		twoHundredSeventyFive = Convert.convertDpToPixel((float) 183.3, context);
		ninety = Convert.convertDpToPixel((float) 60, context);
		seventySix = Convert.convertDpToPixel((float) 50.7, context);
		oneHundred = Convert.convertDpToPixel((float) 66.7, context);
		oneHundredEighty = Convert.convertDpToPixel((float) 120, context);
		oneHundredThirty = Convert.convertDpToPixel((float) 86.7, context);
		oneHundredSixtyFive = Convert.convertDpToPixel((float) 110, context);
		oneHundredNinety = Convert.convertDpToPixel((float) 126.7, context);
		oneHundredNinetySix = Convert.convertDpToPixel((float) 130.7, context);
		twoHundredTwentyEight = Convert.convertDpToPixel((float) 152, context);
		twoHundredNinetyFive = Convert.convertDpToPixel((float) 196.7, context);
		// These two are built from already-converted pixel values, not from dp; if oneHundred came
		// out as 100 px, fourHundred is 400 px.
		fourHundred = oneHundred * 4;
		seventyFive = fiftyFive + twenty;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Zero height with weight 0.7 lets a LinearLayout parent size the surface by its weight
		// share instead of by content.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, (float) 0.7);
		surface.setLayoutParams(param);
		return surface;
	}

	@Override
	public void onResume() {
		super.onResume();
		surface.resume();
		locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A fresh list on every resume drops satellites from the previous session until the
		// listener refills it.
		satelliteList = new ArrayList<GpsSatellite>();

		// LOCATION CALL BACK //
		if (locCallBack == null) {
			locCallBack = new LocationCallBack();
		}
		try {
			// Updates every 500 ms with no minimum distance. Any exception, such as a missing
			// location permission, is swallowed so the status listener below is still registered.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0.0f, locCallBack);
		} catch (Exception e){
		}

		// GPS LISTENER //  // Register a listener for satellite sats
		if (gpsStatusListener == null) {
			gpsStatusListener = new myGpsStatusListener(context, this);
		}
		locManager.addGpsStatusListener(gpsStatusListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both listeners are removed before the drawing thread is stopped.
		locManager.removeUpdates(locCallBack); // turn off gps listener
		locManager.removeGpsStatusListener(gpsStatusListener); // remove the satellite status listener
		surface.pause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onStop(){
		super.onStop();
		// Repeats the removal done in onPause, which always runs before onStop in the fragment
		// lifecycle.
		locManager.removeUpdates(locCallBack); // turn off gps listener
	}

	/**
	 * Height comes before width in the parameters. A 200×100 bitmap asked for newHeight 50 and
	 * newWidth 100 gets scale factors 0.5 and 0.5. The false flag turns off filtering while
	 * scaling.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) { // static method
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix(); // CREATE A MATRIX FOR THE MMANIPULATION
		matrix.postScale(scaleWidth, scaleHeight); // RESIZE THE BIT MAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false); // RECREATE THE NEW BITMAP
		return resizedBitmap;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Static nested class that keeps a back reference and reads and writes the fragment's private
	 * fields directly.
	 */
	public static class myGpsStatusListener implements GpsStatus.Listener {
		private SatelliteGraph parentCls;

		private myGpsStatusListener(Context context, SatelliteGraph satGraph) {
			parentCls = satGraph;
		}

		@Override
		public void onGpsStatusChanged(int event) {// use switch here if you want it to be capable of responding to other GpsStatus events in other situations.
			// Other GpsStatus events are ignored and do not advance the counter.
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				// only refresh the satellite list on every third status event
				if (parentCls.satelliteSignalCount % 3 == 0) {
					// The first call passes null so a new GpsStatus is created; later calls pass
					// the stored one back to be refilled.
					if (parentCls.gpsStat == null) {
						parentCls.gpsStat = parentCls.locManager.getGpsStatus(null);
					} else {
						parentCls.gpsStat = parentCls.locManager.getGpsStatus(parentCls.gpsStat);
					}
					Iterable<GpsSatellite> gpsCollection = parentCls.gpsStat.getSatellites(); // Returns an iterable object of all satellites
					parentCls.gpsIterator = gpsCollection.iterator();
					// Cleared and rebuilt in place, so the drawing thread always sees the same
					// list object.
					parentCls.satelliteList.clear(); // Clear out the previous list of satellites
					while (parentCls.gpsIterator.hasNext()) { // Walk through all satellites
						parentCls.satellite = parentCls.gpsIterator.next(); // Add the next SV to the list
						parentCls.satelliteList.add(parentCls.satellite);
					}
				}
				// Counts every satellite event, refreshed or not, so refreshes happen on events 0,
				// 3, 6 and so on.
				parentCls.satelliteSignalCount++;
			}
		}
	}

	
	/**
	 * All four callbacks are empty; the drawing loop reads positions through getLastKnownLocation
	 * instead.
	 */
	public static class LocationCallBack implements LocationListener { // required for call to 
		// requestLocationUpdates(String,long,float,LocationListener) in resume.
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int num, Bundle bundle) {
		}
	};


	/**
	 * The run loop draws one full frame per pass for as long as itIsOk is true. resume and pause
	 * start and stop it.
	 */
	public static class GraphSurface extends SurfaceView implements Runnable {
		private SurfaceHolder holder;
		private Thread thread = null;
		/**
		 * Volatile so that the false written by pause on the main thread is seen by the drawing
		 * thread and ends the loop.
		 */
		private volatile boolean itIsOk = false;
		private SatelliteGraph parentCls;

		private GraphSurface(Context context, SatelliteGraph satGraph){
			super(context);
			parentCls = satGraph;
			holder = getHolder();
		}

		@Override
		public void run() {
			while (itIsOk) {
				// Retries at once, without sleeping, until the surface becomes valid.
				if (!holder.getSurface().isValid()) {
					continue;
				}

				// lockCanvas can return null, in which case nothing is drawn or posted this pass.
				Canvas canvas = holder.lockCanvas();
				if (canvas != null) {

					canvas.drawARGB(0, 0, 0, 0);
					Paint textPaint = new Paint();
					// WAITING //
					textPaint.setColor(Color.YELLOW);
					textPaint.setTextSize(parentCls.forty);
					TextPaint tp = new TextPaint();
					tp.set(textPaint);
					// Centred across the full width. The canvas is moved down by half the width to
					// draw it, then moved back so later drawing uses the original origin.
					StaticLayout mTextLayout = new StaticLayout(parentCls.waiting, tp, getWidth(), Layout.Alignment.ALIGN_CENTER, (float) 1.0, 0.0f, false);
					canvas.translate(0, getWidth() / 2);
					mTextLayout.draw(canvas);
					canvas.translate(0, -getWidth() / 2);

					// Only the waiting text appears until GPS has produced at least one location.
					Location thisLocation = parentCls.locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (thisLocation != null) {
						textPaint.setTextAlign(Paint.Align.CENTER);
						textPaint.setTextSize(parentCls.twentyEight);

						Paint rectanglePaint = new Paint();
						rectanglePaint.setColor(0xFF00009C);
						rectanglePaint.setStrokeWidth(parentCls.three);

						rectanglePaint.setColor(0xFF01A2FF); // sky blue
						// The inner light cyan rectangle is inset further (sixteen, eleven) than
						// this outer one (ten, five), leaving a blue border.
						parentCls.graphRectangle = new RectF(parentCls.ten, parentCls.ten, getWidth() - parentCls.ten, getHeight() - parentCls.five);
						// blue rectangle around the inner rectangle of the graph
						canvas.drawRoundRect(parentCls.graphRectangle, parentCls.twenty, parentCls.twenty, rectanglePaint);

						rectanglePaint.setStrokeWidth(0);
						rectanglePaint.setColor(0xFFD0FFFF); // light cyan
						parentCls.whiteRectangle = new RectF(parentCls.sixteen, parentCls.sixteen, getWidth() - parentCls.sixteen, getHeight() - parentCls.eleven);
						canvas.drawRoundRect(parentCls.whiteRectangle, parentCls.twenty, parentCls.twenty, rectanglePaint);

						// GRAY LINES 
						textPaint.setColor(0xFF000000);
						textPaint.setAlpha(50);
						// x axis lines
						for (int iii = (int) getHeight(); iii > parentCls.sixteen; iii = iii - parentCls.eighty) {
							canvas.drawLine(parentCls.twenty, iii, getWidth() - parentCls.twenty, iii, textPaint);
						}

						Paint smallPaint = new Paint();

						//     KEYS  	//
						smallPaint.setColor(0xFFEBAB00);
						textPaint.setAlpha(255);
						textPaint.setTextSize(parentCls.twentyTwo);
						textPaint.setTypeface(Typeface.DEFAULT_BOLD);
						canvas.drawText(parentCls.key,  getWidth() - parentCls.twoHundredEighty, parentCls.oneHundred, textPaint);
						textPaint.setTextAlign(Paint.Align.LEFT);


						//     0   15   20  25  30  axis     //
						//0 to 15
						Rect smallRect = new Rect();
						// Five legend swatches run leftward from width minus forty, each about
						// forty pixels wide. Their colours match those chosen for the bars further
						// down.
						smallRect.set(getWidth() - parentCls.twoHundredForty, parentCls.seventyFive, getWidth() - parentCls.twoHundred, parentCls.oneHundred);
						canvas.drawRect(smallRect, smallPaint);
						canvas.drawText("0", getWidth() - parentCls.twoHundredForty, parentCls.oneHundredTwenty, textPaint);

						//15 to 20
						smallPaint.setColor(0xFFCB1D1D);
						smallRect.set(getWidth() - parentCls.twoHundred, parentCls.seventyFive, getWidth() - parentCls.oneHundredSixty, parentCls.oneHundred);
						canvas.drawRect(smallRect, smallPaint);
						canvas.drawText("15", getWidth() - parentCls.twoHundred, parentCls.oneHundredTwenty, textPaint);

						//20 to 25
						smallPaint.setColor(0xFF800A66);
						smallRect.set(getWidth() - parentCls.oneHundredSixty, parentCls.seventyFive, getWidth() - parentCls.oneHundredTwenty, parentCls.oneHundred);
						canvas.drawRect(smallRect, smallPaint);
						canvas.drawText("20", getWidth() - parentCls.oneHundredSixty, parentCls.oneHundredTwenty, textPaint);

						//25 to 30
						smallPaint.setColor(0xFF105B8A);
						smallRect.set(getWidth() - parentCls.oneHundredTwenty, parentCls.seventyFive, getWidth() - parentCls.eighty, parentCls.oneHundred);
						canvas.drawRect(smallRect, smallPaint);
						canvas.drawText("25", getWidth() - parentCls.oneHundredTwenty, parentCls.oneHundredTwenty, textPaint);

						//30 to infinitiy
						smallPaint.setColor(0xFF000000);
						smallRect.set(getWidth() - parentCls.eighty, parentCls.seventyFive, getWidth() - parentCls.forty, parentCls.oneHundred);
						canvas.drawRect(smallRect, smallPaint);
						canvas.drawText("30", getWidth() - parentCls.eighty, parentCls.oneHundredTwenty, textPaint);

						textPaint.setTextAlign(Paint.Align.CENTER);
						textPaint.setTextSize(parentCls.twentyEight);

						//\/\/\/\/\/\/\/\/\/\/\ Base Line for Graphs  /\/\/\/\/\/\/\/\/\/\/
						textPaint.setStrokeWidth(parentCls.four);
						canvas.drawLine(parentCls.twenty, getHeight() - parentCls.eighty, getWidth() - parentCls.twenty, getHeight() - parentCls.eighty, textPaint);

						//**************  key text  ****************//
						textPaint.setColor(0xFF00009C);
						textPaint.setTypeface(Typeface.DEFAULT_BOLD);
						// The shadow is set only for this title and reset right after, so later
						// text on textPaint has none.
						textPaint.setShadowLayer(parentCls.five, parentCls.two, parentCls.two, Color.GRAY);
						canvas.drawText(parentCls.signalToNoise, getWidth() / 2, parentCls.fifty, textPaint);
						textPaint.setColor(Color.YELLOW);//clean up
						textPaint.setShadowLayer(0, 0, 0, 0);//clean up

						//**************  satellite list bottom rectangle  ****************//
						RectF greenRec = new RectF();
						// A square rectangle is overlapped by a rounded one lower down, giving a
						// band with square top corners and rounded bottom corners.
						greenRec.set(parentCls.twenty, getHeight() - parentCls.seventyEight, getWidth() - parentCls.twenty, getHeight() - parentCls.thirty);
						rectanglePaint.setColor(0xFF004A00);
						canvas.drawRect(greenRec, rectanglePaint);
						greenRec.set(parentCls.twenty, getHeight() - parentCls.fifty, getWidth() - parentCls.twenty, getHeight() - parentCls.fifteen);
						canvas.drawRoundRect(greenRec, parentCls.twenty, parentCls.twenty, rectanglePaint);


						//**************  Indicator line for satellite identification at bottom of rectangle  ****************//
						textPaint.setTextSize(parentCls.twentySix);
						canvas.drawText(parentCls.satelliteId,getWidth() / 2, getHeight() - parentCls.twentyTwo,textPaint);

						//**************  satellite outline on lower left of graph  ****************//
						Paint satellitePaint = new Paint();
						//set alpha for graphic paint
						satellitePaint.setAlpha(80);
						// Decoded and resized on every frame, to half of (oneHundredTwenty + five)
						// high and half of oneHundred wide.
						Bitmap satelliteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.satellite);
						satelliteBitmap = getResizedBitmap(satelliteBitmap, (parentCls.oneHundredTwenty + parentCls.five) / 2, parentCls.oneHundred / 2);
						canvas.drawBitmap(satelliteBitmap, parentCls.twentySix, parentCls.eighty, satellitePaint);


						//********************** for satellite selection boxes at bottom of rectangle ******************//

						RectF barRec = new RectF();//This object is created here in order to avoid wasting time and power and creating it real time in the loop
						Paint satelliteTextPaint = new Paint();//created here in order to avoid wasting time and power and creating it real time in the loop
						satelliteTextPaint.setColor(Color.RED);
						satelliteTextPaint.setTextSize(parentCls.thirtyFive);
						satelliteTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
						satelliteTextPaint.setShadowLayer(parentCls.two, parentCls.two, parentCls.two, Color.BLACK);
						float xId = parentCls.thirtyFive;
						float yId = getHeight() - parentCls.fiftyFive;
						int satNumber;
						float satSignalNoiseRatio;
						int overFlowValue;//created here in order to avoid wasting time and power and creating it real time in the loop
						Paint barPaint = new Paint();
						int maxValueAllowed;
						// Bars start at thirtyFive and step by forty. With width 1080 and forty
						// 80, (1000 / 80) = 12.5, which rounds to 13 bars at most.
						int maxNumOfBarsAllowed = (int) Math.round((double) (getWidth() - parentCls.forty) / parentCls.forty);

						for (int iii = 0; iii < parentCls.satelliteList.size(); iii++) {

							if(iii == maxNumOfBarsAllowed){
								break;
							}
							// Catches List out of bounds
							try{
								parentCls.satellite = parentCls.satelliteList.get(iii);
								if (parentCls.satellite != null) {
									satNumber = parentCls.satellite.getPrn();
									// SNR is rounded to a whole number. overFlowValue keeps the
									// unclamped value for the label and colour, while
									// satSignalNoiseRatio is clamped below for the bar height.
									satSignalNoiseRatio = Math.round(parentCls.satellite.getSnr());
									overFlowValue = (int) satSignalNoiseRatio;
									// Bar height is capped by the room left on screen. With height
									// 800, forty 80, oneHundredSixty 320, eighty 160 and eight 16,
									// this gives 240 / 16 = 15, so higher SNRs are drawn at 15 ×
									// 16 = 240 px.
									maxValueAllowed = (getHeight() - parentCls.forty - parentCls.oneHundredSixty - parentCls.eighty) / parentCls.eight;

									if (satSignalNoiseRatio >= maxValueAllowed) {
										satSignalNoiseRatio = maxValueAllowed;
									}
									canvas.drawText("" + satNumber, xId, yId, textPaint);
									textPaint.setColor(Color.BLACK);
									// The unclamped value is written just above the bar top, with
									// the bar's scale of eight pixels per unit.
									canvas.drawText("" + overFlowValue, xId, getHeight() - parentCls.eightyOne - parentCls.eight * satSignalNoiseRatio - parentCls.three, textPaint);

									textPaint.setColor(Color.YELLOW); // for reuse

									// Bands match the legend. A negative value matches no branch
									// and keeps the previous bar's colour, or Paint's default
									// black for the first bar.
									if (overFlowValue >= 0 && overFlowValue < 15) {
										barPaint.setColor(0xFFEBAB00); //orange
									} else if (overFlowValue >= 15 && overFlowValue < 20) {
										barPaint.setColor(0xFFCB1D1D); //red
									} else if (overFlowValue >= 20 && overFlowValue < 25) {
										barPaint.setColor(0xFF800A66); //purple
									} else if (overFlowValue >= 25 && overFlowValue < 30) {
										barPaint.setColor(0xFF105B8A); //blue
									} else if (overFlowValue >= 30){
										barPaint.setColor(0xFF000000); //black
									}

									// The bar is 2 × fifteen wide and centred on xId. Its top
									// rises eight pixels per SNR unit from height minus
									// seventyEight, and its bottom is fixed at height minus
									// eightyThree.
									barRec.set(xId - parentCls.fifteen, getHeight() - parentCls.seventyEight - parentCls.eight  * satSignalNoiseRatio, parentCls.fifteen + xId, getHeight() - parentCls.eightyThree);
									canvas.drawRect(barRec, barPaint);

									xId = xId + parentCls.forty;
									// Draws the list size over the satellite icon on each pass.
									// With an empty list the loop body never runs, so no count is
									// shown.
									canvas.drawText(String.valueOf(parentCls.satelliteList.size()), parentCls.ten + satelliteBitmap.getWidth(), parentCls.seventyFive + satelliteBitmap.getHeight() - parentCls.ten ,satelliteTextPaint);


								}//close if null


							} catch(Exception e){
								// The status listener refills the list on the main thread while
								// this thread reads it. A failed read is logged and that satellite
								// is skipped for this frame.
								Log.i("ArrayList Error", "index out of bounds");
							}//close catch statement
						}//close for loop


					}//close if location null
					// Posted inside the null check, so a canvas is unlocked only when one was
					// actually locked.
					holder.unlockCanvasAndPost(canvas);
				}//close if canvas null
			}//close while loop
		}//close method run

		public void resume() {
			itIsOk = true;
			// A new thread is created on every resume, because pause drops the old one after
			// joining it.
			thread = new Thread(this);
			thread.start();
		}


		public void pause() {
			itIsOk = false;
			try {
				// Waits until the loop sees itIsOk as false and finishes its current frame, so
				// nothing draws after onPause returns.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}//close graphsurface class

}
