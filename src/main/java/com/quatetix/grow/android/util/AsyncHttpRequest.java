package com.quatetix.grow.android.util;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs one request off the main thread. execute(requestType, method) takes the request type as
 * its first argument and "post" or "get" as its second; the handler gets the body and the type
 * back on the main thread.
 */
public class AsyncHttpRequest extends AsyncTask<String, Void, String> {

	public interface HttpHandler {
		Object callBackFunction(String json, int requestType);
	}

	private HttpHandler handler;
	private String url;
	private List<NameValuePair> params;
	private int requestType;

	public AsyncHttpRequest(HttpHandler handler, String url, List<NameValuePair> params) {
		this.handler = handler;
		this.url = url;
		this.params = params;
	}

	@Override
	protected String doInBackground(String... args) {
		requestType = Integer.parseInt(args[0]);
		if ("post".equalsIgnoreCase(args[1])) {
			return BaseRequest.postRequest(url, params);
		}
		return BaseRequest.getRequest(url);
	}

	@Override
	protected void onPostExecute(String result) {
		handler.callBackFunction(result, requestType);
	}
}
