/*
 * Lists saved waypoints from a local SQLite table in a full-screen activity and lets the user open
 * each one on a map, navigate to it, get driving directions, rename it or delete it. The activity
 * keeps the current position in its latitude and longitude fields. These start from the launching
 * intent, where 999 means absent, and GPS fixes update them between onResume and onPause. The
 * nested adapter reads those fields, plus the unit and coordinate preferences, straight from the
 * activity each time it builds a row, so rows show distance and bearing only once a position is
 * known. Each database access opens the shared database through WaypointDatabase and closes it
 * again before returning.
 */
package com.torlenex.gpsreset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself as the GPS listener so that each fix lands in the same fields the adapter
 * reads.
 */
public class WaypointManager extends AppCompatActivity implements LocationListener {
    
    private LocationManager locationManager;
    private String unitPref = "S.I.";
    private String coordinatePref = "degrees"; // default
    /**
     * 999 lies outside any valid latitude or longitude, so it marks "no position yet" for both
     * fields.
     */
    private double latitude = 999;
    private double longitude = 999;
    /**
     * Becomes true once the intent supplies both coordinates or the first GPS fix arrives, and
     * nothing sets it back to false.
     */
    private boolean hasLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags and the no-title feature are set before setContentView, because Android
        // rejects window feature requests once content has been added.
        getWindow().setFlags(
           WindowManager.LayoutParams.FLAG_FULLSCREEN,
           WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waypoint_manager_layout);
        
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Intent i = getIntent();
        latitude = i.getDoubleExtra("latitude", 999);
        longitude = i.getDoubleExtra("longitude", 999);
        // Both extras must differ from 999, so an intent carrying only one coordinate still counts
        // as having no position.
        if (latitude != 999 && longitude != 999) {
        	hasLocation = true;
        }
    }
 
    @Override
    public void onResume() {
         super.onResume();
         
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	 // Preferences are re-read on every resume, so a change made in settings shows up in the
    	 // rows rebuilt below when the user returns.
    	 unitPref = prefs.getString("unit_pref", "S.I.");
         coordinatePref = prefs.getString("coordinate_pref", "degrees");
         
         try {
		    // A zero minimum time and distance ask for every GPS update. A missing location
		    // permission is swallowed, so the list still loads, just without live positions.
		    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0l, 0f, this);
         } catch (SecurityException e) {}
         
         // The list is reloaded from the database on every resume, so rows reflect changes made
         // while another screen was in front.
         Waypoint[] waypoints = loadWaypoints();
         ListView listView = (ListView) findViewById(R.id.list_view);
         listView.setAdapter(new WaypointAdapter(this, waypoints));
         listView.setDivider(getResources().getDrawable(R.drawable.transparent_square));
         // The 8 dp gap between rows is converted to pixels for the current screen density.
         listView.setDividerHeight(UnitUtils.dpToPx(8f, this)); 
         listView.setFastScrollEnabled(true);
    }
 
    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row view is
     * first inflated, not each time it is recycled.
     */
    private static class ViewHolder {
         public TextView nameView;
         public TextView dateView;
         public TextView latitudeView;
         public TextView longitudeView;
         public TextView distanceView;
         public View gotoButton;
         public View driveButton;
         public View editButton;
         public View deleteButton;
         public View mapButton;
    }
     
    /**
     * Shows the array it was built with and keeps its own reference to it; the delete and rename
     * handlers change that array directly.
     */
    private static class WaypointAdapter extends ArrayAdapter<Waypoint> {

         private WaypointManager activity;
         private Waypoint[] waypoints;
         private LayoutInflater inflater;
         private DateFormat dateFormat;
         private SharedPreferences sharedPref;
         
         private WaypointAdapter(WaypointManager activity, Waypoint[] waypoints) {
              super(activity, R.layout.waypoint_list_item_layout, waypoints);
              this.activity = activity;
              this.waypoints = waypoints;
              inflater = LayoutInflater.from(activity);
              dateFormat = DateFormat.getDateTimeInstance();
              sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
         }
    	
         @Override
         public View getView(final int position, View convertView, ViewGroup parent) {
              ViewHolder holder;
              if (convertView == null) {
                   convertView = inflater.inflate(R.layout.waypoint_list_item_layout, null);
                   holder = new ViewHolder();
                   holder.nameView = (TextView) convertView.findViewById(R.id.waypoint_name);
                   holder.latitudeView = (TextView) convertView.findViewById(R.id.waypoint_lat);
                   holder.longitudeView = (TextView) convertView.findViewById(R.id.waypoint_lon);
                   holder.dateView = (TextView) convertView.findViewById(R.id.waypoint_date);
                   holder.distanceView = (TextView) convertView.findViewById(R.id.distance_and_bearing);
                   holder.gotoButton = convertView.findViewById(R.id.goto_waypoint);
                   holder.driveButton = convertView.findViewById(R.id.drive_to_waypoint);
                   holder.editButton = convertView.findViewById(R.id.edit_waypoint);
                   holder.deleteButton = convertView.findViewById(R.id.delete_waypoint);
                   holder.mapButton = convertView.findViewById(R.id.map_waypoint);
                   convertView.setTag(holder);
              } else {
                   holder = (ViewHolder) convertView.getTag();
              }
              // Captured as final so the click handlers below can use it. The handlers are
              // attached again on every call, so a recycled row's buttons act on the waypoint now
              // in that row.
              final Waypoint waypoint = waypoints[position];
              
              holder.nameView.setText(waypoint.name);
              holder.dateView.setText(formatDate(waypoint.timestamp));
              String formattedLat = formatCoordinate(waypoint.latitude,  activity.getString(R.string.lat_abbrev) + ": ");
              holder.latitudeView.setText(formattedLat);
              String formattedLon = formatCoordinate(waypoint.longitude,  activity.getString(R.string.lon_abbrev) + ": ");
              holder.longitudeView.setText(formattedLon);
              
              // Because hasLocation never resets, and onLocationChanged installs a new adapter at
              // the first fix, rows built before a fix are rebuilt with their distances once one
              // arrives.
              if (activity.hasLocation) {
            	  String distanceAndBearing = distanceAndBearing(waypoint, activity.latitude, activity.longitude);
            	  holder.distanceView.setVisibility(View.VISIBLE);
            	  holder.distanceView.setText(distanceAndBearing);
              }
              
              // Passes the current position as well as the waypoint. Without a fix, that position
              // is still the 999 marker.
              holder.mapButton.setOnClickListener(new View.OnClickListener() {
 		   	   		  @Override
		   	   		  public void onClick(View v) {
		   				  Intent i = new Intent(activity, MapActivity.class);
		   				  i.putExtra("waypoint_latitude", waypoint.latitude);
		   				  i.putExtra("waypoint_longitude", waypoint.longitude);
		   				  i.putExtra("latitude", activity.latitude);
		   				  i.putExtra("longitude", activity.longitude);
		   				  i.putExtra("waypoint_name", waypoint.name);
		   				  i.putExtra("waypoint_date", waypoint.timestamp);
		   				  // commit writes synchronously, so auto_center is already stored as false
		   				  // when the map screen starts.
		   				  sharedPref.edit().putBoolean("auto_center", false).commit();
		   				  activity.startActivity(i);
		   		   		  }
              });
              
              holder.driveButton.setOnClickListener(new View.OnClickListener() {
	   	   		  @Override
	   	   		  public void onClick(View v) {
	   	   			  // Three cases: Maps not installed offers its store page, no fix yet asks the
	   	   			  // user to wait, and otherwise directions are opened from the current
	   	   			  // position to the waypoint.
	   	   			  String packageName = "com.google.android.apps.maps";
	   	   			  if (!isPackageInstalled(packageName)) {  //If google maps not installed
		   					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		   					builder.setIcon(R.mipmap.ic_launcher);
		   					builder.setTitle(activity.getString(R.string.missing_component));
		   					builder.setMessage(activity.getString(R.string.install_google_maps));
		   					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		   					 			@Override
		   					 			public void onClick(DialogInterface dialog, int which) {
		   					 				dialog.dismiss();
			   								Intent i = new Intent(Intent.ACTION_VIEW, 
			   					   	 			     Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
		   					 				activity.startActivity(i);
		   					  				}
		   	    	   	    });
		   					builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		 					 			@Override
		 					 			public void onClick(DialogInterface dialog, int which) {
		 					 				dialog.dismiss();
		 					 			}
		 							});    		
		   					builder.show();
	   	   			  } else if (!activity.hasLocation) {   //If maps installed, but no location yet
	   	   				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	   					builder.setIcon(R.mipmap.ic_launcher);
	   					builder.setTitle(activity.getString(R.string.waiting_for_satellites));
	   					builder.setMessage(activity.getString(R.string.waiting_try_again));
	   					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	   					 			@Override
	   					 			public void onClick(DialogInterface dialog, int which) {
	   					 				dialog.dismiss();
		   							}
	    	   	    });
	   					builder.show();
	   	   			 } else {
	   	   		  		// Google Maps installed, and location is ready...
	  		   	          Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	  		   							Uri.parse("https://www.google.com/maps/dir/?api=1&origin=" + String.valueOf(activity.latitude) + "%2C" + String.valueOf(activity.longitude) 
	  		   									+ "&destination=" + String.valueOf(waypoint.latitude) + "%2C" + String.valueOf(waypoint.longitude) + "&travelmode=driving"));
	  		   	          // The URL uses %2C as an encoded comma between latitude and longitude.
	  		   	          // For example, a fix at 48.85, 2.35 becomes origin=48.85%2C2.35. Setting
	  		   	          // the package limits the intent to the Maps app.
	  		   	          intent.setPackage(packageName);
	  		   	          activity.startActivity(intent);
	  	   	 			 }
	   			   	    }
	          	  	 });
              
              // The GoTo screen receives the same coordinates as the map screen but under its own
              // keys, my_lat and my_lon among them, so the names here must match what GoTo reads.
              holder.gotoButton.setOnClickListener(new View.OnClickListener() {
		   	   		  @Override
		   	   		  public void onClick(View v) {
		   	   			  Intent i = new Intent(activity, GoTo.class);
		   	   			  i.putExtra("waypoint_name", waypoint.name);
		   	   			  i.putExtra("waypoint_lat", waypoint.latitude);
		   	   			  i.putExtra("waypoint_lon", waypoint.longitude);
		   	   			  i.putExtra("my_lat", activity.latitude);
		   	   			  i.putExtra("my_lon", activity.longitude);
		   	   			  activity.startActivity(i);
		   	   		  }
              });
              
              holder.deleteButton.setOnClickListener(new View.OnClickListener() {
		   	   		  @Override
		   	   		  public void onClick(View v) {
		   	   			  AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		   	   			  dialog.setTitle(R.string.delete_a_location);
		   	   			  dialog.setMessage(activity.getString(R.string.confirm_location_deletion) + " " + waypoint.name + "?");
		   	   			  dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				 			 					@Override
				 			 					public void onClick(DialogInterface dialog, int which) {
				 			 						dialog.dismiss();
				 							}
		   	   			  });
		   	   			  
		   	   			  dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				 			 					@Override
				 			 					public void onClick(DialogInterface dialog, int which) {
				 			 					//delete from database
				 			 					SQLiteDatabase db = WaypointDatabase.getDatabase(activity.getApplicationContext());
				                    			// Rows are matched by name, which serves as the key.
				                    			// Any rows sharing this name are all removed.
				                    			db.execSQL("DELETE FROM WAYPOINTS WHERE WaypointName = ?", new Object[] {waypoint.name});
				                    			WaypointDatabase.close();
				                    			//remove from WaypointAdapter
				                    			waypoints[position] = null;
				                    			 // The emptied slot is squeezed out while order is
				                    			 // kept. For example, deleting B at position 1 of [A,
				                    			 // B, C] gives [A, null, C] and then [A, C]. A fresh
				                    			 // adapter over the compacted array replaces this
				                    			 // one.
				                    			 Waypoint[] array = withoutNulls(waypoints);
				     				 		        ListView listView = (ListView) activity.findViewById(R.id.list_view);
				     				 		        listView.setAdapter(new WaypointAdapter(activity, array));
				                	  	 				Toast.makeText(
				                	   					    activity,
				                	   					    activity.getString(R.string.location_deleted),
				                	   					    Toast.LENGTH_LONG).show();
				 			 					}
		   	   			  });
		   	   			  dialog.show();
		   	   		  }
              });
              
              holder.editButton.setOnClickListener(new View.OnClickListener() {
		   	   		  @Override
		   	   		  public void onClick(View v) {
		   	   			// The rename dialog stays open until a valid, unused name is saved.
		   	   			final Dialog waypointNameChangeDialog = new Dialog(activity);
		   	   			waypointNameChangeDialog.setTitle(activity.getString(R.string.app_name));
		   	   			waypointNameChangeDialog.setContentView(R.layout.waypoint_name_dialog);
		   	   			final EditText waypointName = (EditText) waypointNameChangeDialog.findViewById(R.id.waypoint_name);
						Button save = (Button) waypointNameChangeDialog.findViewById(R.id.save_waypoint_name_button);
		   	   			waypointNameChangeDialog.show();
		   	   			
		   	   			save.setOnClickListener(new View.OnClickListener() {
		  		   	   		  @Override
		  		   	   		  public void onClick(View v) {
		  		   	   			// Quotes and commas are removed and parentheses become
		  		   	   			// underscores. For example, "Joe's (home)" becomes "Joes _home_".
		  		   	   			String rawName = waypointName.getText().toString();
		  		   	   			rawName = rawName.replace("'", "");
		  		   	   			rawName = rawName.replace("\"", "");
		  		   	   			rawName = rawName.replace(",", "");
		  		   	   			rawName = rawName.replace('(', '_');
		  		   	   			rawName = rawName.replace(')', '_');
		  		   	   		
		  		   	   			final String name = rawName;
		  		   	   			// The old name, held in a one-element array, is the where-argument
		  		   	   			// that selects the row being renamed.
		  		   	   			final String[] id = {waypoint.name};
		  		   	   			// A name that is empty after cleaning does nothing, and the dialog
		  		   	   			// stays open.
		  		   	   			if (name.length() > 0) {
		  		   	   				// waypointExists opens and closes the database itself, so the
		  		   	   				// database is opened again below for the update.
		  		   	   				if (!waypointExists(name)) {
		  		   	   						SQLiteDatabase db = WaypointDatabase.getDatabase(activity.getApplicationContext());
		  		   	   						db.execSQL("CREATE TABLE IF NOT EXISTS WAYPOINTS (WaypointName TEXT, " +
		  		   	   											   "Latitude FLOAT, " +
		  		   	   											   "Longitude FLOAT, " +
		  		   	   											   "ALTITUDE FLOAT, " +
		  		   	   											   "TIMESTAMP INTEGER, " +
		  		   	   											   "Address TEXT)");
		  				   	   					ContentValues c = new ContentValues();
		  		  						  		c.put("WaypointName", name);
		  		  						  		// Every row still carrying the old name is renamed.
		  		  						  		db.update("WAYPOINTS", c, "WaypointName =?", id);
		  		  						  		WaypointDatabase.close();
		  		  						  		waypointNameChangeDialog.dismiss();
		  		   	   			            // name changed, now update adapter...
		  		   	     		            waypoints[position].name = name;
		  		   	     		            notifyDataSetChanged();
		  		   	   				} else {
		  		   	   					// The new name is already taken: an alert says so and the
		  		   	   					// rename dialog stays open for another try.
		  		   	   					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		  		   	   					builder.setIcon(R.mipmap.ic_launcher);
		  		   	   					builder.setTitle(R.string.app_name);
		  		   	   					builder.setMessage(name + " " + activity.getString(R.string.name_exists));
		  		   	   					builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
		  		    	   	    			@Override
		  		    	   	    			public void onClick(DialogInterface dialog, int which) {
		  		    	   	    					dialog.dismiss();
		  									}
		  		    	   	    	});
		  		   	   					builder.show();
		  		   	   				}
		  		   	   		}
		  		   	   	}
		   	   			 });	   	   			
		   	      }
              });
              
              return convertView;
         }

         /**
          * Creates the table if it is missing, then reports whether any row has exactly this name.
          * Comparison uses SQLite's default case-sensitive matching, so "Home" and "home" count as
          * different names.
          */
         public boolean waypointExists(String name) {
 			boolean result = false;
 			SQLiteDatabase db = WaypointDatabase.getDatabase(activity.getApplicationContext());
 			db.execSQL("CREATE TABLE IF NOT EXISTS WAYPOINTS (WaypointName TEXT, " +
						 "Latitude FLOAT, " +
						 "Longitude FLOAT, " +
						 "ALTITUDE FLOAT, " +
						 "TIMESTAMP INTEGER, " +
						 "Address TEXT)");
			Cursor cursor = db.rawQuery("SELECT WaypointName, Latitude, Longitude FROM WAYPOINTS WHERE WaypointName = ?", new String[] {name});
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
			WaypointDatabase.close();
			return result;
         }
         
         /**
          * Returns a new array holding the non-null entries in their original order; an all-null
          * input gives an empty array.
          */
         public Waypoint[] withoutNulls(Waypoint[] array) {
          	  ArrayList<Waypoint> list = new ArrayList<Waypoint>();
          	  for(Waypoint w : array){
          		  if (w != null) {
          			  list.add(w);
          		  }
          	  }
          	  return list.toArray(new Waypoint[list.size()]);
     	}
         
  	  /**
  	   * A NameNotFoundException from the package lookup means the app is not installed.
  	   */
  	  public boolean isPackageInstalled(String packageName) {
		   PackageManager pm = activity.getPackageManager();
		   boolean installed = false;
		   try {
		      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		      installed = true;
		   } catch (PackageManager.NameNotFoundException e) {
		      installed = false;
		   }
		   return installed;
		}
         
	  /**
	   * The "degrees" setting rounds to six decimals. For example, 48.8583701 becomes 48858370.1,
	   * which rounds to 48858370 and is divided back to 48.85837°. "degmin" gives degrees and
	   * minutes, and any other value gives degrees, minutes and seconds. The label is put in front
	   * of the result.
	   */
	  private String formatCoordinate(double coordinate, String predicate) {
	         String result = "";
	         if (activity.coordinatePref.equals("degrees")) {
	        	 double d = coordinate * 1000000;
	        	 d = Math.round(d) / 1E06;
	        	 result = String.valueOf(d) + "\u00B0";
	         } else if (activity.coordinatePref.equals("degmin")) {
	        	 result = Location.convert(coordinate, Location.FORMAT_MINUTES);
	         } else {
	        	 result =  Location.convert(coordinate, Location.FORMAT_SECONDS);
	         }
	         return predicate + result;
         }
         
        /**
         * Uses the default locale's date-and-time format created in the constructor; the timestamp
         * is milliseconds since the epoch.
         */
        private String formatDate(long timestamp) {
               Date date = new Date(timestamp);
               return dateFormat.format(date);
        }
          
        /**
         * Distance runs between the two points, and bearing is measured from the current position
         * toward the waypoint. The bearing is rounded to one decimal: 123.456 becomes 1234.56,
         * rounds to 1235, and is divided back to 123.5. Any unit setting other than "S.I." shows
         * miles.
         */
        private String distanceAndBearing(Waypoint waypoint, double latitude, double longitude) {
        	double distance = GeoMath.distanceMeters(waypoint.latitude, waypoint.longitude, latitude, longitude);
      	  	double bearing = GeoMath.bearingDegrees(latitude, longitude, waypoint.latitude, waypoint.longitude);
      	  	bearing = (double) Math.round(bearing * 10);
      	  	bearing = bearing / 10;
      	  	String distanceString;
      	  	if (activity.unitPref.equals("S.I.")) {	 
   		  		distanceString = String.valueOf(UnitUtils.metersToKilometers(distance)) + " Km";
	  		  } else {
			  	distanceString = String.valueOf(UnitUtils.metersToMiles(distance) + " Mi");
	  		  }
              return distanceString + " @" + bearing + "\u00B0";
        }
   }
   
   /**
    * Creates the table if it is missing, then reads every waypoint sorted by name, ignoring case.
    * An empty table gives a zero-length array because moveToFirst returns false.
    */
   public Waypoint[] loadWaypoints() {
        SQLiteDatabase db = WaypointDatabase.getDatabase(getApplicationContext());
 				db.execSQL("CREATE TABLE IF NOT EXISTS WAYPOINTS (WaypointName TEXT, " +
												 "Latitude FLOAT, " +
												 "Longitude FLOAT, " +
												 "ALTITUDE FLOAT, " +
												 "TIMESTAMP INTEGER, " +
												 "Address TEXT)");
				Cursor cursor = db.rawQuery("SELECT WaypointName, Latitude, Longitude, ALTITUDE, TIMESTAMP, Address FROM WAYPOINTS ORDER BY WaypointName COLLATE NOCASE", null);
				// The array is sized from the row count and filled by a running index, so it holds
				// exactly one entry per row.
				Waypoint[] waypoints = new Waypoint[cursor.getCount()];
				if (cursor.moveToFirst()) {
					int i = 0;
					do {
						  String name = cursor.getString(cursor.getColumnIndex("WaypointName"));
			      double lat = cursor.getDouble(cursor.getColumnIndex("Latitude"));
					  double lon = cursor.getDouble(cursor.getColumnIndex("Longitude"));
					  long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
				      // Only name, coordinates and timestamp come from the row; altitude is passed
				      // as 0 and address as "".
				      waypoints[i] = new Waypoint(name, lat, lon, 0d, timestamp, "");
					  i++;
					} while (cursor.moveToNext());
				}
				cursor.close();
				WaypointDatabase.close();
		    return waypoints;
    }
    

	@Override
    public void onPause() {
	 	 super.onPause();
         // Stops GPS while the screen is hidden; onResume registers for updates again.
         locationManager.removeUpdates(this);
    }    
	
	@Override
	public void onLocationChanged(Location location) {
		// Every fix updates the fields, and rows built or scrolled into view afterwards use the
		// new values. The adapter itself is replaced only at the first fix, when distances first
		// become available.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (!hasLocation) {
			hasLocation = true;
			ListView listView = (ListView) this.findViewById(R.id.list_view);
			Waypoint[] waypoints = loadWaypoints();
			listView.setAdapter(new WaypointAdapter(this, waypoints));
		}
	}


	/**
	 * The provider and status callbacks are required by LocationListener and deliberately do
	 * nothing.
	 */
	@Override
	public void onProviderDisabled(String provider) { }


	@Override
	public void onProviderEnabled(String provider) { }


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

}
