/*
 * Receives the events unpacked by NativeBridgeHandler, one method per message type, called on that
 * class's handler thread. event is the code the sender passed in. The contact status methods come
 * in two forms, separate fields or a NativeContactStatusInfo, matching the plain and EXT message
 * types.
 */
package ru.ralnerel.qiplib;

public interface NativeBridgeHandlerCallbacks
{
	public void onSimpleEvent(int event);
	public void onAccountSimpleEvent(int accountHandle, int event);
	public void onAccountStatusEvent(int accountHandle, int status, int event);
	public void onAccountContactListEvent(int accountHandle, int event);
	public void onContactStatusEvent(NativeContactStatusInfo ncsi, int event);
	public void onContactStatusEvent(int groupHandle, int contactHandle, int status, String statusText, int event);
	public void onContactSimpleEvent(int groupHandle, int contactHandle, int event);
	public void onGroupSimpleEvent(int groupHandle, String groupName, int event);
	public void onMetaGroupSimpleEvent(int mgroupHandle, String mgroupName, int event);
	public void onMetaContactSimpleEvent(int groupHandle, int contactHandle, int event);
	public void onMetaContactStatusEvent(int groupHandle, int contactHandle, int status, String statusText, int event);
	public void onMetaContactStatusEvent(NativeContactStatusInfo ncsi, int event);
	public void onMessageEvent(int contactHandle, NativeMessageInfo info, int event);
	/**
	 * The two strings arrive in the order they were given to sendAccountWarningEvent.
	 */
	public void onAccountWarning(int accountHandle, String warningText, String warningUrl, int event);
	public void onTimerEvent(NativeTimerInfo timerInfo, int event);
	public void onPhoneBookEvent(int error, int event);
	/**
	 * The only method without an event code, since search messages carry none.
	 */
	public void onAccountSearchEvent(int accountHandle, NativeSearchInfo si);
}
