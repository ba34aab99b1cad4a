package ru.ralnerel.reborn.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.ui.controls.NotificationPreference;
import ru.ralnerel.reborn.util.UIHelper;

/**
 * Preferences as headers, each opening one screen of PreHoneycombPreferenceScreen's list in a
 * fragment. The header's extra PreHoneycombPreferenceScreen.EXTRA_SCREEN_KEY names the screen.
 */
public class HoneycombPreferenceScreen extends PreferenceActivity {

    /** Set by the fragment, so the ringtone picker's result reaches the right preference. */
    private NotificationPreference selectedNotificationPref = null;

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.rb_honeycomb_preference_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferencesFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NotificationPreference starts the picker from this activity, not from the fragment
        PreHoneycombPreferenceScreen.forwardRingtoneResult(selectedNotificationPref, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIHelper.shutdownActivityIfNeeded(this);
    }

    /**
     * One preference screen, picked by the header's screen key.
     */
    public static class PreferencesFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            String screenKey = (getArguments() == null) ? null
                    : getArguments().getString(PreHoneycombPreferenceScreen.EXTRA_SCREEN_KEY);
            int screen = 0;
            for (int i = 0; i < PreHoneycombPreferenceScreen.keys.length; i++) {
                if (getString(PreHoneycombPreferenceScreen.keys[i]).equals(screenKey)) {
                    screen = PreHoneycombPreferenceScreen.screens[i];
                }
            }

            if (screen == 0) {
                throw new RuntimeException("Bad preference screen key");
            }

            addPreferencesFromResource(screen);

            if (screen == R.xml.rb_antispam_preferences) {
                PreHoneycombPreferenceScreen.initAntispamPreferences(getActivity(), getPreferenceScreen());
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            if (preference instanceof NotificationPreference) {
                ((HoneycombPreferenceScreen) getActivity()).selectedNotificationPref = (NotificationPreference) preference;
            }

            PreHoneycombPreferenceScreen.showLabsWarningIfNeeded(getActivity(), preference);

            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
