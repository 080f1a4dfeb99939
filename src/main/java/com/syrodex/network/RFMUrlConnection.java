/*
 * Sends one HTTP request with HttpURLConnection and hands back the response as a stream or as
 * text. getResponseAsStream builds the request and stores the open connection in a field, which
 * close() later disconnects. getHttpResponseForURL reads that stream to its end. The encoded form
 * goes into the URL's query for a GET and into the body for a POST. Use one instance for one
 * request at a time, since each call replaces the stored connection and the length.
 */
package com.syrodex.network;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * RFMNetworkConnector over HttpURLConnection, sending the user agent given to the call, or else
 * the one given to the constructor. A response status of 400 or more is an IOException.
 */
public class RFMUrlConnection implements RFMNetworkConnector {
	private final String userAgent;
	private HttpURLConnection connection;
	/**
	 * Stays -1 until a request gets past the status check, then holds that response's header
	 * value.
	 */
	private int contentLength = -1;

	public RFMUrlConnection(String userAgent) {
		this.userAgent = userAgent;
	}

	public InputStream getResponseAsStream(String url, HTTPMETHOD method, List<Pair> params, String userAgent) throws IOException {
		String form = encode(params);
		if (method == HTTPMETHOD.GET && form != null) {
			url += (url.contains("?") ? "&" : "?") + form;
		}
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod(method.name());
		String agent = userAgent != null ? userAgent : this.userAgent;
		if (agent != null) {
			connection.setRequestProperty("User-Agent", agent);
		}
		if (method == HTTPMETHOD.POST && form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// The response code is read before getInputStream, so a status of 400 or more throws here.
		int status = connection.getResponseCode();
		if (status >= 400) {
			throw new IOException("HTTP " + status + " from " + url);
		}
		contentLength = connection.getContentLength();
		return connection.getInputStream();
	}

	@Override
	public String getHttpResponseForURL(String url, HTTPMETHOD method, List<Pair> params, String userAgent) throws IOException {
		try (InputStream in = getResponseAsStream(url, method, params, userAgent)) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return body.toString("UTF-8");
		}
	}

	/** The response's length, or -1 when the server gave none. */
	public int getContentLength() {
		return contentLength;
	}

	@Override
	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * Returns null for a null or empty list, so neither a "?" nor a request body is added. A null
	 * key or value is encoded as the text "null".
	 */
	private static String encode(List<Pair> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder form = new StringBuilder();
		for (Pair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(pair.second), "UTF-8"));
		}
		return form.toString();
	}
}
