package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.castleclash_th.R;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * This activity connects with the user id from the "iggId" extra, wires point, ad and video
 * callbacks into a text view and an ad layout, then finishes. The static part from initTapjoyOffer
 * down connects without an activity.
 */
public class EasyAppPublisher extends Activity 
	implements TapjoyNotifier, TapjoyFullScreenAdNotifier, TapjoySpendPointsNotifier,TapjoyDisplayAdNotifier, TapjoyAwardPointsNotifier, TapjoyEarnedPointsNotifier, TapjoyVideoNotifier
{ 
	public static final String TAG = "EASY APP";
	
	private static final String APP_ID = "YOUR_TAPJOY_APP_ID";
	private static final String APP_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
	
	RelativeLayout relativeLayout; 
	LinearLayout adLinearLayout; 
	TextView pointsTextView; 
	View adView;
	String currency_name; 
	int point_total; 
	String displayText = ""; 
	boolean update_text = false; 
	boolean earnedPoints = false; 
	boolean update_display_ad = false;
	
	/**
	 * Created with the activity, so it is bound to the main looper. Callbacks only update fields
	 * and post mUpdateResults here to touch views.
	 */
	final Handler mHandler = new Handler(); 
	/*Create runnable for posting*/ 
	final Runnable mUpdateResults = new Runnable() { 
    	public void run() 
    	{ 
    		updateResultsInUi(); 
    	} 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tapjoy_main);
		
		// The extra must be present: Hashtable rejects null values, so a missing extra throws
		// before the connect request is made.
		final String iggId = getIntent().getStringExtra("iggId");
		
		Hashtable<String, String> flags = new Hashtable<String, String>();
		flags.put("enable_logging", "true");
		flags.put("user_id", iggId);
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), APP_ID, APP_SECRET_KEY, flags, new TapjoyConnectNotifier(){
            public void connectSuccess() {}
            public void connectFail() {}
        });
		
		
		// receive earned points callbacks to update the UI
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
		
		// receive view open/close callbacks
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() 
		{
			@Override
			public void viewWillOpen(int viewType)
			{
				TapjoyLog.i(TAG, "viewWillOpen: " + getViewName(viewType));
			}

			@Override
			public void viewWillClose(int viewType)
			{
				TapjoyLog.i(TAG, "viewWillClose: " + getViewName(viewType));
			}
			
			@Override
			public void viewDidOpen(int viewType)
			{
				TapjoyLog.i(TAG, "viewDidOpen: " + getViewName(viewType));
			}
			
			@Override
			public void viewDidClose(int viewType)
			{
				TapjoyLog.i(TAG, "viewDidClose: " + getViewName(viewType));
			}
		});

		// relative layout to be used for displayed ad
		relativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayout01);
		// linear layout to be used for displayed ad
		adLinearLayout = (LinearLayout)findViewById(R.id.AdLinearLayout);		
		// text view to be used for log messages
		pointsTextView = (TextView)findViewById(R.id.PointsTextView);
		  
		// Ends the activity straight after setup, which leads to onDestroy and its shutdown event.
		finish();
    }
	
	@Override
	protected void onDestroy() 
	{
		TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
		// The SDK outlives this activity: drop the notifiers that hold it.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(null);
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(null);
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
    {
		super.onPause(); 
		
		// stop display ad auto refresh while the activity is not active
    	TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
    }
	
	/**
	 * Each flag is cleared once applied, so repeated posts do not redo the same update.
	 */
	private void updateResultsInUi()
	{
		// update the text in the UI
		if(update_display_ad)
		{
			// Removing first keeps a single ad in the layout and avoids adding a view that already
			// has this parent.
			adLinearLayout.removeAllViews();
			adLinearLayout.addView(adView);
			update_display_ad = false;
		}
		
		if(pointsTextView != null && update_text)
		{
			pointsTextView.setText(displayText);
			update_text = false;
		}
	}
	
	//TapjoyNotifier
	/**
	 * Callback function when points were updated via Tapjoy's getUpdatePoints call.
	 */ 
	public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		Log.i(TAG, "currencyName: " + currencyName);
		Log.i(TAG, "pointTotal: " + pointTotal);
		currency_name = currencyName;
		point_total = pointTotal;
		update_text = true;
		
		// earnedTapPoints sets earnedPoints. The total is then appended instead of replacing the
		// message, e.g. "You've just earned 5 Tap Points!\nCoins: 120".
		if(earnedPoints)
		{
			displayText += "\n" + currencyName + ": " + pointTotal;
			earnedPoints = false;
		}
		else
		{
			displayText = currencyName + ": " + pointTotal;
		}
		mHandler.post(mUpdateResults);
	}
	
	/**
	 * Callback function when points couldn't to be updated via Tapjoy's getUpdatePoints call.
	 */ 
	public void getUpdatePointsFailed(String error) 
	{
		Log.i(TAG, "getTapPoints error: " + error);
		
		update_text = true;
		displayText = "Unable to retrieve tap points from server.";
		mHandler.post(mUpdateResults);
	}
	
	//TapjoySpendPointsNotifier
	/**
	 * Callback function when the Tapjoy server successfully receives your spend points call.
	 */
	public void getSpendPointsResponse(String currencyName, int pointTotal) 
	{
		Log.i(TAG, "currencyName: " + currencyName);
		Log.i(TAG, "pointTotal: " + pointTotal);
	
		update_text = true;
		displayText = currencyName + ": " + pointTotal;
		mHandler.post(mUpdateResults);
	}
	/**
	 * Callback function when an error occurs with the Tapjoy server spend points call.
	 */
	
	public void getSpendPointsResponseFailed(String error) 
	{
		Log.i(TAG, "spendTapPoints error: " + error);
		
		update_text = true;
		displayText = "Spend Tap Points: " + error;
		mHandler.post(mUpdateResults);
	}
	
	//TapjoyDisplayAdNotifier
	/**
	 * Callback function when a display ad has been received.
	 */
	@Override
	public void getDisplayAdResponse(View view) {
		
		// Uses the layout's measured width, so the scaling depends on the layout having been
		// measured.
		int desired_width = adLinearLayout.getMeasuredWidth();
		
		adView = scaleDisplayAd(view, desired_width);
		update_display_ad = true;
		mHandler.post(mUpdateResults);
	}
	/**
	 * Callback function when we fail to load a display ad.
	 */
	
	@Override
	public void getDisplayAdResponseFailed(String error) 
	{
		Log.i(TAG, "getDisplayAd error: " + error);
		
		update_text = true;
		displayText = "Display Ads: " + error;
		mHandler.post(mUpdateResults);
	}
	
	//TapjoyAwardPointsNotifier
	/**
	 * Callback function when points were awarded.
	 */
	@Override
	public void getAwardPointsResponse(String pointName, int earnedPoints) 
	{
		update_text = true;
		displayText = pointName + ": " + earnedPoints;
		mHandler.post(mUpdateResults);
	}
	/**
	 * Callback function when awarding points returned an error.
	 */
	@Override
	public void getAwardPointsResponseFailed(String error) 
	{
		update_text = true;
		displayText = "Award Points: " + error;
		mHandler.post(mUpdateResults);
	}
	
	//TapjoyEarnedPointsNotifier
	/**
	 * Callback function received when user has earned Tap Points.
	 */
	@Override
	public void earnedTapPoints(int pointsEarned)
	{	
		earnedPoints = true;
		update_text = true;
		displayText = "You've just earned " + pointsEarned + " Tap Points!";
		mHandler.post(mUpdateResults);
	}

	//TapjoyVideoNotifier
	@Override
	public void videoStart()
	{
		Log.i(TAG, "VIDEO START");
	}
	
	@Override
	public void videoError(int statusCode)
	{
		Log.i(TAG, "VIDEO ERROR: " + statusCode);
		// Codes other than 1 to 3 leave displayText as it was but still post it again.
		switch(statusCode) 
		{
			case 1:
				displayText = "VIDEO ERROR: No SD card or external media storage mounted on device";
				break;
			case 2:
				displayText = "VIDEO ERROR: Network error on init videos";
				break;
			case 3:
				displayText = "VIDEO ERROR: Error playing video";
				break;
		}
		
		update_text = true;
		mHandler.post(mUpdateResults);
	}	
	
	@Override
	public void videoComplete()
	{
		Log.i(TAG, "VIDEO COMPLETE");
	}

	//TapjoyFullScreenAdNotifier
	/**
	 * Callback function when the device has received a full screen ad from the tapjoy server.
	 */
	 
	@Override
	public void getFullScreenAdResponse() 
	{
		Log.i(TAG, "Displaying Full Screen Ad..");
		
		TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
	}
	/**
	 * Callback function when Full Screen Ad fails to get response from the tapjoy server.
	 */
	 
	@Override
	public void getFullScreenAdResponseFailed(int error) 
	{
		Log.i(TAG, "No Full Screen Ad to display: " + error);
		
		update_text = true;
		displayText =  "No Full Screen Ad to display.";
		mHandler.post(mUpdateResults);
	}
	
	/**
	 * Scales a display ad down to fit the given width.
	 */
	public static View scaleDisplayAd(View view, int width)
	{
		// The view must have layout params. Only an ad wider than width is changed, and then it
		// must be a WebView. MATCH_PARENT and WRAP_CONTENT are negative, so such ads come back
		// unchanged.
		int baseAdWidth = view.getLayoutParams().width;
		int baseAdHeight = view.getLayoutParams().height;
		
		// if ad is bigger than the target width
		if(baseAdWidth > width)
		{
			int initialScale = 0;
			Double actualWidth = Double.valueOf(width);
			
			Double ratio = actualWidth/Double.valueOf(baseAdWidth);
			// Initial scale in percent, truncated: a 640 px ad fitted into 320 px gives ratio 0.5
			// and scale 50.
			initialScale = Double.valueOf(ratio*100).intValue();
			
			((WebView)view).getSettings().setSupportZoom(true);
			view.setPadding(0, 0, 0, 0);
			view.setVerticalScrollBarEnabled(false); 
		    view.setHorizontalScrollBarEnabled(false); 
			((WebView)view).setInitialScale(initialScale);
			
			// Keeps the aspect ratio using integer division: a 640x100 ad fitted into 320 gives
			// 320*100/640 = 50.
			int newHeight = (width*baseAdHeight)/baseAdWidth;
			view.setLayoutParams(new ViewGroup.LayoutParams(width, newHeight));
		}
		
		return view;
	}
	
	public String getViewName(int viewType)
	{
		String viewName;
		
		// Type 2 has no case and is reported as "undefined type: 2".
		switch(viewType)
		{
		case 0:
			viewName = "offer wall ad";
			break;
		case 1:
			viewName = "fullscreen ad";
			break;
		case 3:
			viewName = "video ad";
			break;
		case 4:
			viewName = "event";
			break;
		default:
			viewName = "undefined type: " + viewType;
		}
		
		return viewName;
	}
	
	/**
	 * Set true only by onConnectSuccess; a failed connect or one that throws sets it false.
	 */
	private static boolean alive = false;
	private static String currencyId;
	static String notifyStr = "There are no offers available in your location, or you have already completed them all.";
	/**
	 * param must hold IGGID and DEBUGGABLE, because Hashtable throws on null values and these puts
	 * sit outside the try. APPID, SECRET_KEY and CURRENCY_ID are read as they are.
	 */
	public static void initTapjoyOffer(Context context, HashMap<String, String> param) {
		
		notifyStr = "There are no offers available in your location, or you have already completed them all.";
		currencyId = param.get("CURRENCY_ID");
		
		Hashtable<String, String> flags = new Hashtable<String, String>();
		flags.put("enable_logging", param.get("DEBUGGABLE"));
		flags.put("user_id", param.get("IGGID"));
		TapjoyConnectNotifier notifier = new TapjoyConnectNotifier(){
            public void connectSuccess() {
            	EasyAppPublisher.onConnectSuccess();
            }
            public void connectFail() {
            	EasyAppPublisher.onConnectFail();
            }
        };
		// A failure while connecting, OutOfMemoryError included, leaves alive false.
		try {
			TapjoyConnect.requestTapjoyConnect(context, param.get("APPID"), param.get("SECRET_KEY"), flags, notifier);
		} catch (Exception e) {
    		alive = false;
    	} catch (OutOfMemoryError e) {
    		alive = false;
    	}
	}
	
	/**
	 * Installs the static notifiers, replacing any set earlier, e.g. by the activity. Earned
	 * points are ignored and video events are only logged.
	 */
	public static void onConnectSuccess() {
        alive = true;
		
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
			
			@Override
			public void earnedTapPoints(int amount)
			{
			}
		});
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {
		    @Override
		    public void viewWillOpen(int viewType) {
		        // called when a Tapjoy view will be opened
		    }
		 
		    @Override
		    public void viewWillClose(int viewType) {
		        // called when a Tapjoy view will close
		    }
		    @Override
		    public void viewDidOpen(int viewType) {
		        // called when a Tapjoy view is opened
		    }
		    @Override
		    public void viewDidClose(int viewType) {
		        // called when a Tapjoy view is closed
		    }
		});
		
		TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoNotifier()
		{
			@Override
			public void videoStart()
			{
				Log.i(TAG, "video has started");
			}

			@Override
			public void videoError(int statusCode)
			{
				Log.i(TAG, "there was an error with the video: " + statusCode);
			}

			@Override
			public void videoComplete()
			{
				Log.i(TAG, "video has completed");
			}
		});
    }
	
	public static void onConnectFail() {
        alive = false;
    }
	
}
