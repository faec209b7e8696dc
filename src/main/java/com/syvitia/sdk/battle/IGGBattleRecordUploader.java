/*
 * Validates a local battle record file and uploads it as a file post to the push endpoint taken
 * from storage, retrying failed attempts. upload runs its checks in order and throws on the first
 * one that fails, before any network work; only then does it hand off to uploadFileRequest. Each
 * request callback either sends the same record again after incrementing retriesMade, or calls the
 * listener once and resets the counter. retriesMade belongs to the uploader instance, not to a
 * record, so all uploads made through one uploader share it.
 */
package com.syvitia.sdk.battle;

import android.util.Log;

import com.syvitia.sdk.IGGStorage;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGBattleRecordUploader {
	private static final String TAG = "IGGBattleRecordUplader";
	private String httpUrl;
	private String gameId;

	/**
	 * retryTimes defaults to 0, so a failure is reported at once unless setRetryTimes is called.
	 * retriesMade counts retries made so far and is set back to 0 whenever the listener is called.
	 */
	private int retryTimes = 0;
	private int retriesMade = 0;

	public IGGBattleRecordUploader(String gameId, IGGStorage storage) {
		// The endpoint is resolved once, here, and kept in httpUrl for every later request.
		this.httpUrl = storage.getAPIURL("push.php");
		this.gameId = gameId;
	}

	public interface IGGBattleRecordUpladerListener {
		public void onUploadFinished(IGGBattleRecord record, int times);

		public void onUplaoadFailed(IGGBattleRecord record, int code, String msg);
	}

	public void upload(IGGBattleRecord recordFile, IGGBattleRecordUpladerListener listener) throws Exception {

		if (gameId == null || gameId.equals("")) {
			Log.e(TAG, "gameId is not null");
			throw new Exception("gameId is not null");
		}

		if (recordFile == null) {
			Log.e(TAG, "recordFile is not null");
			throw new Exception("recordFile is not null");
		}
		if (!recordFile.getLocalFile().exists()) {
			Log.e(TAG, "recordFile is not exists");
			throw new Exception("recordFile is not exists");
		}

		// Base names of 28 or more characters are rejected; a 27-character name passes.
		if (recordFile.getBaseName().length() > 27) {
			Log.e(TAG, "recordFile name length is greater than 30");
			throw new Exception("recordFile name length is greater than 30");
		}

		// The suffix starts at the last dot, so "match.tar.gz" gives ".gz"; a name without a dot is
		// taken whole.
		String suffix = recordFile.getBaseName().substring(
				Math.max(0, recordFile.getBaseName().lastIndexOf(".")), recordFile.getBaseName().length());
		Log.e(TAG, "Filename suffix required" + suffix);
		// Only an exact lowercase ".gz" passes, so "match.GZ" or a name with no dot is rejected.
		if (!suffix.equals(".gz")) {
			Log.e(TAG, "Filename suffix required .gz");
			throw new Exception("Filename suffix required .gz");
		}

		// The limit is 1,048,576 bytes; a file of exactly that size is accepted.
		if (recordFile.getLocalFile().length() > 1024 * 1024) {
			Log.e(TAG, "recordFile File size is greater than 1M");
			throw new Exception("recordFile File size is greater than 1M");
		}

		// The listener is called only from request callbacks; a failed check above reaches the
		// caller as an exception instead.
		uploadFileRequest(recordFile, listener);

	}

	private void uploadFileRequest(final IGGBattleRecord recordFile,
								   final IGGBattleRecordUpladerListener listener) {
		// The game id is sent as the g_id field, and the file goes in the "video" part under the
		// record's unique name.
		HashMap<String, String> postField = new HashMap<String, String>();
		postField.put("g_id", gameId);
		IGGService service = new IGGService();

		service.postFileRequest(httpUrl, recordFile.getLocalFile().getPath(),
				recordFile.uniqueName(), "video", postField, new IGGService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(IGGError error,
														 Integer statusCode, String responseString) {
						// A transport error is retried while retriesMade < retryTimes; with
						// retryTimes 2 that allows three requests in all before code 101 is
						// reported.
						if (error.isOccurred()) {
							if (retriesMade < retryTimes) {
								Log.i(TAG, "try times:" + retriesMade + " network error");
								retriesMade++;
								uploadFileRequest(recordFile, listener);
							} else {
								Log.i(TAG, "try times:" + retriesMade + " network error");
								retriesMade = 0;
								listener.onUplaoadFailed(recordFile, 101, error.getOriginal().getMessage());
							}
						} else {
							Log.e(TAG, "responseString =>" + responseString);
							// A null or empty body counts as a server error (code 102) and is
							// retried like a transport error.
							if (responseString == null || responseString.equals("")) {
								if (retriesMade < retryTimes) {
									Log.i(TAG, "try times:" + retriesMade + " server error");
									retriesMade++;
									uploadFileRequest(recordFile, listener);
								} else {
									Log.i(TAG, "try times:" + retriesMade + " server error");
									retriesMade = 0;
									listener.onUplaoadFailed(recordFile, 102, responseString);
								}
							} else {
								try {
									JSONObject jsObject = new JSONObject(responseString);
									// getString throws JSONException when errcode is absent, so
									// that case goes to the catch and is retried.
									if (jsObject.getString("errcode").equals("0")) {
										Log.i(TAG, "try times:" + retriesMade + " startupload success");
										// The count includes the first request, so success on the
										// second try reports 2.
										int attempts = retriesMade + 1;
										retriesMade = 0;
										listener.onUploadFinished(recordFile, attempts);
									} else {
										Log.i(TAG, "try times:" + retriesMade + " server error");
										// A parsed errcode other than "0" is reported at once as
										// 102, with no retry.
										retriesMade = 0;
										listener.onUplaoadFailed(recordFile, 102, responseString);
									}
								} catch (JSONException e) {
									if (retriesMade < retryTimes) {
										Log.i(TAG, "try times:" + retriesMade + " server error");
										retriesMade++;
										uploadFileRequest(recordFile, listener);
									} else {
										Log.i(TAG, "try times:" + retriesMade + " server error");
										retriesMade = 0;
										listener.onUplaoadFailed(recordFile, 102, responseString);
									}
								}
							}
						}

					}
				});
	}

	/**
	 * Zero or a negative value means a failure is reported after the first request.
	 */
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public String getGameId() {
		return gameId;
	}
}
