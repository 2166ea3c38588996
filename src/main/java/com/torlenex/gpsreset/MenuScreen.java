/*
 * Serves as the launcher menu. It picks one of two layouts from the "launch_screen_pref"
 * preference, registers the notification channel, and asks for fine location permission. It also
 * passes the last known position to the tools (Main) and navigation screens. Main hands the
 * position back with result code 54, and it is kept in latitude and longitude for the next launch.
 * If the user refuses permission, a rationale dialog offers to ask again or to open the app's
 * settings page. If the user comes back from settings (request 58) still without permission,
 * showDeniedPending is set, and the following onResume starts DeniedCountdown. DeniedCountdown
 * overlays a denied screen, counts down ten seconds and then finishes the activity.
 */
package com.torlenex.gpsreset;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MenuScreen extends AppCompatActivity {

	
	/**
	 * The eight hint toasts shown while the app's settings page is open; they are cancelled and
	 * the array is dropped when request 58 returns.
	 */
	private Toast[] toasts;
	/**
	 * The layout resource currently shown; onResume compares it with the preference so
	 * setContentView only runs when the choice has changed.
	 */
	private int layoutId;
	private boolean initialized = false;
	/**
	 * Time in epoch milliseconds of the last interstitial shown; an ad is only shown again once
	 * more than two minutes have passed since then.
	 */
	private long lastAdShownTime;
	/**
	 * Kept so that onDestroy can remove the countdown's pending handler callbacks.
	 */
	private DeniedCountdown countdownTask = null;
	/**
	 * Set in onActivityResult and read in the onResume that follows, because a result is delivered
	 * before the activity resumes; the countdown's first run clears it.
	 */
	private boolean showDeniedPending = false;
	private InterstitialAd interstitialAd;
	/**
	 * The last position Main returned (result 54), handed on as rawLat / rawLon; 999 until known.
	 */
	public double latitude = 999;
	/**
	 * Same 999 "unknown" default as latitude; the two are always written together.
	 */
	public double longitude = 999;
	
	
	
	/**
	 * Replaces interstitialAd with a new instance and starts loading it; showing happens later in
	 * onActivityResult, and only if isLoaded() reports true, so an ad still loading is simply
	 * skipped.
	 */
	private void loadInterstitialAd(){
		// Create an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest adRequest = new AdRequest.Builder()
		.addKeyword("car")
		.addKeyword("fishing")
		.addKeyword("boat")
		.addKeyword("sailing")
		.addKeyword("camping")
		.addKeyword("sea")
		.addKeyword("compass")
		.addKeyword("GPS")
		.build();
		interstitialAd.loadAd(adRequest); // Load the interstitial ad.
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any request can deliver result 54; extras missing from the result fall back to 999, the
		// same unknown value as the field defaults.
		if (resultCode == 54) {
			longitude = data.getDoubleExtra("longitude", 999);
			latitude = data.getDoubleExtra("latitude", 999);
		}
		
		// Request 5 is the navigation screen opened by showNavigation, so coming back from it is
		// the only point where an interstitial may appear.
		if (requestCode == 5 && interstitialAd != null){
			if(interstitialAd.isLoaded()){
				long thisTime = new Date().getTime();
				// Example: last shown at t, now t + 90000 ms, and 90000 is not greater than
				// 120000, so nothing is shown; at t + 130000 the ad shows and the timer restarts.
				if (thisTime - lastAdShownTime > (1000 * 60 * 2)){//if it has been at least two minutes since the last interstitial ad was shown
			    	interstitialAd.show();//then show the interstitial ad
			    	lastAdShownTime = thisTime;
			    	loadInterstitialAd();//load the next interstitial
				}
			}
		}
		
		if (requestCode == 58){//the user has returned from settings
			// cancel the toasts created for the permission request
			if (toasts != null && toasts.length > 0){
				for (Toast toast: toasts){
					if (toast != null){
						// Each cancel is guarded on its own, so one failing toast does not stop
						// the rest from being cancelled.
						try{
							toast.cancel();
						} catch (Exception e) {}
					}
				}
			}
			toasts = null;//set the array of toasts to null so that they can be garbage collected
			// Only the flag is set here; the denied countdown is actually started by onResume,
			// which runs after this result.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
				showDeniedPending = true;
			}
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The preference is stored as a string and parsed here; "0" (also the default) selects
		// menu_screen_alternate, and any other number selects menu_screen_layout. A non-numeric
		// value would throw NumberFormatException.
		int design = Integer.valueOf(prefs.getString("launch_screen_pref", String.valueOf(0)));
		layoutId = (design == 0) ? R.layout.menu_screen_alternate : R.layout.menu_screen_layout;
		setContentView(layoutId);
		// Uses the same "ds_gps_locker_channel" id that GPSLockerService posts its foreground
		// notification to.
		createNotificationChannel();
		
		
		SharedPreferences pref = getSharedPreferences("purchase_pref", 0); 
		boolean appIsPurchased = pref.getBoolean("appIsPurchased", false);
		
		initialized = true;
		if (!initialized){
			//Initialize the advertisements that display
			
			lastAdShownTime = new Date().getTime() - (5 * 60 * 1000);
			
			loadInterstitialAd();
			
		}
		
		
		
		
		
		// The answer to this request arrives in onRequestPermissionsResult under code 33.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestLocationPermission();
		}
		
		
	}
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removes any pending countdown tick so it does not keep rescheduling itself after the
		// activity is gone.
		if (countdownTask != null && countdownTask.handler != null){
			countdownTask.handler.removeCallbacks(countdownTask, null);
		}
		
	}

	@Override
	public void onPause(){
		super.onPause();
		// The animated view may not be in the current layout, hence the null check; its redraw is
		// stopped here and restarted in onResume.
		AnimatedMenuScreenView amsv = (AnimatedMenuScreenView)findViewById(R.id.animated_menu);
		if (amsv != null) amsv.stopRedraw();
	}
	
	
	



	//*****************************************************************
	// This code is needed for Android 6.0 (Marshmallow) or later
	//*****************************************************************
	public void requestLocationPermission() {
	    // Request code 33 is the case handled in onRequestPermissionsResult.
	    ActivityCompat.requestPermissions(MenuScreen.this, // Activity
	                                          new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
	                                          33);
	}
    
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    switch (requestCode) {
	        case 33: {
	            // Only the first result is checked because a single permission is requested; a
	            // grant falls through with nothing to do.
	            if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
	                // no permission
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	            		// True means the system will still show the prompt, so OK asks again;
	            		// Cancel starts the ten-second denied countdown.
	            		if (shouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION)) {
		            		//means the the user has denied the permission, but can click again to show the permissions prompt
		            		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            		builder.setTitle(R.string.app_name);
		            		builder.setMessage(R.string.location_rationale);
		            		builder.setCancelable(false);
		            		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		            			public void onClick(DialogInterface dialog, int id) {
		            				try{
		            					dialog.dismiss();
		            					//request the location permission again
		            					requestLocationPermission();
		            				} catch (Exception e) {
		            				}
		            			}
		            		});
		            		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            	           public void onClick(DialogInterface dialog, int id) {
		            	                try{
		            	                	dialog.cancel();
		            	                	startDeniedCountdown();
		            	                } catch (Exception e) {
		            	                }
		            	           }
		            	       });
		            		try{
		            			AlertDialog dialog = builder.show();
		            		} catch (Exception e) {}
		            	} 
	            		else {
	            		    // user has denied the permission and has likely checked a "don't ask again" checkbox, if there is one displayed
	            			if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
	            		
	            				//****************************************************************
	            				//If the user has denied and checked a "do not prompt again" box.
	            				//****************************************************************
	            				AlertDialog.Builder builder = new AlertDialog.Builder(this);

	            				// Set the text-only title
	            				builder.setTitle(R.string.app_name); 
	            				
	            				builder.setMessage(R.string.location_rationale);
	            				
	            				builder.setCancelable(false);
	            				// In this branch the system prompt will not appear again, so OK
	            				// sends the user to the app's details page in settings instead of
	            				// re-requesting.
	            				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            	    			public void onClick(DialogInterface dialog, int id) {
	            	    				try{
	            	    					dialog.dismiss();
	            	    					showPermissionToastsAndSettings();//requests the location permission via the app's details screen in settings
	            	    				} catch (Exception e) {
	            	    				}
	            	    			}
	            	    		});
	            	    		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            	    	           public void onClick(DialogInterface dialog, int id) {
	            	    	                try{
	            	    	                	dialog.cancel();
	            	    	                	startDeniedCountdown();
	            	    	                } catch (Exception e) {
	            	    	                }
	            	    	           }
	            	    	       });
	            	    		try{
	            	    			AlertDialog dialog = builder.show();
	            	    		} catch (Exception e) {}
	            			}
	            		}
	            			
	            		
	            		

	            	}	
	            }
	            return;
	        }
	    }
	}

	
	
	@Override
	public void onResume(){
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The preference is read again so a change made in AppPreferences takes effect on return;
		// the existing views are kept when the layout is unchanged.
		int newLayoutId = (Integer.valueOf(prefs.getString("launch_screen_pref", String.valueOf(0))) == 0) ? R.layout.menu_screen_alternate : R.layout.menu_screen_layout;
		if (layoutId != newLayoutId) {
			setContentView(newLayoutId);
			layoutId = newLayoutId;
		}
		
		AnimatedMenuScreenView amsv = (AnimatedMenuScreenView)findViewById(R.id.animated_menu);
		if (amsv != null) amsv.startRedraw();
		
		// Only the alternate layout is sized at runtime; the other layout keeps its declared
		// sizes.
		if (newLayoutId == R.layout.menu_screen_alternate) {
			// scale views appropriately
			DisplayMetrics met = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(met);
			int screenWidth = met.widthPixels;
			int screenHeight = met.heightPixels;
			
			// Example: a 1080 px wide screen gives an earth of 1026 px, and the satellites image
			// is made the same square size.
			double earthSize = screenWidth * 0.95;
			
			RelativeLayout earthHolder = (RelativeLayout)findViewById(R.id.earth_holder);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)earthHolder.getLayoutParams();
			params.width = (int)earthSize;
			params.height = params.width;
			earthHolder.setLayoutParams(params);
			
			ImageView satellites = (ImageView)findViewById(R.id.earth_satellites);
			params = (RelativeLayout.LayoutParams)satellites.getLayoutParams();
			params.width = (int)earthSize;
			params.height = params.width;
			satellites.setLayoutParams(params);
			
			// both buttons are sized relative to the earth image
			int buttonHeight = (int)(earthSize * 0.09363636363636364);
			// With earthSize 1026: height (int)96.07 = 96 px, width (int)762.97 = 762 px, margin
			// (int)287.28 = 287 px.
			int buttonWidth = (int)(earthSize * 0.7436363636363637);
			int buttonMargin = (int)(earthSize * 0.28);
			
			Button toolsButton = (Button)findViewById(R.id.tools_button);
			params = (RelativeLayout.LayoutParams)toolsButton.getLayoutParams();
			params.height = buttonHeight;
			params.width = buttonWidth;
			params.topMargin = buttonMargin;
			toolsButton.setLayoutParams(params);
			// The text is 60 percent of the button height (96 px gives 57.6 px). It is passed
			// through UnitUtils.pxToDp and applied in dip units, and the same size is reused for
			// the navigation button.
			float textSize = UnitUtils.pxToDp(params.height * 0.6f, this);
			toolsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			
			Button navButton = (Button)findViewById(R.id.nav_button);
			params = (RelativeLayout.LayoutParams)navButton.getLayoutParams();
			params.height = buttonHeight;
			params.width = buttonWidth;
			// The navigation button mirrors the tools button, taking its margin at the bottom
			// rather than the top.
			params.bottomMargin = buttonMargin;
			navButton.setLayoutParams(params);
			navButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			
			View glowingIcon = findViewById(R.id.glowing_icon);
			params = (RelativeLayout.LayoutParams)glowingIcon.getLayoutParams();
			params.width = (int)(earthSize * 0.19);
			params.height = params.width;			
		}
		
		
		// Set when the user came back from settings still without fine location.
		if (showDeniedPending) {
			// The user has returned from Settings without granting the permission.
		
			// Show the Denied screen with countdown and do not show the default menu screen
			startDeniedCountdown();
		}
	}
	
	
	
	public void shareApp(View view){
		 // Any failure while building or launching the chooser is swallowed, so the action then
		 // does nothing.
		 try {
			   Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			   intent.setType("text/plain");
			   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			   intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			   intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.great_gps_tool));
			   startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
			} catch (Exception e) {
			}
	}
	
	public void showNavigation(View view){
		Intent intent = new Intent(this, NavigationHome.class);
		intent.putExtra("rawLat", latitude);
		intent.putExtra("rawLon", longitude);
    	// Request 5 makes the return from navigation eligible for an interstitial in
    	// onActivityResult; a position of 999, 999 is passed if none is known yet.
    	startActivityForResult(intent, 5);
    	this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	public void showSettings(View view){
		Intent intent = new Intent(this, AppPreferences.class);
    	startActivity(intent);
	} 
	
	public void showTools(View view){
		Intent intent = new Intent(this, Main.class);
		intent.putExtra("rawLat", latitude);
		intent.putExtra("rawLon", longitude);
    	// Main returns the position with result 54.
    	startActivityForResult(intent, 0);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	
	public void startDeniedCountdown() {
		countdownTask = new DeniedCountdown(this);
		// post runs the first tick at once; every later tick is scheduled one second apart by run
		// itself.
		countdownTask.handler.post(countdownTask);	
	}
	
	
	/**
	 * Static, and holds the activity and the text view only through weak references, so queued
	 * handler messages do not keep the activity alive.
	 */
	private static class DeniedCountdown implements Runnable {
		private Handler handler;
		private WeakReference<MenuScreen> screenRef;
		private WeakReference<TextView> textRef;
		private int secondsRemaining = 10;
		private DeniedCountdown(MenuScreen screen){
			screenRef = new WeakReference<MenuScreen>(screen);
			// The no-argument Handler binds to the looper of the calling thread, so this must be
			// built on the main thread.
			handler = new Handler();
			ViewGroup layout = (ViewGroup)screen.findViewById(R.id.menu_screen_layout);
			// The denied layout is inflated into menu_screen_layout as its parent, so it is
			// attached over the menu at once.
			ViewGroup deniedLayout = (ViewGroup)screen.getLayoutInflater().inflate(R.layout.core_functionality_denied, layout);
			textRef = new WeakReference<TextView>((TextView)deniedLayout.findViewById(R.id.core_count_down));
		}
		@Override
		public void run(){
			try{
				// Trace: the count starts at 10, so the first run shows 9; the run nine seconds
				// later shows 0 and calls finish.
				secondsRemaining--;
				TextView countDownText = textRef.get();
				MenuScreen screen = screenRef.get();
				// If the activity or the text view has been collected, the tick returns without
				// reposting, which ends the loop.
				if (countDownText == null || screen == null) {
					return;
				}
				// Clearing the flag stops a later onResume from starting a second countdown.
				screen.showDeniedPending = false;
				countDownText.setText(String.valueOf(secondsRemaining));
				handler.postDelayed(this,1000);
				if (secondsRemaining <= 0){
					screen.finish();
				}
				return;
			} catch (Exception e) {
			}
		}
	}
	
	
	
	
	public void createNotificationChannel() {
	    // Create the NotificationChannel, but only on API 26+ because
	    // the NotificationChannel class is new and not in the support library
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        // Fixed strings are used here, while GPSLockerService builds the same channel id with
	        // string resources.
	        CharSequence name = "GPS RESET COM";
	        String description = "GPS RESET GPS LOCKER";
	        int importance = NotificationManager.IMPORTANCE_DEFAULT;
	        NotificationChannel channel = new NotificationChannel("ds_gps_locker_channel", name, importance);
	        channel.setDescription(description);
	        // Register the channel with the system; you can't change the importance
	        // or other notification behaviors after this
	        NotificationManager notificationManager = getSystemService(NotificationManager.class);
	        notificationManager.createNotificationChannel(channel);
	    }
	}
	
	
	
	//*****************************************************************
		// This code is needed for Android 6.0 (Marshmallow) or later
		//*****************************************************************
			public Toast[] createPermissionToasts() {
				// Eight long toasts are queued so the hint stays on screen for several toast
				// durations while the user is in settings.
				Toast[] toasts = new Toast[8];
				for (int i = 0; i < 8; i++) {
					 View view = getLayoutInflater().inflate(R.layout.permissions_toast_layout,null);
					 Toast toast = new Toast(this);
					 toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
					 toast.setDuration(Toast.LENGTH_LONG);
					 toast.setMargin(0, 0);
					 toast.setView(view);
					 toasts[i] = toast;
				}
				return toasts;
			}
			
			
			public void showPermissionToastsAndSettings(){//use to show the toasts
				// Kept in the field so that the request 58 result can cancel any toasts still
				// queued.
				toasts = createPermissionToasts();
				for (Toast toast: toasts)toast.show();
				
				//** navigate to settings **
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// A "package" URI with this app's package name opens this app's own details page.
				Uri uri = Uri.fromParts("package", this.getPackageName(), null);
				intent.setData(uri);
				startActivityForResult(intent, 58);
				//** end of navigation to settings **
			}
	
	
}
