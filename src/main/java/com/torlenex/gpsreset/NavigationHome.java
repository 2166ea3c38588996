/*
 * Shows a navigation screen with a compass dial, GPS position, altitude, speed, accuracy arc,
 * satellite count and sunrise and sunset times. Sensor events reach onSensorChanged, which turns
 * accelerometer and magnetometer readings, or a rotation vector, into an azimuth and passes it to
 * rotateCompass; in "GPS" control mode the bearing of each location update drives rotateCompass
 * instead. Location updates, NMEA GGA sentences and satellite status arrive through inner listener
 * classes that hold the activity through weak references and write into its fields and views.
 * onResume reads the preferences and registers the listeners, some through Handler-posted tasks,
 * and onPause removes them again. A LayoutResizer posted in onCreate sizes the views after the
 * first layout pass.
 */
package com.torlenex.gpsreset;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own SensorEventListener, so the registerListener(this, ...) calls in
 * onResume and CompassSensorTask deliver accelerometer, magnetometer and rotation vector events to
 * onSensorChanged here.
 */
public class NavigationHome extends AppCompatActivity
        implements SensorEventListener {
    /**
     * Most recent location; it stays null until onLocationChanged runs, and onResume checks it
     * before feeding in the position from the intent.
     */
    public Location lastLocation;
    /**
     * Azimuths in radians in the range 0 to 2π: index 0 is the previous reading and index 1 the
     * newest. onSensorChanged copies 1 into 0 after each dial update, so the next delta is
     * measured from it.
     */
    public Float[] azimuthValues = new Float[2];
    /**
     * Current dial animation; onResume replaces it with a zero-length rotation, and
     * CompassAnimationTask attaches it to the compass image.
     */
    public RotateAnimation compassAnimation;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    /**
     * The task and handler pairs are created lazily in onResume and reused, and their pending
     * callbacks are removed in onPause and onDestroy so a posted task cannot run after the screen
     * has gone.
     */
    public CompassAnimationTask animationTask;
    public Handler animationHandler;
    public CompassSensorTask sensorTask;
    public Handler sensorHandler;
    /**
     * Low-pass filtered accelerometer and magnetometer vectors; each is null until its first
     * event, and onSensorChanged computes a heading only once both are set.
     */
    public float[] accelValues;
    public float[] magValues;
    private Sensor rotationVectorSensor;
    /**
     * Last rotation vector sample, replaced by a copy of the values of each TYPE_ROTATION_VECTOR
     * event.
     */
    public float[] rotationVector = new float[5];
    /**
     * Becomes true after the first rotateCompass call that animates; until then a Magnet-mode call
     * plays the opening overshoot turn from north.
     */
    public boolean compassAnimating = false;
    /**
     * Smoothing factor for lowPassFilter; onResume replaces this default with the "alpha"
     * preference, or 0.07 when that preference is unset.
     */
    public float filterAlpha = .09f;
    public LocationHandler locationHandler;
    public GpsStatusListener gpsStatusListener;
    @TargetApi(24)
    private GnssStatusCallback gnssStatusCallback;
    @TargetApi(24)
    private NmeaMessageListener nmeaListener;
    private LegacyNmeaListener legacyNmeaListener;
    /**
     * 999 marks an unknown position; the code tests latitude < 100 or > 100 to tell a real
     * latitude, which never goes beyond ±90, from this marker.
     */
    public double latitude = 999;
    public double longitude = 999;
    /**
     * -1000 marks unknown altitude. This value comes from the location and feeds the geomagnetic
     * model, while altitudeMeters holds what is shown.
     */
    public double altitude = -1000;
    public double displayLatitude;
    public double displayLongitude;
    /**
     * Last GPS bearing in degrees; previousBearing and currentBearing hold the two most recent
     * ones that are passed to rotateCompass in GPS mode.
     */
    public float bearing;
    public float previousBearing = 0f;
    public float currentBearing = 0f;
    /**
     * "trueheading" adds declination to the dial; any other value leaves the dial at magnetic
     * heading.
     */
    public String magneticCompassPref = "trueheading";
    /**
     * Declination in whole degrees, computed once per activity instance on the first sensor event
     * after the latitude becomes known.
     */
    public float declination = 0f;
    public boolean hasDeclination = false;
    private boolean hasMagnetometer = false;
    /**
     * "Magnet" turns the dial from the sensors and "GPS" turns it from location bearings; it is
     * read in onResume and forced to "GPS" when there is no magnetometer.
     */
    public String compassControlMode;
    private SharedPreferences prefs;
    private ImageView compassImage;
    private ImageView magnetImage;
    private ImageView checkmarkImage;
    private TextView compassText1;
    private TextView compassText2;
    private LocationManager locationManager;
    /**
     * Altitude shown on screen, in metres. Once hasGpsAltitude is set, the GGA altitude from the
     * NMEA listeners takes over and location updates no longer overwrite it.
     */
    public double altitudeMeters = -1000;
    public boolean hasGpsAltitude = false;
    /**
     * Lets onResume delay the first animation post by 1500 ms, and only on the first resume.
     */
    public boolean firstResume = true;
    private LayoutResizer layoutResizer;
    private View rootView;
    private View compassHolder;
    private int compassHolderHeight;
    /**
     * Number of locations passed to onLocationChanged, including the one built from the intent
     * extras.
     */
    public int fixCount = 0;
    /**
     * Coordinate display style: "degrees", "degmin", "degminsec", "utm" or "mgrs", as handled in
     * onLocationChanged.
     */
    public String coordinateFormat = "degrees";
    public NumberFormat numberFormat;
    /**
     * Ensures sunrise and sunset are computed only once, on the first location.
     */
    private boolean sunTimesComputed = false;
    /**
     * -9999 marks unknown accuracy; onLocationChanged skips the arc and the accuracy text while it
     * holds that value.
     */
    private double accuracy = -9999;
    /**
     * 0 selects metric units and 1 selects US units; onResume sets it from "unit_pref".
     */
    private int unitSystem = 0;
    private ArcView arcView;
    public double speedValue;
    public GeomagneticField geomagneticField;
    /**
     * Latitude and longitude text size in dip as computed by resizeText, before the 3-dip cut for
     * non-degree formats; onResume reapplies it because the format may have changed.
     */
    private float latitudeTextSize;

    /**
     * Opens CreateLocationActivity with the current position, accuracy and displayed altitude;
     * before any location arrives these carry their marker values 999, -9999 and -1000.
     */
    public void addLocation(View v) {
        startActivity(new Intent(this, CreateLocationActivity.class)
                .putExtra("latitude", latitude).putExtra("longitude", longitude)
                .putExtra("accuracy", accuracy).putExtra("altitude", altitudeMeters));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags and requestWindowFeature come before super.onCreate and setContentView,
        // because a window feature cannot be requested once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigation_home);
        Intent intent = getIntent();
        // rawLat and rawLon default to 999, the unknown marker, when the launching intent carries
        // no position.
        latitude = intent.getDoubleExtra("rawLat", 999);
        longitude = intent.getDoubleExtra("rawLon", 999);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        arcView = (ArcView) findViewById(R.id.arc_view);
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        // Six fraction digits match the rounding of coordinates to 1e-6 in onLocationChanged.
        numberFormat.setMaximumFractionDigits(6);
        azimuthValues[0] = 0f;
        azimuthValues[1] = 0f;

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // rotationVectorSensor stays null when the device lists no rotation vector sensor;
        // onSensorChanged then takes the accelerometer and magnetometer path.
        if (hasRotationVectorSensor(this)) {
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        // hasMagnetometer decides in onResume whether Magnet mode is allowed.
        if (magnetometer != null) {
            hasMagnetometer = true;
        }
        compassImage = (ImageView) findViewById(R.id.compass);
        compassHolder = findViewById(R.id.compass_holder);
        rootView = findViewById(R.id.navigation_home);
        View container = findViewById(R.id.compass_text_container);
        compassText1 = (TextView) findViewById(R.id.compass_text1);
        compassText2 = (TextView) findViewById(R.id.compass_text2);
        magnetImage = (ImageView) findViewById(R.id.magnet_img);
        checkmarkImage = (ImageView) findViewById(R.id.checkmark_img);


        coordinateFormat = prefs.getString("coordinate_pref", "degrees");

        // Resize the layout for the screen once the root view has been laid out
        layoutResizer = new LayoutResizer(this, 1);
        // Posting to the root view defers the resize until after the first layout pass, when
        // getHeight returns real sizes; onDestroy removes the task if it is still pending.
        rootView.post(layoutResizer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

//cancel animation tasks in case they were started.
        if (animationHandler != null && animationTask != null) {
            animationHandler.removeCallbacks(animationTask);
        }
        if (sensorHandler != null && sensorTask != null) {
            sensorHandler.removeCallbacks(sensorTask);
        }

        // Drops the layout task in case the activity is destroyed before it ran.
        rootView.removeCallbacks(layoutResizer);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and plays the slide transition, returning true so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters from every sensor at once, whichever path registered them.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(locationHandler);
        // On SDK 24 and later the typed NMEA listener was added. Below that, the
        // removeNmeaListener overload taking GpsStatus.NmeaListener is looked up by reflection,
        // and any failure is ignored so pausing never throws.
        if (Build.VERSION.SDK_INT >= 24) {
            locationManager.removeNmeaListener(nmeaListener);
        } else {
            try {
                Method legacyNmeaMethod = LocationManager.class.getMethod("removeNmeaListener", new Class[]{GpsStatus.NmeaListener.class});
                legacyNmeaMethod.invoke(locationManager, legacyNmeaListener);
            } catch (Exception e) {
            }
        }

        // Removes whichever satellite status listener onResume registered for this SDK level; the
        // null checks cover a pause that happens before they were created.
        if (Build.VERSION.SDK_INT < 24) {
            if (gpsStatusListener != null) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        } else {
            if (gnssStatusCallback != null) {
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            }
        }

//cancel pending tasks
        if (animationHandler != null && animationTask != null) {
            animationHandler.removeCallbacks(animationTask);
        }
        // Without this, a CompassSensorTask still queued could register sensors after the
        // unregisterListener call above.
        if (sensorHandler != null && sensorTask != null) {
            sensorHandler.removeCallbacks(sensorTask);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String controlPref = prefs.getString("compass_control_pref", "Magnet");
        boolean calibrationPref = prefs.getBoolean("calibration_pref", false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Preferences are read again on every resume, so changes made in AppPreferences take
        // effect on return.
        filterAlpha = prefs.getFloat("alpha", .07f);
        compassControlMode = prefs.getString("compass_control_pref", "Magnet");
        // In GPS mode the magnet icon and the magnetic text are hidden, and the first text is
        // cleared until a location with a bearing fills it.
        if (compassControlMode.equals("Magnet")) {
            magnetImage.setVisibility(View.VISIBLE);
            compassText2.setVisibility(View.VISIBLE);
        } else {
            magnetImage.setVisibility(View.GONE);
            compassText2.setVisibility(View.GONE);
            compassText1.setText("");
            checkmarkImage.setVisibility(View.VISIBLE);
        }
        magneticCompassPref = prefs.getString("magnetic_compass_pref", "trueheading");
        coordinateFormat = prefs.getString("coordinate_pref", "degrees");
        String unitPref = prefs.getString("unit_pref", "S.I.");
        // Any other unit_pref value leaves unitSystem as it was.
        if (unitPref.equals("S.I.")) {
            unitSystem = 0;
        } else if (unitPref.equals("U.S.")) {
            unitSystem = 1;
        }


        TextView latitudeView = (TextView) findViewById(R.id.latitude_value);
        TextView longitudeView = (TextView) findViewById(R.id.longitude_value);
        float fontSize = latitudeTextSize; // latitudeTextSize is set by LayoutResizer posted in onCreate()
        // Non-degree formats print longer strings, so they get a text size 3 dip smaller, the same
        // rule resizeText applies.
        if (!coordinateFormat.equals("degrees")) {
            fontSize -= 3;
        }
        latitudeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        longitudeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        // Without a magnetometer the mode is saved as "GPS" with commit, which writes
        // synchronously, so later reads see it.
        if (!hasMagnetometer) {
            prefs.edit().putString("compass_control_pref", "GPS").commit();
            compassControlMode = "GPS";
        }

        /***
         * Create an initial zero-size compass animation so that it will not
         * occur.
         */
        compassAnimation = new RotateAnimation(0, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        compassAnimation.setDuration(0);
        ImageView compassImage = (ImageView) findViewById(R.id.compass);
        // Below SDK 12 the animation is attached directly. Otherwise CompassAnimationTask attaches
        // it from the main looper, after 1500 ms on the first resume and at once on later ones.
        if (Build.VERSION.SDK_INT < 12) {
            compassImage.setAnimation(compassAnimation);
        } else {
            if (animationHandler == null) {
                animationHandler = new Handler();
            }
            if (animationTask == null) {
                animationTask = new CompassAnimationTask(this);
            }
            int timeToWait = 0;
            if (firstResume) { //Perform first animation after 1500 milliseconds.
                timeToWait = 1500;
            }
            animationHandler.postDelayed(animationTask, timeToWait);
        }

        // In Magnet mode below SDK 12 the sensors are registered inline, preferring the rotation
        // vector at the fastest rate and falling back to the accelerometer and magnetometer if
        // that registration fails. On later SDKs the same choice is made by CompassSensorTask,
        // posted with no delay.
        if (compassControlMode.equals("Magnet")) {
            if (Build.VERSION.SDK_INT < 12) {
                if (!hasRotationVectorSensor(this)) {
                    sensorManager.registerListener(this, accelerometer,
                            SensorManager.SENSOR_DELAY_GAME);
                    sensorManager.registerListener(this, magnetometer,
                            SensorManager.SENSOR_DELAY_GAME);
                } else {
                    rotationSensorActive = sensorManager.registerListener(this,
                            rotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
                    if (!rotationSensorActive) {
                        // use legacy sensors
                        sensorManager.registerListener(this,
                                accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                        sensorManager.registerListener(this, magnetometer,
                                SensorManager.SENSOR_DELAY_FASTEST);

                    }
                }
            } else { // register the sensors from a posted task
                if (sensorHandler == null) {
                    sensorHandler = new Handler();
                }
                if (sensorTask == null) {
                    sensorTask = new CompassSensorTask(this);
                }
                sensorHandler.postDelayed(sensorTask, 0);
            }
        } else { //not magnet mode
            // Leaving Magnet mode stops all sensor callbacks, so only location bearings turn the
            // dial.
            sensorManager.unregisterListener(this);
        }


        // Listeners are created once and reused across resumes, so onPause removes the same
        // instances that were added.
        if (locationHandler == null) {
            locationHandler = new LocationHandler(this);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            if (nmeaListener == null) {
                nmeaListener = new NmeaMessageListener(this);
            }
        } else {
            if (legacyNmeaListener == null) {
                legacyNmeaListener = new LegacyNmeaListener(this);
            }
        }

        // All registrations sit in one try, so a thrown exception, such as a SecurityException
        // when location permission is missing, silently skips the registrations after it.
        try {
            // A minimum time of 0 and a minimum distance of 0 ask the GPS provider for every
            // update it produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    locationHandler);
            if (Build.VERSION.SDK_INT >= 24) {
                locationManager.addNmeaListener(nmeaListener);
            } else {
                // Below SDK 24 the legacy addNmeaListener is found by reflection; failures are
                // swallowed, and the screen then works without NMEA altitude.
                try {
                    Method legacyNmeaMethod = LocationManager.class.getMethod("addNmeaListener", new Class[]{GpsStatus.NmeaListener.class});
                    legacyNmeaMethod.invoke(locationManager, legacyNmeaListener);
                } catch (Exception e) {
                }
            }

            // Satellite counts come from GpsStatus.Listener below SDK 24 and from
            // GnssStatus.Callback from 24 on.
            if (Build.VERSION.SDK_INT < 24) {
                if (gpsStatusListener == null) {
                    gpsStatusListener = new GpsStatusListener(this);
                }
                locationManager.addGpsStatusListener(gpsStatusListener);
            } else {
                if (gnssStatusCallback == null) {
                    gnssStatusCallback = new GnssStatusCallback(this);
                }
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
            }

        } catch (Exception e) {
        }

        // Until a fix has arrived, a position passed in the intent goes through the same handler
        // as a real fix, so the screen fills at once. Altitude -1000 and accuracy -9999 keep the
        // altitude text, accuracy text and accuracy arc blank until real values arrive.
        if (lastLocation == null && latitude != 999 && longitude != 999) {
            // show the position passed in with the intent
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            loc.setAltitude(-1000);
            loc.setAccuracy(-9999);
            // Passing through onLocationChanged sets lastLocation, so later resumes skip this
            // block. It also counts in fixCount and triggers the one-time sun times computation
            // for this position.
            locationHandler.onLocationChanged(loc);

        }

        // After the first resume, animation posts are no longer delayed.
        firstResume = false;
    }


    /**
     * Set true only when registering the rotation vector sensor succeeds; onSensorChanged then
     * uses that path and leaves out the accelerometer and magnetometer path.
     */
    private boolean rotationSensorActive = false;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // get declination based on geographic location
        if (latitude < 100 && hasDeclination == false) { // latitude is 999 unless a location is known
            // GeomagneticField takes the time in milliseconds since the epoch. Declination is
            // rounded to whole degrees and is not recomputed when later locations move the
            // position, because hasDeclination stays true.
            long int_time = new Date().getTime();
            geomagneticField = new GeomagneticField(
                    (float) latitude, (float) longitude,
                    (float) altitude, int_time);
            declination = Math.round(geomagneticField.getDeclination());
            hasDeclination = true;
        }

        if (rotationVectorSensor != null && rotationSensorActive == true) { // use the rotation vector sensor

            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                // Copied so that later events cannot change the stored sample.
                rotationVector = event.values.clone();
            }

            if (rotationVector != null) {
                float[] mRotationMatrix = new float[16];
                float[] orientation = new float[3];
                SensorManager.getRotationMatrixFromVector(mRotationMatrix, rotationVector);
                SensorManager.getOrientation(mRotationMatrix, orientation);
                azimuthValues[1] = orientation[0];
                // getOrientation yields an azimuth in radians from -π to π, with 0 at north;
                // adding 2π to negative values maps it to 0..2π, so -π/2 becomes 3π/2, or 270°.
                if (azimuthValues[1] < 0) {
                    azimuthValues[1] = (float) (azimuthValues[1] + (2 * Math.PI));
                }

                // Rounded to whole degrees for the text views.
                float currentDegree = (float) Math.round(Math.toDegrees(azimuthValues[1].floatValue()));
                if (!hasDeclination) { //Compass text views must be managed even when rotation vector is active.
                    String text1 = Math.round(currentDegree) + "\u00B0";
                    magnetImage.setVisibility(View.VISIBLE);
                    compassText2.setText(text1);
                    checkmarkImage.setVisibility(View.GONE);
                    compassText1.setVisibility(View.GONE);

                } else {
                    // True heading is the magnetic heading plus declination, wrapped at 360: a
                    // 355° reading with 12° declination shows 7° true and 355° magnetic.
                    String text1 = Math.round((currentDegree + declination) % 360) + "\u00B0 ";
                    String text2 = "    |    " + Math.round(currentDegree) + "\u00B0 ";
                    magnetImage.setVisibility(View.VISIBLE);
                    checkmarkImage.setVisibility(View.VISIBLE);
                    compassText1.setVisibility(View.VISIBLE);
                    compassText2.setVisibility(View.VISIBLE);
                    compassText1.setText(text1);
                    compassText2.setText(text2);
                }

                // With no known latitude the dial shows magnetic heading whatever the preference.
                // Delta is the change in degrees from the previous azimuth to the newest; both
                // bearings are converted to degrees, and declination is added only for true
                // heading.
                if (!magneticCompassPref.equals("trueheading") || latitude > 100) { //Magnetic
                    rotateCompass(
                            (float) Math.toDegrees(azimuthValues[1] - azimuthValues[0]),
                            (float) (azimuthValues[0] * 180f / Math.PI),
                            (float) (azimuthValues[1] * 180f / Math.PI));
                } else if (magneticCompassPref.equals("trueheading")
                        && latitude < 100) {
                    rotateCompass(//North indicating pole
                            (float) Math.toDegrees(azimuthValues[1] - azimuthValues[0]),
                            (float) (azimuthValues[0] * 180f / Math.PI + declination),
                            (float) (azimuthValues[1] * 180f / Math.PI + declination));
                }
                // Makes the newest azimuth the baseline for the delta of the next event.
                azimuthValues[0] = azimuthValues[1];
            }
            // Returning here keeps accelerometer and magnetometer events from also driving the
            // dial while the rotation vector is in use.
            return;
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The input is cloned because on the first event lowPassFilter returns the array it
            // was given and later filters it in place, so it must not be the event's own buffer.
            accelValues = lowPassFilter(event.values.clone(), accelValues);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magValues = lowPassFilter(event.values.clone(), magValues);

        }

        if (accelValues != null && magValues != null) {
            float[] rawMatrix = new float[9];
            float[] inclinationMatrix = new float[9];
            float[] rotationMatrix = new float[9];
            // getRotationMatrix returns false when it cannot build a matrix, for example in free
            // fall, and the event is then dropped.
            if (SensorManager.getRotationMatrix(rawMatrix, inclinationMatrix, accelValues,
                    magValues)) {
                // remap the rotation matrix to the current display rotation
                switch (getWindowManager().getDefaultDisplay().getRotation()) {
                    // The raw matrix is in device coordinates; remapping keeps the azimuth
                    // relative to the top of the screen as the device is held. With the display
                    // turned 90°, axes Y and -X take the places of X and Y.
                    case Surface.ROTATION_0:
                        rotationMatrix = rawMatrix.clone();
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(rawMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rotationMatrix);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(rawMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, rotationMatrix);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(rawMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
                        break;
                }

                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);
                azimuthValues[1] = orientation[0];//zero is north.
                if (azimuthValues[1] < 0) {
                    azimuthValues[1] = (float) (azimuthValues[1] + (2 * Math.PI));
                }

                float currentDegree2 = (float) Math.round(Math.toDegrees(azimuthValues[1].floatValue()));
                if (!hasDeclination) {
                    String text1 = Math.round(currentDegree2) + "\u00B0";
                    magnetImage.setVisibility(View.VISIBLE);
                    compassText2.setText(text1);
                    checkmarkImage.setVisibility(View.GONE);
                    compassText1.setVisibility(View.GONE);

                } else {
                    // Same true-and-magnetic text rule as the rotation vector path.
                    String text3 = Math.round((currentDegree2 + declination) % 360) + "\u00B0 ";
                    String text4 = "    |    " + Math.round(currentDegree2) + "\u00B0 ";
                    magnetImage.setVisibility(View.VISIBLE);
                    checkmarkImage.setVisibility(View.VISIBLE);
                    compassText1.setVisibility(View.VISIBLE);
                    compassText2.setVisibility(View.VISIBLE);
                    compassText1.setText(text3);
                    compassText2.setText(text4);
                }


                if (!magneticCompassPref.equals("trueheading") || latitude > 100) { //Magnetic
                    rotateCompass(
                            (float) Math.toDegrees(azimuthValues[1] - azimuthValues[0]),
                            (float) (azimuthValues[0] * 180f / Math.PI),
                            (float) (azimuthValues[1] * 180f / Math.PI));

                } else if (magneticCompassPref.equals("trueheading")
                        && latitude < 100) { //North indicating pole
                    rotateCompass(
                            (float) Math.toDegrees(azimuthValues[1] - azimuthValues[0]),
                            (float) (azimuthValues[0] * 180f / Math.PI + declination),
                            (float) (azimuthValues[1] * 180f / Math.PI + declination));
                }
                azimuthValues[0] = azimuthValues[1];
            }
        }
    }


    /**
     * Used only for the legacy sensors (smoothes vector values).
     **/
    protected float[] lowPassFilter(float[] input, float[] previous) {
        // The first call returns the input array itself, which becomes the stored state. Later
        // calls move each component of previous a fraction filterAlpha toward the input and write
        // it in place: previous 10, input 20 and alpha 0.07 give 10.7.
        if (previous == null) {
            return input;
        }
        for (int i = 0; i < input.length; i++) {
            previous[i] = previous[i] + filterAlpha * (input[i] - previous[i]);
        }
        return previous;
    }


    /**
     * Sensor accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int arg1) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates are removed here as well as in onPause.
        locationManager.removeUpdates(locationHandler);
    }


    /**
     * Latitude and longitude may still be the 999 marker when no position is known yet.
     */
    public void showMap(View v) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("show_all_waypoints", true);
        startActivity(intent);
    }

    public void showMyLocations(View v) {
        Intent intent = new Intent(this, WaypointManager.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
    }

    public void showSettings(View v) {
        startActivity(new Intent(this, AppPreferences.class));
    }


    public double toKnots(double nmeaSpeed) {
        // Metres per second times 1.94384449 gives knots, and scaling by 10 before rounding keeps
        // one decimal: 10 m/s gives round(194.38) = 194, returned as 19.4.
        double rawValue = Math.round(nmeaSpeed * 10 * 1.94384449);
        return rawValue / 10;
    }


    public static boolean hasRotationVectorSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Scans the full sensor list rather than calling getDefaultSensor, returning true on the
        // first rotation vector found; onCreate, onResume and CompassSensorTask call it.
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : list) {
            if (sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                return true;
            }
        }
        return false;
    }


    /**
     * Rotates the compass image from the previous bearing to the current bearing.
     *
     * @param delta           change of the heading in degrees
     * @param previousBearing previous heading in degrees
     * @param currentBearing  current heading in degrees
     */
    public void rotateCompass(float delta, float previousBearing, float currentBearing) {
        // The image is looked up again only if the field is still null.
        if (compassImage == null) {
            compassImage = (ImageView) findViewById(R.id.compass);
        }

        // 800 ms is used for the opening turn and in GPS mode; Magnet-mode updates use 45 ms so
        // the dial keeps pace with frequent sensor events.
        long duration = 800;
        // GPS mode never takes this branch or the next one, so every GPS-mode call reaches the
        // final else.
        if (!compassAnimating && !compassControlMode.equals("GPS")) {
            //The first magnetic heading turns the compass from north with an overshoot
            if (compassControlMode.equals("Magnet")) {

                // Angles are negated because the dial turns against the heading so that its north
                // mark points north; the first turn starts at 0, the dial's unrotated position.
                compassAnimation = new RotateAnimation(
                        0,
                        currentBearing * -1,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                OvershootInterpolator interp = new OvershootInterpolator();
                compassAnimation.setInterpolator(interp);
                // Fill-after holds the dial at the end angle once the animation finishes, so the
                // next animation starts where this one left off.
                compassAnimation.setFillEnabled(true);
                compassAnimation.setFillAfter(true);
                compassAnimation.setDuration(800);
                compassImage.startAnimation(compassAnimation);
                compassAnimating = true;

            }
        } else if (!(Math.abs(delta) >= 0) && !compassControlMode.equals("GPS")) { // only true when delta is NaN
            // A NaN delta discards the newest azimuth by copying the previous one over it.
            azimuthValues[1] = azimuthValues[0];
        } else {
            compassAnimating = true;

            if (compassControlMode.equals("Magnet")) {
                duration = 45;
            }
            // Deltas beyond ±180 mean the heading crossed north; these branches pick start angles
            // that avoid turning the long way round.
            if (delta > 180) {
                compassAnimation = new RotateAnimation(previousBearing * -1, 360 % (currentBearing - previousBearing) - previousBearing,//turns compass opposite heading
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                compassAnimation.setFillEnabled(true);
                compassAnimation.setFillAfter(true);
                compassAnimation.setDuration(duration);
                compassImage.startAnimation(compassAnimation);
            } else if (delta < -180) {
                // Example: previous 350°, current 10°, delta -340; the animation runs from 10 to
                // -10, a 20° turn instead of 340°.
                compassAnimation = new RotateAnimation(360 - previousBearing, currentBearing * -1,//turns compass opposite heading
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                compassAnimation.setFillEnabled(true);
                compassAnimation.setFillAfter(true);
                compassAnimation.setDuration(duration);
                compassImage.startAnimation(compassAnimation);
            } else {
                compassAnimation = new RotateAnimation(previousBearing * -1, currentBearing * -1,//turns compass opposite heading
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                compassAnimation.setFillEnabled(true);
                compassAnimation.setFillAfter(true);
                compassAnimation.setDuration(duration);
                compassImage.startAnimation(compassAnimation);
            }

        }


    }

    /**
     * LocationHandler is where location data is obtained and distributed
     * through the UI.
     **/
    final class LocationHandler implements LocationListener {
        /**
         * Holds the activity weakly so a listener still registered with LocationManager does not
         * keep a finished activity alive, and each callback returns early if the activity has been
         * collected. As an inner class it also reaches the outer instance's fields and views
         * directly, as updateSunTimes does.
         */
        public LocationHandler(NavigationHome activity) {
            this.activity = new WeakReference<NavigationHome>(activity);
        }

        private WeakReference<NavigationHome> activity;

        public void updateSunTimes() {
            Date today = new Date();
            SunTimes todaysSunTimes = new SunTimes(latitude, longitude, today, 0);
            Date sunrise = todaysSunTimes.getSunrise();
            // If today's sunrise has already passed, the next day's sunrise is used, so the screen
            // shows the next sunrise to come.
            if (sunrise != null && today.after(sunrise)) { //Evaluate tomorrow's sunrise instead if today's sunrise has already occurred.
                sunrise = new SunTimes(latitude, longitude, new Date(today.getTime() + 86400000L), 0).getSunrise();
            }
            int x = 1;
            // A null sunrise makes the loop step forward one day, 86400000 ms, at a time until a
            // date yields one.
            while (sunrise == null) { //No sunrise found: try the following days.
                sunrise = new SunTimes(latitude, longitude, new Date(today.getTime() + (x * 86400000L)), 0).getSunrise();
                x++;
                if (sunrise != null && today.after(sunrise)) {
                    sunrise = new SunTimes(latitude, longitude, new Date(today.getTime() + (86400000L * x)), 0).getSunrise();
                }
            }

            // Same rule for sunset: the next sunset still to come, searched day by day while none
            // is found.
            Date sunset = todaysSunTimes.getSunset();
            if (sunset != null && today.after(sunset)) { //Evaluate tomorrow's sunset instead if today's sunset has already occurred.
                sunset = new SunTimes(latitude, longitude, new Date(today.getTime() + 86400000L), 0).getSunset();
            }

            int i = 1;
            while (sunset == null) { //No sunset found: try the following days.
                sunset = new SunTimes(latitude, longitude, new Date(today.getTime() + (i * 86400000L)), 0).getSunset();
                i++;
                if (sunset != null && today.after(sunset)) {
                    sunset = new SunTimes(latitude, longitude, new Date(today.getTime() + (i * 86400000L)), 0).getSunset();
                }

            }
            DateFormat dataFormat = DateFormat.getTimeInstance(); //System locale is used to determine 24-hour format

            // These lookups use the outer activity's findViewById.
            TextView sunriseText = (TextView) findViewById(R.id.sunrise_text);
            TextView sunsetText = (TextView) findViewById(R.id.sunset_text);
            sunriseText.setText(dataFormat.format(sunrise));
            sunsetText.setText(dataFormat.format(sunset));
        }

        @Override
        public void onLocationChanged(Location location) {
            NavigationHome activity = this.activity.get();
            if (activity == null) return;
            activity.lastLocation = location;
            activity.fixCount++;

            activity.latitude = location.getLatitude();
            activity.displayLatitude = activity.latitude;
            // Rounds to six decimals: 47.12345678 becomes 47123456.78, which rounds to 47123457,
            // giving 47.123457.
            double roundedLatitude = Math.round(activity.displayLatitude * 1000000) / (double) 1000000;
            activity.longitude = location.getLongitude();

            // Sun times use the position of this first location only and are not recomputed on
            // later updates.
            if (!activity.sunTimesComputed) {
                updateSunTimes();
                activity.sunTimesComputed = true;
            }
            activity.displayLongitude = activity.longitude;
            double roundedLongitude = Math.round(activity.displayLongitude * 1000000) / (double) 1000000;
            activity.altitude = location.getAltitude();
            // Once a GGA altitude has arrived, location altitude no longer replaces the shown
            // value, though the altitude field still follows each location.
            if (!activity.hasGpsAltitude) {
                activity.altitudeMeters = activity.altitude;
            }
            accuracy = location.getAccuracy();
            if (accuracy != -9999) {
                float arcAngle;
                // The arc angle shrinks linearly with accuracy: 0 m gives 180° and 30 m gives 180
                // - 36 = 144°. From 142 m upward it is held at 10°, close to the 9.6° the formula
                // would give there.
                if (accuracy >= 142) {
                    arcAngle = 10f;
                } else {
                    arcAngle = (float) (180 - ((accuracy * 180) / 150));
                }
                activity.arcView.setRedAngle(arcAngle);
                activity.arcView.invalidate();
            }

            // US units convert metres to feet, so 100 m shows "328 Ft"; the -1000 check keeps the
            // marker value off the screen.
            String displayAltitude = "" + (int) (activity.unitSystem == 1 ? Math.round(activity.altitudeMeters * 3.28083990) : Math.round(activity.altitudeMeters));
            TextView at = ((TextView) activity.findViewById(R.id.altitude_value));
            String units = (activity.unitSystem == 1 ? " Ft" : " m");
            if (activity.altitudeMeters != -1000) {
                at.setText(displayAltitude + units);
            }

            // getSpeed is in metres per second, and 360000/160934.4 converts it to miles per hour:
            // 10 m/s is 22.369, shown as 22.4, while metric multiplies by 3.6 to give 36.0 km/h.
            double speed = location.getSpeed();
            double speedMph = Math.round((360000.0 * speed / 160934.4) * 10) / 10.0;

            if (activity.unitSystem == 1) {
                activity.speedValue = speedMph;
            } else if (activity.unitSystem == 0) {
                activity.speedValue = Math.round((speed * 3.6) * 10) / 10.0;
            } else {
                activity.speedValue = activity.toKnots(speed);
            }

            String displayedSpeed = activity.numberFormat.format(activity.speedValue);

            TextView lat = (TextView) activity.findViewById(R.id.latitude_value);
            // Latitude text uses the rounded value; for UTM and MGRS this line shows only a label,
            // and the longitude line holds the full converted string built from the unrounded
            // coordinates.
            if (activity.coordinateFormat.equals("degminsec")) {
                lat.setText(Location.convert(roundedLatitude, Location.FORMAT_SECONDS));
            } else if (activity.coordinateFormat.equals("degmin")) {
                lat.setText(Location.convert(roundedLatitude, Location.FORMAT_MINUTES));
            } else if (activity.coordinateFormat.equals("degrees")) {
                lat.setText(activity.numberFormat.format(roundedLatitude) + "\u00B0");
            } else if (activity.coordinateFormat.equals("utm")) {
                lat.setText(Html.fromHtml("<u><b>UTM</b></u>"));
            } else if (activity.coordinateFormat.equals("mgrs")) {
                lat.setText(Html.fromHtml("<u><b>MGRS</b></u>"));
            }

            TextView lon = (TextView) activity.findViewById(R.id.longitude_value);
            if (activity.coordinateFormat.equals("degminsec")) {
                lon.setText(Location.convert(roundedLongitude, Location.FORMAT_SECONDS));
            } else if (activity.coordinateFormat.equals("degmin")) {
                lon.setText(Location.convert(roundedLongitude, Location.FORMAT_MINUTES));
            } else if (activity.coordinateFormat.equals("degrees")) {
                lon.setText(activity.numberFormat.format(roundedLongitude) + "\u00B0");
            } else if (activity.coordinateFormat.equals("utm")) {

                lon.setText(new MgrsConverter().toUtm(activity.latitude, activity.longitude, "vertical"));
            } else if (activity.coordinateFormat.equals("mgrs")) {

                lon.setText(new MgrsConverter().toMgrs(activity.latitude, activity.longitude));
            }

            float newBearing = 0;
            // Locations without a bearing leave the dial and the bearing text unchanged.
            if (location.hasBearing()) {
                activity.bearing = location.getBearing();
                newBearing = activity.bearing;

                // In GPS mode the bearing text shows degrees, and the checkmark replaces the
                // magnet icon.
                if (activity.compassControlMode.equals("GPS")) {
                    String text = activity.bearing + "\u00B0 ";
                    compassText1.setText(text);
                    compassText2.setVisibility(View.GONE);
                    magnetImage.setVisibility(View.GONE);
                    checkmarkImage.setVisibility(View.VISIBLE);
                }

            }

            if (accuracy != -9999) {
                // Accuracy in feet uses the same factor as altitude, so 10 m shows "+/- 33 Ft".
                String displayedAccuracy = activity.unitSystem == 1 ? (int) Math.round(accuracy * 3.28083990) + " Ft" : (int) Math.round(accuracy) + " m";
                ((TextView) activity.findViewById(R.id.accuracy_value))
                        .setText("+/- " + displayedAccuracy);
            }

            ((TextView) activity.findViewById(R.id.speed_value))
                    .setText(displayedSpeed + (activity.unitSystem == 1 ? " Mi/Hr" :
                            activity.unitSystem == 0 ? " Km/Hr" : " " + getString(R.string.knots)));

            if (location.hasBearing()) {
                // Shifts the bearing pair before computing delta: 350° followed by 10° gives a
                // delta of -340, which rotateCompass turns the short way.
                activity.previousBearing = activity.currentBearing;
                activity.currentBearing = newBearing;
                float delta = activity.currentBearing - activity.previousBearing;
                if (activity.compassControlMode.equals("GPS")) {
                    activity.rotateCompass(delta, activity.previousBearing, activity.currentBearing);
                }
            }
        }


        @Override
        public void onProviderDisabled(String provider) {
            NavigationHome activity = this.activity.get();
            if (activity == null) return;
            // Shows a long toast asking to enable GPS when the provider is switched off.
            Toast.makeText(activity, getString(R.string.enable_gps), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            // not implemented
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // not implemented
        }
    }


    /**
     * Reads altitude from GGA sentences from GPS or combined GNSS talkers on SDK 24 and later.
     */
    @TargetApi(24)
    private static class NmeaMessageListener implements OnNmeaMessageListener {
        private WeakReference<NavigationHome> activity;

        public NmeaMessageListener(NavigationHome activity) {
            this.activity = new WeakReference<NavigationHome>(activity);
        }

        @Override
        public void onNmeaMessage(String message, long timestamp) {
            NavigationHome activity = this.activity.get();
            if (activity == null) return;
            // In a GGA sentence the comma-separated fields after the tag are time, latitude, N/S,
            // longitude, E/W, quality, satellites and HDOP, so index 9 is the altitude above mean
            // sea level.
            if (message.contains("$GPGGA") || message.contains("$GNGGA")) {
                String split[] = message.split(",");  //split GPS NMEA sentence at the comma
                if (split.length < 10) {
                    return; // too short to contain the altitude field
                }
                String field = split[9];

                try {
                    // An empty altitude field, as sent before a position is known, throws
                    // NumberFormatException and leaves altitudeMeters and hasGpsAltitude
                    // unchanged.
                    activity.altitudeMeters = Double.parseDouble(field);
                    activity.hasGpsAltitude = true;
                } catch (NumberFormatException e) {
                    // default to value obtained from LocationHandler onLocationChanged()
                }

            }
        }
    }


    /**
     * Same GGA altitude parsing as NmeaMessageListener, for SDK levels below 24, where it is
     * registered by reflection.
     */
    private static class LegacyNmeaListener implements GpsStatus.NmeaListener {
        private WeakReference<NavigationHome> activity;

        public LegacyNmeaListener(NavigationHome activity) {
            this.activity = new WeakReference<NavigationHome>(activity);
        }

        @Override
        public void onNmeaReceived(long timestamp, String sentence) {
            NavigationHome activity = this.activity.get();
            if (activity == null) return;
            if (sentence.contains("$GPGGA") || sentence.contains("$GNGGA")) {
                String split[] = sentence.split(",");  //split GPS NMEA sentence at the comma
                if (split.length < 10) {
                    return; // too short to contain the altitude field
                }
                String field = split[9];

                try {
                    activity.altitudeMeters = Double.parseDouble(field);
                    activity.hasGpsAltitude = true;
                } catch (NumberFormatException e) {
                    // default to value obtained from LocationHandler onLocationChanged()
                }

            }
        }
    }

    /**
     * Counts the satellites used in the current solution against all reported ones and shows
     * "used/total", such as "7/12".
     */
    @TargetApi(24)
    public static class GnssStatusCallback extends GnssStatus.Callback {

        private WeakReference<NavigationHome> activity;

        public GnssStatusCallback(NavigationHome activity) {
            this.activity = new WeakReference<NavigationHome>(activity);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // SecurityException is caught so a revoked location permission does not crash the
            // callback.
            try {
                final NavigationHome activity = this.activity.get();
                if (activity == null) return;
                final int size = status.getSatelliteCount();
                int used = 0;
                for (int i = 0; i < size; i++) {
                    if (status.usedInFix(i)) {
                        used++;
                    }
                }

                ((TextView) activity.findViewById(R.id.satellite_count)).setText
                        (String.valueOf(used + "/" + size));
            } catch (SecurityException se) {
            }
        }
    }


    /**
     * Below SDK 24 it reacts only to satellite status events and shows the same "used/total"
     * count.
     */
    private static class GpsStatusListener implements GpsStatus.Listener {
        private WeakReference<NavigationHome> activity;

        public GpsStatusListener(NavigationHome activity) {
            this.activity = new WeakReference<NavigationHome>(activity);
        }

        private GpsStatus gpsStatus;

        @Override
        public void onGpsStatusChanged(int event) {
            try {
                NavigationHome activity = this.activity.get();
                if (activity == null) return;
                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {

                    // getGpsStatus fills a GpsStatus passed to it, so after the first event the
                    // same object is reused instead of a new one being allocated.
                    if (gpsStatus == null) {
                        gpsStatus = activity.locationManager.getGpsStatus(null);
                    } else {
                        gpsStatus = activity.locationManager.getGpsStatus(gpsStatus);
                    }

                    Iterable<GpsSatellite> gpsSats = gpsStatus.getSatellites();

                    Iterator<GpsSatellite> it = gpsSats.iterator();
                    int tot = 0;
                    int used = 0;


                    while (it.hasNext()) {
                        GpsSatellite thisSat = it.next();
                        tot++;
                        if (thisSat.usedInFix()) {
                            used++;
                        }

                    }

                    ((TextView) activity.findViewById(R.id.satellite_count)).setText
                            (String.valueOf(used + "/" + tot));
                }


            } catch (SecurityException se) {
            }

        }

    }

    /**
     * Registers the compass sensors from a main-thread post, so onResume returns before the
     * registration work runs.
     */
    public static class CompassSensorTask implements Runnable {
        private WeakReference<NavigationHome> activity;

        public CompassSensorTask(NavigationHome activity) {
            this.activity = new WeakReference<NavigationHome>(activity);
        }

        @Override
        public void run() {
            NavigationHome activity = this.activity.get();
            if (activity == null) return;
            // Runs on the main thread, whose priority is given back at the end.
            int priority = Process.getThreadPriority(Process.myTid());
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (!NavigationHome.hasRotationVectorSensor(activity)) {
                activity.sensorManager.registerListener(activity, activity.accelerometer,
                        SensorManager.SENSOR_DELAY_GAME);
                activity.sensorManager.registerListener(activity, activity.magnetometer,
                        SensorManager.SENSOR_DELAY_GAME);
            } else {
                // The rotation vector is preferred; rotationSensorActive records whether it
                // registered, and if it failed the accelerometer and magnetometer are registered
                // at the fastest rate instead.
                activity.rotationSensorActive = activity.sensorManager.registerListener(activity,
                        activity.rotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
                if (!activity.rotationSensorActive) {
                    // use legacy sensors
                    activity.sensorManager.registerListener(activity,
                            activity.accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                    activity.sensorManager.registerListener(activity, activity.magnetometer,
                            SensorManager.SENSOR_DELAY_FASTEST);

                }
            }
            // Restores the saved priority so the main thread does not keep background priority
            // after registration.
            Process.setThreadPriority(priority);
        }
    }


    /**
     * Attaches the current compassAnimation to the compass image; onResume posts it after creating
     * a zero-length rotation.
     */
    public static class CompassAnimationTask implements Runnable {
        private WeakReference<NavigationHome> activity;

        public CompassAnimationTask(NavigationHome activity) {
            this.activity = new WeakReference<NavigationHome>(activity);
        }

        @Override
        public void run() {
            NavigationHome activity = this.activity.get();
            if (activity == null) return;
            ImageView compassImage = (ImageView) activity.findViewById(R.id.compass);
            compassImage.setAnimation(activity.compassAnimation);
        }
    }


    /**
     * Sizes the compass, arc, icons and text to the screen. It runs once after layout, posted from
     * onCreate with scale 1.
     */
    private static class LayoutResizer implements Runnable {
        private WeakReference<NavigationHome> activity;
        private double scale;

        private LayoutResizer(NavigationHome activity, double scale) {
            this.activity = new WeakReference<NavigationHome>(activity);
            this.scale = scale;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {

            NavigationHome activity = this.activity.get();
            if (activity == null) return;

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int h = dm.heightPixels;  //h = the screen height
            int w = dm.widthPixels;
            double aspect;
            // Screens taller than 1.9 times their width are shrunk by 0.85: 2340x1080 gives 2.17
            // and aspect 0.85, while 1920x1080 gives 1.78 and aspect 1.
            if (h / (double) w > 1.9) {
                aspect = 0.85;
            } else {
                aspect = 1;
            }

            activity.compassHolderHeight = activity.rootView.getHeight();
            // The compass holder height is read before resizeViews and before its own weight
            // changes, so every size below comes from the layout as first drawn.
            int cHolderHeight = activity.compassHolder.getHeight();

            //Do a hard resize of the primary components	
            activity.resizeViews(activity.rootView, h, w);

            //Resize the arc view
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.arcView.getLayoutParams();

            // Example with a holder 1000 px high and aspect 0.85: baseSize is 920, the arc 782,
            // the dial and bevel 656, the satellite icon 832 and each toolbar icon 119 px.
            double baseSize = (int) (cHolderHeight * 0.92 * scale);
            int holderDimension = (int) (baseSize * aspect);
            params.width = holderDimension;
            params.height = holderDimension;
            activity.arcView.setLayoutParams(params);
            activity.arcView.setLayoutWidth(holderDimension);

            //Resize the compassHolder	
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) activity.compassHolder.getLayoutParams();
            // The holder's layout weight is scaled by the same scale and aspect factors.
            params2.weight = (float) (params2.weight * scale * aspect);

            //Resize the compass dial
            RelativeLayout.LayoutParams compassParams = (RelativeLayout.LayoutParams) activity.compassImage.getLayoutParams();
            int compassSize = (int) (0.84 * baseSize * aspect);
            compassParams.width = compassSize;
            compassParams.height = compassSize;
            activity.compassImage.setLayoutParams(compassParams);

            //Resize the compass bevel
            ImageView bevel = (ImageView) activity.findViewById(R.id.compass_bevel);
            RelativeLayout.LayoutParams bevelParams = (RelativeLayout.LayoutParams) bevel.getLayoutParams();
            bevelParams.width = compassSize;
            bevelParams.height = compassSize;
            bevel.setLayoutParams(bevelParams);

            //Resize the satellite icon
            ImageView satView = (ImageView) activity.findViewById(R.id.sat_signal_label);
            RelativeLayout.LayoutParams satParams = (RelativeLayout.LayoutParams) satView.getLayoutParams();
            satParams.height = satParams.width = (int) (1.065 * baseSize * aspect);
            satView.setLayoutParams(satParams);

            //Resize the my_locations icon
            View locationsV = activity.findViewById(R.id.my_locations_icon);
            LinearLayout.LayoutParams locationsP = (LinearLayout.LayoutParams) locationsV.getLayoutParams();
            // Toolbar icons follow baseSize alone and are not reduced by the aspect factor.
            int iconSize = (int) (baseSize * 0.13);
            locationsP.width = iconSize;
            locationsP.height = iconSize;
            locationsV.setLayoutParams(locationsP);

            //Resize the add_location icon
            View addV = activity.findViewById(R.id.add_location_icon);
            LinearLayout.LayoutParams addP = (LinearLayout.LayoutParams) addV.getLayoutParams();
            addP.height = iconSize;
            addP.width = iconSize;
            addV.setLayoutParams(addP);

            //Resize the map icon
            View mapV = activity.findViewById(R.id.map_icon);
            LinearLayout.LayoutParams mapP = (LinearLayout.LayoutParams) mapV.getLayoutParams();
            mapP.width = iconSize;
            mapP.height = iconSize;
            mapV.setLayoutParams(mapP);

            //Resize the settings icon
            View settingsV = activity.findViewById(R.id.settings_icon);
            LinearLayout.LayoutParams settingsP = (LinearLayout.LayoutParams) settingsV.getLayoutParams();
            settingsP.width = iconSize;
            settingsP.height = iconSize;
            settingsV.setLayoutParams(settingsP);

        }
    }

    /**
     * Walks the view tree depth first, resizing every TextView, including subclasses such as
     * Button, and recursing into nested groups; other views are left as they are.
     */
    private void resizeViews(View v, int h, int w) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof TextView) {
                    //Resize TextViews
                    TextView tv = (TextView) child;
                    resizeText(tv, h, w);
                    continue;
                } else if (child instanceof ViewGroup) {
                    resizeViews(child, h, w);
                    continue;
                }
            }
        }
    }

    /**
     * Text size is a fraction of the screen height in pixels: untagged views get 3%, reduced by
     * 0.85 on tall screens, and views with any tag get 2.35%, so h = 1920 gives 57.6 px or 45.1
     * px. The pixel value goes through UnitUtils.pxToDp and is applied as dip.
     */
    private void resizeText(TextView tv, int h, int w) {
        float textSize;
        String orientation = (String) tv.getTag();
        if (orientation == null) { //default-sized text
            textSize = h * 0.03f;
            if (h / (double) w > 1.9) {  //tall, narrow screen
                textSize *= 0.85f;
            }

        } else { //small text
            float scaler = (float) 0.0235;
            textSize = h * scaler;

        }
        textSize = UnitUtils.pxToDp(textSize, this);

        if (this.findViewById(R.id.latitude_value) == tv || this.findViewById(R.id.longitude_value) == tv) {
            latitudeTextSize = textSize; //saved because the size changes at runtime depending on coordinate format.
            // Same 3-dip cut for non-degree formats as onResume applies.
            if (!coordinateFormat.equals("degrees")) {
                textSize = textSize - 3;
            }
        }

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

}
