/*
 * Builds Volley requests and hands them to GlobalApplication's queue under a tag, so callers can
 * later drop them with cancelAllRequests. JSON string POSTs go through GsonPostRequest, GETs
 * through GsonGetRequest, raw JSONObject POSTs through Volley's JsonObjectRequest and file uploads
 * through CustomMultipartRequest. Each request queued here has response caching turned off first,
 * and one Gson instance is shared by all requests this object builds.
 */
package com.minonix.pudding.network.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.nordatra.commonapi.net.NetUtils;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.network.others.CustomMultiPartEntity;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Util;

import org.json.JSONObject;

/**
 * @类名 ApiBase
 * @描述 网络通讯Api基类.
 *
 */
public class ApiBase<T extends JuanRspData> {

    /**
     * Created once per ApiBase and reused for parsing by each request this instance builds.
     */
    protected final Gson mGson;

    /**
     * Passed only into GsonPostRequest; the other request types do not receive it.
     */
    protected Context mContext;

    public ApiBase() {
        mGson = new Gson();
    }

    /**
     * 取消所有的网络请求.
     *
     * @param tag 请求所属的标签.
     */
    public static void cancelAllRequests(String tag) {
        // Cancels every queued request whose tag matches, across all ApiBase instances, since the
        // queue is global.
        GlobalApplication.cancelAllRequests(tag);
    }

    /**
     * Passes suppressBroadcast as false, so server error codes can trigger GsonPostRequest's
     * broadcasts.
     */
    public void executePost(String url, String jsonData, Class<T> responseClass, String tag,
            Response.Listener<T> responseListener,
            Response.ErrorListener errorListener) {
        // 默认发送认证失败广播.
        executePost(url, jsonData, responseClass, tag, responseListener, errorListener, false);
    }

    /**
     * 发送json POST请求.
     *
     * @param url             请求的API链接.
     * @param jsonData        发送的JSON数据.
     * @param responseClass   请求成功返回数据的类.
     * @param tag             请求的标签,用来取消请求.
     * @param responseListener 请求成功的监听器.
     * @param errorListener   请求失败的监听器.
     */
    public void executePost(String url, String jsonData, Class<T> responseClass, String tag,
            Response.Listener<T> responseListener,
            Response.ErrorListener errorListener, boolean suppressBroadcast) {

        // 无网络且有失败监听器时直接回调失败.
        if (!NetUtils.hasNetwork(GlobalApplication.mApp)) {
            MLog.loge("HTTP", " has no Network");
            // With no network and a listener, the listener gets an ApiException with code -502 and
            // nothing is queued; with no listener the request is still built and queued.
            if (errorListener != null) {
                ApiException volleyError = new ApiException();
                volleyError.setErrorCode(-502);
                volleyError.setErrorDesc(
                        ErrorCodeData.getErrorMsg(-502));
                errorListener.onErrorResponse(volleyError);
                return;
            }
        }

        // ApiBase's bound makes T a JuanRspData, matching the result-code check GsonPostRequest
        // runs on every response.
        GsonPostRequest<T> request = new GsonPostRequest<T>(url, jsonData, responseClass, mGson,
                mContext, responseListener,
                errorListener, suppressBroadcast);
        request.setShouldCache(false);
        GlobalApplication.addRequest(request, tag);
    }

    /**
     * 发送json POST请求.
     *
     * @param url             请求的API链接.
     * @param jsonData        发送的JSON数据.
     * @param tag             请求的标签,用来取消请求.
     * @param responseListener 请求成功的监听器.
     * @param errorListener   请求失败的监听器.
     */
    public void executeJsonObjectPost(String url, JSONObject jsonData, String tag,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {

        MLog.logd("HTTP", "request url:" + url);
        // jsonData must not be null, because toString is called on it before the request is built.
        MLog.logd("HTTP", "request json data:" + jsonData.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, jsonData, responseListener, errorListener);

        request.setShouldCache(false);

        GlobalApplication.addRequest(request, tag);
    }

    /**
     * 发送json GET请求.
     *
     * @param url             请求的API链接.
     * @param responseClass   请求成功返回数据的类.
     * @param tag             请求的标签,用来取消请求.
     * @param responseListener 请求成功的监听器.
     * @param errorListener   请求失败的监听器.
     */
    public void executeGet(String url, Class<T> responseClass, String tag,
            Response.Listener<T> responseListener,
            Response.ErrorListener errorListener) {
        // Unlike executePost, no offline check runs first, so the request is queued even without
        // network.
        GsonGetRequest<T> request = new GsonGetRequest<T>(url, responseClass, mGson, responseListener,
                errorListener);
        request.setShouldCache(false);
        GlobalApplication.addRequest(request, tag);
    }

    /**
     * 格式化url地址,在末尾附加请求id.
     */
    public String formatUrl(String base, String url) {
        // For base "host/" and url "api" the result is "host/api?*reqid*=" followed by a fresh id
        // from Util.getOnceId().
        return new StringBuilder(base).append(url).append(getParamReoID()).toString();
    }

    public String getParamReoID() {
        // Builds the query part alone; formatUrl appends it after the path.
        return new StringBuilder().append("?*reqid*=").append(Util.getOnceId()).toString();
    }


    public void executeUploadFilePost(String url, CustomMultiPartEntity customMultiPartEntity,
            Class<T> responseClass,
            String tag,
            Response.Listener<T> responseListener,
            Response.ErrorListener errorListener) {
        MLog.logd("HTTP", "request url:" + url);

        CustomMultipartRequest<T> request = new CustomMultipartRequest<T>(url,
                responseClass, mGson, responseListener, errorListener);

        request.setShouldCache(false);
        // The entity is set before addRequest, since getBody and getBodyContentType read it once
        // the queue runs the request.
        request.setMultiPartEntity(customMultiPartEntity);
        GlobalApplication.addRequest(request, tag);
    }
}
