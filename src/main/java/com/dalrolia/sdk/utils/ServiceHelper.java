/*
 * Performs one blocking HTTP GET and returns the response body as a string, turning every failure
 * into an empty string rather than an exception.
 */
package com.dalrolia.sdk.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceHelper {

	/** A blocking GET of url + params. Returns the body, or "" on any failure. */
	public static String get(String url, String params, String contentType) {
		HttpURLConnection connection = null;
		try {
			// params are appended as is, so url must already end in '?' or '&' and params must
			// already be encoded, e.g. ".../auth/profile2?" + "access_token=T".
			connection = (HttpURLConnection) new URL(url + params).openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", contentType);
			// 60 s for the connect and 60 s again for the read, so a stalled server can hold the
			// caller for about two minutes.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			// Any status other than 200, including other 2xx codes, yields "" and the body is not
			// read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((line = reader.readLine()) != null)
				body.append(line);
			reader.close();
			return body.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every path, including the early return and the catch.
			if (connection != null)
				connection.disconnect();
		}
	}
}
