package com.syrodex.network;

import android.util.Pair;

import java.io.IOException;
import java.util.List;

/**
 * One HTTP exchange of the SDK.
 */
public interface RFMNetworkConnector {
	enum HTTPMETHOD { GET, POST }

	/** The response body as text; params go in the query of a GET and the body of a POST. */
	String getHttpResponseForURL(String url, HTTPMETHOD method, List<Pair> params, String userAgent) throws IOException;

	void close();
}
