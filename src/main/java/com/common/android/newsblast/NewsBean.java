package com.common.android.newsblast;

/**
 * One piece of news from the news service: what the dialog shows and where its button leads.
 */
public class NewsBean {
	public int id;
	public String title;
	public String message;
	public String url;
}
