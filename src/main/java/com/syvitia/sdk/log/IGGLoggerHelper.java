/*
 * Maps a data-center value to the HTTP endpoint that receives ad logs or login logs. Each method
 * switches on the data center, then picks one of two hosts for that region depending on whether
 * the SDK singleton's family is FP. Both methods share the same region-to-host layout and differ
 * only in the script path.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * 工具类，获取各个国家的URL
 */
public class IGGLoggerHelper
{
	/**
	 * Returns the ad-log URL, for example SG with a non-FP family gives the south host of the
	 * non-FP set.
	 */
	public static String ADXLogAPI(IGGSDKConstant.IGGIDC idc)
	{
		String currentAPI = "";
		switch (idc)
		{
			case TW:
			{
				// The family is read from the singleton on every call, so the result follows
				// whatever family is current at call time.
				if (IGGSDK.sharedInstance().getFamily()== IGGSDKConstant.IGGFamily.FP)
					currentAPI = "http://log-north.vendor-two.example/adlog.php";
				else
					currentAPI = "http://log-north.vendor-one.example/adlog.php";
				break;
			}
	
			case SG:
			{
				if (IGGSDK.sharedInstance().getFamily()== IGGSDKConstant.IGGFamily.FP)
					currentAPI = "http://log-south.vendor-two.example/adlog.php";
				else
					currentAPI = "http://log-south.vendor-one.example/adlog.php";
				break;
			}
	
			case EU:
			{
				if (IGGSDK.sharedInstance().getFamily()== IGGSDKConstant.IGGFamily.FP)
					currentAPI = "http://log-west.vendor-two.example/adlog.php";
				else
					currentAPI = "http://log-west.vendor-one.example/adlog.php";
				break;
			}
	
			case SND:
			{
				if (IGGSDK.sharedInstance().getFamily()== IGGSDKConstant.IGGFamily.FP)
					currentAPI = "http://log-east.vendor-two.example/adlog.php";
				else
					currentAPI = "http://log-east.vendor-one.example/adlog.php";
				break;
			}
	
			// Unmapped data centers yield an empty string rather than null, so callers must test
			// for emptiness; a null idc throws NullPointerException at the switch.
			default:
				currentAPI = "";
				break;
		}

		return currentAPI;
	}

	/**
	 * Mirrors ADXLogAPI with the login-log path, so a new data center must be added to both
	 * switches.
	 */
	public static String loginLogAPI(IGGSDKConstant.IGGIDC idc)
	{
		String currentAPI = "";
		switch (idc)
		{
			case TW:
			{
				if (IGGSDK.sharedInstance().getFamily()== IGGSDKConstant.IGGFamily.FP)
					currentAPI = "http://log-north.vendor-two.example/loginlog.php";
				else
					currentAPI = "http://log-north.vendor-one.example/loginlog.php";
				break;
			}
	
			case SG:
			{
				if (IGGSDK.sharedInstance().getFamily()== IGGSDKConstant.IGGFamily.FP)
					currentAPI = "http://log-south.vendor-two.example/loginlog.php";
				else
					currentAPI = "http://log-south.vendor-one.example/loginlog.php";
				break;
			}
	
			case EU:
			{
				if (IGGSDK.sharedInstance().getFamily()== IGGSDKConstant.IGGFamily.FP)
					currentAPI = "http://log-west.vendor-two.example/loginlog.php";
				else
					currentAPI = "http://log-west.vendor-one.example/loginlog.php";
				break;
			}
	
			case SND:
			{
				if (IGGSDK.sharedInstance().getFamily()== IGGSDKConstant.IGGFamily.FP)
					currentAPI = "http://log-east.vendor-two.example/loginlog.php";
				else
					currentAPI = "http://log-east.vendor-one.example/loginlog.php";
				break;
			}

			default:
				currentAPI = "";
				break;
		}

		return currentAPI;
	}
}
