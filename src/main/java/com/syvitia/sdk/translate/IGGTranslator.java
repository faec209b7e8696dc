/*
 * Sends texts to the translation endpoint that IGGURLHelper gives for the configured IDC, and
 * turns the JSON reply into an IGGTranslationSet. All three translate methods follow the same
 * steps. They build a parameter map (gameId, source, target, detect, and a JSON "texts" string)
 * and register a GeneralRequestListener that parses the reply. They then post through a new
 * IGGService, using the timeout from getTimeout. The callback reads "data" into maps holding "t"
 * and, when detection is on, "l". It stores them as a list for NORMAL sets or as a map keyed by
 * name for NAME sets, then calls onTranslated. Transport errors, "error" objects and JSON problems
 * all go to onFailed along with the sources.
 */
package com.syvitia.sdk.translate;

import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The translation engine. Call the translateText or translateTexts method to translate.
 */
public class IGGTranslator {

    private String gameId;
    private String sourceLanguage;
    private String targetLanguage;
    private IGGSDKConstant.IGGIDC IGGIDC;
    /**
     * A value of 0 means unset; getTimeout replaces it with 5000 the first time it is read.
     */
    private int timeout;
    /**
     * Fixed at construction: 1 when no source language was given, otherwise 0. It sets the
     * request's "detect" parameter and also decides whether each reply entry must carry an "l"
     * field.
     */
    private int detect;

    /**
     * The translation engine constructor.
     *
     * @param IGGIDC
     *            IDC identification
     * @param gameId
     *            Game ID
     * @param sourceLanguage
     *            Language of original text
     * @param targetLanguage
     *            Target language
     */

    public IGGTranslator(IGGSDKConstant.IGGIDC IGGIDC, String gameId, String sourceLanguage, String targetLanguage) {
        this.IGGIDC = IGGIDC;
        this.gameId = gameId;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        // Only null turns detection on; an empty string counts as a given source language and
        // sends detect 0.
        if (sourceLanguage == null) {
            detect = 1;
        } else {
            detect = 0;
        }
    }

    /**
     * Translate text
     *
     * @param translationSource
     *            Original text
     * @param listener
     *            The translation callback
     */

