/*
 * Hosts the metacontact editor. It reads a contact id from the launching intent, or from saved
 * state on recreation. On a fresh start it first checks that the contact or metacontact exists,
 * and finishes at once if it doesn't. It then places a MetacontactEditorFragment in the
 * fragment_info container, reusing any fragment the manager already holds.
 */
package ru.ralnerel.reborn.ui.activities;

import android.graphics.PixelFormat;
import android.os.Bundle;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.ui.BaseQipActivity;
import ru.ralnerel.reborn.ui.fragments.MetacontactEditorFragment;

public class MetacontactScreen extends BaseQipActivity {
    public static final String ACTION_EDIT_METACONTACT = "ru.ralnerel.reborn.activities.MetacontactScreen.ACTION_EDIT_METACONTACT";
    public static final String EXTRA_CONTACT_HANDLE = MetacontactScreen.class.getCanonicalName()
            + "EXTRA_ACTUAL_HANDLE";

    private MetacontactEditorFragment fragment;
    private int actualContactId = 0;
    private Contact loadedContact = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.rb_metacontact_editor);
        // Defaults to 0 when the extra is absent; on recreation this value is replaced by the one
        // written in onSaveInstanceState.
        actualContactId = getIntent().getIntExtra(EXTRA_CONTACT_HANDLE, 0);
        if (savedInstanceState == null) {
            if (!loadActualContact()) {
                finish();
                return;
            }
        } else {
            actualContactId = savedInstanceState.getInt(EXTRA_CONTACT_HANDLE);
        }

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when none is found.
        fragment = (MetacontactEditorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_info);
        if (fragment == null) {
            // The flag is true only when the activity is being recreated from saved state.
            fragment = MetacontactEditorFragment.newInstance(actualContactId, savedInstanceState == null ? false : true);

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_info, fragment).commit();
        }
    }

    private boolean loadActualContact() {
        // The result is kept only to test it for null; false makes onCreate finish without adding
        // a fragment.
        loadedContact = QipRebornApplication.getContacts().getContactOrMetacontact(actualContactId, false);
        if (loadedContact == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFinishing();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_CONTACT_HANDLE, actualContactId);
    }

}
