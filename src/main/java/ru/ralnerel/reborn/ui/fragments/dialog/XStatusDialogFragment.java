/*
 * Lets the user pick an extended status from an icon grid and then edit its title and description,
 * in a dialog whose ViewSwitcher holds the two steps. A grid tap, or Apply while the grid shows,
 * goes through showStatusStep2. That method either clears the status at once (position 0) or fills
 * the edit fields and flips to the edit child. Apply on the edit child hands the texts to
 * setXStatus. The chosen grid position, kept in choosedStatus, is also read as the XStatusCode
 * ordinal, and onSaveInstanceState, onCreateView and onActivityCreated carry position, step and
 * texts across recreation.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.XStatus;
import ru.ralnerel.reborn.ui.adapters.XStatusAdapter;
import ru.ralnerel.reborn.util.UIHelper;

public class XStatusDialogFragment extends DialogFragment{
	
	/**
	 * Each Bundle key is prefixed with the class's canonical name, so it cannot collide with other
	 * keys in the same bundles.
	 */
	private static final String KEY_ACCOUNT_ID = XStatusDialogFragment.class.getCanonicalName() + ".KEY_ACCOUNT_ID";
	private static final String KEY_CHOOSED_XSTATUS = XStatusDialogFragment.class.getCanonicalName() + ".KEY_CHOOSED_XSTATUS";
	private static final String KEY_CHOOSED_TITLE = XStatusDialogFragment.class.getCanonicalName() + ".KEY_CHOOSED_TITLE";
	private static final String KEY_CHOOSED_DESCRIPTION = XStatusDialogFragment.class.getCanonicalName() + ".KEY_CHOOSED_DESCRIPTION";
	private static final String KEY_THEME_ID = XStatusDialogFragment.class.getCanonicalName() + ".KEY_THEME_ID";
	private static final String KEY_EDIT_STEP = XStatusDialogFragment.class.getCanonicalName() + ".KEY_EDIT_STEP";
	
	private GridView gridStatuses = null;
	private Button cancel = null;
	private Button apply = null;
	private ViewSwitcher switcher = null;
	private EditText editStatus = null;
	private EditText editDescription = null;
	/**
	 * Zero means no particular account, and setXStatus then also updates the global status.
	 */
	private int accountId;
	private View layoutTexts = null;
	
	/**
	 * Grid position of the selected status, also used as an XStatusCode ordinal; 0 is the entry
	 * that clears the status instead of opening the edit step.
	 */
	private int choosedStatus = 0;
	
	public static XStatusDialogFragment newInstance(Context context, int accountId) {
		Bundle args = new Bundle();
		args.putInt(KEY_ACCOUNT_ID, accountId);
		TypedValue outValue = new TypedValue();
		// The dialog theme is resolved from the caller's theme attribute here, while a Context is
		// at hand, and stored as a resource id for onCreate to pass to setStyle.
		context.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
		args.putInt(KEY_THEME_ID, outValue.resourceId);
		XStatusDialogFragment fragment = new XStatusDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
		accountId = getArguments()!=null ? getArguments().getInt(KEY_ACCOUNT_ID) : 0;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The width comes from UIHelper for the current screen, and the height wraps the content,
		// so the dialog follows the size of whichever step is shown.
		Window w = getDialog().getWindow();
	    w.setGravity(Gravity.CENTER);
	    int hLayout = UIHelper.getDialogWidthForScreen();
	    w.setLayout(hLayout, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.rb_dialog_xstatus, null);
		layoutTexts = v.findViewById(R.id.layout_texts);
		gridStatuses = (GridView) v.findViewById(R.id.grid_xstatuses);
		// A blank selector keeps the grid from drawing its own highlight over a tapped icon.
		gridStatuses.setSelector(R.drawable.blank);
		gridStatuses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showStatusStep2(parent, position);
			}
		});
		switcher = (ViewSwitcher) v.findViewById(R.id.mode_switcher);
		editStatus = (EditText) v.findViewById(R.id.edit_title);
		editDescription = (EditText) v.findViewById(R.id.edit_description);
		cancel = (Button) v.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		apply = (Button) v.findViewById(R.id.button_okay);
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child 0 is the grid step, where Apply acts like tapping the currently chosen
				// icon; with choosedStatus 0 that clears the status and closes.
				if(switcher.getDisplayedChild()==0) {
					showStatusStep2(gridStatuses, choosedStatus);
				}
				else {
					String xsTitle = editStatus.getText().toString();
					String xsText = editDescription.getText().toString();
					setXStatus(choosedStatus, xsTitle, xsText);
					dismiss();
				}
			}
		});
		
		// A saved edit step reopens straight into the edit step, with no animation and the
		// grid hidden. The texts are restored in onActivityCreated.
		if(savedInstanceState!=null) {
			choosedStatus = savedInstanceState.getInt(KEY_CHOOSED_XSTATUS);
			if(choosedStatus!=0 && savedInstanceState.getBoolean(KEY_EDIT_STEP)) {
				switcher.setInAnimation(null);
				switcher.setAnimateFirstView(false);
				switcher.setDisplayedChild(1);
				gridStatuses.setVisibility(View.GONE);
				Drawable statusIcon = getResources().getDrawable(XStatus.XStatusCode.values()[choosedStatus].getDrawable());			
				editStatus.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null);				
			}
		}
		else {
			// A fresh dialog starts on the status the core reports, so Apply on the grid step
			// edits that one.
			choosedStatus = QipRebornApplication.getQipCore().getXStatus();
			// This listener is attached only on a fresh start; a restored edit step has its
			// in-animation removed.
			switcher.getInAnimation().setAnimationListener(new Animation.AnimationListener() {			
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					gridStatuses.setVisibility(View.GONE);
					// After the edit child has slid in, the grid is dropped and the switcher is
					// sized to the text fields plus its own padding. The window is then set to a
					// fixed 200 px height and back to WRAP_CONTENT, so its size is worked out
					// again for the smaller content.
					switcher.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutTexts.getHeight() + switcher.getPaddingTop() + switcher.getPaddingBottom()));
					Window w = getDialog().getWindow();
				    int hLayout = UIHelper.getDialogWidthForScreen();
				    w.setLayout(hLayout, 200);
				    w.setLayout(hLayout, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			});
		}			
		return v;
	}
	
	private void showStatusStep2(AdapterView<?> parent, int position) {
		if(position==0){
			setXStatus(0, "", "");
			dismiss();
		}
		else {		
			// The adapter's items are drawable resource ids, shown here as the title field's
			// leading icon.
			Drawable statusIcon = getResources().getDrawable(((Integer)parent.getAdapter().getItem(position)).intValue());			
			editStatus.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null);
			editStatus.setCompoundDrawablePadding(10);
			// Title and text are prefilled from what the core holds for that status position.
			editStatus.setText(QipRebornApplication.getQipCore().getXStatusTitle(position));
			editDescription.setText(QipRebornApplication.getQipCore().getXStatusText(position));			
			// This is 100 dp in pixels for this display, for example 200 px at density 2.0, and
			// the grid shrinks to this height while the edit child is shown.
			int smallH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
			gridStatuses.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallH));
			switcher.showNext();
			choosedStatus = position;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached only here, after onCreateView, and both grid taps and Apply on
		// the grid step read items from it.
		gridStatuses.setAdapter(new XStatusAdapter(getActivity()));
		if(savedInstanceState!=null) {
			choosedStatus = savedInstanceState.getInt(KEY_CHOOSED_XSTATUS);
			// On recreation the fields get the user's saved edits, not the core's stored texts.
			editStatus.setText(savedInstanceState.getString(KEY_CHOOSED_TITLE));
			editDescription.setText(savedInstanceState.getString(KEY_CHOOSED_DESCRIPTION));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Unless the edit step was shown, the grid step reappears after recreation.
		outState.putInt(KEY_CHOOSED_XSTATUS, choosedStatus);
		outState.putBoolean(KEY_EDIT_STEP, switcher.getDisplayedChild()==1);
		outState.putString(KEY_CHOOSED_TITLE, editStatus.getText().toString());
		outState.putString(KEY_CHOOSED_DESCRIPTION, editDescription.getText().toString());
	}

	private void setXStatus(int code, String title, String text) {
		QipRebornApplication
				.getQipCore()
				.setXStatus(code, title, text);
		// The core always gets the new status. Only with account id 0 is it also copied into the
		// global status, which looks up the XStatusCode by ordinal, and the accounts notified.
		if(accountId==0) {
			QipRebornApplication.getInstance().getGlobalStatus().setXStatus(XStatus.XStatusCode.values()[code]);
			QipRebornApplication.getInstance().getGlobalStatus().setStatusTitle(title);
			QipRebornApplication.getInstance().getGlobalStatus().setStatusText(text);
			QipRebornApplication.getContacts().notifyAccounts(100L);
		}
	}
}