    public void translateText(final IGGTranslationSource translationSource, final IGGTranslatorListener listener) {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("gameId", gameId);
        parameters.put("source", sourceLanguage);
        parameters.put("target", targetLanguage);
        // Example: constructed with sourceLanguage null, so detect is 1 and the request carries
        // "detect"="1" with a null "source".
        if (detect == 1) {
            parameters.put("detect", "1");
        } else {
            parameters.put("detect", "0");
        }
        try {
            // Even one text is sent as a one-element JSON array, so single and batch calls share
            // the same "texts" format and reply shape.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(translationSource.getText());

            parameters.put("texts", jsonArray.toString());
            Log.e("translateText", "texts:" + jsonArray.toString());
        } catch (Exception e) {

        }
        IGGService.GeneralRequestListener generalRequestListener = new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {

                // The single source is wrapped in a list so onFailed and IGGTranslationSet get the
                // same shape as in batch calls. Position 0 of this list pairs with data[0] in
                // getByIndex.
                List<IGGTranslationSource> list = new ArrayList<IGGTranslationSource>();
                list.add(translationSource);
                // Any transport-level failure is reported as a remote error with exception text
                // "404" and message "no network", whatever the statusCode was.
                if (error.isOccurred()) {
                    listener.onFailed(list, IGGError.remoteError(new Exception("404"), "no network", responseString));
                } else {
                    try {
                        JSONObject responseJSON = new JSONObject(responseString);
                        Log.e("translateText", responseString);
                        // A non-null "error" object means the server refused the request. Its code
                        // becomes the exception message, and its message and the raw body go to
                        // businessError.
                        if (!responseJSON.isNull("error")) {
                            JSONObject errorJSON = responseJSON.getJSONObject("error");
                            String message = errorJSON.getString("message");
                            String code = errorJSON.getString("code");
                            Exception e = new Exception(code);
                            listener.onFailed(list, IGGError.businessError(e, message, responseString));
                        } else {
                            JSONArray jsonArray = responseJSON.getJSONArray("data");
                            // Only the first data entry is read; any further entries are ignored.
                            JSONObject jsonDataObject = jsonArray.getJSONObject(0);
                            String t = jsonDataObject.getString("t");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("t", t);
                            // With detection on, "l" is required, and a missing key throws
                            // JSONException, so the call fails below. With detection off, no "l"
                            // is stored, and getByIndex then falls back to the set's source
                            // language.
                            if (detect != 0) {
                                String l = jsonDataObject.getString("l");
                                map.put("l", l);
                            }
                            // setList must run before onTranslated, because getByIndex reads the
                            // list with no null check.
                            IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NORMAL,
                                    sourceLanguage,
                                    list, targetLanguage);
                            List<HashMap<String, String>> traTextList = new ArrayList<HashMap<String, String>>();
                            traTextList.add(map);
                            translationSet.setList(traTextList);
                            listener.onTranslated(translationSet);
                        }
                    } catch (JSONException e) {
                        // Bad JSON or a missing key is reported as a system error with no message
                        // and no response body.
                        e.printStackTrace();
                        listener.onFailed(list, IGGError.systemError(e, null, null));
                    }
                }
            }
        };
        IGGService service = new IGGService();
        service.postRequest(IGGURLHelper.getTranslateAPI(IGGIDC), parameters, getTimeout(), generalRequestListener);
    }

    /**
     * Performs a batch translation operation.
     *
     * @param list
     *            Batch original substring
     * @param listener
     *            The translation callback
     */

    public void translateTexts(final List<IGGTranslationSource> list, final IGGTranslatorListener listener) {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("gameId", gameId);
        parameters.put("source", sourceLanguage);
        parameters.put("target", targetLanguage);
        if (detect == 1) {
            parameters.put("detect", "1");
        } else {
            parameters.put("detect", "0");
        }

        // The callback captures the caller's list, so failures hand back the same list object that
        // was passed in.
        IGGService.GeneralRequestListener generalRequestListener = new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {

                if (error.isOccurred()) {
                    listener.onFailed(list, IGGError.remoteError(new Exception("404"), "no network", responseString));
                } else {
                    try {
                        JSONObject responseJSON = new JSONObject(responseString);
                        Log.e("translateTexts", responseString);
                        // This is the same check as in translateText with the branches swapped: a
                        // null or absent "error" means success.
                        if (responseJSON.isNull("error")) {
                            JSONArray jsonArray = responseJSON.getJSONArray("data");
                            List<HashMap<String, String>> traTextList = new ArrayList<HashMap<String, String>>();
                            // One map is built per data entry, in order. getByIndex(i) pairs
                            // traTextList[i] with list.get(i), so the server must answer in
                            // request order. Example: sources "a","b","c" are sent as
                            // ["a","b","c"], and data[1] is paired with list.get(1).
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonDataObject = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                String t = jsonDataObject.getString("t");
                                map.put("t", t);
                                if (detect != 0) {
                                    String l = jsonDataObject.getString("l");
                                    map.put("l", l);
                                }
                                traTextList.add(map);
                            }
                            IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NORMAL,
                                    sourceLanguage,
                                    list, targetLanguage);
                            translationSet.setList(traTextList);
                            listener.onTranslated(translationSet);
                        } else {
                            JSONObject errorJSON = responseJSON.getJSONObject("error");
                            String message = errorJSON.getString("message");
                            String code = errorJSON.getString("code");
                            Exception e = new Exception(code);
                            listener.onFailed(list, IGGError.businessError(e, message, responseString));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailed(list, IGGError.systemError(e, null, null));
                    }
                }
            }
        };

        // The texts array follows list order. An element whose getText throws is left out, which
        // moves every later text one position earlier in the request.
        int len = list.size();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < len; i++) {
            try {
                IGGTranslationSource translationSource = list.get(i);
                jsonArray.put(translationSource.getText());
            } catch (Exception e) {

            }
        }
        // An empty list sends "[]" and still makes the request.
        parameters.put("texts", jsonArray.toString());
        IGGService service = new IGGService();
        service.postRequest(IGGURLHelper.getTranslateAPI(IGGIDC), parameters, getTimeout(), generalRequestListener);
    }

    /**
     * Performs a named text batch translation operation.
     *
     * @param list
     *            Named text substring
     * @param listener
     *            The translation callback
     */

    public void translateNamedTexts(final List<IGGTranslationNamedSource> list, final IGGTranslatorListener listener) {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("gameId", gameId);
        parameters.put("source", sourceLanguage);
        parameters.put("target", targetLanguage);
        if (detect == 1) {
            parameters.put("detect", "1");
        } else {
            parameters.put("detect", "0");
        }
        // Declared final so the callback can copy exactly this many sources when the reply
        // arrives.
        final int len = list.size();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < len; i++) {
            try {
                // Each named source becomes a one-key object {name: text}. For example, names
                // "title" and "body" give [{"title":...},{"body":...}]. Duplicate names yield
                // separate objects with the same key.
                JSONObject jsonObject = new JSONObject();
                IGGTranslationNamedSource translationNamedSource = list.get(i);
                jsonObject.put(translationNamedSource.getName(), translationNamedSource.getText());
                jsonArray.put(jsonObject);
            } catch (Exception e) {

            }
        }
        Log.e("texts", "jsonArray.toString():" + jsonArray.toString());
        parameters.put("texts", jsonArray.toString());

        IGGService.GeneralRequestListener generalRequestListener = new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {

                // The named sources are copied into a List<IGGTranslationSource>, the type that
                // IGGTranslationSet and onFailed take. The copy is made when the reply arrives, so
                // it reflects the list at that moment.
                List<IGGTranslationSource> sources = new ArrayList<IGGTranslationSource>();
                for (int i = 0; i < len; i++) {
                    sources.add(list.get(i));
                }
                if (error.isOccurred()) {
                    listener.onFailed(sources, IGGError.remoteError(new Exception("404"), "no network", responseString));
                } else {
                    try {
                        JSONObject responseJSON = new JSONObject(responseString);
                        Log.e("translateNamedTexts", responseString);
                        if (responseJSON.isNull("error")) {

                            HashMap<String, HashMap<String, String>> outerMap = new HashMap<String, HashMap<String, String>>();

                            // Here "data" is an object keyed by source name, not an array. Each
                            // value needs a "t" field, plus "l" when detection is on.
                            JSONObject jsonObject = responseJSON.getJSONObject("data");
                            Iterator keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = (String)keys.next();
                                JSONObject jObject = jsonObject.getJSONObject(key);
                                HashMap<String, String> map = new HashMap<String, String>();
                                String t = jObject.getString("t");
                                map.put("t", t);
                                if (detect != 0) {
                                    String l = jObject.getString("l");
                                    map.put("l", l);
                                }
                                // Results are keyed by name. getByName looks up this map and then
                                // casts each source to IGGTranslationNamedSource, which holds here
                                // because every source came from the named list.
                                outerMap.put(key, map);
                            }
                            // The set is built as NAME, and setMap runs before onTranslated so
                            // that getByName can read the map.
                            IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NAME,
                                    sourceLanguage,
                                    sources, targetLanguage);
                            translationSet.setMap(outerMap);
                            listener.onTranslated(translationSet);
                        } else {
                            JSONObject errorJSON = responseJSON.getJSONObject("error");
                            String message = errorJSON.getString("message");
                            String code = errorJSON.getString("code");
                            Exception e = new Exception(code);
                            listener.onFailed(sources, IGGError.businessError(e, message, responseString));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailed(sources, IGGError.systemError(e, null, null));
                    }
                }
            }
        };
        IGGService service = new IGGService();
        service.postRequest(IGGURLHelper.getTranslateAPI(IGGIDC), parameters, getTimeout(), generalRequestListener);
    }

    public String getGameId() {
        return gameId;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public IGGSDKConstant.IGGIDC getIGGIDC() {
        return IGGIDC;
    }

    /**
     * Reads lazily with a default of 5000. Since 0 means unset, setTimeout(0) brings back the
     * default on the next read, which is also written into the field.
     */
    public int getTimeout() {
        if (timeout == 0) {
            timeout = 5000;
        }
        Log.i("getTimeout", String.valueOf(timeout));
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    /**
     * Returns 1 when the translator was built without a source language and detection is on,
     * otherwise 0.
     */
    public int getDetect() {
        return detect;
    }

}
