/*
 * Drives Main under Robolectric with location permission granted, a recording LocationManager and
 * a scripted Geocoder. setUp builds and resumes one Main, then idles the main looper so the posted
 * fragment work is done. Each test simulates GNSS status, NMEA, fixes or button taps, idles again
 * and reads views or fragments. tearDown pauses the activity and clears the static recordings,
 * purchases and geocoder results, since these outlive a single test.
 */
package com.torlenex.gpsreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.location.Address;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/**
 * Both shadows apply to every test in the class; the reset test reads RecordingLocationManager's
 * command list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeGeocoder.class, RecordingLocationManager.class})
public class GpsToolsTest {
    private Application app;
    private LocationManager lm;
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // AsyncTasks run inline on the calling thread, so a reverse-geocode lookup finishes within
        // the idle that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        lm = app.getSystemService(LocationManager.class);
        // setup runs create, start and resume, so the location and NMEA listeners are registered
        // before any simulation.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // Drains the posted fragment commits, such as the one that shows the no-lock panel.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Stops the signal chart's drawing thread.
        controller.pause();
        // The recorded commands are static, so each test starts from an empty list.
        RecordingLocationManager.commands.clear();
        BillingClient.clearPurchases();
        // An empty list rather than null, so the next test gets no address but no IOException
        // either.
        FakeGeocoder.results = Collections.emptyList();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheSkyPlotCountingSatellitesAndTheNoLockTips() {
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.info_panel) instanceof SatellitePositionFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.sky_chart) instanceof GpsSkyFragment);
        assertEquals(app.getString(R.string.no_lock_details), text(R.id.still_no_lock_tv));
        // Satellite 5 is used in the fix (the eighth argument) and satellite 7 is not, so the
        // count reads 1 used out of 2 seen.
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30f, 45f, 90f, false, false, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 20f, 20f, 200f, false, false, false, false, 0f, false, 0f)
                .build();
        shadowOf(lm).simulateGnssStatus(status);
        shadowOf(Looper.getMainLooper()).idle();
        // The actual text is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(text(R.id.satellite_count), text(R.id.satellite_count).startsWith(app.getString(R.string.satellites_used_in_fix) + ": 1 / 2"));

        // A rebuilt view still counts.
        androidx.fragment.app.Fragment sky = main.getSupportFragmentManager().findFragmentById(R.id.info_panel);
        // Detaching and attaching destroys and rebuilds the fragment's view while the fragment
        // itself lives on.
        main.getSupportFragmentManager().beginTransaction().detach(sky).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(sky).commitNow();
        // One used satellite out of one shows that the rebuilt view, not the old one, receives
        // updates.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 30f, 45f, 90f, false, false, true, false, 0f, false, 0f).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.satellite_count), text(R.id.satellite_count).startsWith(app.getString(R.string.satellites_used_in_fix) + ": 1 / 1"));
    }

    @Test
    public void resetDeletesAndInjectsAidingDataAndShowsBothSteps() {
        main.findViewById(R.id.reset_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder stores provider:command in call order, which must match resetGps's sequence
        // of delete, data injection and time injection.
        assertEquals(java.util.Arrays.asList("gps:delete_aiding_data", "gps:force_xtra_injection", "gps:force_time_injection"),
                RecordingLocationManager.commands);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.panel) instanceof ResetStatusFragment);
        // Five seconds pass so the status panel has shown both steps before their texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // These are the texts expected when resetGps reports both steps as successful.
        assertEquals(app.getString(R.string.a_gps_data_deleted), text(R.id.deleting_status_tv));
        assertEquals(app.getString(R.string.gps_reset_successful), text(R.id.reset_data_tv));
    }

    // Two taps raise Main's reset count to 2, and two seconds pass before the banner's visibility
    // is read.
    private int bannerAfterTwoResets() {
        main.findViewById(R.id.reset_button).performClick();
        main.findViewById(R.id.reset_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main.findViewById(R.id.polaris_banner).getVisibility();
    }

    @Test
    public void theSecondResetShowsTheBannerUntilAPurchaseIsTaken() {
        assertEquals(View.VISIBLE, bannerAfterTwoResets());
        // The first Main is paused so that its listeners are removed before the purchase flow
        // runs.
        controller.pause();
        // Running PurchaseApp after this purchase is recorded must leave the next Main with its
        // banner hidden.
        BillingClient.recordPurchase(new Purchase("6364__gpsresetcom", "token"));
        Robolectric.setupActivity(PurchaseApp.class);
        shadowOf(Looper.getMainLooper()).idle();
        // A new Main is needed because hideBanner is read only in onCreate.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        assertEquals(View.GONE, bannerAfterTwoResets());
    }

    @Test
    public void lockStartsTheForegroundServiceAndUnlockStopsIt() {
        // The lock button shows the lock panel, and that panel's own button then calls
        // Main.onLockGps.
        main.findViewById(R.id.lock_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lock_gps_button).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPSLockerService.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a service instance to check that it goes to the
        // foreground with its notification channel.
        GPSLockerService service = Robolectric.buildService(GPSLockerService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("ds_gps_locker_channel", notification.getChannelId());

        // The unlock button must lead to stopService for the same class.
        main.findViewById(R.id.unlock_gps_button).performClick();
        assertEquals(GPSLockerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nmeaPanelShowsTheLatestSentence() {
        // One GGA sentence passes through Main's NMEA listener into its buffer.
        shadowOf(lm).simulateNmeaMessage("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47", 1L);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.nmea_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.nmea_textview).contains("$GPGGA,123519"));
        // Tapping the text calls onNmeaTextClicked, which empties the panel slot.
        main.findViewById(R.id.nmea_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.panel));
    }

    @Test
    public void aFixPutsItsAddressOnTheMapAndLeavingReturnsThePosition() {
        // A single address line with commas; the test expects it split into lines, with the
        // country shortened.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St, Springfield, United States");
        FakeGeocoder.results = Collections.singletonList(address);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8);
        fix.setLongitude(-89.6);
        fix.setTime(System.currentTimeMillis());
        // The first fix closes the no-lock tips, so the panel slot is empty afterwards.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.panel));
        Marker marker = main.googleMap.markers.get(0);
        // The snippet must end with the formatted address after a closing brace; the part before
        // the brace is not checked.
        assertTrue(marker.getSnippet(), marker.getSnippet().endsWith("}1 Main St\nSpringfield\nU.S.A."));
        assertTrue(main.markerShown);
        TextView shown = main.googleMap.infoWindow.findViewById(R.id.my_address);
        assertEquals("1 Main St\nSpringfield\nU.S.A.", shown.getText().toString());

        // Without a Geocoder the web answer is read as UTF-8.
        FakeGeocoder.results = null;
        FakeWeb.serve("{\"results\":[{\"formatted_address\":\"Rue de l'\u00C9glise, Z\u00FCrich\"}]}");
        // The repeated fix's elapsed time is moved 5 s past the first one, beyond the 1000 ms
        // interval Main requested.
        fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 5_000_000_000L);
        shadowOf(lm).simulateLocation(fix);
        // The first lookup has already finished inline, so Main's status check lets this fix start
        // a second one.
        shadowOf(Looper.getMainLooper()).idle();
        marker = main.googleMap.markers.get(0);
        assertTrue(marker.getSnippet(), marker.getSnippet().endsWith("}Rue de l'\u00C9glise\nZ\u00FCrich"));

        main.finish();
        // finish sets result 54 with the last fix, whose latitude is 39.8; MenuScreen reads this
        // result back.
        assertEquals(54, shadowOf(main).getResultCode());
        assertEquals(39.8, shadowOf(main).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
    }
}
