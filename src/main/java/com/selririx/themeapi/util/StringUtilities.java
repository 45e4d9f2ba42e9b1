package com.selririx.themeapi.util;

public class StringUtilities
{
	/***
	 * @param intValue takes a string value to be parsed to an int
	 */
	public static int parseInt(String intValue) throws Exception
	{
		intValue = intValue.trim();
		int commaIndex = intValue.indexOf(",");
		if (commaIndex != -1)
		{
			if ((intValue.substring(commaIndex + 1)).length() < 3 || (intValue.substring(commaIndex + 1)).length() > 3)
			{
				throw new Exception();
			}
			intValue = intValue.substring(0, commaIndex) + intValue.substring(commaIndex + 1);
		}

		int num = Integer.parseInt(intValue);

		return num;
	}

}
