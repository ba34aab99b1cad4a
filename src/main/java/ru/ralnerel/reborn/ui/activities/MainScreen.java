package ru.ralnerel.reborn.ui.activities;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.QipRebornService;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.BaseQipActivity;
import ru.ralnerel.reborn.ui.ChatContainer;
import ru.ralnerel.reborn.ui.QipServiceClient;
import ru.ralnerel.reborn.ui.adapters.MainScreenAdapter;
import ru.ralnerel.reborn.ui.adapters.ModernStatusListAdapter;
import ru.ralnerel.reborn.ui.controls.PopupBalloon;
import ru.ralnerel.reborn.ui.controls.QipSwitcher;
import ru.ralnerel.reborn.ui.fragments.ChatFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.AddAccountDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.AddGroupDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.SelectAccountDialogFragment;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.ImportantUIEventsManager;
import ru.ralnerel.reborn.util.NetworkWatcher;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.handlers.QuitQipHandler;
import ru.ralnerel.reborn.util.handlers.RateDialogHandler;

/**
 * Main screen: a three-page pager (accounts, contacts, chats) driven by a tab switcher. The
 * switcher gets a fourth menu tab when UIHelper.isMenuButtonRequired() is true. The status and
 * menu tabs open popups on long click.
 */
public class MainScreen extends BaseQipActivity implements QipServiceClient, ChatContainer {

    private TextView tabsCaption = null;
    private QipSwitcher tabSwitcher = null;
    private ImageView qipIcon = null;
    private ViewPager pager = null;

    private PopupWindow currentPopupWindow = null;

    private static final String BUNDLE_SELECTED_TAB = "ru.ralnerel.reborn.MainScreen.BUNDLE_SELECTED_TAB";
    public static final String ACTION_OPEN_UNREAD_CHAT = MainScreen.class.getCanonicalName() + ".ACTION_OPEN_UNREAD_CHAT";
    public static final String ACTION_OPEN_SEARCH_RESULTS = MainScreen.class.getCanonicalName() + ".ACTION_OPEN_SEARCH_RESULTS";

    private int selectedTab = 0;
    /**
     * Carries the selected tab to the next instance when there is no saved state. It is written in
     * onPause.
     */
    public static int lastInstanceSelectedTab = 0;

