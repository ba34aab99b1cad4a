/*
 * Java front end to a native messaging kernel, covering accounts, contacts, statuses, search,
 * antispam and Jabber settings. Most members are native declarations that callers invoke directly.
 * A few Java wrappers add steps around private natives. The string getters fetch a value natively,
 * then pass it to finalizeReference before returning it. Account creation converts the account
 * type to a letter, creates the account natively, then requests a save. saveAccounts debounces
 * saving through the shared timer field, so a burst of calls produces one native saveAccs call.
 */
package ru.ralnerel.qiplib;

import java.util.Timer;
import java.util.TimerTask;

import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.util.DebugHelper;

public final class QLCore {
    
    static {
        // Runs once, when the JVM first initializes this class, and logs that moment.
        DebugHelper.d("QLCore","Called classloader for QLCore");
    }
    
    /**
     * Gets the name through the private native getter, then calls finalizeReference on that same
     * String object before handing it back.
     */
    public String getAccountName(int handle){
        String accName = getAccountNameNative(handle);
        finalizeReference(accName);
        return accName;
    }
    
    ////////////////////////////
    // MULTY ACCOUNT SUPPORT //
    ////////////////////////////
    
    public void createAccount(AccountInfo.AccountTypes type, String login, String password){
        // The native side takes the account type as the string from getNativeTypeLetter, not as
        // the Java enum.
        String t = type.getNativeTypeLetter();
        createAccountNative(t, login, password);
        // The save is only scheduled here, not performed. Accounts created within three seconds of
        // each other are saved together by one deferred saveAccs call.
        saveAccounts();
    }

    /**
     * Uses the same fetch, then finalizeReference, then return order as getAccountName, through
     * the private native getContactName.
     */
    public String getContactNameByHandle(int contactHandle) {
        String cName = getContactName(contactHandle);
        finalizeReference(cName);
        return cName;
    }
    
    /**
     * Delegates to the native setStatus with account handle 0.
     */
    public void setGlobalStatus(int status){
        setStatus(0, status);
    }
    
    /**
     * The pending save shared by every saveAccounts call; it holds the most recently scheduled
     * Timer, or null before the first call.
     */
    Timer timer = null;
    
