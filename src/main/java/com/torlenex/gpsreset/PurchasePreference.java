/*
 * A settings entry with its own widget layout. Clicking it opens the PurchaseApp screen from the
 * hosting activity, so it must be inflated with an Activity context.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

public class PurchasePreference extends Preference {

	private Activity activity;
	
	public PurchasePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		activity = (Activity) context;
		
		setWidgetLayoutResource(R.layout.purchase_preference_layout);
	}

	@Override
	protected void onClick(){
		
		Intent intent = new Intent(activity, PurchaseApp.class);
		activity.startActivity(intent);
		
	}
	
}
