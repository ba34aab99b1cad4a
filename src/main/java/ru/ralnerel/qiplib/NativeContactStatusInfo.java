/*
 * Holds one contact's status for the EXT status events: code, text, group and contact handles,
 * avatar, status images and a meta-display flag. Account handle, displayed name, UIN and
 * subcontact handles are not stored here. They are read and written through the wrapped
 * NativeContactInfo, which getKnownContactInfo hands out directly.
 */
package ru.ralnerel.qiplib;

import android.util.Log;

public class NativeContactStatusInfo
{
	private int			statusCode;
	private String		statusText;
	private int			groupHandle;
	private int			contactHandle;
	private String		avatar;
	private boolean     forceDisplayAsMeta;
	
	/**
	 * Fixed room for ten images; imagesCount counts the filled slots from the start.
	 */
	private String[]	statusImages;
	private int			imagesCount = 0;
	
	NativeContactInfo	nci;
	
	
	public NativeContactStatusInfo()
	{
		nci = new NativeContactInfo();
		statusImages = new String[10];
		// Avatar starts as an empty string, while the status text and UIN start null.
		this.avatar ="";
		this.forceDisplayAsMeta = false;
	}
	
	
	public int getStatusCode()
	{
		return statusCode;
	}
	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}
	
	
	public String getStatusText()
	{
		return statusText;
	}
	public void setStatusText(String statusText)
	{
		this.statusText = statusText;
	}
	
	
	public int getImagesCount()
	{
		return imagesCount;
	}
	
	
	/**
	 * Returns null for an index at or past the count. A negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getStatusImage(int index)
	{
		if (index >= this.imagesCount)
			return null;
		
		return statusImages[index];
	}
	
	
	/**
	 * Skips an image equal to one already stored, but only while there is room. Once ten images
	 * are held, any further image, a duplicate included, is logged as an error and dropped.
	 */
	public void addStatusImage(String image)
	{
		if (this.imagesCount < statusImages.length)
		{
			for (int i = 0; i < this.imagesCount; ++i)
				if (statusImages[i].equals(image))
					return;
			
			statusImages[this.imagesCount] = image;
			this.imagesCount += 1;
		}
		else
		{
			Log.e(getClass().getSimpleName(), "Too many images in contact status");
			return;
		}
	}

	
	public int getGroupHandle()
	{
		return groupHandle;
	}
	public void setGroupHandle(int groupHandle)
	{
		this.groupHandle = groupHandle;
	}

	
	public int getContactHandle()
	{
		return contactHandle;
	}
	public void setContactHandle(int contactHandle)
	{
		this.contactHandle = contactHandle;
	}
	
	
	public int getAccountHandle()
	{
		return nci.account_handle;
	}
	public void setAccountHandle(int accountHandle)
	{
		nci.account_handle = accountHandle;
	}
	
	
	public String getDisplayedName()
	{
		return nci.display_name;
	}
	public void setDisplayedName(String displayedName)
	{
		nci.display_name = displayedName;
	}
	
	
	public String getUIN()
	{
		return nci.uin;
	}
	public void setUIN(String uIN)
	{
		nci.uin = uIN;
	}
	
	
	public String getAvatar()
	{
		return avatar;
	}
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	
	
	/**
	 * Repeated handles are ignored by NativeContactInfo.
	 */
	public void addSubcontactHandle(int handle)
	{
		nci.addSubcontactHandle(handle);
	}
	
	
	public boolean isForceDisplayAsMeta()
	{
		return forceDisplayAsMeta;
	}
	public void setForceDisplayAsMeta(boolean forceDisplayAsMeta)
	{
		this.forceDisplayAsMeta = forceDisplayAsMeta;
	}
	
	public NativeContactInfo getKnownContactInfo()
	{
		return nci;
	}
}
