/*
 * Calls three server endpoints through IGGService POST requests, and each request carries the game
 * id and the participator's access key. registerForTransfer uploads a profile and gets back a
 * transfer token with a validity period. registrationOf reads back the profile stored under a
 * token, and transfer carries out the transfer for a token. Each response has its last 32
 * characters cut off before it is parsed as JSON, and results reach the caller only through the
 * listener callbacks. The last registration built by registerForTransfer is kept in a field so
 * that stop() can cancel its countdown timer.
 */
package com.syvitia.sdk.account.transfer;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountTransferAgent {

	public interface IGGAccountTransferRegistrationListener {
		public void onCompleted(
			IGGAccountTransferRegistration registration,
			IGGError error
		);
	}
	
	public interface IGGAccountTransferListener {

		public void onCompleted(
			IGGError error
		);

	}
	
	private static final String TAG = "IGGAccountTransferAgent";
	
	String gameId;
	/**
	 * Overwritten by every registerForTransfer response that is not a transport failure, whether
	 * it succeeded or not. stop() reads it, so it always points to the newest registration, never
	 * to one returned by registrationOf.
	 */
	IGGAccountTransferRegistration transferRegistration;
	
	public IGGAccountTransferAgent (
		String gameId
	) {
		this.gameId = gameId;
	}
	
	/**
	 * Sends the profile as the JSON text from toJSONString. When errCode is "0", the listener gets
	 * a registration with the server's token and a local expiry time. Any other code, or an
	 * unreadable body, gives a registration with an empty token and a null expiry.
	 */
	public void registerForTransfer(
		IGGAccountTransferParticipator transferor,
		IGGAccountTransferRegistrationProfile profile,
		final IGGAccountTransferRegistrationListener listener
	) {
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("m_game_id", gameId);
		Log.i(TAG, "registerForTransfer m_game_id:" + gameId);
		parameters.put("access_key", transferor.getAccessKey());
		parameters.put("m_transfer_data", profile.toJSONString());
		Log.i(TAG, "registerForTransfer m_transfer_data:" + profile.toJSONString());
		IGGService service = new IGGService();
		service.postRequest(IGGURLHelper.getCGIURL("/public/getTransferKey"), parameters,
				new  IGGService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(IGGError error, Integer statusCode,
							String responseString) {
						
						// A transport failure skips parsing and reports a remote error with a null
						// registration. transferRegistration is left unchanged in this case.
						if (error.isOccurred()) {
							listener.onCompleted(
									null,
								IGGError.remoteError( new Exception("404"))
							);
						} else {
							Log.i("registerForTransfer", responseString);
							// the last 32 characters of the response are not part of the JSON body
							String result = responseString.substring(0, Math.max(0, responseString.length() - 32));
							
							// A response of 32 characters or fewer trims to an empty string. The
							// JSONObject constructor throws on that, so it ends in the
							// JSONException branch.
							try {
								JSONObject responseJSON = new JSONObject(result);
								String errCode = responseJSON.getString("errCode");
								if (errCode.equals("0"))
								{
									JSONObject resultJSON = responseJSON.getJSONObject("result");
									 
									// The token and its lifetime sit in the entry keyed "0" of
									// result. "return" holds the token, and "period_of_validity"
									// holds the lifetime in seconds.
									JSONObject entryJSON = resultJSON.getJSONObject("0");
									String transferToken = entryJSON.getString("return");
									long expiresInSecond = entryJSON.getLong("period_of_validity");
									long currentStamp = System.currentTimeMillis();
									// The expiry is the device clock at response time plus the
									// period in milliseconds. For example, a period of 600
									// received at time T gives T + 600000 ms.
									Date expiredAt = new Date(currentStamp + expiresInSecond *1000*1 );
									 
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String dateString = formatter.format(expiredAt);
									Log.i(TAG, "registerForTransfer expire date:" + dateString);
									transferRegistration = new IGGAccountTransferRegistration(
										transferToken,
										expiredAt,
										profile
									);
									// Passes on the request's own error object, which has just
									// reported no failure.
									listener.onCompleted(transferRegistration,error);
								} 
								else
								{
									String errorStr = responseJSON.getString("errStr");
									// With a null expiry, a countdown timer built from this
									// registration does nothing on start.
									transferRegistration = new IGGAccountTransferRegistration(
										 "",
											null,
											profile
										);
									listener.onCompleted(transferRegistration,IGGError.businessError(new Exception(errCode), errorStr, errCode+""));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								transferRegistration = new IGGAccountTransferRegistration(
									 "",
										null,
										profile
									);
								// An unreadable response is a system error, passed on with the
								// empty-token registration.
								listener.onCompleted(transferRegistration,IGGError.systemError(e));
							}
							
							
						}
						
					}
	
				});
		
	}
	
	
	/**
	 * Cancels only the timer last built by getCountdownTimer on the stored registration. Timers of
	 * registrations from registrationOf are not reached.
	 */
	public void stop() {
		if(transferRegistration != null) {
			transferRegistration.stop();
		}
	}
	
	/**
	 * Looks up the profile stored under a token. The listener always gets a registration holding
	 * the given token and a null expiry, even on failure.
	 */
	public void registrationOf(
		String transferToken, 
		IGGAccountTransferParticipator participator, 
		final IGGAccountTransferRegistrationListener listener
	) {
			HashMap<String,String> parameters = new HashMap<String, String>();
		    parameters.put("m_game_id", gameId);
		    parameters.put("access_key", participator.getAccessKey());
		    parameters.put("m_key", transferToken);
		   
	        IGGService service = new IGGService();
	        service.postRequest(IGGURLHelper.getCGIURL("/public/getTransferData"), parameters, 
	        		new  IGGService.GeneralRequestListener() {

						@Override
						public void onGeneralRequestFinished(IGGError error, Integer statusCode,
								String responseString) {
							
							
							if (error.isOccurred()) {
								listener.onCompleted(
									null,
									IGGError.remoteError( new Exception("404"))
								);
							} else {
							  
								String result = responseString.substring(0, Math.max(0, responseString.length() - 32));
								JSONObject responseJSON;
								IGGAccountTransferRegistrationProfile profile = new IGGAccountTransferRegistrationProfile();
								try {
									Log.i(TAG, "registrationOf result:"+result);
									responseJSON = new JSONObject(result);
									String errCode = responseJSON.getString("errCode");
									if(errCode.equals("0")) {
										JSONObject resultJSON = responseJSON.getJSONObject("result");
										String transferDataString = resultJSON.getString("m_transfer_data");
										// m_transfer_data arrives as a string that holds JSON, so
										// it is parsed a second time. Its keys (name, iggid,
										// version, extra) match those written by toJSONString.
										JSONObject transferData = new JSONObject(transferDataString);
										String name = transferData.getString("name");
										String iggId = transferData.getString("iggid");
										// A missing field throws here, before any setter runs. The
										// catch then hands over a profile with nothing set and a
										// system error.
										int version = transferData.getInt("version");
										profile.setVersion(version);
										profile.setName(name);
										profile.setIGGId(iggId);
										
										// Holds the extra entries read back as strings. It
										// replaces the profile's extra map only after every key
										// has been read.
										HashMap extraValues = new HashMap<String,String>();
										JSONObject extra = transferData.getJSONObject("extra");
										 Iterator iterator = extra.keys();
										  String key ;
										 
										 while(iterator.hasNext()){
											 key = (String)iterator.next();
											 Log.e("registrationOf", key);
											 Log.e("registrationOf", extra.getString(key));
											 
											 extraValues.put(key,extra.getString(key));
										 } 
										 profile.setExtra(extraValues);
									} else {
										// Reassigning the callback parameter lets the shared code
										// below report the server's error in place of the
										// request's.
										error = IGGError.businessError(new Exception(errCode), responseJSON.optString("errStr"), errCode);
									}
									// Also reached when errCode is not "0". The listener then gets
									// an empty profile and the server's error.
									IGGAccountTransferRegistration registration = new IGGAccountTransferRegistration(
										transferToken,
										null,
										profile
									);
									// With a null expiry, the countdown timer of this registration
									// never starts.
									listener.onCompleted(registration,error);
									
								
								} catch (JSONException e) {
									e.printStackTrace();
									IGGAccountTransferRegistration registration = new IGGAccountTransferRegistration(
										transferToken,
										null,
										profile
									);
									listener.onCompleted(registration,IGGError.systemError(e));
								}
								 
																		
								
							}
							
							
						}
				 
					} );
	}
	
	/**
	 * Asks the server to carry out the transfer for the registration's token, with "only" set to
	 * "1". The listener receives just an error object.
	 */
	public void transfer(
		IGGAccountTransferRegistration transferRegistration, 
		IGGAccountTransferParticipator participator, 
		final IGGAccountTransferListener listener
	) {
			HashMap<String,String> parameters = new HashMap<String, String>();
		    parameters.put("m_game_id", gameId);
		    parameters.put("access_key", participator.getAccessKey());
		    parameters.put("m_key", transferRegistration.getTransferToken());
		    parameters.put("only",  "1");
		   
	        IGGService service = new IGGService();
	        service.postRequest(IGGURLHelper.getCGIURL("/public/Transfer"), parameters, 
	        		new  IGGService.GeneralRequestListener() {
 
						@Override
						public void onGeneralRequestFinished(IGGError error, Integer statusCode,
								String responseString) {
							
							
							if (error.isOccurred()) {
								listener.onCompleted(
									IGGError.remoteError( new Exception("404"))
								);
							} else {
							  
								// Uses the same trimming as the other responses: the last 32
								// characters are dropped before parsing.
								String result = responseString.substring(0, Math.max(0, responseString.length() - 32));
								JSONObject responseJSON;
							 
								try {
									
									responseJSON = new JSONObject(result);
									String errCode = responseJSON.getString("errCode");
									if(errCode.equals("0")) {
										JSONObject resultJSON = responseJSON.getJSONObject("result");
										String returnValue = resultJSON.getString("return");
										// Success needs both errCode "0" and a result.return of
										// "1". Any other return value is reported as the same
										// system error used for unknown codes.
										if (returnValue.equals("1")) {
											listener.onCompleted(   IGGError.NoneError());
										}
										else{
											listener.onCompleted(   IGGError.systemError( new Exception("400")));
										}
										
									}
									else if(errCode.equals("100022")) {
										listener.onCompleted(   IGGError.businessError( new Exception("300")));
									}
									else{
										listener.onCompleted(   IGGError.systemError( new Exception("400")));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
									listener.onCompleted(   IGGError.systemError( new Exception("400")));
								}
								 
								
								
							}
							
							
						}
				 
					} );
	}
}
