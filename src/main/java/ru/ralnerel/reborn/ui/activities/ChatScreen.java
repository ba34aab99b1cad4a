package ru.ralnerel.reborn.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornService;
import ru.ralnerel.reborn.ui.BaseQipActivity;
import ru.ralnerel.reborn.ui.ChatContainer;
import ru.ralnerel.reborn.ui.QipServiceClient;
import ru.ralnerel.reborn.ui.fragments.ChatFragment;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.tasks.CloseChatTask;

/**
 * Phone chat window hosting ChatFragment. Tablets show the chat in MainScreen's pane instead.
 * It binds to QipRebornService while started, so the fragment can send through the binder.
 */
public class ChatScreen extends BaseQipActivity implements QipServiceClient, ChatContainer {

    // UIHelper.openChatFromFragment writes this key as a literal.
    private static final String EXTRA_CONTACT_HANDLE = "ChatScreen.EXTRA_CONTACT_HANDLE";

    private int contactHandle = 0;

    private QipRebornService.QipServiceBinder binder = null;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = (QipRebornService.QipServiceBinder)service;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rb_chat_screen);

        contactHandle = getIntent().getIntExtra(EXTRA_CONTACT_HANDLE, 0);

        // After a recreation the fragment manager restores the chat fragment with its arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_chat, ChatFragment.newInstance(contactHandle))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flags 0 binds only to a service that is already running.
        bindService(new Intent(this, QipRebornService.class), connection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(connection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MainScreen leaves the "in chat only" case to this screen, so the setting alone decides.
        SettingsHelper settings = new SettingsHelper(this);
        if (settings.isKeepScreenOn()) {
            findViewById(R.id.layout_chat).setKeepScreenOn(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        findViewById(R.id.layout_chat).setKeepScreenOn(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rb_chat_screen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_item_close_chat: {
                CloseChatTask.createAndExecute(contactHandle);
                finish();
                break;
            }
            case R.id.menu_item_contact_info: {
                UIHelper.openUserInfo(this, contactHandle);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public QipRebornService.QipServiceBinder getConnectedServiceBinder() {
        // Null until connected and again after a disconnect.
        return binder;
    }

    @Override
    public void closeChat() {
        finish();
    }

    @Override
    public int getActiveChatId() {
        return contactHandle;
    }
}
