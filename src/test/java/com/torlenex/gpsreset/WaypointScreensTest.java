/*
 * Robolectric tests that drive the waypoint screens end to end: saving a named waypoint,
 * navigating towards one, and finding places by search. Each test writes through the real
 * WaypointDatabase and reads back with countWaypoints, which closes the database again so every
 * later activity reopens it; tearDown closes it as well. FakeGeocoder is installed as a shadow,
 * and its static results choose the search path: a list comes back as geocoder hits, while null
 * sends the search to the web answer that FakeWeb serves. AsyncTasks run inline and the main
 * looper is idled, so results arrive before the asserts.
 */
package com.torlenex.gpsreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class WaypointScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, since the screens under test read location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Runs every AsyncTask on the calling thread, so background work such as a geocoder search
        // finishes during setup() or the next looper idle instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        WaypointDatabase.close();
        // FakeGeocoder.results is static, so it is reset here to keep one test's addresses out of
        // the next.
        FakeGeocoder.results = Collections.emptyList();
    }

    /**
     * Counts rows stored under that exact name and then closes the database; callers must pass the
     * name in its stored, sanitised form.
     */
    static int countWaypoints(Application app, String name) {
        Cursor c = WaypointDatabase.getDatabase(app).rawQuery("SELECT * FROM WAYPOINTS WHERE WaypointName = ?", new String[] {name});
        int n = c.getCount();
        c.close();
        WaypointDatabase.close();
        return n;
    }

    @Test
    public void createLocationSavesANameOnceAndWaitsForAFix() {
        Intent intent = new Intent(app, CreateLocationActivity.class)
                .putExtra("latitude", 45.5).putExtra("longitude", -73.6).putExtra("altitude", 30.0);
        CreateLocationActivity first = Robolectric.buildActivity(CreateLocationActivity.class, intent).setup().get();
        ((TextView) first.findViewById(R.id.waypoint_name)).setText("Camp (North)");
        first.findViewById(R.id.save_waypoint_name_button).performClick();
        assertTrue(first.isFinishing());
        assertEquals(app.getString(R.string.location_saved), ShadowToast.getTextOfLatestToast());
        // Names are sanitised before they are stored: brackets become underscores, so "Camp
        // (North)" is saved as "Camp _North_".
        assertEquals(1, countWaypoints(app, "Camp _North_"));

        CreateLocationActivity second = Robolectric.buildActivity(CreateLocationActivity.class, intent).setup().get();
        // Saving the same name a second time is refused: the activity stays open and the count
        // stays at 1.
        second.saveWaypoint("Camp (North)");
        assertFalse(second.isFinishing());
        assertEquals(1, countWaypoints(app, "Camp _North_"));

        // Without latitude and longitude extras there is no fix, so saving only shows the
        // waiting-for-satellites toast and writes nothing.
        CreateLocationActivity noFix = Robolectric.buildActivity(CreateLocationActivity.class).setup().get();
        noFix.saveWaypoint("Somewhere");
        assertEquals(app.getString(R.string.waiting_for_satellites), ShadowToast.getTextOfLatestToast());
        assertEquals(0, countWaypoints(app, "Somewhere"));
    }

    @Test
    public void goToShowsDistanceBearingAndEtaInTheUnitSetting() {
        // Chooses U.S. units, so distance is shown in miles and speed in mph.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("unit_pref", "U.S.").commit();
        Intent intent = new Intent(app, GoTo.class).putExtra("waypoint_name", "Lake")
                .putExtra("waypoint_lat", 0.0).putExtra("waypoint_lon", 1.1).putExtra("my_lat", 0.0).putExtra("my_lon", 0.1);
        GoTo goTo = Robolectric.buildActivity(GoTo.class, intent).setup().get();
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        // Feeds three fixes at the start point, whose speed of 10 m/s becomes the 22.4 mph shown
        // below, then idles the looper so the location callbacks run.
        for (int i = 0; i < 3; i++) {
            shadowOf(lm).simulateLocation(NavigationAndMapTest.fix(0, 0.1, 10f));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // 1 degree of longitude at the equator: about 69.1 miles, due east.
        assertEquals("69.17", ((TextView) goTo.findViewById(R.id.target_distance_value)).getText().toString());
        assertEquals("Mi", ((TextView) goTo.findViewById(R.id.target_distance_units)).getText().toString());
        // From (0, 0.1) to (0, 1.1) the latitude is unchanged and the longitude grows, so the
        // bearing is due east, 90 degrees.
        assertEquals("90\u00B0", ((TextView) goTo.findViewById(R.id.btw_value)).getText().toString());
        assertEquals("22.4", ((TextView) goTo.findViewById(R.id.speed_value)).getText().toString());
        // ETA is distance over speed: 69.17 mi / 22.4 mph = 3.088 h, which is 3 h and 5.3 min,
        // shown as 03h and 05m on two lines.
        assertEquals("03h\n05m", ((TextView) goTo.findViewById(R.id.time_remaining_value)).getText().toString());
        assertEquals("Lake", ((TextView) goTo.findViewById(R.id.waypoint_target)).getText().toString());

        // The pointer is an arrow pointing up, seen through the mask's hole, and turns a
        // quarter turn clockwise to the east.
        Bitmap arrow = BitmapFactory.decodeResource(app.getResources(), R.drawable.pointer);
        Bitmap mask = BitmapFactory.decodeResource(app.getResources(), R.drawable.pointer_mask);
        // The size is taken from the arrow and used for both bitmaps, so the arrow and the mask
        // must be the same size; a left-edge point of the mask is opaque, and the point a quarter
        // of the way down the centre line is clear in the mask and opaque in the arrow.
        int size = arrow.getWidth();
        assertEquals(0xFF101820, mask.getPixel(size / 8, size / 2));
        assertEquals(0, Color.alpha(mask.getPixel(size / 2, size / 4)));
        assertEquals(255, Color.alpha(arrow.getPixel(size / 2, size / 4)));
        View pointer = goTo.findViewById(R.id.pointer_view);
        Transformation turned = new Transformation();
        // Sampling the animation at 0 and then at 1000 ms carries it to its end state, so the test
        // relies on the turn finishing within a second.
        pointer.getAnimation().getTransformation(0, turned);
        pointer.getAnimation().getTransformation(1000, turned);
        // The arrow tip starts at the top centre (w/2, 0); after a 90-degree clockwise turn about
        // the view's centre it must lie at (w, h/2), within one pixel.
        float[] tip = {pointer.getWidth() / 2f, 0};
        turned.getMatrix().mapPoints(tip);
        assertEquals(pointer.getWidth(), tip[0], 1);
        assertEquals(pointer.getHeight() / 2f, tip[1], 1);
    }

    private static Address address(String line, double lat, double lon) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    @Test
    public void searchListsResultsAndSavesTheTappedOne() {
        // Two geocoder hits; the list puts a header row first, which gives 3 items and makes item
        // 2 Paris, Texas, whose comma is stored as an underscore.
        FakeGeocoder.results = Arrays.asList(address("Paris, France", 48.85, 2.35), address("Paris, Texas", 33.66, -95.55));
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Paris");
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.search_results), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(list).performItemClick(2);
        assertEquals(1, countWaypoints(app, "Paris_ Texas"));
        assertTrue(search.isFinishing());

        // A name already saved asks for another result and stays open.
        SearchableActivity again = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(again.getListView()).performItemClick(2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(again.isFinishing());
        assertEquals(1, countWaypoints(app, "Paris_ Texas"));

        // An empty list, as opposed to null, means no match and ends in the invalid-address toast.
        FakeGeocoder.results = Collections.emptyList();
        Robolectric.buildActivity(SearchableActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.invalid_address), ShadowToast.getTextOfLatestToast());

        // Without a Geocoder the web answer is read as UTF-8.
        FakeGeocoder.results = null;
        // FakeWeb answers with one result in the JSON shape the search reads: formatted_address
        // for the text and geometry.location for lat and lng.
        FakeWeb.serve("{\"results\":[{\"formatted_address\":\"Z\u00FCrich, Schweiz\",\"geometry\":{\"location\":{\"lat\":47.37,\"lng\":8.54}}}]}");
        SearchableActivity web = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView webList = web.getListView();
        // Item 1 is the first hit after the header, and its text must keep the ü intact.
        assertEquals("Z\u00FCrich, Schweiz", ((TextView) webList.getAdapter().getView(1, null, webList).findViewById(R.id.rowlayout)).getText().toString());
    }
}
