/*
 * Plays the phone's part for the app's activities and services, one step at a time, on
 * Robolectric's main looper. launch only records a start intent; nothing happens until until, run
 * or screen call step. Each step idles the main looper, then starts and stops the services the app
 * asked for, turns each recorded activity start into a full lifecycle, and tears down finishing
 * screens, sending any result to the screen below. The screens list (its last entry is the top),
 * the services map and the requestCodes map carry that state from one step to the next.
 */
package ru.ralnerel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.activities.StartScreen;
import ru.ralnerel.stubs.RegistrationServer;

/**
 * The phone's part under Robolectric: starts the activities and services the app asks for, binds
 * its services, gives the top screen the focus and ends what finishes or stops, while the main
 * looper runs. Nothing of the app's own work is done here.
 */
public final class Host {
    /**
     * Every intent is started through this application, and its shadow records starts and stops
     * that step later drains.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack in start order; top(), startActivity and the finishing sweep in step all treat
     * the last entry as the visible screen.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * One controller per component, so a second start intent reuses the running instance and only
     * gets another onStartCommand.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /** The request code each screen was started with; -1 when no result was asked for. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Intents for other apps (a browser, a store), which this phone doesn't have. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Pre-incremented before each startCommand, so start ids run 1, 2, 3 and are not reused within
     * one Host.
     */
    private int startId = 0;

    /**
     * The media info provider gives every source a 300 ms duration and no preparation delay, so
     * sounds the app plays can be prepared and completed under the shadow player.
     */
    public Host() {
        RegistrationServer.start();
        // the phone plays any sound the app asks for
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** What the login screen leaves behind after a sign-in. */
    public static void signedInBefore(String login, String password) {
        // Sets the account straight on the application instance, before any screen reads it.
        AccountInfo base = AccountInfo.createNewInfo(AccountInfo.AccountTypes.QIP);
        base.setUin(login);
        base.setPassword(password);
        QipRebornApplication.getInstance().setBaseAccountInfo(base);
    }

    /** The list under root whose adapter holds an item that matches, or null. */
    public static ListView listHolding(View root, Predicate<Object> item) {
        // Depth-first: the view itself is tested before its children, and children in order, so
        // the first matching list in tree order is returned.
        if (root instanceof ListView && ((ListView) root).getAdapter() != null) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (item.test(list.getAdapter().getItem(i))) {
                    return list;
                }
            }
        }
        // A ListView is also a ViewGroup, so a list whose adapter doesn't match still has its
        // child views searched.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = listHolding(((ViewGroup) root).getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the app from its launcher activity. */
    public Host launch(Intent intent) {
        // setClass replaces any component on the intent but keeps its action, extras and flags;
        // NEW_TASK is needed because the start comes from an application context rather than an
        // activity.
        intent.setClass(app, StartScreen.class);
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return this;
    }

