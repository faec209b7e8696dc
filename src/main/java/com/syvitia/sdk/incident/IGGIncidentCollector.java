/*
 * Validates an incident's title, description and type, chooses a collection URL from the IDC
 * region and the SDK family, and posts the incident as form fields. All results arrive through
 * listener.onFinished. Missing fields give codes 101 to 103 at once, and transport errors give
 * 105. A response without error_code "1", or one that cannot be parsed, gives 106; success is
 * reported as "0". The game id and family come from IGGSDK.sharedInstance().
 */
package com.syvitia.sdk.incident;

import android.os.Build;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is Incident Collector
 *
 * <br />Description: Provide the interface to save incident.
 */
public class IGGIncidentCollector {

	protected static String TAG = "IGGIncidentCollector";

	/**
	 * Incident Listener
	 */
	public interface IncidentListener {
		/**
		 * The result of incident is returned here.
		 * @param success - Marks success incident. If <code>true</code> upload successfully or <code>false</code> upload failed.
		 * @param errcode - The error code of upload incident.
		 * @param errmsg - The error message of upload incident.
		 */
		public void onFinished(
                boolean success, 
                String errcode, 
                String errmsg);
	}

    /**
     * Save the Incident in background.
     * <p>
     * You can call this function to save the Incident object to IGG SDK Collect System.
     * </p>
     * @param incident - The IGGIncident object.
     * @param client_version - The version of the client app.
     * @param IDC - The IGGIDC
     * @param listener - The listener{@link IncidentListener}
     */	
	public void saveIncident(
            IGGIncident incident,
            String client_version,
            IGGSDKConstant.IGGIDC IDC,
            final IncidentListener listener) {
		
		// Null and empty count the same; checks run in the order title, description, type, and the
		// first one missing reports and returns before any request.
		String b_title = incident.getTitle();
		if (b_title == null || b_title.equals("")) {
			listener.onFinished(false, "101", "b_title is not null");
			return;
		}
		
		String b_note = incident.getDescription();
		if(b_note == null || b_note.equals("")){
			listener.onFinished(false, "102", "b_note is not null");
			return;
		}
		String b_type = incident.getType();
		if(b_type == null || b_type.equals("")){
			listener.onFinished(false, "103", "b_type is not null");
			return;
		}

		// An IDC value outside the four cases leaves url as "", and a null IDC throws
		// NullPointerException at the switch.
		String url = "";
		switch (IDC) {
        case SND:
            // In each region, the FP family gets the familyportal host and any other family gets
            // the sdkvendor host.
            if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                url  = "http://collect.snd.familyportal.example/bugcollect.php";
            } else {
                url  = "http://collect.snd.sdkvendor.example/bugcollect.php";
            }
            break;
		case TW:
            if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                url  = "http://collect.familyportal.example/bugcollect.php";
            } else {
                url  = "http://collect.tw.sdkvendor.example/bugcollect.php";
            }            
			break;
        case SG:
            if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                url  = "http://collect.sg.familyportal.example/bugcollect.php";
            } else {
                url  = "http://collect.sg.sdkvendor.example/bugcollect.php";
            }            
			break;
        case EU:
            if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                url  = "http://collect.nl.familyportal.example/bugcollect.php";
            } else {
                url  = "http://collect.nl.sdkvendor.example/bugcollect.php";
            }
			break;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("g_id", IGGSDK.sharedInstance().getGameId());
		params.put("b_title", b_title);
		params.put("b_note",b_note);
		params.put("b_type", b_type);
		params.put("b_device_mode", Build.MODEL);
		// The key is always sent, as "" when the version is null or empty.
		if (client_version != null && !client_version.equals("")) {
			params.put("b_version_name", client_version);
		} else {
			params.put("b_version_name","");
		}

		String b_info = incident.getEncodedData();
		// b_info is left out entirely when the incident gives no encoded data.
		if (b_info != null) {
			params.put("b_info", b_info);
		}

		// Extra fields are copied after the standard ones, so a key such as "b_title" replaces the
		// validated value.
		HashMap<String, String> extraFields = incident.getExtraFields();
		if (extraFields != null) {
            for (String key : extraFields.keySet()) { 
            	params.put(key, extraFields.get(key));
            }		
		}
		
    	// Written last, so an extra field named return_format cannot replace it.
    	params.put("return_format", "json");
    	
        IGGService service = new IGGService();
		service.postRequest(url, params, new IGGService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(
                    IGGError error, 
                    Integer statusCode,
					String responseString) {
				
				if (error.isOccurred()) {
					Log.w(TAG, "saveIncident request failed: " + responseString);
					// The response text is passed as the message here and may be null.
					listener.onFinished(
                            false, 
                            "105", 
                            responseString);
				} else {
					try {
						JSONObject jsOb = new JSONObject(responseString);
							
						// A missing error_code throws JSONException, which the catch reports as
						// 106 with an empty message.
						String errorCode = jsOb.getString("error_code");
						if (errorCode != null && errorCode.equals("1")) {
							// The server's success value "1" is reported to the listener as
							// errcode "0".
							listener.onFinished(true, "0", responseString);
						} else {
							listener.onFinished(
                                    false,
                                    "106",
                                    responseString);							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onFinished(false, "106", "");
					}					
				}
			}
		});				
	}
}
