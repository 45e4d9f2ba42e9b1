/*
 * Base for messages that save an array of StringDataItem; subclasses set the array through
 * setItems before encoding. encode writes the header, an int count of items, then each item's own
 * encoding. getItem returns the first entry and throws on an empty array.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.StringDataItem;

import java.io.IOException;

public class StringDataItemSaveMessage extends Message
{
	public StringDataItemSaveMessage(int messageType)
	{
		super(messageType);
	}

	public void encode(DataOutputStream dos) throws IOException
	{
		writeHeader(dos);
		dos.writeInt(m_dataItems.length);
		for (int i=0; i < m_dataItems.length; i++)
			m_dataItems[i].encode(dos);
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
		String returnString = "DataItemSaveMsg[";

		for (int i = 0; i < m_dataItems.length; i++)
			returnString += "["+m_dataItems[i]+"]";

		returnString += "]";
		return returnString;
	}

	private StringDataItem[] m_dataItems;
}
