/*
 * Hands out a single static SQLiteDatabase for waypoints.db, opening it lazily and reopening it
 * after it has been closed.
 */
package com.torlenex.gpsreset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's one waypoint database. Callers create the WAYPOINTS table themselves and close
 * the database when they are done.
 */
public class WaypointDatabase {
	private static SQLiteDatabase database;

	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// A handle closed elsewhere counts as missing, so a fresh one replaces it.
		if (database == null || !database.isOpen()) {
			database = context.openOrCreateDatabase("waypoints.db", Context.MODE_PRIVATE, null);
		}
		return database;
	}

	public static synchronized void close() {
		if (database != null) {
			database.close();
			// Clearing the field makes the next getDatabase call open the file anew. References
			// that callers still hold are now closed.
			database = null;
		}
	}
}
