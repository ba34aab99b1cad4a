/*
 * Shows the actions available for one contact as a row of icon-only views. Each ACTION_ constant
 * doubles as an index into MAP_IMAGES and MAP_TEXTS, and the constructor computes the per-contact
 * action list once through detectPossibleActions. getItem and getItemId both return the action
 * constant rather than the position, so a click handler can compare the id directly against the
 * ACTION_ values.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.Contact;

public class ContactActionsAdapter extends BaseAdapter {
    public static final int ACTION_DELETE = 0;
    public static final int ACTION_AUTH = 1;
    public static final int ACTION_REJECT = 2;
    public static final int ACTION_RENAME = 3;
    public static final int ACTION_PRIVACY = 4;
    public static final int ACTION_META = 5;
    public static final int ACTION_MOVE = 6;
    
    /**
     * Indexed by ACTION_ value, so its order must match the constants 0 to 6; the same holds for
     * MAP_TEXTS.
     */
    private static final int[] MAP_IMAGES = new int[] {
        R.drawable.rb_contact_delete,
        R.drawable.rb_contact_auth,
        R.drawable.rb_contact_reject,
        R.drawable.rb_contact_rename,
        R.drawable.rb_contact_privacy,
        R.drawable.rb_contact_meta,
        R.drawable.rb_contact_move
    };
    
    private static final int[] MAP_TEXTS = new int[] { 
        R.string.rb_action_delete, 
        R.string.rb_action_auth, 
        R.string.rb_action_reject, 
        R.string.rb_action_rename,
        R.string.rb_action_privacy,
        R.string.rb_action_meta,
        R.string.rb_action_move
    };


    /**
     * Null when the contact is null, which getCount reports as zero items.
     */
    private Integer[] possibleActions = null;
    private Contact contact;
    
    public ContactActionsAdapter(Contact contact) {
        this.contact = contact;
        detectPossibleActions();
    }
    
    @Override
    public int getCount() {
        return possibleActions == null? 0 : possibleActions.length;
    }

    @Override
    public Object getItem(int position) {
        return possibleActions[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the action constant; with a non-null contact, position 0 yields ACTION_RENAME,
        // which is 3.
        return possibleActions[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view;
        
        
        if (convertView != null) {
            view = (ImageView) convertView;
        }
        else {
            view = new ImageView(parent.getContext());
        }
        
        view.setImageResource(MAP_IMAGES[possibleActions[position]]);
        // The label text is set only as a content description, giving accessibility services a
        // name for the otherwise textless icon.
        view.setContentDescription(parent.getContext().getString(MAP_TEXTS[possibleActions[position]]));
        int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.rb_list_items_padding);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
    
    
    /**
     * For any non-null contact the list always has five entries in this order: rename, move,
     * delete, metacontact, then reject when the user added the contact or auth otherwise.
     * ACTION_PRIVACY is never added here, so its icon and text are not shown.
     */
    private void detectPossibleActions() {
        if (contact == null)
            possibleActions = null;
        else {
            // 0 - delete
            // 1 - auth
            // 2 - reject
            // 3 - rename
            // 4 - privacy
            // 5 - metacontact
            // 6 - move
            final ArrayList<Integer> list = new ArrayList<Integer>();
            list.add(ACTION_RENAME);
            list.add(ACTION_MOVE);
            list.add(ACTION_DELETE);
            list.add(ACTION_META);
            
            if (contact.isAddedByUser())
                list.add(ACTION_REJECT);
            else
                list.add(ACTION_AUTH);
            
            // Copies the list into an array, which getView indexes twice per row.
            possibleActions = new Integer[list.size()];
            for(int i=0; i<list.size(); i++)
                possibleActions[i] = list.get(i);
        }
    }
}
