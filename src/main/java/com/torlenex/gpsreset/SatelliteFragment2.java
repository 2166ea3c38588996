/*
 * Shows a sky view of GPS satellites that rotates against the device's compass heading, with text
 * giving how many satellites are used in the fix and the UTC time of the last GPS location.
 * onCreate looks up the sensors, onCreateView builds the sky bitmap, onActivityCreated fetches the
 * display, and onResume registers the sensor, location and GPS-status listeners that onPause
 * removes again. Each sensor event yields an azimuth, and onSensorChanged passes the change since
 * the previous event to rotateCompass, which animates the sky view. The nested status listener
 * reads and writes this fragment's fields directly, reusing the satellite list, counters and
 * cached GpsStatus.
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class SatelliteFragment2 extends Fragment implements  SensorEventListener {

	public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    private Sensor rotationVectorSensor;
	/**
	 * Both stay null until their sensor first reports, and lowPass hands back that first sample
	 * unchanged, so it seeds the filter.
	 */
	public float[] gravity;
	public float[] geomagnetic;
	public float[] rotationVectorValues = new float[5];
	/**
	 * Boxed values: [0] holds the previous azimuth and [1] the current one, in radians; onCreate
	 * sets both to 0 because unboxing a null element would throw.
	 */
	public Float[] orientationAngles = new Float[2];
	private ViewGroup rootView;
	private Main mainActivity;
	public Satellites satellitesView;
	public GpsSatellite currentSatellite;
	public ArrayList<GpsSatellite> satelliteList;
	public Iterator<GpsSatellite> satelliteIterator;
	private SatelliteStatusListener gpsStatusListener;
	private RotateAnimation rotateAnimation;
	private boolean useRotationVector = false;
	private LocationManager locationManager;
	private NoOpLocationListener locationListener;
	private Display display;
	/**
	 * Counts satellite-status events so the sky view refreshes on every third; onPause resets it
	 * so the first event after resuming refreshes at once (0 % 3 == 0).
	 */
	public int updateCounter = 0;
	private GpsStatus gpsStatus = null;
	private int satelliteCount = 0;
	/**
	 * Stays false until the first rotateCompass call, which runs a slower 1200 ms swing instead of
	 * the 42 ms steps.
	 */
	private boolean animationStarted = false;
	/**
	 * Each filtered reading moves 5% of the way toward the new sample, e.g. a stored 10 and a new
	 * 20 give 10.5.
	 */
	private float smoothingFactor = 0.05f;
	
	
	private int usedInFixCount = 0;
	/**
	 * The status listener checks this flag before touching views or resources.
	 */
	private boolean attached = false;


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		attached = false;
		satellitesView.skyBitmap = null;
		satellitesView = null;
	// Nulling the listener makes the next onResume build a new one bound to the newly inflated
	// root view, since the listener keeps the view it was built with.
	gpsStatusListener = null;
		rootView = null;
		mainActivity = null;
	}


	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	// locationManager is assigned in onResume, which always runs before onPause in the fragment
	// lifecycle.
	locationManager.removeUpdates(locationListener);
	locationManager.removeGpsStatusListener(gpsStatusListener);
		updateCounter = 0;
		// Dropping the cached status makes the next refresh request a fresh object.
		gpsStatus = null;
	}

	@Override
	public void onResume() {
		super.onResume();	
		if(!NavigationHome.hasRotationVectorSensor(getContext())){
			sensorManager.registerListener(this, accelerometer , SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
		}
		else{
			// registerListener returns false when registration fails, which sends onSensorChanged
			// down the accelerometer and magnetometer path.
			useRotationVector = sensorManager.registerListener(this, rotationVectorSensor ,  SensorManager.SENSOR_DELAY_FASTEST);
			
			//backup plan if rotation vector sensor does not work:
			if(!useRotationVector){
			sensorManager.registerListener(this, accelerometer , SensorManager.SENSOR_DELAY_FASTEST);
			sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
	
		//Used in rotateCompass(), to start the cumulative rotation.
		final View v = satellitesView;
		rotateAnimation = new RotateAnimation(0, 
				0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		rotateAnimation.setDuration(0);
		v.startAnimation(rotateAnimation);
		
		locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		satelliteList = new ArrayList<GpsSatellite>();
		
		// The listener ignores every callback, so this request only keeps the gps provider
		// running, with a 3000 ms interval; any exception, such as a missing permission, is
		// swallowed and no updates arrive.
		try{locationManager.requestLocationUpdates("gps", 3000L, 0f, locationListener);}
		catch(Exception e){}
		
		if(gpsStatusListener == null) gpsStatusListener = new SatelliteStatusListener(this, rootView);
		try{
		locationManager.addGpsStatusListener(gpsStatusListener);
		} catch(SecurityException e){}
		

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		//Using RotationVector
		
		if(rotationVectorSensor != null && useRotationVector){
			if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR ) {
				// The clone keeps a private copy rather than the event's own array.
				rotationVectorValues = event.values.clone();
			}
			
			// The field starts as a zero-filled array, so this branch also runs on events that
			// come before the first rotation-vector reading.
			if(rotationVectorValues != null){
				
				// A 16-element array receives a 4x4 rotation matrix, which getOrientation also
				// accepts.
				float [] rotationMatrix = new float[16];
				float [] orientationAngles = new float[3];
	
				
				SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVectorValues);
			
				// Express the updated rotation matrix as three orientation angles.
				SensorManager.getOrientation(rotationMatrix, orientationAngles);
				// Only the azimuth is kept, in radians between -PI and PI, and this matrix is not
				// remapped for display rotation.
				this.orientationAngles[1] = orientationAngles[0];
			   
				
				
		//bring a negative azimuth into the range 0 to 2 PI:
				if(this.orientationAngles [1] < 0){
				// For example, -PI/2 (facing west) becomes 3PI/2, i.e. 270 degrees.
				this.orientationAngles [1] = (float) (this.orientationAngles [1] + (2 * Math.PI));
				}
		
			//if the second angle is less than reference angle... counterclockwise
				double angleInput = this.orientationAngles [1] - this.orientationAngles [0];
				// For example, previous 350 degrees and current 10 degrees give a displacement of
				// -340, which rotateCompass treats as crossing the 0/360 boundary.
				rotateCompass( (float) Math.toDegrees((angleInput)), (float) (this.orientationAngles [0] * 180 / Math.PI),  (float) (this.orientationAngles [1] * 180 / Math.PI) );
				
				
		//renew the first angle for next round
				this.orientationAngles[0] = this.orientationAngles [1];
		}
			
		}
		else{
		//Not using RotationVector
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// lowPass returns its input on the first call, so cloning keeps the stored array
			// separate from the event's.
			gravity = lowPass(event.values.clone(), gravity);	
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = lowPass(event.values.clone(), geomagnetic);
		
		}
		if (gravity != null && geomagnetic != null) {
		 
			float[] R = new float[9];
			float[] I = new float[9];
			
			//get rotation and inclination matrix, store in array R and I
			//gravity represents direction of gravity, and geomagnetic stores the
			//direction of the magnetic field
			
			boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
			
			if (success) {
				int rotation = display.getRotation();
				//the original description of R represents how world (magnetic) 
				//coordinate system is related to the device's (portrait) coordinate system. 
				//We want to remap it so that it is related to the current device orientation.
				float[] remappedRotationMatrix = new float[9];
				// Remapping makes the azimuth refer to the top of the screen in its current
				// rotation rather than to portrait.
				switch (rotation) {
				case Surface.ROTATION_0:
					remappedRotationMatrix = R.clone();
					break;
				case Surface.ROTATION_90:
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedRotationMatrix);
					break;
				case Surface.ROTATION_180:
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedRotationMatrix);
					break;
				case Surface.ROTATION_270:
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedRotationMatrix);
					break;
				default:
					break;
				}
			
			       float[] orientation = new float[3];
			SensorManager.getOrientation(remappedRotationMatrix, orientation);
			        // at index 0 = azimuth, 1 = pitch, and 2 = roll
			        orientationAngles[1] = orientation[0];
			      
			 
			   
			       
			//bring a negative azimuth into the range 0 to 2 PI:
					if(orientationAngles[1] < 0){
				orientationAngles[1] = (float) (orientationAngles[1] + (2 * Math.PI));
					}
			
				//if the second angle is less than reference angle... counterclockwise
					double angleInput = orientationAngles[1] - orientationAngles[0];
					rotateCompass( (float) Math.toDegrees((angleInput)), (float) (orientationAngles[0] * 180 / Math.PI),  (float) (orientationAngles[1] * 180 / Math.PI) );
		
						//renew the first angle for next round
						orientationAngles[0] = orientationAngles[1];
			}
			
			}

	} //NOT Using Rotation Vectors

	}//end of method onSensorChanged
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(getContext());
		 mainActivity = (Main) getActivity();
	 		// Get an instance of the WindowManager
			WindowManager mWindowManager = (WindowManager) mainActivity.getWindowManager();
			// onSensorChanged uses this display to read the screen rotation; onActivityCreated
			// runs before onResume registers any sensor.
			display = mWindowManager.getDefaultDisplay();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       sensorManager = (SensorManager) this.getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // When this stays null, onSensorChanged always takes the accelerometer and magnetometer
        // path.
        if(NavigationHome.hasRotationVectorSensor(getContext())) rotationVectorSensor = sensorManager.getDefaultSensor(
        		Sensor.TYPE_ROTATION_VECTOR);
       
        orientationAngles[1] = 0f;
        orientationAngles[0] = 0f;
        
        //instantiate the no-op Location listener.
        locationListener = new NoOpLocationListener();
        
   }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
					rootView = (ViewGroup) inflater.inflate(
							R.layout.satellite_positions, container, false);
			
				satellitesView = (Satellites) rootView.findViewById(R.id.surfaceView);
				
	DisplayMetrics displaymetrics = new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			satellitesView.skyBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.satellite_bg);
			
		
			//find the smallest of 2 measures, and then scale the view accordingly...
		int minSkySideLength = Math.min(displaymetrics.heightPixels , displaymetrics.widthPixels);
		
		//get a copy of the skyview bitmap...
	
		satellitesView.skyBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.satellite_bg);
		// The smaller screen side is passed as both target dimensions, so a 1080x1920 screen asks
		// for a 1080x1080 sky image.
		satellitesView.skyBitmap = SatelliteFragment.scaleBitmap(satellitesView.skyBitmap, minSkySideLength, minSkySideLength);
				
				return rootView;
	}

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attached = true;
	}


	/**
	 * Exponential smoothing: with no previous value the input array itself is returned; afterwards
	 * the previous array is updated in place and returned, and it must be at least as long as the
	 * input.
	 */
	protected float[] lowPass(float[] input, float[] output) {
		//method to smooth the data. Adjust smoothing factor
		//for optimal results.
	    if (output == null) return input;
	    for (int i=0; i<input.length; i++) {
	        output[i] = output[i] + smoothingFactor * (input[i] - output[i]);
	    }
	    return output;
	}
	
	/**
	 * Angles are in degrees and are negated so the sky turns opposite to the heading; the pivot is
	 * the sky bitmap's centre, at skyOffsetX + skyWidth/2 and 20 + skyHeight/2. Fill-after keeps
	 * each end angle until the next 42 ms animation replaces it.
	 */
	public void rotateCompass(float displacementAngle, float startOrientation, float endOrientation){
		if(satellitesView == null)return;
		if(animationStarted){
		
			if(Math.abs(displacementAngle) > 0){
		//True only after at least one animation has started
			//Use the calculated times -1 because we are going counter-clockwise
			//This script takes into account the 360-0 boundary.
		
				animationStarted = true;
			// Turning from 10 to 350 degrees gives a displacement of 340; 360 % 340 = 20, so the
			// view moves from -10 to 10, a 20 degree sweep that ends at the same place as -350.
			if(displacementAngle > 180)	{
					rotateAnimation = new RotateAnimation(-1 * startOrientation ,
					(float) (360 % (endOrientation - startOrientation)) - startOrientation	, Animation.ABSOLUTE, (float) (satellitesView.skyOffsetX + (satellitesView.skyWidth / 2)),
					Animation.ABSOLUTE, (float) (20 +  (satellitesView.skyHeight / 2)));
					
					rotateAnimation.setDuration(42);
					
					//Rotate at a constant rate.
					LinearInterpolator li = new LinearInterpolator();
					rotateAnimation.setInterpolator(li);
					rotateAnimation.setFillEnabled(true);
					rotateAnimation.setFillAfter(true);
					satellitesView.startAnimation(rotateAnimation);	
			}
			else if(displacementAngle < -180){
				// Turning from 350 to 10 degrees moves the view from 360 - 350 = 10 to -10, again
				// a 20 degree sweep instead of 340.
				rotateAnimation = new RotateAnimation(360- startOrientation ,
						-1 * endOrientation	, Animation.ABSOLUTE, (float) (satellitesView.skyOffsetX + (satellitesView.skyWidth / 2)),
						Animation.ABSOLUTE, (float) (20 +  (satellitesView.skyHeight / 2)));
				
				rotateAnimation.setDuration(42);
				
				//Rotate at a constant rate.
				LinearInterpolator li = new LinearInterpolator();
				rotateAnimation.setInterpolator(li);
				rotateAnimation.setFillEnabled(true);
				rotateAnimation.setFillAfter(true);
				satellitesView.startAnimation(rotateAnimation);	
				
			}
			else{
			//Use the calculated times -1 because we are going counter-clockwise
				rotateAnimation = new RotateAnimation(-1 * startOrientation ,
						-1 * endOrientation	, Animation.ABSOLUTE, (float) (satellitesView.skyOffsetX + (satellitesView.skyWidth / 2)),
						Animation.ABSOLUTE, (float) (20 +  (satellitesView.skyHeight / 2)));
				
				rotateAnimation.setDuration(42);
				
				//Rotate at a constant rate.
				LinearInterpolator li = new LinearInterpolator();
				rotateAnimation.setInterpolator(li);
				rotateAnimation.setFillEnabled(true);
				rotateAnimation.setFillAfter(true);
				satellitesView.startAnimation(rotateAnimation);	
			}
			}
			else{
			//resets the the orientation angle without animation.
			orientationAngles[1] = orientationAngles[0];
			}
			
		}
		else{
			//Initiate the animation
			rotateAnimation = new RotateAnimation(0 ,
					-1 * endOrientation	, Animation.ABSOLUTE, (float) (satellitesView.skyOffsetX + (satellitesView.skyWidth / 2)),
					Animation.ABSOLUTE, (float) (20 +  (satellitesView.skyHeight / 2)));
			LinearInterpolator li = new LinearInterpolator();
			rotateAnimation.setInterpolator(li);
			
			rotateAnimation.setFillEnabled(true);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setDuration(1200);
			satellitesView.startAnimation(rotateAnimation);	
			
			animationStarted = true;
		}
		
	}
	
	/**
	 * Holds the fragment and the root view given at construction, and reaches into the fragment's
	 * private fields because it is a nested class.
	 */
	public static class SatelliteStatusListener implements GpsStatus.Listener{
		private ViewGroup container;
		private SatelliteFragment2 fragment;
		
		public SatelliteStatusListener(SatelliteFragment2 compassActivity, ViewGroup rootView){
			fragment = compassActivity;
			container = rootView;
		}
		
		
		
		@Override
		public void onGpsStatusChanged(int arg0) {
			try{
				
		// Skipped while the fragment is detached, since getString and view lookups need it to be
		// attached.
		if(fragment.attached && fragment.isAdded()){
		if(arg0 == GpsStatus.GPS_EVENT_SATELLITE_STATUS){
			
			//Update the sky view once every three times onGpsStatusChanged() is called.
			if(fragment.updateCounter % 3 == 0){
				//get the status object and refresh it
				if(fragment.gpsStatus == null){
				fragment.gpsStatus = fragment.locationManager.getGpsStatus(null);
				}
				else{
					// Passing the previous status lets the location manager refill that object.
					fragment.gpsStatus = fragment.locationManager.getGpsStatus(fragment.gpsStatus);
				}
		Iterable<GpsSatellite> satellites = fragment.gpsStatus.getSatellites();
		fragment.satelliteIterator = satellites.iterator();
		// The list is rebuilt from scratch while the loop counts all satellites and those used in
		// the fix.
		fragment.satelliteList.clear();
		
		while (fragment.satelliteIterator.hasNext()) {
			fragment.currentSatellite = fragment.satelliteIterator.next();
			if(fragment.currentSatellite.usedInFix()) fragment.usedInFixCount += 1;
			fragment.satelliteList.add(fragment.currentSatellite);
			fragment.satelliteCount += 1;
			
		}
		
		fragment.satellitesView.invalidate();
		TextView tv = (TextView) container.findViewById(R.id.satellite_count);
		String txt = fragment.getString(R.string.satellites_used_in_fix) + ": ";
		String txt2 = fragment.getString(R.string.n_is_north);
		// For example, 5 of 9 satellites used gives "label: 5 / 9" followed by the north label on
		// a second line.
		tv.setText(txt + fragment.usedInFixCount + " / " + fragment.satelliteCount + "\n" + txt2);
		// Zeroed so the next refresh counts from nothing rather than adding to these totals.
		fragment.satelliteCount = 0;
		fragment.usedInFixCount = 0;
			}
			// Incremented on every satellite-status event, so refreshes happen on counts 0, 3, 6
			// and so on.
			fragment.updateCounter += 1;
			
				
			
			// The time line updates on every satellite-status event, not only every third.
			Location location = fragment.locationManager.getLastKnownLocation("gps");
			if(location != null){
			Long loctime = location.getTime();
			//Location Date & Time
			Date date = new Date(loctime);

			DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,  DateFormat.MEDIUM, Locale.getDefault());
			// The fix time is in milliseconds since the epoch and the formatter uses GMT, so the
			// text shows UTC in the default locale's medium style.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			TextView utvTime = (TextView) container.findViewById(R.id.utc_time);
			utvTime.setText("UTC/GMT: " + formatter.format(date));
			}
		}
		
		}
			} catch(SecurityException e){}
		}
		
	}

	/**
	 * Every callback is empty; it exists only to be passed to requestLocationUpdates.
	 */
	public static class NoOpLocationListener implements LocationListener{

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
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	}
	
}
