/*
 * Turns a search or view intent's query into a list of geocoded places and lets the user save one
 * as a waypoint. onCreate seeds the shared results array with one placeholder row, rewrites the
 * query's spaces as commas and starts a GeocodeTask. The task fills results in the background,
 * first from the platform Geocoder and, if that throws, from a web geocoding service's JSON reply,
 * and it reports a Double status. On success onPostExecute calls populateList, which binds the
 * array to the list under a header row; tapping a row inserts it into the WAYPOINTS table unless
 * isWaypointSaved finds the name, then finishes the activity.
 */
package com.torlenex.gpsreset;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SearchableActivity extends ListActivity {

	/**
	 * Shared by three parties: the background task replaces it with a new array on success, the
	 * adapter is built over whichever array is current when populateList runs, and the click
	 * listener indexes it by list position minus one.
	 */
	private SearchResult[] results;
	private GeocodeTask geocodeTask;
	/**
	 * Set after the first populateList so the header row is added only once if the list is
	 * populated again.
	 */
	private boolean listInitialized = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(SearchableActivity.this);
		setContentView(R.layout.searchable_activity);

		getIntent().getBundleExtra("app_data");

		// Starts with a single placeholder row holding the internet-required message; its latitude
		// of 999 is what the click listener tests to refuse saving it.
		results = new SearchResult[1];
		String message = getResources().getString(R.string.internet_required);
		SearchResult internetRequired = new SearchResult(message, 999, 999);
		results[0] = internetRequired;

		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// Every space becomes a comma, then doubled commas are collapsed once, e.g. "New
			// York" becomes "New,,York" and then "New,York"; the two-space replacement finds
			// nothing because no spaces are left by then.
			query = query.replaceAll(" ", ",");
			query = query.replaceAll("  ", ",");
			query = query.replaceAll(",,", ",");
			geocodeTask = new GeocodeTask(SearchableActivity.this);
			geocodeTask.execute(query);

		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// Unlike the search action, a view intent may carry no query, in which case no lookup
			// starts.
			if (query != null) {
				query = query.replaceAll(" ", ",");
				query = query.replaceAll("  ", ",");
				query = query.replaceAll(",,", ",");
				geocodeTask = new GeocodeTask(SearchableActivity.this);
				geocodeTask.execute(query);
			}
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the character-by-character read in the fallback path and, per
		// AsyncTask, routes completion to the empty onCancelled instead of onPostExecute, so
		// populateList is not run on a destroyed activity.
		if (geocodeTask != null) {
			geocodeTask.cancel(true);
		}
	}


	/**
	 * Called from GeocodeTask.onPostExecute on the UI thread after results has been filled; builds
	 * a styled header, installs a fresh adapter over the current results array and wires the tap
	 * handler that saves a result as a waypoint.
	 */
	public void populateList() {

		TextView searchResultsTextView = new TextView(SearchableActivity.this);
		searchResultsTextView.setText(getResources().getString(
				R.string.search_results));
		searchResultsTextView.setTextColor(Color.WHITE);
		// The 6 dp padding and 46.7 dp height go through dpToPx so the header keeps its size
		// across screen densities.
		int padding = dpToPx(6, SearchableActivity.this);
		searchResultsTextView.setPadding(padding, padding, padding, padding);
		searchResultsTextView.setGravity(Gravity.CENTER);
		searchResultsTextView.setHeight((int) (dpToPx(46.7f,
				getApplicationContext())));
		searchResultsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
		searchResultsTextView.setBackgroundResource(R.drawable.blue_black_gradient);

		ListView listView = getListView();
		if (!listInitialized) {
			listView.addHeaderView(searchResultsTextView);
		}
		// A new adapter is made each time so it is built over the array the task most recently
		// assigned.
		setListAdapter(new SearchResultAdapter(SearchableActivity.this));
		listInitialized = true;

		listView.setTextFilterEnabled(true);
		listView.setBackgroundResource(R.drawable.blue_black_gradient);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(getResources().getDrawable(
				R.drawable.list_divider));

		// Adds a listener to save the selected location as a waypoint and exit
		// search result mode
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the header view, so result rows start at 1 and map to
				// results[position - 1].
				if (position != 0) {
					double latitude = results[position - 1].latitude;
					double longitude = results[position - 1].longitude;
					String title = results[position - 1].name;

					// A latitude of 999 marks the placeholder row, which is never saved; tapping
					// it still finishes the activity.
					if (latitude != 999) {
						// Quotes are removed because the title is spliced into a single-quoted SQL
						// literal below, and commas and parentheses become underscores, e.g.
						// "Paris (France), FR" becomes "Paris _France__ FR".
						title = title.replace("'", "");
						title = title.replace("\"", "");
						title = title.replace(",", "_");
						title = title.replace('(', '_');
						title = title.replace(')', '_');

						// A title left empty by the stripping, such as one made only of quotes, is
						// not saved but still ends the activity.
						if (title.length() > 0) {
							if (!isWaypointSaved(title)) {
								// Saves the waypoint and shows a confirmation

								SQLiteDatabase database = WaypointDatabase
										.getDatabase(getApplicationContext());
								// The table is created on demand so the insert works on a fresh
								// database; isWaypointSaved runs the same statement.
								database.execSQL("CREATE TABLE IF NOT EXISTS WAYPOINTS (WaypointName TEXT, Latitude FLOAT, Longitude FLOAT, ALTITUDE FLOAT, TIMESTAMP INTEGER, Address TEXT)");
								Date date = new Date();
								// Columns are name, latitude, longitude, a fixed altitude of
								// -1000, the current time in milliseconds and the literal
								// "noaddress" as address.
								database.execSQL("INSERT INTO WAYPOINTS Values('"
										+ title
										+ "',"
										+ latitude
										+ ","
										+ longitude
										+ ","
										+ "-1000,"
										+ date.getTime()
										+ ",'"
										+ "noaddress"
										+ "')");
								WaypointDatabase.close();

								String locationSavedMessage = getResources()
										.getString(R.string.location_saved);
								Toast toast = Toast.makeText(
										SearchableActivity.this,
										locationSavedMessage, Toast.LENGTH_LONG);
								toast.show();

							}
							// If the waypoint name is already in use
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SearchableActivity.this);
								builder.setIcon(R.drawable.icon);
								String dialogTitle = getApplicationContext()
										.getResources()
										.getString(R.string.app_name);
								builder.setTitle(dialogTitle);
								String infoDialogMessage = getApplicationContext()
										.getResources()
										.getString(R.string.name_exists_select_another);
								// The sanitized title, not the raw result name, is shown, since
								// that is the name that collided.
								infoDialogMessage = title + " "
										+ infoDialogMessage;
								builder.setMessage(infoDialogMessage);
								builder.setCancelable(false);
								String okLabel = getApplicationContext()
										.getResources().getString(R.string.ok);
								builder.setNeutralButton(okLabel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
								AlertDialog infoDialog = builder.create();
								infoDialog.show();
								// Stays open so another result can be chosen.
								return;
							}

						}

					}

					// Unless the name was already taken, a tap on a result row ends the activity.
					finish();

				}

			}
		});
	}


	/**
	 * Scales by densityDpi relative to 160 dpi, the baseline at which one dp equals one pixel.
	 */
	public static int dpToPx(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().densityDpi;
		float px = dp * (density / 160f);

		// Rounds to the nearest pixel, e.g. 6 dp at 240 dpi is 9.0 px and gives 9.
		return Math.round(px);
	}

	/**
	 * Backs the list with the results array and writes each row's name into the row layout's
	 * single TextView.
	 */
	private static class SearchResultAdapter extends ArrayAdapter<SearchResult> {

		// ViewHolder keeps references to children views to avoid unneccessary
		// calls to "findViewById()" on each row
		private static class ViewHolder {
			public TextView label;
		}

		private WeakReference<SearchableActivity> activityRef = null;
		private LayoutInflater inflater;

		SearchResultAdapter(SearchableActivity activity) {
			super(activity, R.layout.searchable_activity_row_layout,
					R.id.rowlayout, activity.results);
			inflater = LayoutInflater.from(activity);
			activityRef = new WeakReference<SearchableActivity>(activity);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Holds the activity weakly to avoid a memory leak
			SearchableActivity activity = activityRef.get();
			// Once the activity has been collected there is nothing to render, and null is
			// returned in place of a row.
			if (activity == null) {
				return null;
			}
			ViewHolder holder;
			// When view is not recycled, initialize the views
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.searchable_activity_row_layout, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.rowlayout);
				convertView.setTag(holder);

			} else {
				// View is being recycled, retrieve the viewHolder object from
				// tag
				holder = (ViewHolder) convertView.getTag();
			}
			// Here position already excludes the header, because ListView wraps this adapter when
			// a header is added, so it indexes results directly, unlike the click listener's
			// position - 1.
			holder.label.setText(activity.results[position].name);

			return convertView;
		}
	}

	// Object used to hold the results of the geocoding
	private static class SearchResult {
		public SearchResult(String name, double latitude, double longitude) {
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double latitude;
		public double longitude;
		public String name;
	}

	/**
	 * Runs geocode off the UI thread and reports its outcome as a Double status: 0.0 once results
	 * has been filled, -999.0 on no match, error or early cancellation.
	 */
	public static class GeocodeTask extends AsyncTask<String, Void, Double> {

		/**
		 * A strong reference, used from the background thread to build the Geocoder and to replace
		 * the activity's results array.
		 */
		private SearchableActivity activity;


		@Override
		protected Double doInBackground(String... params) {

			String searchterm = params[0];
			return geocode(searchterm);

		}


		@Override
		protected void onPostExecute(Double result) {

			// -999.0 is the failure status from geocode; any other value means results is ready
			// for populateList.
			if (result.doubleValue() == -999) {
				String message = activity.getString(R.string.invalid_address);
				Toast toast = Toast.makeText(activity, message,
						Toast.LENGTH_LONG);
				toast.show();
			} else {
				activity.populateList();
			}
		}


		@Override
		protected void onCancelled(Double result) {

		}


		private GeocodeTask(SearchableActivity activity) {
			this.activity = activity;
		}


		/**
		 * Tries the platform Geocoder for up to five matches, and on any exception from that
		 * attempt falls back to an HTTPS request to a web geocoding service, parsing its JSON
		 * reply into results.
		 */
		final Double geocode(String searchterm) {

			// Look up the search term with the platform geocoder first
			if (!isCancelled()) {
				Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
				List<Address> addresses = null;
				try {
					// With no geocoder backend on the device, throwing sends control straight to
					// the web fallback in the catch block.
					if (!Geocoder
							.isPresent()) {
						throw new Exception("Geocoder backend not implemented");
					}
					addresses = geocoder.getFromLocationName(searchterm, 5);
					// A null or empty list is reported as no match without trying the web
					// fallback, since only an exception reaches it.
					if (addresses != null && addresses.size() > 0) {
						activity.results = new SearchResult[addresses.size()];
						int i = 0;
						for (Address a : addresses) {

							String address = "";

							// getMaxAddressLineIndex is -1 when the address has no lines, leaving
							// address empty for the fallback below.
							if (a.getMaxAddressLineIndex() > -1) {
								address = a.getAddressLine(0);
							}

							// Falls back to "locality, country" with a missing part as an empty
							// string, e.g. a null locality and "France" give ", France", which the
							// leading-comma step below turns into " France".
							if (address == null || address.equals("")) {
								String locality = (a.getLocality() == null) ? ""
										: a.getLocality();
								String country = (a.getCountryName() == null) ? ""
										: a.getCountryName();
								address = locality + ", " + country;
							}

							// Drops leftover "null ," fragments and collapses ", ," into a single
							// comma.
							address = address.replace("null" + " ,", "");
							address = address.replace("," + " ,", ",");

							// Remove a comma if it comes first.
							if (address.charAt(0) == ',') {
								address = address.replaceFirst(",", "");
							}

							address = address.replace("United States",
									"U.S.A.");
							
							double lat = a.getLatitude();
							double lon = a.getLongitude();
							activity.results[i] = new SearchResult(address, lat,
									lon);
							i++;
						}
						return 0.0;
					}
					// If no search results
					else {
						return -999.0;
					}
				} catch (Exception e) {
					Log.i("Geocoder", "Error: " + e.getMessage());

					// The next try block uses another backup source of geocoding
					try {
						// The query is URL-encoded so its commas and other characters travel as
						// one address parameter.
						searchterm = URLEncoder.encode(searchterm, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
						return -999.0;
					}


					String url = "https://maps.googleapis.com/maps/api/geocode/json?address="
							+ searchterm
							+ "&key=YOUR_GOOGLE_MAPS_API_KEY";
					HttpURLConnection connection = null;
					InputStream stream = null;


					try {
						connection = (HttpURLConnection) new URL(url)
								.openConnection();
						connection.connect();


						int responseCode = connection.getResponseCode();

						// Only 200 and 206 are accepted; any other status ends the lookup as a
						// failure.
						if (responseCode != 200 && responseCode != 206) {
							Log.i("Connection_Response", "" + responseCode);
							return -999.0;
						}

						stream = connection.getInputStream();
						Reader reader = new InputStreamReader(stream, "UTF-8");
						StringBuffer content = new StringBuffer();
						// Reading one char at a time lets cancellation be checked after every
						// character, so onDestroy can stop a slow download promptly.
						while (true) {

							int c = reader.read();
							if (c == -1) {
								break;
							}

							content.append((char) c);

							// Use isCanceled to see if this task should end
							// yet.
							if (isCancelled()) {
								return -999.0;
							}
						}
						stream.close();


						if (!isCancelled()) {
							// parses returned String into lat/lng pair
							try {
								JSONObject json = new JSONObject(content.toString());
								json.toString();

								JSONArray jsonResultArray = json
										.getJSONArray("results");
								// Each entry supplies formatted_address and geometry.location lat
								// and lng; a missing key throws JSONException, which makes the
								// lookup return -999.0.
								if (jsonResultArray != null
										&& jsonResultArray.length() != 0) {
									activity.results = new SearchResult[jsonResultArray
											.length()];
									for (int k = 0; k < jsonResultArray.length(); k++) {
										JSONObject jsonResult = (JSONObject) jsonResultArray
												.get(k);
										String formatted_address = jsonResult
												.getString("formatted_address");
										double lattitude = jsonResult
												.getJSONObject("geometry")
												.getJSONObject("location")
												.getDouble("lat");
										double longitude = jsonResult
												.getJSONObject("geometry")
												.getJSONObject("location")
												.getDouble("lng");
										
										activity.results[k] = new SearchResult(
												formatted_address, lattitude,
												longitude);
									}

								} else {
									return -999.0;
								}
							} catch (JSONException e1) {
								Log.i("JSON Exception", e1.getMessage());
								return -999.0;
							}
						}

					} catch (MalformedURLException ex) {
						// Network and other errors in the fallback are reported as the -999.0
						// status rather than thrown to the task.
						return -999.0;
					} catch (IOException ex) {
						return -999.0;
					} catch (Exception ex) {
						return -999.0;
					} finally {
						// Disconnects connection and closes stream in finally
						// block
						connection.disconnect();
						if (stream != null) {
							try {
								stream.close();
							} catch (Exception ex) {
								// Ignore
							}
						}
					}

					return 0.0;
                }


			} else {
				// A task cancelled before its lookup starts does no work and reports failure.
				return -999.0;
			}
		}

	}


	// Checks whether a waypoint with the given name is already saved.

	public boolean isWaypointSaved(String name) {
		SQLiteDatabase database = WaypointDatabase
				.getDatabase(getApplicationContext());
		// Creating the table first keeps the SELECT from failing before any waypoint has been
		// saved; a match on WaypointName, counted below, means the name is taken.
		database.execSQL("CREATE TABLE IF NOT EXISTS WAYPOINTS (WaypointName TEXT, Latitude FLOAT, Longitude FLOAT, ALTITUDE FLOAT, TIMESTAMP INTEGER, Address TEXT)");
		Cursor cursor = database
				.rawQuery(
						"SELECT WaypointName, Latitude, Longitude FROM WAYPOINTS WHERE WaypointName = '"
								+ name + "'", null);
		int count = cursor.getCount();
		boolean isSaved = false;
		if (count > 0) {
			isSaved = true;
		}
		cursor.close();
		WaypointDatabase.close();
		return isSaved;

	}
}
