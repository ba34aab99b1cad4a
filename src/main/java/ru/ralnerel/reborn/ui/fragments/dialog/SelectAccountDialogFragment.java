/*
 * Shows a list of the accounts that support adding new contacts and opens SearchScreen for the one
 * picked, passing its handle. prepareAdapter filters the account list when the view is built. A
 * tap looks the account up again by the item id and goes on only when the account exists and is
 * not offline; otherwise it shows a toast and stays open.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.activities.SearchScreen;
import ru.ralnerel.reborn.ui.adapters.InMemoryAccountsAdapter;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.UIHelper;

public class SelectAccountDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = "select_account";

    private static final String KEY_THEME_ID = SelectAccountDialogFragment.class.getCanonicalName() + ".KEY_THEME_ID";


    private Button cancelButton = null;

    private ListView accountsList = null;

    /**
     * Holds only accounts for which isNewContactsSupported is true; stays null when there are no
     * accounts at all.
     */
    private InMemoryAccountsAdapter adapter = null;

    public static SelectAccountDialogFragment newInstance(Context localContext) {
        Bundle args = new Bundle();
        TypedValue outValue = new TypedValue();
        localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        args.putInt(KEY_THEME_ID, outValue.resourceId);
        SelectAccountDialogFragment df = new SelectAccountDialogFragment();
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window size is set in onStart because the dialog window exists by then; width comes from
        // UIHelper and height wraps the content.
        Window w = getDialog().getWindow();
        w.setGravity(Gravity.CENTER);
        int hLayout = UIHelper.getDialogWidthForScreen();
        w.setLayout(hLayout, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rb_select_account_dialog, null);
        cancelButton = (Button) v.findViewById(R.id.button_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        accountsList = (ListView) v.findViewById(R.id.list_accounts);
        prepareAdapter();
        // With no accounts the adapter is still null and the list shows no rows.
        accountsList.setAdapter(adapter);
        accountsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item id, cast to int, is used as the account handle, so the adapter's ids
                // must be account handles; the account is fetched again to read its current
                // status.
                AccountInfo account = QipRebornApplication.getContacts()
                                                          .getAccountInfo((int) id, false);
                // A missing account and an offline one both lead to the same not-connected toast,
                // and the dialog stays open.
                if (account != null && !account.getStatus().isOffline()) {
                    Intent runSearch = new Intent(getActivity(), SearchScreen.class);
                    runSearch.putExtra(SearchScreen.EXTRA_ACCOUNT_HANDLE, (int) id);
                    startActivity(runSearch);
                    // The qualified this refers to the fragment, not to the anonymous listener,
                    // which has no dismiss method.
                    SelectAccountDialogFragment.this.dismiss();
                } else {
                    ToastHelper.showLong(R.string.rb_error_account_not_connected);
                }
            }
        });

        return v;
    }

    /**
     * The filtered list is pre-sized to the full count; e.g. three accounts of which one supports
     * new contacts give an adapter with one row.
     */
    private void prepareAdapter() {
        List<AccountInfo> accounts = QipRebornApplication.getContacts().getAccounts();
        if (accounts.size() != 0) {
            ArrayList<AccountInfo> supported = new ArrayList<AccountInfo>(accounts.size());
            for (AccountInfo info : accounts) {
                if (info.isNewContactsSupported()) {
                    supported.add(info);
                }
            }
            adapter = new InMemoryAccountsAdapter(supported);
        }
    }

}