    public Host launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The screen on top, or null. */
    public Activity top() {
        // ActivityController.get() returns the activity instance the controller drives.
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public Host until(String what, BooleanSupplier condition, long timeoutMillis) {
        // Wall-clock deadline, and the condition is checked before each step, so a condition that
        // already holds returns without running the app.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (top: " + top() + ")");
            }
            step();
        }
        return this;
    }

    /** Runs the app for a while. */
    public Host run(long millis) {
        // Steps for wall-clock time whatever happens; each step sleeps at least 10 ms, so
        // run(1000) gives roughly a hundred steps at most.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        return this;
    }

    /** Waits until the given screen is on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T screen(Class<T> type, long timeoutMillis) {
        // The cast holds because until returns only after type.isInstance(top()) was true.
        until(type.getSimpleName(), () -> type.isInstance(top()), timeoutMillis);
        return (T) top();
    }

    private void step() {
        // Runs everything due on the main looper first, so starts and stops those tasks request
        // are collected later in the same step.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent.getComponent());
        }
        // Iterates over a copy because stopService removes entries from the map while the loop
        // runs.
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet())) {
            if (shadowOf(s.getValue().get()).isStoppedBySelf()) {
                stopService(s.getKey());
            }
        }
        IntentForResult started;
        // Read by reflection to get each start's request code along with its intent; a plain
        // startActivity is recorded here with no result asked for.
        while ((started = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "getNextStartedActivityForResult")) != null) {
            // Pops the matching entry from the application's started-activity queue so that queue
            // doesn't keep growing with starts already handled.
            shadowOf(app).getNextStartedActivity();
            // Only intents naming a component are started here; implicit ones are kept in outside
            // for the test to inspect.
            if (started.intent.getComponent() != null) {
                startActivity(started.intent, started.requestCode);
            } else {
                outside.add(started.intent);
            }
        }
        // Walks from the top down so removing index i doesn't shift entries still to be checked.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                // Computed before the removal, after which the size no longer identifies the top.
                boolean wasTop = i == screens.size() - 1;
                screens.remove(i);
                if (wasTop) {
                    // Only the top screen was resumed; screens below were paused and stopped when
                    // they were covered.
                    screen.pause();
                }
                // After the removal, i - 1 is the screen directly below; a request code of -1
                // means no result was asked for, so none is delivered.
                Integer requestCode = requestCodes.remove(screen.get());
                if (i > 0 && requestCode != null && requestCode >= 0) {
                    shadowOf(screens.get(i - 1).get()).callOnActivityResult(requestCode,
                            shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                }
                // Result first, then teardown, so the result still comes from the live shadow of
                // the finishing screen.
                screen.stop().destroy();
                if (wasTop && !screens.isEmpty()) {
                    // The uncovered screen was stopped when covered, so it is restarted before it
                    // resumes and gets the focus back.
                    screens.get(screens.size() - 1).restart().resume().windowFocusChanged(true);
                }
            }
        }
        // the clock moves with the time the app's other threads get
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The real sleep gives the app's background threads time to run between looper steps; an
        // interrupt is passed on by restoring the flag.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            // A component naming no loadable class fails the test with IllegalStateException
            // rather than being ignored.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        // Any launch mode other than standard counts here, and only the current top is compared,
        // so a matching screen deeper in the stack still gets a new instance.
        if (top != null && top.get().getClass() == type && isSingleTop(type)) {
            top.newIntent(intent);
            return;
        }
        if (top != null) {
            // Focus goes and the old top pauses before the new screen is created, as on the
            // device.
            top.windowFocusChanged(false).pause();
        }
        // Only create runs first, so a screen that calls finish in onCreate can be caught before
        // start and resume.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
        if (screen.get().isFinishing()) {
            // a screen that finishes in onCreate is destroyed at once and never shows
            screen.destroy();
            if (top != null) {
                top.resume().windowFocusChanged(true);
            }
            return;
        }
        // The new screen is fully resumed and visible before the old top is stopped, which keeps
        // the platform's order of onResume and onStop.
        screen.start().postCreate(null).resume().visible();
        screens.add(screen);
        // -1 from a plain start is stored too, and step's sweep skips it.
        requestCodes.put(screen.get(), requestCode);
        if (top != null) {
            top.stop();
        }
        screen.windowFocusChanged(true);
    }

    /**
     * Any lookup failure counts as standard launch mode, which always makes a new instance.
     */
    private boolean isSingleTop(Class<? extends Activity> type) {
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode
                    != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName name = intent.getComponent();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            // A sticky connectivity broadcast built from the current active network, to be
            // delivered as the system would to a newly registered receiver.
            ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            Intent sticky = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network.getActiveNetworkInfo());
            // Receivers present before onCreate are excluded, so only those the new service
            // registers get the sticky broadcast.
            List<BroadcastReceiver> before = shadowOf(app).getReceiversForIntent(sticky);
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // the phone's sticky network broadcast reaches the receivers onCreate registered, after it returns
            for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(sticky)) {
                if (!before.contains(receiver)) {
                    // Posted, not called, so delivery happens on a later looper idle, after
                    // onCreate has returned.
                    new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(app, sticky));
                }
            }
            services.put(name, service);
            // onBind runs once, with the first start intent, and its binder is what later
            // bindService calls for this component receive.
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(intent));
        }
        // Every start, including the first, gets its own onStartCommand with flags 0 and the next
        // start id.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void stopService(ComponentName name) {
        // Removed before destroy; stopping a component that isn't running does nothing.
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            service.destroy();
        }
    }
}
