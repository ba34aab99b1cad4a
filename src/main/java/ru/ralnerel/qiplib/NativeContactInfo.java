package ru.ralnerel.qiplib;

import java.util.Arrays;

public class NativeContactInfo
{
	public int				account_handle;
	public String			display_name;
	public String			uin;
	
	/**
	 * Holds distinct subcontact handles in an array that starts at ten and grows as needed. Repeated handles are skipped.
	 */
	private int[]			subcontacts = new int[10];
	private int				subcontactsCount = 0;
	
	
	public void addSubcontactHandle(int handle)
	{
		for (int i = 0; i < subcontactsCount; ++i)
			if (subcontacts[i] == handle)
				return;
		
		if (subcontactsCount == subcontacts.length)
			subcontacts = Arrays.copyOf(subcontacts, subcontacts.length * 2);
		
		subcontacts[subcontactsCount] = handle;
		subcontactsCount++;
	}
	
	
	public int getSubcontactsCount()
	{
		return subcontactsCount;
	}

	
	public int getSubcontactHandle(int index)
	{
		// Valid indexes run from 0 to count-1; anything else throws IllegalArgumentException.
		if (index >= subcontactsCount || index < 0)
			throw new IllegalArgumentException();
		
		return subcontacts[index];
	}
	
	public native void describeContactByHandle(int handle);
	
}
