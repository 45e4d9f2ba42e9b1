/*
 * Base for responses that carry an array of StringDataItem, which subclasses fill through
 * setItems. encode writes the header, an int count, then each item's own encoding. The array is
 * null until setItems runs, so encode, toString and the getters need it to be set first.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.StringDataItem;

import java.io.IOException;

public class StringDataItemResponseMessage extends Message
{
	public StringDataItemResponseMessage(int messageType)
	{
		super(messageType);
	}

	public void encode(DataOutputStream mos) throws IOException
	{
		writeHeader(mos);
		mos.writeInt(m_dataItems.length);
		for (int i=0; i < m_dataItems.length; i++)
			m_dataItems[i].encode(mos);
	}

	public StringDataItem getItem()
	{
		return m_dataItems[0];
	}

	public StringDataItem[] getItems()
	{
		return m_dataItems;
	}

	protected void setItems(StringDataItem[] items)
	{
		m_dataItems = items;
	}

	public String toString()
	{
		String returnString = "DataItemResponseMsg[";

		for (int i = 0; i < m_dataItems.length; i++)
			returnString += "["+m_dataItems[i]+"]";

		returnString += "]";
		return returnString;
	}

	private StringDataItem[] m_dataItems;
}
