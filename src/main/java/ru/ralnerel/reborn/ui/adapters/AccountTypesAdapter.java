/*
 * Supplies a fixed list of ten account network types to a spinner-style widget, each entry pairing
 * a label, an icon resource and an AccountInfo.AccountTypes value. The closed view is drawn by
 * getView from a custom row whose radio button is checked only for the index last passed to
 * markChosedAccountType. The drop-down rows fall back to the ArrayAdapter default, which shows
 * each entry's toString text in the platform drop-down layout. Callers map a chosen position back
 * to its type through getItem(position).getType().
 */
package ru.ralnerel.reborn.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.AccountInfo;

public class AccountTypesAdapter extends ArrayAdapter<AccountTypesAdapter.AccountType> {

    /**
     * Position whose radio button is shown as checked. It starts at 0, the first entry, and is not
     * range-checked, so an index outside 0 to 9 leaves every row unchecked.
     */
    private int mLastSelectedAccountType = 0;

    public AccountTypesAdapter(Context c) {
        // The layout and text1 id are used only by the inherited drop-down rendering, because
        // getView below supplies its own layout. The array order fixes the positions that
        // markChosedAccountType and getItem refer to.
        super(c, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, new AccountType[] {
                new AccountType(c.getString(R.string.network_qip), R.drawable.jbrqip_stonline, AccountInfo.AccountTypes.QIP),
                new AccountType(c.getString(R.string.network_icq), R.drawable.icq_stonline, AccountInfo.AccountTypes.ICQ),
                new AccountType(c.getString(R.string.network_jabber), R.drawable.jbrxmpp_stonline, AccountInfo.AccountTypes.JABBER),
                new AccountType(c.getString(R.string.network_facebook), R.drawable.jbrfb_stonline, AccountInfo.AccountTypes.FACEBOOK),
                new AccountType(c.getString(R.string.network_vkontakte), R.drawable.jbrvk_stonline, AccountInfo.AccountTypes.VKONTAKTE),
                new AccountType(c.getString(R.string.network_yandex), R.drawable.jbryandex_stonline, AccountInfo.AccountTypes.YANDEX),
                new AccountType(c.getString(R.string.network_livejournal), R.drawable.jbrlj_stonline, AccountInfo.AccountTypes.LIVEJOURNAL),
                new AccountType(c.getString(R.string.network_mailru), R.drawable.mra_stonline, AccountInfo.AccountTypes.MRA),
                new AccountType(c.getString(R.string.network_twitter), R.drawable.twitter_stonline, AccountInfo.AccountTypes.TWITTER),
                new AccountType(c.getString(R.string.network_gtalk), R.drawable.jbrgoogle_stonline, AccountInfo.AccountTypes.GOOGLE),
        });
    }
    
    /**
     * Records the checked position and triggers a redraw so the radio mark moves to the new row.
     */
    public final void markChosedAccountType(int index) {
        mLastSelectedAccountType = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View layout;
        
        // Reuses a recycled row when the list offers one, so only a fresh row is inflated.
        if (convertView != null) 
            layout = convertView;
        else 
            layout = View.inflate(getContext(), R.layout.rb_account_type_list_item, null);
        
        final ImageView acount_icon = (ImageView) layout.findViewById(R.id.account_type_icon);
        final TextView account_label = (TextView) layout.findViewById(R.id.account_type_label);
        final RadioButton account_mark = (RadioButton) layout.findViewById(R.id.account_type_radio);
        
        // Set on every bind, including recycled rows, so a reused view never keeps a stale check.
        account_mark.setChecked(position == mLastSelectedAccountType);
        final AccountType cType = getItem(position);
        acount_icon.setImageResource(cType.drawableId);
        account_label.setText(cType.name);
        
        return layout;
    }
    
    public static class AccountType {
        protected String name;
        protected int drawableId;
        protected AccountInfo.AccountTypes type;
        
        public AccountType(String name, int dId, AccountInfo.AccountTypes type) {
            this.name = name;
            this.drawableId = dId;
            this.type = type;
        }
        
        /**
         * The returned text is what the inherited drop-down view displays for this entry.
         */
        @Override
        public String toString() {
            return name;
        }
        
        public AccountInfo.AccountTypes getType() {
            return type;
        }
    }
}
