package com.syrodex.sdk.video;

import com.syrodex.util.RFMLog;

import org.json.JSONObject;

/*
 * 
 * This class holds the VAST playback configuration: skip settings, playback mode and maximum duration.
 * 
 * 
 */
public class VASTConfigInfo {

	private int  skipEnabled = 0 ;
	private long skipOffset = 0 ;
	private int playBack = 1 ;
	
	private long maxDuration = 30 ;
	
	public static final String LOG_TAG = "VASTConfigInfo"; 
		
	
	public VASTConfigInfo(int skipEnabled , long skipOffset , int playBack , long maxDuration)
	{
		this.skipEnabled = skipEnabled ;
		this.skipOffset = skipOffset ;
		this.maxDuration = maxDuration ;
		this.playBack = playBack ;
	}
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
		
		int skipEnabled = 0 ;
		long skipOffset = 0 ;
		int playBack = 1 ;
		
		long maxDuration = 30 ;
		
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
				if(obj.has("skipEnabled")==true)
					skipEnabled = Integer.parseInt(obj.getString("skipEnabled"));
			}
			catch(Exception e)
			{
				if(RFMLog.canLogVerbose()==true)
				{
					e.printStackTrace();
				}
				skipEnabled = 0 ;
			}
			
			try
			{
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
				maxDuration = 30 ;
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
