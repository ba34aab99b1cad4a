/*
 * Dialog for moving a contact to another group. The factory stores the contact handle and the
 * dialog theme. onCreateView loads the contact, fills a spinner with the groups other than the
 * contact's current one, and wires the buttons. Okay hands the contact and the chosen group to
 * MoveContactTask and closes, unless the contact could not be found.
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
import android.widget.Button;
import android.widget.Spinner;

import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Group;
import ru.ralnerel.reborn.ui.adapters.GroupCandidatesAdapter;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.tasks.MoveContactTask;

public class MoveContactDialogFragment extends DialogFragment {


	public static final String DIALOG_TAG = "move_contact";

	private static final String EXTRA_CONTACT_HANDLE = MoveContactDialogFragment.class.
			getCanonicalName() +".EXTRA_CONTACT_HANDLE";
	private static final String KEY_THEME_ID = MoveContactDialogFragment.class.getCanonicalName() + ".KEY_THEME_ID";

	private Button okayButton = null;
	private Button cancelButton = null;
	private Spinner targetGroup = null;
	private Contact loadedContact = null;

	public static MoveContactDialogFragment newInstance(Context localContext, int contactHandle)
	{ 
		MoveContactDialogFragment df = new MoveContactDialogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_CONTACT_HANDLE, contactHandle);
		TypedValue outValue = new TypedValue();
		localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
		args.putInt(KEY_THEME_ID, outValue.resourceId);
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
		// Guarded because getDialog returns null when the fragment is not shown as a dialog.
		if (getDialog() != null) {
			Window w = getDialog().getWindow();
			w.setGravity(Gravity.CENTER);
			int  hLayout = UIHelper.getDialogWidthForScreen();
			w.setLayout(hLayout, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rb_move_contact_dialog, null);
		okayButton = (Button)v.findViewById(R.id.button_okay);
		cancelButton = (Button)v.findViewById(R.id.button_cancel);
		targetGroup = (Spinner)v.findViewById(R.id.spinner_group);
		List<Group> groups = QipRebornApplication.getContacts().getAllGroups();
		loadedContact = QipRebornApplication.getContacts().getMetaContact(getArguments().getInt(EXTRA_CONTACT_HANDLE), false);
		if (loadedContact != null) {
			// Only the first group with a matching handle is removed; the loop stops there.
			int excludeGroup = loadedContact.getGroupHandle();
			for (int i = 0; i < groups.size(); i++)
				if (groups.get(i).getNativeHandle() == excludeGroup) {
					groups.remove(i);
					break;
				}
		}
		// With no contact loaded, the full group list is offered.
		targetGroup.setAdapter(new GroupCandidatesAdapter(groups));
		okayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open when moveContact returns false.
				if (moveContact()) 
					dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle saved) {
		super.onActivityCreated(saved);
		// Looked up again once the activity exists, replacing the value read in onCreateView.
		loadedContact = QipRebornApplication.getContacts().
				getMetaContact(getArguments().getInt(EXTRA_CONTACT_HANDLE), false);
	}



	/**
	 * Returns false only when no contact is loaded, and logs it. A null selection or the contact's
	 * own group starts no move but still returns true, so the dialog closes.
	 */
	private boolean  moveContact() {
		boolean result = true;
		Group target = (Group)targetGroup.getSelectedItem();
		if (loadedContact == null) {
			DebugHelper.e(getClass().getSimpleName(), "No loaded contact found");
			result = false;
		}
		else if (target != null && target.getNativeHandle() != loadedContact.getGroupHandle()) {
			MoveContactTask.createAndExecute(loadedContact, target);
		}
		return result;
	}


}
