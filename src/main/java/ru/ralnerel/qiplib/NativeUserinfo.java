/*
 * Provides a string-keyed bag of contact details, plus the fixed key labels for ICQ, MRA, Jabber,
 * VKontakte and Twitter fields. Callers store values with putInfo, read them with getInfo and list
 * the keys present with getProperties. getContactInfo is implemented in native code and takes a
 * contact handle. All three accessors read and write the same single map, so whatever is put is
 * what is later read or listed.
 */
package ru.ralnerel.qiplib;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each instance holds the details of whichever contact it was filled for. Keys that were never put
 * read back as null.
 */
public class NativeUserinfo {
    // ICQ
    public static final String IRN_Contact_Details_Nick_Name        = "ICQ: nick name";
    /**
     * Each key carries a network prefix ("ICQ:", "MRA:", "Jabber:", "VKontakte:", "Twitter:"), so
     * the same field from two networks, such as nick name, lands under distinct keys in the shared
     * map.
     */
    public static final String IRN_Contact_Details_First_Name      = "ICQ: first name";
    public static final String IRN_Contact_Details_Last_Name       = "ICQ: last name";
    public static final String IRN_Contact_Details_Cell_Phone      = "ICQ: cell phone";
    public static final String IRN_Contact_Details_Email            = "ICQ: e-mail";
    public static final String IRN_Contact_Details_Homepage         = "ICQ: homepage";
    public static final String IRN_Contact_Details_Work_Address     = "ICQ: work address";
    public static final String IRN_Contact_Details_Work_City        = "ICQ: work city";
    public static final String IRN_Contact_Details_Work_State       = "ICQ: work state";
    public static final String IRN_Contact_Details_Work_Phone       = "ICQ: work phone";
    public static final String IRN_Contact_Details_Work_Fax         = "ICQ: work fax";
    public static final String IRN_Contact_Details_Home_Address     = "ICQ: home address";
    public static final String IRN_Contact_Details_Home_City        = "ICQ: home city";
    public static final String IRN_Contact_Details_Home_State       = "ICQ: home state";
    public static final String IRN_Contact_Details_Home_Phone       = "ICQ: home phone";
    public static final String IRN_Contact_Details_Home_Fax         = "ICQ: home fax";
    
    // MRA
    public static final String IRN_MRA_Contact_Details_Nick_Name    = "MRA: nick name";
    public static final String IRN_MRA_Contact_Details_First_Name   = "MRA: first name";
    public static final String IRN_MRA_Contact_Details_Last_Name    = "MRA: last name";
    public static final String IRN_MRA_Contact_Details_Phone        = "MRA: phone";
    public static final String IRN_MRA_Contact_Details_Location     = "MRA: location";
    
    // Jabber
    public static final String IRN_Jabber_Contact_Details_Nick_Name         = "Jabber: nick name";
    public static final String IRN_Jabber_Contact_Details_First_Name        = "Jabber: first name";
    public static final String IRN_Jabber_Contact_Details_Midle_Name        = "Jabber: midle name";
    public static final String IRN_Jabber_Contact_Details_Last_Name         = "Jabber: last name";
    public static final String IRN_Jabber_Contact_Details_Display_Name      = "Jabber: display name";
    public static final String IRN_Jabber_Contact_Details_Cell_Phone        = "Jabber: cell phone";
    /**
     * Lookups compare keys by exact string equality, so readers must use these constants as they
     * stand rather than retyped text. A key spelled even slightly differently finds nothing and
     * getInfo returns null.
     */
    public static final String IRN_Jabber_Contact_Details_Work_Email        = "Jabber: work e-mai";
    public static final String IRN_Jabber_Contact_Details_Work_Address      = "Jabber: work address";
    public static final String IRN_Jabber_Contact_Details_Work_City         = "Jabber: work city";
    public static final String IRN_Jabber_Contact_Details_Work_State        = "Jabber: work state";
    public static final String IRN_Jabber_Contact_Details_Work_Zip          = "Jabber: work zip";
    public static final String IRN_Jabber_Contact_Details_Work_Country      = "Jabber: work country";
    public static final String IRN_Jabber_Contact_Details_Work_Phone        = "Jabber: work phone";
    public static final String IRN_Jabber_Contact_Details_Work_Fax          = "Jabber: work fax";
    public static final String IRN_Jabber_Contact_Details_Homepage          = "Jabber: home page";
    public static final String IRN_Jabber_Contact_Details_Home_Email        = "Jabber: home e-mai";
    public static final String IRN_Jabber_Contact_Details_Home_Address      = "Jabber: home address";
    public static final String IRN_Jabber_Contact_Details_Home_City         = "Jabber: home city";
    public static final String IRN_Jabber_Contact_Details_Home_State        = "Jabber: home state";
    public static final String IRN_Jabber_Contact_Details_Home_Zip          = "Jabber: home zip";
    public static final String IRN_Jabber_Contact_Details_Home_Country      = "Jabber: home country";
    public static final String IRN_Jabber_Contact_Details_Home_Phone        = "Jabber: home phone";
    public static final String IRN_Jabber_Contact_Details_Home_Fax          = "Jabber: home fax";
    
    // VKontakte
    public static final String IRN_VK_Contact_Details_Nick_Name    = "VKontakte: nick name";
    public static final String IRN_VK_Contact_Details_First_Name   = "VKontakte: first name";
    public static final String IRN_VK_Contact_Details_Last_Name    = "VKontakte: last name";
    public static final String IRN_VK_Contact_Details_Cell_Phone   = "VKontakte: cell phone";
    public static final String IRN_VK_Contact_Details_Home_Phone   = "VKontakte: home phone";
    
    // Twitter
    public static final String IRN_Twitter_Contact_Detail_Location      = "Twitter: Location";
    /**
     * The Twitter labels capitalise the field word, unlike the other groups. HashMap lookup is
     * case-sensitive, so "Twitter: name" would not match this key.
     */
    public static final String IRN_Twitter_Contact_Detail_Name          = "Twitter: Name";
    public static final String IRN_Twitter_Contact_Detail_ScreenName    = "Twitter: ScreenName";
    
    /**
     * Backing store for every accessor below. Putting an existing key replaces its old value.
     * HashMap accepts null keys and values, and its iteration order is unspecified.
     */
    private Map<String, String> infos = new HashMap<String, String>();
    
    /**
     * Implemented in native code; its only input is the contact handle. putInfo is the public Java
     * way to add entries to this object.
     */
    public native void getContactInfo(int contactHandle);
    
    public void putInfo(String key, String value) {
        infos.put(key, value);
    }
    
    /**
     * Returns null both for an absent key and for a key stored with a null value; the two cases
     * cannot be told apart here.
     */
    public String getInfo(String key) {
        return infos.get(key);
    }
    
    /**
     * The returned keySet is a live view of the map, not a copy. Removing a key through it removes
     * that entry, and later putInfo calls show up in it.
     */
    public Set<String> getProperties() {
        return infos.keySet();
    }
}
