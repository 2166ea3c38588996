/*
 * Draws a satellite sky view that turns like a compass and shows how many GNSS satellites are used
 * in the fix, plus the last GPS fix time in UTC. onCreate looks up the sensors, onCreateView
 * inflates the layout and scales the sky bitmap, and onActivityCreated takes the display used for
 * axis remapping. onResume registers the sensor listener, a GPS update request and a GnssStatus
 * callback, and onPause removes all three. Each sensor event becomes an azimuth that
 * updateCompassRotation turns into a RotateAnimation on the sky view. The static callback writes
 * into this fragment's fields and views.
 */
package com.torlenex.gpsreset;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@TargetApi(24)
public class SatellitePositionFragment extends Fragment implements SensorEventListener {

    private LocationManager locationManager;
    private Display display;

    // Root view of the inflated layout
    private ViewGroup rootView;

    /**
     * Set in onActivityCreated and cleared in onDestroyView.
     */
    private Main mainActivity;// The parent activity

    /**
     * Orientation fields.
     **/
    public Sensor accelerometer = null;
    public Sensor magnetometer = null;
    private Sensor rotationVectorSensor = null;

    /**
     * Both start null, so the first reading of each sensor is taken as is by lowPass.
     */
    public float[] gravity;
    public float[] geomagnetic;
    /**
     * Holds zeros until the first rotation vector event replaces it with a copy of that event's
     * values.
     */
    public float[] rotationVectorValues = new float[5];

    /**
     * Index 0 holds the previous azimuth and index 1 the current one, both in radians within [0,
     * 2π).
     */
    public Float[] azimuthAngles = new Float[2];
    public SensorManager sensorManager;
    private RotateAnimation rotationAnimation;
    public GnssStatus gnssStatus;
    public Satellites24 satelliteView;

    private SatelliteStatusCallback gnssCallback;

    private boolean rotationSensorActive = false;
    /**
     * Counts status callbacks; only every third one refreshes the counts. It is reset to 0 in
     * onPause, so the first callback after a resume refreshes at once.
     */
    public int updateCounter = 0;
    private int satelliteCount = 0;
    private boolean animationStarted = false;
    /**
     * Each filtered value moves 5% of the way toward a new reading: from 10 with a reading of 20
     * it becomes 10.5.
     */
    private float smoothingFactor =.05f;
    private int usedInFixCount = 0;

    private NoOpLocationListener locationListener;

    /**
     * Read by the status callback so that it does not touch views while the fragment has no view.
     */
    private boolean attached = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        attached = false;
        // The callback is dropped because it holds the old root view; onResume builds a new one
        // for the next view.
        satelliteView.skyBitmap = null;
        satelliteView = null;
        gnssCallback = null;
        rootView = null;
        mainActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // locationManager is assigned in onResume, which always runs before onPause.
        locationManager.removeUpdates(locationListener);
        locationManager.unregisterGnssStatusCallback(gnssCallback);
        updateCounter = 0;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Use accelerometer and magnetometer on devices without a rotation vector sensor:
        if (!NavigationHome.hasRotationVectorSensor(getContext())) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
        else {
            rotationSensorActive = sensorManager.registerListener(
                    this, rotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
            // If the rotation vector sensor cannot be registered, the accelerometer and
            // magnetometer are used at the fastest rate instead.
            if (!rotationSensorActive) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }

        // Animate the compass at (0,0)
        rotationAnimation = new RotateAnimation(0, 0, RotateAnimation.ABSOLUTE, 0f,
                RotateAnimation.ABSOLUTE, 0f);
        rotationAnimation.setDuration(0);
        satelliteView.startAnimation(rotationAnimation);

        locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);

        // Request GPS updates every 3 seconds:
        try {
            // Any exception, such as one for a missing location permission, is ignored. The no-op
            // listener drops every update; only the status callback and the last known location
            // are read.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener);
        } catch (Exception e) {

        }

