/*
 * Checks MenuScreen as the launcher opens it: which menu the launch_screen_pref preference picks,
 * which screens its buttons or drawn words start and with what position, and how a refused
 * location permission ends in a countdown and finish. launch resolves the manifest's single
 * launcher activity and builds it through Robolectric's full setup.
 */
package com.torlenex.gpsreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** What a user's tap on the launcher icon starts: the manifest's MAIN / LAUNCHER activity. */
    private MenuScreen launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Finding more or fewer than one launcher activity fails here, before any screen is
        // checked.
        assertEquals(1, found.size());
        launcher.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        // The activity is built with the resolved intent, so its action, category and component
        // are those a launcher tap gives.
        return (MenuScreen) Robolectric.buildActivity(MenuScreen.class, launcher).setup().get();
    }

    @Test
    public void launcherOpensTheGlobeMenuAndItsButtonsStartTheScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MenuScreen menu = launch();
        assertNotNull(menu.findViewById(R.id.earth_holder));
        // Without the preference, the globe menu is shown and the animated menu is absent.
        assertNull(menu.findViewById(R.id.animated_menu));

        // Feeds back the result that Main.finish sends, code 54 with a position, which the next
        // starts must carry as rawLat and rawLon.
        menu.onActivityResult(0, 54, new Intent().putExtra("latitude", 12.5).putExtra("longitude", -3.25));
        menu.findViewById(R.id.tools_button).performClick();
        Intent tools = shadowOf(menu).getNextStartedActivity();
        assertEquals(Main.class.getName(), tools.getComponent().getClassName());
        assertEquals(12.5, tools.getDoubleExtra("rawLat", 0), 0);
        menu.findViewById(R.id.nav_button).performClick();
        Intent nav = shadowOf(menu).getNextStartedActivity();
        assertEquals(NavigationHome.class.getName(), nav.getComponent().getClassName());
        assertEquals(-3.25, nav.getDoubleExtra("rawLon", 0), 0);
    }

    private void tap(View view, float x, float y) {
        // A down and an up at the same point, with no move between them, form a tap.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The qualifiers make the screen 360 by 640 dp at xhdpi, which is 720 by 1280 px at 2 px per
     * dp and matches the bitmap below.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void launchScreenPreferenceOneShowsTheAnimatedMenuWhoseWordsOpenTheScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The value "1" selects the animated menu instead of the globe.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("launch_screen_pref", "1").commit();
        MenuScreen menu = launch();
        View animated = menu.findViewById(R.id.animated_menu);
        assertNull(menu.findViewById(R.id.earth_holder));
        Bitmap shown = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        animated.draw(new Canvas(shown));
        // The middles of the words "GPS tools" and "Navigation" on the 720 x 1280 screen.
        assertNotEquals(shown.getPixel(10, 10), shown.getPixel(368, 439));
        assertNotEquals(shown.getPixel(10, 10), shown.getPixel(368, 793));
        // A tap on each word must start its screen; no position extras are checked here.
        tap(animated, 368, 439);
        assertEquals(Main.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(animated, 368, 793);
        assertEquals(NavigationHome.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionThenCancelCountsDownAndFinishes() {
        MenuScreen menu = launch();
        // With the rationale enabled, a denial must bring up the explanation dialog read below.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // The denial is delivered directly, without any permission prompt being shown.
        menu.onRequestPermissionsResult(33, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the rationale starts the countdown to closing the screen.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = menu.findViewById(R.id.core_count_down);
        // After the first idle the counter already reads 9; ten more seconds bring it to 0 and the
        // screen finishes.
        assertEquals("9", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("0", count.getText().toString());
        assertTrue(menu.isFinishing());
    }
}
