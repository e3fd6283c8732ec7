/*
 * Carries one HTTP request through AsyncTask's stages and reports the outcome to an
 * AsyncTaskEntryDelegate. An execute* call only records the method code, URL, parameters and id,
 * then hands the task to AsyncTaskEntryManager.push; nothing here starts it. When it runs,
 * onPreExecute calls onStart, doInBackground returns the response text or null, and onPostExecute
 * turns that string into onSuccess or onFailure. It then calls didComplete on the same manager.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request off the UI thread and reports the outcome to the delegate, tagged with the
 * request id. GET goes through doExecuteGet and every other method goes through doExecute.
 */
public class AsyncTaskEntry extends AsyncTask<Void, Void, String> {

	private String urlRequest = "";
	private String params = "";
	private int method = 0;
	private int idRequest = 0;
	/**
	 * Read on the background thread when the request is built, so setContentType has to be called
	 * before the task runs to have any effect.
	 */
	private String contentType = "application/x-www-form-urlencoded";
	/**
	 * Sentinel strings that onPostExecute checks for in a result. A result equal to KEY_CANCEL, or
	 * beginning with KEY_ERROR, is reported as a failure instead of a success.
	 */
	private static final String KEY_ERROR = "REQUEST_ERROR";
	private static final String KEY_CANCEL = "REQUEST_CANCEL";

	/**
	 * Method codes stored in method. doInBackground sends only GET to doExecuteGet, and doExecute
	 * maps the other codes to an HTTP verb.
	 */
	private final static int GET = 0;
	private final static int POST = 1;
	private final static int PUT = 2;
	private final static int DELETE = 3;
	private final static int DELETE_BODY = 4;

	private AsyncTaskEntryDelegate asyncDelegate = null;

	public AsyncTaskEntry(AsyncTaskEntryDelegate delegate) {
		asyncDelegate = delegate;
	}

	/**
	 * Shared by every execute* helper, so the last call wins for all four fields. Because the task
	 * is pushed here, a later setIdRequest or setContentType call can still change what the queued
	 * task uses.
	 */
	private void create(int methodConnect, String url, String params, int idRequest) {
		urlRequest = url;
		this.params = params;
		method = methodConnect;
		this.idRequest = idRequest;
		AsyncTaskEntryManager.getInstance().push(this);
	}

	public void executeGet(int idRequest, String url, String params) {
		create(GET, url, params, idRequest);
	}

	public void executePost(int idRequest, String url, String params) {
		create(POST, url, params, idRequest);
	}

	public void executePut(int idRequest, String url, String params) {
		create(PUT, url, params, idRequest);
	}

	public void executeDelete(int idRequest, String url) {
		create(DELETE, url, "", idRequest);
	}

	public void executeDeletewithbody(int idRequest, String url, String params){
		create(DELETE_BODY, url, params, idRequest);
	}

	/**
	 * Changes the id passed to the delegate callbacks. If called after an execute* method, it
	 * replaces the id that create stored.
	 */
	public void setIdRequest(int id){
		idRequest = id;
	}

	public void setContentType(String type)
	{
		contentType = type;
	}
	/**
	 * Runs on the UI thread before doInBackground, so onStart always comes before onSuccess or
	 * onFailure for the same id.
	 */
	protected void onPreExecute() {
		if (asyncDelegate != null) {
			asyncDelegate.onStart(idRequest);
		}
		super.onPreExecute();
	}

	/**
	 * Any code other than GET, including an unknown one, goes to doExecute.
	 */
	protected String doInBackground(Void... params) {
		switch (method) {
		case GET:
			return doExecuteGet();
		default:
			return doExecute();
		}
	}

	/**
	 * Runs on the UI thread with doInBackground's return value. null and "" both give the
	 * connection-error failure message.
	 */
	protected void onPostExecute(String result) {
		if (result != null && asyncDelegate != null) {
			if(result.length()>0){
				if (result.equals(KEY_CANCEL)) {
					asyncDelegate.onFailure(idRequest, "Request cancel");
				}else if (result.startsWith(KEY_ERROR)) {
					// replace removes every occurrence of the marker, not just the leading one:
					// "REQUEST_ERRORtimeout" gives "timeout".
					String errorStr = result.replace(KEY_ERROR, "");
					asyncDelegate.onFailure(idRequest, errorStr);
				} else {
					asyncDelegate.onSuccess(idRequest, result);
				}
			}else {
				asyncDelegate.onFailure(idRequest,  "Can not connect to server, please check internet on your device.");
			}

		} else if (asyncDelegate != null) {
			asyncDelegate.onFailure(idRequest,  "Can not connect to server, please check internet on your device.");
		}
		// Called on every path, and after the delegate callback, so the manager hears about
		// completion only once the delegate has been told.
		AsyncTaskEntryManager.getInstance().didComplete(this);
		super.onPostExecute(result);
	}

	private String doExecute() {
	HttpURLConnection urlConnection = null;

	try
	{
		URL url = new URL(urlRequest);
		urlConnection = (HttpURLConnection) url.openConnection();
		switch(method){
		case POST:
			urlConnection.setRequestMethod("POST");
			break;
		case GET:
			urlConnection.setRequestMethod("GET");
			break;
		case PUT:
			urlConnection.setRequestMethod("PUT");
			break;
		// Both DELETE codes send the verb DELETE. executeDelete passes "" as params, so its body
		// is zero bytes.
		case DELETE:
		case DELETE_BODY:
			urlConnection.setRequestMethod("DELETE");
			break;

		}
		urlConnection.setRequestProperty("Content-Type", contentType);
		// Content-Length counts UTF-8 bytes, not characters. For example "a=é" is 3 characters but
		// 4 bytes, so the header says 4.
		byte[] body = params.getBytes("UTF-8");
		urlConnection.setRequestProperty("Content-Length", Integer.toString(body.length));
		urlConnection.setRequestProperty("Content-Language", "en-US");
		urlConnection.setUseCaches (false);
		urlConnection.setDoInput(true);
		// Output is enabled for every verb, so the body, possibly empty, is written and closed
		// before the response is read.
		urlConnection.setDoOutput(true);
		urlConnection.setConnectTimeout(60000);
		urlConnection.setReadTimeout(60000);

		//Send request
		DataOutputStream wr = new DataOutputStream (
				urlConnection.getOutputStream ());
		wr.write (body);
		wr.flush ();
		wr.close ();

		//Get Response
		InputStream is = urlConnection.getInputStream();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuffer response = new StringBuffer();
		while((line = rd.readLine()) != null)
		{
			response.append(line);
			// Each line is followed by '\r', so a one-line reply "ok" comes back as "ok\r". Even a
			// blank line gives a non-empty result, which onPostExecute reports as success.
			response.append('\r');
		}
		rd.close();
		String msg = response.toString();
		Log.d("Server response", msg);
		return msg;
	}
	catch(Exception e)
	{
		e.printStackTrace();
		// Any exception, including a 60 s connect or read timeout or an error status, comes back
		// as null, which onPostExecute reports as a failure.
		return null;
	}
	finally
	{
		if (urlConnection != null)
			urlConnection.disconnect();
	}
}

	//http request
	public String doExecuteGet() {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlRequest + params);
			urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type", contentType);

			// Only status 200 is read. Any other code gives null, a failure, the same as an
			// exception. Unlike doExecute, lines are joined with no separator.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream()));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				return buffer.toString();
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

}
