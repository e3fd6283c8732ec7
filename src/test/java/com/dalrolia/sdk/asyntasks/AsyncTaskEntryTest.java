/*
 * Drives AsyncTaskEntry against a local HttpServer that each test starts on a free port and stops
 * afterwards. The server records every request as method, query and body in requests. It answers
 * /missing with 404, /empty with a 200 that has no body, and any other path with 200 "ok". A fresh
 * entry per call reports to a delegate that appends start, success or failure lines to heard, and
 * await blocks until heard holds the expected count. The last test checks that a Base64 value with
 * line breaks survives the Facebook login parameters.
 */
package com.dalrolia.sdk.asyntasks;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.dalrolia.sdk.SdkTestBase;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.ServiceHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AsyncTaskEntryTest extends SdkTestBase {
	private HttpServer echo;
	private String base;
	private final List<String> requests = new ArrayList<String>();
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void startEcho() throws Exception {
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = exchange.getRequestURI().getQuery();
			synchronized (requests) {
				// Query and body are joined with no separator, so a GET with a=1 records "GET a=1"
				// and a DELETE without a body records "DELETE ".
				requests.add(exchange.getRequestMethod() + " " + (query == null ? "" : query) + body);
			}
			String path = exchange.getRequestURI().getPath();
			byte[] answer = path.equals("/empty") ? new byte[0] : "ok".getBytes();
			// A length of -1 tells HttpServer to send no response body at all.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		echo.start();
		base = "http://127.0.0.1:" + echo.getAddress().getPort();
	}

	@After
	public void stopEcho() {
		echo.stop(0);
	}

	private AsyncTaskEntry entry() {
		return new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
			public void onStart(int id) {
				heard.add("start " + id);
			}

			public void onSuccess(int id, String result) {
				heard.add("success " + id + " " + result);
			}

			public void onFailure(int id, String error) {
				heard.add("failure " + id + " " + error);
			}
		});
	}

	/**
	 * Every call yields two lines, its start and its outcome, so five calls mean await(10).
	 */
	private void await(int count) {
		settle(() -> heard.size() == count);
	}

	@Test
	public void eachMethodGoesOutAsItselfAndTheDelegateHearsTheAnswer() {
		entry().executeGet(1, base + "/get?", "a=1");
		entry().executePost(2, base + "/post", "a=Lê");
		entry().executePut(3, base + "/put", "b=2");
		entry().executeDelete(4, base + "/delete");
		entry().executeDeletewithbody(5, base + "/delete", "c=3");
		await(10);
		assertEquals(List.of("start 1", "start 2", "start 3", "start 4", "start 5"), heard.subList(0, 5));
		assertEquals(5, heard.stream().filter(line -> line.startsWith("success ")).count());
		assertEquals(true, heard.contains("success 1 ok"));
		assertEquals(true, heard.contains("success 2 ok\r"));
		// Requests land on server threads in any order, so they are sorted before comparing.
		requests.sort(null);
		assertEquals(List.of("DELETE ", "DELETE c=3", "GET a=1", "POST a=Lê", "PUT b=2"), requests);
	}

	@Test
	public void errorStatusEmptyBodyAndDeadServerAreFailures() {
		// A 404, an empty body and a refused connection all give this same message.
		String failure = "failure 1 Can not connect to server, please check internet on your device.";
		entry().executeGet(1, base + "/missing", "");
		await(2);
		assertEquals(failure, heard.get(1));
		entry().executePost(1, base + "/empty", "a=1");
		await(4);
		assertEquals(failure, heard.get(3));
		echo.stop(0);
		entry().executePost(1, base + "/post", "a=1");
		await(6);
		assertEquals(failure, heard.get(5));
		// With the server stopped, ServiceHelper.get returns an empty string instead of throwing.
		assertEquals("", ServiceHelper.get(base + "/get?", "a=1", "text/plain"));
	}

	@Test
	public void facebookDataWithLineBreaksArrivesWhole() throws Exception {
		// Base64.DEFAULT breaks its output into lines, and 200 bytes encode to 268 characters plus
		// those breaks.
		String data = Base64.encodeToString(new byte[200], Base64.DEFAULT);
		String params = GosuSDKUtils.getFacebookLoginParams(data, activity);
		// The encoded value runs from after "data=" to the first '&', where the next parameter
		// starts.
		String sent = params.substring("data=".length(), params.indexOf('&'));
		assertEquals(data, URLDecoder.decode(sent, "UTF-8"));
	}
}
