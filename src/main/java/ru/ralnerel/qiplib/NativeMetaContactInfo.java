/*
 * Holds a meta contact's handle, display name and a duplicate-free list of child handles, which
 * getChilds returns as a new array in insertion order.
 */
package ru.ralnerel.qiplib;

import java.util.ArrayList;

public class NativeMetaContactInfo
{
	public int					handle;
	public String 				display_name;
	private ArrayList<Integer>	childs = new ArrayList<Integer>();
	
	public void addChildHandle(int handle)
	{
		Integer h = Integer.valueOf(handle);
		if (!this.childs.contains(h))
			this.childs.add(h);
	}
	
	public Integer[] getChilds()
	{
		return childs.toArray(new Integer[childs.size()]);
	}
}
