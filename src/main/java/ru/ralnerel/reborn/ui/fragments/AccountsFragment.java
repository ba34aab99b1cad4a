/*
 * Shows the account list together with buttons to add an account and to quit, plus selectors for
 * the global status and the extended status. A local broadcast receiver is registered in onResume
 * and unregistered in onPause. When the account list changes, it copies the core's extended status
 * into the application's global Status, refreshes the list adapter and redraws both selectors.
 * Tapping a row, or choosing the status item in its long-press menu, goes to openStatusDialog.
 * That method either handles one pending important UI event for the account or opens the status
 * dialog. An id of 0 means no account and is what the global status selector passes.
 */
package ru.ralnerel.reborn.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.QipContactListManager;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.data.XStatus;
import ru.ralnerel.reborn.ui.activities.MainScreen;
import ru.ralnerel.reborn.ui.activities.SearchScreen;
import ru.ralnerel.reborn.ui.adapters.InMemoryAccountsAdapter;
import ru.ralnerel.reborn.ui.controls.StatusSelector;
import ru.ralnerel.reborn.ui.controls.XStatusSelector;
import ru.ralnerel.reborn.ui.fragments.dialog.AddAccountDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.ModernStatusDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.WebDialog;
import ru.ralnerel.reborn.ui.fragments.dialog.XStatusDialogFragment;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.ImportantUIEventsManager;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.handlers.DeleteAccountDialogHandler;

public class AccountsFragment extends ListFragment {

    private Button addAccount	 = null;	
    private Button quitQip   	 = null;
    private StatusSelector globalStatus = null;
    private XStatusSelector xStatus = null;
    
    /**
     * Receives broadcasts only between onResume and onPause. The global Status is rewritten first
     * so that the selectors below read the new extended status.
     */
    private BroadcastReceiver changesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ru.ralnerel.reborn.QipRebornApplication.ACTION_ACCOUNTS_LIST_CHANGED")) {
                try {
                    // The code returned by the core indexes XStatusCode.values() directly. A code
                    // outside that enum's range throws, and the catch below swallows it, which
                    // skips the adapter refresh and the selector updates for that broadcast.
                    int statusCode = QipRebornApplication.getQipCore().getXStatus();
                    QipRebornApplication.getInstance().getGlobalStatus().setXStatus(XStatus.XStatusCode.values()[statusCode]);
                    QipRebornApplication.getInstance().getGlobalStatus().setStatusTitle(QipRebornApplication.getQipCore().getXStatusTitle(statusCode));
                    QipRebornApplication.getInstance().getGlobalStatus().setStatusText(QipRebornApplication.getQipCore().getXStatusText(statusCode));
                    // The list's adapter is replaced on every onResume, so it is read back from
                    // the ListView here rather than kept in a field.
                    InMemoryAccountsAdapter adapter = (InMemoryAccountsAdapter) getListView().getAdapter();
					if (adapter != null) adapter.refresh();
					AccountsFragment.this.globalStatus.setConnecting(QipRebornApplication.getInstance().getGlobalConnecting());
					AccountsFragment.this.globalStatus.setStatus(QipRebornApplication.getInstance().getGlobalStatus());
                    AccountsFragment.this.xStatus.setStatus(QipRebornApplication.getInstance().getGlobalStatus());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}; 
    
	private IntentFilter changesFilter = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated with no parent, so layout attributes on the layout's root are not applied
    	// against a container.
    	View view = inflater.inflate(R.layout.rb_accounts_fragment, null);
    	
