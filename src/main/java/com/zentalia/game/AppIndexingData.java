/*
 * Keeps one static, process-wide string, empty until replaced through the setter.
 */
package com.zentalia.game;

public class AppIndexingData
{
	private static String data = "";

	public static String getData()
	{
		return data;
	}

	public static void setData(String value)
	{
		data = value;
	}
}
