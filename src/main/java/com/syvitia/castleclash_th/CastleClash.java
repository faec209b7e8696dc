package com.syvitia.castleclash_th;

import android.NetTool;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.CrashHandler;
import com.GameDelegate;
import com.InvokeHelper;
import com.VoiceRecordHelper;
import com.WebViewHelper;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.invite.InviteManager;
import com.syvitia.sdk.payment.IGGGameItem;
import com.syvitia.sdk.payment.IGGPayment;
import com.tapjoy.TapjoyCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.naver.line.freecoin.sdk.LineTracker;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CastleClash extends Cocos2dxActivity {

	public static String IGG_PAY_URL = "https://pay.example/android/cc_th_callback.php";
	public static final String APPSFLYER_KEY = "";
	protected static final String TAG = "~~~ CastleClash Activity Tag ~~~";
	public static final int DEVICE_TYPE = 3;
	private static final String ChartboostAppId = "";
	private static final String ChartboostAppSignature = "";
	private static final String FLURRY_API_KEY = "";
	private static String mStrSoFile = "";

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			System.out.println(newMessage);
		}
	};
	private boolean mReceiverRegistered;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CastleClash.GameInstance != null) {
        	CastleClash.GameInstance.finish();
        	CastleClash.GameInstance = null;
        }
        else {
	        Intent intent = getIntent();
	        if (intent != null && intent.getExtras()!= null) {
	        	if (intent.getExtras().containsKey("")) {
	        		String qid		= intent.getExtras().getString("");
	        		String status	= intent.getExtras().getString("status");
	    	    	final String setMsgOpenedUrl = "http://push.example/api/set_msg_opened.php" + "?qid="+qid+"&q_status="+status;
    					
    				new Thread(new Runnable() {    					
    					@Override
    					public void run() {
    						try {
    							NetTool.executeHttpGet(setMsgOpenedUrl);
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    					}
    				}).start();
	        	}
	        }
	        
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    InvokeHelper.GameInstance = this;
		    VoiceRecordHelper.ctxInstance = this;
		    tz = String.valueOf(((float)TimeZone.getDefault().getRawOffset()) / 3600000);
		    CastleClash.country = Locale.getDefault().getCountry();
		    
		    InvokeHelper.AFSendTracking();
		    
			cb = Chartboost.sharedChartboost();
			cb.onCreate(this, ChartboostAppId, ChartboostAppSignature, null);
			cb.startSession();
		    
		    imei = InvokeHelper.getMobileImei();
			serialId = InvokeHelper.getMobileSerialId();
			wifiAddress = InvokeHelper.getMacAddress();
			mobileModel = InvokeHelper.MobileInfo();
			mobileFactory = InvokeHelper.getMobileFactury();
			operatorCode = InvokeHelper.getOperatorCode();
			operatorName = InvokeHelper.getOperatorName();
			mobileNum = InvokeHelper.getMobileNUM();
			androidId = InvokeHelper.GetAndroidId();
			language = InvokeHelper.getLanguage();
			InvokeHelper.getAdvertisingID();
			{
			android.view.ViewGroup.LayoutParams layoutParams;
			layoutParams = new android.view.ViewGroup.LayoutParams(
		            android.view.ViewGroup.LayoutParams.FILL_PARENT,
		            android.view.ViewGroup.LayoutParams.FILL_PARENT);
			android.view.ViewGroup.LayoutParams imgLp;
			imgLp = new android.view.ViewGroup.LayoutParams(
		            android.view.ViewGroup.LayoutParams.FILL_PARENT,
		            android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
		    ImageView imgIgg = new ImageView(this);
		    imgIgg.setLayoutParams(imgLp);
		    imgIgg.setImageResource(R.drawable.igglogo);
		    imgIgg.setBackgroundColor(Color.BLACK);
		    imgIgg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    RelativeLayout layout = new RelativeLayout(this);
		    layout.addView(imgIgg);
		    addContentView(layout, layoutParams);
		    splashAnimation =new AlphaAnimation(1.0f, 1.0f);  
		    splashAnimation.setDuration(4000);
		    splashAnimation.setAnimationListener(new Animation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {	
				CheckThread();
				new Thread() {
					public void run() {
						InvokeHelper.DoInit();
					}
				}.start();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {					
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imgIgg.setVisibility(View.GONE);
			}
		});
		    imgIgg.setAnimation(splashAnimation);  
		    splashAnimation.start();  
			
		    WebViewHelper.Init(this);
		    CrashHandler.getInstance().init(getApplicationContext());
		    AppsFlyerLib.setAppsFlyerKey(APPSFLYER_KEY);
			AppsFlyerLib.sendTracking(getApplicationContext());
		    Settings.sdkInitialize(getApplicationContext());
			IGGSDK.sharedInstance().setGameDelegate(new GameDelegate());
			IGGSDK.sharedInstance().setGameId(NetTool.getConfigXml(getApplicationContext(), "GameID"));
			IGGSDK.sharedInstance().setPaymentKey(NetTool.getConfigXml(getApplicationContext(), "BaseKey"));
			IGGSDK.sharedInstance().setApplication(getApplication());
			IGGSDK.sharedInstance().initialize();
		}
        }
      
    }
    
    private String email;
	AsyncTask<String, Void, Void> mRegisterTask;
		
		@Override
		protected void onStart() {
			super.onStart();   
			LineTracker.startTracker(this);
			LineTracker.getInstance().sendInstallEvent();
		    
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			FlurryAgent.onStartSession(getApplicationContext(), FLURRY_API_KEY);
			cb.onStart(this);
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			FlurryAgent.onEndSession(getApplicationContext());
			cb.onStop(this);
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
		
		IGGPayment paymentManager;
		List<IGGGameItem> productItems;
		public void buyItem(String productId, String iggId){
			if(!paymentManager.isUserUnderLimit()){
				paymentManager.pay(productId);
			}else{
				Toast.makeText(CastleClash.this, "Not allowed to buy", Toast.LENGTH_SHORT).show();
			}
		}
	 
		@Override
		protected void onDestroy() {
			super.onDestroy();
			cb.onDestroy(this);
			if (mReceiverRegistered) {
				unregisterReceiver(mHandleMessageReceiver);
			}
			// Unregisters the payment's receiver, which the application would otherwise keep.
			if (paymentManager != null) {
				paymentManager.finalize();
			}
		}
		public static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 1000;
	/**
	 * =========================================================================
	 * 
	 * F U N C T I O N
	 * 
	 * I N T E R F A C E
	 * 
	 * =========================================================================
	 */
		public boolean IsRegisterGCM(){
			return GCMRegistrar.isRegisteredOnServer(this);
		}
		
		public void RegisterGCM(String iggID){
			if (!mReceiverRegistered) {
				registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
				mReceiverRegistered = true;
			}
			try{
				final String regId = GCMRegistrar.getRegistrationId(this);
				System.out.println("regId = " + regId);
				if (regId.equals("")) {
					// Not registered with GCM yet.
					ServerUtilities.Register_IGG_ID = Integer.valueOf(iggID);
					GCMRegistrar.register(this, "");
				} else {
					// Device is already registered on GCM, check server.
					if (GCMRegistrar.isRegisteredOnServer(this)) {
						// Skips registration.
					} else {
						// Try to register again, but not in the UI thread.
						final Context clash = this;
						mRegisterTask = new AsyncTask<String, Void, Void>() {
							@Override
							protected Void doInBackground(String... params) {
								int _iggID					= Integer.parseInt(params[0]);
								System.out.println("-----------iggid="+params[0]);
								boolean registered	= ServerUtilities.register(clash, _iggID, DEVICE_TYPE,
										regId, tz,country, imei, serialId, wifiAddress, mobileModel, mobileFactory, osVersion, operatorCode, operatorName,
										mobileNum, advertisingId, androidId, language);
								
								// Registration with the app server failed, so drop
								// the GCM registration as well.
								if (!registered) {
									GCMRegistrar.unregister(clash);
								}
								return null;
							}
				
							@Override
							protected void onPostExecute(Void result) {
								mRegisterTask = null;
							}
				
						};
						mRegisterTask.execute(new String[]{iggID,null,null});
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public void UnRegisterGCM(){
			String regId = GCMRegistrar.getRegistrationId(this);
			if (!regId.equals("")) {
				ServerUtilities.unregister(this, ServerUtilities.Reigter_Game_ID, regId);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
			AppEventsLogger.activateApp(this);
			AppsFlyerLib.onActivityResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			AppEventsLogger.deactivateApp(this);
			AppsFlyerLib.onActivityPause(this);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			if ( keyCode == KeyEvent.KEYCODE_BACK && WebViewHelper.CanGoBack() )
			{
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		private Chartboost cb;
		@Override public void onBackPressed()
		{
		if (cb.onBackPressed())
		// If an interstitial is on screen, close it.
		return;
		else
		super.onBackPressed();
		}
		@Override 
		public void setTheme(int resid)
		{
			if(InvokeHelper.getMobileVersionInt() <= 2300600) {
				super.setTheme(android.R.style.Theme_NoTitleBar);
			} else {
				super.setTheme(resid);
			}
		}
		
		public void inviteFriends(String title, String content ) {
	        InviteManager.invite(this, new Locale(""), title, content);  
	    }
		
		public void fetchToken(String gmail)
		{
			email = gmail;
			getAndUseAuthTokenInAsyncTask();
		}
		
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == MY_ACTIVITYS_AUTH_REQUEST_CODE) {
				 if (resultCode == RESULT_OK) {
				        // Receiving a result that follows a GoogleAuthException, try auth again
						 getAndUseAuthTokenInAsyncTask();
				    }
			}
			
			if(paymentManager != null && paymentManager.isAvailable()){
				if(!paymentManager.getIABHelper().handleActivityResult(requestCode,
						resultCode, data)){ 
					super.onActivityResult(requestCode, resultCode, data);
	            }
            }else{
            	Log.d("onActivityResult", "onActivityResult");
            	super.onActivityResult(requestCode, resultCode, data);
            }
	    }
	 
	    // Example of how to use the GoogleAuthUtil in a blocking, non-main thread context
	    private static final String SCOPES = "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile";
	    private static String mToken;
	    private final static String G_PLUS_SCOPE =
	    		"oauth2:https://www.googleapis.com/auth/plus.me";
	    private final static String USERINFO_SCOPE =
	    		"https://www.googleapis.com/auth/userinfo.profile";
	    void getAndUseAuthTokenBlocking() {
	        String errorMessage = null;
	        try {
	            mToken = GoogleAuthUtil.getToken(getApplicationContext(),
	                    email, SCOPES);
	            
	            if (mToken != null) {
		        	InvokeHelper.GMailToken(mToken);
		        }
	        } catch (GooglePlayServicesAvailabilityException playEx) {
	            errorMessage = playEx.getMessage();
	            InvokeHelper.AccountOpError(errorMessage);
	        } catch (UserRecoverableAuthException userAuthEx) {
	            // Start the user recoverable action using the intent returned by
	            // getIntent()
	        	startActivityForResult(
	                    userAuthEx.getIntent(),
	                    CastleClash.MY_ACTIVITYS_AUTH_REQUEST_CODE);
	        } catch (IOException transientEx) {
	            // network or server error
	            errorMessage = transientEx.getLocalizedMessage();	
	            InvokeHelper.AccountOpError(errorMessage);
	            
	        } catch (GoogleAuthException authEx) {
	        	errorMessage = authEx.getLocalizedMessage();
		        InvokeHelper.AccountOpError(errorMessage);
	        }
	    }
	    
	    void getAndUseAuthTokenInAsyncTask() {
	        AsyncTask<Object, Void, Void> task =
	                new AsyncTask<Object, Void, Void>() {
	            @Override
	            protected Void doInBackground(Object... params) {
	                getAndUseAuthTokenBlocking();
	                return null;
	            }
	        };
	        task.execute((Object)null);
	    }

	    public String[] getAccountNames() {
	        Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
	        String[] names = new String[accounts.length];
	        for (int i = 0; i < names.length; i++) {
	            names[i] = accounts[i].name;
	        }
	        return names;
	    }
	    
	    public void submitAdxInfo(String iggId) {
			System.out.println("iggid is " + iggId);

			IGGSDKPayment(NetTool.getConfigXml(this, "GameID"), iggId);
		}
	    
	    private static Thread mCheckThread = null;
		private static boolean Inited = false;
		private void CheckThread() {
			if (mCheckThread == null) {
				mStrSoFile = getContext().getFilesDir().getParentFile().getAbsolutePath() + cat("");
				mCheckThread = new Thread() {
					public void run() {
						try {
							FileInputStream in = new FileInputStream(new File(mStrSoFile));
							FileChannel channel = in.getChannel();
							mSoSize = channel.size();
							channel.close();
							in.close();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Re-check every 30 to 60 seconds until exit
						while(IsEixt == false) {
							RestSoList();
							int nMin = 30;
							int nTime = (int)Math.round(nMin + Math.random() * 30);
							nTime = nTime * 2;
							while(IsEixt == false && nTime > 0){
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								nTime--;
							}
						}
					}};
					mCheckThread.start();
			}
		}
		private boolean CCRC() {
			boolean beMod = true;
			try {
				long mapFileCRC = mapfile();
				ZipFile zf = new ZipFile(getApplicationContext().getPackageCodePath());
				ZipEntry ze = zf.getEntry(cat(""));
				long zeGetCRC = ze.getCrc();
				beMod = (zeGetCRC == mapFileCRC) ? false : true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return beMod;
		}
		private static long mapfile() throws FileNotFoundException, IOException {
			FileInputStream in = new FileInputStream(new File(mStrSoFile));
			FileChannel channel = in.getChannel();
			CRC32 crc = new CRC32();
			mSoSize = channel.size();
			MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0,
					mSoSize);

			for (int p = 0; p < mSoSize; p++) {
				int c = buffer.get(p);
				crc.update(c);
			}
			channel.close();
			in.close();
			return crc.getValue();
		}
		public static boolean IsEixt = false;

		private static long mSoSize = 0;
		
		private static String cat(final String str) {
			char[] A = str.toCharArray();
			
			for (int i=0; i<A.length; i++) {
			    A[i] = (char) (A[i] ^ (i+5));
			}

			return new String(A);
		}
		
		public static void KillGame() {
			new Thread() {
				public void run() {
					try
				    {
						android.os.Process.killProcess(android.os.Process.myPid());
				    }
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		
		}
		
		public static void RestSoList() {
			int nSoCount = 0;
			try {
				long nSize = 0;
				File f = new File(getContext().getFilesDir().getParentFile().getAbsolutePath()+"/lib/");
				if (f.isDirectory()) {
				    String[] list = f.list();
				    File tempFile = null; 
					for (int i = 0; i< list.length; i++) {
						tempFile = new File(f, list[i]);
						nSize = tempFile.length();
						if(nSize > 3771776L)
						{
							nSoCount++;
						}
						if(nSize > 37717760L)
						{
							nSoCount++;
							nSoCount++;
						}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(nSoCount > 1)
			KillGame();
		else {
			nSoCount = 0;
			try {
				File soFile = new File("/proc/"+android.os.Process.myPid()+"/maps");
				if (!soFile.exists())
					return;
		        File srcSoFile = new File(mStrSoFile);
			    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(soFile)));
				String tempString = null;
				// Look for a second mapped copy of the library elsewhere
		        while((tempString = reader.readLine()) != null){
		        	tempString = tempString.trim();
		        	if (tempString.contains("/data/data")) {
		        		if (tempString.contains("")) {
		        			if (!tempString.contains("deleted")) {
		        				int index = tempString.indexOf("/data/data");
		        				tempString = tempString.substring(index);

		        				File tempSoFile = new File(tempString);
		        				if (tempSoFile.length() <= 0 || tempSoFile.length() != mSoSize) 
		        					continue;
		        				if(!srcSoFile.getPath().equalsIgnoreCase(tempSoFile.getPath())) {
		        					nSoCount++;
		        					nSoCount++;
		        					break;
		        				}
		        			}
		        		}
		        	}
		        }
		        reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		        
			if(nSoCount > 1)
				KillGame();
		}
		
		}
		

	    private static Vector<FuncPrt> mFuncPrts = new Vector<FuncPrt>();
	    private static int mFuncPrtCode = 0;
	    private static int mRandNum;
	    public static void CheckFunc() {
	    	Enumeration<FuncPrt> enu = mFuncPrts.elements();
	    	while (enu.hasMoreElements()) {
	    		FuncPrt funcPrt = enu.nextElement();
	    		int cc = InvokeHelper.AccountFuc(mStrSoFile, funcPrt.FuncName, mRandNum);
	    		if (funcPrt.Prt != cc)
	    			KillGame();
	    	}
	    }
	    public static CastleClash Instance = null;
	    public static CastleClash GameInstance = null;
        public static String tz;
        public static String country;
        
        public static String imei;
    	public static String serialId;
    	public static String wifiAddress;
    	public static String mobileModel;
    	public static String mobileFactory;
    	public static String osVersion;
    	public static String operatorCode;
    	public static String operatorName;
    	public static String mobileNum;
    	public static String advertisingId;
    	public static String androidId;
    	public static String language; 
        
        private void IGGSDKPayment(final String gameId, final String iggID) {
        	IGGPayment.IGGPurchaseListener listener = new IGGPayment.IGGPurchaseListener() {

    			@Override
    			public void onIGGPurchasePreparingFinished(boolean isSuccess,
    					String msg) {
    				Log.d(TAG, "onIGGPurchasePreparingFinished with " + Boolean.toString(isSuccess));
    				if (!isSuccess) {
    					Log.d(TAG, "onIGGPurchasePreparingFinished error: " + msg);
    					showToast("Initialization failed, cannot purchase");
    				}
    			}

    			@Override
    			public void onIGGPurchaseStartingFinished(boolean canBuy) {
    				if (!canBuy) {
    					showToast("Last order in progress, please try again later");
    				}
    			}

    			@Override
    			public void onIGGPurchaseFinished(Purchase purchase, Boolean isSent) {
    				if (isSent) {
    					showToast("Payment succeeded");
    				}
    				else {
    					showToast("Payment succeeded, Please wait for a goods to be sent");
    				}
    				InvokeHelper.onVerifyPurchaseBack(isSent, purchase.getSku());
    			}

    			@Override
    			public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType type,
    					Purchase purchase) {
    				if (type == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
    					showToast("Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway");
    					
    				}
    				else if (type == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
    					showToast("Failed to make a purchase");
    				}
    				else if (type == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
    					showToast("User cancels the purchase");
    				}
    			}
    		};
        	// The payment it replaces is released first.
        	if (paymentManager != null) {
        		paymentManager.finalize();
        	}
        	paymentManager = new IGGPayment(CastleClash.this, gameId, iggID, listener);
        	paymentManager.loadItems(new IGGPayment.PaymentItemsListener() {

    			@Override
    			public void onPaymentItemsLoadFinished(IGGError e, List<IGGGameItem> items) {
    				productItems = items;
    			}
    		});
        }
        
        private void showToast(final String msg) {
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(CastleClash.this, msg, Toast.LENGTH_LONG).show();
				}
			});
    	}
        
        public void initTapjoySDK(String iggID) {
        	 System.out.println("");
        	 HashMap<String, String> tapjoyConnectFlags = new HashMap<String, String>();
        	 tapjoyConnectFlags.put("", "");
        	 tapjoyConnectFlags.put("Tapjoy_VIDEO_SECRET_KEY", "");
        	 tapjoyConnectFlags.put("IGGID", iggID);
        	 TapjoyCommon.initTapjoy(tapjoyConnectFlags);
        }
        
    	static {
    		System.loadLibrary("game");
    	}
    	
    	private Animation splashAnimation;

}
