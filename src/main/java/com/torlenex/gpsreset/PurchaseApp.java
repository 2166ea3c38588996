/*
 * Runs the in-app purchase screen. onCreate builds a billing client, and onBillingSetupFinished
 * checks owned purchases and looks up the single product. The upgrade button launches the purchase
 * flow once that product is known; otherwise it waits, warns or gives up according to how long ago
 * the connection started. Results come back through onPurchasesUpdated and handlePurchase. These
 * store "appIsPurchased" in the "purchase_pref" preferences and relabel the buy button. A lost
 * connection shows a dialog, and closing that dialog starts a fresh client.
 */
package com.torlenex.gpsreset;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseApp extends AppCompatActivity implements BillingClientStateListener,
		PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
	
	/**
	 * Replaced by every startBillingConnection call. endConnection does not clear it, so the null
	 * checks only matter before the first connection is started.
	 */
	private BillingClient billingClient;
	/**
	 * Filled in asynchronously by the product query, together with productLoaded. Both stay unset
	 * if the query returns no product.
	 */
	private SkuDetails productDetails;
	private boolean productLoaded = false;
	/**
	 * elapsedRealtime at the latest connection start. onUpgradeAppButtonClicked measures its 3 s
	 * and 8 s windows from this value.
	 */
	private long connectionStartTime;
	
	/**
	 * Informational only: OK just closes the dialog and nothing is retried.
	 */
	public void showConnectingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.connecting_to_billing_wait);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        builder.show();
	}
	

	// This is called by the BillingClient when the connection to Google Play Billing Services
	// has been set up, successfully or not.  On success this is where we query the product 
	// details.
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
	  // Any other response code leaves productLoaded false, so later button clicks fall into the
	  // timeout handling.
	  if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
          // The BillingClient is ready. You can query purchases and product details here.
		  refreshPurchases();
          
          // Query product details.
			List<String> skuList = new ArrayList<>();
		      skuList.add("6364__gpsresetcom");
		      SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		      params.setSkusList(skuList);
		      params.setType(BillingClient.SkuType.INAPP);
		      
		      billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
		          @Override
		          public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetailsList) {
		            // Only the list decides the outcome: a null or empty list leaves the product
		            // unset, and only the first entry is kept.
		            if (productDetailsList != null && productDetailsList.size() > 0) {
		              productDetails = productDetailsList.get(0);
		             productLoaded = true;
		            }
		          }
		        });
	  }
	}
	
	// This is called by the BillingClient when the connection to Google Play Billing Services
	// is lost for some reason. 
	@Override
	public void onBillingServiceDisconnected() {
		try {
			// Closing this dialog starts a new connection. Any exception raised while showing it
			// is swallowed.
			showDisconnectedDialog();
		} catch (Exception e){
			// Do nothing.
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_layout);
		
		startBillingConnection();
		
		// This runs before setup has finished; onBillingSetupFinished queries purchases again once
		// the connection is OK.
		refreshPurchases();
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if (billingClient != null){
			billingClient.endConnection();
		}
	}
	
	
	@Override
	public void onResume(){
		// Ownership is rechecked each time the screen returns to the foreground.
		refreshPurchases();
		
		super.onResume();
	}
	
	
	// This is called if the user presses the button to upgrade the app
	public void onUpgradeAppButtonClicked(View view){
		if (billingClient == null) return;
		
		// Example with no product loaded: a click 2 s after connecting does nothing, and exactly
		// 3000 ms also does nothing. At 5 s the click shows the connecting dialog, and at 8000 ms
		// or later it ends the connection and shows the error dialog.
		long now = SystemClock.elapsedRealtime();
		
		// If the product was never loaded, nothing happens within 3 seconds of starting the
		// connection.  Up to 8 seconds the user is told that we are still connecting; after
		// that the connection is ended and a billing error is shown.
		
		if (!productLoaded){
			if (now - connectionStartTime > 3000) {
				if (now - connectionStartTime > 3000 && now - connectionStartTime < 8000){
					try {
						showConnectingDialog();
					} catch (Exception e){
					}
				} else {
					if (billingClient != null){
						// The client is ended but not rebuilt, and connectionStartTime is kept.
						// Every later click therefore repeats the error until
						// startBillingConnection runs again.
						billingClient.endConnection();
					}
					try {
						showBillingErrorDialog();
					} catch (Exception e){
					// Do nothing
				}
				}
				return;
			}
			return;
		}
		
		// The same timing rules apply when the flag is set but no details are held.
		if (productDetails == null){
			if (now - connectionStartTime > 3000) {
				if (now - connectionStartTime > 3000 && now - connectionStartTime < 8000){
					try {
						showConnectingDialog();
					} catch (Exception e){
					}
				} else {
					if (billingClient != null){
						billingClient.endConnection();
					}
					try {
						showBillingErrorDialog();
					} catch (Exception e){
					// Do nothing
				}
				}
				return;
			}

			
			return;
		}
		BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

		builder.setSkuDetails(productDetails);
		BillingFlowParams billingParams = builder.build();
		
		// Only the launch result is checked here. The purchase outcome arrives later through
		// onPurchasesUpdated.
		if (billingClient.launchBillingFlow(this, billingParams).getResponseCode() != BillingResponseCode.OK){
			try {
				showBillingErrorDialog();
			} catch (Exception e){
			}
		}
	}


	// This creates a new instance of the BillingClient and starts the connection again.
	
	public void startBillingConnection(){
		BillingClient.Builder builder = BillingClient.newBuilder(this);
		
		// This activity receives purchase updates from here and connection state from
		// startConnection below.
		builder.setListener(this);
		builder.enablePendingPurchases();
		
		billingClient = builder.build();
		
		billingClient.startConnection(this);
		
		// Taken after startConnection, which restarts the click timeout windows for the new
		// client.
		connectionStartTime = SystemClock.elapsedRealtime();
		
	}
	
	
	// Asks the BillingClient for the current in-app purchases.  If we have already
	// purchased this app, we set a flag to true and update the buy button.
	
	public void refreshPurchases(){
		
		if (billingClient == null) return;
		
		// Reads the purchases the client knows of synchronously. A null result or an empty list
		// returns early, so the stored flag is never set to false here.
		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (purchasesResult == null){
			return;
		}
		List<Purchase> purchasesList = purchasesResult.getPurchasesList();
		
		if (purchasesList == null || purchasesList.size() == 0){
			Log.i("SPEEDO-PUR", "purchase list is empty or null");
			return;
		}
		
	      for (Purchase purchase : purchasesList) {
	          if (purchase != null) { 
	        	  // Pending and other states are skipped. The first purchased entry stores the
	        	  // flag with a synchronous commit, relabels the button and ends the loop.
	        	  if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
	        			SharedPreferences prefs = getSharedPreferences("purchase_pref", Context.MODE_PRIVATE);

	        			// We set the flag, and update the button
	        			prefs.edit().putBoolean("appIsPurchased", true).commit();
	        			
	        			updateBuyButton(true);
	        			
	      	      	break;
		      	         
	        	  	}
	          }
	      }  

		
	}
	
	
	public void showDisconnectedDialog(){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.disconnected_from_billing);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		   }
	   });
        Dialog dialog = builder.create();
        	// This fires however the dialog is closed, the OK button included. Closing it
        	// therefore always builds a new client and resets connectionStartTime.
        	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Restart the billing connection.
					startBillingConnection();
				}
			});
        	dialog.show();    
	}



	public void showBillingErrorDialog(){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.problem_with_billing);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		   }
	   });
        builder.show();
	}


	// This is the callback that is called when the user either successfully purchases the 
	// product, cancels the purchase after starting to initiate the purchase window,
	// or experiences an error.
	//
	// On success every purchase is handled by handlePurchase.
	// 
	// If not, we check to see if the user cancelled the purchase, so that
	// the response code is USER_CANCELED.  Any other response code is reported as
	// a connection problem.
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
			
	      // Example: OK with a null list fails this test, is not USER_CANCELED, and so shows the
	      // cannot-connect toast.
	      if ((billingResult.getResponseCode() == BillingResponseCode.OK) && (purchasesList != null)) {
	          for (Purchase purchase : purchasesList) {
	        	  
	        	  // Null entries are skipped, and each remaining purchase goes to handlePurchase.
	        	  if (purchase == null) continue;
	        	  
	        	handlePurchase(purchase);
	          }
	      } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
	          Toast.makeText(PurchaseApp.this, R.string.cancel, Toast.LENGTH_LONG).show();
	      } else {
	          Toast.makeText(PurchaseApp.this, R.string.cannot_connect_message, Toast.LENGTH_LONG).show();
	      }
	}
	
	
    private void handlePurchase(Purchase purchase) {   
    	
    	if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
    	    // Purchases that are already acknowledged grant nothing here; refreshPurchases records
    	    // any purchased entry on its own.
    	    if (!purchase.isAcknowledged()) {
    	    	
    	    	// Granting entitlement to the user.

	              AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
     	                 	AcknowledgePurchaseParams.newBuilder();
	            	  acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
	            AcknowledgePurchaseParams acknowledgeParams = acknowledgePurchaseParams.build();
    	               // The acknowledgement runs asynchronously and onAcknowledgePurchaseResponse
    	               // ignores its result. The flag below is stored without waiting for it.
    	               billingClient.acknowledgePurchase(acknowledgeParams, PurchaseApp.this);

    	               
    			// We now flag the purchase in the purchase_pref preference file to true.
    	    	
    			SharedPreferences prefs = getSharedPreferences("purchase_pref", Context.MODE_PRIVATE);
				prefs.edit().putBoolean("appIsPurchased", true).commit();
				updateBuyButton(true);
				
    	    }
    	} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
    	    // Pending purchases are not handled.
    	}
    }
    
    // This is the callback for the acknowledgement of the purchase.
    
	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		
	}


    
    /**
     * Both purchase paths call this with true. False restores the buy label but leaves the
     * background unchanged. The current layout must contain buy_button, or setText is called on
     * null.
     */
    public void updateBuyButton(boolean appIsPurchased){
		
    	// This method is called if the app must display that it has already been
    	// purchased.  This is handled by changing the buy text view, and changing
    	// the layout background after a short delay.
    	
		String purchasedString = this.getString(R.string.purchased);
		String buyString = this.getString(R.string.buy);
		
		TextView buyTV = (TextView) findViewById(R.id.buy_button);
		
		buyTV.setText(appIsPurchased ? purchasedString : buyString);

			if (appIsPurchased){
				// new Handler() binds to the calling thread's looper, so this must run on a looper
				// thread such as the UI thread. The background changes 1300 ms later.
				Handler handler = new Handler();
	        	final Runnable runnable = new Runnable() {
	        		public void run(){
		        		// Change the background colour of the purchase layout.
		        		final ViewGroup ll = (ViewGroup) findViewById(R.id.purchase_layout);
		        		
		        		// A null lookup after the delay is skipped, and any exception from setting
		        		// the colour is swallowed.
		        		if (ll != null) {
		        			try {
		        				 ll.setBackgroundColor(0xFF009F18);
		        			} catch (Exception e) {
		        			}
		        		}
      				}
	        		
	        	};
	        	handler.postDelayed(runnable, 1300);
			}

    		 
    	}
}
