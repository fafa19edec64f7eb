/*
 * Stand-in for com.lidroid.xutils.http.client.HttpRequest of xUtils 2, which no Maven registry
 * serves: only its HttpMethod enum, which HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