    	addAccount = (Button) view.findViewById(R.id.button_add_account);
    	addAccount.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                // A new add-account dialog is created on every click.
                AddAccountDialogFragment aadf = AddAccountDialogFragment.newInstance(getActivity());
                aadf.show(getFragmentManager(), "add_account");
			}
		});
    	
        quitQip = (Button) view.findViewById(R.id.button_quit_qip);
        quitQip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainScreen) getActivity()).quitQip();	
			}
		});
        
        globalStatus = (StatusSelector) view.findViewById(R.id.selector_status);
        globalStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Passing 0 skips the account lookup, so the status dialog opens for the global
                // status and updates this selector when a status is picked.
                openStatusDialog(0);
			}
		});
        
        // Sets the initial state; onResume sets it again from the same application-wide Status.
        Status global = QipRebornApplication.getInstance().getGlobalStatus();
        globalStatus.setStatus(global);

        xStatus = (XStatusSelector) view.findViewById(R.id.selector_xstatus);
        xStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openXStatusDialog(0);
            }
        });
    	return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Builds a menu for each long press; the adapter item id of the pressed row is used as the
    	// account id in every handler below.
    	getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				MenuItem status = menu.add(R.string.rb_menu_account_status);
				
				final int accId = (int) info.id;
				// The lookup may return null, in which case the menu has no header and no delete
				// item.
				final AccountInfo accInfo = QipRebornApplication.getContacts().getAccountInfo(accId, false);
				if (accInfo != null) {
					menu.setHeaderTitle(accInfo.getDisplayedName());
					menu.setHeaderIcon(accInfo.getActualIconResource());
				}
				status.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
                        openStatusDialog(accId);
						return true;
					}
				});
				
				MenuItem editAccount = menu.add(R.string.rb_menu_account_edit);
				editAccount.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Fetches the account again at click time rather than reusing accInfo, so
						// changes made after the menu opened are picked up.
						AccountInfo info = QipRebornApplication.getContacts().getAccountInfo(accId, false);
						BaseAccountSettingsFragment settings = info.createSettingsFragment(getActivity());
						// createSettingsFragment may return null, and then nothing is shown.
						if (settings != null) {
						    settings.show(getFragmentManager(), "account_settings");
                        }
						return true;
					}
				});
				
				if (accInfo != null && !accInfo.isLocked()){
					MenuItem deleteAccount = menu.add(R.string.rb_menu_account_delete);
					deleteAccount.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {

                            // Deletion happens only when DeleteAccountDialogHandler receives the
                            // dialog's result for this account id.
                            QipAlertDialogFragment confirm = QipAlertDialogFragment.newInstance(
                                    0, R.string.rb_message_removing_account_confirmation);
							confirm.setResultHandler(new DeleteAccountDialogHandler(accId));
							confirm.setPositiveText(R.string.rb_button_delete);
							confirm.setNegativeText(R.string.rb_button_cancel);
							confirm.show(getFragmentManager(), "delete_account_confirm");
							return true;
						}
					});
				}
				

				// The add-contact search item appears only when the core reports search support
				// for the account, the account is not busy, and its user status is not OFFLINE.
				if (QipRebornApplication.getQipCore().getAccountSupportSearch(accId)) {
					if (!accInfo.isBusy() && accInfo.getStatus().getUserStatus() != Status.UserStatus.OFFLINE) {
						MenuItem searchForContacts = menu.add(R.string.rb_menu_item_add_contact);
						searchForContacts.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								AccountInfo info = QipRebornApplication.getContacts().getAccountInfo(accId, false);
								Intent startSearch = new Intent(getActivity(), SearchScreen.class);
								// SearchScreen receives the account's native handle, not the list
								// id.
								startSearch.putExtra(SearchScreen.EXTRA_ACCOUNT_HANDLE, info.getNativeHandle());
								startActivity(startSearch);
								return true;
							}
						});
					}

                }
			}
    	});

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A row tap behaves the same as the status item in the context menu.
        openStatusDialog(id);
    }


    @Override
	public void onPause() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		// Pairs with the registration in onResume, so no list-change broadcasts are handled while
		// the fragment is paused.
		lbm.unregisterReceiver(changesReceiver);
		super.onPause();
	}
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Builds a fresh adapter on each resume, so accounts changed while the fragment was paused
    	// are shown.
    	getListView().setAdapter(new InMemoryAccountsAdapter(QipRebornApplication.getContacts().getAccounts()));
    	SettingsHelper settings = new SettingsHelper(getActivity());
    	// Button visibility is read from settings on every resume, so a changed preference takes
    	// effect when returning to this screen.
    	addAccount.setVisibility(settings.isShowAddButton() ? View.VISIBLE : View.GONE);
    	quitQip.setVisibility(settings.isShowQuitButton() ? View.VISIBLE : View.GONE);
    	changesFilter = new IntentFilter();
    	changesFilter.addAction("ru.ralnerel.reborn.QipRebornApplication.ACTION_ACCOUNTS_LIST_CHANGED");
    	LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
    	lbm.registerReceiver(changesReceiver, changesFilter);
    	// Resyncs the selectors, because broadcasts sent while the fragment was paused were
    	// missed.
    	globalStatus.setStatus(QipRebornApplication.getInstance().getGlobalStatus());
    	globalStatus.setConnecting(QipRebornApplication.getInstance().getGlobalConnecting());
        xStatus.setStatus(QipRebornApplication.getInstance().getGlobalStatus());
    }
    /**
     * For an account with pending important events, handles at most one event per call instead of
     * opening the status dialog. Afterwards it recomputes the account's event flag and asks for
     * account and event notifications. Events of any type other than the two URL types open
     * nothing.
     */
    private void openStatusDialog(final long id) {

        AccountInfo info = null;
        if (id != 0) {
            info = QipRebornApplication.getContacts().getAccountInfo((int)id);
        }
        if (info != null && info.hasImportantEvents()) {
            // The event may be null; the event flag is still recomputed below.
            ImportantUIEventsManager.UIEvent event = QipRebornApplication.getInstance().getUiEventsManager().getNextEvent(info.getNativeHandle());
            if (event != null) {
                DebugHelper.d("Event", "Handling important event...");
                if (event.getEventType().equals(ImportantUIEventsManager.UIEvent.Type.OPEN_URL)) {
                    String url = (String) event.getEventData();
                    DebugHelper.d("Event", "Important event of type URI (" + url+ "...");
                    // Opens the URL through a system chooser that has no title.
                    Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
                    startActivity(chooser);
                } else if (event.getEventType().equals(ImportantUIEventsManager.UIEvent.Type.OPEN_URL_DIALOG)) {
                    String url = (String) event.getEventData();
                    DebugHelper.d("Event", "Important event of type URI DIALOG (" + url+ "...");
                    // The web dialog receives the account id narrowed to int.
                    WebDialog wd = WebDialog.newInstance(getActivity(), url, (int)id);
                    wd.show(getFragmentManager(), "web_dialog");

                }
            }
            // The flag is recomputed from the events manager, so the account stays marked while
            // any events remain for its native handle.
            info.setImportantEvents(QipRebornApplication.getInstance().getUiEventsManager().hasEvents(info.getNativeHandle()));
            QipRebornApplication.getContacts().notifyAccounts(QipContactListManager.VERY_SHORT_NOTIFY_INTERVAL);
            QipRebornApplication.getInstance().getUiEventsManager().notifyNewEvents();
        } else {
            // info is null for id 0 or for an unknown account. The listener is attached only for
            // id 0, so only the global selector is updated directly by the choice.
            final ModernStatusDialogFragment statusDialog = ModernStatusDialogFragment.newInstance(getActivity(), info);
            statusDialog.show(getFragmentManager(), "status");
            getListView().setSelected(false);
            if (id == 0) {
                statusDialog.setOnStatusSelectedListener(new ModernStatusDialogFragment.OnStatusSelectedListener() {
                    @Override
                    public void onStatusSelected(Status status) {
                        globalStatus.setStatus(status);
                    }
                });
            }
        }
    }

    private void openXStatusDialog(int accountId) {
        // The dialog tag is fixed, so all extended-status dialogs share the same fragment tag.
        XStatusDialogFragment dlg = XStatusDialogFragment.newInstance(getActivity(), accountId);
        dlg.show(getFragmentManager(), "XSTATUS_DIALOG");
    }

}
