/*
 * Shows every contact group in a list inside a frameless, centered dialog and reports either the
 * chosen group or a cancel to a handler. The handler and a theme resource id go into the arguments
 * Bundle in newInstance, and the lifecycle methods read them back. onCreate applies the theme,
 * onStart sizes the window, and onCreateView builds the list and the cancel button. Each click
 * reads the handler from the arguments again before calling it.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.io.Serializable;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.adapters.GroupCandidatesAdapter;
import ru.ralnerel.reborn.util.UIHelper;

/** When implementing interface handler, don't forget that onCancel and onGroupSelected are called on UI thread */
public class SelectGroupDialogFragment extends DialogFragment {
	/**
	 * Both keys carry the canonical class name as a prefix, so they can't clash with other entries
	 * in the arguments Bundle.
	 */
	private static final String KEY_THEME_ID = SelectGroupDialogFragment.class.getCanonicalName() + ".KEY_THEME_ID";
	private static final String KEY_HANDLER = SelectGroupDialogFragment.class.getCanonicalName() + ".KEY_HANDLER";
	public static final String DIALOG_TAG = "select_group";
	
	/**
	 * Both views are assigned in onCreateView and stay null until then.
	 */
	private Button cancelButton = null;
	private ListView groupsList = null;
	
	/**
	 * The handler has to be Serializable because newInstance stores it in the arguments Bundle
	 * with putSerializable.
	 */
	public interface SelectGroupDialogHandler extends Serializable {
		public void onCancel(SelectGroupDialogFragment dialog);
		public void onGroupSelected(SelectGroupDialogFragment dialog, int id);
	}
	
	public static SelectGroupDialogFragment newInstance(Context context, SelectGroupDialogHandler handler) {
		SelectGroupDialogFragment df = new SelectGroupDialogFragment();
		
		TypedValue outValue = new TypedValue();
		// With resolveRefs set to true the attribute is followed to a final resource. If it can't
		// be resolved, resourceId stays 0, and setStyle then picks the default theme.
		context.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
		
		Bundle args = new Bundle();
		args.putInt(KEY_THEME_ID, outValue.resourceId);
		args.putSerializable(KEY_HANDLER, handler);
		df.setArguments(args);
		
		return df;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setStyle only takes effect before the dialog is created, so it is called here in
		// onCreate rather than later.
		setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The dialog's Window exists only once the dialog has been created, so the sizing happens
		// in onStart. The width comes from UIHelper and the height follows the content.
		Window w = getDialog().getWindow();
		w.setGravity(Gravity.CENTER);
		int hLayout = UIHelper.getDialogWidthForScreen();
		w.setLayout(hLayout, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rb_select_group_dialog, null);
		
		cancelButton = (Button) v.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler is not null-checked, so the fragment must come from newInstance with
				// a non-null handler.
				SelectGroupDialogHandler handler = (SelectGroupDialogHandler) getArguments().getSerializable(KEY_HANDLER);
				handler.onCancel(SelectGroupDialogFragment.this);
			}
		});
		groupsList = (ListView) v.findViewById(R.id.list_groups);
		// The adapter gets the group set once, when the view is created, and later changes to the
		// groups are not reloaded.
		GroupCandidatesAdapter adapter = new GroupCandidatesAdapter(QipRebornApplication.getContacts().getAllGroups());
		adapter.setViewsAsDropdown(true);
		groupsList.setAdapter(adapter);
		groupsList.setSelector(R.drawable.rb_list_selector_states);
		groupsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
				SelectGroupDialogHandler handler = (SelectGroupDialogHandler) getArguments().getSerializable(KEY_HANDLER);
				// The id is the adapter's item id narrowed to int, not the row position.
				handler.onGroupSelected(SelectGroupDialogFragment.this, (int)id);
			}
		});
		
		return v;
	}
}
