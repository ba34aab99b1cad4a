/*
 * Translates a contact's state into drawable resource IDs for the contact list, and reads the
 * account type, authorization flag and extended status back from icon file names. Parsing runs
 * through detectAndSetAccountType, detectAndSetAuthRequired and detectXStatus, which match a
 * source name against the two static tables or a fixed string and write the result onto the
 * Contact. Rendering runs through getContactIconResource, which picks a per-network icon set from
 * the contact's display type and hands it to getTypicalContactIcon, or to getMetacontactIcon for
 * UNSPECIFIED contacts. Both tables are filled once in the static initializer and only read
 * afterwards.
 */
package ru.ralnerel.reborn.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.data.XStatus;

public final class ContactsHelper {
    /**
     * Maps the leading prefix of an icon name to an account type. No key is a prefix of another
     * (for example "qip_" does not match "jbrqip_..."), so at most one key can match a given name.
     */
    private static final Map<String, AccountInfo.AccountTypes> ACCOUNTS = new HashMap<String, AccountInfo.AccountTypes>();
    /**
     * Keyed by the complete file name, not a prefix, so a lookup succeeds only on an exact match.
     * Two names, "xstatus_at.png" and "xstatus_@.png", lead to the same At code.
     */
    private static final Map<String, XStatus.XStatusCode> XSTATUSES = new HashMap<String, XStatus.XStatusCode>();

    static {
        XSTATUSES.put("xstatus_angry.png", XStatus.XStatusCode.Angry);
        XSTATUSES.put("xstatus_at.png", XStatus.XStatusCode.At);
        XSTATUSES.put("xstatus_@.png", XStatus.XStatusCode.At);
        XSTATUSES.put("xstatus_beer.png", XStatus.XStatusCode.Beer);
        XSTATUSES.put("xstatus_business.png", XStatus.XStatusCode.Business);
        XSTATUSES.put("xstatus_camera.png", XStatus.XStatusCode.Camera);
        XSTATUSES.put("xstatus_china1.png", XStatus.XStatusCode.China1);
        XSTATUSES.put("xstatus_china2.png", XStatus.XStatusCode.China2);
        XSTATUSES.put("xstatus_china3.png", XStatus.XStatusCode.China3);
        XSTATUSES.put("xstatus_china4.png", XStatus.XStatusCode.China4);
        XSTATUSES.put("xstatus_china5.png", XStatus.XStatusCode.China5);
        XSTATUSES.put("xstatus_coffee.png", XStatus.XStatusCode.Coffee);
        XSTATUSES.put("xstatus_college.png", XStatus.XStatusCode.College);
        XSTATUSES.put("xstatus_de1.png", XStatus.XStatusCode.De1);
        XSTATUSES.put("xstatus_de2.png", XStatus.XStatusCode.De2);
        XSTATUSES.put("xstatus_de3.png", XStatus.XStatusCode.De3);
        XSTATUSES.put("xstatus_duck.png", XStatus.XStatusCode.Duck);
        XSTATUSES.put("xstatus_eating.png", XStatus.XStatusCode.Eating);
        XSTATUSES.put("xstatus_engineering.png", XStatus.XStatusCode.Engineering);
        XSTATUSES.put("xstatus_friends.png", XStatus.XStatusCode.Friends);
        XSTATUSES.put("xstatus_funny.png", XStatus.XStatusCode.Funny);
        XSTATUSES.put("xstatus_games.png", XStatus.XStatusCode.Games);
        XSTATUSES.put("xstatus_music.png", XStatus.XStatusCode.Music);
        XSTATUSES.put("xstatus_none.png", XStatus.XStatusCode.None);
        XSTATUSES.put("xstatus_party.png", XStatus.XStatusCode.Party);
        XSTATUSES.put("xstatus_phone.png", XStatus.XStatusCode.Phone);
        XSTATUSES.put("xstatus_ru_journal.png", XStatus.XStatusCode.RuJournal);
        XSTATUSES.put("xstatus_ru_love.png", XStatus.XStatusCode.RuLove);
        XSTATUSES.put("xstatus_ru_search.png", XStatus.XStatusCode.RuSearch);
        XSTATUSES.put("xstatus_shopping.png", XStatus.XStatusCode.Shopping);
        XSTATUSES.put("xstatus_sick.png", XStatus.XStatusCode.Sick);
        XSTATUSES.put("xstatus_sleeping.png", XStatus.XStatusCode.Sleeping);
        XSTATUSES.put("xstatus_surfing.png", XStatus.XStatusCode.Surfing);
        XSTATUSES.put("xstatus_thinking.png", XStatus.XStatusCode.Thinking);
        XSTATUSES.put("xstatus_tired.png", XStatus.XStatusCode.Tired);
        XSTATUSES.put("xstatus_tv.png", XStatus.XStatusCode.TV);
        XSTATUSES.put("xstatus_typing.png", XStatus.XStatusCode.Typing);

        ACCOUNTS.put("icq_", AccountInfo.AccountTypes.ICQ);
        ACCOUNTS.put("jbrfb_", AccountInfo.AccountTypes.FACEBOOK);
        ACCOUNTS.put("jbrgoogle_", AccountInfo.AccountTypes.GOOGLE);
        ACCOUNTS.put("jbrlj_", AccountInfo.AccountTypes.LIVEJOURNAL);
        ACCOUNTS.put("jbrqip_", AccountInfo.AccountTypes.QIP);
        ACCOUNTS.put("jbrvk_", AccountInfo.AccountTypes.VKONTAKTE);
        ACCOUNTS.put("jbrxmpp_", AccountInfo.AccountTypes.JABBER);
        ACCOUNTS.put("jbryandex_", AccountInfo.AccountTypes.YANDEX);
        ACCOUNTS.put("mra_", AccountInfo.AccountTypes.MRA);
        ACCOUNTS.put("twitter_", AccountInfo.AccountTypes.TWITTER);
        // The plain "qip_" prefix marks a metacontact. getContactIconResource draws it from the
        // generic qip_ status icons rather than a per-network set.
        ACCOUNTS.put("qip_", AccountInfo.AccountTypes.UNSPECIFIED);
    }

