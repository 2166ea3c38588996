/*
 * Shows a name field for a position received in the intent and saves it as one WAYPOINTS row
 * through the shared WaypointDatabase handle. onCreate reads the position once. saveWaypoint runs
 * on the button tap: it cleans the name, checks the name and the fix, inserts the row, closes the
 * database and finishes. On every refusal the screen stays open.
 */
package com.torlenex.gpsreset;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Names the position passed in the intent (latitude, longitude, altitude; 999 and -1000 when
 * unknown) and saves it as a row of WAYPOINTS.
 */
public class CreateLocationActivity extends AppCompatActivity {
	private double latitude, longitude, altitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waypoint_name_dialog);
		Intent intent = getIntent();
		// Without extras the defaults are the same 999 values saveWaypoint tests for, so a launch
		// that carries no position can never save.
		latitude = intent.getDoubleExtra("latitude", 999);
		longitude = intent.getDoubleExtra("longitude", 999);
		altitude = intent.getDoubleExtra("altitude", -1000);
		findViewById(R.id.save_waypoint_name_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveWaypoint(((EditText) findViewById(R.id.waypoint_name)).getText().toString());
			}
		});
	}

	/**
	 * Strips the characters WaypointManager's rename strips, then refuses an empty name, a
	 * position still unknown and a name already saved.
	 */
	public void saveWaypoint(String rawName) {
		// Example: "Bob's (hut), 2" becomes "Bobs _hut_ 2", because quotes and commas vanish and
		// parentheses turn into underscores.
		String name = rawName.replace("'", "").replace("\"", "").replace(",", "").replace('(', '_').replace(')', '_');
		// A name made only of stripped characters ends here without any message.
		if (name.length() == 0) return;
		if (latitude == 999 || longitude == 999) {
			Toast.makeText(this, R.string.waiting_for_satellites, Toast.LENGTH_LONG).show();
			return;
		}
		SQLiteDatabase db = WaypointDatabase.getDatabase(getApplicationContext());
		// Every writer creates the table itself, so the first save on a new install creates it
		// here.
		db.execSQL("CREATE TABLE IF NOT EXISTS WAYPOINTS (WaypointName TEXT, Latitude FLOAT, Longitude FLOAT, ALTITUDE FLOAT, TIMESTAMP INTEGER, Address TEXT)");
		// The name is bound as an argument, so the cleaned text is matched literally, and any
		// exact match counts as a duplicate.
		Cursor cursor = db.rawQuery("SELECT WaypointName FROM WAYPOINTS WHERE WaypointName = ?", new String[] {name});
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		if (exists) {
			// The shared handle is closed on this early return too, so the next getDatabase call
			// opens it afresh.
			WaypointDatabase.close();
			Toast.makeText(this, name + " " + getString(R.string.name_exists), Toast.LENGTH_LONG).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put("WaypointName", name);
		values.put("Latitude", latitude);
		values.put("Longitude", longitude);
		values.put("ALTITUDE", altitude);
		// Milliseconds since the epoch. The address starts out empty.
		values.put("TIMESTAMP", System.currentTimeMillis());
		values.put("Address", "");
		db.insert("WAYPOINTS", null, values);
		WaypointDatabase.close();
		Toast.makeText(this, R.string.location_saved, Toast.LENGTH_LONG).show();
		finish();
	}
}
