/*
 * Sends HTTP GET and POST requests with Apache HttpClient and returns the status, body and headers
 * as an HttpResult. A blocking call wraps doGet or doPost in a FutureTask, runs it on
 * requestExecutor and waits for it, so the caller's thread is held until the request finishes.
 * Async calls run those same blocking calls on asyncExecutor and pass the result to a callback.
 * Each request builds its own client in newHttpClient and shuts its connection manager down
 * afterwards, so no connection is reused between requests. Failures are logged and returned as
 * null.
 */
package com.nordatra.commonapi.net.http;

import android.text.TextUtils;
import android.util.Pair;

import com.nordatra.baselibrary.BaseConfig;
import com.nordatra.commonapi.log.ILogCat;
import com.nordatra.commonapi.log.LogCatFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class JuanHttpClient 
{
	private static final String TAG = JuanHttpClient.class.getSimpleName();
	private static final boolean debug = BaseConfig.DEBUG;
	/**
	 * Created when the class is initialized, so LogCatFactory.mLogMode must be set before this
	 * class is first used for the mode to apply here.
	 */
	private static ILogCat logger = LogCatFactory.getLogCatInstance(JuanHttpClient.class);
	public static final int DEFAULT_CONNECT_TIMEOUT_MS = 10000;

	/**
	 * Because the queue is bounded, the pool adds its second thread only when 8 tasks are already
	 * waiting. Beyond 2 running and 8 queued, AbortPolicy makes execute throw
	 * RejectedExecutionException. The zero keep-alive ends the extra thread as soon as it is idle.
	 */
	private static ThreadPoolExecutor requestExecutor =
			new ThreadPoolExecutor(1, 2, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(8), new ThreadPoolExecutor.AbortPolicy());
	/**
	 * Uses the same growth rule with up to 8 threads, so at most 8 running and 8 queued tasks are
	 * accepted. Each async task holds one of these threads while its request runs on
	 * requestExecutor.
	 */
	private static ThreadPoolExecutor asyncExecutor =
			new ThreadPoolExecutor(1, 8, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(8), new ThreadPoolExecutor.AbortPolicy());

	public static interface HttpResultCallback 
	{
		/**
		 * Called on an asyncExecutor thread, not on the caller's thread; result is null when the
		 * request was invalid or failed.
		 */
		void onGetHttpResponse(HttpResult result);
	}

	/**
	 * For Get, paramList becomes the query string. For Post, paramList becomes request headers
	 * unless rawPostParam is non-empty, in which case that string is the body.
	 */
	public static class HttpRequest
	{
		public enum HttpRequestType
		{
			Get, 
			Post
		}

		public HttpRequest(HttpRequestType type, String url, List<Pair<String, String>> paramList, int time)
		{
			requestType = type;
			this.url = url;
			this.paramList = paramList;
			rawPostParam = null;
			// Used as the socket read timeout; the connect timeout is always
			// DEFAULT_CONNECT_TIMEOUT_MS.
			this.timeout = time;
		}
		
		//主要是post时使用
		public HttpRequest(HttpRequestType type, String url, String rawParam, int time)
		{
			requestType = type;
			this.url = url;
			this.paramList = null;
			this.rawPostParam = rawParam;
			this.timeout = time;
		}

		public boolean checkValid()
		{
			// Only the URL is checked; a null or empty one makes doGet and doPost return null.
			if (TextUtils.isEmpty(url))
				return false;
			else
				return true;
		}

		public HttpRequestType requestType;
		public String url;
		public List<Pair<String, String>> paramList;
		public String rawPostParam;
		public int timeout;
	}
	
	public static class HttpResult
	{
		public int responseCode;
		public List<Pair<String,String>> responseParamsList;
		public String response;

		public HttpResult()
		{
			responseParamsList = new ArrayList<Pair<String, String>>();
			response = null;
		}
	}

	public static HttpResult sendHttpGetRequest(String url)
	{
		// Blocks the calling thread until the request completes; a null parameter list sends the
		// bare URL.
		return sendHttpGetRequest(url, null, DEFAULT_CONNECT_TIMEOUT_MS);
	}

	public static HttpResult sendHttpGetRequest(String url, List<Pair<String, String>> args, int time)
	{
		HttpRequest request = new HttpRequest(HttpRequest.HttpRequestType.Get, url, args, time);
		return executeGet(request);
	}

	public static HttpResult sendHttpPostRequest(String url)
	{
		return sendHttpPostRequest(url, null, DEFAULT_CONNECT_TIMEOUT_MS);
	}

	public static HttpResult sendHttpPostRequest(String url, List<Pair<String, String>> param, int time)
	{
		HttpRequest request = new HttpRequest(HttpRequest.HttpRequestType.Post, url, param, time);
		return executePost(request);
	}

	public static HttpResult sendHttpRawPostRequest(String url, String param, int time)
	{
		// The string is sent as a UTF-8 body with no extra headers.
		HttpRequest request = new HttpRequest(HttpRequest.HttpRequestType.Post, url, param, time);
		return executePost(request);
	}

	public static boolean sendAsyncHttpGetRequest(final String url, final HttpResultCallback callback)
	{
		return sendAsyncHttpGetRequest(url, callback, null, DEFAULT_CONNECT_TIMEOUT_MS);
	}

	public static boolean sendAsyncHttpGetRequest(final String url, final HttpResultCallback callback,
												  final List<Pair<String, String>> paramList, final int timeout)
	{
		// Returns false only when the callback is missing. True means the task was queued; a full
		// pool makes execute throw instead.
		if (callback == null)
		{
			if (debug)
				logger.e(TAG, "resultCallback is null");
			return false;
		}
		
		Runnable run = 	new Runnable()
						{
							@Override
							public void run() 
							{
								HttpResult result = sendHttpGetRequest(url, paramList, timeout);
								callback.onGetHttpResponse(result);
							}
						};

		asyncExecutor.execute(run);
		return true;
	}

	public static boolean sendAsyncHttpPostRequest(final String url, final HttpResultCallback callback)
	{
		return sendAsyncHttpPostRequest(url, callback, null, DEFAULT_CONNECT_TIMEOUT_MS);
	}

	public static boolean sendAsyncHttpPostRequest(final String url, final HttpResultCallback callback,
												   final List<Pair<String, String>> paramList, final int timeout)
	{
		if (callback == null)
		{
			if (debug)
				logger.e(TAG, "resultCallback is null");
			return false;
		}

		Runnable run = new Runnable()
					{
						@Override
						public void run() 
						{
							HttpResult result = JuanHttpClient.sendHttpPostRequest(url, paramList, timeout);
							callback.onGetHttpResponse(result);
						}
					};

		asyncExecutor.execute(run);
		return true;
	}


	private static HttpResult executeGet(final HttpRequest request)
	{
		FutureTask<HttpResult> futureTask = new FutureTask<HttpResult>(
			new Callable<HttpResult>() 
			{
				@Override
				public HttpResult call() throws Exception {
					return executeRequest();
				}

				public HttpResult executeRequest() throws Exception {
					return doGet(request);
				}
			});
		
		return executeTask(futureTask);
	}

	private static HttpResult executePost(final HttpRequest request)
	{
		FutureTask<HttpResult> futureTask = 
						new FutureTask<HttpResult>(new Callable<HttpResult>() 
						{
							@Override
							public HttpResult call() throws Exception {
								return executeRequest();
							}

							public HttpResult executeRequest() throws Exception {
								return doPost(request);
							}
						});
		
		return executeTask(futureTask);
	}

	private static HttpResult executeTask(FutureTask<HttpResult> futureTask)
	{
		if (futureTask == null)
			return null;

		HttpResult result = null;
		// Kept outside the try, so a rejected task throws to the caller instead of returning null.
		requestExecutor.execute(futureTask);
		
		try 
		{
			// Blocks until the task finishes; an interrupt or an exception during get is logged
			// and yields null.
			result = futureTask.get();
		}
		catch (Exception e) {
			logger.e(TAG, "executeGet err=" + e.toString());
		}

		return result;
	}

	private static HttpResult doGet(HttpRequest request)
	{
		if (request == null || !request.checkValid())
		{
			logger.e(TAG, "httprequest is invalid");
			return null;
		}

		HttpClient httpClient = null;
		try 
		{
			// Any exception while building the client, building the URL or executing the call is
			// logged, and null is returned; the finally block still shuts the client down.
			httpClient = newHttpClient(request.timeout);
			final HttpGet get = new HttpGet(buildUrl(request));
			HttpResponse response = httpClient.execute(get);
			return parseResponse(response);
		}
		catch (Exception e) 
		{
			logger.e(TAG, "http get err=" + e.toString());
		}
		finally 
		{
			releaseClient(httpClient);
		}

		return null;
	}

	private static HttpResult doPost(HttpRequest request)
	{
		if (request == null || !request.checkValid())
		{
			logger.e(TAG, "httprequest is invalid");
			return null;
		}

		HttpClient httpClient = null;
		try 
		{
			httpClient = newHttpClient(request.timeout);

			final HttpPost post = buildPost(request);
			// This return is inside the try, so the finally block still releases the client.
			if (post == null)
			{
				logger.e(TAG,"fillPost fail");
				return null;
			}
			
			HttpResponse response = httpClient.execute(post);
			return parseResponse(response);
		}
		catch (Exception e)
		{
			logger.e(TAG, "http post err=" + e.toString());
		}
		finally 
		{
			releaseClient(httpClient);
		}
		
		return null;
	}

	private static HttpPost buildPost(HttpRequest request)
	{
		HttpPost p = new HttpPost(request.url);
		
		//动态定义header 或者 一次性的POST的内容
		if (TextUtils.isEmpty(request.rawPostParam))
		{
			if (request.paramList == null) 
				return p;

			for (Pair<String, String> pair : request.paramList)
			{
				final String key = pair.first;
				final String value = pair.second;
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
					continue;
				
				// setHeader replaces an earlier header with the same name, so for duplicate keys
				// the last pair wins. Pairs with an empty key or value are skipped.
				p.setHeader(key, value);
			}
		}
		else 
		{
			try
			{
				// Encoded as UTF-8, the same charset used to read responses.
				StringEntity entity = new StringEntity(request.rawPostParam, "UTF-8");
				p.setEntity(entity);
			}
			catch (UnsupportedEncodingException e)
			{
				return null;
			}
		}

		return p;
	}

	private static void releaseClient(HttpClient client)
	{
		if (client == null)
			return;

		ClientConnectionManager clientManager = client.getConnectionManager();
		if (clientManager == null)
			return;
		
		// Shutting down the manager closes this client's connections, and the client is not used
		// again after this.
		client.getConnectionManager().shutdown();
	}

	private static HttpResult parseResponse(HttpResponse response)
	{
		HttpResult result = new HttpResult();
		result.responseCode = response.getStatusLine().getStatusCode();
		
		try
		{
			// The body is decoded as UTF-8. If reading fails, the body is set to an empty string
			// and the headers are still collected.
			result.response = EntityUtils.toString(response.getEntity(), "utf-8");
		} 
		catch (Exception e)
		{
			result.response = "";
		}

		for (Header header : response.getAllHeaders())
		{
			Pair<String, String> pair = new Pair<String, String>(header.getName(), header.getValue());
			result.responseParamsList.add(pair);
		}

		return result;
	}

	private static String buildUrl(HttpRequest req)
	{
		if (req.paramList == null || req.paramList.size() == 0)
			return req.url;
		
		StringBuffer sb = new StringBuffer(req.url);
		sb.append("?");

		for (Pair<String, String> pair : req.paramList) 
		{
			final String key = pair.first;
			final String value = pair.second;
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				continue;
			
			String encode = URLEncoder.encode(value);
			//参数之间用&分隔
			if (sb.charAt(sb.length() - 1) != '?')
				sb.append("&");
			sb.append(key);
			sb.append("=");
			sb.append(encode);
		}

		return sb.toString();
	}

	private static HttpClient newHttpClient(int timeout)
	{
		final BasicHttpParams httpParams = new BasicHttpParams();
		// The connect timeout is fixed at 10000 ms. Only the socket read timeout follows the
		// argument, and 0 or a negative value falls back to 10000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT_MS);
		int socketTimeout = timeout;
		
		if (socketTimeout <= 0) 
		{
			socketTimeout = DEFAULT_CONNECT_TIMEOUT_MS;
		}
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

		final DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}
}
