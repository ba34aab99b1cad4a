/*
 * Shows one contact's details: onCreate looks the contact up by the handle in the arguments,
 * onCreateView builds the header and empty section rows, and showContact fills the header, the
 * subcontact accounts and the action grid. Extended details arrive later. Each subcontact gets the
 * shared listener and an info request, and each info change is merged into the static parser under
 * the class lock, then posted to the UI thread, where showExtebdedInfo redraws the name, region,
 * phone, e-mail and site sections. A 20-second timer reports a network error if no info comes
 * first.
 */
package ru.ralnerel.reborn.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.ContactChangeListener;
import ru.ralnerel.reborn.ui.activities.MetacontactScreen;
import ru.ralnerel.reborn.ui.adapters.ContactActionsAdapter;
import ru.ralnerel.reborn.ui.controls.AvatarImageView;
import ru.ralnerel.reborn.ui.fragments.dialog.MoveContactDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.RenameContactDialogFragment;
import ru.ralnerel.reborn.util.ContactsHelper;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.handlers.AuthMetaContactHandler;
import ru.ralnerel.reborn.util.handlers.DeleteContactDialogHandler;

public class UserInfoFragment extends Fragment {
    /**
     * Argument key for the contact handle; newInstance writes it, and onCreate, renameContact and
     * moveContact read it.
     */
    public final static String EXTRA_CONTACT_HANDLE = "UserInfoFragment.EXTRA_CONTACT_HANDLE";
    private final static String TAG = "UserInfoScreen";
    /**
     * Set in onCreate and null when the lookup finds nothing; UpdateContactInfo then returns
     * before starting the timeout or attaching any listener.
     */
    private Contact loadedContact = null;
    private TextView userName = null;
    private TextView userUIN = null;
    private TextView userStatus = null;
    private ImageView contactIcon = null;
    private ImageView imageXStatus = null;

    private GridView contactActions = null;
    private TextView noExtendedInfo = null;
    private ProgressBar progressBar = null;

    /**
     * Maps a property key string to the string resource for its caption; filled once by the static
     * block below.
     */
    private static final Map<String, Integer> CONTACT_PROPERTY_CAPTIONS = new HashMap<>();

    static {
        CONTACT_PROPERTY_CAPTIONS.put("Jabber: nick name", R.string.rb_info_nickname);
    }

    /**
     * Holds the inflated header content followed by the six section rows added by
     * AddContentInformation; AddRow empties and refills those rows in place.
     */
    private LinearLayout propertyTable = null;

