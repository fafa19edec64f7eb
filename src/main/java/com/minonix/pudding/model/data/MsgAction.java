/*
 * Pulls one action and its filter out of a message JSON string at construction time. The
 * constructor hands the string to parseJson, which walks data.messages[0].data.action and passes
 * that object to parseAction, which in turn passes its filter object to parseFilter; each step
 * writes into the six string fields. Any break in that path leaves the remaining fields null, and
 * parse errors are caught and printed rather than thrown.
 */
package com.minonix.pudding.model.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中的过滤器/动作数据.
 */
public class MsgAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String actionType;

    private String actionAddress;

    private String actionStartpos;

    private String actionEndpos;

    private String filterCategory;

    private String filterLocation;

    public MsgAction(String msgData) {
        parseJson(msgData);
    }

    private void parseJson(String msgData) {
        // Null or empty input returns at once, so every field stays null.
        if (TextUtils.isEmpty(msgData)) {
            return;
        }

        try {
            JSONObject reponseJsonObject = new JSONObject(msgData);
            JSONObject jsonObject1 = reponseJsonObject.optJSONObject("data");
            // If the outer data object is missing, jsonObject1 is null and this call throws; the
            // same happens at the inner data object, and the catch below swallows both, leaving
            // the fields null.
            JSONArray msgsArray = jsonObject1.optJSONArray("messages");
            // Only the first message is read; later entries in messages are ignored.
            if (msgsArray != null && msgsArray.length() > 0) {
                // A first element that is not a JSONObject throws ClassCastException, also caught
                // below.
                JSONObject jsonObject2 = (JSONObject) msgsArray.get(0);

                JSONObject jsonObject3 = jsonObject2.optJSONObject("data");
                JSONObject actionJsonObect = jsonObject3.optJSONObject("action");

                parseAction(actionJsonObect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionAddress() {
        return actionAddress;
    }

    public void setActionAddress(String actionAddress) {
        this.actionAddress = actionAddress;
    }

    public String getActionStartpos() {
        return actionStartpos;
    }

    public void setActionStartpos(String actionStartpos) {
        this.actionStartpos = actionStartpos;
    }

    public String getActionEndpos() {
        return actionEndpos;
    }

    public void setActionEndpos(String actionEndpos) {
        this.actionEndpos = actionEndpos;
    }

    public String getFilterCategory() {
        return filterCategory;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    public String getFilterLocation() {
        return filterLocation;
    }

    public void setFilterLocation(String filterLocation) {
        this.filterLocation = filterLocation;
    }

    private void parseAction(JSONObject actionObject) {
        if (actionObject == null) {
            return;
        }

        try {
            // optString yields an empty string for a missing key, so once an action object exists
            // these fields end up empty rather than null.
            actionType = actionObject.optString("type");
            actionAddress = actionObject.optString("address");
            actionStartpos = actionObject.optString("startpos");
            actionEndpos = actionObject.optString("endpos");
            JSONObject filterObject = actionObject.optJSONObject("filter");
            parseFilter(filterObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing filter object leaves category and location null even when the action fields were
     * set.
     */
    private void parseFilter(JSONObject filterObject) {
        if (filterObject == null) {
            return;
        }

        try {
            filterCategory = filterObject.optString("category");
            filterLocation = filterObject.optString("location");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
