/*
 * Holds one account's fields as plain public values and turns its one-letter alpha_label into an
 * AccountTypes value through a static table. The two describe methods are implemented in native
 * code and have no Java body.
 */
package ru.ralnerel.qiplib;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.reborn.data.AccountInfo.AccountTypes;

public class NativeAccountInfo {
	
	public int handle;
	public String uin;
	public String display_name;
	public String name;
	public String alpha_label;
	public int priority;
	public String server_id;
	public String server_id_alias;

	private static Map<String, AccountTypes> typesMap;
	
	static {
		typesMap = new HashMap<String, AccountTypes>();
		typesMap.put("F", AccountTypes.FACEBOOK);
		typesMap.put("G", AccountTypes.GOOGLE);
		typesMap.put("I", AccountTypes.ICQ);
		typesMap.put("J", AccountTypes.JABBER);
		typesMap.put("L", AccountTypes.LIVEJOURNAL);
		typesMap.put("M", AccountTypes.MRA);
		typesMap.put("Q", AccountTypes.QIP);
		typesMap.put("T", AccountTypes.TWITTER);
		typesMap.put("V", AccountTypes.VKONTAKTE);
		typesMap.put("Y", AccountTypes.YANDEX);
	}
	
	/**
	 * Labels missing from the table give BROKEN, and so do lowercase letters and null. For example
	 * "J" gives JABBER but "j" gives BROKEN.
	 */
	public AccountTypes getQipAccountType() {
		return typesMap.containsKey(alpha_label) ? 
				typesMap.get(alpha_label) : AccountTypes.BROKEN;
	}
	
	public native void describeAccountByIndex(int index);
	public native void describeAccountByHandle(int handle);
}
