/*
 * Holds the user, server, character, item, order type and rmId strings for one payment, set one by
 * one through setters, and turns them into a JSON object string with serialize(). serverId must be
 * set before serializing, while the other fields carry no checks.
 */
package com.syvitia.sdk.payment;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGPaymentPayload encapsulates information needed for a payment.
 *
 */
public class IGGPaymentPayload {

    public static final String TAG                = "IGGPaymentPayload";

    private String              iggId;      /* Identifier of the user submitting the payload. */
    private String              serverId;
    private String              characterId;
    private String              itemId;     /* Identifier of the in-game item. */
    private String              orderType;
    private String              rmId;


    /**
     * Returns null instead of a string when serverId is empty or a put throws JSONException. The
     * JSON keys use short names (cha_id, game_item_id, pm_type, rmid) that differ from the field
     * names, so renaming a field leaves the payload unchanged.
     */
    public String serialize() {

        // serverId must not be null: equals is called on it directly, so a null value throws
        // NullPointerException instead of reaching either return of null.
        if (serverId.equals("")) {
            Log.e(TAG, "serverId should not be empty");
        } else {
            JSONObject payload = new JSONObject();
            try {
                payload.put("u_id", this.iggId);
                payload.put("server_id", this.serverId);
                payload.put("cha_id", this.characterId);
                payload.put("game_item_id", this.itemId);
                payload.put("pm_type", this.orderType);
                payload.put("rmid", this.rmId);
            } catch (JSONException e) {
                e.printStackTrace();
                // Logs every field, so the value that made a put fail can be found.
                Log.e(TAG, "failed to serialize:");
                Log.e(TAG, "IGGId: " + this.iggId);
                Log.e(TAG, "serverId: " + this.serverId);
                Log.e(TAG, "characterId: " + this.characterId);
                Log.e(TAG, "itemId: " + this.itemId);
                Log.e(TAG, "orderType: " + this.orderType);
                Log.e(TAG, "rmid: " + this.rmId);
                return null;
            }
            return payload.toString();
        }

        // Reached only when serverId is the empty string.
        return null;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getIggId() {
        return iggId;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getRmId() {
        return rmId;
    }

    public void setRmId(String rmId) {
        this.rmId = rmId;
    }
}
