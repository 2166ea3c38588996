/*
 * Guides the user toward a waypoint. onCreate reads the start and target coordinates from the
 * launching intent and sizes the pointer, halos and text against the screen height. onResume
 * registers for GPS fixes and NMEA sentences, and onPause removes both. Each fix in
 * onLocationChanged refreshes speed, bearing and the rotating pointer, and every third fix also
 * refreshes heading, distance, arrival time and time remaining. The NMEA listeners write the
 * shared altitude field, onResume sets the unitSystem that onLocationChanged reads, and fitText
 * scales from baseTextSize, which stays 0 until scaleText has run with size 0.
 */
package com.torlenex.gpsreset;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GoTo extends AppCompatActivity implements LocationListener {

    /**
     * 999 lies outside any valid latitude or longitude and is also the default read back when the
     * intent lacks a coordinate extra, so it marks a position that was never supplied.
     */
    private double myLatitude = 999, myLongitude = 999;
    private double targetLatitude = 999, targetLongitude = 999;
    /**
     * Starting values that mark "not yet known"; accuracy is replaced on the first fix, while
     * altitude only changes when an NMEA listener parses a GGA altitude.
     */
    private float accuracy = -9999;
    private double altitude = -1000;
    private NumberFormat nf;
    /**
     * Both are rewritten every third fix; distance ends up in display units (km or miles), while
     * distanceMiles always holds miles rounded to two decimals for the time estimate.
     */
    private double distance, distanceMiles;
    private LocationManager lm;
    private Dialog dialog;
    /**
     * onCreate creates only one of the two NMEA listeners, chosen by SDK level; onResume and
     * onPause repeat the same test to register and remove the matching one.
     */
    @TargetApi(24)
    private NmeaMessageHandler nmeaHandler;
    private LegacyNmeaListener legacyNmeaListener;
    private SharedPreferences prefs;
    /**
     * 0 means metric and 1 means imperial; onResume sets it from the unit_pref preference before
     * fixes are processed.
     */
    private int unitSystem = 0;
    private SimpleDateFormat timeFormatter;
    private TextView currentHeadingTextView, targetDistanceTextView, targetDistanceUnits, etaTextView,
            timeRemainingTextView, speedTextView, bearingTextView;

    private int screenHeight;
    private ArcView arcView;
    /**
     * Counts fixes so that onLocationChanged updates the slower text fields only when the count is
     * a multiple of 3.
     */
    private int updateCount = 0;
    /**
     * previousHeading and smoothedHeading hold the last two pointer offsets (heading minus
     * bearing), so each rotation starts where the previous one ended.
     */
    private float heading = 0, previousHeading, smoothedHeading;
    /**
     * Largest value text size in dp; scaleText case 0 stores it, and fitText uses it unchanged for
     * strings of one to four characters.
     */
    private float baseTextSize;
    /**
     * While true, onLocationChanged leaves the heading text and the pointer untouched.
     */
    private boolean headingLocked = false;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call and the
        // fullscreen flags come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_to_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        nf = NumberFormat.getInstance();
        // SHORT style gives the locale's hour-and-minute format, which is used for the arrival
        // time.
        timeFormatter = (SimpleDateFormat) DateFormat
                .getTimeInstance(DateFormat.SHORT);
        currentHeadingTextView = (TextView) findViewById(R.id.current_heading_value);
        targetDistanceTextView = (TextView) findViewById(R.id.target_distance_value);
        targetDistanceUnits = (TextView) findViewById(R.id.target_distance_units);
        etaTextView = (TextView) findViewById(R.id.eta_value);
        timeRemainingTextView = (TextView) findViewById(R.id.time_remaining_value);
        speedTextView = (TextView) findViewById(R.id.speed_value);
        bearingTextView = (TextView) findViewById(R.id.btw_value);
        arcView = (ArcView) findViewById(R.id.arc_view);
        Intent intent = getIntent();
        String waypointName = intent.getStringExtra("waypoint_name");
        // Without a name extra, the title falls back to the going_to string followed by an
        // ellipsis.
        if (waypointName == null) {
            waypointName = getString(R.string.going_to) + "...";
        }
        TextView waypointTarget = (TextView) findViewById(R.id.waypoint_target);
        waypointTarget.setText(waypointName);

        /*** Starting position from the launching intent */
        myLatitude = intent.getDoubleExtra("my_lat", 999);
        myLongitude = intent.getDoubleExtra("my_lon", 999);

        /*** Target waypoint position from the launching intent */
        targetLatitude = intent.getDoubleExtra("waypoint_lat", 999);
        targetLongitude = intent.getDoubleExtra("waypoint_lon", 999);

        /*** Get the LocationManager */
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nmeaHandler = new NmeaMessageHandler(this);
        } else {
            legacyNmeaListener = new LegacyNmeaListener(this);
        }

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.go_to_layout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Every size below is a fraction of the screen height in pixels; with a 1920 px height the
        // pointer is 1920 × 0.3130 ≈ 601 px square.
        screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        final double pointerSize = screenHeight * 0.31302083333333336;
        PointerView pointer = (PointerView) findViewById(R.id.pointer_view);
        /*** Sizes the pointer, halos, labels and gradients relative to the screen height */
        layout.post(new Runnable() {
            // Posted to the layout's queue, so this runs on the UI thread after onCreate has
            // returned rather than immediately.
            @Override
            public void run() {
                PointerView pointer = (PointerView) findViewById(R.id.pointer_view);
                RelativeLayout.LayoutParams pointerLayout = (RelativeLayout.LayoutParams) pointer
                        .getLayoutParams();
                pointerLayout.width = (int) pointerSize;
                pointerLayout.height = (int) pointerSize;
                pointer.setLayoutParams(pointerLayout);

                View overlay = findViewById(R.id.pointer_overlay);
                RelativeLayout.LayoutParams overlayLayout = (RelativeLayout.LayoutParams) overlay
                        .getLayoutParams();
                // The overlay is larger than the pointer: 0.4427 × 1920 ≈ 850 px, against the
                // pointer's 601 px.
                overlayLayout.width = (int) (0.4427083333333333 * screenHeight);
                overlayLayout.height = (int) (0.4427083333333333 * screenHeight);
                overlay.setLayoutParams(overlayLayout);

                View rings = findViewById(R.id.pointer_rings);
                RelativeLayout.LayoutParams ringsLayout = (RelativeLayout.LayoutParams) rings.getLayoutParams();
                ringsLayout.width = (int) pointerSize;
                ringsLayout.height = (int) pointerSize;
                rings.setLayoutParams(ringsLayout);

                // Every halo uses this same size, about 370 px at a 1920 px height; it is
                // recomputed to the identical value before each later halo.
                double rescale = 0.19270833333333334 * screenHeight;

                View currentHaloLevel = findViewById(R.id.current_heading_halo);
                RelativeLayout.LayoutParams currentHaloLevelLayout = (RelativeLayout.LayoutParams) currentHaloLevel
                        .getLayoutParams();
                currentHaloLevelLayout.width = (int) rescale;
                currentHaloLevelLayout.height = (int) rescale;
                currentHaloLevel.setLayoutParams(currentHaloLevelLayout);

                TextView currentHeadingValue = (TextView) findViewById(R.id.current_heading_value);
                // Size 0 also stores baseTextSize, which fitText later scales down for long speed
                // and distance strings.
                scaleText(0, screenHeight, currentHeadingValue);

                TextView currentHeadingLabel = (TextView) findViewById(R.id.current_heading_label);
                scaleText(2, screenHeight, currentHeadingLabel);

                View speedLinearLayout = findViewById(R.id.speed_holder);
                RelativeLayout.LayoutParams speedLinearLayoutLayout = (RelativeLayout.LayoutParams) speedLinearLayout
                        .getLayoutParams();
                // A top margin of 0.0948 × height (about 182 px at 1920) moves the speed group
                // down; the distance group below gets the same margin.
                speedLinearLayoutLayout.topMargin = (int) (0.09479166666666666 * screenHeight);
                speedLinearLayout.setLayoutParams(speedLinearLayoutLayout);

                View speedHaloLevel = findViewById(R.id.speed_halo);
                RelativeLayout.LayoutParams speedHaloLevelLayout = (RelativeLayout.LayoutParams) speedHaloLevel
                        .getLayoutParams();
                rescale = 0.19270833333333334 * screenHeight;
                speedHaloLevelLayout.width = (int) rescale;
                speedHaloLevelLayout.height = (int) rescale;
                speedHaloLevel.setLayoutParams(speedHaloLevelLayout);

                TextView speedValue = (TextView) findViewById(R.id.speed_value);
                scaleText(0, screenHeight, speedValue);

                TextView speedUnits = (TextView) findViewById(R.id.speed_units);
                scaleText(2, screenHeight, speedUnits);

                TextView speedLabel = (TextView) findViewById(R.id.speed_label);
                scaleText(2, screenHeight, speedLabel);

                speedLinearLayout = findViewById(R.id.target_distance_holder);
                speedLinearLayoutLayout = (RelativeLayout.LayoutParams) speedLinearLayout
                        .getLayoutParams();
                speedLinearLayoutLayout.topMargin = (int) (0.09479166666666666 * screenHeight);
                speedLinearLayout.setLayoutParams(speedLinearLayoutLayout);

                speedHaloLevel = findViewById(R.id.target_distance_halo);
                speedHaloLevelLayout = (RelativeLayout.LayoutParams) speedHaloLevel
                        .getLayoutParams();
                rescale = 0.19270833333333334 * screenHeight;
                speedHaloLevelLayout.width = (int) rescale;
                speedHaloLevelLayout.height = (int) rescale;
                speedHaloLevel.setLayoutParams(speedHaloLevelLayout);

                TextView targetDistanceValue = (TextView) findViewById(R.id.target_distance_value);
                scaleText(0, screenHeight, targetDistanceValue);

                TextView targetDistanceUnits = (TextView) findViewById(R.id.target_distance_units);
                scaleText(2, screenHeight, targetDistanceUnits);

                TextView targetDistanceLabel = (TextView) findViewById(R.id.target_distance_label);
                scaleText(2, screenHeight, targetDistanceLabel);


                speedLinearLayout = findViewById(R.id.time_remaining_holder);
                speedLinearLayoutLayout = (RelativeLayout.LayoutParams) speedLinearLayout
                        .getLayoutParams();
                // The bottom-row groups use the same fraction minus 44 dp, so they sit 44 dp
                // closer to the bottom edge than the top row sits to the top edge.
                speedLinearLayoutLayout.bottomMargin = (int) (0.09479166666666666 * screenHeight)
                        - UnitUtils.dpToPx(44, GoTo.this);
                speedLinearLayout.setLayoutParams(speedLinearLayoutLayout);

                View timeRemainingHaloLevel = findViewById(R.id.time_remaining_halo);
                RelativeLayout.LayoutParams timeRemainingHaloLevelLayout = (RelativeLayout.LayoutParams) timeRemainingHaloLevel
                        .getLayoutParams();
                rescale = 0.19270833333333334 * screenHeight;
                timeRemainingHaloLevelLayout.width = (int) rescale;
                timeRemainingHaloLevelLayout.height = (int) rescale;
                timeRemainingHaloLevel.setLayoutParams(timeRemainingHaloLevelLayout);

                TextView timeRemainingValue = (TextView) findViewById(R.id.time_remaining_value);
                // The two time fields use the medium size, 0.0332 of the height; the other value
                // fields use the largest size.
                scaleText(1, screenHeight, timeRemainingValue);

                TextView timeRemainingLabel = (TextView) findViewById(R.id.time_remaining_label);
                scaleText(2, screenHeight, timeRemainingLabel);

                View etaHaloLevel = findViewById(R.id.eta_halo);
                RelativeLayout.LayoutParams etaHaloLevelLayout = (RelativeLayout.LayoutParams) etaHaloLevel
                        .getLayoutParams();
                rescale = 0.19270833333333334 * screenHeight;
                etaHaloLevelLayout.width = (int) rescale;
                etaHaloLevelLayout.height = (int) rescale;
                etaHaloLevel.setLayoutParams(etaHaloLevelLayout);

                TextView etaValue = (TextView) findViewById(R.id.eta_value);
                scaleText(1, screenHeight, etaValue);

                TextView etaLabel = (TextView) findViewById(R.id.eta_label);
                scaleText(2, screenHeight, etaLabel);

                speedLinearLayout = findViewById(R.id.btw_holder);
                speedLinearLayoutLayout = (RelativeLayout.LayoutParams) speedLinearLayout
                        .getLayoutParams();
                speedLinearLayoutLayout.bottomMargin = (int) (0.09479166666666666 * screenHeight) - UnitUtils.dpToPx(44, GoTo.this);
                speedLinearLayout.setLayoutParams(speedLinearLayoutLayout);

                speedHaloLevel = findViewById(R.id.btw_halo);
                speedHaloLevelLayout = (RelativeLayout.LayoutParams) speedHaloLevel
                        .getLayoutParams();
                rescale = 0.19270833333333334 * screenHeight;
                speedHaloLevelLayout.width = (int) rescale;
                speedHaloLevelLayout.height = (int) rescale;
                speedHaloLevel.setLayoutParams(speedHaloLevelLayout);

                TextView bearingValue = (TextView) findViewById(R.id.btw_value);
                scaleText(0, screenHeight, bearingValue);

                TextView bearingLabel = (TextView) findViewById(R.id.btw_label);
                scaleText(2, screenHeight, bearingLabel);


                View gradient = findViewById(R.id.top_grad);
                // speedHaloLevelLayout now holds the bearing halo's params, which match every
                // other halo's size. The top gradient covers the halo, the label and 44 dp; the
                // bottom one covers the same with 4 dp.
                double gradSize = speedHaloLevelLayout.height + speedLabel.getTextSize() + UnitUtils.dpToPx(44, GoTo.this);
                gradient.getLayoutParams().height = (int) gradSize;

                gradient = findViewById(R.id.bottom_grad);
                gradSize = speedHaloLevelLayout.height + speedLabel.getTextSize() + UnitUtils.dpToPx(4, GoTo.this);
                gradient.getLayoutParams().height = (int) gradSize;

            }
        });

        /** Sets the dimensions of the angle-of-error ArcView to extend over pointer view */
        int arcSize = (int) (pointerSize * 1.2);
        // The arc is 1.2 times the pointer, about 721 px at 1920. The size goes both to the view
        // through setLayoutWidth and into its layout params.
        arcView.setLayoutWidth(arcSize);
        ViewGroup.LayoutParams arc_params = arcView.getLayoutParams();
        arcView.getLayoutParams().width = arcSize;
        arc_params.height = arcSize;

        /*** Setup mechanism for ArcView to indicate signal quality */
        arcView.setBackgroundArcColor(0xFF3888C0);
        // The signal label image is 1.06 times the arc, about 764 px at 1920.
        ImageView label = (ImageView) findViewById(R.id.sat_signal_label);
        RelativeLayout.LayoutParams labelLayout = (RelativeLayout.LayoutParams) label
                .getLayoutParams();
        labelLayout.width = (int) (1.06 * arcSize);
        labelLayout.height = (int) (1.06 * arcSize);
        label.setLayoutParams(labelLayout);

    }// End onCreate

    public void onDestroy() {
        super.onDestroy();
        // The walking-man dialog may still be showing.
        dialog.dismiss();
    }

    /**
     * Runs for each GPS fix from the listener registered in onResume. Speed, bearing and the
     * pointer follow every fix; heading, distance, arrival time and remaining time follow only
     * every third fix.
     */
    public void onLocationChanged(Location l) {
        updateCount++;

        myLatitude = l.getLatitude();
        myLongitude = l.getLongitude();
        accuracy = l.getAccuracy();
        l.getAltitude();

        if (altitude == -1000) {
            l.getAltitude();
        }

        float changeDegrees;
        // The arc narrows as accuracy worsens. For example, 0 m gives 180°, 30 m gives 180 − 36 =
        // 144°, and 141 m gives 10.8°; at 142 m or more the formula would fall below 10, so 10° is
        // used instead.
        if (accuracy >= 142) {
            changeDegrees = 10;
        } else {
            changeDegrees = (float) (180 - (accuracy * 180 / (double) 150));
        }
        arcView.setRedAngle(changeDegrees);
        arcView.invalidate();
        double rounder; // Used for rounding floating point numbers to 2
        // decimal places.
        double speed;
        speed = l.getSpeed();
        // Converts m/s to mph to one decimal: 10 m/s × 3600 / 1609.344 = 22.369, ×10 rounds to
        // 224, /10 gives 22.4.
        speed = Math.round(speed * 360000 / 160934.4 * 10);
        speed = speed / (double) 10;
        // Unless imperial is selected, the mph value is discarded and recomputed as km/h, for
        // example 10 m/s × 3.6 = 36.0.
        if (unitSystem != 1) {
            speed = l.getSpeed();
            speed = Math.round(speed * 3.6 * 10);
            speed = speed / (double) 10;
        }

        String s = nf.format(speed);
        heading = l.getBearing();
        heading = Math.round(heading);
        // Rounding can turn 359.6 into 360, which is folded back to 0 so the heading stays within
        // 0–359.
        if (heading == 360) {
            heading = 0;
        }

        // Slower fields refresh only on fixes 3, 6, 9 and so on, which limits how often their text
        // changes.
        if (updateCount % 3 == 0) {
            if (!headingLocked) {
                currentHeadingTextView.setText("" + (int) (heading) + "\u00B0");
            }
            distance = GeoMath.distanceMeters(myLatitude, myLongitude, targetLatitude,
                    targetLongitude);
            // The result is treated as meters. For 2500 m: 250000 / 1609.344 = 155.34, rounded to
            // 155, /100 gives 1.55 miles, which later feeds the time estimate.
            rounder = 100 * distance;
            distanceMiles = Math.round(rounder / 1609.344);
            distanceMiles = distanceMiles / 100;
            if (unitSystem == 1) {
                // Multiplying and dividing by 10000 cancels out, so this is meters to miles
                // rounded to two decimals. Below 0.1 mi, feet come from the rounded miles, so they
                // move in 52.8 ft steps; for example, 120 m becomes 0.07 mi, shown as 370 Ft.
                distance *= 10000;
                distance = distance / 1609.344;
                distance /= 10000;
                distance = Math.round(distance * 100);
                distance /= 100;

                if (distance >= .1) {
                    String d = nf.format(distance);
                    fitText(d, 1);
                    targetDistanceTextView.setText(d);
                    targetDistanceUnits.setText("Mi");
                } else {
                    String d = nf.format(Math.round(distance * 5280));
                    fitText(d, 1);
                    targetDistanceTextView.setText(d);
                    targetDistanceUnits.setText("Ft");
                }

            } else {
                // Meters become km rounded to two decimals, for example 1234 m gives 1.23 Km.
                // Since 0.16 is below the 0.161 threshold, meters are shown in 10 m steps up to
                // about 165 m, for example 150 m shows as 150 m.
                distance /= 1000;
                distance = Math.round(distance * 100);
                distance /= 100;

                if (distance >= .161) {
                    String d = nf.format(distance);
                    fitText(d, 1);
                    targetDistanceTextView.setText(d);
                    targetDistanceUnits.setText("Km");
                } else {
                    String d = nf.format(Math.round(distance * 1000));
                    fitText(d, 1);
                    targetDistanceTextView.setText(d);
                    targetDistanceUnits.setText("m");
                }
            }

            /** Now set the Estimated Time of Arrival and Time Remaining text */
            long millis = new Date().getTime();
            // Hours = miles / mph. For example, 1.55 mi at 10 m/s (22.37 mph) gives 0.0693 h, or
            // about 249,000 ms, so the arrival time is roughly four minutes from now. At zero
            // speed the value is not finite, and the check below then skips it.
            double timeRemainingDouble = distanceMiles / ((360000) * l.getSpeed() / 160934.4);
            long timeRemainingMillis = (long) (timeRemainingDouble * 60 * 60 * 1000);
            Date date = new Date(millis + timeRemainingMillis);

            // A time is shown only while moving; a stationary fix shows dashes in both fields.
            if (((360000) * l.getSpeed() / 160934.4) > 0) {
                String arrivalTime = null;
                try {
                    arrivalTime = timeFormatter.format(date);
                    etaTextView.setText(arrivalTime);
                } catch (IllegalArgumentException e) {
                    Log.i("illegal date format", e.getMessage());
                }
                // Splits the fractional hours into whole hours and minutes. For example, 0.0693 h
                // gives h = 0 and m = 4.16, producing "00h" and "04m" on two lines; 1.5 h gives
                // "01h" and "30m". Hours below 10 get a leading zero.
                int h = (int) timeRemainingDouble; // hours
                double m = (timeRemainingDouble - h) * 60; // minutes
                double seconds = (m - ((int) m)) * 60; // seconds
                String end = String.valueOf(h);
                if (timeRemainingDouble < 10) {
                    end = "0" + end;
                }
                end += "h\n";
                String m_string = String.valueOf((int) m);
                if (m < 10) {
                    m_string = "0" + m_string;
                }
                end += m_string;
                end += "m";
                String s_string = String.valueOf((int) seconds);
                if (seconds < 10) {
                    s_string = "0" + s_string;
                }
                timeRemainingTextView.setText(end);
            } else {
                etaTextView.setText("----");
                timeRemainingTextView.setText("----");
            }
        }
        // Speed text is refitted and updated on every fix, not just every third.
        fitText(s, 0);
        speedTextView.setText(s);
        // The bearing to the target is recomputed from the latest position on every fix and
        // displayed as whole degrees.
        float direction = (float) GeoMath.bearingDegrees(myLatitude, myLongitude,
                targetLatitude, targetLongitude);
        String bearing = (Math.round(direction)) + "\u00B0";
        bearingTextView.setText(bearing);
        float d;
        if (!headingLocked) {

            // Both branches give d = heading − direction. For example, heading 90 and bearing 120
            // give −30, so the pointer turns 30° clockwise; heading 350 and bearing 10 give 340,
            // which shows the same as −20.
            if (direction >= heading) {
                d = Math.abs((direction - heading) % 360) * -1;
            } else {
                d = Math.abs((direction - heading) % 360);
            }
            // Shifting the pair before animating lets the rotation run from the last displayed
            // offset to the new one.
            previousHeading = smoothedHeading;
            smoothedHeading = d;
            animatePointer(smoothedHeading - previousHeading, previousHeading,
                    smoothedHeading);

        }
    } // end onLocationChanged

    @Override
    public void onPause() {
        super.onPause();
        // Stops GPS fixes while paused; onResume registers them again, so updates only arrive
        // while the activity is in the foreground.
        lm.removeUpdates(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lm.removeNmeaListener(nmeaHandler);
        } else {
            // The GpsStatus.NmeaListener overload is looked up by reflection, and any failure to
            // find or invoke it is ignored.
            try {
                Class[] classArgs = new Class[1];
                classArgs[0] = GpsStatus.NmeaListener.class;
                Method method = LocationManager.class.getMethod("removeNmeaListener", classArgs);
                method.invoke(lm, legacyNmeaListener);
            } catch (Exception e) {
            }
        }

    }

    // Shows the walking-man dialog; tapping it dismisses it.
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The dialog's content view is child 0 of its decor view, so a tap anywhere on that
        // content dismisses it.
        dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.walking_man_dialog);
        ViewGroup vg = (ViewGroup) (dialog.getWindow().getDecorView());
        View view = vg.getChildAt(0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    // Starts GPS and NMEA updates and applies the unit preference.
    public void onResume() {
        super.onResume();
        try {
            // Zero minimum time and distance request every fix. A missing location permission
            // raises SecurityException, which is caught here, so then no fixes arrive.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lm.addNmeaListener(nmeaHandler);
            } else {
                // Below API 24, the legacy listener is added through the same reflective lookup
                // used in onPause, with failures ignored.
                try {
                    Class[] classArgs = new Class[1];
                    classArgs[0] = GpsStatus.NmeaListener.class;
                    Method method = LocationManager.class.getMethod("addNmeaListener", classArgs);
                    method.invoke(lm, legacyNmeaListener);
                } catch (Exception e) {
                }
            }

        } catch (SecurityException e) {
        }
        // A missing preference counts as "S.I." and therefore as metric; any other stored value
        // selects imperial.
        if (prefs.getString("unit_pref", "S.I.").equals("S.I.")) {
            unitSystem = 0;
        } else {
            unitSystem = 1;
        }
        TextView speedUnitsView = (TextView) findViewById(R.id.speed_units);
        //the speed and distance unit views need to match the user-defined
        // unit selection
        TextView targetDistanceLabelView = (TextView) findViewById(R.id.target_distance_units);
        // The unit labels are reset to match unitSystem, because onLocationChanged only changes
        // the distance label when it switches between the large and small unit.
        if (unitSystem == 0) {
            speedUnitsView.setText("Km/Hr");
            targetDistanceLabelView.setText("Km");
        } else {
            speedUnitsView.setText("Mi/Hr");
            targetDistanceLabelView.setText("Mi");
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Shown whenever the GPS provider is turned off, since no further fixes will arrive until
        // it is turned back on.
        String enableGPS = getString(R.string.enable_gps);
        Toast.makeText(GoTo.this, enableGPS, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    // Launches a Toast with a description of the button just clicked.
    public void showLabelToast(View view) {
        // Each holder and its label map to the same description; any other id shows a toast with
        // an empty string.
        String s = "";
        switch (view.getId()) {
            case R.id.speed_holder:
                s = getString(R.string.current_speed);
                break;
            case R.id.speed_label:
                s = getString(R.string.current_speed);
                break;
            case R.id.target_distance_holder:
                s = getString(R.string.distance_to_go);
                break;
            case R.id.target_distance_label:
                s = getString(R.string.distance_to_go);
                break;
            case R.id.current_heading_holder:
                s = getString(R.string.your_true_heading_in_deg);
                break;
            case R.id.current_heading_label:
                s = getString(R.string.your_true_heading_in_deg);
                break;
            case R.id.eta_holder:
                s = getString(R.string.estimated_arrival_time);
                break;
            case R.id.eta_label:
                s = getString(R.string.estimated_arrival_time);
                break;
            case R.id.btw_holder:
                s = getString(R.string.bearing_to_waypoint);
                break;
            case R.id.btw_label:
                s = getString(R.string.bearing_to_waypoint);
                break;
            case R.id.time_remaining_holder:
                s = getString(R.string.estimated_time_remain);
                break;
            case R.id.time_remaining_label:
                s = getString(R.string.estimated_time_remain);
                break;

            default:
                break;
        }
        Toast msg = Toast.makeText(GoTo.this, s, Toast.LENGTH_SHORT);
        msg.setGravity(Gravity.CENTER, 0, 0);
        msg.show();
    }

    /**
     * Rotates the pointer about its centre over 800 ms. The offsets are negated, so an offset of
     * −30 ends at +30 (clockwise), and fillAfter keeps the final rotation once the animation ends.
     */
    public void animatePointer(float angle, float startValue, float endValue) {
        View pointer = findViewById(R.id.pointer_view);
        // Swings of more than 180 degrees between consecutive offsets take this branch or the
        // next, which compute different start and end rotations from the plain case.
        if (angle > 180) {
            RotateAnimation ra = new RotateAnimation(-1 * (float) startValue,
                    +360 % (float) (endValue - startValue) - startValue,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            ra.setDuration(800);
            ra.setFillEnabled(true);
            ra.setFillAfter(true);
            pointer.startAnimation(ra);

        } else if (angle < -180) {
            RotateAnimation ra = new RotateAnimation(+360 - (float) (startValue),
                    +(float) (endValue) * -1, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(800);
            ra.setFillEnabled(true);
            ra.setFillAfter(true);
            pointer.startAnimation(ra);

        } else {

            // Offsets within ±180 of each other rotate directly from the previous negated offset
            // to the new one.
            RotateAnimation ra = new RotateAnimation(-1 * (float) startValue,
                    -1 * (float) endValue, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(800);
            ra.setFillEnabled(true);
            ra.setFillAfter(true);
            pointer.startAnimation(ra);
        }
    }


    @TargetApi(24)
    private static class NmeaMessageHandler implements OnNmeaMessageListener {

        /**
         * Held weakly so the listener does not keep a finished activity reachable; once the
         * activity is collected, messages are ignored.
         */
        private WeakReference<GoTo> activityRef;

        public NmeaMessageHandler(GoTo activity) {
            activityRef = new WeakReference<GoTo>(activity);
        }

        @Override
        public void onNmeaMessage(String message, long timestamp) {
            GoTo activity = activityRef.get();
            if (activity == null) return;
            // Only GGA sentences from the GPS or multi-constellation talker are used; everything
            // else returns early.
            if (!message.contains("$GPGGA") && !message.contains("$GNGGA")) {
                return;
            }
            String[] fields = message.split(",");
            // In NMEA GGA sentences, comma field 9 is the antenna altitude above mean sea level,
            // so shorter sentences or an empty field give no update.
            if (fields.length < 10) {
                return;
            }
            String altitude = fields[9];
            if (altitude == null) {
                return;
            } else if (altitude.length() == 0) {
                return;
            }
            try {
                // A value that fails to parse leaves the previous altitude in place.
                activity.altitude = Double.parseDouble(altitude);
            } catch (NumberFormatException nfe) {
            }
        }
    }


    private static class LegacyNmeaListener implements GpsStatus.NmeaListener {

        private WeakReference<GoTo> activityRef;

        public LegacyNmeaListener(GoTo activity) {
            activityRef = new WeakReference<GoTo>(activity);
        }

        @Override
        public void onNmeaReceived(long timestamp, String message) {
            // Same parsing as NmeaMessageHandler, for releases before API 24 where only the
            // GpsStatus listener exists.
            GoTo activity = activityRef.get();
            if (activity == null) return;
            if (!message.contains("$GPGGA") && !message.contains("$GNGGA")) {
                return;
            }
            String[] fields = message.split(",");
            if (fields.length < 10) {
                return;
            }
            String altitude = fields[9];
            if (altitude == null) {
                return;
            } else if (altitude.length() == 0) {
                return;
            }
            try {
                activity.altitude = Double.parseDouble(altitude);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Sizes text to a fraction of the screen height in pixels, converted to dp through
     * UnitUtils.pxToDp; any size other than 0–2 leaves the text unchanged.
     */
    public void scaleText(int size, int screenHeight, TextView textView) {
        double d;
        switch (size) {
            case 0: //Largest
                // For example, 0.0472 × 1920 = 90.6 px before conversion. Every size-0 call uses
                // the same height, so each call stores the same baseTextSize.
                baseTextSize = UnitUtils.pxToDp((float) (0.0472 * screenHeight), GoTo.this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
                break;
            case 1: //Medium
                d = 0.0332 * screenHeight;
                float dPx = UnitUtils.pxToDp((float) d, GoTo.this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dPx);
                break;
            case 2:  // Smallest
                d = .0244 * screenHeight;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UnitUtils.pxToDp((float) d, GoTo.this));
                break;
            default:
                break;
        }
    }

    /**
     * Shrinks long strings so they fit the value circle; only the string's length matters, not its
     * content.
     */
    public void fitText(String s, int fieldNumber) {
        int l = s.length();
        float textSize;
        switch (l) {
            case 1:
                textSize = baseTextSize;
                break;
            case 2:
                textSize = baseTextSize;
                break;
            case 3:
                textSize = baseTextSize;
                break;
            case 4:
                textSize = baseTextSize;
                break;
            case 5:
                // For example, "1,234.5" has 7 characters and gets 0.72 × baseTextSize; one to
                // four characters keep the full size.
                textSize = baseTextSize * 0.9f;
                break;
            case 6:
                textSize = baseTextSize * 0.8f;
                break;
            case 7:
                textSize = baseTextSize * 0.72f;
                break;
            case 8:
                textSize = baseTextSize * 0.64f;
                break;
            case 9:
                textSize = baseTextSize * 0.55f;
                break;
            case 10:
                textSize = baseTextSize * 0.46f;
                break;
            default:
                // Empty strings and strings longer than 10 characters get size 0.
                textSize = 0;
        }
        // Field 0 is the speed text; any other number resizes the distance text.
        switch (fieldNumber) {
            case 0: //speedTextView
                speedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                break;
            default: //targetDistanceTextView
                targetDistanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                break;
        }
    }

}  // <-------- End activity class
