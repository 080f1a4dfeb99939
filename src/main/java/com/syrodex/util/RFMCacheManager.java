/*
 * Keeps one process-wide cache of downloaded content on top of DiskCache, plus in-memory maps that
 * record a timestamp and maximum age for each image and video. Writes go through cacheByType,
 * which sends TEXT straight to disk and routes IMAGE and VIDEO through size checks that also
 * record a CacheEntry. contains and hasCacheEntryExpired then read those maps, not the disk, for
 * those two types. Most public methods are synchronized on the single instance, so each disk
 * update and its map update happen together. The maps start empty with each new instance, so image
 * and video files written by an earlier instance are not seen by map lookups.
 */
package com.syrodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;

/**
 * 
 * RFM Cache to store creatives, has an in-memory map linked to every disk cache entry, the maps avoid visiting the local
 * storage otherwise when performing look ups of expired cache.
 */

public class RFMCacheManager
{
	/** The Constant MAX_IMAGE_SIZE. */
	public static final int MAX_IMAGE_SIZE  = 5 * 1024 * 1024;
	
	/** The Constant MAX_VIDEO_SIZE. */
	public static final int MAX_VIDEO_SIZE  = 5 * 1024 * 1024;
	
	/** The Constant IMAGE. */
	public static final int IMAGE = 0;
	
	/** The Constant VIDEO. */
	public static final int VIDEO = 1;
	
	/** The Constant TEXT. */
	public static final int TEXT = 2;
	
	/** The disk cache. */
	private DiskCache diskCache;
	
	/** The video cache. */
	private LinkedHashMap<String, CacheEntry> videoCache = new LinkedHashMap<String, CacheEntry>(5, 0.75f, true);
	
	/** The image cache. */
	private LinkedHashMap<String, CacheEntry> imageCache = new LinkedHashMap<String, CacheEntry>();
	
	/** The s instance. */
	private static volatile RFMCacheManager sInstance = null;

	/**
	 * The Class CacheEntry.
	 */
	private class CacheEntry
	{
		
		/** The timestamp. */
		long timestamp;
		
		/** The max age. */
		long maxAge;
		
		/**
		 * Instantiates a new cache entry.
		 *
		 * @param ts the ts
		 * @param age the age
		 */
		CacheEntry (long ts, long age)
		{
			timestamp = ts;
			maxAge = age;
		}
	}
	
	/**
	 * Instantiates a new RFM cache manager.
	 *
	 * @param context the context
	 */
	private RFMCacheManager (Context context)
	{
		diskCache = DiskCache.getInstance(context);
	}
	
