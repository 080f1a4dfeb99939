/*
 * Downloads one URL with a GET request on a background thread, hands the body to RFMCacheManager
 * under the key, expiry and data type of a CacheCriteria, and reports the outcome to a
 * TaskResponseHandler. doInBackground runs runDownload, which checks its collaborators and calls
 * fetchAndCache; that method opens the connection, applies the size limit, calls storeInCache, and
 * closes the stream and connection. The outcome passes from the background thread to the UI thread
 * through the fields errorMessage and responseStream, which deliverResult reads after the work
 * finishes. The constructor must supply every input, since the execute arguments are never read.
 */
package com.syrodex.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The Class DownloadStreamTask.
 * Downloads a resource with a GET request and stores it in the RFM cache,
 * reporting the result to the response handler.
 */

public class DownloadStreamTask extends AsyncTask<Object, Object, Boolean>
{
	/** The tag. */
	private final String tag = "DownloadStreamTask";
	/** The url. */
	private String url;
	
	/** The post params. */
	private List<Pair> postParams;
	/** The response handler. */
	private TaskResponseHandler responseHandler;
	
	/** The context. */
	private Context context;
	
	/** The cache criteria. */
	private CacheCriteria cacheCriteria;
	/** The response stream. */
	private InputStream responseStream;
	
	/** The error message. */
	private String errorMessage;
	/** The connection. */
	private RFMUrlConnection connection = null;
	
	/** The content length. */
	private int contentLength = 0;
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(Object... params)
	{
		// runDownload ignores its arguments; the url, parameters and criteria all come from the
		// constructor.
		return runDownload(Arrays.copyOf(params, params.length, String[].class));
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Boolean result)
	{
		deliverResult(result);
	}
	
	/**
	 * Instantiates a new download stream task.
	 *
	 * @param url the url
	 * @param postParams the post params
	 * @param context the context
	 * @param critera the critera
	 * @param responseHandler the response handler
	 */
	@VisibleForTesting
	public DownloadStreamTask(String url, List<Pair> postParams, Context context, CacheCriteria critera, TaskResponseHandler responseHandler)
	{
		this.url = url;
		this.postParams = postParams;
		this.responseHandler = responseHandler;
		this.context = context;
		// A null criteria is replaced by a default CacheCriteria, so fetchAndCache and
		// storeInCache can call its getters without null checks.
		if (critera != null)
			this.cacheCriteria = critera;
		else 
			cacheCriteria = new CacheCriteria ();
	}
	
	/**
	 * Run download.
	 *
	 * @param params the params
	 * @return the boolean
	 */
	protected Boolean runDownload (String... params)
	{
		Boolean result = false;
		// Both are required: the context reaches RFMCacheManager.instance and the handler receives
		// the result. Without either, the task returns false and only errorMessage is set.
		if (responseHandler != null && context != null)
			result = fetchAndCache ();
		else
		{
			errorMessage = "Failed to execute download stream task, context/response handler not available";
			if (RFMLog.canLogDebug())
				RFMLog.d(tag, "adRequestStatus", errorMessage);
		}
		return result;
	}
	
