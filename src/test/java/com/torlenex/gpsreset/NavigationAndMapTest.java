/*
 * Exercises NavigationHome, WaypointManager and MapActivity with location permission, inline
 * AsyncTasks and a magnetometer, and checks the SunTimes and MgrsConverter arithmetic directly.
 * saveWaypoint writes waypoints straight into the shared database and closes it again, and
 * tearDown closes it too so no handle carries into the next test. Positions come from fix(),
 * always with 5 m accuracy and 120 m altitude, and are pushed through the shadow LocationManager.
 * The main looper is then idled before views are read.
 */
package com.torlenex.gpsreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NavigationAndMapTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The background work of AsyncTasks runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A magnetometer, so the compass runs in its default magnet mode.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @After
    public void tearDown() {
        // The handle is static, so leaving it open would carry it into the next test.
        WaypointDatabase.close();
    }

    static void saveWaypoint(Application app, String name, double lat, double lon) {
        android.database.sqlite.SQLiteDatabase db = WaypointDatabase.getDatabase(app);
        // Same schema as CreateLocationActivity's, so either one may create the table first.
        db.execSQL("CREATE TABLE IF NOT EXISTS WAYPOINTS (WaypointName TEXT, Latitude FLOAT, Longitude FLOAT, ALTITUDE FLOAT, TIMESTAMP INTEGER, Address TEXT)");
        ContentValues v = new ContentValues();
        v.put("WaypointName", name);
        v.put("Latitude", lat);
        v.put("Longitude", lon);
        // ALTITUDE and Address are left out and stay NULL, and the timestamp is fixed at 0.
        v.put("TIMESTAMP", 0L);
        db.insert("WAYPOINTS", null, v);
        WaypointDatabase.close();
    }

    /**
     * Speed is in metres per second, the unit Location stores.
     */
    static Location fix(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setAltitude(120);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void navigationHomeShowsTheFixInTheChosenFormatsAndUnits() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("unit_pref", "U.S.").commit();
        // The priority before the screen exists, compared again after the first fix.
        int priority = Process.getThreadPriority(Process.myTid());
        NavigationHome home = Robolectric.buildActivity(NavigationHome.class).setup().get();
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(fix(45.5, -73.5, 10f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(priority, Process.getThreadPriority(Process.myTid()));
        // In the default degrees format the sign stays, and no hemisphere letter is added.
        assertEquals("45.5\u00B0", text(home, R.id.latitude_value));
        assertEquals("-73.5\u00B0", text(home, R.id.longitude_value));
        // 10 m/s × 2.23694 = 22.37 mph, shown to one decimal as 22.4.
        assertEquals("22.4 Mi/Hr", text(home, R.id.speed_value));
        // 120 m ÷ 0.3048 = 393.7 ft, rounded to 394.
        assertEquals("394 Ft", text(home, R.id.altitude_value));
        assertFalse(text(home, R.id.sunrise_text).isEmpty());
        assertFalse(text(home, R.id.sunset_text).isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coordinate_pref", "mgrs").commit();
        NavigationHome mgrs = Robolectric.buildActivity(NavigationHome.class).setup().get();
        shadowOf(lm).simulateLocation(fix(45.5, -73.5, 0f));
        shadowOf(Looper.getMainLooper()).idle();
        // In MGRS mode the whole grid reference appears in the longitude field and must equal
        // MgrsConverter's result for the same point.
        assertEquals(new MgrsConverter().toMgrs(45.5, -73.5), text(mgrs, R.id.longitude_value));
    }

    @Test
    public void aPolarFixFindsTheSunriseAndSunsetMonthsAhead() {
        NavigationHome home = Robolectric.buildActivity(NavigationHome.class).setup().get();
        // 89.9 N is next to the pole, where many days have no sunrise or no sunset at all, yet
        // both texts must still be filled.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(89.9, 0, 0f));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(text(home, R.id.sunrise_text).isEmpty());
        assertFalse(text(home, R.id.sunset_text).isEmpty());
    }

    @Test
    public void sunTimesAndGridReferencesMatchKnownValues() {
        Calendar day = Calendar.getInstance(TimeZone.getDefault());
        // clear removes the current time, leaving only the fields set next, in the default zone.
        day.clear();
        day.set(2024, Calendar.JUNE, 21, 12, 0);
        // Greenwich at the June solstice: sunrise about 03:43 UTC, sunset about 20:21 UTC.
        SunTimes greenwich = new SunTimes(51.4769, 0.0, day.getTime(), 0);
        // Date.UTC counts years from 1900 and months from 0, and the tolerance is three minutes
        // either way.
        assertEquals(Date.UTC(124, 5, 21, 3, 43, 0), greenwich.getSunrise().getTime(), 3 * 60000);
        assertEquals(Date.UTC(124, 5, 21, 20, 21, 0), greenwich.getSunset().getTime(), 3 * 60000);
        // Polar day: no sunset at 80 N in June.
        assertEquals(null, new SunTimes(80, 0, day.getTime(), 0).getSunset());

        // The point on the equator at the prime meridian lies in zone 31, at easting 166021 m and
        // northing 0 m. The vertical layout puts each part on its own line.
        assertEquals("31N\n166021E\n0N", new MgrsConverter().toUtm(0, 0, "vertical"));
        // The same point in MGRS: zone 31N, square AA, then five digits of easting followed by
        // five of northing.
        assertEquals("31NAA6602100000", new MgrsConverter().toMgrs(0, 0));
    }

    @Test
    public void myLocationsListsByNameWithDistanceAndDeletesAfterConfirm() {
        // beta lies 1 degree of longitude east on the equator and Alpha 1 degree north. The
        // manager's position is 0.001 degrees east of the origin.
        saveWaypoint(app, "beta", 0, 1);
        saveWaypoint(app, "Alpha", 1, 0);
        Intent intent = new Intent(app, WaypointManager.class).putExtra("latitude", 0.0).putExtra("longitude", 0.001);
        WaypointManager manager = Robolectric.buildActivity(WaypointManager.class, intent).setup().get();
        ListView list = manager.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Alpha sorts before beta.
        assertEquals("Alpha", ((TextView) first.findViewById(R.id.waypoint_name)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        // beta is 0.999 degrees of longitude east along the equator, about 111.21 km, at a bearing
        // of 90 degrees.
        assertEquals("111.21 Km @90.0\u00B0", ((TextView) second.findViewById(R.id.distance_and_bearing)).getText().toString());

        second.findViewById(R.id.delete_waypoint).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // After the positive button, both the rebuilt list and a fresh database read must drop to
        // one waypoint.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView after = manager.findViewById(R.id.list_view);
        assertEquals(1, after.getAdapter().getCount());
        assertEquals(1, manager.loadWaypoints().length);
    }

    private static GoogleMap mapOf(MapActivity activity) {
        // An array holds the map because the lambda can capture only effectively final locals.
        final GoogleMap[] holder = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map_view)).getMapAsync(m -> holder[0] = m);
        // Idling delivers the async map callback before the holder is read.
        shadowOf(Looper.getMainLooper()).idle();
        return holder[0];
    }

    private static Rect stripShownFor(LinearCompassView compass, float bearing) {
        final Rect[] shown = new Rect[1];
        compass.bearing = bearing;
        // The Canvas subclass records the destination rectangle of the last drawBitmap call
        // instead of drawing.
        compass.onDraw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                shown[0] = new Rect(dst);
            }
        });
        return shown[0];
    }

    @Test
    public void mapShowsWaypointsMeasuresAndSwitchesTileLayers() {
        saveWaypoint(app, "One", 45.6, -73.6);
        saveWaypoint(app, "Two", 45.4, -73.4);
        Intent intent = new Intent(app, MapActivity.class).putExtra("latitude", 45.5).putExtra("longitude", -73.5)
                .putExtra("show_all_waypoints", true);
        // visible attaches the window, so the views get laid out and sized.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup().visible();
        MapActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = mapOf(activity);
        assertNotNull(map);
        int named = 0;
        // Counts only the two named waypoint markers and ignores any other markers on the map.
        for (Marker m : map.markers) if ("One".equals(m.getTitle()) || "Two".equals(m.getTitle())) named++;
        assertEquals(2, named);

        activity.showMeasureTools(activity.findViewById(R.id.measure_holder));
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(45.6, -73.5)));
        shadowOf(Looper.getMainLooper()).idle();
        // The report must be filled once the camera has moved to 45.6, -73.5, 0.1 degrees north of
        // the start.
        assertTrue(text(activity, R.id.distance_report), text(activity, R.id.distance_report).length() > 0);

        // The RoboMenuItem carries only the id, so the handler receives nothing else.
        activity.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.opentopomap));
        // Picking OpenTopoMap must add exactly one tile overlay and show its credits.
        assertEquals(1, map.tileOverlays.size());
        assertTrue(text(activity, R.id.credits).length() > 0);

        // Resuming in magnet mode leaves the main thread's priority as it was.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));

        // A heading west of north shows the same strip however it is signed.
        LinearCompassView compass = activity.findViewById(R.id.linear_compass);
        // 270 and -90 are the same heading, so the drawn strip rectangles must be identical.
        assertEquals(stripShownFor(compass, 270), stripShownFor(compass, -90));

        // The ring still grows when frames come less than 10 ms apart.
        PulsingArrowView arrow = new PulsingArrowView(activity);
        // measure(0, 0) passes unspecified specs, so the view reports its own preferred size.
        arrow.measure(0, 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(arrow.getMeasuredWidth(), arrow.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        // Five frames 8 ms apart, each gap under 10 ms, followed by a final draw.
        for (int frame = 0; frame < 5; frame++) {
            arrow.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
        }
        arrow.draw(canvas);
        // A circleRadius above 0 shows that the ring grew despite the short gaps.
        assertTrue(arrow.circleRadius > 0);
    }
}