    /**
     * getDisplayAsType must be non-null, because equals is called on it. Any type without a branch
     * here yields 0. For example, a GOOGLE contact that is not unread, is added and has status
     * INVISIBLE_FOR_ALL gets jbrgoogle_stifa.
     */
    public static int getContactIconResource(final Contact contact){
        AccountInfo.AccountTypes type = contact.getDisplayAsType();
        if(type.equals(AccountInfo.AccountTypes.FACEBOOK)){
            // Facebook, Twitter and VKontakte have no invisible icon, so their online icon is
            // passed in the invisible slot as well.
            return getTypicalContactIcon(contact, R.drawable.jbrfb_stoffline,
                    R.drawable.jbrfb_stonline, R.drawable.jbrfb_stonline, R.drawable.jbrfb_stnotinlist);
        } else if(type.equals(AccountInfo.AccountTypes.GOOGLE)){
            return getTypicalContactIcon(contact, R.drawable.jbrgoogle_stoffline,
                    R.drawable.jbrgoogle_stonline, R.drawable.jbrgoogle_stifa, R.drawable.jbrgoogle_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.ICQ)) {
            return getTypicalContactIcon(contact, R.drawable.icq_stoffline,
                    R.drawable.icq_stonline, R.drawable.icq_stifa, R.drawable.icq_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.JABBER)) {
            return getTypicalContactIcon(contact, R.drawable.jbrxmpp_stoffline,
                    R.drawable.jbrxmpp_stonline, R.drawable.jbrxmpp_stifa, R.drawable.jbrxmpp_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.LIVEJOURNAL)) {
            return getTypicalContactIcon(contact, R.drawable.jbrlj_stoffline,
                    R.drawable.jbrlj_stonline, R.drawable.jbrlj_stifa, R.drawable.jbrlj_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.MRA)) {
            return getTypicalContactIcon(contact, R.drawable.mra_stoffline,
                    R.drawable.mra_stonline, R.drawable.mra_stifa, R.drawable.mra_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.QIP)) {
            return getTypicalContactIcon(contact, R.drawable.jbrqip_stoffline,
                    R.drawable.jbrqip_stonline, R.drawable.jbrqip_stifa, R.drawable.jbrqip_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.TWITTER)) {
            return getTypicalContactIcon(contact, R.drawable.twitter_stoffline,
                    R.drawable.twitter_stonline, R.drawable.twitter_stonline, R.drawable.twitter_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.VKONTAKTE)) {
            return getTypicalContactIcon(contact, R.drawable.jbrvk_stoffline,
                    R.drawable.jbrvk_stonline, R.drawable.jbrvk_stonline, R.drawable.jbrvk_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.YANDEX)){
            return getTypicalContactIcon(contact, R.drawable.jbryandex_stoffline,
                    R.drawable.jbryandex_stonline, R.drawable.jbryandex_stifa, R.drawable.jbryandex_stnotinlist);
        } else if (type.equals(AccountInfo.AccountTypes.UNSPECIFIED)){
            return getMetacontactIcon(contact);
        }
        return 0;
    }