	/**
	 * Deliver result.
	 *
	 * @param result the result
	 */
	protected void deliverResult (Boolean result)
	{
		// A cancelled task reports through onCancelled, so the handler gets the cancellation
		// message instead of the download result.
		if (isCancelled())
		{
			onCancelled ();
		}
		else
		{
			if (responseHandler != null)
			{
				// A null or false result sends a null stream together with errorMessage, which is
				// set by whichever step failed.
				if (result != null && result)
					responseHandler.onTaskCompleted(url, responseStream, null);
				else {
					if (RFMLog.canLogDebug())
						RFMLog.d(tag, "cache", errorMessage);
					responseHandler.onTaskCompleted(url, null, errorMessage);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled ()
	{
		try {
			// Closing the live connection stops a download that fetchAndCache may still be
			// running. Failures here are only logged, because the handler must still be told.
			if (connection != null)
				connection.close();
		}catch (Exception e) {
			if (RFMLog.canLogDebug())
				e.printStackTrace();
		}
		if (responseHandler != null)
		{
			responseHandler.onTaskCompleted(url, null, "Downloader task was cancelled.");
		}
	}
	
	/**
	 * Fetch and cache.
	 *
	 * @return true, if successful
	 */
	private boolean fetchAndCache ()
	{
		boolean success = false;

		if (url != null && url.length() != 0)
		{
			connection = null;

			try
			{
				connection = new RFMUrlConnection(null);
				// The field is overwritten with the decoded form, so later error messages and the
				// handler callback carry the decoded URL.
				url = RFMUtils.decodeUrl(url);
				
				responseStream = connection.getResponseAsStream(url, RFMNetworkConnector.HTTPMETHOD.GET, postParams, null);
				contentLength = connection.getContentLength();
				
				// A negative content length means the server sent none, so the size check is
				// skipped and left to the cache manager. For example, with a max of 1000 bytes a
				// length of 1500 fails here, while -1 passes on to storeInCache.
				if (responseStream == null || (contentLength >= 0 && cacheCriteria.getMaxAllowedSize () < contentLength))
					errorMessage = "Failed to cache resource of size " + contentLength + " from " + url + ", exceeds Max Size " + cacheCriteria.getMaxAllowedSize ();
				else
					success = storeInCache ();
				
			} catch (Exception e) {
				if (RFMLog.canLogVerbose())
					e.printStackTrace();
				// Clearing the stream on failure makes the finally block skip closing it.
				responseStream = null;
				errorMessage = "Failed to download and cache resource from " + url + ", " + e.getMessage();
			}
			finally
			{
				// The stream and then the connection are closed whether caching succeeded or
				// failed. The connection is nulled afterwards, so a later onCancelled has nothing
				// left to close.
				if (responseStream != null)
				{
					try
					{
						responseStream.close();
					} catch (IOException e)
					{
						if (RFMLog.canLogVerbose())
							RFMLog.v(tag, "cache", "Failed to close the stream after caching downloaded content " + e.getMessage());
					}
				}
				
				if (connection != null) 
				{
					try {
						connection.close ();
						connection = null;
					}catch (Exception e)
					{
						if (RFMLog.canLogVerbose())
							RFMLog.v(tag, "cache", "Failed to close the URLConnection after caching downloaded content " + e.getMessage());
					}
				}
			}
		} 
		else
		{
			errorMessage = "Failed to fire URL, missing URL " + url;
			if (RFMLog.canLogDebug())
				RFMLog.d(tag, "adRequestStatus", errorMessage);
		}
		
		return success;
	} 
	
	/**
	 * Store in cache.
	 *
	 * @return true, if successful
	 */
	private boolean storeInCache ()
	{
		boolean success = true;
		try
		{
			// IMAGE and VIDEO keep their own types; every other data type is stored as TEXT, which
			// the cache manager writes straight to disk with no size limit or expiry entry.
			switch(cacheCriteria.getCacheDataType ())
			{
			case RFMCacheManager.IMAGE:
				success = RFMCacheManager.instance(context).cacheByType (cacheCriteria.getCacheKey (), responseStream, contentLength, cacheCriteria.getCacheExpiry (), RFMCacheManager.IMAGE);
				break;
			case RFMCacheManager.VIDEO:
				success = RFMCacheManager.instance(context).cacheByType (cacheCriteria.getCacheKey (), responseStream, contentLength, cacheCriteria.getCacheExpiry (), RFMCacheManager.VIDEO);
				break;	
			default:
				success = RFMCacheManager.instance(context).cacheByType (cacheCriteria.getCacheKey (), responseStream, contentLength, cacheCriteria.getCacheExpiry (), RFMCacheManager.TEXT);
				break;
			}
		} catch (Exception e) {
			if (RFMLog.canLogVerbose())
				e.printStackTrace();
			// Any exception from the cache manager becomes a false result, with its message kept
			// in errorMessage for the handler.
			success = false;
			errorMessage = "Failed to cache resourse from " + url + " " + e.getMessage();
		}
		return success;
	}

}