    /**
     * Each subcontact that got the listener, kept once each, so that onPause and onResume detach
     * and reattach exactly those.
     */
    private ArrayList<Contact> contactsWithListeners = new ArrayList<Contact>(10);
    /**
     * Shared by every subcontact; only info changes lead to any work, and the other callbacks do
     * nothing.
     */
    ContactChangeListener listener = new ContactChangeListener() {
        @Override
        public void onContactStatusChanged(Contact c) {
        }

        @Override
        public void onContactNameChanged(Contact c) {
        }

        @Override
        public void onContactAuthChanged(Contact c) {
        }

        @Override
        public void onContactInfoChanged(Contact c) {
            SendUpdateBroadcast(c);
        }

        @Override
        public void onContactLocationChanged(Contact c, int oldParentHandle) {
        }

        @Override
        public void onContactOtherChanges(Contact c) {
        }

        // Merges the new info into the shared parser under the class lock, then redraws on the UI
        // thread because views may only be changed there. With no activity the redraw is dropped,
        // but the info stays merged for a later fragment on the same handle.
        private void SendUpdateBroadcast(Contact c) {
            synchronized (UserInfoFragment.class) {
                parser.AddInfo(c.getInfo());
            }
            Activity activity = UserInfoFragment.this.getActivity();
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showExtebdedInfo();
                    }
                });
        }
    };

    private ImageView contactOverIcon = null;

    /**
     * Puts the handle into the arguments rather than a field, so the framework hands it back when
     * it recreates the fragment.
     */
    public static UserInfoFragment newInstance(int contactHandle) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle data = new Bundle();
        data.putInt(EXTRA_CONTACT_HANDLE, contactHandle);
        fragment.setArguments(data);
        return fragment;

    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all state must
     * come from the arguments.
     */
    public UserInfoFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a Bundle without the key gives 0 from getInt.
        int handle = getArguments().getInt(EXTRA_CONTACT_HANDLE);
        loadedContact = QipRebornApplication.getContacts().getContactOrMetacontact(handle, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rb_userinfo_fragment, null);
        noExtendedInfo = (TextView) v.findViewById(R.id.text_no_extended_info);
        noExtendedInfo.setVisibility(View.GONE);

        contactActions = (GridView) v.findViewById(R.id.grid_actions);

        // frameLayout must be set before AddContentInformation, which finds the avatar view inside
        // it.
        frameLayout = (FrameLayout) v.findViewById(R.id.layout_extended_wrapper);
        propertyTable = (LinearLayout) v.findViewById(R.id.layout_extended);

        // The header content goes into propertyTable first, so the section rows added next appear
        // below it.
        View view = inflater.inflate(R.layout.rb_userinfo_content, null);
        propertyTable.addView(view);

        userName = (TextView) view.findViewById(R.id.text_display_name);
        contactIcon = (ImageView) view.findViewById(R.id.image_contact_icon);
        contactOverIcon = (ImageView) view.findViewById(R.id.image_contact_over_icon);

        imageXStatus = (ImageView) view.findViewById(R.id.image_xstatus);

        // Must run after propertyTable and frameLayout are set and before showContact, because
        // UpdateContactInfo and showExtebdedInfo write into the rows it creates.
        AddContentInformation();
        // Looked up through propertyTable because the status view belongs to the added content,
        // not to v.
        userStatus = (TextView) propertyTable.findViewById(R.id.text_status);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_loading_info);
        // The spinner stays until info arrives or the timeout fires; onResume checks its
        // visibility to decide whether to restart the timeout.
        progressBar.setVisibility(View.VISIBLE);
        userUIN = (TextView) view.findViewById(R.id.text_account_uin);
        // Hidden by default; UpdateContactInfo shows it only for a single subcontact whose UIN
        // differs from its displayed name.
        userUIN.setVisibility(View.GONE);
        contactActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Switches on the item id, not the position. The action codes come from
                // ContactActionsAdapter's ids, so changing them there changes which action runs.
                // ACTION_PRIVACY only logs.
                switch ((int) id) {
                    case ContactActionsAdapter.ACTION_DELETE:
                        deleteContact();
                        break;
                    case ContactActionsAdapter.ACTION_AUTH:
                        sendAuth();
                        break;
                    case ContactActionsAdapter.ACTION_REJECT:
                        rejectAuth();
                        break;
                    case ContactActionsAdapter.ACTION_RENAME:
                        renameContact();
                        break;
                    case ContactActionsAdapter.ACTION_PRIVACY:
                        Log.d("UserInfoFragment", "Editing privacy on contact");
                        break;
                    case ContactActionsAdapter.ACTION_META:
                        editMeta();
                        break;
                    case ContactActionsAdapter.ACTION_MOVE:
                        moveContact();
                        break;
                }
            }
        });
        contactActions.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
                // Shows the item's content description as a short toast; returning true marks the
                // long press as handled.
                String description = item.getContentDescription() + "";
                if (!TextUtils.isEmpty(description)) {
                    ToastHelper.showShort(description);
                }
                return true;
            }
        });
        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        contactActions.setNumColumns(getResources().getInteger(R.integer.rb_actions_num_columns));
        // Runs last so every view field above is set before UpdateContactInfo writes to them.
        showContact();
        return v;
    }

    private FrameLayout frameLayout;

    /**
     * Redraws the five detail sections from the shared parser. It first hides the spinner and
     * cancels the timeout, because any delivered info means an answer came. A section is rebuilt
     * only when its source field is non-empty; otherwise it keeps what it last showed.
     */
    private void showExtebdedInfo() {
        // Returns when the fragment is detached, because the resource strings below need the
        // activity.
        if (getActivity() == null) return;
        progressBar.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Uses the same lock as the listener, so the fields are not read while AddInfo merges into
        // them.
        synchronized (UserInfoFragment.class) {
        // displayName is shown without a caption and nickName with the nickname caption under it;
        // an empty nickName is skipped by AddRow.
        if (!TextUtils.isEmpty(parser.displayName))
            AddRow(nameRow, getActivity(), getActivity().getString(R.string.rb_name), new String[]{parser.displayName, parser.nickName}, new String[]{"", getActivity().getString(R.string.rb_nickname)}, new int[]{});
        if (!TextUtils.isEmpty(parser.region))
            AddRow(regionRow, getActivity(), getActivity().getString(R.string.rb_region), new String[]{parser.region}, new String[]{}, new int[]{});

        // Phone values run in the order phone, home, work, mobile and match their captions and
        // link types by index. For example, with only work_phone set, the section shows that
        // number, linked as a phone number, with the work caption beneath.
        if (!TextUtils.isEmpty(parser.phone) || !TextUtils.isEmpty(parser.home_phone) || !TextUtils.isEmpty(parser.cell_phone) ||
                !TextUtils.isEmpty(parser.work_phone)) {
            AddRow(phoneRow, getActivity(), getActivity().getString(R.string.rb_phone), new String[]{parser.phone, parser.home_phone, parser.work_phone, parser.cell_phone},
                    new String[]{"", getActivity().getString(R.string.rb_home), getActivity().getString(R.string.rb_work), getActivity().getString(R.string.rb_mobile)}, new int[]{Linkify.PHONE_NUMBERS, Linkify.PHONE_NUMBERS, Linkify.PHONE_NUMBERS, Linkify.PHONE_NUMBERS});
        }
        if (!TextUtils.isEmpty(parser.e_mail)) {
            AddRow(mailRow, getActivity(), getActivity().getString(R.string.rb_e_mail), new String[]{parser.e_mail}, new String[]{}, new int[]{Linkify.EMAIL_ADDRESSES});
        }
        if (!TextUtils.isEmpty(parser.homepage))
            AddRow(syteRow, getActivity(), getActivity().getString(R.string.rb_site), new String[]{parser.homepage}, new String[]{}, new int[]{Linkify.WEB_URLS});
        }
    }

    /**
     * Shorthand for sections without icons: the empty icon arrays send every entry down the plain
     * text path.
     */
    private void AddRow(final LinearLayout layout, Context context, String Title, String[] rows, String[] caps, int[] linkify) {
        AddRow(layout, context, Title, rows, caps, linkify, new Integer[]{}, new Integer[]{});
    }

    /**
     * Clears the given section and rebuilds it as a title, a one-pixel divider and one entry per
     * non-empty value. rows, caps, linkify, resIds and overResIds match by index, and the last
     * four may be shorter than rows; an index past their end means no caption, no links or no
     * icon. With rows empty the section is only cleared.
     */
    private void AddRow(final LinearLayout layout, Context context, String Title, String[] rows, String[] caps, int[] linkify, Integer[] resIds, Integer[] overResIds) {
        // Converts dp to pixels through the display density; at density 2.0, dip15 is 30, dip20 is
        // 40 and dip5 is 10.
        int dip15 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));
        int dip20 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()));
        int dip5 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        // Clearing first lets a section be refilled on each info update without duplicating its
        // entries.
        layout.removeAllViews();
        layout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        if (rows.length != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dip15, dip20, dip15, 0);

            TextView textView = new TextView(context);
            textView.setLayoutParams(layoutParams);
            textView.setText(Title);
            textView.setTextSize(16);
            textView.setTextColor(0xFF378E00);
            layout.addView(textView);

            LinearLayout line = new LinearLayout(context);
            // The height of 1 is in pixels, not dp, so the divider stays one pixel thick on any
            // density.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lineParams.setMargins(dip15, dip5, dip15, 0);
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(0xFFBBD4A6);
            layout.addView(line);
            // Empty values are skipped, but their index still uses up the matching caption, link
            // type and icons, which keeps the arrays aligned.
            for (int fori = 0; fori < rows.length; fori++)
                if (!TextUtils.isEmpty(rows[fori])) {
                    // An icon resource above 0 turns the entry into a horizontal line holding a
                    // 20dp icon frame and the text; ContactsHelper gives 0 when there is no icon.
                    if (fori<resIds.length && resIds[fori] > 0) {
                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams1.setMargins(dip15, dip5, dip15, 0);

                        LinearLayout layoutAccount = new LinearLayout(context);
                        layoutAccount.setLayoutParams(layoutParams1);
                        layoutAccount.setOrientation(LinearLayout.HORIZONTAL);
                        layoutAccount.setGravity(Gravity.CENTER_VERTICAL);
                        // This local frame stacks the status over-icon on the main icon; it hides
                        // the frameLayout field inside this block.
                        FrameLayout frameLayout = new FrameLayout(context);
                        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(dip20, dip20);
                        frameParams.setMargins(dip5, 0, dip5, 0);
                        frameLayout.setLayoutParams(frameParams);

                        ImageView imageView = new ImageView(context);
                        imageView.setLayoutParams(new TableLayout.LayoutParams(dip20, dip20));
                        imageView.setImageResource(resIds[fori]);
                        frameLayout.addView(imageView);

                        // Added after the main icon, so the FrameLayout draws it on top.
                        if (fori<overResIds.length && overResIds[fori] > 0) {
                            ImageView overImageView = new ImageView(context);
                            overImageView.setLayoutParams(new TableLayout.LayoutParams(dip20, dip20));
                            overImageView.setImageResource(overResIds[fori]);
                            frameLayout.addView(overImageView);
                        }
                        layoutAccount.addView(frameLayout);
                        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textLayoutParams.setMargins(0, 0, 0, 0);
                        TextView textView1 = new TextView(context);
                        textView1.setLayoutParams(textLayoutParams);
                        textView1.setText(rows[fori]);
                        textView1.setTextSize(20);
                        textView1.setTextColor(0xFF444444);
                        if (fori<linkify.length)
                            Linkify.addLinks(textView1, linkify[fori]);
                        layoutAccount.addView(textView1);
                        layout.addView(layoutAccount);
                    }
                    else {
                        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textLayoutParams.setMargins(dip15, dip5, dip15, 0);
                        TextView textView1 = new TextView(context);
                        textView1.setLayoutParams(textLayoutParams);
                        textView1.setText(rows[fori]);
                        textView1.setTextSize(20);
                        textView1.setTextColor(0xFF444444);
                        if (fori<linkify.length)
                            Linkify.addLinks(textView1, linkify[fori]);
                        layout.addView(textView1);
                    }


                    // The caption goes under its entry; in the accounts section it is the
                    // subcontact's UIN.
                    if (fori<caps.length && !TextUtils.isEmpty(caps[fori])) {
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams2.setMargins(dip15, 0, dip15, 0);

                        TextView textView2 = new TextView(context);
                        textView2.setLayoutParams(layoutParams2);
                        textView2.setText(caps[fori]);
                        textView2.setTextColor(0xFF999999);
                        textView2.setTextSize(16);
                        layout.addView(textView2);

                    }
                }
            propertyTable.invalidate();
        }
    }

    /**
     * Section rows in the vertical order AddContentInformation adds them; UpdateContactInfo fills
     * accountsRow, and showExtebdedInfo fills the rest.
     */
    private LinearLayout accountsRow;
    protected LinearLayout nameRow;
    protected LinearLayout regionRow;
    protected LinearLayout phoneRow;
    protected LinearLayout mailRow;
    protected LinearLayout syteRow;

    /**
     * Adds the six empty section rows after the header content and shows the default avatar. The
     * avatar manager replaces it only when the contact has a non-empty avatar value.
     */
    private void AddContentInformation() {
        accountsRow = new LinearLayout(getActivity());
        propertyTable.addView(accountsRow);

        nameRow = new LinearLayout(getActivity());
        propertyTable.addView(nameRow);

        regionRow = new LinearLayout(getActivity());
        propertyTable.addView(regionRow);

        phoneRow = new LinearLayout(getActivity());
        propertyTable.addView(phoneRow);

        mailRow = new LinearLayout(getActivity());
        propertyTable.addView(mailRow);

        syteRow = new LinearLayout(getActivity());
        propertyTable.addView(syteRow);


        // The avatar view lives in the extended wrapper frame, so frameLayout must already be set.
        AvatarImageView imageAvatar = (AvatarImageView) frameLayout.findViewById(R.id.image_avatar);
        imageAvatar.setImageResource(R.drawable.default_avatar);
        if (loadedContact != null && loadedContact.getAvatar() != null && loadedContact.getAvatar().length() > 0)
            QipRebornApplication.getInstance().getAvatarManager().assignToImageView(loadedContact.getAvatar(), imageAvatar);
    }

    public void startContactUpdate() {

    }

    /**
     * Pending timeout timer, or null when none is pending. A cancelled Timer cannot be scheduled
     * again, so startTimeout always creates a new one.
     */
    private Timer timer = null;
    /**
     * Set by onPause, so that onResume reattaches listeners only after a real pause and not on the
     * first resume after creation, when UpdateContactInfo has just attached them.
     */
    private boolean paused = false;

    /**
     * After 20000 ms with no info, shows a network-error toast and hides the spinner. The task
     * runs on the Timer's own thread, so its UI work is posted with runOnUiThread and skipped when
     * the fragment is detached.
     */
    private void startTimeout() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showLong(R.string.rb_network_error);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            }
        }, 20000);
    }

    /**
     * Fills the header and the accounts section before setting the action adapter, which is built
     * from the same contact.
     */
    private void showContact() {
        UpdateContactInfo();
        contactActions.setAdapter(new ContactActionsAdapter(loadedContact));
    }

    /**
     * Static, so gathered info outlives a fragment: a new fragment for the same handle shows it at
     * once. All access holds the UserInfoFragment class lock because both the listener and the UI
     * use it.
     */
    private static Contact.UserinfoParser parser = null;

    /**
     * Sets the header from loadedContact, gives each subcontact the listener and an info request,
     * and builds the accounts section. The parser is replaced when it belongs to another handle;
     * otherwise its stored info is drawn immediately.
     */
    private void UpdateContactInfo() {
        if (loadedContact == null) return;
        // Started before the parser check, so on a cache hit showExtebdedInfo cancels this timer
        // at once.
        startTimeout();
        synchronized (UserInfoFragment.class) {
        if (parser == null || parser.contactHandle != loadedContact.getHandle()) {
            parser = new Contact.UserinfoParser(null);
            parser.contactHandle = loadedContact.getHandle();
        } else {
            // The nested synchronized block in showExtebdedInfo is allowed because Java monitors
            // are reentrant.
            showExtebdedInfo();
        }
        }
        if (loadedContact == null) {
            userName.setText("");
            userStatus.setText("");
            contactIcon.setImageResource(R.drawable.jbrqip_stconnect);
            noExtendedInfo.setVisibility(View.GONE);
        } else {
            userName.setText(loadedContact.getDisplayedName());

            // A custom status title takes precedence; otherwise the string resource of the
            // built-in status is shown.
            if (!TextUtils.isEmpty(loadedContact.getStatus().getStatusTitle())) {
                userStatus.setText(loadedContact.getStatus().getStatusTitle());
            } else {
                userStatus.setText(getString(loadedContact.getStatus().getUserStatus().getStringResource()));
            }

            // 0 means there is no icon resource, so the view is hidden rather than shown empty.
            int contactIconResource = ContactsHelper.getContactIconResource(loadedContact);

            if (contactIconResource != 0) {
                contactIcon.setVisibility(View.VISIBLE);
                contactIcon.setImageResource(contactIconResource);
            }
            else
                contactIcon.setVisibility(View.GONE);
            int contactStatusOverIconResource = ContactsHelper.getContactStatusOverIconResource(loadedContact);

            if (contactStatusOverIconResource != 0) {
                contactOverIcon.setVisibility(View.VISIBLE);
                contactOverIcon.setImageResource(contactStatusOverIconResource);
            }
            else {
                contactOverIcon.setVisibility(View.GONE);
            }
        }

        // loadedContact cannot be null here, because of the early return at the start of the
        // method.
        if (loadedContact.getStatus().hasXStatus()) {
            imageXStatus.setVisibility(View.VISIBLE);
            imageXStatus.setImageResource(loadedContact.getStatus().getXStatus().getDrawable());
        } else {
            imageXStatus.setVisibility(View.GONE);
        }

        // Asks the native layer for the contact's subcontacts by handle; the contact's child list
        // is refreshed only when at least one exists.
        NativeContactInfo ninfo = new NativeContactInfo();
        ninfo.describeContactByHandle(loadedContact.getHandle());
        if (ninfo.getSubcontactsCount() > 0)
            loadedContact.updateChilds(ninfo);

        ArrayList<String> AccountsStrings = new ArrayList<>();
        ArrayList<String> UINStrings = new ArrayList<>();
        ArrayList<Integer> resIds = new ArrayList<>();
        ArrayList<Integer> overResIds = new ArrayList<>();

        // The answer to each info request arrives through onContactInfoChanged; the contains check
        // keeps each contact in the list once, even when this method runs again.
        for (int fori = 0; fori < ninfo.getSubcontactsCount(); fori++) {
            Contact contact = QipRebornApplication.getContacts().getContact(ninfo.getSubcontactHandle(fori));
            contact.addListener(listener);
            contact.requestContactInfo();
            if (!contactsWithListeners.contains(contact))
                contactsWithListeners.add(contact);
            AccountsStrings.add(contact.getDisplayedName());
            UINStrings.add(contact.getUin());
            resIds.add(ContactsHelper.getContactIconResource(contact));
            overResIds.add(ContactsHelper.getContactStatusOverIconResource(contact));
        }

        // Two or more subcontacts get an accounts section with names, UIN captions and icons. A
        // single subcontact only shows its UIN under the name, and only when the UIN differs from
        // the displayed name; when both are the same string, nothing extra is shown.
        if (AccountsStrings.size() > 1) {
            AddRow(accountsRow, getActivity(), getActivity().getString(R.string.rb_accounts_in_meta), AccountsStrings.toArray(new String[0]), UINStrings.toArray(new String[0]), new int[]{}, resIds.toArray(new Integer[0]), overResIds.toArray(new Integer[0]));
        } else if (AccountsStrings.size() > 0) {
            if (!AccountsStrings.get(0).equals(UINStrings.get(0))) {
                userUIN.setVisibility(View.VISIBLE);
                userUIN.setText(UINStrings.get(0));
            }
        }
    }

    /**
     * Opens the metacontact screen with this contact's handle as its extra.
     */
    private void editMeta() {
        Intent intent = new Intent(getActivity(), MetacontactScreen.class);
        intent.putExtra(MetacontactScreen.EXTRA_CONTACT_HANDLE, loadedContact.getHandle());
        startActivity(intent);
    }

    /**
     * The rename and move dialogs take the handle from the arguments, while the other actions read
     * it from loadedContact.
     */
    private void renameContact() {
        RenameContactDialogFragment rcdf = RenameContactDialogFragment.newInstance(getActivity(), getArguments().getInt(EXTRA_CONTACT_HANDLE));
        rcdf.show(getFragmentManager(), "rename_contact");
    }

    private void moveContact() {
        MoveContactDialogFragment mcdf = MoveContactDialogFragment.newInstance(getActivity(), getArguments().getInt(EXTRA_CONTACT_HANDLE));
        mcdf.show(getFragmentManager(), "move_contact");
    }

    /**
     * Asks for confirmation first; AuthMetaContactHandler built with true acts on the answer.
     * rejectAuth uses the same tag with false.
     */
    private void sendAuth() {
        QipAlertDialogFragment df = QipAlertDialogFragment.newInstance(1, R.string.rb_message_adding_contact_auth_confirmation);
        df.setPositiveText(R.string.rb_button_okay);
        df.setNegativeText(R.string.rb_button_cancel);
        df.setResultHandler(new AuthMetaContactHandler(loadedContact.getHandle(), true));
        df.show(getFragmentManager(), "auth_metacontact");
    }

    private void rejectAuth() {
        QipAlertDialogFragment df = QipAlertDialogFragment.newInstance(1, R.string.rb_message_removing_contact_auth_confirmation);
        df.setPositiveText(R.string.rb_button_okay);
        df.setNegativeText(R.string.rb_button_cancel);
        df.setResultHandler(new AuthMetaContactHandler(loadedContact.getHandle(), false));
        df.show(getFragmentManager(), "auth_metacontact");
    }

    /**
     * The handle and name are read before the dialog opens; the name becomes the title, and
     * DeleteContactDialogHandler gets the handle.
     */
    private void deleteContact() {
        int contactId = loadedContact.getHandle();
        String contactTitle = loadedContact.getDisplayedName();
        QipAlertDialogFragment alert = QipAlertDialogFragment.newInstance(0, R.string.rb_message_removing_contact_confirmation)
                .setPositiveText(R.string.rb_button_delete)
                .setNegativeText(R.string.rb_button_cancel)
                .setTitle(contactTitle)
                .setResultHandler(new DeleteContactDialogHandler(contactId));
        alert.show(getFragmentManager(), "delete_request");
    }

    /**
     * Undoes onPause: listeners are attached again, info is asked for anew and, while the spinner
     * shows, the timeout restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            for (int fori = 0; fori < contactsWithListeners.size(); fori++) {
                contactsWithListeners.get(fori).addListener(listener);
                contactsWithListeners.get(fori).requestContactInfo();
            }
            // onPause discarded the old timer, so a fresh one is needed; the null check covers a
            // view that was never created.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                startTimeout();
        }
    }

    /**
     * Cancels the timeout so no toast fires while paused, and detaches the listener from every
     * tracked subcontact. The try block keeps any failure from skipping super.onPause, which the
     * framework requires.
     */
    @Override
    public void onPause() {
        try {
            paused = true;
            if (timer != null) timer.cancel();
            timer = null;
            for (int fori = 0; fori < contactsWithListeners.size(); fori++)
                contactsWithListeners.get(fori).removeListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
