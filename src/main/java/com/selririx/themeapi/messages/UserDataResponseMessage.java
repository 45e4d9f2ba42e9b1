/*
 * Answers a user-data request with an array of User items. One constructor builds a User for each
 * requested ID, with fields made from the ID and its index. The other decodes a count and then
 * that many Users from a stream. Both pass a User[] to setItems, which is what lets getUsers cast
 * the stored array back to User[].
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.User;

import java.io.IOException;
import java.util.ArrayList;

public class UserDataResponseMessage extends StringDataItemResponseMessage
{
	public UserDataResponseMessage(RequestUserDataMessage requestMessage)
	{
		super(UserDataResponseMessageID);
		
		String[] ids = requestMessage.getIds();
		
		User[] users = new User[ids.length];
		
		for (int i = 0; i < users.length; i++)
		{
			String id = ids[i];
			
			users[i] = new User(id, null);
			
			users[i].setName("User : " + id);
			// Permissions alternate by position: index 0 gets 0, index 1 gets 1, and index 2 gets
			// 0 again.
			users[i].setPermissions((byte)(i%2));
			users[i].setTitle("Title : " + i);
			users[i].setPassword("");
			users[i].setOrganization("Sample Organization : " + i);
			users[i].setInfo("Sample information : " + i);
		}
		
		setItems(users);
	}
	
	public UserDataResponseMessage(DataInputStream mis) throws MalformedDataException
	{
		super(UserDataResponseMessageID);
		
		try
		{	
			readHeader(mis);
			
			int numUsers = mis.readInt();
			// A negative count is rejected; a count of zero produces an empty user array.
			if (numUsers < 0)
				throw new MalformedDataException("Invalid number of users: " + numUsers);
			
			ArrayList<User> userList = new ArrayList<User>();
			
			for (int i = 0; i < numUsers; i++)
				userList.add(new User(mis));
			
			setItems(userList.toArray(new User[userList.size()]));
		}
		catch (IOException e)
		{
			throw new MalformedDataException(e.toString());
		}
	}
	
	public User getUser()
	{
		return (User)getItem();
	}
	
	public User[] getUsers()
	{
		return (User[])getItems();
	}
	
	public String toString()
	{
		String returnString = "UserDataResponseMsg[";
		
		for (int i = 0; i < getItems().length; i++)
			returnString += "[" + getItems()[i] + "]";
		
		returnString += "]";
		return returnString;
	}
}
