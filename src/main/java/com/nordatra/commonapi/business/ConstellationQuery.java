/*
 * Fetches horoscope data with an HTTP GET and returns one sign's daily and weekly text.
 * queryConstellation takes the endpoint from a system property with a built-in default.
 * parseConstellationInfo then reads the "week" and "day" JSON objects, and parseDestinyArray turns
 * each into a 12-slot array indexed by the sign's index. trimDestinyText then cuts the wanted
 * description out of each raw string. A null sign, a failed request or parse, or missing day text
 * makes the query return null.
 */
package com.nordatra.commonapi.business;

import android.text.TextUtils;

import com.nordatra.commonapi.misc.StringUtils;
import com.nordatra.commonapi.net.http.JuanHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstellationQuery implements IConstellationQuery {

    @Override
    public ConstellationInfo queryConstellation(IConstellationQuery.ConstellationType constellationType) {
        if (constellationType == null)
            return null;

        // When the "pudding.horoscope.url" system property is set, it replaces the default
        // endpoint.
        String url = System.getProperty("pudding.horoscope.url", "http://api.witchstudio.com/fortune?apikey=");
        JuanHttpClient.HttpResult httpResult = JuanHttpClient.sendHttpGetRequest(url);
        if (httpResult == null)
            return null;

        ConstellationInfo info = parseConstellationInfo(httpResult.response, constellationType);
        if (info == null)
            return null;

        // Only the daily text is required here; a missing weekly text still gets through.
        if (info.dayDestiny == null)
            return null;

        info = trimDestinyText(info);
        return info;
    }

    private ConstellationInfo trimDestinyText(ConstellationInfo info) {
        // Two-stage cut: first the text between "stringify(" and "\"});", then within that the
        // text between "desc:\"" and "\", astro".
        String temp = StringUtils.subString(info.dayDestiny, "stringify(", "\"});");
        info.dayDestiny = StringUtils.subString(temp, "desc:\"", "\", astro");
        temp = StringUtils.subString(info.weekDestiny, "stringify(", "\"});");
        info.weekDestiny = StringUtils.subString(temp, "desc:\"", "\", astro");
        return info;
    }

    private ConstellationInfo parseConstellationInfo(String response, ConstellationType constellationType) {
        try {
            JSONObject jobj = new JSONObject(response);
            String[] week = parseDestinyArray(jobj.getJSONObject("week").toString());
            String[] days = parseDestinyArray(jobj.getJSONObject("day").toString());

            ConstellationInfo info = new ConstellationInfo();
            // getIndex runs from 0 to 11, matching the 12 slots that parseDestinyArray fills; a
            // slot whose key was absent holds null.
            info.weekDestiny = week[constellationType.getIndex()];
            info.dayDestiny = days[constellationType.getIndex()];
            return info;
        } catch (Exception e) {
        }
        // JSON errors and a null array from parseDestinyArray both end in the empty catch above
        // and return null.
        return null;
    }

    private String[] parseDestinyArray(String strJson) {
        if (TextUtils.isEmpty(strJson))
            return null;
        try {
            JSONObject jobj = new JSONObject(strJson);
            // The keys are the strings "0" to "11". The inner catch skips a missing key, so one
            // gap leaves that slot null and keeps the other signs.
            String[] destinyes = new String[12];
            for (int i = 0; i < destinyes.length; i++)
                try {
                    destinyes[i] = jobj.getString(String.valueOf(i));
                } catch (JSONException e) {
                }
            return destinyes;
        } catch (Exception e) {
        }
        return null;
    }
}