    /**
     * An unread contact gets no overlay (0), which keeps its incoming-message icon unmarked.
     * Otherwise the overlay comes from AccountsHelper.overIconsMap keyed by user status, and a
     * status missing from that map also gives 0.
     */
    public static int getContactStatusOverIconResource(final Contact contact){
        if(contact.isUnread()){
            return 0;
        } else if(AccountsHelper.overIconsMap.containsKey(contact.getStatus().getUserStatus())){
            return AccountsHelper.overIconsMap.get(contact.getStatus().getUserStatus());
        }
        return 0;
    }

    /**
     * Both invisible statuses share stifa and OFFLINE gets stoffline. Every other status falls
     * through to stonline.
     */
    public static int getContactStatusIconResource(final Contact contact){
        if(contact.getStatus().getUserStatus().equals(Status.UserStatus.INVISIBLE) || contact.getStatus().getUserStatus().equals(Status.UserStatus.INVISIBLE_FOR_ALL)){
            return R.drawable.qip_stifa;
        } else if(contact.getStatus().getUserStatus().equals(Status.UserStatus.OFFLINE)){
            return R.drawable.qip_stoffline;
        }
        return R.drawable.qip_stonline;
    }

    /**
     * Get icon resource ID for a contact depending on its state
     *
     * @param contact contact, which is used as data
     * @param offline icon for an offline contact
     * @param online icon for an online contact
     * @param invisible icon for an invisible contact
     * @param notInList icon for a contact not added by user
     * @return resource ID suitable for the contact
     */
    private static int getTypicalContactIcon(final Contact contact, int offline, int online, int invisible, int notInList){
        int resId = 0;
        // Unread wins over every status and over list membership.
        if(contact.isUnread()){
            resId = R.drawable.ic_message_incoming;
        } else if(contact.isAddedByUser()){
            // Status is consulted only for contacts in the user's list. A contact not added shows
            // notInList whatever its status.
            if(contact.getStatus().getUserStatus().equals(Status.UserStatus.OFFLINE)) resId= offline;
            else
            if(contact.getStatus().getUserStatus().equals(Status.UserStatus.INVISIBLE) || contact.getStatus().getUserStatus().equals(Status.UserStatus.INVISIBLE_FOR_ALL)) resId = invisible;
            else {
               resId = online;
            }
        } else {
           resId = notInList;
        }
        return resId;
    }

    /**
     * Same unread-first rule as getTypicalContactIcon, but for metacontacts the status icon comes
     * from the generic qip_ set.
     */
    private static int getMetacontactIcon(final Contact contact){
       return contact.isUnread() ? R.drawable.ic_message_incoming : getContactStatusIconResource(contact);
    }

    /**
     * Returns true only when a table prefix matched, and only then is the contact modified.
     * Example: "jbrvk_stnotinlist.png" sets VKONTAKTE, marks the contact not added and returns
     * true. "icq_stonline.png" sets ICQ and added. A name with no underscore returns false at once
     * and leaves the contact untouched.
     */
    public static boolean detectAndSetAccountType(Contact contact, String src){
        boolean isParsed = false;
        if(src.contains("_")) {
            // Because keys never prefix one another, the unordered HashMap iteration cannot change
            // which type is chosen.
            for(String key : ACCOUNTS.keySet()){
                if(src.startsWith(key)){
                    AccountInfo.AccountTypes type = ACCOUNTS.get(key);
                    contact.setDisplayAsType(type);
                    // Membership is inferred from the same name, so "stnotinlist" anywhere in it
                    // marks the contact as not added.
                    if(src.contains("stnotinlist")) contact.setAdded(false);
                    else
                    contact.setAdded(true);
                    isParsed = true;
                    break;
                }
            }
        }
        return isParsed;
    }

    /**
     * Always writes the authorized flag and returns its inverse. Only the exact name
     * "proto_authrequired.png" gives true and leaves the contact unauthorized. Any other string,
     * including an unrelated icon name, marks the contact authorized.
     */
    public static boolean detectAndSetAuthRequired(Contact contact, String src) {
        boolean isRequired = true;
        if(src.equals("proto_authrequired.png")){
            contact.setAuthorized(false);
        } else {
            contact.setAuthorized(true);
            isRequired = false;
        }
        return isRequired;
    }

    public static XStatus.XStatusCode detectXStatus(String src){
        // The substring test rejects non-status icons with null before the lookup. A name that
        // passes it still needs an exact table key: "xstatus_beer.png" gives Beer, but
        // "my_xstatus_beer.png" returns null from the map.
        if(!src.contains("xstatus_")){
            return null;
        }
        return XSTATUSES.get(src);
    }
}
