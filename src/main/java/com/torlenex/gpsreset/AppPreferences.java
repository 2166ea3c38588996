/*
 * Shows the settings screen built from a preference XML resource and adjusts it to the device
 * before the user sees it. onCreate sets a default result code and drops the compass entries when
 * no magnetic field sensor exists. It also looks up a last known coarse location and registers a
 * preference-change listener that onDestroy removes. The calibrate entry opens a pop-up dialog
 * with a figure-of-eight image. openOptionsMenu briefly reports extra-large screens as large while
 * the menu opens.
 */
package com.torlenex.gpsreset;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AppPreferences extends PreferenceActivity {

	private SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	private Sensor compassSensor;
	private SensorManager sensorManager;
	/**
	 * Two offsets, both set to 0 in onCreate.
	 */
	private Float[] compassOffsets = new Float[2];
	private boolean hasCompass = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);	
		// Result code 3 with an empty intent is what the caller receives when this screen closes,
		// unless later code sets another.
		setResult(3, new Intent());
		setContentView(R.layout.settings_layout);
		addPreferencesFromResource(R.xml.units_preference);
		
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		if (compassSensor != null) {
			hasCompass = true;
		}
		
		// Relies on the XML defining a compass_category group; if that key is missing,
		// compassCategory is null and this block throws.
		if (!hasCompass) {	
			PreferenceGroup compassCategory = (PreferenceGroup) findPreference("compass_category");
			Preference compassControl = findPreference("compass_control_pref");
			compassCategory.removePreference(compassControl);
			Preference magneticCompassButton = findPreference("magnetic_compass_pref");
			compassCategory.removePreference(magneticCompassButton);
		}
		
		
		
		android.location.LocationManager locationManager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
		android.location.Criteria criteria = new android.location.Criteria();
		criteria.setAccuracy(android.location.Criteria.ACCURACY_COARSE);

		// Only enabled providers are considered; when none is enabled, the location lookup is
		// skipped.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			// getLastKnownLocation throws SecurityException without location permission; it is
			// caught and the lookup ends, as it also does when no fix is cached.
			try {
				android.location.Location firstLocation = locationManager.getLastKnownLocation(provider);
				if (firstLocation != null) {
					double lat = firstLocation.getLatitude();
					double lon = firstLocation.getLongitude();
					isInNorthAmerica(lat, lon);
				}
			} catch (SecurityException e) {
			}
		}
		
		// Kept in a field because SharedPreferences holds registered listeners only weakly;
		// onDestroy unregisters it.
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		}
		};
		
		//add listeners
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		
		compassOffsets[0] = 0f;
		compassOffsets[1] = 0f;
		
		
		
		findPreference("magnetic_compass_sensitivity");
		
		
		// The XML must contain a calibrate key; otherwise this is null and setting the click
		// listener throws.
		Preference calibrateMagneticCompassButton = (Preference) findPreference("calibrate");
		calibrateMagneticCompassButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				
				/**Enlarging figure-of-eight image*/
				Dialog dialog = new Dialog(AppPreferences.this, android.R.style.Theme_Holo_Light_Dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.figure_of_eight_dialog);
				dialog.show();

				DisplayMetrics metrics = new DisplayMetrics();
				AppPreferences.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();    
				// The dialog is given the full display width, which then sizes the image.
				layoutParams.width = metrics.widthPixels;
				int dialogWidth = layoutParams.width;
								    
				ImageView figureOfEight = (ImageView) dialog.findViewById(R.id.figure_of_eight);
				ViewGroup.LayoutParams params = figureOfEight.getLayoutParams();
				params.width = dialogWidth - UnitUtils.dpToPx(20f, AppPreferences.this);  
				// Keeps the image at a 400:269 ratio of the dialog width: a 1080-pixel screen
				// gives a height of 1080*269/400 = 726 after truncation, with a width of 1080
				// minus 20dp.
				params.height = (int)((dialogWidth * 269)/400.0);
				figureOfEight.setLayoutParams(params); 
				
				
				ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView();
				View content = root.getChildAt(0);
				// A transparent decor background leaves only the content visible while it
				// animates.
				root.setBackgroundColor(0x00000000);
				
				
				// Grows the dialog content from zero to full size around its center over 280 ms at
				// constant speed.
				ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(280);
				scaleAnim.setInterpolator(new LinearInterpolator()); 
				content.startAnimation(scaleAnim);
				
				
				
				return true;
			}
		});
	
	}
	
	
		// true when the coordinates lie outside the North America bounding box
		public boolean isInNorthAmerica(double lat, double lon) {
			// The bounds are strict: (40.0, -100.0) lies inside all four and gives false, while a
			// latitude of exactly 55.0 counts as outside and gives true.
			boolean isCoppaAdvertisable = !((lat > 14.4) && (lat < 55.0) && (lon > -125.0) && (lon < -59.7));
			return isCoppaAdvertisable;
		}
		
	    
		@Override
		public void onDestroy() {
			super.onDestroy();
			preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);	
		}
		
		@Override
		public void onPause() {
			super.onPause();
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
		
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onStop() {
			super.onStop();
		}
		
		@Override
		public void openOptionsMenu() {
		    Configuration config = getResources().getConfiguration();
		    // A masked size above LARGE means extra-large; the shared Configuration is changed
		    // only around the super call and then restored, so other readers see the real size
		    // afterwards.
		    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)> Configuration.SCREENLAYOUT_SIZE_LARGE) {
		        int originalScreenLayout = config.screenLayout;
		        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		        super.openOptionsMenu();
		        config.screenLayout = originalScreenLayout;
		    } else {
		        super.openOptionsMenu();
		    }
		}
		
	
}