    private QipRebornService.QipServiceBinder serviceBinder = null;
    private ServiceConnection serviceInteract = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (QipRebornService.QipServiceBinder)service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;
            // Losing the service closes this screen; everything here relies on the binder.
            finish();
        }
    };
    private EventsReceiver eventsReceiver = new EventsReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                // Debug-logs every extra of the launching intent.
                DebugHelper.d(getClass().getSimpleName(), "\t== " + key + " = " + getIntent().getExtras().get(key).toString());
            }
        }

        if(getIntent().getAction() != null && getIntent().getAction().equals(ACTION_OPEN_UNREAD_CHAT)) {
            openNextUnreadChat();
        }

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.rb_main_screen);
        findViewById(R.id.layout_top_bar);
        tabsCaption = (TextView) findViewById(R.id.text_tab_caption);
        tabSwitcher = (QipSwitcher) findViewById(R.id.switcher_tabs);
        pager = (ViewPager) findViewById(R.id.pager_tabs);
        // A limit of 3 keeps all three pages alive, so switching tabs never recreates a page.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                tabSwitcher.selectTab(page, true, false);
                tabsCaption.setText(tabSwitcher.getSelectedTab().getTitle());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
        });

        tabSwitcher.addTab(getString(R.string.rb_tab_accounts), getResources().getDrawable(R.drawable.rb_tab_icon_accounts));
        tabSwitcher.addTab(getString(R.string.rb_tab_contacts), getResources().getDrawable(R.drawable.rb_tab_icon_contacts));
        tabSwitcher.addTab(getString(R.string.rb_tab_chats), getResources().getDrawable(R.drawable.rb_tab_icon_chats));

        if(UIHelper.isMenuButtonRequired()) {
            tabSwitcher.addTab(getString(R.string.app_name), getResources().getDrawable(R.drawable.menu_more));
        }
        tabSwitcher.setOnTabSwipeListener(new QipSwitcher.OnTabSwipeListener() {

            @Override
            public void onTabSwipe(QipSwitcher.SwitcherTab tab) {
                tabsCaption.setText(tab.getTitle());
            }
        });
        tabSwitcher.setOnTabSelectListener(new QipSwitcher.OnTabSelectListener() {

            @Override
            public void onTabSelected(QipSwitcher.SwitcherTab tab) {
                // Indices 0 to 2 match the pager pages. Index 3 exists only when the menu tab was
                // added and has no page.
                if(tab.getIndex() < 3) {
                    selectedTab = tab.getIndex();
                    pager.setCurrentItem(selectedTab, false);
                    View v = pager.getChildAt(selectedTab);
                    if(v != null) {
                        v.startAnimation(AnimationUtils.loadAnimation(MainScreen.this, R.anim.rb_tab_fade_in));
                    }
                }
                else {
                    // the menu tab opens its popup instead of becoming selected
                    tabSwitcher.selectTab(selectedTab, true, false);
                    // Opens the menu popup through the long-click listener, so both gestures show
                    // the same popup.
                    tabSwitcher.fireLongClickForTab(3);
                    tabsCaption.setText(tabSwitcher.getSelectedTab().getTitle());
                }
            }
        });
        tabSwitcher.setOnTabLongClickListener(new QipSwitcher.OnTabLongClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onTabLongClicked(QipSwitcher.SwitcherTab tab) {
                PopupBalloon balloon = new PopupBalloon(MainScreen.this);
                final PopupWindow pWindow = new PopupWindow(balloon);
                // Size is computed before the previous popup is hidden. The height is replaced for
                // the menu tab.
                pWindow.setWidth(getOptimalPopupWidth(pWindow));
                pWindow.setHeight(getOptimalPopupHeight(pWindow));
                // Only one toolbar popup is open at a time. This also nulls currentPopupWindow.
                hideToolbarPopup();
                // A PopupWindow only dismisses on outside touches and Back when it has a
                // background drawable, so this blank drawable is required alongside
                // setOutsideTouchable.
                pWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
                pWindow.setFocusable(true);
                pWindow.setOutsideTouchable(true);
                ListAdapter adapter = null;
                // Only the status tab (0) and menu tab (3) have popups. Other tabs return here
                // without showing anything.
                switch(tab.getIndex()) {
                    case 0: {
                        final ModernStatusListAdapter msla = new ModernStatusListAdapter(MainScreen.this, null);
                        msla.selectStatus(QipRebornApplication.getInstance().getGlobalStatus().getUserStatus());
                        adapter = msla;
                        balloon.setListAdapter(adapter, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View item,
                                    int position, long id) {
                                ((ModernStatusListAdapter)parent.getAdapter()).setCheckedPosition(position);
                                Status.UserStatus uStatus = ((ModernStatusListAdapter)parent.getAdapter()).getItem(position);
                                Status global = QipRebornApplication.getInstance().getGlobalStatus();
                                // Keeps the current global status title and changes only the user
                                // status.
                                Status choosedStatus = new Status(uStatus, global.getStatusTitle());
                                getConnectedServiceBinder().setGlobalStatus(choosedStatus);
                                // currentPopupWindow is this popup, because it is assigned after
                                // showAtLocation below.
                                currentPopupWindow.dismiss();
                            }
                        });
                        break;
                    }
                    case 3: {
                        ArrayAdapter<String> aa = new ArrayAdapter<String>(MainScreen.this, R.layout.rb_tablet_menu_item);
                        aa.add(getString(R.string.rb_menu_item_add_account));
                        aa.add(getString(R.string.rb_menu_item_add_contact));
                        aa.add(getString(R.string.rb_menu_item_add_group));
                        aa.add(getString(android.R.string.search_go));
                        aa.add(getString(R.string.rb_menu_item_options));
                        aa.add(getString(R.string.rb_menu_item_about));
                        aa.add(getString(R.string.rb_menu_item_quit));
                        adapter = aa;
                        // The menu sizes to its seven items instead of the computed height.
                        pWindow.setHeight(LayoutParams.WRAP_CONTENT);
                        balloon.setListAdapter(adapter, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View item,
                                    int position, long id) {
                                // Positions must follow the order the items were added above.
                                // Reordering either list requires changing the other.
                                switch(position) {
                                    case 0: {
                                        showAddAccount();
                                        break;
                                    }
                                    case 1: {
                                        showAddContact();
                                        break;
                                    }
                                    case 2: {
                                        showAddGroup();
                                        break;
                                    }
                                    case 3: {
                                        onSearchRequested();
                                        break;
                                    }
                                    case 4: {
                                        showPreferences();
                                        break;
                                    }
                                    case 5: {
                                        showAboutScreen();
                                        break;
                                    }
                                    case 6: {
                                        quitQip();
                                        break;
                                    }
                                }
                            }
                        });
                        break;
                    }
                    default: {
                        return;
                    }
                }
                pWindow.setAnimationStyle(R.style.RBAnimationPopup);
                // Anchored top-right, just under the switcher. Example: switcher 96 px plus status
                // bar 50 px minus 8 gives y = 138.
                pWindow.showAtLocation(tabSwitcher, Gravity.RIGHT | Gravity.TOP, 0, tabSwitcher.getHeight() + getStatusBarHeight() - 8);
                // Points the balloon tail at the pressed tab among all tabs, three or four.
                balloon.moveTailForButton(tab.getIndex(), tabSwitcher.getTabsCount());
                // Kept so hideToolbarPopup and onPause can dismiss it.
                currentPopupWindow = pWindow;
            }
        });

        // Saved state wins over the static value, which only covers a fresh launch after this
        // screen was closed.
        if(savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt(BUNDLE_SELECTED_TAB);
        }
        else {
            selectedTab = lastInstanceSelectedTab;
        }
        // The switcher is set without animation. The pager is set to the same index so the two
        // agree.
        tabSwitcher.selectTab(selectedTab, false, false);
        pager.setCurrentItem(selectedTab);
        qipIcon = (ImageView)findViewById(R.id.image_qip_icon);
        initAccountsTab();
        initContactsTab();
        initChatsTab();
        Intent bindIntent = new Intent(this, QipRebornService.class);
        // Flags are 0, not BIND_AUTO_CREATE, so this binds only to a service that is already
        // running. serviceBinder stays null until it is.
        bindService(bindIntent, serviceInteract, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_TAB, selectedTab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rb_main_screen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_item_add_account: {
                showAddAccount();
                break;
            }
            case R.id.menu_item_add_contact: {
                showAddContact();
                break;
            }
            case R.id.menu_item_add_group: {
                showAddGroup();
                break;
            }
            case R.id.menu_item_search: {
                showSearch();
                break;
            }
            case R.id.menu_item_options: {
                showPreferences();
                break;
            }
            case R.id.menu_item_about: {
                showAboutScreen();
                break;
            }
            case R.id.menu_item_exit: {
                quitQip();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume. The receiver is off while paused, so onResume must refresh the badges.
        unregisterExceptionsReceiver();
        unsetKeepScreenOn();
        if(currentPopupWindow != null && currentPopupWindow.isShowing()) {
            // Unlike hideToolbarPopup, this keeps the reference; a later isShowing() check is
            // false.
            currentPopupWindow.dismiss();
        }
        lastInstanceSelectedTab = selectedTab;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tab 0 shows important UI events and tab 2 shows unread metacontacts. Both are reread
        // because broadcasts were missed while paused.
        tabSwitcher.setTabEventsCount(0, QipRebornApplication.getInstance().getUiEventsManager().getEventsCount());
        tabSwitcher.setTabEventsCount(2, QipRebornApplication.getContacts().getUnreadMetaCount());
        registerExceptionsReceiver();
        setKeepScreenOn();
        ratingDialog();
    }

    @Override
    protected void onDestroy() {
        // Each teardown step is caught separately so a failure in one does not skip the other.
        // unbindService throws if the connection was never bound.
        try {
            super.onDestroy();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            unbindService(serviceInteract);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter is created once. A later onStart after onStop keeps the existing adapter and
        // its fragments.
        if(pager.getAdapter() == null) {
            pager.setAdapter(new MainScreenAdapter(getSupportFragmentManager()));
            pager.setCurrentItem(selectedTab, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getAction() != null && intent.getAction().equals(ACTION_OPEN_UNREAD_CHAT)) {
            openNextUnreadChat();
        }
        if (intent.getAction() != null && intent.getAction().equals("QipSearchProvider.ACTION_OPEN_CHAT")) {
            // The data URI's last path segment must be a decimal int handle. Otherwise parseInt
            // throws.
            int handle = Integer.parseInt(intent.getData().getLastPathSegment());
            QipRebornApplication.getInstance().setCurrentChatId(handle);
            UIHelper.openChatFromFragment(handle, this);
        }
        if(intent.getAction() != null && intent.getAction().equals("QipSearchProvider.ACTION_FIND_MESSAGE")) {
            Log.i(getClass().getSimpleName(), "Searching message for " + intent.getData().getLastPathSegment()); 
        }
        if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEARCH)) {
            // The query may be null, and it is passed on as is.
            String searchString = intent.getStringExtra(SearchManager.QUERY);
            Log.i(getClass().getSimpleName(), "Searching all for " + searchString);
            Intent runSearch = new Intent(this, CLSearchResultActivity.class);
            runSearch.putExtra(CLSearchResultActivity.EXTRA_SEARCH_STRING, searchString);
            startActivity(runSearch);
        }
        if(intent.getAction() != null && intent.getAction().equals(ACTION_OPEN_SEARCH_RESULTS)) {
        }
    }

    private void initAccountsTab() {
    }

    private void initContactsTab() {

    }

    private void initChatsTab() { 

    }

    public void quitQip() {
        hideToolbarPopup();
        // Title and message use the same string.
        QipAlertDialogFragment quitAlert = QipAlertDialogFragment.newInstance(R.string.rb_message_quit_qip_confirmation, R.string.rb_message_quit_qip_confirmation);
        quitAlert.setPositiveText(R.string.rb_button_yes).setNegativeText(R.string.rb_button_cancel).setResultHandler(new QuitQipHandler());
        quitAlert.show(getSupportFragmentManager(), "quit_qip");
    }

    @SuppressWarnings("deprecation")
    private void showPreferences() {
        Intent prefs;
        // API 11 is Honeycomb, the first release with fragment-based preferences.
        if (Build.VERSION.SDK_INT >= 11) {
            prefs = new Intent(this, HoneycombPreferenceScreen.class);
        } else {
            prefs = new Intent(this, PreHoneycombPreferenceScreen.class);
        }
        startActivity(prefs);
    }
    
    private void showAddAccount() {
        hideToolbarPopup();
        AddAccountDialogFragment aadf = AddAccountDialogFragment.newInstance(this);
        aadf.show(getSupportFragmentManager(), "ADD_ACCOUNT");
    }
    
    private void showAddContact() {
        hideToolbarPopup();
        SelectAccountDialogFragment sadf = SelectAccountDialogFragment.newInstance(this);
        sadf.show(getSupportFragmentManager(), "select_account");
    }

    private void showAddGroup() {
        hideToolbarPopup();
        AddGroupDialogFragment addDialog = AddGroupDialogFragment.newInstance(this);
        addDialog.show(getSupportFragmentManager(), "addgroup");
    }

    private void showAboutScreen() {
        hideToolbarPopup();
        Intent about = new Intent(this, AboutScreen.class);
        startActivity(about);
    }

    private void showSearch() {
        hideToolbarPopup();
        // Empty initial query, selected for typing over, no app data, local rather than global
        // search.
        startSearch("", true, null, false);
    }
    
    @Override
    public boolean onSearchRequested() {
        showSearch();
        return true;
    }

    private void registerExceptionsReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ru.ralnerel.reborn.QipRebornService.BROADCAST_ACTION_NOTIFICATION_CHANGED");
        filter.addAction(ImportantUIEventsManager.ACTION_UI_EVENTS_RECEIVED);
        lbm.registerReceiver(eventsReceiver, filter);
    }

    private void unregisterExceptionsReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        try {
            // A failure here is only logged so onPause can continue.
            lbm.unregisterReceiver(eventsReceiver);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setKeepScreenOn() {
        SettingsHelper settings = new SettingsHelper(this);
        // Applies when the setting is on and either not limited to chats or on a tablet, where the
        // chat pane is part of this screen.
        if(settings.isKeepScreenOn() && (!settings.isKeepScreenOnInChatOnly() || isTablet())) {
            // The flag is tied to this view and holds only while it is in a visible window.
            findViewById(R.id.layout_top_bar).setKeepScreenOn(true);
        }
    }

    private void unsetKeepScreenOn() {
        findViewById(R.id.layout_top_bar).setKeepScreenOn(false);
        DebugHelper.d(getClass().getSimpleName(), "Unsetting keep screen on");
    }

    /**
     * Opens the first unread metacontact chat. With none left, the notification icon and target
     * are reset.
     */
    private void openNextUnreadChat() {
        Contact unread = QipRebornApplication.getContacts().getFirstUnreadMeta();
        if(unread == null) {
            QipRebornApplication.getInstance().getNotificationManager().adjustIcon();
            QipRebornApplication.getInstance().getNotificationManager().resetTargetToDefault();
            return;
        }
        // the unread contact no longer exists: drop its chat instead of opening it
        if(QipRebornApplication.getContacts().getContactOrMetacontact(unread.getHandle(), false) == null) {
            // Only this branch closes a chat; the icon is adjusted but the target is left as is.
            QipRebornApplication.getContacts().closeChatWithMetacontact(unread.getHandle());
            QipRebornApplication.getInstance().getNotificationManager().adjustIcon();
            return;
        }
        QipRebornApplication.getInstance().setCurrentChatId(unread.getHandle());
        UIHelper.openChatFromFragment(unread.getHandle(), this);
    }

    @Override
    public QipRebornService.QipServiceBinder getConnectedServiceBinder() {
        return serviceBinder;
    }

    /**
     * Taken as the top of the visible display frame. This is 0 before layout or when no status bar
     * is shown.
     */
    private int getStatusBarHeight() {
        Rect rectgle = new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int statusBarHeight = rectgle.top;
        return statusBarHeight;
    }

    /**
     * Returns 300 dp, capped at the visible width. The 300 threshold compares raw pixels. Example:
     * density 2 and width 720 give 600. Width 480 gives 480.
     */
    private int getOptimalPopupWidth(PopupWindow pw) {
        Rect rectgle = new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int max = rectgle.width();
        if(max >= 300) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float density = metrics.density;
            int bestSize = (int)(300 * density);
            if(bestSize <= max) {
                return bestSize;
            }
            else {
                return max;
            }
        }
        else {
            return max;
        }
    }

    /**
     * Returns 400 dp, capped at the space available below the switcher. Example: density 1.5 gives
     * 600. With 500 available it returns 500.
     */
    private int getOptimalPopupHeight(PopupWindow pw) {
        int max = pw.getMaxAvailableHeight(tabSwitcher);
        if(max >= 300) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float density = metrics.density;
            int bestSize = (int)(400 * density);
            if(bestSize <= max) {
                return bestSize;
            }
            else {
                return max;
            }
        }
        else {
            return max;
        }
    }

    /**
     * Dismisses and forgets the popup only when it is showing.
     */
    private void hideToolbarPopup() {
        if(currentPopupWindow != null && currentPopupWindow.isShowing()) {
            currentPopupWindow.dismiss();
            currentPopupWindow = null;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so this screen and
            // its state stay alive. Other keys go to the default handling.
            moveTaskToBack(true);
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private class EventsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the registered filter arrive here.
            if(intent.getAction().equals("ru.ralnerel.reborn.QipRebornService.BROADCAST_ACTION_NOTIFICATION_CHANGED")) {
                // A missing extra counts as 0 and clears the badge.
                int count = intent.getIntExtra("ru.ralnerel.reborn.QipRebornService.EXTRA_NOTIFICATIONS_COUNT", 0);
                DebugHelper.d(getClass().getSimpleName(), "Setting tab events to " + Integer.toString(count));
                tabSwitcher.setTabEventsCount(2, count);
            }
            if(intent.getAction().equals(ImportantUIEventsManager.ACTION_UI_EVENTS_RECEIVED)) {
                DebugHelper.d(getClass().getSimpleName(), "Updating important events...");
                tabSwitcher.setTabEventsCount(0, QipRebornApplication.getInstance().getUiEventsManager().getEventsCount());
            }
        }
    }

    /**
     * Only the tablet layout contains static_divider, so its presence marks the two-pane layout.
     */
    private boolean isTablet() {
        View v = findViewById(R.id.static_divider);
        return (v == null) ? false : true;
    }

    @Override
    public void closeChat() {
        if(isTablet()) {
            // On a tablet the chat pane is reset to ChatFragment.newInstance(0). On a phone
            // nothing happens here.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_current_chat, ChatFragment.newInstance(0)).commit();
        }
    }

    @Override
    public int getActiveChatId() {
        // the chat pane starts empty; an opened chat is handed over as the fragment's argument
        return 0;
    }

    /**
     * Prompts only when the app is not yet rated and the user has sent and received messages and
     * quit at least 3 times. At least one week must have passed since the last prompt.
     */
    private boolean isShowRatingDialog() {
        // get recorded user values; bit 1 of the user activity marks an already rated app
        boolean alreadyRated = false;
        if((SettingsHelper.getUserActivity() & SettingsHelper.FLAG_USER_RATED_APP) != 0) alreadyRated = true;
        if(alreadyRated) return false;
        int send = SettingsHelper.getEventCount(SettingsHelper.Events.send_message.name());
        int recv = SettingsHelper.getEventCount(SettingsHelper.Events.receive_message.name());
        int quit = SettingsHelper.getEventCount(SettingsHelper.Events.quit.name());
        long lastTime = SettingsHelper.getEventTime(SettingsHelper.Events.rating_dialog.name());
        long currentTime = System.currentTimeMillis();
        // 604,800,000 ms fits in an int, so the int arithmetic does not overflow before widening.
        long oneWeek = 7 * 24 * 60 * 60 * 1000;

        // send && recv && quitcount >= 3 && at least a week since the last prompt
        if(send > 0 && recv > 0 && quit >= 3 && currentTime - lastTime >= oneWeek) {
            return true;
        }
        return false;
    }
    
    
    private void ratingDialog() {
        // The prompt is shown only with a network connection; otherwise it is retried on a later
        // resume.
        if(isShowRatingDialog() && NetworkWatcher.isNetworkAvailable()) {
            // Recorded before showing, so the week counts from this prompt whatever the user
            // answers.
            SettingsHelper.setEventTime(SettingsHelper.Events.rating_dialog.name(), System.currentTimeMillis());
            QipAlertDialogFragment rating = QipAlertDialogFragment.newInstance(R.string.rating_promo, R.string.rating_promo);
            rating.setResultHandler(new RateDialogHandler())
                    .setPositiveText(R.string.rb_button_rate)
                    .setNegativeText(R.string.rb_button_no_thanks)
                    .setNeutralText(R.string.rb_button_later)
                    .show(getSupportFragmentManager(), "rate_qip");
        }
    }

}
