/*
 * Plain holder for one phone book entry: name, id and address arrays grouped by kind.
 */
package ru.ralnerel.qiplib;

public class NativePhoneBookContact
{
	public String name;
	public int    id;
	public String[] jid;
	public String[] email;
	public String[] home;
	public String[] work;
	public String[] mobile;
	public String[] other;
}
