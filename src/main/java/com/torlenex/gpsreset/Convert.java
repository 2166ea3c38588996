/*
 * Static unit helpers that convert between dp and pixels using the screen density, and turn meters
 * into miles, kilometers or nautical miles with fixed rounding. They also format seconds as an
 * "HH:MM:SS" clock string, with convertSecondsToClock splitting the total and
 * convertHoursMinsSecsToClock padding the parts.
 */
package com.torlenex.gpsreset;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class Convert {
	
	
	public static int convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // densityDpi / 160 is pixels per dp, so at 480 dpi, 10 dp gives 30 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    // Rounds to the nearest pixel, so 20.0 px returns 20.
	    return Math.round(px);
	}


	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return px / (metrics.densityDpi / 160f);
	}
	
	public static double convertMetersToMiles(double meters) {
		double miles = meters * .000621371;
		// Rounds to two decimals, so 1609.344 m gives 1.0 mile.
		return Math.round(miles * 100.0) / 100.0;
	}
	
	public static double convertMetersToKm(double meters) {
		double km = meters / 1000;
		return Math.round(km * 100.0) / 100.0;
	}
	
	public static double convertMetersToNauticalMiles(double meters) {
		double nauticals = meters * .000539957;
		// Rounds to three decimals rather than two.
		return Math.round(nauticals * 1000.0) / 1000.0;
	}
	
	
	
	public static String convertHoursMinsSecsToClock (int hours, int minutes, int seconds) {
		// Signs are dropped and only values below 10 are padded, so 100 hours prints as "100".
		String sec = String.valueOf(Math.abs(seconds));
		String min = String.valueOf(Math.abs(minutes));
		String hr = String.valueOf(Math.abs(hours)) ;
		if (Math.abs(seconds) < 10) {
			sec = "0" + sec;
		}
		if (Math.abs(minutes) < 10) {
			min = "0" + min;
		}
		if (Math.abs(hours) < 10) {
			hr = "0" + hr;
		}
		return (hr + ":" + min + ":" + sec);
	}
	
	
	public static String convertSecondsToClock(int seconds) {
		// For 3725 s: 1 h, 2 min, 5 s, giving "01:02:05".
		int hrs = seconds / 3600;
		int mins = (seconds % 3600) / 60;
		int secs = (seconds % 3600) % 60;
		return (convertHoursMinsSecsToClock(hrs,mins,secs));
	}
}
