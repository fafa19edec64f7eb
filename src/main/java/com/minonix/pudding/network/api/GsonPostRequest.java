/*
 * Sends a JSON string as a POST body and turns the reply into responseClass with Gson. The reply
 * is first read as JuanRspData; a result of 0 means success, and any other result becomes an
 * ApiException for the error listener. Before failing, some result codes also fire app-wide
 * broadcasts or remove the current master, unless suppressBroadcast is set.
 */
package com.minonix.pudding.network.api;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.JsonUtil;
import com.minonix.pudding.util.MLog;

import java.io.UnsupportedEncodingException;

/**
 * @类名 GsonPostRequest
 * @描述 Gson Post 请求.
 *
 */
public class GsonPostRequest<T> extends JsonRequest<T> {

    private final Gson gson;
    private final Class<T> responseClass;
    private Context context;

    private final Response.Listener<T> listener;

    /**
     * When true, error codes skip the broadcast and master-removal branch but still reach the
     * error listener.
     */
    private boolean suppressBroadcast;

    public GsonPostRequest(String url, String requestBody, Class<T> responseClass,
            Gson gson, Context context, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(url, requestBody, responseClass, gson, context, listener, errorListener, false);
    }

    public GsonPostRequest(String url, String requestBody, Class<T> responseClass,
            Gson gson, Context context, Response.Listener<T> listener,
            Response.ErrorListener errorListener, boolean suppressBroadcast) {
        // JsonRequest sends requestBody as the body and supplies the JSON content type.
        super(Method.POST, url, requestBody, listener, errorListener);

        MLog.logi("HTTP", "request url:" + url);
        MLog.logi("HTTP", "request body:" + requestBody);

        this.context = context;
        this.gson = gson;
        this.responseClass = responseClass;

        // deliverResponse calls this copy; when it is null a successful result is dropped
        // silently.
        this.listener = listener;
        this.suppressBroadcast = suppressBroadcast;
    }

    @Override
    public void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Runs on Volley's worker thread, so the broadcasts below are sent from there, before
            // the error reaches the main thread.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            MLog.logi("HTTP", "response json:" + json);

            // 先解析通用信息.
            JuanRspData rspData = JsonUtil.getObject(json, JuanRspData.class);
            // When JsonUtil gives null, the failure is a ParseError carrying the raw response
            // rather than an ApiException, so no broadcast is sent.
            if (null == rspData) {
                return Response.error(new ParseError(response));
            }
            if (isErrorResponse(rspData)) {

                // 结果非零,说明有错误.
                MLog.loge("HTTP", "response json:" + json);
                ApiException volleyError = new ApiException();
                volleyError.setErrorCode(rspData.getResult());
                volleyError.setErrorDesc(rspData.getMsg());

                // Each branch checks one code; a code matching none still fails with the
                // ApiException, just without side effects.
                if (!suppressBroadcast) {
                    // accessToken失效时发送广播.
                    if (-102 == rspData.getResult()) {
                        MLog.logd("HTTP",
                                "<GsonPostRequest> send broadcast token timeout" + rspData.getResult());
                        IntentUtil.sendReceiverTokenInvalid();

                    } else if (-10000 == rspData.getResult()) {
                        // -10000 and -9999 each send their own IntentUtil broadcast;
                        // VolleyErrorHelper maps both codes to an empty message.
                        IntentUtil.sendMasgterIsDormantPosted();
                    } else if (-9999 == rspData.getResult()) {
                        IntentUtil.sendMasgterIsOldVersion();
                    } else if (-312 == rspData.getResult()) {
                        // 主控未绑定: 删除当前主控并发送广播.
                        try {
                            // Removing the master comes before the broadcast, so receivers see the
                            // updated account data; any exception is swallowed so the ApiException
                            // is still thrown.
                            AccountUtil.delMasterDetail(AccountUtil.getCurrentMaster());
                            GlobalApplication.mApp
                                    .sendBroadcast(
                                            new Intent("com.minonix.pudding.action.receiver.macNotBind"));
                        } catch (Exception e) {
                        }
                    }
                }

                // Thrown inside the try and caught just below, which turns it into Response.error.
                throw volleyError;
            } else {
                // The body is parsed again into responseClass; cache headers are still parsed even
                // though ApiBase turns caching off.
                return Response.success(
                        gson.fromJson(json, responseClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (ApiException volleyError) {
            volleyError.printStackTrace();
            return Response.error(volleyError);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    private boolean isErrorResponse(JuanRspData rspData) {
        return null == rspData || 0 != rspData.getResult();
    }

}
