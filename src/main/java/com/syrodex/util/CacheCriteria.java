/*
 * Mutable holder of caching settings, read and written through plain getters and setters that do
 * no validation, so any range or null checks fall to the caller.
 */
package com.syrodex.util;

/**
 * Class to define the caching criteria.
 * 
 *
 */
public class CacheCriteria {

	private int cacheDataType = 0;
	private boolean cacheData = false;
	private String cacheKey = null;
	/**
	 * 2*1024*1024 evaluates to 2,097,152.
	 */
	private int maxAllowedSize = 2*1024*1024;
	private long cacheExpiry = 0;
	
	
	/**
	 * Reassigns the same defaults as the field initializers: caching off, no key, zero expiry.
	 */
	public CacheCriteria()
	{
		cacheDataType = 0;
		cacheData = false;
		cacheKey = null;
		maxAllowedSize = 2*1024*1024;
		cacheExpiry = 0;
	}
	
	public int getCacheDataType() {
		return cacheDataType;
	}
	public void setCacheDataType(int mCacheDataType) {
		this.cacheDataType = mCacheDataType;
	}
	public boolean isCacheData() {
		return cacheData;
	}
	public void setCacheData(boolean mCacheData) {
		this.cacheData = mCacheData;
	}
	public String getCacheKey() {
		return cacheKey;
	}
	public void setCacheKey(String mCacheKey) {
		this.cacheKey = mCacheKey;
	}
	public int getMaxAllowedSize() {
		return maxAllowedSize;
	}
	public void setMaxAllowedSize(int mMaxAllowedSize) {
		this.maxAllowedSize = mMaxAllowedSize;
	}
	public long getCacheExpiry() {
		return cacheExpiry;
	}
	public void setCacheExpiry(long mCacheExpiry) {
		this.cacheExpiry = mCacheExpiry;
	}

}