    public void saveAccounts(){
        // Timer.cancel drops a save that has not run yet but does not interrupt one already
        // running. Example: calls at 0 ms and 2000 ms cancel the first save and leave a single
        // save at 5000 ms.
        if(timer != null){
            timer.cancel();
        }
        // A cancelled Timer rejects new tasks, so each call needs a fresh Timer with its own
        // background thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                // Runs on the Timer's thread, not on the thread that called saveAccounts.
                saveAccs();
            }
        }, 3000);
    }
    
    ////////////////////////
    // NATIVE INTERFACES //
    ////////////////////////
    
    public native void initKernel(NativeBridge bridge);
    
    public native int getBaseAccountHandle();

    /**
     * Called by each Java wrapper in this class on the String it received from native code, before
     * returning it.
     */
    public native void finalizeReference(Object reference);

    public native String getXStatusTitle(int xStatusCode);

    public native String getXStatusText(int xStatusCode);

    public native int getXStatus();

    public native void setXStatus(int status, String title, String description);

    public native void setBaseAccountParams(String username, String password);

    public native boolean isContactNeedAuth(int contactHandle);

    public native void sendAuthRequest(int accountHandle, int contactHandle, String text);

    public native int getObjectAccountHandle(int handle);

    public native void shutdownKernel();

    public native void storeKernel();

    public native void resetBaseAccount();
    
    public native int getStatus(int accountHandle);

    /**
     * Also reached through setGlobalStatus, which passes 0 as the account handle.
     */
    public native void setStatus(int accountHandle, int status);
    
    public native void requestContactInfo(int handle);

    public native boolean searchJabberGlobal(int accountHandle, String firstName, String lastName, String nickName, String email);

    public native boolean searchJabberByEmail(int accountHandle, String email);

    public native boolean searchJabberByJid(int accountHandle, String jid);

    public native boolean searchIcqByEmail(int accountHandle, String email);

    public native boolean searchIcqByUin(int accountHandle, String uin);

    public native boolean searchIcqGlobal(int accountHandle, String firstName, String lastName, String nickName);

    public native boolean searchMraByEmail(int accountHandle, String email);

    /**
     * The MRA search takes its criteria as positional ints and strings. Note that pageIndex is a
     * String while the age and other bounds are ints.
     */
    public native boolean searchMraGlobal(int accountHandle, int ageFrom, String residence, String nickName, String pageIndex,
        int ageTo, int country, int gradeAll, int work, int universityCity, int universityName);
    
    public native boolean getAccountSupportSearch(int accountHandle);

    public native int sendTextMessage(int accountHandle, int metaContactHandle, int contactHandle, int packetId, String text);

    public native boolean getAntispamEnabled();

    public native void setAntispamEnabled(boolean enableAntispam);

    public native boolean getAntispamBlockAuth();

    public native void setAntispamBlockAuth(boolean blockAuth);

    public native boolean getAntispamFromNIL();

    public native void setAntispamFromNIL(boolean fromNIL);

    public native void setAntispamQuestion(String questionText);

    public native void setAntispamAnswer(String answerText);

    public native void setAntispamConfirm(String confirmText);

    public native int getJabberPriority(int accountHandle);

    public native void setJabberPriority(int accountHandle, int priority);

    public native String getJabberResource(int accountHandle);

    public native void setJabberResource(int accountHandle, String resource);

    public native boolean getJabberSsl(int accountHandle);

    public native void setJabberSsl(int accountHandle, boolean useSsl);

    public native boolean getJabberCompress(int accountHandle);

    public native void setJabberCompress(int accountHandle, boolean useCompress);

    public native String getJabberFileProxy(int accountHandle);

    public native void setJabberFileProxy(int accountHandle, String fileProxy);

    public native boolean getJabberEmailNotify(int accountHandle);

    public native void setJabberEmailNotify(int accountHandle, boolean emailNotify);

    public native boolean getJabberUseFileProxy(int accountHandle);

    public native void setJabberUseFileProxy(int accountHandle, boolean useFileProxy);

    public native boolean getJabberManualServerEnabled(int accountHandle);

    public native void setJabberManualServerEnabled(int accountHandle, boolean manualServer);

    public native String getJabberManualServer(int accountHandle);

    public native void setJabberManualServer(int accountHandle, String server);

    public native int getJabberManualPort(int accountHandle);

    public native void setJabberManualPort(int accountHandle, int port);

    public native int moveContactToNewMetacontact(int contactHandle, int metaContactHandle);

    public native void authorizeContact(int accountHandle, int contactHandle, boolean authorize);

    public native void setAccountPassword(int accountHandle, String password);

    public native void setAccountName(int accountHandle, String name);

    public native void updateAccount(int accountHandle);
    
    public native int getAccountsCount();

    private native String getAccountAvatarNative(int accountHandle);

    public native int createGroup(String groupTitle);

    public native int deleteContact(int contactHandle);

    public native void deleteGroup(int groupHandle);

    public native boolean createContact(int accountHandle, int groupHandle, String uin, String name);

    public native int deleteAccount(int accountHandle);

    public native void savePhoneBook(NativePhoneBookContact[] phoneBook);

    public native void clearPhoneBook();

    public native void sendFacebookRedirectUrl(int accountHandle, String url);

    public native void setRootPath(String rootPath);

    public native int resolveRealContact(int contactHandle);

    public native void setRealContact(int contactHandle, int realContactHandle);

    /**
     * Wrapped by getAccountName, which adds the finalizeReference call; other classes cannot call
     * it directly.
     */
    private native String getAccountNameNative(int accountHandle);
    
    public native boolean isContactTemp(int contactHandle);

    /**
     * Reached only through createAccount, which supplies the type letter and schedules a save
     * afterwards.
     */
    private native void createAccountNative(String type, String login,  String password);
    
    private native String getContactName(int contactHandle);

    /**
     * Invoked only from the timer task in saveAccounts, three seconds after the last request to
     * save.
     */
    private native void saveAccs();
    
    public native void tearSockets();
}
