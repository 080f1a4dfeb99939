/*
 * Parses one VAST XML string off the main thread and hands the result to a
 * VASTXMLHandler.VASTXMLParserListener. parseInBackground builds the VAST object from params[0],
 * catching any exception and keeping its message. deliverResult then runs on the main thread and
 * calls onSuccess with the object or onError with that message. When no listener is set, it only
 * logs.
 */
package com.syrodex.sdk.vast;

import android.os.AsyncTask;

import com.syrodex.sdk.vast.elements.VAST;
import com.syrodex.util.RFMLog;

public class VASTXMLParsingTask extends AsyncTask<String, Void, VAST> {
    private final String tag = "VASTXMLParsingTask";
    private VASTXMLHandler.VASTXMLParserListener parserListener;
    private String errorMessage = null;

    public VASTXMLParsingTask(VASTXMLHandler.VASTXMLParserListener listener) {
        super();
        this.parserListener = listener;
    }

    @Override
    protected VAST doInBackground(String... params) {
        return parseInBackground(params);
    }

    @Override
    protected void onPostExecute(VAST vast) {
        deliverResult(vast);

    }

    protected VAST parseInBackground(String... params) {
        VAST vast = null;
        try {
            String vastXmlString = params[0];
            vast = new VAST(vastXmlString);
        } catch (Exception ex) {
            if (RFMLog.canLogVerbose()) {
                ex.printStackTrace();
            }
            // getLocalizedMessage can return null, so onError may receive null.
            errorMessage = ex.getLocalizedMessage();
        }
        return vast;
    }

    protected void deliverResult(VAST vast) {
        // A null VAST here always means construction threw, since the constructor cannot return
        // null.
        if (vast != null) {
            if (parserListener != null) {
                parserListener.onSuccess(vast);
            } else {
                if (RFMLog.canLogDebug()) {
                    RFMLog.d(tag, "cache", "Successfully parsed VAST data");
                }
            }
        } else {
            if (parserListener != null) {
                parserListener.onError(errorMessage);
            } else {
                if (RFMLog.canLogDebug()) {
                    RFMLog.d(tag, "cache", "Failed to parse VAST xml, error: " + errorMessage);
                }
            }
        }

    }

}
