/*
 * Turns a VAST XML string into a VASTXMLInfo, following wrapper ads to the ad they point to.
 * extractVastInBackground parses the string on a background task, and handleVast then handles the
 * result. For an inline ad, handleVast records the ad and reports success. For a wrapper, it
 * records the wrapper's impression, click and tracking data and starts a WrapperRedirectTask,
 * whose response goes back through parseVastXml and handleVast. The vastInfo and redirectCount
 * fields are shared by every step of one chain, so trackers from each wrapper build up in order,
 * and a handler instance serves one ad request. Errors at any stage reach the listener's onError.
 */
package com.syrodex.sdk.vast;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VAST;
import com.syrodex.sdk.vast.elements.VideoClicks;
import com.syrodex.sdk.vast.elements.Wrapper;
import com.syrodex.util.RFMAsyncTask;
import com.syrodex.util.RFMLog;
import com.syrodex.util.RFMUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VASTXMLHandler {
    /**
     * The fifth redirect is still fetched. The sixth raises redirectCount to 6 in onPreExecute and
     * cancels the chain.
     */
    public static final int WRAPPER_REDIRECT_THRESHOLD = 5;
    private String tag = "VASTXMLHandler";
    private VASTXMLHandlerListener handlerListener;
    private VASTXMLInfo vastInfo;
    /**
     * Counts the wrapper fetches started by this handler. It is never reset, so reusing the
     * handler for a second request continues the count.
     */
    private int redirectCount;
    private WrapperRedirectTask wrapperRedirectTask;

    /**
     * Constructor will initialize the listener for parsing VAST.
     * 
     * @param listener
     *            registered listener to get parsing callbacks.
     */
    public VASTXMLHandler(@NonNull VASTXMLHandlerListener listener) {
        this.handlerListener = listener;
        this.vastInfo = new VASTXMLInfo();
        this.redirectCount = 0;
    }

    /**
     * Public interface to take vast xml content in background thread.
     * 
     * @param vastXmlString
     *            the vast xml content to be parsed in background.
     */
    public void extractVastInBackground(@NonNull String vastXmlString, final String userAgent) {
        // Parsing runs on RFMAsyncTask's executor. The callbacks below run from the task's
        // onPostExecute on the main thread, so handleVast and the listener calls run there too.
        RFMAsyncTask.executeOnExecutor(new VASTXMLParsingTask(new VASTXMLParserListener() {
            @Override
            public void onSuccess(VAST vast) {
                if (vast != null) {
                    handleVast(vast, userAgent);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (handlerListener != null) {
                    handlerListener.onError(errorMessage);
                }
            }
        }), new String[]{vastXmlString});
    }

    /**
     * Parse the vast xml to convert into object model.
     *
     * @param vastXmlString
     *            the vast xml to be parsed.
     */
    private void parseVastXml(String vastXmlString, String userAgent) {
        // Called from WrapperRedirectTask.handleResponse on the main thread, so unlike the first
        // parse this one runs synchronously there. Exceptions from the VAST constructor propagate
        // to that caller's catch.
        VAST vast = new VAST(vastXmlString);
        handleVast(vast, userAgent);
    }

    /**
     * To handle Vast object
     * 
     * @param vast
     */
    private void handleVast(VAST vast, String userAgent) {
        // A document without an ad ends the chain with an error, even after earlier wrappers have
        // added trackers.
        if (vast.getAd() == null) {
            notifyError("No Ad available from VAST XML");
        } else {
            boolean isWrapper = vast.getAd().isWrapper();
            List<Impression> impressionTrackers = null;
            VideoClicks linearVideoClicks = null;
            TrackingEvents trackingEvents = null;

            // The redirect task is started before this wrapper's trackers are added below. Its
            // result is delivered later on this same thread, so these trackers are stored before
            // the next document is handled.
            if (isWrapper) {
                Wrapper wrapper = vast.getAd().getWrapper();
                impressionTrackers = wrapper.getImpressions();

                linearVideoClicks = wrapper.getLinearCreativeVideoClicks();
                trackingEvents = wrapper.getLinearCreativeTrackingEvents();

                String vastAdTagUri = wrapper.getVASTAdTagUri();
                wrapperRedirectTask = new WrapperRedirectTask();
                RFMAsyncTask.executeOnExecutor(wrapperRedirectTask, new String[]{vastAdTagUri, userAgent});
            } else {
                InLine inline = vast.getAd().getInLine();
                // Set even when null. A null inline still reports success below, carrying whatever
                // trackers the wrappers collected.
                this.vastInfo.setInLine(inline);

                if (inline != null) {
                    impressionTrackers = inline.getImpressions();

                    linearVideoClicks = inline.getLinearCreativeVideoClicks();
                    trackingEvents = inline.getLinearCreativeTrackingEvents();

                }
            }

            if (impressionTrackers != null) {
                this.vastInfo.addImpressions(impressionTrackers);
            }
            if (linearVideoClicks != null) {
                this.vastInfo.addVideoClicks(linearVideoClicks);
            }
            if (trackingEvents != null) {
                this.vastInfo.addTrackingEvents(trackingEvents);
            }

            // Success is reported only for an inline ad; a wrapper's outcome comes later from its
            // redirect task. The stored count is the number of wrapper fetches, e.g. 2 for a
            // wrapper that points to a wrapper that points to an inline ad.
            if (!isWrapper && handlerListener != null) {
                vastInfo.setWrapperRedirectCount(redirectCount);
                handlerListener.onSuccess(vastInfo);
            }
        }
    }

    private void notifyError(String errorMessage) {
        if (handlerListener != null) {
            handlerListener.onError(errorMessage);
        }
    }

    /**
     * Sends a GET to one tracking URL in params[0], with the user agent in params[1]. It only logs
     * failures; the response body is returned but never inspected.
     */
    public class TriggerTrackingTask extends AsyncTask<String, Void, String> {
        private RFMNetworkConnector connection = null;

        private String errorMessage = null;

        @Override
        protected String doInBackground(String... params) {
            return requestUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            logError(result);
        }

        protected String requestUrl(String... params) {
            String response = null;
            // CookieHandler.setDefault installs this fresh, empty CookieManager as the default for
            // the whole process, not just for this request.
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
            try {
                String urlStr = params[0];

                urlStr = RFMUtils.decodeUrl(urlStr);

                String userAgentString = params[1];
                connection = new RFMUrlConnection(userAgentString);

                response = connection.getHttpResponseForURL(urlStr, RFMNetworkConnector.HTTPMETHOD.GET, null,
                        userAgentString);
            } catch (Exception ex) {
                if (RFMLog.canLogVerbose()) {
                    ex.printStackTrace();
                }
                errorMessage = ex.getLocalizedMessage();
            } finally {
                // The connection is closed and dropped on both success and failure, so the task
                // holds no connection after the background step.
                if (null != connection) {
                    connection.close();
                }
                connection = null;
            }
            return response;
        }

        protected void logError(String status) {
            if (RFMLog.canLogErr() && errorMessage != null) {
                RFMLog.e(tag, "error", errorMessage);
            }
        }

        /**
         * cancel(false) does not interrupt a request already in progress; it only keeps
         * onPostExecute from running afterwards. Exceptions from cancel are logged, not thrown.
         */
        public void clean() {
            try {
                if (isCancelled() == false) {
                    this.cancel(false);
                }
            } catch (Exception e) {
                if (RFMLog.canLogErr()) {
                    RFMLog.e(tag, "error", "Failed while cleaning up trigger tracking task " + e.toString());
                }
            }
        }
    }

    public class WrapperRedirectTask extends AsyncTask<String, Void, String> {
        private RFMNetworkConnector connection = null;
        private String errorMessage = null;
        String userAgent = null;

        @Override
        protected String doInBackground(String... params) {
            return fetchWrapper(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch. On the sixth fetch, cancel(true) means
            // onPostExecute and handleResponse are not called, so notifyError is the only outcome.
            redirectCount++;
            if (redirectCount > WRAPPER_REDIRECT_THRESHOLD) {
                cancel(true);
                notifyError("Canceling VAST Video Ad request because of too many redirects.");
            }
        }

        protected String fetchWrapper(String... params) {
            String response = null;
            CookieManager cookieManager = new CookieManager();
            // Resets the process-wide cookie handler, as TriggerTrackingTask does.
            CookieHandler.setDefault(cookieManager);
            try {
                String wrapperUrl = params[0];
                if (RFMLog.canLogVerbose()) {
                    RFMLog.v(tag, "adRequestStatus", "Vast Wrapper URL before decoding " + wrapperUrl);
                }

                wrapperUrl = RFMUtils.decodeUrl(wrapperUrl);

                if (RFMLog.canLogVerbose()) {
                    RFMLog.v(tag, "adRequestStatus", "Vast Wrapper URL after decoding " + wrapperUrl);
                }

                final String userAgentString = params[1];
                userAgent = userAgentString;
                connection = new RFMUrlConnection(userAgentString);
                response = connection.getHttpResponseForURL(wrapperUrl, RFMNetworkConnector.HTTPMETHOD.GET, null,
                        userAgentString);
                if (RFMLog.canLogVerbose()) {
                    RFMLog.v(tag, "adRequestStatus", "Vast Wrapper Response " + response);
                }

            } catch (Exception ex) {
                if (RFMLog.canLogVerbose()) {
                    ex.printStackTrace();
                }
                errorMessage = ex.getLocalizedMessage();
            } finally {
                if (null != connection) {
                    connection.close();
                }
                connection = null;
            }
            return response;
        }

        /**
         * A null response, whether from a network exception or no body, ends the chain with an
         * error. Otherwise the body is parsed as the next VAST document, and any parsing exception
         * is also reported as an error. Each WeakHashMap only gathers log fields for this one
         * call.
         */
        protected void handleResponse(String response) {
            if (response == null) {
                if (RFMLog.canLogErr()) {
                    Map<String, String> map = new WeakHashMap<String, String>(2);
                    map.put("desc", "Failed to fetch a video ad ");
                    if (errorMessage != null) {
                        map.put("error", errorMessage);
                    }
                    RFMLog.formatLog(tag, "adRequestStatus", map, 1);
                }
                notifyError("An error occurred while trying to fetch a video ad.");
            } else if (response != null) {
                try {
                    parseVastXml(response, userAgent);
                } catch (Exception ex) {
                    // notify error for the same.
                    if (RFMLog.canLogErr()) {
                        Map<String, String> map = new WeakHashMap<String, String>(2);
                        map.put("desc", "Failed to parse a video ad in vast xml format ");
                        map.put("error", ex.toString());
                        map.put("type", "load vast ad");
                        RFMLog.formatLog(tag, "error", map, 1);
                    }
                    if (RFMLog.canLogVerbose()) {
                        ex.printStackTrace();
                    }
                    notifyError("An error occurred while trying to parse VAST xml");
                }
            }
        }
    }

    /**
     * Receives the raw VAST object from VASTXMLParsingTask, before any wrapper handling.
     */
    public interface VASTXMLParserListener {
        void onSuccess(VAST vast);

        void onError(String errorMessage);
    }

    /**
     * VAST XML Parser listener to get the callbacks.
     */
    public interface VASTXMLHandlerListener {
        /**
         * On success of VAST XML parsing, method will get called.
         * 
         * @param vastInfo
         *            object containing all vast ad data.
         */
        void onSuccess(VASTXMLInfo vastInfo);

        /**
         * Receives either a fixed message from this handler or, after a failed first parse, the
         * exception message from VASTXMLParsingTask, which may be null.
         */
        void onError(String errorMessage);
    }
}
