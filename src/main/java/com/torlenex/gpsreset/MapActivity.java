/*
 * Shows a full-screen map centred on the device's GPS fix, with an arrow view laid over the map at
 * the user's position, a linear compass strip, a distance-measuring tool, saved waypoint markers
 * and a choice of built-in or tiled base maps. The map arrives asynchronously in onMapReady, so
 * most methods first return when map is null, and compassMarker is created there too. GPS fixes
 * reach onLocationChanged, which stores them in the shared latitude, longitude and myLocation
 * fields and redraws overlays. Sensor events reach onSensorChanged, which turns rotation data into
 * a bearing for the arrow, the compass strip or the map camera, and NMEA listeners feed a separate
 * GGA altitude into the same object. Location, NMEA and sensor listeners are registered in
 * onResume and removed in onPause, and preferences are re-read on every resume.
 */
package com.torlenex.gpsreset;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener,
        SensorEventListener, GoogleMap.InfoWindowAdapter,
        GoogleMap.OnInfoWindowCloseListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener {
    /**
     * Hosted map view; the activity forwards its own lifecycle calls (create, resume, pause,
     * destroy, low memory, save state) to it.
     */
    private MapView mapView;
    /**
     * Null until onMapReady delivers it, so every method that touches the map checks it first.
     */
    private GoogleMap map;
    /**
     * The tile layer added by setMapType for the non-built-in map types; onContextItemSelected
     * removes it before applying any new choice, so layers do not stack.
     */
    private TileOverlay tileOverlay;
    /**
     * Latest known position: set from the launching intent's extras in onCreate, then replaced on
     * every fix in onLocationChanged; null while neither has happened.
     */
    private LatLng myLocation;
    /**
     * Non-null only when the launching intent carried both waypoint coordinates; it selects the
     * camera path that fits both the user and the waypoint on screen.
     */
    private LatLng waypointLatLng;
    /**
     * Pixel point used as the fixed origin of the measuring line; set from display metrics in
     * onCreate and onMapReady and from the map view's own size in CenterOnLayoutRunnable.
     */
    private Point screenCenter;
    /**
     * Becomes true once the camera has been zoomed to the first position, after which fixes only
     * pan the map when auto-centre is on.
     */
    private boolean initialCameraSet = false;
    /**
     * 999 means the intent carried no coordinate; a real latitude lies within ±90, so the value
     * cannot be mistaken for one.
     */
    private double latitudeExtra = 999;
    private double longitudeExtra = 999;
    /**
     * Negative sentinel that addWaypoint forwards unchanged if no fix has arrived yet;
     * onLocationChanged overwrites it with the fix's accuracy.
     */
    private float accuracy = -9999;
    private Projection projection;
    /**
     * Reused two-point list (screen centre, then myLocation) for the reticule measuring line;
     * cleared before each redraw.
     */
    private ArrayList<LatLng> measurePoints;
    /**
     * Line of the draggable two-marker ruler built by toggleMeasureMode; its non-null value also
     * stops refreshOverlays from drawing the reticule line.
     */
    private Polyline measureLine;

    private boolean measuring = false;
    /**
     * 0 shows distances in kilometres, 1 in miles; set from unit_pref in onResume, and unknown
     * preference values leave it as it was.
     */
    private int unitIndex = 0;

    /**
     * "degrees" gives decimal degrees, "degmin" degrees and minutes, and any other value degrees,
     * minutes and seconds, as decided in formatCoordinate.
     */
    private String coordinateFormat = "degrees";
    /**
     * Larger of the display's width and height in pixels; the menu circle's scale factor is
     * derived from it.
     */
    private float screenSize;

    /**
     * Size of the arrow view in pixels (124 dp); updateMarkerPosition subtracts half of it so the
     * view's centre, not its corner, sits on the location.
     */
    private int markerSize;

    /**
     * Display density; the menu animation durations are multiplied by it, so denser screens get
     * longer animations.
     */
    private float density = 1;

    /**
     * Read from the map_animations preference in onResume.
     */
    public boolean animationsEnabled = true;
    private PulsingArrowView compassMarker;

    /**
     * Tile URL templates: the tile provider fills the {z}, {x} and {y} placeholders; note that
     * this one and the USGS template take {y} before {x}.
     */
    private String worldTopoUrl = "http://server.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/{z}/{y}/{x}.png";

    private String openStreetMapUrl = "http://c.tile.openstreetmap.org/{z}/{x}/{y}.png";

    private String cyclOsmUrl = "https://a.tile-cyclosm.openstreetmap.fr/cyclosm/{z}/{x}/{y}.png";

    private String wikimediaUrl = "https://maps.wikimedia.org/osm-intl/{z}/{x}/{y}.png";

    private String openTopoMapUrl = "https://a.tile.opentopomap.org/{z}/{x}/{y}.png";

    /**
     * Unlike the others this is a WMS query that stops at BBOX=, so a bounding box must be
     * appended; setMapType hands it to WmsTileProvider for that reason.
     */
    private String toporamaUrl = "http://wms.ess-ws.nrcan.gc.ca/wms/toporama_en?REQUEST=GetMap&SERVICE=wms&VERSION=1.1.1&SRS=epsg:4269&BBOX=";

    private String usgsTopoUrl = "https://basemap.nationalmap.gov/arcgis/rest/services/USGSTopo/MapServer/tile/{z}/{y}/{x}";

    private LocationManager locationManager;
    /**
     * elapsedRealtime in ms of the last sensor-driven camera rotation; onSensorChanged rotates the
     * map at most once per 1500 ms after it.
     */
    private long lastCameraUpdate = 0;
    /**
     * Low-pass filtered accelerometer and magnetometer readings; each stays null until its
     * sensor's first event, and the bearing is computed only once both are set.
     */
    public float[] gravity;
    public float[] geomagnetic;

    /**
     * Index 1 holds the current azimuth in radians, kept in 0..2π; index 0 receives that value at
     * the end of each bearing update.
     */
    public Float[] smoothedOrientation = new Float[2];
    public SensorManager sensorManager;
    public Sensor accelerometer, magnetometer;
    private Sensor rotationSensor;
    private boolean rotationSensorActive = false;
    /**
     * Raw rotation-vector values, replaced by a copy of each TYPE_ROTATION_VECTOR event.
     */
    public float[] rotationVector = new float[5];
    /**
     * Weight of each new sample in lowPassFilter: a reading moves the filtered value 9 % of the
     * way toward itself.
     */
    public float filterAlpha = 0.09f;
    /**
     * 999 until the first fix; the sensor code tests latitude < 100 to mean that a position is
     * known.
     */
    public double latitude = 999;
    public double longitude = 999;
    /**
     * Altitude passed to GeomagneticField when the declination is computed; filled in by
     * onLocationChanged.
     */
    public double gpsAltitude = -1000;
    /**
     * "trueheading" adds magneticDeclination to the sensor azimuth once a fix is known; any other
     * value shows the magnetic heading.
     */
    public String headingMode = "trueheading";
    /**
     * Declination in whole degrees, computed once in onSensorChanged from the first known
     * position.
     */
    public float magneticDeclination = 0f;
    public boolean declinationComputed = false;
    /**
     * "Magnet" drives the compass from sensors, "GPS" from the fix's bearing; onResume forces
     * "GPS" on devices without a magnetometer.
     */
    public String compassControl = "Magnet";
    private boolean hasMagnetometer = false;
    private int orientationMode = 0; // 0 = N-up, 1 = dynamic
    private boolean autoCenter = false;
    /**
     * elapsedRealtime of the last GPS-bearing camera rotation; throttles those rotations to one
     * per 1500 ms.
     */
    private long lastBearingUpdate = 0;
    /**
     * When true the zoom controls stay hidden, including after the menu closes.
     */
    private boolean hideZoomButtons = false;
    private TextView distanceReport;
    public Handler handler;
    /**
     * Pending sensor-registration runnable posted from onResume; onDestroy removes it from the
     * handler if it has not run yet.
     */
    private SensorRegistrar sensorRegistrar;

    /**
     * Only one of the two NMEA listeners is created in onCreate: this one on SDK 24 and later, the
     * legacy one below that.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Api24NmeaListener nmeaListener;

    private LegacyNmeaListener legacyNmeaListener;



    /**
     * Altitude parsed from GGA sentences by the NMEA listeners; -1000 means none yet, and once set
     * onLocationChanged prefers it to the fix's own altitude.
     */
    public double altitude = -1000;
    /**
     * Waypoint passed in by the launching intent; 999 means absent, and name and date are filled
     * only when both coordinates are present.
     */
    private double waypointLatitude = 999;
    private double waypointLongitude = 999;
    private String waypointName = "";
    private String waypointDate = "";

    /**
     * Empty until WaypointLoadTask returns the stored waypoints; showHideMarkers rebuilds markers
     * from it.
     */
    private Waypoint[] waypoints;

    /**
     * From the show_all_waypoints extra; when true onMapReady starts the database load.
     */
    private boolean showAllWaypoints = false;

    /**
     * Draggable end markers of the two-marker ruler; the drag callbacks read their positions.
     */
    private Marker measureStartMarker, measureEndMarker;
    /**
     * Reticule measuring line from the screen centre to myLocation, redrawn by refreshOverlays on
     * every camera change and fix.
     */
    private Polyline measureLineOverlay;

    private LinearCompassView compassView;


    /**
     * Markers for all stored waypoints; created in onMapReady only when showAllWaypoints is set.
     */
    private ArrayList<Marker> waypointMarkers;

    /**
     * Last field model built for the declination computation.
     */
    public GeomagneticField geomagneticField;



    /**
     * The two-marker ruler, used when no location is known (see showMeasureTools). The first call
     * draws a red line from the screen center to a point 100 dp to its right, with markers at both
     * ends. The drag callbacks onMarkerDrag and onMarkerDragEnd then keep the line and the distance in step. The
     * second call removes the line, both markers and any reticule line.
     */
    public void toggleMeasureMode() {
        // First call: switch measuring on and lay out the ruler.
        if (measuring == false) {
            measuring = true;
            TextView distanceView = findViewById(R.id.distance_report);
            distanceView.setVisibility(View.VISIBLE);
            animateMenu(findViewById(R.id.menu_button), false);


            // Returns with the flag set and the distance view shown but no ruler drawn when the
            // map is not ready yet.
            if (map == null) return;
            Projection projection = map.getProjection();

            // Construct line from center of screen
            int xOffset = UnitUtils.dpToPx(100, this);
            // The second end point is screenCenter shifted right by 100 dp, e.g. 200 px on a
            // density-2 screen, so the ruler starts horizontal.
            Point p = new Point(screenCenter.x + xOffset, screenCenter.y);
            // Both screen points are converted to map coordinates with the current projection, so
            // the ruler's length in metres depends on the zoom level.
            LatLng centerTap = projection.fromScreenLocation(screenCenter);
            LatLng offsetTap = projection.fromScreenLocation(p);

            // Draw the line as an overlay on the map
            PolylineOptions lineOptions = new PolylineOptions();
            lineOptions.color(Color.RED);
            lineOptions.add(centerTap, offsetTap);
            lineOptions.width((float) UnitUtils.dpToPx(3, this));

            // Kept in measureLine so the drag callbacks can move its points and the off branch can
            // remove it.
            measureLine = map.addPolyline(lineOptions);

            // Initial distance between the two ends, shown in the user's units below.
            double distance = GeoMath.distanceMeters(centerTap.latitude, centerTap.longitude, offsetTap.latitude, offsetTap.longitude);

            // Create start and end markers
            MarkerOptions startMarker = new MarkerOptions();
            startMarker.position(centerTap);
            // Draggable, so the map reports drags of this marker to onMarkerDrag and
            // onMarkerDragEnd.
            startMarker.draggable(true);
            measureStartMarker = map.addMarker(startMarker); // Add initial marker

            MarkerOptions endMarker = new MarkerOptions();
            endMarker.position(offsetTap);
            endMarker.draggable(true);
            measureEndMarker = map.addMarker(endMarker); // Add initial marker


            // Create string to display distance measurement

            String distanceString;
            // unitIndex 0 shows kilometres and 1 shows miles; the same choice is repeated in the
            // drag callbacks and refreshOverlays.
            if (unitIndex == 0) {
                distanceString = UnitUtils.metersToKilometers(distance) + " Km";
            } else {
                distanceString = UnitUtils.metersToMiles(distance) + " Mi";
            }

            distanceView.setText(distanceString);

            // Title-less dialog showing the measuring instructions layout.
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.measure_dialog_layout);
            // The first child of the dialog's decor view receives the click listener, so a tap
            // anywhere on the content dismisses the dialog.
            ViewGroup vg = (ViewGroup) dialog.getWindow().getDecorView();
            View v = vg.getChildAt(0);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            // Second call: switch measuring off and remove every measuring overlay, the reticule
            // line included, nulling each reference so the next call starts fresh.
            measuring = false;
            TextView distanceView = findViewById(R.id.distance_report);
            distanceView.setText("");
            distanceView.setVisibility(View.GONE);
            if (measureLineOverlay != null) {
                measureLineOverlay.remove();
                measureLineOverlay = null;
            }
            if (measureLine != null) {
                measureLine.remove();
                measureLine = null;
            }
            if (measureStartMarker != null) {
                measureStartMarker.remove();
                measureStartMarker = null;
            }

            if (measureEndMarker != null) {
                measureEndMarker.remove();
                measureEndMarker = null;
            }


            // Closes the floating menu the button was pressed from.
            animateMenu(findViewById(R.id.menu_button), false);
        }
    }

    /**
     * Opens the waypoint-creation screen with the current position; before any fix these extras
     * carry the 999, -9999 and -1000 sentinels.
     */
    public void addWaypoint(View v) {
        View menuButton = findViewById(R.id.menu_button);
        animateMenu(menuButton, false);
        Intent addWaypoint = new Intent(this, CreateLocationActivity.class);
        addWaypoint.putExtra("latitude", latitude);
        addWaypoint.putExtra("longitude", longitude);
        addWaypoint.putExtra("accuracy", accuracy);
        addWaypoint.putExtra("altitude", altitude);
        startActivity(addWaypoint);
    }

    /**
     * Toggles auto-centring and persists it with commit, which writes synchronously, so onResume
     * reads the new value next time.
     */
    public void autoCenterMap(View view) {
        if (!autoCenter) {
            autoCenter = true;
        } else {
            autoCenter = false;
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("auto_center", autoCenter).commit();
        View menuButton = findViewById(R.id.menu_button);
        animateMenu(menuButton, false);
    }

    /**
     * Pans to the user's position, doing nothing before the map or a position exists.
     */
    public void centerMap(View v) {
        if (map == null || myLocation == null) return;

        map.animateCamera(CameraUpdateFactory.newLatLng(myLocation));
        // Replaces the map's move listener with one that skips the first move event and then
        // installs a listener that refreshes overlays on each later move, as onMapReady's did.
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        refreshOverlays();
                    }
                });
            }
        });
    }

    // Measuring marker is being dragged
    @Override
    public void onMarkerDrag(Marker arg0) {
        // Drag callback for the ruler markers; it does nothing unless all three ruler objects
        // exist, so drags of waypoint markers are ignored.
        if (map == null) return;
        if (measureLine == null || measureStartMarker == null || measureEndMarker == null) return;

        // Redraw line overlay after drag marker overlay position updates
        measureLine.getPoints().clear();
        // A new two-point list from the markers' current positions replaces the line's points, so
        // the line follows the marker being dragged.
        ArrayList<LatLng> pointList = new ArrayList<LatLng>();
        pointList.add(measureStartMarker.getPosition());
        pointList.add(measureEndMarker.getPosition());
        measureLine.setPoints(pointList);

        // Calculate and display distance between markers
        double distance = GeoMath.distanceMeters(measureStartMarker.getPosition().latitude, measureStartMarker.getPosition().longitude, measureEndMarker.getPosition().latitude, measureEndMarker.getPosition().longitude);
        // Distance between the two marker positions, formatted in the chosen unit.
        String distanceString;
        if (unitIndex == 0) {
            distanceString = UnitUtils.metersToKilometers(distance) + " Km";
        } else {
            distanceString = UnitUtils.metersToMiles(distance) + " Mi";
        }

        distanceReport.setText(distanceString);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles a pick from the map-layers menu; the selection is ignored while the map is
        // missing.
        if (map == null) return true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // The previous tile layer is removed first so a new layer or built-in type is not drawn
        // under stale tiles.
        if (tileOverlay != null) {
            tileOverlay.remove();
        }

        // Stored map_type codes 1, 3 and 4 equal the map library's NORMAL, TERRAIN and HYBRID
        // constants, which onMapReady passes straight to map.setMapType; 5 and above are tiled
        // layers.
        switch (item.getItemId()) {

            case R.id.google_map:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                prefs.edit().putInt("map_type", 1).commit();
                // -1 falls to updateCredits' default case and clears the attribution text for
                // built-in maps.
                updateCredits(-1);
                return true;

            case R.id.google_map_terrain:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                prefs.edit().putInt("map_type", 3).commit();
                updateCredits(-1);
                return true;

            case R.id.google_map_satellite:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                prefs.edit().putInt("map_type", 4).commit();
                updateCredits(-1);
                return true;

            case R.id.worldtopomap:
                // setMapType sets the credits itself, so these cases only save the code.
                setMapType(5);
                prefs.edit().putInt("map_type", 5).commit();
                return true;

            case R.id.openstreetmap:
                setMapType(6);
                prefs.edit().putInt("map_type", 6).commit();
                return true;

            case R.id.hikebikemap:
                setMapType(7);
                prefs.edit().putInt("map_type", 7).commit();
                return true;

            case R.id.opentopomap:
                setMapType(9);
                prefs.edit().putInt("map_type", 9).commit();
                return true;

            case R.id.canada_toporama:
                setMapType(10);
                prefs.edit().putInt("map_type", 10).commit();
                return true;

            case R.id.usgs:
                setMapType(11);
                prefs.edit().putInt("map_type", 11).commit();
                return true;


            default:
                return (super.onContextItemSelected(item));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.map_activity_layout);

        distanceReport = findViewById(R.id.distance_report);
        compassView = findViewById(R.id.linear_compass);

        // Metrics of the whole display, used for a first screen centre and for screenSize and
        // density.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // A first estimate from the full display metrics. CenterOnLayoutRunnable and onMapReady
        // replace it later.
        screenCenter = new Point(screenWidth / 2, screenHeight / 2);
        measurePoints = new ArrayList<LatLng>();

        smoothedOrientation[0] = 0f;
        smoothedOrientation[1] = 0f;

        // Get the SensorManager and the sensors used by the compass.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The accelerometer and magnetometer feed the fallback bearing computation in
        // onSensorChanged.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // The rotation-vector sensor is fetched only when NavigationHome reports one, leaving
        // rotationSensor null otherwise.
        if (NavigationHome.hasRotationVectorSensor(this)) {
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        if (magnetometer != null) hasMagnetometer = true;

        // Lets the layers button open the menu inflated in onCreateContextMenu; showMapLayersMenu
        // triggers it.
        registerForContextMenu(findViewById(R.id.map_layers_button));

        Intent passedInIntent = getIntent();

        // Missing extras default to 999, the "no value" sentinel tested throughout.
        latitudeExtra = passedInIntent.getDoubleExtra("latitude", 999);
        longitudeExtra = passedInIntent.getDoubleExtra("longitude", 999);
        waypointLatitude = passedInIntent.getDoubleExtra("waypoint_latitude", 999);
        waypointLongitude = passedInIntent.getDoubleExtra("waypoint_longitude", 999);
        passedInIntent.getBooleanExtra("show_waypoint", false);
        showAllWaypoints = passedInIntent.getBooleanExtra("show_all_waypoints", false);

        // Empty array until the database load finishes, so loops over waypoints run zero times
        // before then.
        waypoints = new Waypoint[0];

        // Waypoint data is read only when both coordinates are present; otherwise waypointLatLng
        // stays null.
        if (waypointLatitude != 999 && waypointLongitude != 999) {
            waypointLatLng = new LatLng(waypointLatitude, waypointLongitude);
            waypointName = passedInIntent.getStringExtra("waypoint_name");
            // A missing waypoint_date gives 0, which formats as the start of the epoch.
            long waypointTimestamp = passedInIntent.getLongExtra("waypoint_date", 0);
            Date waypointDateObj = new Date(waypointTimestamp);
            DateFormat df = DateFormat.getDateTimeInstance();
            waypointDate = df.format(waypointDateObj);
        }

        // Only the latitude extra is tested; a passed latitude seeds myLocation before any fix
        // arrives.
        if (latitudeExtra != 999) {
            myLocation = new LatLng(latitudeExtra, longitudeExtra);
        }


        markerSize = UnitUtils.dpToPx(124, this);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // SDK 24 introduced OnNmeaMessageListener; older versions use the GpsStatus listener.
        if (Build.VERSION.SDK_INT >= 24) {
            nmeaListener = new Api24NmeaListener(this);
        } else {
            legacyNmeaListener = new LegacyNmeaListener(this);
        }

        // The larger dimension is taken so the menu circle covers the screen in either
        // orientation.
        screenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        density = metrics.density;

        mapView = findViewById(R.id.map_view);
        // MapView needs the saved state forwarded before requesting the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // Posted runnables run after the first layout pass, when the map view's real width and
        // height are known.
        mapView.post(new CenterOnLayoutRunnable(this));

        // super.onCreate is called last, after the window and content setup above.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.map_activity_context_menu, menu);
    }

    @Override
    public void onDestroy() {
        // mapView.onDestroy is wrapped so a NullPointerException thrown inside it does not stop
        // the rest of teardown.
        if (mapView != null) {
            try {
                mapView.onDestroy();
            } catch (NullPointerException e) {
                // Nothing will be done;  This is an ignorable error.
            }
        }
        // Drops the pending sensor registration so it cannot run after the activity is gone.
        if (handler != null && sensorRegistrar != null) {
            handler.removeCallbacks(sensorRegistrar, null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        View menuButton = findViewById(R.id.menu_button);
        if (menuButton == null) {
            return (super.onKeyDown(keyCode, event));
        } else if (((String) menuButton.getTag()).equals("showing")) {
            animateMenu(menuButton, false);
            return true;
        } else {
            return (super.onKeyDown(keyCode, event));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix in the shared fields read by the sensor code, addWaypoint and the
        // measuring line.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // An altitude parsed from NMEA, once present, is used instead of the fix's own altitude.
        if (altitude != -1000) {
            gpsAltitude = altitude;
        } else {
            gpsAltitude = location.getAltitude();
        }
        accuracy = location.getAccuracy();
        myLocation = new LatLng(latitude, longitude);
        // Direction of travel in degrees, used when the compass is GPS-driven.
        float locationBearing = location.getBearing();
        // elapsedRealtime is monotonic, so the throttle below is not upset by wall-clock changes.
        long now = SystemClock.elapsedRealtime();


        // ------------------------------------------- Move map to my location ----------------------------------------------------------

        refreshOverlays(); // This will reset compass marker and draw a line if measuring

        if (map == null) return;
        // Immediately zoom and center with the first location fix
        if (!initialCameraSet) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // Default 1 is the built-in normal map.
            int previousMapType = prefs.getInt("map_type", 1);
            LatLng movingTo = myLocation;
            int zoom = 12;

            // The Canada Toporama map only covers Canada
            if (waypointLatLng == null) {
                // With the Toporama layer saved and no waypoint, a position outside Canada sends
                // the camera to a point in Canada at zoom 4 and explains why.
                if (previousMapType == 10) {
                    if (!isInCanada(movingTo.latitude, movingTo.longitude)) {
                        movingTo = new LatLng(51.179513, -97.993014);
                        zoom = 4;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setTitle(getString(R.string.location_info));
                        builder.setMessage(getString(R.string.choose_another_map));
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(movingTo, zoom));
            } else {
                // Bounds built from the user's position and extended by the waypoint, so the
                // camera fits both.
                LatLngBounds bounds = new LatLngBounds(movingTo, movingTo).including(waypointLatLng);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeight = metrics.heightPixels;
                int screenWidth = metrics.widthPixels;

                // Place waypoint marker
                String latitudeLabel = getString(R.string.lat_abbrev);
                String longitudeLabel = getString(R.string.lon_abbrev);
                // '}' separates the coordinate lines from the date. getInfoContents splits on the first
                // '}', so nothing before it may contain one.
                String markerSnippet = formatCoordinate(waypointLatitude, latitudeLabel + ": ") + "\n" + formatCoordinate(waypointLongitude, longitudeLabel + ": ") + "}" + waypointDate;

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title(waypointName);
                markerOptions.position(waypointLatLng);
                markerOptions.snippet(markerSnippet);
                Marker marker = map.addMarker(markerOptions);
                marker.setTitle(waypointName);
                marker.setSnippet(markerSnippet);
                // Opens the info window built by getInfoContents from the snippet.
                marker.showInfoWindow();

                int markerHeightPadding = UnitUtils.dpToPx(100, this);
                // Explicit width and height are passed because this variant does not need the map
                // to be laid out; 100 dp of padding keeps the marker and its window off the edge.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, markerHeightPadding));
            }
            initialCameraSet = true;
        } else {
            // After the first fix the camera follows the user only when auto-centre is on.
            if (autoCenter) {
                map.animateCamera(CameraUpdateFactory.newLatLng(myLocation));
            }
        }
        // GPS-driven compass: the fix's bearing sets either the camera or the arrow.
        if (compassControl.equals("GPS")) {
            if (orientationMode == 1) {
                // Rotates the map at most once per 1500 ms, e.g. fixes at t, t+1000 and t+1600 ms
                // rotate it at t and t+1600 only.
                if (now - lastBearingUpdate > 1500) {
                    CameraPosition.Builder b = new CameraPosition.Builder(map.getCameraPosition());
                    b.bearing(locationBearing);
                    // Stops the running camera animation so the new bearing starts at once.
                    map.stopAnimation();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(b.build()));
                    lastBearingUpdate = now;
                    // With the map rotated to the bearing the arrow points straight up.
                    if (compassMarker != null) compassMarker.setHeading(0f);
                }
            } else {
                if (compassMarker != null) {
                    compassMarker.setHeading(locationBearing);
                }
            }
            // The strip reads its public bearing field when it redraws, so invalidate follows the
            // assignment.
            compassView.bearing = locationBearing;
            compassView.invalidate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        // Removes this listener from every sensor, whichever registration path was used.
        sensorManager.unregisterListener(this);
        if (locationManager != null) {
            locationManager.removeUpdates(this);

            // The same SDK test as onCreate picks which listener object to remove.
            if (Build.VERSION.SDK_INT >= 24) {
                locationManager.removeNmeaListener(nmeaListener);
            } else {
                try {
                    // The legacy removeNmeaListener overload is looked up by reflection with the
                    // GpsStatus.NmeaListener parameter type; any failure is ignored and pausing
                    // continues.
                    Class[] classParams = new Class[1];
                    classParams[0] = GpsStatus.NmeaListener.class;
                    Method dynamicMethod = LocationManager.class.getMethod("removeNmeaListener", classParams);
                    Object[] argList = new Object[1];
                    argList[0] = legacyNmeaListener;
                    dynamicMethod.invoke(locationManager, argList);
                } catch (Exception e) {

                }
            }
        }
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Warns once after creation when no connected network exists, as the map needs one; the
        // dialog only informs.
        if (!isNetworkConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.enable_network);
            builder.setMessage(R.string.internet_required);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    @Override
    public void onResume() {
        // Restarts the listeners removed in onPause and re-reads every preference, so changes made
        // in settings apply on return.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        if (locationManager != null) {
            try {
                // Minimum time and distance 0 ask for every GPS fix; a SecurityException, such as
                // when location permission is missing, is caught and skips both registrations.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

                if (Build.VERSION.SDK_INT >= 24) {
                    locationManager.addNmeaListener(nmeaListener);
                } else {
                    try {
                        Class[] classParams = new Class[1];
                        classParams[0] = GpsStatus.NmeaListener.class;
                        // Reflective mirror of the removal in onPause; failures are ignored.
                        Method dynamicMethod = LocationManager.class.getMethod("addNmeaListener", classParams);
                        Object[] argList = new Object[1];
                        argList[0] = legacyNmeaListener;
                        dynamicMethod.invoke(locationManager, argList);
                    } catch (Exception e) {

                    }
                }
            } catch (SecurityException e) {

            }
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // Get unit preference
        String units = sharedPrefs.getString("unit_pref", "S.I.");
        // Only "S.I." and "U.S." change unitIndex; any other value keeps the previous one.
        if (units.equals("S.I.")) {
            unitIndex = 0;
        } else if (units.equals("U.S.")) {
            unitIndex = 1;
        }

        // Coordinate format preference
        coordinateFormat = sharedPrefs.getString("coordinate_pref", "degrees");

        // Hide zoom buttons pref
        hideZoomButtons = sharedPrefs.getBoolean("hide_zoom_buttons", false);
        // Zoom controls are shown again only when the GPS button is visible, meaning the menu is
        // closed.
        if (hideZoomButtons) {
            View zoomHolder = findViewById(R.id.zoom_holder);
            zoomHolder.setVisibility(View.GONE);
        } else if (findViewById(R.id.gps_button).getVisibility() == View.VISIBLE) {
            // The open menu hides these too, and shows them again when it closes.
            findViewById(R.id.zoom_holder).setVisibility(View.VISIBLE);
        }

        // Compass control type
        compassControl = sharedPrefs.getString("compass_control_pref", "Magnet");

        // if magnetometer is not supported, force GPS control
        if (!hasMagnetometer) {
            // Without a magnetometer the sensor path cannot run, whatever the preference says.
            compassControl = "GPS";
        }

        // Auto center preference
        autoCenter = sharedPrefs.getBoolean("auto_center", false);

        // Map animations
        animationsEnabled = sharedPrefs.getBoolean("map_animations", true);

        // Orientation preference
        String mode = sharedPrefs.getString("map_orientation", "northup");
        // North-up mode also turns the camera back to bearing 0, since a previous dynamic session
        // may have rotated it.
        if (mode.equals("northup")) {
            orientationMode = 0;

            // Only try to align N and lock it if the Map object exists.
            if (map != null) {
                // Reset the map bearing to north
                CameraPosition.Builder newCamPos = new CameraPosition.Builder(map.getCameraPosition());
                newCamPos.bearing(0);
                CameraPosition camPosition = newCamPos.build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(camPosition));
            }
        } else {
            // Dynamic mode rotates the map instead, so the arrow is set to point up.
            orientationMode = 1;
            if (compassMarker != null) compassMarker.setHeading(0f);
        }


        // Sensor listeners are registered only for magnet control; GPS control drops them so
        // onSensorChanged cannot overwrite the GPS bearing.
        if (compassControl.equals("Magnet")) {
            // Below SDK 12 registration happens inline; later versions go through SensorRegistrar.
            if (Build.VERSION.SDK_INT < 12) {
                if (!NavigationHome.hasRotationVectorSensor(this)) {
                    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                    sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
                } else {
                    // registerListener returns false when it cannot register; that result decides
                    // which branch onSensorChanged uses.
                    rotationSensorActive = sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_FASTEST);
                    if (!rotationSensorActive) { // Fall back to the accelerometer and magnetometer
                        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
                    }
                }
            } else {
                // Register the sensor listeners from a runnable posted to a handler.
                handler = new Handler();
                // A new handler and registrar are made on each resume; a delay of 0 runs the
                // registration on a later pass of the main thread's message loop.
                sensorRegistrar = new SensorRegistrar(this);
                handler.postDelayed(sensorRegistrar, 0);

            }
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Nothing will be done here if compassMarker is null.
        if (compassMarker == null) return;

        long now = SystemClock.elapsedRealtime();

        // Computes the declination once, after the first fix makes latitude a real value below
        // 100.
        if (latitude < 100 && !declinationComputed) {
            // Compute the magnetic declination once a location is known.
            long timestamp = (new Date()).getTime();
            geomagneticField = new GeomagneticField((float) latitude, (float) longitude, (float) gpsAltitude, timestamp);
            // Rounded to whole degrees, e.g. -13.6 becomes -14.
            magneticDeclination = Math.round(geomagneticField.getDeclination());
            declinationComputed = true;
        }

        // Taken only when the rotation-vector sensor exists and registered; each event of that
        // type replaces the stored vector.
        if (rotationSensor != null && rotationSensorActive) {
            // Collect rawRotation data
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                rotationVector = event.values.clone();
            }

            if (rotationVector != null) {
                // Calculate compass bearing
                float[] adjustedGravityData = new float[16];
                float[] mOrientation = new float[3];
                // A 16-element array is requested as a 4x4 matrix; getOrientation accepts that
                // size.
                SensorManager.getRotationMatrixFromVector(adjustedGravityData, rotationVector);
                SensorManager.getOrientation(adjustedGravityData, mOrientation);


                // Index 0 of the orientation array is the azimuth in radians, in -π..π.
                smoothedOrientation[1] = mOrientation[0];

                // change azimuth from -pi -> +pi to 0 -> 2pi
                if (smoothedOrientation[1] < 0) {
                    // E.g. -π/2 becomes 3π/2, which later prints as 270°.
                    smoothedOrientation[1] = (float) (smoothedOrientation[1] + 2 * Math.PI);
                }

                if (orientationMode == 0) {

                    // Without a location fix (latitude 999) no declination is applied
                    if (!headingMode.equals("trueheading") || latitude > 100) {
                        // Radians to degrees, e.g. 1.5708 rad gives 90; this magnetic branch also
                        // covers true-heading mode before a fix.
                        float bearing = (float) (180 * smoothedOrientation[1] / Math.PI);
                        compassMarker.setHeading(bearing);
                        compassView.bearing = bearing;
                    } else if (headingMode.equals("trueheading") && latitude < 100) {
                        // True heading: magnetic azimuth plus declination, e.g. 90 + (-14) = 76.
                        float bearing = (float) (180 * smoothedOrientation[1] / Math.PI + magneticDeclination);
                        compassMarker.setHeading(bearing);
                        compassView.bearing = bearing;
                    }
                } else {
                    // The map itself rotates, so the marker arrow points straight up.
                    compassMarker.setHeading(0f);

                    // Wait until the map is open before adjusting the map bearing.
                    if (map != null) {


                        // Same two heading choices as north-up mode, but the bearing rotates the
                        // camera.
                        if (!headingMode.equals("trueheading") || latitude > 100) {
                            float bearing = (float) (180 * smoothedOrientation[1] / Math.PI);
                            // The camera turns at most once per 1500 ms, while the strip below
                            // updates on every event.
                            if (now - lastCameraUpdate > 1500) {
                                CameraPosition.Builder b = new CameraPosition.Builder(map.getCameraPosition());
                                b.bearing(bearing);
                                // Cancels the current camera animation so the new one starts from
                                // where the map is.
                                map.stopAnimation();
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(b.build()));
                                lastCameraUpdate = now;
                            }
                            compassView.bearing = bearing;
                        } else if (headingMode.equals("trueheading") && latitude < 100) {
                            float bearing = (float) (180 * smoothedOrientation[1] / Math.PI + magneticDeclination);

                            if (now - lastCameraUpdate > 1500) {
                                CameraPosition.Builder b = new CameraPosition.Builder(map.getCameraPosition());
                                b.bearing(bearing);
                                map.stopAnimation();
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(b.build()));
                                lastCameraUpdate = now;
                            }
                            compassView.bearing = bearing;
                        }
                    }
                }
                // Redraws the strip with the bearing set above.
                compassView.invalidate();
                // Saves the current azimuth in index 0.
                smoothedOrientation[0] = smoothedOrientation[1];
            }

        } else { // Fallback to sensor fusion


            // Collect raw gravity data
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Each event updates only its own sensor's filtered copy; the first reading is
                // taken unfiltered.
                gravity = lowPassFilter(event.values.clone(), gravity);
            }

            // Collect raw geomagnetic data
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = lowPassFilter(event.values.clone(), geomagnetic);
            }


            // Calculate compass bearing
            if (gravity != null && geomagnetic != null) {

                float[] R = new float[9];
                float[] I = new float[9];
                float[] adjustedGravityData = new float[9];

                // Returns false when no rotation matrix can be built from the two vectors; that
                // event then leaves the bearing unchanged.
                boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
                if (success) {
                    Display display = getWindowManager().getDefaultDisplay();
                    // The matrix is remapped for the current screen rotation so the azimuth
                    // follows the screen's up direction, not the device's natural one.
                    int rotation = display.getRotation();

                    // Remap the rotation matrix to the current screen rotation
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            // No rotation: the matrix is used as is.
                            adjustedGravityData = R.clone();
                            break;
                        case Surface.ROTATION_270:
                            SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, adjustedGravityData);
                            break;
                        case Surface.ROTATION_180:
                            SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, adjustedGravityData);
                            break;
                        case Surface.ROTATION_90:
                            SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, adjustedGravityData);
                            break;
                    }

                    // Calculate compass bearing
                    float[] mOrientation = new float[3];
                    SensorManager.getOrientation(adjustedGravityData, mOrientation);

                    // From here on the steps match the rotation-vector branch.
                    smoothedOrientation[1] = mOrientation[0];

                    // change azimuth from -pi -> +pi to 0 -> 2pi
                    if (smoothedOrientation[1] < 0) {
                        smoothedOrientation[1] = (float) (smoothedOrientation[1] + 2 * Math.PI);
                    }

                    if (orientationMode == 0) {

                        // Same heading choices as above; the declination is added only in
                        // true-heading mode with a fix.
                        if (!headingMode.equals("trueheading") || latitude > 100) {
                            float bearing = (float) (180 * smoothedOrientation[1] / Math.PI);
                            compassMarker.setHeading(bearing);
                            compassView.bearing = bearing;
                        } else if (headingMode.equals("trueheading") && latitude < 100) {
                            float bearing = (float) (180 * smoothedOrientation[1] / Math.PI + magneticDeclination);
                            compassMarker.setHeading(bearing);
                            compassView.bearing = bearing;
                        }
                    } else {
                        // The map itself rotates, so the marker arrow points straight up.
                        compassMarker.setHeading(0f);

                        // Wait until the map is open before adjusting the map bearing.
                        if (map != null) {


                            // Dynamic mode: camera rotation throttled to one per 1500 ms, strip
                            // updated every event.
                            if (!headingMode.equals("trueheading") || latitude > 100) {
                                float bearing = (float) (180 * smoothedOrientation[1] / Math.PI);
                                if (now - lastCameraUpdate > 1500) {
                                    CameraPosition.Builder b = new CameraPosition.Builder(map.getCameraPosition());
                                    b.bearing(bearing);
                                    map.stopAnimation();
                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(b.build()));
                                    lastCameraUpdate = now;
                                }
                                compassView.bearing = bearing;
                            } else if (headingMode.equals("trueheading") && latitude < 100) {
                                float bearing = (float) (180 * smoothedOrientation[1] / Math.PI + magneticDeclination);
                                if (now - lastCameraUpdate > 1500) {
                                    CameraPosition.Builder b = new CameraPosition.Builder(map.getCameraPosition());
                                    b.bearing(bearing);
                                    map.stopAnimation();
                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(b.build()));
                                    lastCameraUpdate = now;
                                }
                                compassView.bearing = bearing;
                            }
                        }
                    }
                    // Redraws the strip and saves the azimuth, as in the other branch.
                    compassView.invalidate();
                    smoothedOrientation[0] = smoothedOrientation[1];
                }

            }
        }
    }

    /**
     * Toggles the stored-waypoint markers, using the button's tag as the state: "showing" removes
     * and forgets every marker; any other tag rebuilds them from the loaded waypoints.
     */
    public void showHideMarkers(View view) {

        if (map == null) return;

        String tag = (String) view.getTag();
        if (tag.equals("showing")) {
            if (waypointMarkers != null) {
                for (Marker m : waypointMarkers) {
                    m.remove();
                }
                waypointMarkers.clear();
                // The tag changes only when a marker list exists to clear.
                view.setTag("hiding");
            }
        } else if (waypoints != null) {
            String latAbbrev = getString(R.string.lat_abbrev);
            String lonAbbrev = getString(R.string.lon_abbrev);

            DateFormat df = DateFormat.getDateTimeInstance();

            for (Waypoint w : waypoints) {
                // Add waypoint markers
                LatLng latLng = new LatLng(w.latitude, w.longitude);
                // Snippet format shared with getInfoContents: two coordinate lines, '}', then the
                // date.
                String snippet = formatCoordinate(w.latitude, latAbbrev + ": ") + "\n" + formatCoordinate(w.longitude, lonAbbrev + ": ") + "}" + df.format(new Date(w.timestamp));

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title(w.name);
                markerOptions.position(latLng);
                markerOptions.snippet(snippet);
                Marker marker = map.addMarker(markerOptions);
                // Rebuilt markers go back into waypointMarkers so the next toggle can remove them.
                waypointMarkers.add(marker);
            }
            view.setTag("showing");
        }
    }

    public void showMapLayersMenu(View v) {
        // Opens the context menu registered in onCreate; onContextItemSelected handles the pick.
        v.showContextMenu();
    }

    /**
     * Without a known position, hands over to the draggable two-marker ruler. Otherwise it toggles
     * reticule mode, in which refreshOverlays draws a line from the screen centre to the user on
     * each camera move, so panning the map measures.
     */
    public void showMeasureTools(View v) {
        if (myLocation == null) {
            toggleMeasureMode();
            return;
        }

        if (measuring == false) {
            measuring = true;
            findViewById(R.id.distance_report).setVisibility(View.VISIBLE);
            // The reticule marks the screen centre the line starts from.
            findViewById(R.id.reticule).setVisibility(View.VISIBLE);
            animateMenu(findViewById(R.id.menu_button), false);
        } else {
            measuring = false;
            TextView distanceView = findViewById(R.id.distance_report);
            distanceView.setText("");
            distanceView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the reticule's space in the layout.
            findViewById(R.id.reticule).setVisibility(View.INVISIBLE);
            if (measureLineOverlay != null) {
                measureLineOverlay.remove();
                measureLineOverlay = null;
            }
            if (measureLine != null) {
                measureLine.remove();
                measureLine = null;
            }
            if (measureStartMarker != null) {
                measureStartMarker.remove();
                measureStartMarker = null;
            }

            if (measureEndMarker != null) {
                measureEndMarker.remove();
                measureEndMarker = null;
            }



            animateMenu(findViewById(R.id.menu_button), false);
        }
    }

    public void showMenu(View v) {
        // Pulses the button to 1.3 times its size and back over 800 ms; CycleInterpolator(1) runs
        // one full cycle, so it ends at its original size, scaling about its centre.
        ScaleAnimation zoomToSmallLarge = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomToSmallLarge.setInterpolator(new CycleInterpolator(1));
        zoomToSmallLarge.setDuration(800);
        v.startAnimation(zoomToSmallLarge);

        String menuStatus = (String) v.getTag();
        View circle = findViewById(R.id.circle_resizable);
        View measure = findViewById(R.id.measure_holder);
        View settings = findViewById(R.id.settings_holder);
        View addWaypoint = findViewById(R.id.add_waypoint_holder);
        View autoCenter = findViewById(R.id.auto_center_holder);
        // "hidden": open the menu. The measure and auto-centre buttons turn red when their mode is
        // on, blue when it is off.
        if (menuStatus.equals("hidden")) {
            if (measuring == false) {
                measure.setBackgroundResource(R.drawable.oval_blue_drawable);
            } else {
                measure.setBackgroundResource(R.drawable.oval_red_drawable);
            }

            if (this.autoCenter == false) {
                autoCenter.setBackgroundResource(R.drawable.oval_blue_drawable);
            } else {
                autoCenter.setBackgroundResource(R.drawable.oval_red_drawable);
            }


            // Scales the circle from nothing to screenSize × 2.5 times its own size, e.g. 4800 on
            // a 1920 px screen, about its centre; setFillAfter keeps the final size.
            ScaleAnimation grow = new ScaleAnimation(0, screenSize * 2.5f, 0, screenSize * 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setFillAfter(true);
            // e.g. density 2 gives a 600 ms grow.
            int growDuration = (int) (300 * density);
            grow.setDuration(growDuration);
            circle.startAnimation(grow);


            // Map buttons are hidden while the menu covers the map; the close animation shows them
            // again.
            findViewById(R.id.map_layers_button).setVisibility(View.GONE);
            findViewById(R.id.gps_button).setVisibility(View.GONE);
            findViewById(R.id.zoom_holder).setVisibility(View.GONE);

            final AlphaAnimation measureFade = new AlphaAnimation(0f, 1f);
            measureFade.setDuration(250);
            // Fades are staggered by fractions of the grow time; at 600 ms settings starts at 90,
            // measure at 120, add-waypoint at 132 and auto-centre at 153 ms.
            measureFade.setStartOffset((int) (growDuration * 0.2));
            measureFade.setFillAfter(true);
            measure.startAnimation(measureFade);

            final AlphaAnimation settingsFade = new AlphaAnimation(0f, 1f);
            settingsFade.setDuration(250);
            settingsFade.setStartOffset((int) (growDuration * 0.15));
            settingsFade.setFillAfter(true);
            settings.startAnimation(settingsFade);

            final AlphaAnimation addWaypointFade = new AlphaAnimation(0f, 1f);
            addWaypointFade.setDuration(250);
            addWaypointFade.setStartOffset((int) (growDuration * 0.22));
            addWaypointFade.setFillAfter(true);
            addWaypoint.startAnimation(addWaypointFade);

            final AlphaAnimation autoCenterFade = new AlphaAnimation(0f, 1f);
            autoCenterFade.setDuration(250);
            autoCenterFade.setStartOffset((int) (growDuration * 0.255));
            autoCenterFade.setFillAfter(true);
            autoCenter.startAnimation(autoCenterFade);

            // Each menu item becomes clickable only once its fade-in ends, so taps during the
            // animation do nothing.
            measureFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.measure_holder).setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            settingsFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.settings_holder).setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            addWaypointFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.add_waypoint_holder).setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            autoCenterFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.auto_center_holder).setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });


            // Records the new state for the next toggle, onKeyDown and showHideMarkers-style tag
            // checks.
            v.setTag("showing");
        } else {
            // Reverse of the grow: the circle shrinks back to nothing over the same density-scaled
            // time.
            ScaleAnimation shrink = new ScaleAnimation(screenSize * 2.5f, 0, screenSize * 2.5f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shrink.setFillAfter(true);
            int shrinkDuration = (int) (300 * density);
            shrink.setDuration(shrinkDuration);
            // Map buttons come back only when the shrink ends, and zoom controls only if the
            // preference allows.
            shrink.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.map_layers_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.gps_button).setVisibility(View.VISIBLE);
                    if (!hideZoomButtons) {
                        findViewById(R.id.zoom_holder).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            circle.startAnimation(shrink);

            final AlphaAnimation measureFade = new AlphaAnimation(1f, 0f);
            measureFade.setDuration(50);
            // Fade-outs start late in the shrink: at 600 ms, measure at 450, settings at 480,
            // add-waypoint and auto-centre at 426 ms; each item stops being clickable when its
            // fade ends.
            measureFade.setStartOffset((int) (shrinkDuration * 0.75));
            measureFade.setFillAfter(true);
            measureFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.measure_holder).setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            measure.startAnimation(measureFade);

            final AlphaAnimation settingsFade = new AlphaAnimation(1f, 0f);
            settingsFade.setDuration(20);
            settingsFade.setStartOffset((int) (shrinkDuration * 0.80));
            settingsFade.setFillAfter(true);
            settingsFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.settings_holder).setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            settings.startAnimation(settingsFade);

            final AlphaAnimation addWaypointFade = new AlphaAnimation(1f, 0f);
            addWaypointFade.setDuration(20);
            addWaypointFade.setStartOffset((int) (shrinkDuration * 0.71));
            addWaypointFade.setFillAfter(true);
            addWaypointFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {

                    findViewById(R.id.add_waypoint_holder).setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            addWaypoint.startAnimation(addWaypointFade);

            final AlphaAnimation autoCenterFade = new AlphaAnimation(1f, 0f);
            autoCenterFade.setDuration(50);
            autoCenterFade.setStartOffset((int) (shrinkDuration * 0.71));
            autoCenterFade.setFillAfter(true);
            autoCenterFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {

                    findViewById(R.id.auto_center_holder).setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            autoCenter.startAnimation(autoCenterFade);
            v.setTag("hidden");
        }
    }

    /**
     * Closes the menu and opens the preferences screen; onResume applies any changes on return.
     */
    public void showSettings(View v) {
        View menuButton = findViewById(R.id.menu_button);
        animateMenu(menuButton, false);
        Intent startTheSettings = new Intent(this, AppPreferences.class);
        startActivity(startTheSettings);
    }

    /**
     * Places the arrow view over the user's position in screen pixels, doing nothing until map,
     * view, position and arrow all exist.
     */
    public void updateMarkerPosition() {
        if (map == null || mapView == null || myLocation == null || compassMarker == null) return;

        // Uses the projection refreshOverlays stores just before calling this.
        Point point = projection.toScreenLocation(myLocation);

        FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins put the view's centre on the point, e.g. point (540, 960) with markerSize 248
        // gives top 836 and left 416.
        parameters.topMargin = point.y - markerSize / 2;
        parameters.leftMargin = point.x - markerSize / 2;

        compassMarker.setLayoutParams(parameters);

        // The view is attached only when it has no parent, so repeated calls just move it.
        if (compassMarker.getParent() == null) {
            mapView.addView(compassMarker);
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null means no active network.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else {
            return ni.isConnected();
        }
    }

    /**
     * Runs on every camera move, start and idle event and on every fix. It refreshes the stored
     * projection, redraws the reticule line when measuring, and re-places the arrow view at the
     * new screen position.
     */
    public void refreshOverlays() {

        if (map == null) return;

        // Stored for updateMarkerPosition, which has no map call of its own.
        projection = map.getProjection();

        if (measuring) {
            // Redraw line cleanly
            if (measureLineOverlay != null) measureLineOverlay.remove();
            // Reticule mode only: needs a position, and skips while the two-marker ruler
            // (measureLine) exists.
            if (myLocation != null && measureLine == null) {
                // The line's origin is whatever map point is now under the screen centre, so
                // panning changes the measured distance.
                LatLng tapOrigin = projection.fromScreenLocation(screenCenter);

                // Draw the line as an overlay on the map
                measurePoints.clear();
                measurePoints.add(tapOrigin);
                measurePoints.add(myLocation);

                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.width((float) UnitUtils.dpToPx(2, this));
                lineOptions.color(Color.RED);
                lineOptions.addAll(measurePoints);


                // Kept so the next refresh or the off branch can remove it.
                measureLineOverlay = map.addPolyline(lineOptions); // Add the current measuring line

                // Update distance report
                double distance = GeoMath.distanceMeters(myLocation.latitude, myLocation.longitude, tapOrigin.latitude, tapOrigin.longitude);

                // Distance from the user to the screen-centre point, in the chosen unit.
                String distanceString;
                if (unitIndex == 0) {
                    distanceString = UnitUtils.metersToKilometers(distance) + " Km";
                } else {
                    distanceString = UnitUtils.metersToMiles(distance) + " Mi";
                }

                distanceReport.setText(distanceString);
            }
        }
        // Detaches the arrow so updateMarkerPosition re-adds it with fresh margins.
        removeCompassMarker();
        updateMarkerPosition();
    }

    public void removeCompassMarker() {
        // Does nothing before the map view or arrow exist.
        if (mapView == null || compassMarker == null) return;
        mapView.removeView(compassMarker);
    }

    /**
     * Zooms one step in with animation; no effect before the map is ready.
     */
    public void zoomIn(View v) {
        if (map == null) return;
        map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    /**
     * Zooms one step out with animation; no effect before the map is ready.
     */
    public void zoomOut(View v) {
        if (map == null) return;
        map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Switches to a tiled base map: sets the credits, picks the URL for the code, hides the
     * built-in map and adds a tile layer sized for the screen density.
     */
    private void setMapType(int mapType) {
        if (map == null) return;

        // Get image size base on density
        Resources r = getResources();
        float screenPixelDensity = r.getDisplayMetrics().density;

        // Add map credits
        updateCredits(mapType);

        // Create new tile overlay

        // Create URL structure
        String urlTemplate = "";
        // Codes outside 5..11 leave the template empty.
        switch (mapType) {
            case 5:
                urlTemplate = worldTopoUrl;
                break;
            case 6:
                urlTemplate = openStreetMapUrl;
                break;
            case 7:
                urlTemplate = cyclOsmUrl;
                break;
            case 8:
                urlTemplate = wikimediaUrl;
                break;
            case 9:
                urlTemplate = openTopoMapUrl;
                break;
            case 10:
                urlTemplate = toporamaUrl;
                break;
            case 11:
                urlTemplate = usgsTopoUrl;
                break;
        }

        // Tiles are requested at 256 px times density, e.g. 768 px at density 3.
        int tileSize = (int) (256.0 * screenPixelDensity);

        // MAP_TYPE_NONE stops the built-in map drawing under the tiles.
        map.setMapType(GoogleMap.MAP_TYPE_NONE);

        TileProvider tileProvider;
        // Each selection of Toporama also moves the camera to Canada at zoom 4, including when
        // onMapReady restores it.
        if (mapType == 10) { // The Canada toporama tile format requires the WmsTileProvider, as opposed to the TemplateTileProvider
            tileProvider = new WmsTileProvider(tileSize, tileSize, urlTemplate);

            // Center it on Canada, zoom to country size.
            LatLng zoomedOut = new LatLng(51.179513, -97.993014);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(zoomedOut, 4));
        } else {
            tileProvider = new TemplateTileProvider(tileSize, tileSize, urlTemplate);
        }

        TileOverlayOptions opts = new TileOverlayOptions();
        opts.tileProvider(tileProvider);
        // A negative z-index draws the tiles beneath polylines and other overlays left at the
        // default 0.
        opts.zIndex(-1.0f);

        // Kept so the next layer choice can remove it.
        tileOverlay = map.addTileOverlay(opts);
    }

    // Info window closed
    @Override
    public void onInfoWindowClose(Marker marker) {
        // Closing callback from the map; hides the window for that marker.
        marker.hideInfoWindow();
    }

    /**
     * Sets the attribution text for tiled layers; the built-in types, -1 and code 8 fall to the
     * default case and clear it.
     */
    public void updateCredits(int mapType) {
        TextView credits = findViewById(R.id.credits);
        switch (mapType) {
            case 5: // World Topo
                credits.setText("\u00A9 OpenStreetMap contributors | ESRI");
                break;
            case 6: // OpenStreetMap
                credits.setText("\u00A9 OpenStreetMap contributors");
                break;
            case 7: // CyclOSM
                credits.setText("\u00A9 OpenStreetMap contributors | CyclOSM");
                break;
            case 9: // OpenTopoMap
                credits.setText("\u00A9 OSM contributors | OpenTopoMap (CC-BY-SA)");
                break;
            case 10: // Canada Toporama
                credits.setText("\u00A9 Government of Canada | Toporama");
                break;
            case 11:
                credits.setText("\u00A9 US Government, National Map | ESRI");
                break;
            default:
                credits.setText("");
                break;
        }
    }

    // Measuring marker drag finished
    @Override
    public void onMarkerDragEnd(Marker arg0) {
        // Same update as onMarkerDrag, applied once more to the final marker positions.
        if (map == null) return;
        if (measureLine == null || measureStartMarker == null || measureEndMarker == null) return;

        // Redraw line overlay after drag marker overlay position updates
        measureLine.getPoints().clear();
        // Rebuilds the line from the dropped markers' positions.
        ArrayList<LatLng> pointList = new ArrayList<LatLng>();
        pointList.add(measureStartMarker.getPosition());
        pointList.add(measureEndMarker.getPosition());
        measureLine.setPoints(pointList);

        // Calculate and display distance between markers
        double distance = GeoMath.distanceMeters(measureStartMarker.getPosition().latitude, measureStartMarker.getPosition().longitude,
                measureEndMarker.getPosition().latitude, measureEndMarker.getPosition().longitude);
        // Final distance in the chosen unit.
        String distanceString;
        if (unitIndex == 0) {
            distanceString = UnitUtils.metersToKilometers(distance) + " Km";
        } else {
            distanceString = UnitUtils.metersToMiles(distance) + " Mi";
        }

        distanceReport.setText(distanceString);
    }


    /**
     * Posted from onCreate to run after layout, it replaces screenCenter with the centre of the
     * map view's own size. onMapReady later also sets screenCenter from the display metrics, so
     * the value in use depends on which of the two runs last.
     */
    private static class CenterOnLayoutRunnable implements Runnable {
        /**
         * Weak reference, so a pending runnable does not keep the activity alive.
         */
        private WeakReference<MapActivity> activityRef;

        @Override
        public void run() {
            MapActivity activity = activityRef.get();
            int screenHeight = activity.mapView.getHeight();
            int screenWidth = activity.mapView.getWidth();
            activity.screenCenter = new Point(screenWidth / 2, screenHeight / 2);

        }

        private CenterOnLayoutRunnable(MapActivity activity) {
            activityRef = new WeakReference(activity);
        }
    }

    // Map is ready
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map and wires its callbacks to this activity, restores the saved map type,
        // creates the arrow view, then positions the camera and, if asked, starts the waypoint
        // load.
        map = googleMap;
        // Sets the process-wide http.agent property, which the platform's URL connections use as
        // their User-Agent header.
        System.setProperty("http.agent", "gps_reset_com");

        // The activity itself supplies info-window contents, close handling, marker clicks and
        // marker drags.
        map.setInfoWindowAdapter((GoogleMap.InfoWindowAdapter) this);
        map.setOnInfoWindowCloseListener((GoogleMap.OnInfoWindowCloseListener) this);
        map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) this);
        map.setOnMarkerDragListener((GoogleMap.OnMarkerDragListener) this);

        // Every camera start, move and idle event refreshes the overlays so the arrow and reticule
        // line track the map.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                refreshOverlays();
            }
        });

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                refreshOverlays();
            }
        });

        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                refreshOverlays();
            }
        });

        // Get the map type from preferences or set a sensible default
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Default 1 is the built-in normal map.
        int mapType = prefs.getInt("map_type", 1);

        // Select the appropriate map type
        if (mapType <= 4) {
            // Codes 1 to 4 are used directly as map library types; 3 and 4 are the values
            // onContextItemSelected saves.
            map.setMapType(mapType);
        } else {
            setMapType(mapType);
        }
        // For tiled types setMapType has already set these credits; this sets the same text again.
        updateCredits(mapType);


        // Created only now, so onSensorChanged and updateMarkerPosition do nothing before the map
        // is ready.
        compassMarker = new PulsingArrowView(this);


        // Disable the built in gps button and controls
        UiSettings uiSettings = map.getUiSettings();
        // The library's own location button, compass, toolbar and zoom controls are turned off;
        // the layout supplies its own.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomControlsEnabled(false);


        // ------------------------------------------- Move map to my location ----------------------------------------------------------

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;


        // A position came with the intent and there is no waypoint: zoom to the position now
        // instead of waiting for a fix.
        if (latitudeExtra != 999 && waypointLatLng == null) {
            int zoom = 12;
            LatLng movingTo = myLocation;

            // The Canada Toporama map only covers Canada
            if (mapType == 10) {
                if (!isInCanada(movingTo.latitude, movingTo.longitude)) {
                    movingTo = new LatLng(51.179513, -97.993014);
                    zoom = 4;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(getString(R.string.location_info));
                    builder.setMessage(getString(R.string.choose_another_map));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
            // Draws the arrow for the passed position before the camera moves.
            refreshOverlays(); // This will reset compass marker and draw a line if measuring

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(movingTo, zoom));
            // Prevents onLocationChanged from zooming again on the first fix.
            initialCameraSet = true;
        } else if (waypointLatLng != null) {
            // Place waypoint marker
            String latitudeLabel = getString(R.string.lat_abbrev);
            String longitudeLabel = getString(R.string.lon_abbrev);
            // Snippet in the '}'-separated format getInfoContents expects.
            String markerSnippet = formatCoordinate(waypointLatitude, latitudeLabel + ": ") + "\n" + formatCoordinate(waypointLongitude, longitudeLabel + ": ") + "}" + waypointDate;

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(waypointName);
            markerOptions.position(waypointLatLng);
            markerOptions.snippet(markerSnippet);
            Marker marker = map.addMarker(markerOptions);
            marker.setTitle(waypointName);
            marker.setSnippet(markerSnippet);
            // The info window opens at once.
            marker.showInfoWindow();


            // Fits both points only when a position came with the intent; otherwise the first fix
            // in onLocationChanged positions the camera.
            if (latitudeExtra != 999) {
                LatLngBounds bounds = new LatLngBounds(myLocation, myLocation).including(waypointLatLng);
                refreshOverlays(); // This will reset compass marker and draw a line if measuring

                int markerHeightPadding = UnitUtils.dpToPx(100, this);
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, markerHeightPadding));
                initialCameraSet = true;
            }
        }

        // Resets the measuring origin to the display centre.
        screenCenter = new Point(screenWidth / 2, screenHeight / 2);

        if (showAllWaypoints) {
            // The list must exist before the task runs, because onPostExecute adds markers to it.
            waypointMarkers = new ArrayList<Marker>();
            new WaypointLoadTask(this).execute();
        }
    }


    // Info window contents
    @Override
    public View getInfoContents(Marker marker) {

        // Builds the info-window body from the snippet; markers without a snippet return null and
        // get the library's default contents.
        String markerText = marker.getSnippet();

        if (markerText == null) return null;

        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.info_window_layout, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(marker.getTitle());

        // The snippet holds the coordinates and the date, separated by "}"
        int index = markerText.indexOf("}");

        String coord = markerText.substring(0, index);
        String addr = markerText.substring(index + 1, markerText.length());


        TextView coordinates = view.findViewById(R.id.coordinates);
        coordinates.setText(coord);

        TextView address = view.findViewById(R.id.my_address);
        // The date line drops its background and left padding.
        address.setBackgroundColor(Color.TRANSPARENT);
        address.setPadding(0, address.getPaddingTop(), address.getPaddingRight(), address.getPaddingBottom());
        address.setText(addr);


        return view;
    }

    // Info window frame: use the default one
    @Override
    public View getInfoWindow(Marker arg0) {
        // Null keeps the library's default frame, which then asks getInfoContents for the body.
        return null;
    }

    // Marker clicked
    @Override
    public boolean onMarkerClick(Marker arg0) {
        // Opens the marker's window and returns true, which stops the library's default click
        // handling, so the camera does not move to the marker.
        arg0.showInfoWindow();
        return true;
    }

    // Measuring marker drag started
    @Override
    public void onMarkerDragStart(Marker arg0) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    /**
     * Reads every stored waypoint on a background thread, then, on the main thread, stores them in
     * the activity and adds a marker for each. It holds a direct reference to the activity while
     * running.
     */
    private static class WaypointLoadTask extends AsyncTask<Void, Integer, Waypoint[]> {

        private MapActivity activity;
        private DateFormat dateFormat;


        private WaypointLoadTask(MapActivity activity) {
            this.activity = activity;
            // Date formatter in the device locale, used for the marker snippets.
            dateFormat = DateFormat.getDateTimeInstance();
        }

        @Override
        protected Waypoint[] doInBackground(Void... v) {

            SQLiteDatabase db = WaypointDatabase.getDatabase(activity.getApplicationContext());

            // Creates the table if it is missing, so the query works on a fresh database and
            // returns no rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS WAYPOINTS (WaypointName TEXT, Latitude FLOAT, Longitude FLOAT, ALTITUDE FLOAT, TIMESTAMP INTEGER, Address TEXT)");
            String sql = "SELECT " + "WaypointName" + ", " + "Latitude" + ", " + "Longitude" + ", " + "ALTITUDE" + ", " + "TIMESTAMP" + ", " + "Address" + " FROM " + "WAYPOINTS";

            Cursor cursor = db.rawQuery(sql, null);
            // Array sized to the row count; rows fill it in cursor order.
            Waypoint[] waypoints = new Waypoint[cursor.getCount()];

            if (cursor.moveToFirst()) {
                int counter = 0;
                do {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("WaypointName"));
                    double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
                    double lon = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
                    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("TIMESTAMP"));
                    // Only name, position and timestamp are read; altitude and address are given
                    // fixed placeholder values.
                    Waypoint waypoint = new Waypoint(name, lat, lon, 0.0, timestamp, "");
                    waypoints[counter] = waypoint;
                    counter++;
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Closes the cursor and then the shared database once reading is done.
            WaypointDatabase.close();

            return waypoints;
        }

        @Override
        public void onPostExecute(Waypoint[] result) {
            // Runs on the main thread; the waypoints are kept even when the map is gone, but
            // markers need the map.
            if (result == null) return;
            activity.waypoints = result;

            if (activity.map == null) return;

            String latAbbrev = activity.getString(R.string.lat_abbrev);
            String lonAbbrev = activity.getString(R.string.lon_abbrev);

            for (Waypoint w : result) {
                // Add waypoint markers
                LatLng latLng = new LatLng(w.latitude, w.longitude);
                String snippet = activity.formatCoordinate(w.latitude, latAbbrev + ": ") + "\n" + activity.formatCoordinate(w.longitude, lonAbbrev + ": ") + "}" + dateFormat.format(new Date(w.timestamp));

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title(w.name);
                markerOptions.position(latLng);
                markerOptions.snippet(snippet);
                Marker marker = activity.map.addMarker(markerOptions);
                // Relies on waypointMarkers, which onMapReady creates before starting this task.
                activity.waypointMarkers.add(marker);
            }


            // The show/hide button appears only after markers exist.
            View showHideBtn = activity.findViewById(R.id.show_hide_markers);
            showHideBtn.setVisibility(View.VISIBLE);
            showHideBtn.setClickable(true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Formats one coordinate with its label in the user's chosen style.
     */
    private String formatCoordinate(double coord, String label) {
        String coordValue;
        if (coordinateFormat.equals("degrees")) {
            // Rounds to 6 decimals, e.g. 45.1234567 gives 45.123457°.
            double temp = (double) Math.round(coord * 1e6);
            temp = temp / 1e6;
            coordValue = String.valueOf(temp) + "\u00B0";
        } else {
            if (coordinateFormat.equals("degmin")) {
                // Location.convert gives colon-separated output: degrees:minutes here,
                // degrees:minutes:seconds below.
                coordValue = Location.convert(coord, Location.FORMAT_MINUTES);
            } else {
                coordValue = Location.convert(coord, Location.FORMAT_SECONDS);
            }
        }
        return label + coordValue;
    }

    /**
     * Registers the compass sensors outside onResume, choosing the rotation vector when available
     * and otherwise the accelerometer and magnetometer; it sets rotationSensorActive, which
     * decides onSensorChanged's branch.
     */
    public static class SensorRegistrar implements Runnable {
        private MapActivity activity;

        public SensorRegistrar(MapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the main thread, whose priority is given back at the end.
            int priority = android.os.Process.getThreadPriority(android.os.Process.myTid());
            // Background priority for the registration calls; the original priority is restored at
            // the end.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // UI rate applies only when no rotation-vector sensor exists; the other paths ask for
            // the fastest rate.
            final int delay = SensorManager.SENSOR_DELAY_UI;

            if (!NavigationHome.hasRotationVectorSensor(activity)) {
                // Register only gravity and magnetic field sensors.
                activity.sensorManager.registerListener(activity, activity.accelerometer, delay);
                activity.sensorManager.registerListener(activity, activity.magnetometer, delay);
            } else {
                // Falls back to the two raw sensors when the rotation-vector registration fails.
                activity.rotationSensorActive = activity.sensorManager.registerListener(activity, activity.rotationSensor, SensorManager.SENSOR_DELAY_FASTEST);
                if (!activity.rotationSensorActive) { // Fall back to the accelerometer and magnetometer
                    activity.sensorManager.registerListener(activity, activity.accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                    activity.sensorManager.registerListener(activity, activity.magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
                }

            }
            android.os.Process.setThreadPriority(priority);
        }
    }


    /**
     * Exponential smoothing: output moves filterAlpha of the way toward input, e.g. 10 and 20 with
     * 0.09 give 10.9. With no previous output the input array itself is returned and later updated
     * in place.
     */
    protected float[] lowPassFilter(float[] input, float[] output) {
        if (output == null) return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + filterAlpha * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Rectangle test for Toporama coverage: latitude 41.755615..83.076256 inclusive, longitude
     * from -141.040384 inclusive to -52.689889 exclusive. E.g. (45.5, -73.6) passes; (40.7, -74.0)
     * fails on latitude.
     */
    private boolean isInCanada(double lat, double lon) {
        boolean inCanada = false;
        if (lat <= 83.076256 && lat >= 41.755615) {
            if (lon >= -141.040384 && lon < -52.689889) {
                inCanada = true;
            }
        }
        return inCanada;
    }

    /**
     * Same open and close animation as showMenu without the pulse. It toggles by the tag, so a
     * call made while the menu is hidden opens it; the second parameter is not read.
     */
    public void animateMenu(View v, boolean addingWaypoint) {
        String menuStatus = (String) v.getTag();
        View circle = findViewById(R.id.circle_resizable);
        View measure = findViewById(R.id.measure_holder);
        View settings = findViewById(R.id.settings_holder);
        View addWaypoint = findViewById(R.id.add_waypoint_holder);
        View autoCenter = findViewById(R.id.auto_center_holder);

        // Opening: colour the mode buttons, grow the circle and fade the items in.
        if (menuStatus.equals("hidden")) {
            if (measuring == false) {
                measure.setBackgroundResource(R.drawable.oval_blue_drawable);
            } else {
                measure.setBackgroundResource(R.drawable.oval_red_drawable);
            }

            if (this.autoCenter == false) {
                autoCenter.setBackgroundResource(R.drawable.oval_blue_drawable);
            } else {
                autoCenter.setBackgroundResource(R.drawable.oval_red_drawable);
            }


            ScaleAnimation grow = new ScaleAnimation(0, screenSize * 2.5f, 0, screenSize * 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setFillAfter(true);
            int growDuration = (int) (300 * density);
            grow.setDuration(growDuration);
            // Unlike showMenu, opening here leaves the map buttons' visibility as it is.
            circle.startAnimation(grow);


            // Fade-ins staggered by fractions of growDuration, as in showMenu.
            final AlphaAnimation measureFade = new AlphaAnimation(0f, 1f);
            measureFade.setDuration(250);
            measureFade.setStartOffset((int) (growDuration * 0.2));
            measureFade.setFillAfter(true);
            measure.startAnimation(measureFade);

            final AlphaAnimation settingsFade = new AlphaAnimation(0f, 1f);
            settingsFade.setDuration(250);
            settingsFade.setStartOffset((int) (growDuration * 0.15));
            settingsFade.setFillAfter(true);
            settings.startAnimation(settingsFade);

            final AlphaAnimation addWaypointFade = new AlphaAnimation(0f, 1f);
            addWaypointFade.setDuration(250);
            addWaypointFade.setStartOffset((int) (growDuration * 0.22));
            addWaypointFade.setFillAfter(true);
            addWaypoint.startAnimation(addWaypointFade);

            final AlphaAnimation autoCenterFade = new AlphaAnimation(0f, 1f);
            autoCenterFade.setDuration(250);
            autoCenterFade.setStartOffset((int) (growDuration * 0.255));
            autoCenterFade.setFillAfter(true);
            autoCenter.startAnimation(autoCenterFade);

            // Items become clickable once their fade-in ends.
            measureFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.measure_holder).setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            settingsFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.settings_holder).setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            addWaypointFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.add_waypoint_holder).setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            autoCenterFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.auto_center_holder).setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });


            v.setTag("showing");
        } else {
            // Closing: shrink the circle and show the map buttons again when it ends.
            ScaleAnimation shrink = new ScaleAnimation(screenSize * 2.5f, 0, screenSize * 2.5f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shrink.setFillAfter(true);
            int shrinkDuration = (int) (300 * density);
            shrink.setDuration(shrinkDuration);
            shrink.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.map_layers_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.gps_button).setVisibility(View.VISIBLE);
                    if (!hideZoomButtons) {
                        findViewById(R.id.zoom_holder).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            circle.startAnimation(shrink);

            // Fade-outs start late in the shrink; each item stops being clickable when its fade
            // ends.
            final AlphaAnimation measureFade = new AlphaAnimation(1f, 0f);
            measureFade.setDuration(50);
            measureFade.setStartOffset((int) (shrinkDuration * 0.75));
            measureFade.setFillAfter(true);
            measureFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.measure_holder).setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            measure.startAnimation(measureFade);

            final AlphaAnimation settingsFade = new AlphaAnimation(1f, 0f);
            settingsFade.setDuration(20);
            settingsFade.setStartOffset((int) (shrinkDuration * 0.80));
            settingsFade.setFillAfter(true);
            settingsFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.settings_holder).setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            settings.startAnimation(settingsFade);

            final AlphaAnimation addWaypointFade = new AlphaAnimation(1f, 0f);
            addWaypointFade.setDuration(20);
            addWaypointFade.setStartOffset((int) (shrinkDuration * 0.71));
            addWaypointFade.setFillAfter(true);
            addWaypointFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {

                    findViewById(R.id.add_waypoint_holder).setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            addWaypoint.startAnimation(addWaypointFade);

            final AlphaAnimation autoCenterFade = new AlphaAnimation(1f, 0f);
            autoCenterFade.setDuration(50);
            autoCenterFade.setStartOffset((int) (shrinkDuration * 0.71));
            autoCenterFade.setFillAfter(true);
            autoCenterFade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {

                    findViewById(R.id.auto_center_holder).setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            autoCenter.startAnimation(autoCenterFade);
            // Records the closed state.
            v.setTag("hidden");
        }
    }

    /**
     * SDK 24+ NMEA listener that copies the GGA altitude into the activity.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static class Api24NmeaListener implements OnNmeaMessageListener {
        /**
         * Weak reference, so the registered listener does not keep the activity alive.
         */
        private WeakReference<MapActivity> activityRef;
        public Api24NmeaListener(MapActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onNmeaMessage(String message, long timestamp) {
            MapActivity activity = activityRef.get();
            if (activity == null) return;
            // Matches GPS-only ($GPGGA) and multi-constellation ($GNGGA) fix sentences; others are
            // ignored.
            if (message.contains("$GPGGA") || message.contains("$GNGGA")) {
                String[] messageParts = message.split(",");
                // Index 9 of a GGA sentence is the altitude above mean sea level, so shorter
                // sentences are skipped.
                if (messageParts.length < 10) return;

                // Altitude field of the GGA sentence
                String altitudeString = messageParts[9];
                try {
                    // An empty or malformed field throws and keeps the last altitude.
                    activity.altitude = Double.parseDouble(altitudeString);
                } catch (NumberFormatException e) {
                    // just do nothing
                }
            }
        }
    }

    /**
     * Pre-24 listener with the same GGA altitude parsing, added and removed by reflection in
     * onResume and onPause.
     */
    private static class LegacyNmeaListener implements GpsStatus.NmeaListener {
        private WeakReference<MapActivity> activityRef;
        public LegacyNmeaListener(MapActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onNmeaReceived(long timestamp, String nmeaSentence) {
            MapActivity activity = activityRef.get();
            if (activity == null) return;
            // Same sentence filter as the SDK 24 listener.
            if (nmeaSentence.contains("$GPGGA") || nmeaSentence.contains("$GNGGA")) {
                String[] messageParts = nmeaSentence.split(",");
                if (messageParts.length < 10) return;

                // Altitude field of the GGA sentence
                String altitudeString = messageParts[9];
                try {
                    // Parse failures leave the previous altitude.
                    activity.altitude = Double.parseDouble(altitudeString);
                } catch (NumberFormatException e) {
                    // just do nothing
                }
            }
        }
    }
}
