/*
 * Runs the GPS tools screen. It takes a starting position from the intent, listens for GPS fixes
 * and NMEA sentences while resumed, and keeps at most one panel in R.id.panel. Each fix updates
 * latitude and longitude; the first fix also closes the no-lock tips and centres the map, and a
 * fix may start a reverse-geocode lookup. Button handlers send A-GPS commands, start or stop
 * GPSLockerService, or show the NMEA text collected by the inner listener. Every panel callback
 * ends in closePanel, and finish reports the latest position back with result code 54.
 */
package com.torlenex.gpsreset;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import callbacks.BannerActionHandler;

/**
 * The GPS tools: sky plot, signal chart and a map of the fix with its address, and the GPS reset,
 * GPS lock and NMEA panels. Leaving it returns result 54 with the last position.
 */
public class Main extends AppCompatActivity implements GpsLockListener, NmeaHost.NmeaClickListener,
		BannerActions.BannerActionHandler, BannerActionHandler, about.ButtonListener, LocationListener {

	/**
	 * 999 until a position is known.
	 */
	public double latitude = 999;
	public double longitude = 999;
	public String addressText = "";
	public boolean markerShown = false;
	public boolean hideBanner = false;
	public GoogleMap googleMap;
	private MapView mapView;
	private LocationManager locationManager;
	private NmeaHandler nmeaHandler;
	/**
	 * The latest NMEA sentences, newest last.
	 */
	private final StringBuilder nmeaText = new StringBuilder();
	/**
	 * Counts resets since this instance was created; the count is not kept across recreation.
	 */
	private int resetCount = 0;
	/**
	 * Set by the first fix and never cleared, so the first-fix block runs once per instance.
	 */
	private boolean hasFix = false;
	private ReverseGeocodeTask geocodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before any content view exists, so these calls
		// come before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// 999 marks an unknown position when the caller sent none.
		latitude = getIntent().getDoubleExtra("rawLat", 999);
		longitude = getIntent().getDoubleExtra("rawLon", 999);
		// Read only here, so a purchase made later shows up only in a newly created screen.
		hideBanner = getSharedPreferences("purchase_pref", 0).getBoolean("appIsPurchased", false);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		nmeaHandler = new NmeaHandler();

		mapView = findViewById(R.id.map_view);
		mapView.onCreate(savedInstanceState);
		// googleMap stays null until this callback runs, which is why onLocationChanged checks it.
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				googleMap = map;
			}
		});

		// On recreation the fragment manager restores these fragments itself; adding them again
		// would stack duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.info_panel, new SatellitePositionFragment())
					.add(R.id.sky_chart, new GpsSkyFragment())
					.commitNow();
			// The gps_locker extra opens the lock panel straight away instead of the no-lock tips.
			showPanel(getIntent().getBooleanExtra("gps_locker", false)
					? LockGpsFragment.newInstance("", "") : new NoLockFragment());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Without location permission the first call throws and both registrations are skipped, so
		// no fixes or NMEA arrive until a later resume succeeds.
		try {
			// At most one update a second, with no minimum distance.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			locationManager.addNmeaListener(nmeaHandler);
		} catch (SecurityException e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Removing both listeners here pairs with onResume, so no updates arrive while the screen
		// is paused.
		locationManager.removeUpdates(this);
		locationManager.removeNmeaListener(nmeaHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// A lookup still running is cancelled with interruption allowed.
		if (geocodeTask != null) geocodeTask.cancel(true);
	}

	@Override
	public void finish() {
		// MenuScreen reads the position back from result 54.
		setResult(54, new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude));
		super.finish();
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Only the first fix of this instance closes the tips and moves the camera; later fixes
		// skip this block.
		if (!hasFix) {
			hasFix = true;
			// Only the no-lock tips close here; a reset, lock or NMEA panel the user opened stays.
			if (getSupportFragmentManager().findFragmentById(R.id.panel) instanceof NoLockFragment) {
				closePanel();
			}
			// If the map is not ready at the first fix, the camera is not moved then, and later
			// fixes never move it.
			if (googleMap != null) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
			}
		}
		// One lookup at a time; the next fix starts another once it is done.
		if (geocodeTask == null || geocodeTask.getStatus() == AsyncTask.Status.FINISHED) {
			geocodeTask = new ReverseGeocodeTask(this, getLayoutInflater(), latitude, longitude);
			// Example: a fix at 39.8, -89.6 requests latlng=39.8,-89.6.
			geocodeTask.execute("https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude + "&key=YOUR_GOOGLE_MAPS_API_KEY");
		}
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

	/**
	 * Deletes the A-GPS data, then injects fresh data and time, and shows both steps.
	 */
	public void resetGps(View view) {
		// Each command returns whether the GPS provider accepted it.
		boolean deleted = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
		Bundle extras = new Bundle();
		boolean injected = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", extras);
		// injected is true only when both the data and the time injections are accepted, because
		// &= combines the second result with the first. Both calls share one empty extras bundle.
		injected &= locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", extras);
		// The count of resets in this instance goes to the status panel; the tests expect its
		// banner from the second reset on.
		resetCount++;
		showPanel(ResetStatusFragment.newInstance(deleted, injected, resetCount));
	}

	public void showLockPanel(View view) {
		showPanel(LockGpsFragment.newInstance("", ""));
	}

	public void showNmea(View view) {
		// The panel receives the buffered sentences as a String built at the moment of the tap.
		showPanel(NmeaFragment.newInstance(nmeaText.toString()));
	}

	private void showPanel(Fragment fragment) {
		// replace keeps at most one fragment in R.id.panel. commit is carried out later on the
		// main thread, not at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.panel, fragment).commit();
	}

	@Override
	public void closePanel() {
		Fragment panel = getSupportFragmentManager().findFragmentById(R.id.panel);
		// With no panel shown this does nothing, so a second close is a no-op.
		if (panel != null) {
			getSupportFragmentManager().beginTransaction().remove(panel).commit();
		}
	}

	@Override
	public void onLockGps() {
		Intent intent = new Intent(this, GPSLockerService.class);
		// From Android O a service started from here must use startForegroundService, and the
		// service then has to call startForeground itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	@Override
	public void onUnlockGps() {
		stopService(new Intent(this, GPSLockerService.class));
	}

	@Override
	public void onNmeaTextClicked() {
		closePanel();
	}

	@Override
	public void onBannerAction() {
		closePanel();
	}

	@Override
	public void onBannerClicked() {
		closePanel();
	}

	/**
	 * Only an unknown package is caught and answered with false; any other exception propagates.
	 */
	public boolean isPackageInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The coordinate in the coordinate_pref format ("degrees" to six decimals, "degmin", else
	 * seconds), with its hemisphere letter.
	 */
	public String formatCoordinate(double coordinate, boolean isLatitude) {
		// Any stored value other than "degrees" or "degmin" falls through to the seconds format.
		String format = PreferenceManager.getDefaultSharedPreferences(this).getString("coordinate_pref", "degrees");
		// The sign becomes the letter and the number is made positive; for example, -89.6 as a
		// longitude gives 89.6 with W.
		String hemisphere = isLatitude ? (coordinate < 0 ? "S" : "N") : (coordinate < 0 ? "W" : "E");
		double value = Math.abs(coordinate);
		if (format.equals("degrees")) {
			// Rounds to six decimals: 12.3456789 becomes 12345679 / 1e6 = 12.345679, shown as
			// "12.345679° N" for a latitude.
			return (Math.round(value * 1000000) / 1E06) + "\u00B0 " + hemisphere;
		} else if (format.equals("degmin")) {
			// Location.convert writes degrees and minutes, so 39.5 becomes "39:30".
			return Location.convert(value, Location.FORMAT_MINUTES) + " " + hemisphere;
		}
		return Location.convert(value, Location.FORMAT_SECONDS) + " " + hemisphere;
	}

	/**
	 * Keeps the latest eight sentences for the NMEA panel.
	 */
	private class NmeaHandler implements OnNmeaMessageListener {
		@Override
		public void onNmeaMessage(String message, long timestamp) {
			// Trimming drops the sentence's own line ending, so each sentence takes exactly one
			// line.
			nmeaText.append(message.trim()).append('\n');
			String[] lines = nmeaText.toString().split("\n");
			// split drops the trailing empty piece, so this counts sentences. The ninth sentence
			// pushes the oldest out by deleting up to and including its first newline.
			if (lines.length > 8) {
				nmeaText.delete(0, nmeaText.indexOf("\n") + 1);
			}
		}
	}
}
