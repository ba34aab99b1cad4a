/*
 * Splash screen that waits for the application to finish starting and then routes to the main
 * screen or the login screen. Each time it appears, and on every ACTION_APPLICATION_STATE_CHANGED
 * broadcast while resumed, it reads the shared ApplicationState. It goes to MainScreen when the
 * native state is READY, or to ProfileLoginScreen when nobody is logged in and a base account is
 * awaited. onStart picks what to ask QipRebornService to do: reset the base account, update it, or
 * otherwise start it plainly once the window gains focus. The receiver also shows the current
 * status string while loading.
 */
package ru.ralnerel.reborn.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.QipRebornApplication.ApplicationState;
import ru.ralnerel.reborn.QipRebornApplication.NativeState;
import ru.ralnerel.reborn.QipRebornService;
import ru.ralnerel.reborn.util.DebugHelper;

public class StartScreen extends Activity {

    /**
     * Launching with this action makes the screen ask the service to reset the base account
     * instead of doing the usual startup.
     */
    public static final String ACTION_RESET_MAIN_ACCOUNT = "ru.ralnerel.reborn.ui.StartScreen.ACTION_RESET_MAIN_ACCOUNT";

    private ImageView qipLogo = null;
    private TextView initStatus = null;

    private boolean shouldStartService = false;

    private AppStatusReceiver statusReceiver = new AppStatusReceiver();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean lockPortrait = getResources().getBoolean(R.bool.lock_portrait);
        if(lockPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.rb_start_screen);

        // With readAgain set, each preference file's defaults are applied on every creation. As in
        // the platform API, keys that already hold values are left alone.
        PreferenceManager.setDefaultValues(this, R.xml.rb_main_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.rb_ui_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.rb_notification_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.rb_qip_preferences, true);

        initStatus = (TextView) findViewById(R.id.text_loading_status);
        qipLogo = (ImageView) findViewById(R.id.image_logo);

        // The fade-in runs only on first creation, not after recreation such as a rotation.
        if (savedInstanceState == null) {
            final Animation a = AnimationUtils.loadAnimation(this, R.anim.rb_fade_in);
            qipLogo.startAnimation(a);
        }

        if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_RESET_MAIN_ACCOUNT)) {
            // Marking the native state RELOADING before routing stops chooseNextScreen from
            // jumping to the main screen on a READY state left over from the old account.
            QipRebornApplication.getInstance().getState().setNativeState(NativeState.RELOADING);
        }
        chooseNextScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();

        final Intent service = new Intent(this, QipRebornService.class);

        if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_RESET_MAIN_ACCOUNT)) {
            service.setAction("ru.ralnerel.reborn.QipRebornService.ACTION_RESET_BASE_ACCOUNT");
            startService(service);
        } else if (isReadyToSetBaseAccount()) {
            service.setAction("ru.ralnerel.reborn.QipRebornService.ACTION_UPDATE_BASE_ACCOUNT");
            startService(service);
        } else {
            shouldStartService = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is live only between onResume and onPause. chooseNextScreen runs here too,
        // to catch state changes made while the screen was not listening.
        registerAppStateListener();
        chooseNextScreen();
    }

    @Override
    public void onWindowFocusChanged( final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs each time the window gains focus while shouldStartService is set. Later
        // startService calls go to the already running service rather than creating another.
        if (hasFocus && shouldStartService) {
            final Intent service = new Intent(this, QipRebornService.class);
            startService(service);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterAppStateListener();
    }

    private void registerAppStateListener() {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("ru.ralnerel.reborn.QipRebornApplication.ACTION_APPLICATION_STATE_CHANGED");

        lbm.registerReceiver(statusReceiver, filter);
    }

    private void unregisterAppStateListener() {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(statusReceiver);
    }

    private void goToMainScreen() {
        final Intent main = new Intent(this, MainScreen.class);
        startActivity(main);
        finish();
    }

    private void goToLoginScreen() {
        final Intent login = new Intent(this, ProfileLoginScreen.class);
        startActivity(login);

        final Intent service = new Intent(this, QipRebornService.class);
        stopService(service);

        finish();
    }

    /**
     * Nothing happens until the state reports itself initialized. Both checks then run in turn,
     * and at most one can navigate, because READY and WAITING_FOR_BASE_ACCOUNT are different
     * states.
     */
    private void chooseNextScreen() {
        final ApplicationState state_ = QipRebornApplication.getInstance().getState();
        DebugHelper.d(getClass().getSimpleName(), "State is " + state_.getNativeState().name() + " / " + (state_.isLogged() ? "logged in": "not logged in"));
        if (state_.isInitialized()) {
            if (state_.getNativeState().equals(NativeState.READY)) {
                goToMainScreen();
            }
            if (!state_.isLogged() && state_.getNativeState().equals(NativeState.WAITING_FOR_BASE_ACCOUNT)) {
                goToLoginScreen();
            }
        }
    }

    private boolean isReadyToSetBaseAccount() {
        final ApplicationState state_ = QipRebornApplication.getInstance().getState();
        // True only when a user is logged in but the native side still waits for its base account.
        // This is the case where onStart asks the service to update the base account.
        return state_.isLogged() && state_.getNativeState().equals(NativeState.WAITING_FOR_BASE_ACCOUNT);
    }

    private class AppStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("ru.ralnerel.reborn.QipRebornApplication.ACTION_APPLICATION_STATE_CHANGED")) {
                final ApplicationState state = QipRebornApplication.getInstance().getState();

                initStatus.setText(state.getStatusString());

                chooseNextScreen();
            }
        }
    }
}
