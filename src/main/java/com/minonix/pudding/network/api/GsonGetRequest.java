package com.minonix.pudding.network.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.JsonUtil;
import com.minonix.pudding.util.MLog;

import java.io.UnsupportedEncodingException;

/**
 * @类名 GsonGetRequest
 * @描述 Gson Get 请求: the response envelope is checked like a POST's (a nonzero result becomes an
 * ApiException with result and msg), but no broadcasts are sent.
 */
public class GsonGetRequest<T> extends Request<T> {

    private final Gson gson;
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;

    public GsonGetRequest(String url, Class<T> responseClass, Gson gson,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        MLog.logi("HTTP", "request url:" + url);
        this.gson = gson;
        this.responseClass = responseClass;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            MLog.logi("HTTP", "response json:" + json);

            JuanRspData rspData = JsonUtil.getObject(json, JuanRspData.class);
            if (rspData == null || rspData.getResult() != 0) {
                MLog.loge("HTTP", "response json:" + json);
                ApiException error = new ApiException();
                if (rspData != null) {
                    error.setErrorCode(rspData.getResult());
                    error.setErrorDesc(rspData.getMsg());
                }
                return Response.error(error);
            }
            return Response.success(gson.fromJson(json, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
