/*
 * Save message for users that stores either one item wrapped in a one-element array or the
 * caller's array as given.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.StringDataItem;

public class UserSaveMessage extends StringDataItemSaveMessage
{
	public UserSaveMessage(StringDataItem user)
	{
		super(UserSaveMessageID);
		setItems(new StringDataItem[] { user });
	}
	
	public UserSaveMessage(StringDataItem[] users)
	{
		super(UserSaveMessageID);
		setItems(users);
	}
}
