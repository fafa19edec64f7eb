/*
 * Tracks which resource is playing and which was last stopped by saving a "categoryId_resourceId"
 * string under two shared-preference keys. The parse helpers split that string back into its two
 * ints and return -1 when it is empty or malformed. The HomePageCenterData builders are
 * constructed from those parsed ids. stopPlayResource sends a stop request for the playing
 * resource and empties the playing key once the server answers. setMasterPlay keeps a separate
 * boolean flag in preferences.
 */
package com.minonix.pudding.playlist.util;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.home.entity.StopResourceReq;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;

public class PlayUtil {

    /**
     * Builds the key from the two ids and compares it to the stored playing key, ignoring case. An
     * empty cache never matches, because every built key contains an underscore.
     */
    public static boolean isPlaying(int categoryId, int resourceId) {
        String onlyId = getPlayingOnlyId(categoryId, resourceId);
        String playingCache = getPlayingCache();
        if (onlyId.equalsIgnoreCase(playingCache)) {
            return true;
        }

        return false;
    }

    /**
     * Both caches use this key format; for example, category 3 and resource 42 give "3_42". The
     * parsers below depend on there being exactly one underscore between the two numbers.
     */
    public static String getPlayingOnlyId(int categoryId, int resourceId) {
        return categoryId + "_" + resourceId;
    }

    public static void setPlayingCache(String only_id) {
        SharedPreferencesUtil.setStringValue("HOMEPAGE_CURRENT_PLAYING_RESOURCE",
                only_id);
    }

    public static String getPlayingCache() {
        return SharedPreferencesUtil.getStringValue("HOMEPAGE_CURRENT_PLAYING_RESOURCE",
                "");
    }

    /**
     * Returns the part after the underscore, so "3_42" yields 42. An empty cache, or a value that
     * does not split into exactly two parts, yields -1. A part that is not numeric makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int getPlayingResId() {
        String playingCache = getPlayingCache();
        if (!TextUtils.isEmpty(playingCache)) {
            String[] split = playingCache.split("_");
            if (null != split) {
                if (split.length == 2) {
                    return Integer.parseInt(split[split.length - 1]);
                }
            }
        }
        return -1;
    }

    /**
     * Parses the same way as getPlayingResId but returns the part before the underscore, so "3_42"
     * yields 3.
     */
    public static int getPlayingCategoryId() {
        String playingCache = getPlayingCache();
        if (!TextUtils.isEmpty(playingCache)) {
            String[] split = playingCache.split("_");
            if (null != split) {
                if (split.length == 2) {
                    return Integer.parseInt(split[0]);
                }
            }
        }
        return -1;
    }


    public static void setPlayingContentCache(String content) {
        SharedPreferencesUtil.setStringValue("HOMEPAGE_CURRENT_PLAYING_RESOURCE_CONTENT", content);
    }

    public static String getPlayingContentCache() {
        return SharedPreferencesUtil.getStringValue("HOMEPAGE_CURRENT_PLAYING_RESOURCE_CONTENT", "");
    }


    public static String getStopedOnlyId(int categoryId, int resourceId) {
        return categoryId + "_" + resourceId;
    }

    public static void setStopedCache(String only_id) {
        SharedPreferencesUtil.setStringValue("HOMEPAGE_CURRENT_STOPED_RESOURCE", only_id);
    }

    public static String getStopedCache() {
        return SharedPreferencesUtil.getStringValue("HOMEPAGE_CURRENT_STOPED_RESOURCE", "");
    }

    /**
     * Same parsing as getPlayingResId, but it reads the stopped-resource key instead of the
     * playing one.
     */
    public static int getStopedResId() {
        String playingCache = getStopedCache();
        if (!TextUtils.isEmpty(playingCache)) {
            String[] split = playingCache.split("_");
            if (null != split) {
                if (split.length == 2) {
                    return Integer.parseInt(split[split.length - 1]);
                }
            }
        }
        return -1;
    }

    /**
     * Same parsing as getPlayingCategoryId, but it reads the stopped-resource key.
     */
    public static int getStopedCategoryId() {
        String playingCache = getStopedCache();
        if (!TextUtils.isEmpty(playingCache)) {
            String[] split = playingCache.split("_");
            if (null != split) {
                if (split.length == 2) {
                    return Integer.parseInt(split[0]);
                }
            }
        }
        return -1;
    }

    /**
     * Returns null unless both parsed ids differ from -1, so a real id of -1 is treated as absent.
     * Only pid and id are filled in the returned model.
     */
    public static HomePageCenterData getPlayingHomePageCenterData() {
        int playingCategoryId = getPlayingCategoryId();
        int playingResId = getPlayingResId();
        HomePageCenterData model = null;
        if (-1 != playingCategoryId && -1 != playingResId) {
            model = new HomePageCenterData();
            model.setPid(playingCategoryId);
            model.setId(playingResId);
        }
        return model;
    }

    /**
     * Stopped-resource counterpart of getPlayingHomePageCenterData, with the same null rule.
     */
    public static HomePageCenterData getStopHomePageCenterData() {
        int stopedCategoryId = getStopedCategoryId();
        int stopedResId = getStopedResId();
        HomePageCenterData model = null;
        if (-1 != stopedCategoryId && -1 != stopedResId) {
            model = new HomePageCenterData();
            model.setPid(stopedCategoryId);
            model.setId(stopedResId);
        }
        return model;
    }

    /**
     * The request carries the current master id and the parsed playing resource id, which is -1
     * when nothing is cached. Only a successful response clears the playing key; the error
     * listener does nothing, so after a failure the key still reports the resource as playing.
     */
    public static void stopPlayResource() {
        int playingResId = getPlayingResId();
        StopResourceReq req = new StopResourceReq();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        req.setResId(playingResId);
        ApiHelper.getInstance().stopResource(req, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to JuanRspData, so a response of any other type throws
                // ClassCastException before the cache is cleared.
                clearPlayingCache((JuanRspData) response);
            }

            public void clearPlayingCache(JuanRspData response) {
                PlayUtil.setPlayingCache("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Stores true only when onlymark equals "voice", ignoring case; null or any other value stores
     * false.
     */
    public static void setMasterPlay(String onlymark) {
        if ("voice".equalsIgnoreCase(onlymark)) {
            SharedPreferencesUtil.setMasterPlay(true);
        } else {
            SharedPreferencesUtil.setMasterPlay(false);
        }
    }
}
