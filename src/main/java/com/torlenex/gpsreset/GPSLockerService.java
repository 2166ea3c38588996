package com.torlenex.gpsreset;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Foreground service that keeps GPS updates requested while it runs. It shows a toast on the first
 * fix and another when it is stopped.
 */
public class GPSLockerService extends Service implements LocationListener {

	private boolean lockAcquired = false;
	
	
	private void showForegroundNotification() {
        // Use the same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.gps_locker_started);

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, Main.class);
        intent.putExtra("gps_locker", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With request code 395 and FLAG_CANCEL_CURRENT, any earlier PendingIntent with the same
        // code is replaced, so the "gps_locker" extra is always current.
        PendingIntent pIntent;
        if (Build.VERSION.SDK_INT >= 31){
        	pIntent = PendingIntent.getActivity(this,395,intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE); //a mutability flag is required for API level 31 or higher        	
        } else {
        	pIntent = PendingIntent.getActivity(this,395,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        }
      // Set the icon, scrolling text and timestamp
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ds_gps_locker_channel")
      .setSmallIcon(R.drawable.icon_clear_bg)
      .setTicker(text)
      .setWhen(System.currentTimeMillis())
      .setContentTitle(getText(R.string.app_name))
      .setContentText(text)
      .setContentIntent(pIntent)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setOngoing(true);

        // Run in the foreground; id 52 is used later to cancel the notification.
       startForeground(52, builder.build());
    }
	
	/**
	 * The id "ds_gps_locker_channel" must match the builder's channel id. On API 26+ a
	 * notification posted to a channel that doesn't exist is not shown. MenuScreen registers the
	 * same id, and registering it again updates the name and description but not the importance.
	 */
	public void createNotificationChannel() {
	    // Create the NotificationChannel, but only on API 26+ because
	    // the NotificationChannel class is new and not in the support library
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        CharSequence name = getString(R.string.app_name);
	        String description = getString(R.string.gps_lock);
	        int importance = NotificationManager.IMPORTANCE_DEFAULT;
	        NotificationChannel channel = new NotificationChannel("ds_gps_locker_channel", name, importance);
	        channel.setDescription(description);
	        // Register the channel with the system; you can't change the importance
	        // or other notification behaviors after this
	        NotificationManager notificationManager = getSystemService(NotificationManager.class);
	        notificationManager.createNotificationChannel(channel);
	    }
	}
	
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		 // The channel has to exist before startForeground posts the notification to it.
		 createNotificationChannel();
		  showForegroundNotification();
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocationManager locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Undoes the registration made in onStartCommand. Without this the manager would keep
		// calling back into this stopped service.
		locManager.removeUpdates(this);	
		Toast.makeText(this, getText(R.string.gps_locker_is_off), Toast.LENGTH_LONG).show();
		lockAcquired = false;
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		// 52 is the id given to startForeground.
		notificationManager.cancel(52);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The flag only gates the toast, so it shows once per run of the service. onDestroy resets
		// it.
		if (lockAcquired == false){
			Toast.makeText(this, getString(R.string.gps_lock_running), Toast.LENGTH_LONG).show();
			lockAcquired = true;
		}
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId){

		//Register for location manager callbacks
		LocationManager locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		try {
			// Minimum interval 2500 ms and minimum distance 0 m, so every fix is delivered, at
			// most every 2.5 s. If permission is missing, the SecurityException is caught and the
			// service stays up without updates.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2500, 0, this);
		} catch(SecurityException e) {}
		// If the process is killed, the system restarts the service and redelivers the intent, so
		// onStartCommand registers for updates again.
		return START_REDELIVER_INTENT;
	}

}
