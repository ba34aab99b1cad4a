/*
 * Dialog that lets the user pick a status for one account or, when no account is given, the global
 * status. The factory stores the account's native handle (0 for none) and the dialog theme.
 * onCreateView builds a ModernStatusListAdapter, preselects the current status and sets the title.
 * Tapping a row marks it, sends the chosen status to the service binder of the hosting activity,
 * notifies the optional listener and closes the dialog.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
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
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.QipServiceClient;
import ru.ralnerel.reborn.ui.adapters.ModernStatusListAdapter;
import ru.ralnerel.reborn.util.UIHelper;

public class ModernStatusDialogFragment extends DialogFragment {
    /**
     * Receives the status that was just applied, after the service call.
     */
    public interface OnStatusSelectedListener {
        void onStatusSelected(Status status);
    }

    private static final String KEY_ACCOUNT_ID ="account_id";
    private static final String KEY_THEME_ID = "theme_id";

    /**
     * 0 stands for the global status.
     */
    private long accountId = 0;
    private OnStatusSelectedListener onStatusSelectedListener = null;

    private ListView statusesList = null;
    private ModernStatusListAdapter statusesAdapter = null;
    private TextView caption = null;
    private Button cancelButton = null;
    private AccountInfo info = null;

    public static ModernStatusDialogFragment newInstance(Context localContext, AccountInfo info) {
        TypedValue outValue = new TypedValue();
        localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        ModernStatusDialogFragment df = new ModernStatusDialogFragment();
        Bundle args = new Bundle();
        // A null info yields 0, which selects the global status.
        args.putLong(KEY_ACCOUNT_ID, info != null ? info.getNativeHandle() : 0);
        args.putInt(KEY_THEME_ID, outValue.resourceId);
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
        accountId = getArguments() != null ? getArguments().getLong(KEY_ACCOUNT_ID) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rb_dialog_change_status_grid, null);
        statusesList = (ListView) v.findViewById(R.id.scroll_statuses);
        if (accountId != 0) {           
            // The long handle is narrowed back to int for the lookup.
            info = QipRebornApplication.getContacts().getAccountInfo((int) accountId);           
            statusesAdapter = new ModernStatusListAdapter(v.getContext(), info);
        } else {
            info = null;
            statusesAdapter = new ModernStatusListAdapter(v.getContext(), null);
        }
        statusesList.setAdapter(statusesAdapter);
        statusesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked position must be set before applyStatus, which reads the adapter's
                // selected status.
                statusesAdapter.setCheckedPosition(position);
                applyStatus();
                dismiss();
            }
        });
        caption = (TextView)v.findViewById(R.id.label_dialog_title);
        if (info != null) {
            // Preselects the current status: the account's own, or else the application's global
            // status with a generic title.
            statusesAdapter.selectStatus(info.getStatus().getUserStatus());
            caption.setText(info.getDisplayedName());
        } else {
            Status global = QipRebornApplication.getInstance().getGlobalStatus();
            statusesAdapter.selectStatus(global.getUserStatus());
            caption.setText(R.string.misc_global_status_title);
        }
        cancelButton = (Button)v.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window w = getDialog().getWindow();
        w.setGravity(Gravity.CENTER);
        int  hLayout = UIHelper.getDialogWidthForScreen();
        w.setLayout(hLayout, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setOnStatusSelectedListener(OnStatusSelectedListener onStatusSelectedListener) {
        this.onStatusSelectedListener = onStatusSelectedListener;
    }

    /**
     * The hosting activity must implement QipServiceClient, or the cast fails.
     */
    private void applyStatus() {		
        Status choosedStatus = new Status(statusesAdapter.getSelectedStatus(), "");
        // Positive ids set that account's status; 0 or below sets the global status, as for a
        // dialog made without an account.
        if (accountId > 0) {    		
            ((QipServiceClient) getActivity()).getConnectedServiceBinder().
            setAccountStatus((int) accountId, choosedStatus);       	
        } else {
            ((QipServiceClient) getActivity()).getConnectedServiceBinder().
            setGlobalStatus(choosedStatus);
        	
        }
        if (onStatusSelectedListener != null) {
            onStatusSelectedListener.onStatusSelected(choosedStatus);
        }
    }
}
