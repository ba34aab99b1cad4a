/*
 * Holds one search result and turns it into a TemporaryContact. A contactHandle of 0 marks the
 * result as empty.
 */
package ru.ralnerel.qiplib;

import java.util.ArrayList;

import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.TemporaryContact;
import ru.ralnerel.reborn.util.DebugHelper;

public class NativeSearchInfo
{
	public int contactHandle;
	public String nickName;
	public String firstName;
	public String lastName;
	public String accountName;
	public int age;
	public int gender;
	
	private ArrayList<String> statusImages = new ArrayList<String>();
	
	public void addImage(String image)
	{
		this.statusImages.add(image);
	}
	
	public int getImagesCount()
	{
		return statusImages.size();
	}

	
	public String getImage(int index)
	{
		if (index >= this.statusImages.size())
			return null;
		
		return statusImages.get(index);
	}
	
	
	/**
	 * Returns null for an empty result. nickName fills both the displayed name and the nickname.
	 * The status images are only logged, not copied into the contact.
	 */
	public Contact toTemporaryContact()
	{
		if (isEmpty())
			return null;
		
		TemporaryContact c = new TemporaryContact();
		
		c.setHandle(contactHandle);
		c.setDisplayedName(nickName);
		c.setAccountName(accountName);
		c.setFirstName(firstName);
		c.setLastName(lastName);
		c.setNickname(nickName);
		c.setAge(age);
		c.setGender(gender);
		
		for (String img : statusImages)
			DebugHelper.d(getClass().getSimpleName(), img);
		
		return c;
	}
	
	
	public boolean isEmpty()
	{
		return contactHandle == 0;
	}
}
