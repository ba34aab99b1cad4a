/*
 * Shows one contact's details in a UserInfoFragment and gives that fragment a connection to
 * QipRebornService. The contact handle comes from the launching intent. The screen binds to the
 * service between onStart and onStop, exposes the binder through getConnectedServiceBinder, and
 * asks the fragment to start updating the contact once the binding is made.
 */
package ru.ralnerel.reborn.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornService;
import ru.ralnerel.reborn.ui.BaseQipActivity;
import ru.ralnerel.reborn.ui.QipServiceClient;
import ru.ralnerel.reborn.ui.fragments.UserInfoFragment;

public class UserInfoScreen extends BaseQipActivity implements QipServiceClient {
    public static final String EXTRA_CONTACT_HANDLE = "UserInfoScreen.EXTRA_CONTACT_HANDLE";

    protected static final String TAG = "UserInfoScreen";

    private QipRebornService.QipServiceBinder binder = null;
    private UserInfoFragment infoFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rb_userinfo_screen);

        if (getIntent()!= null && getIntent().getExtras()!= null) {
            // When extras exist but this key is absent, the handle defaults to 0 and is still
            // passed to the fragment.
            int contact_handle = getIntent().getIntExtra(EXTRA_CONTACT_HANDLE, 0);

            infoFragment = UserInfoFragment.newInstance(contact_handle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_info, infoFragment)
                    .commit();

        } else {
            finish();
        }
    }

    @Override
    public QipRebornService.QipServiceBinder getConnectedServiceBinder() {
        return binder;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // getConnectedServiceBinder returns null until this point, and again after a
            // disconnect.
            binder = (QipRebornService.QipServiceBinder)service;
            infoFragment.startContactUpdate();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            binder = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        final Intent start = new Intent(this, QipRebornService.class);
        // Flags of 0 omit BIND_AUTO_CREATE, so this binds only to a service that is already
        // running and never starts it.
        bindService(start, connection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(connection);
    }
}
