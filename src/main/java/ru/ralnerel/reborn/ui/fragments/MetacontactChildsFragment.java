/*
 * Shows the subcontacts of one metacontact in a frameless dialog and lets the user choose which
 * one acts as its real contact. newInstance stores the metacontact handle and the resolved dialog
 * theme in the arguments, and onCreate reads them back and applies the style. onActivityCreated
 * starts a loader whose ChildsLoader collects the subcontacts in the background. On completion the
 * list gets an adapter that marks the current real contact, and tapping a row sets that row's
 * handle as the real contact and dismisses the dialog.
 */
package ru.ralnerel.reborn.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.QipContactListManager;
import ru.ralnerel.reborn.ui.adapters.MetacontactChildsAdapter;
import ru.ralnerel.reborn.util.UIHelper;

public class MetacontactChildsFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<List<Contact>> {

    private static final String EXTRA_METACONTACT_HANDLE = "metacontact_handle";
    private static final String KEY_THEME_ID = "theme_id";
    public static final String TAG = "metacontact_childs";

    private int metacontactHandle = 0;
    private ListView listView = null;

    /**
     * The theme attribute is resolved against the caller's context before the fragment has one; if
     * it does not resolve to a resource, resourceId stays 0 and setStyle falls back to the default
     * theme.
     */
    public static MetacontactChildsFragment newInstance(Context localContext, int metaHandle) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_METACONTACT_HANDLE, metaHandle);
        TypedValue outValue = new TypedValue();
        localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        args.putInt(KEY_THEME_ID, outValue.resourceId);
        MetacontactChildsFragment mccf = new MetacontactChildsFragment();
        mccf.setArguments(args);
        return mccf;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the handle stays 0, so onCreateLoader creates no loader.
        if (getArguments() != null) {
            metacontactHandle = getArguments().getInt(EXTRA_METACONTACT_HANDLE, 0);
            setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
            setCancelable(true);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so
        // window sizing only happens for a dialog.
        if (getDialog() != null) {
            Window w = getDialog().getWindow();
            w.setGravity(Gravity.CENTER);
            int hLayout = UIHelper.getDialogWidthForScreen();
            w.setLayout(hLayout, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadChilds();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.childs_fragment, null);
        listView = (ListView) root.findViewById(R.id.list_childs);
        listView.setCacheColorHint(Color.argb(255, 231, 227, 222));
        listView.setSelector(R.drawable.rb_list_selector_states);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is taken as the subcontact handle; it is set as the metacontact's
                // real contact before the dialog closes.
                int handle = (int) id;
                QipRebornApplication.getQipCore().setRealContact(metacontactHandle, handle);
                dismiss();
            }
        });
        return root;
    }

    private void loadChilds() {
        // Loader id 0 is reused across recreation, so an existing loader reports its data again
        // instead of starting a new load.
        getLoaderManager().initLoader(0, null, this);

    }

    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        ChildsLoader loader = null;
        // Handle 0 means no metacontact was given, so no loader is created and null is returned.
        if (metacontactHandle != 0) {
            loader = new ChildsLoader(getActivity(), metacontactHandle);
            // ChildsLoader does not override onStartLoading, so without forceLoad the background
            // work would never start.
            loader.forceLoad();
        }
        return loader;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> result) {
        // The current real contact is read when the results arrive, so the adapter can mark that
        // row as selected.
        int selected = QipRebornApplication.getQipCore().resolveRealContact(metacontactHandle);
        // listView is still null if no view was created for this fragment.
        if (listView != null)
            listView.setAdapter(new MetacontactChildsAdapter(result, selected));
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<List<Contact>> loader) {
        // Detaches the adapter so the list drops its reference to the old results.
        if (listView != null)
            listView.setAdapter(null);
    }

    /**
     * Background loader for childs
     */
    private static class ChildsLoader extends AsyncTaskLoader<List<Contact>> {

        /**
         * Handle of the metacontact whose subcontacts are gathered.
         */
        private int contactHandle;

        /**
         * Constructs background childs loader
         * 
         * @param context
         * @param contactHandle
         */
        public ChildsLoader(Context context, int contactHandle) {
            super(context);
            this.contactHandle = contactHandle;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
         */
        @Override
        public List<Contact> loadInBackground() {
            // The native library describes the metacontact and exposes its subcontacts by index.
            NativeContactInfo info = new NativeContactInfo();
            info.describeContactByHandle(contactHandle);
            // Stays null when the metacontact has no subcontacts, and that null is what
            // onLoadFinished passes to the adapter.
            List<Contact> contacts = null;
            if (info.getSubcontactsCount() != 0) {
                // Capacity is the native count, though fewer contacts can be added when some are
                // skipped below.
                contacts = new ArrayList<Contact>(info.getSubcontactsCount());
                QipContactListManager manager = QipRebornApplication.getContacts();
                // walk through subcontact handles
                for (int i = 0; i < info.getSubcontactsCount(); i++) {
                    int subHandle = info.getSubcontactHandle(i);
                    Contact realContact = manager.getContact(subHandle, false);
                    // skip subcontacts that are no longer present in the contacts list
                    if (realContact != null)
                        contacts.add(realContact);
                }
            }
            return contacts;
        }

    }

}
