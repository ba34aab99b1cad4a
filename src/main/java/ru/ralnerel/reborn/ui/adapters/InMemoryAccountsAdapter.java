/*
 * Lists accounts held in memory, either as full account rows or, in spinner mode, as a compact
 * name-and-icon line for the closed spinner while the drop-down still uses full rows. refresh
 * replaces the list with the current one from the application's contact manager and redraws,
 * whereas setAccounts replaces it without a redraw. Item ids are the accounts' native handles,
 * reported as stable.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.controls.AccountsListItem;

public class InMemoryAccountsAdapter extends BaseAdapter {
    private List<AccountInfo> accounts = null;
    
    /**
     * Affects only getView; getDropDownView always builds full list rows.
     */
    private boolean isSpinner = false;
    
    public InMemoryAccountsAdapter(List<AccountInfo> accs) {
        accounts = accs;
    }
    
    public void setAccounts(List<AccountInfo> accs) {
        // Does not notify observers, so callers must call notifyDataSetChanged for the list to
        // redraw.
        accounts = accs;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public AccountInfo getItem(int position) {
        return accounts == null ? null : accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        AccountInfo item = getItem(position);
        // Falls back to 0 when no account is available.
        return item == null ? 0 : item.getNativeHandle();
    }
    
    public void setSpinner(boolean spinner) {
        this.isSpinner = spinner;
    }
    
    public void refresh() {
        accounts = QipRebornApplication.getContacts().getAccounts();
        notifyDataSetChanged();
    }
    
    /**
     * Linear scan returning the first position whose native handle matches, or -1 when none does;
     * it requires a non-null list.
     */
    public int findByHandle(int AccountHandle) {
        for(int i=0; i<accounts.size(); i++)
            if (accounts.get(i).getNativeHandle() == AccountHandle)
                return i;
        
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isSpinner ? getViewForSpinner(position, convertView, parent) 
                : getViewForList(position, convertView, parent);
        
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewForList(position, convertView, parent);
    }
    
    private View getViewForSpinner(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) convertView;
        if(v == null) {
            v = (TextView) View.inflate(parent.getContext(), android.R.layout.simple_spinner_item, null);
        }
        
        final AccountInfo item = getItem(position);
        v.setText(item.getDisplayedName());
        v.setCompoundDrawablesWithIntrinsicBounds(item.getActualIconResource(), 0, 0, 0);
        // Gap between the account icon on the left and its name, taken from a dimension resource.
        v.setCompoundDrawablePadding(parent.getResources().getDimensionPixelSize(R.dimen.rb_small_content_margin));
        v.setGravity(Gravity.CENTER_VERTICAL);
        return v;
    }

    private View getViewForList(int position, View convertView, ViewGroup parent) {
        AccountsListItem view = (AccountsListItem) convertView;
        if (view == null) {
            view = new AccountsListItem(parent.getContext());
        }
        
        final AccountInfo info = getItem(position);
        view.setAccountInfo(info);
        // Accounts that are not offline get the even-row background drawable and offline ones the
        // odd-row drawable, so the background follows status, not position.
        if (!info.getStatus().isOffline())
            view.setBackgroundResource(R.drawable.rb_even_account_states);
        else
            view.setBackgroundResource(R.drawable.rb_odd_account_states);
    
        return view;
    }

}
