/*
 * Holds the skip, playback and maximum-duration settings for VAST video playback, with no setters,
 * built either directly or by createObject from a JSONObject. createObject parses each key on its
 * own, so one malformed value falls back to its VASTUtils default without affecting the others.
 */
package com.syrodex.sdk.video;

import com.syrodex.sdk.vast.VASTUtils;
import com.syrodex.util.RFMLog;

import org.json.JSONObject;

/*
 * 
 * This class holds the VAST playback configuration: skip settings, playback mode and maximum duration.
 * 
 * 
 */
public class VASTConfigInfo {

	private int  skipEnabled = VASTUtils.VAST_SKIP_DISABLED ;
	private long skipOffset = VASTUtils.DEFAULT_SKIP_OFFSET ;
	private int playBack = VASTUtils.PLAYBACK_SOUNDON ;
	
	private long maxDuration = VASTUtils.DEFAULT_MAXDURATION ;
	
	public static final String LOG_TAG = "VASTConfigInfo"; 
		
	
	public VASTConfigInfo(int skipEnabled , long skipOffset , int playBack , long maxDuration)
	{
		this.skipEnabled = skipEnabled ;
		this.skipOffset = skipOffset ;
		this.maxDuration = maxDuration ;
		this.playBack = playBack ;
	}
	/**
	 * Leaves every field at its VASTUtils default, the same values createObject uses for absent
	 * keys.
	 */
	public VASTConfigInfo()
	{
	}
	
	public int getSkipEnabled() {
		return skipEnabled;
	}

	public long getSkipOffset() {
		return skipOffset;
	}

	public long getMaxDuration() {
		return maxDuration;
	}

	
	public int getPlayBack() {
		return playBack;
	}
	
	/**
	 * Create an object for VAST Config Info from a JSON
	 * 
	 * @param obj the JSON to read the values from
	 * 
	 * @return VASTConfigInfo object, or null if obj is null .
	 */
	public static VASTConfigInfo createObject(JSONObject obj)
	{
		
		// Defaults for keys that are missing or fail to parse; note the JSON keys playback and
		// maxduration are lowercase, unlike the field names.
		int skipEnabled = VASTUtils.VAST_SKIP_DISABLED ;
		long skipOffset = VASTUtils.DEFAULT_SKIP_OFFSET ;
		int playBack = VASTUtils.PLAYBACK_SOUNDON ;
		
		long maxDuration = VASTUtils.DEFAULT_MAXDURATION ;
		
		//
		// Return null 
		if(obj == null)
		{
			return null ;
		}
		
		VASTConfigInfo configInfo = null ;
		try
		{
			try
			{
				// Values are read as strings and then parsed, so "1" becomes 1, while "yes" throws
				// NumberFormatException, which is caught below.
				if(obj.has("skipEnabled")==true)
					skipEnabled = Integer.parseInt(obj.getString("skipEnabled"));
			}
			catch(Exception e)
			{
				// Stack traces print only when verbose logging is enabled; otherwise parse
				// failures pass silently.
				if(RFMLog.canLogVerbose()==true)
				{
					e.printStackTrace();
				}
				skipEnabled = VASTUtils.VAST_SKIP_DISABLED ;
			}
			
			try
			{
				// For example, {"skipOffset":"abc"} fails inside Long.parseLong before the
				// assignment, so skipOffset keeps DEFAULT_SKIP_OFFSET even though this catch does
				// not reset it.
				if(obj.has("skipOffset")==true)
					skipOffset =Long.parseLong(obj.getString("skipOffset"));
			}
			catch(Exception e)
			{
				if(RFMLog.canLogVerbose()==true)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				if(obj.has("playback")==true)
					playBack = Integer.parseInt(obj.getString("playback"));
			}
			catch(Exception e)
			{
				if(RFMLog.canLogVerbose()==true)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				if(obj.has("maxduration")==true)
					maxDuration = Long.parseLong(obj.getString("maxduration"));
			}
			catch(Exception e)
			{
				if(RFMLog.canLogVerbose()==true)
				{
					e.printStackTrace();
				}
				maxDuration = VASTUtils.DEFAULT_MAXDURATION ;
			}
			configInfo = new VASTConfigInfo(skipEnabled, skipOffset, playBack, maxDuration);
		}
		catch(Exception e)
		{
			if(RFMLog.canLogVerbose()==true)
			{
				e.printStackTrace();
			}
			configInfo = null ;
		}
		return configInfo ;
	}

}
