/*
 * Shows GPS satellites on a sky image that turns to match the device's compass heading.
 * Accelerometer and magnetometer readings are smoothed, combined into a rotation matrix remapped
 * for the screen rotation, and the resulting azimuth drives a RotateAnimation on satelliteView.
 * Separately, a GPS status listener refills satelliteList, invalidates the view and updates the
 * used-in-fix count and UTC time text. onCreateView must run before onResume, because onResume
 * animates satelliteView and hands fragmentLayout to the listener; onResume registers all
 * listeners and onPause removes them.
 */
package com.torlenex.gpsreset;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class SatellitePositions extends Fragment implements
		SensorEventListener {
	
	/**
	 * Smoothed sensor vectors; they stay null until the first reading of each sensor arrives.
	 */
	public float[] mGeomagneticSP;
	public float[] mGravitySP;
	public ArrayList<GpsSatellite> satelliteList;
	public GpsSatellite satellite;
	public Iterator<GpsSatellite> gpsIterator;
	/**
	 * Heading in radians: index 0 holds the previous value and index 1 the current one, both kept
	 * in 0..2*PI.
	 */
	public Float[] azimuth = new Float[2];
	/**
	 * Counts satellite-status events; it decides which events refresh the list and is reset on
	 * pause.
	 */
	public int satelliteSignalCount = 0;
	public Satellites satelliteView;
	public Sensor accelerometerSP;
	public Sensor magnetometerSP;
	public SensorManager mSensorManagerSP;
	
	private ViewGroup fragmentLayout;
	private LocationCallBack locCallBack;
	private LocationManager locManager;
	private Display display;
	private myGpsStatusListener gpsStatusListener;
	private Main mainActivity;
	private RotateAnimation rotator;
	private GpsStatus gpsStat = null;
	private int satelliteCount = 0;
	/**
	 * False until the first animation turns the view from 0 to the heading.
	 */
	private boolean firstRotationOccured = false;
	/**
	 * Smoothing factor: each reading moves the stored value 5% toward the new one.
	 */
	private float ALPHA = 0.05F;
	private int numberUsedInFix = 0;
	/**
	 * Read by the status listener so it ignores events before attach or after destroy.
	 */
	private boolean isAttached = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The returned preferences object is not kept.
		PreferenceManager.getDefaultSharedPreferences(getContext());
		
		mainActivity = (Main) getActivity();
		// onSensorChanged reads this display's rotation to remap the sensor axes.
		display = (mainActivity).getWindowManager().getDefaultDisplay();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentLayout = (ViewGroup) inflater.inflate(
				R.layout.satellite_positions, container, false);	
		// A rebuilt view needs a listener holding this new layout; onResume creates it.
		gpsStatusListener = null;
		
		satelliteView = (Satellites) fragmentLayout.findViewById(R.id.surfaceView);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		satelliteView.skyBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.satellite_bg);
		
	    int deviceHeight = metrics.heightPixels;
	    int deviceWidth = metrics.widthPixels;
		
		// The sky bitmap is sized to the smaller screen side, so a 1080x1920 screen gives a
		// 1080x1080 image that fits in either orientation.
		int deviceMin = Math.min(deviceHeight, deviceWidth);
		satelliteView.skyBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.satellite_bg);
		satelliteView.skyBitmap = SatelliteGraph.getResizedBitmap(
				satelliteView.skyBitmap, deviceMin, deviceMin);
		
		return fragmentLayout;
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	    // Sensor Manager
		mSensorManagerSP = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);		
		accelerometerSP = mSensorManagerSP.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometerSP = mSensorManagerSP.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Both start at 0, so the first measured change is taken from north.
		azimuth[1] = azimuth[0] = 0F;
		locCallBack = new LocationCallBack();		
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.isAttached = true;
	}
	
	/**
	 * Low Pass filter to raw data from accelerometer and magnetometer
	 */
	protected float[] lowPass(float[] input, float[] output) {
		// On a sensor's first reading there is no state yet, so the raw input is returned and
		// becomes the state.
		if (output != null) {
			for (int i = 0; i < input.length; i++) {
				// Example: stored 10, input 20 gives 10 + 0.05 * 10 = 10.5.
				output[i] = output[i] + ALPHA * (input[i] - output[i]);
			}
			// The stored array is updated in place and returned, so the caller's field keeps the
			// same array.
			input = output;
		}
		return input;
	}
	
	/**
	 * Registers the sensor and GPS listeners and resets the compass rotation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mSensorManagerSP.registerListener(this, accelerometerSP, SensorManager.SENSOR_DELAY_GAME);
		mSensorManagerSP.registerListener(this, magnetometerSP, SensorManager.SENSOR_DELAY_GAME);
		
		View compass = satelliteView;

		// A zero-length 0-to-0 rotation resets the view before new headings arrive.
		rotator = new RotateAnimation(0f, 0,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
				0.0f);
		// Initialize the animation with a 0 start angle
		rotator.setDuration(0);
		compass.startAnimation(rotator);
	
		locManager = (LocationManager) getContext().getSystemService(
				Context.LOCATION_SERVICE);
		
		// The list is recreated on each resume; the status listener clears and refills it.
		satelliteList = new ArrayList<GpsSatellite>();
		// Any exception from the request is swallowed, so the status listener below is still
		// added.
		try {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					3000, 0.0f, locCallBack);
		} catch (Exception e) {
		}
		// The listener is reused across pause and resume unless onCreateView cleared it for a new
		// layout.
		if (gpsStatusListener == null) {
			gpsStatusListener = new myGpsStatusListener(this, fragmentLayout);
		}
		locManager.addGpsStatusListener(gpsStatusListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		mSensorManagerSP.unregisterListener(this);
		locManager.removeUpdates(locCallBack);
		locManager.removeGpsStatusListener(gpsStatusListener);
		// Back at 0, the first status event after resume refreshes the list, because 0 % 3 == 0.
		satelliteSignalCount = 0;
		// The next refresh then asks getGpsStatus(null) for a new status object.
		gpsStat = null;	
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    this.isAttached = false;
	    satelliteView.skyBitmap = null;
		satelliteView = null;
		gpsStatusListener = null;
		fragmentLayout = null;
		mainActivity = null;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Cloning gives the filter its own array, since the first reading is stored as the
			// state itself.
			mGravitySP = lowPass(event.values.clone(), mGravitySP);
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagneticSP = lowPass(event.values.clone(), mGeomagneticSP);
		}

		// A rotation matrix needs both gravity and the geomagnetic field.
		if (mGravitySP != null && mGeomagneticSP != null) {
			float[] R = new float[9];
			float[] I = new float[9];

			float[] outR = new float[9];

			// getRotationMatrix returns false when it cannot compute a matrix, and then the
			// heading is left unchanged.
			boolean success = SensorManager.getRotationMatrix(R, I, mGravitySP,
					mGeomagneticSP);
			if (success) {
				int screenRotation = display.getRotation();
				// Values 0 to 3 are rotations of 0, 90, 180 and 270 degrees; remapping makes the
				// azimuth follow the top of the screen.
				switch (screenRotation) {
				case 0:
					outR = R.clone();
					break;
				case 1:
					SensorManager.remapCoordinateSystem(R,
							SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
							outR);
					break;
				case 2:
					SensorManager.remapCoordinateSystem(R,
							SensorManager.AXIS_MINUS_X,
							SensorManager.AXIS_MINUS_Y, outR);
					break;
				case 3:
					SensorManager.remapCoordinateSystem(R,
							SensorManager.AXIS_MINUS_Y,
							SensorManager.AXIS_X, outR);
					break;
				}

				float[] orientation = new float[3];
				SensorManager.getOrientation(outR, orientation);

				// getOrientation yields the azimuth in radians in -PI..PI.
				azimuth[1] = orientation[0]; // orientation contains: azimuth,
												// pitch and roll. Only one angle
												// used.
				// Keep the azimuth angle in the 0..2*PI range
				if (azimuth[1] < 0) {
					// Example: -PI/2 becomes 3*PI/2, i.e. 270 degrees.
					azimuth[1] = (float) (2.0 * Math.PI + azimuth[1]);
				}

					// The change and both headings are passed in degrees; prior 350 and current 10
					// give a change of -340.
					rotateCompass(
							(float) (180 / Math.PI * (azimuth[1] - azimuth[0])),
							(float) (azimuth[0] * 180F / Math.PI), (float) (azimuth[1] * 180F / Math.PI));
				// The current heading becomes the prior one for the next event.
				azimuth[0] = azimuth[1];
			} // end if success
		} // end if both !=null

	} // end onSensorChanged
	
	/**
	 * Turns the sky view opposite the heading so that it stays fixed to the compass; a change
	 * beyond 180 degrees in either direction means the heading wrapped past north.
	 */
	public void rotateCompass(float deltaH, float priorHeading, float currentHeading) {
		
		if (satelliteView != null) {
			// Later calls animate small 42 ms steps; the first one sweeps from 0 over 1200 ms.
			if (firstRotationOccured == true) {
				// When the heading has not changed, no animation is started.
				if (Math.abs(deltaH) > 0) {
					firstRotationOccured = true;
					// The pivot is the centre of the sky image, with a 20 pixel vertical offset.
					float xPivot = satelliteView.skyOffsetX + satelliteView.skyWidth / 2;
					float yPivot = satelliteView.skyHeight / 2 + 20;
					long duration = 42;

					if (deltaH > 180) {
						// Example: prior 10 and current 350 give a change of 340, which animates
						// from -10 to 360 % 340 - 10 = 10 degrees.
						rotator = new RotateAnimation(-1 * priorHeading,
								360 % (currentHeading - priorHeading) - priorHeading,
								Animation.ABSOLUTE, xPivot, Animation.ABSOLUTE,
								yPivot);
						rotator.setDuration(duration);
						LinearInterpolator interpolate = new LinearInterpolator();
						rotator.setInterpolator(interpolate);
						// Fill-after keeps the view at the end angle once the animation ends
						// instead of snapping back.
						rotator.setFillEnabled(true);
						rotator.setFillAfter(true);
						satelliteView.startAnimation(rotator);
					}

					else if (deltaH < -180) {
						// Example: prior 350 and current 10 give a change of -340, which animates
						// from 10 to -10, a 20 degree turn through north.
						rotator = new RotateAnimation(360 - priorHeading,
								-1 * currentHeading, Animation.ABSOLUTE, xPivot,
								Animation.ABSOLUTE, yPivot);
						rotator.setDuration(duration);
						LinearInterpolator interpolate = new LinearInterpolator();
						rotator.setInterpolator(interpolate);
						rotator.setFillEnabled(true);
						rotator.setFillAfter(true);
						satelliteView.startAnimation(rotator);
					}

					else {
						// Angles are negated so the image turns against the device.
						rotator = new RotateAnimation(-1 * priorHeading,
								-1 * currentHeading, Animation.ABSOLUTE, xPivot,
								Animation.ABSOLUTE, yPivot);
						rotator.setDuration(duration);
						LinearInterpolator interpolate = new LinearInterpolator();
						rotator.setInterpolator(interpolate);
						rotator.setFillEnabled(true);
						rotator.setFillAfter(true);
						satelliteView.startAnimation(rotator);
					}
				}

				else {
					azimuth[1] = azimuth[0];
				}
			} // End if (firstRotationOccured == true)

			// This block executes if the initial rotation from 0 degrees to heading has not occurred:
			else {
				float xPivot = satelliteView.skyOffsetX + satelliteView.skyWidth / 2;
				float yPivot = satelliteView.skyHeight / 2 + 20;

				rotator = new RotateAnimation(0f, -1 * currentHeading,
						Animation.ABSOLUTE, xPivot, Animation.ABSOLUTE, yPivot);
				LinearInterpolator interpolate = new LinearInterpolator();
				rotator.setInterpolator(interpolate);
				rotator.setFillEnabled(true);
				rotator.setFillAfter(true);
				rotator.setDuration(1200);
				satelliteView.startAnimation(rotator);
				firstRotationOccured = true;
			}
		}
	}
	
	/**
	 * Static listener holding the fragment and its layout; it reads and writes the fragment's
	 * fields directly.
	 */
	public static class myGpsStatusListener implements GpsStatus.Listener {

		private SatellitePositions parentCls;
		private ViewGroup fragmentLayout;

		public myGpsStatusListener(SatellitePositions parentCls, ViewGroup fragmentLayout) {
			this.parentCls = parentCls;
			this.fragmentLayout = fragmentLayout; // from SatellitePositions
		}

		@Override
		public void onGpsStatusChanged(int event) {
			// getString and the layout lookups below need an attached fragment, so events outside
			// that window are dropped.
			if (parentCls.isAttached && parentCls.isAdded()) {
				switch (event) {
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// Only every third status update refreshes the satellite list
					if (parentCls.satelliteSignalCount % 3 == 0) {
						if (parentCls.gpsStat == null) {
							parentCls.gpsStat = parentCls.locManager.getGpsStatus(null);
						} else {
							// After the first call the same GpsStatus object is passed back in to
							// be refilled.
							parentCls.gpsStat = parentCls.locManager.getGpsStatus(parentCls.gpsStat);
						}

						Iterable<GpsSatellite> gpsCollection = parentCls.gpsStat.getSatellites();
						parentCls.gpsIterator = gpsCollection.iterator();
						
						parentCls.satelliteList.clear();
						while (parentCls.gpsIterator.hasNext()) {
							parentCls.satellite = parentCls.gpsIterator.next();
							if (parentCls.satellite.usedInFix()) {
								parentCls.numberUsedInFix++;
							}
							parentCls.satelliteList.add(parentCls.satellite);
							// Both counts grow across one pass over the satellites and are zeroed
							// after display, so each refresh reports only its own snapshot.
							parentCls.satelliteCount++;
						}
						
						SurfaceView canvas;
						canvas = parentCls.satelliteView;
						// invalidate schedules a redraw of the satellite view.
						canvas.invalidate();

						TextView txt = (TextView) fragmentLayout.findViewById(R.id.satellite_count);
						
						String numberOfSatellitesUsed = parentCls.getString(R.string.satellites_used_in_fix) + ": ";
						String nIsNorth = parentCls.getString(R.string.n_is_north);
						txt.setText(numberOfSatellitesUsed + parentCls.numberUsedInFix + " / " + parentCls.satelliteCount + "\n" + nIsNorth);
						parentCls.satelliteCount = 0;
						parentCls.numberUsedInFix = 0;								
					}					

					// The counter advances on every status event, including those that did not
					// refresh.
					parentCls.satelliteSignalCount++;
					// The time shown comes from the last known GPS location and is updated on
					// every status event.
					Location thisLocation = parentCls.locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (thisLocation != null) {
						Long msTime = thisLocation.getTime();
						Date date = new Date(msTime);

						DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
						// The formatter is set to GMT, so the text shows UTC whatever the device's
						// time zone.
						TimeZone gmt = TimeZone.getTimeZone("GMT");
						dateFormatter.setTimeZone(gmt);
						TextView utcReport = (TextView) fragmentLayout.findViewById(R.id.utc_time);
						utcReport.setText("UTC/GMT: " + dateFormatter.format(date));
					}
					break;

				} // end switch
			}
		} // end onGpsStatusChanged()
	} // end myGpsStatusListener

	/**
	 * Each callback does nothing; the registration in onResume only keeps GPS updates requested
	 * while the fragment is resumed.
	 */
	public static class LocationCallBack implements LocationListener {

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
	}
} // end class SatellitePositions
