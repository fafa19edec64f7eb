/*
 * POSTs a multipart body and parses the reply into responseClass with Gson. ApiBase creates it,
 * sets the entity, then queues it; Volley then calls getBodyContentType and getBody, which both
 * read that entity, and later parseNetworkResponse and deliverResponse. A reply is accepted only
 * when its common result field is 0.
 */
package com.minonix.pudding.network.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.network.others.CustomMultiPartEntity;
import com.minonix.pudding.util.JsonUtil;
import com.minonix.pudding.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 支持文件的Multipart请求.
 *
 * @param <T>
 */
public class CustomMultipartRequest<T> extends Request<T> {

    /**
     * Default entity built with null; ApiBase replaces it through setMultiPartEntity before
     * queueing.
     */
    CustomMultiPartEntity multiPartEntity = new CustomMultiPartEntity(null);

    private final Gson gson;
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;

    /**
     * getHeaders returns this map itself; it starts empty and fills only through addHeader.
     */
    Map<String, String> headers = new HashMap<String, String>();

    public CustomMultipartRequest(String url, Class<T> responseClass, Gson gson,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Always a POST; parse and network failures go to errorListener through the base class.
        super(Request.Method.POST, url, errorListener);
        this.gson = gson;
        this.responseClass = responseClass;
        this.listener = listener;
    }

    public void setMultiPartEntity(CustomMultiPartEntity multiPartEntity) {
        this.multiPartEntity = multiPartEntity;
    }

    @Override
    public String getBodyContentType() {
        // Taken from the same entity that getBody writes, so the declared type and the body stay
        // consistent.
        return multiPartEntity.getContentType().getValue();
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public byte[] getBody() {
        // The whole body is buffered in memory before sending, so a large file costs its full size
        // in heap.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            multiPartEntity.writeTo(bos);
        } catch (IOException e) {
            MLog.loge("", "IOException writing to ByteArrayOutputStream");
            // A write failure is rethrown unchecked, because getBody cannot return an error.
            throw new IllegalStateException("IOException writing multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset named in the response headers.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            MLog.logi("HTTP", "response json:" + json);

            // 先解析通用信息.
            JuanRspData rspData = JsonUtil.getObject(json, JuanRspData.class);
            // When JsonUtil gives null, that counts as an error too, and the ApiException then
            // carries no code or description.
            if (isErrorResponse(rspData)) {

                // 结果非零,说明有错误.
                MLog.loge("HTTP", "response json:" + json);
                ApiException volleyError = new ApiException();
                if (rspData != null) {
                    volleyError.setErrorCode(rspData.getResult());
                    volleyError.setErrorDesc(rspData.getMsg());
                }
                throw volleyError;

            } else {
                // The body is parsed a second time, now into responseClass; a JsonSyntaxException
                // here becomes a ParseError.
                return Response.success(
                        gson.fromJson(json, responseClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (ApiException volleyError) {
            volleyError.printStackTrace();
            // The ApiException goes to Response.error as is, so the error listener receives the
            // server's code and message.
            return Response.error(volleyError);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private boolean isErrorResponse(JuanRspData rspData) {
        // Any nonzero result, say -102, is an error; only 0 is success.
        return null == rspData || 0 != rspData.getResult();
    }

}