        // The callback is null after onDestroyView, so a rebuilt view gets a callback bound to its
        // new root view.
        if (gnssCallback == null) {
            gnssCallback = new SatelliteStatusCallback(this, rootView);
        }
        try {
            locationManager.registerGnssStatusCallback(gnssCallback);
        } catch (SecurityException e) {}
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Rotation vector method:
        if (rotationVectorSensor != null && rotationSensorActive) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                rotationVectorValues = event.values.clone();
            }
            if (rotationVectorValues != null) {
                float[] rotationMatrix = new float[16];
                float[] orientation = new float[3];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVectorValues);
                SensorManager.getOrientation(rotationMatrix, orientation);
                azimuthAngles[1] = orientation[0]; // orientation contains: azimuth, pitch and roll

                // getOrientation gives an azimuth in [-π, π]; negative values are wrapped, so -π/2
                // becomes 3π/2.
                if (azimuthAngles[1] < 0.0f) azimuthAngles[1] = (float) (azimuthAngles[1] + (2 * Math.PI));

                // The change and both angles are converted to degrees. With a previous 350° and a
                // current 10°, angle is -340, oldRot 350 and newRot 10.
                double angle = azimuthAngles[1] - azimuthAngles[0];
                angle *= 180 / Math.PI;
                double oldRot = 180 * azimuthAngles[0];
                oldRot /= Math.PI;
                double newRot = 180 * azimuthAngles[1];
                newRot /= Math.PI;
                updateCompassRotation((float)angle, (float) oldRot, (float)newRot);
                azimuthAngles[0] = azimuthAngles[1];
            }
            // Returns so that accelerometer and magnetometer readings are ignored while the
            // rotation vector is used.
            return;
        }


        // Accelerometer and magnetometer method:
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The framework may reuse event.values, so a copy is filtered.
            gravity = lowPass(event.values.clone(), gravity);
        }
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = lowPass(event.values.clone(), geomagnetic);
        }

        if(gravity != null && geomagnetic != null) {

            float[] _R = new float[9];
            float[] R = new float[9];
            float[] I = new float[9];

            // getRotationMatrix returns false when the readings give no usable matrix, for example
            // in free fall; the update is then skipped.
            if(SensorManager.getRotationMatrix(_R, I, gravity, geomagnetic)) {

                // The cases 0 to 3 match the display rotations 0°, 90°, 180° and 270°, and remap
                // the axes so the azimuth follows the screen as the user sees it.
                switch (display.getRotation()) {
                    case 0:
                        R = _R.clone();
                        break;
                    case 1:
                        SensorManager.remapCoordinateSystem(_R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R);
                        break;
                    case 2:
                        SensorManager.remapCoordinateSystem(_R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, R);
                        break;
                    case 3:
                        SensorManager.remapCoordinateSystem(_R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, R);
                        break;
                }

                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuthAngles[1] = orientation[0]; // orientation contains: azimuth, pitch and roll

                if (azimuthAngles[1] < 0.0f) azimuthAngles[1] = (float) (azimuthAngles[1] + (2 * Math.PI));

                double angle = azimuthAngles[1] - azimuthAngles[0];
                angle *= 180 / Math.PI;
                double oldRot = 180 * azimuthAngles[0];
                oldRot /= Math.PI;
                double newRot = 180 * azimuthAngles[1];
                newRot /= Math.PI;
                updateCompassRotation((float)angle, (float) oldRot, (float)newRot);
                azimuthAngles[0] = azimuthAngles[1];
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load a reference to SharedPreferences
        PreferenceManager.getDefaultSharedPreferences(getContext());

        // Throws a ClassCastException when the host activity is not Main.
        mainActivity = (Main) getActivity();
        display = mainActivity.getWindowManager().getDefaultDisplay();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root layout, containing the sensor texts and stuff.
        rootView = (ViewGroup)inflater.inflate(R.layout.satellite_positions24, container, false);
        // Set again for a view rebuilt after onDestroyView, which has no new onAttach.
        attached = true;

        // The satellite compass.
        satelliteView = (Satellites24)rootView.findViewById(R.id.surfaceView);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        satelliteView.skyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.satellite_bg);
        // The smaller screen side is used for both width and height, so the sky bitmap is square
        // and fits either orientation.
        int viewHeight = Math.min(metrics.heightPixels, metrics.widthPixels);
        // Scale the sky bitmap to a square of the smaller screen dimension
        satelliteView.skyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.satellite_bg);
        satelliteView.skyBitmap = SatelliteFragment.scaleBitmap(satelliteView.skyBitmap, viewHeight, viewHeight);
        //----------------------------------------

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sensors are looked up once here; onResume only registers and onPause only
        // unregisters them.
        sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (NavigationHome.hasRotationVectorSensor(getContext())) {
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        // Both azimuths start at 0 rad, so the first animation is measured from north.
        azimuthAngles[1] = 0.0f;
        azimuthAngles[0] = 0.0f;

        locationListener = new NoOpLocationListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }


    /**
     * Satellite status callback for API >= N.
     */
    @TargetApi(24)
    public static class SatelliteStatusCallback extends GnssStatus.Callback {
        /**
         * The fragment and root view are fixed at construction, so an instance must not outlive
         * the view it was built with.
         */
        private SatellitePositionFragment fragment;
        private ViewGroup rootView;

        public SatelliteStatusCallback(SatellitePositionFragment fragment, ViewGroup rootView) {
            super();
            this.fragment = fragment;
            this.rootView = rootView;
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {

            try {
                // isAdded and attached together keep view and resource access away from a detached
                // fragment or a destroyed view.
                if (fragment.attached && fragment.isAdded()) {
                    // Callbacks 0, 3, 6 and so on refresh the counts; the UTC time below is
                    // updated on every callback.
                    if ((fragment.updateCounter % 3) == 0) {
                        fragment.gnssStatus = status;
                        fragment.satelliteCount = status.getSatelliteCount();
                        // Counts satellites whose index is marked as used in the current fix.
                        for (int i=0; i<fragment.satelliteCount; i++) {
                            if (status.usedInFix(i)) fragment.usedInFixCount++;
                        }
                        fragment.satelliteView.invalidate();

                        // Looks the text up in the root view stored at construction, not in the
                        // fragment's current field.
                        TextView tv = (TextView)rootView.findViewById(R.id.satellite_count);
                        String used = fragment.getString(R.string.satellites_used_in_fix) + ": ";
                        String north = fragment.getString(R.string.n_is_north);
                        tv.setText(used + fragment.usedInFixCount + " / " + fragment.satelliteCount + "\n" + north);


                        // Both counts are cleared, so the next refresh counts from zero instead of
                        // adding to the old total.
                        fragment.satelliteCount = 0;
                        fragment.usedInFixCount = 0;
                    }
                    fragment.updateCounter++;

                    // Update the UTC time
                    Location lastLocation = fragment.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        Long time = lastLocation.getTime();
                        Date date = new Date(time);
                        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
                        // Uses the default locale's medium date and time style but always shows
                        // GMT.
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));
                        TextView date_time = (TextView) rootView.findViewById(R.id.utc_time);
                        String utc_str = "UTC/GMT: " + format.format(date);
                        date_time.setText(utc_str);
                    }
                }
            } catch (SecurityException e) {}
        }
    }

    /**
     * Returns input unchanged on the first call, when output is null. Otherwise it changes output
     * in place and returns that same array, so both arrays must have the same length.
     */
    protected float[] lowPass( float[] input, float[] output ) {
        if ( output == null ) return input;
        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + smoothingFactor * (input[i] - output[i]);
        }
        return output;
    }



    /**
     * An Animation of the compass image.
     * @param bearingDegrees The change in bearing, in degrees.
     * @param oldRadians The old rotation in degrees.
     * @param newRadians The new rotation in degrees.
     */
    public void updateCompassRotation(float bearingDegrees, float oldRadians, float newRadians) {

        // The first call plays a 1200 ms animation from 0° to the negated new bearing. Later calls
        // with a nonzero change play a 42 ms animation, with two branches for changes that cross
        // north. For old 350 and new 10 the change is -340, and the animation goes from 10 to -10.
        // For old 10 and new 350 the change is 340, and it goes from -10 to 360 % 340 - 10 = 10.
        // Both are 20° turns.
        if (satelliteView == null) return;

        if (animationStarted) {
            if (Math.abs(bearingDegrees) > 0) {
                animationStarted = true;

                // Set the pivot point for the animation.
                float x = satelliteView.skyOffsetX + (satelliteView.skyWidth / 2);
                float y = satelliteView.skyHeight / 2 + 20;

                // Add a new animation.
                if ((bearingDegrees - 180) > 0) {
                    rotationAnimation = new RotateAnimation((-1 * oldRadians),
                            ((360 % (newRadians - oldRadians)) - oldRadians),
                            RotateAnimation.ABSOLUTE, x,
                            RotateAnimation.ABSOLUTE, y);
                    rotationAnimation.setDuration(42L);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    rotationAnimation.setInterpolator(interpolator);
                    // fillAfter keeps the end angle after the animation ends, so the view stays
                    // turned until the next animation starts.
                    rotationAnimation.setFillEnabled(true);
                    rotationAnimation.setFillAfter(true);
                    satelliteView.startAnimation(rotationAnimation);
                } else if ((bearingDegrees + 180) < 0) {
                    rotationAnimation = new RotateAnimation((360 - oldRadians),
                            (newRadians * -1),
                            RotateAnimation.ABSOLUTE, x,
                            RotateAnimation.ABSOLUTE, y);
                    rotationAnimation.setDuration(42L);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    rotationAnimation.setInterpolator(interpolator);
                    rotationAnimation.setFillEnabled(true);
                    rotationAnimation.setFillAfter(true);
                    satelliteView.startAnimation(rotationAnimation);
                } else {
                    rotationAnimation = new RotateAnimation((oldRadians * -1),
                            (newRadians * -1),
                            RotateAnimation.ABSOLUTE, x,
                            RotateAnimation.ABSOLUTE, y);
                    rotationAnimation.setDuration(42L);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    rotationAnimation.setInterpolator(interpolator);
                    rotationAnimation.setFillEnabled(true);
                    rotationAnimation.setFillAfter(true);
                    satelliteView.startAnimation(rotationAnimation);
                }
            } else {
                azimuthAngles[1] = azimuthAngles[0];
            }
        }
        else {

            // Set the pivot point for the animation.
            float x = satelliteView.skyOffsetX + (satelliteView.skyWidth / 2);
            float y = satelliteView.skyHeight / 2 + 20;

            // Add a new animation.
            rotationAnimation = new RotateAnimation(0,
                    (newRadians * -1),
                    RotateAnimation.ABSOLUTE, x,
                    RotateAnimation.ABSOLUTE, y);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotationAnimation.setInterpolator(interpolator);
            rotationAnimation.setFillEnabled(true);
            rotationAnimation.setFillAfter(true);
            rotationAnimation.setDuration(1200L);
            satelliteView.startAnimation(rotationAnimation);
            animationStarted = true;
        }
    }


    /**
     * The companion NoOpLocationListener (for LocationManager)
     */
    public static class NoOpLocationListener implements LocationListener {
        /**
         * All four callbacks ignore their arguments; the class only provides the listener that
         * requestLocationUpdates and removeUpdates take.
         */
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }
}
