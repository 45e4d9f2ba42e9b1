package com.selririx.themeapi.util;

public class StringUtilities
{
	/***
	 * @param intValue takes a string value to be parsed to an int
	 */
	public static int parseInt(String intValue) throws Exception
	{
		intValue = intValue.trim();
		int commaIndex;
		// Each thousands separator must have three digits after it, up to the next one.
		while ((commaIndex = intValue.indexOf(",")) != -1)
		{
			String group = intValue.substring(commaIndex + 1).split(",", 2)[0];
			if (group.length() != 3)
			{
				throw new Exception();
			}
			intValue = intValue.substring(0, commaIndex) + intValue.substring(commaIndex + 1);
		}

		return Integer.parseInt(intValue);
	}

}