	/**
	 * Instance.
	 *
	 * @param context the context
	 * @return the RFM cache manager
	 */
	public static RFMCacheManager instance (Context context)
	{
		// The first caller's context builds the DiskCache, and contexts passed later are ignored.
		// The second null check inside the lock stops two threads from both creating an instance.
		if (sInstance == null)
        {
            synchronized (DiskCache.class)
            {
                if (sInstance == null)
                {
                    sInstance = new RFMCacheManager (context);              
                }
            }
        }
        return sInstance;
	}
	
	
	/**
	 * Cache.
	 *
	 * @param cacheKey the cache key
	 * @param data the data
	 * @return true, if successful
	 */
	public boolean cache(@NonNull String cacheKey, @NonNull String data)
	{
		try {
			// Returns true whenever putString does not throw. Unlike cacheString, it does not take
			// the instance lock.
			diskCache.putString(cacheKey, data);
			return true;
		} catch (Throwable e) {
			if (RFMLog.canLogVerbose())
				e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Caches the given content stream to the cache using the provided cache key
	 * @param cacheKey
	 * @param contentStream
	 * @param dataType TEXT, IMAGE or VIDEO are the allowed Type
	 * @return
	 */
	synchronized boolean cacheByType (@NonNull String cacheKey, @NonNull InputStream contentStream, int contentLength, long maxAge, int dataType)
	{
		try
		{
			// An unknown data type breaks out to the final false without reading the stream.
			switch (dataType)
			{
				case TEXT:
					return diskCache.putStream (cacheKey, contentStream);
					
				case IMAGE:
					return cacheImage (cacheKey, contentStream,  contentLength,  maxAge);
						
				case VIDEO:
					return cacheVideo (cacheKey, contentStream,  contentLength,  maxAge);
				
				default:
					break;
			}
		}
		catch (Throwable e)
		{
			if (RFMLog.canLogVerbose())
				e.printStackTrace();
			// Any throwable from the disk layer becomes false, so callers such as
			// DownloadStreamTask see a plain failure.
			return false;
		}
		return false;
		
	}
	
	/**
	 * Cache video.
	 *
	 * @param cacheKey the cache key
	 * @param contentStream the content stream
	 * @param contentLength the content length
	 * @param maxAge the max age
	 * @return true, if successful
	 * @throws Exception the exception
	 */
	private boolean cacheVideo (@NonNull String cacheKey, @NonNull InputStream contentStream, int contentLength, long maxAge) throws Exception
	{
		// A negative content length means unknown; it passes this check and is tested against the
		// written file afterwards.
		if (contentLength > MAX_VIDEO_SIZE)
		{
			if (RFMLog.canLogDebug())
				RFMLog.d(RFMCacheManager.class.getSimpleName(), "cache", "Failed to cache video, SDK does not cache Videos with size larger than 5 MB ");
			return false;
		}
		
		if (RFMLog.canLogDebug())
			RFMLog.d(RFMCacheManager.class.getSimpleName(), "cache", "Video already exists in cache = " + videoCache.containsKey(cacheKey) + " Actual Cache " + diskCache.contains(cacheKey));
		
		// An existing key is only logged. The new stream overwrites the disk file, and the map
		// entry gets a fresh timestamp.
		if (videoCache.containsKey(cacheKey))
		{
			if (RFMLog.canLogDebug())
				RFMLog.d(RFMCacheManager.class.getSimpleName(), "cache", "Key already exists in cache, overriding the content in cache ");
		}
		
		if (RFMLog.canLogDebug())
			RFMLog.d(RFMCacheManager.class.getSimpleName(), "adRequestStatus", "Attempt to cache video of size (in bytes) " + contentLength);
		
		boolean success = diskCache.putStream (cacheKey, contentStream);
		
		if (success)			
		{
			// unknown content length, check the size of the stored file
			if (contentLength < 0)
			{
				File videoFile = null;
				try
				{
					videoFile = new File (diskCache.getFilePath(cacheKey));
					
					// For example, a download with no length header that writes 6,000,000 bytes
					// exceeds 5,242,880, so the file is deleted, false is returned and no map
					// entry is made.
					if (videoFile.length() > MAX_VIDEO_SIZE)
					{
						if (RFMLog.canLogDebug())
							RFMLog.d(RFMCacheManager.class.getSimpleName(), "cache", "Failed to cache video of size " + videoFile.length() + " bytes, SDK does not cache Videos with size larger than 5 MB ");
						diskCache.remove(cacheKey);
						return false;
					}
				}
				catch (Exception e)
				{
					// size check failed, keep the cached video
				}
			}
			// The timestamp is taken after the write completes, and hasCacheEntryExpired measures
			// age from it.
			videoCache.put(cacheKey, new CacheEntry (System.currentTimeMillis(), maxAge));
		}
		
		
		return success;
	}
	
	/**
	 * Cache image.
	 *
	 * @param cacheKey the cache key
	 * @param contentStream the content stream
	 * @param contentLength the content length
	 * @param maxAge the max age
	 * @return true, if successful
	 * @throws Exception the exception
	 */
	private boolean cacheImage (@NonNull String cacheKey, @NonNull InputStream contentStream, int contentLength, long maxAge) throws Exception
	{
		if (contentLength > MAX_IMAGE_SIZE)
		{
			if (RFMLog.canLogDebug())
				RFMLog.d(RFMCacheManager.class.getSimpleName(), "cache", "Failed to cache image, SDK does not cache Images with size larger than 5 MB ");
			return false;
		}
		
		// An image already in the map is not rewritten and its stream is left unread, so closing
		// it is up to the caller.
		if (imageCache.containsKey(cacheKey))
			return true; //already exists, consider this to be a success
		
		if (RFMLog.canLogDebug())
			RFMLog.d(RFMCacheManager.class.getSimpleName(), "adRequestStatus", "Attempt to cache image of size (in bytes) " + contentLength );
		
		boolean success = diskCache.putStream (cacheKey, contentStream);
		
		if (success)
			imageCache.put(cacheKey, new CacheEntry (System.currentTimeMillis(), maxAge));
		
		return success;
	}
	
	/**
	 * Retrieves the String provided an Entry exists in the cache against the cacheKey
	 * @param cacheKey
	 * @return
	 */
	public synchronized String getString (@NonNull String cacheKey)
	{
		try
		{
			if (RFMLog.canLogDebug())
				RFMLog.d(RFMCacheManager.class.getSimpleName(), "adRequestStatus", "Attempt to cache string context");
			DiskCache.StringEntry value = diskCache.getStringEntry(cacheKey);
			// A null entry from DiskCache means no value is stored; null is also returned when the
			// lookup throws.
			return (value!=null)?value.getString():null;
		}
		catch (Exception e)
		{
			if (RFMLog.canLogVerbose())
				e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets the bitmap.
	 *
	 * @param cacheKey the cache key
	 * @return the bitmap
	 */
	public synchronized Bitmap getBitmap (@NonNull String cacheKey)
	{
		try
		{
			DiskCache.BitmapEntry bitmapEntry = diskCache.getBitmapEntry(cacheKey);
			return (bitmapEntry!=null)?bitmapEntry.getBitmap():null;
		}
		catch (Exception e)
		{
			if (RFMLog.canLogVerbose())
				e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Method to cache string, synchronized so only one thread can access cache at a time. 
	 * @param cacheKey the key with which to cache the string
	 * @param value the string to cache
	 * @return true for success
	 */
	public synchronized boolean cacheString (String cacheKey, String value)
	{
		boolean result=false;
		// A null key returns false without touching the disk; otherwise the result is whatever
		// putString reports.
		if (null != cacheKey) {	
			try
			{
				result = diskCache.putString(cacheKey, value);
			}
			catch (java.lang.Throwable t)  {
				if (RFMLog.canLogVerbose())
					t.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Remove String from cache, synchronized so only one thread can access cache at a time.
	 * @param cacheKey  the key of the string to be removed
	 * @return true for success
	 */
	public synchronized boolean removeString(String cacheKey)
	{
		boolean result=false;
		if (null != cacheKey) {
			try
			{
				// A key that is not on disk returns false without calling remove.
				if (diskCache.contains(cacheKey))
				{
					if (diskCache.remove(cacheKey))
						result = true;
				}
			}
			catch (java.lang.Throwable t)  {
				if (RFMLog.canLogVerbose())
					t.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Method to remove the string from the cache against the key. This methods ensures that an in-memory
	 * local store used, otherwise does a look-up on the disk cache
	 * @param cacheKey
	 * @param cacheType
	 * @return
	 */
	public synchronized boolean remove (String cacheKey, int cacheType)
	{
		boolean result = false;
		if (cacheKey == null)
			return result;
		
		try {
			// Unlike removeString, this returns true even when the key was absent, as long as
			// nothing throws. TEXT and other types have no map entry to drop.
			if (diskCache.contains(cacheKey))
				diskCache.remove (cacheKey);
			
			switch (cacheType)
			{
				case IMAGE:
					imageCache.remove (cacheKey);
					break;
					
				case VIDEO:
					videoCache.remove (cacheKey);
					break;
					
				default:
					break;
			}
			result = true;
		}catch (Throwable tw) 
		{
			if (RFMLog.canLogVerbose())
				tw.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Contains.
	 *
	 * @param cacheKey the cache key
	 * @param type the type
	 * @return true, if successful
	 */
	public synchronized boolean contains (@NonNull String cacheKey, int type)
	{
		boolean exists = false;
		
		if (cacheKey == null)
			return exists;
		
		try {
			// IMAGE and VIDEO are answered from the maps only, so a file still on disk without a
			// map entry counts as absent; other types ask the disk.
			switch (type)
			{
				case IMAGE:
					exists = imageCache.containsKey (cacheKey);
					break;
					
				case VIDEO:
					exists = videoCache.containsKey (cacheKey);
					break;
					
				default:
					exists = diskCache.contains(cacheKey);
					break;
			}
			
		}
		catch (Throwable t) 
		{
			if (RFMLog.canLogVerbose())
				t.printStackTrace();
		}
		
		return exists;
	}
	
	/**
	 * Gets the cache size.
	 *
	 * @return the cache size
	 */
	public long getCacheSize ()
	{
		// Counts the entries DiskCache holds, not bytes, and runs without the instance lock.
		if (diskCache != null)
			return diskCache.getEntries().size();
		return 0;
	}

	/**
	 * Clear the Cache, synchronized so only one thread can access cache at a time.
	 * 
	 */
	public synchronized void clear ()
	{
		try 
		{
			// The disk is cleared first; if that throws, both maps keep their entries.
			diskCache.clear();
			videoCache.clear();
			imageCache.clear();
		}
		catch (Exception e) 
		{
			if (RFMLog.canLogVerbose())
				e.printStackTrace();
		}
	}
	
	/**
	 * @param cacheKey
	 * @return
	 */
	public String getFilePathDiskCache (@NonNull String cacheKey)
	{
		return diskCache.getFilePath(cacheKey);
	}
	
	/**
	 * Decides from the in-memory map whether an IMAGE or VIDEO entry is older than its max age,
	 * and deletes it from disk and map when it is. A max age of zero or less falls back to
	 * 1,800,000 ms (30 minutes) for images and 7,200,000 ms (2 hours) for videos.
	 */
	public synchronized boolean hasCacheEntryExpired (@NonNull String key, int cacheType)
	{
		long entryRecordedTimestamp = 0;
		boolean maxAgeExpired = false, requestExpired = true;
		
		try {
			switch (cacheType)
			{
			case IMAGE:
				// A key missing from the map gives a null entry, so reading its timestamp throws
				// and the catch leaves requestExpired at true.
				CacheEntry entry = imageCache.get (key);
				
				entryRecordedTimestamp = entry.timestamp;
				// Example: an image cached with a max age of 60,000 ms and checked 90,000 ms later
				// is expired, removed from disk and map, and true is returned. Checked after
				// 30,000 ms, it returns false.
				if (entry.maxAge > 0)
					maxAgeExpired = System.currentTimeMillis() - entryRecordedTimestamp > entry.maxAge;
				else
					maxAgeExpired = System.currentTimeMillis() - entryRecordedTimestamp > 1800000L;
				if (maxAgeExpired)
				{
					diskCache.remove(key);
					imageCache.remove(key);
				}
				requestExpired = maxAgeExpired;
				break;
				
			case VIDEO:
				entry = videoCache.get (key);
				
				entryRecordedTimestamp = entry.timestamp;
				if (entry.maxAge > 0)
					maxAgeExpired = System.currentTimeMillis() - entryRecordedTimestamp > entry.maxAge;
				else
					maxAgeExpired = System.currentTimeMillis() - entryRecordedTimestamp > 7200000L;
				if (maxAgeExpired)
				{
					diskCache.remove(key);
					videoCache.remove(key);
				}
				requestExpired = maxAgeExpired;
				break;
			
			case TEXT:
				// TEXT has no map entry to measure, so requestExpired keeps its initial true.
				break;

			default:
				// Only unknown types report as not expired.
				requestExpired = false;
				break;
			}			
		}
		catch(Exception e) 
		{
			// an entry that can't be looked up counts as expired
		}
		return requestExpired;
	}
}
