/*
 * Row view for a contact list that inflates slate_contact into itself, finds its widgets once in
 * init, and fills them from a Contact in setFromContact. setFromContact reads the chatMode,
 * checkboxed, checked and useAvatar flags, so changing chatMode or useAvatar shows only after the
 * next setFromContact call. Avatars come from the application's avatar manager: a cached bitmap is
 * set at once, otherwise the manager is asked to assign one to the image view.
 */
package ru.ralnerel.reborn.ui.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.util.ContactsHelper;
import ru.ralnerel.reborn.util.DebugHelper;

public class ContactsListItem extends LinearLayout  {

	private TextView textUserName = null;
	private TextView textUserStatus = null;
	private ImageView imageStatusIcon = null;
	private ImageView imageStatusOverIcon = null;
	private ImageView imageXStatus = null;
	private AvatarImageView imageAvatar = null;

	private ImageView imageNotification = null;

	private CheckBox checkBox = null;

	private boolean chatMode = false;

	private boolean checkboxed = false;
	/**
	 * Only meaningful while checkboxed is true; isChecked reports false whenever the checkbox is
	 * hidden, whatever this field holds.
	 */
	private boolean checked = false;
	private boolean useAvatar = true;

	public ContactsListItem(Context context) {
		super(context);

		init();
	}

	public ContactsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public ContactsListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		// Load layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slate_contact, this);

		// Extract widgets
		textUserName = (TextView) findViewById(R.id.slate_item_txt_title);
		textUserStatus = (TextView) findViewById(R.id.slate_item_txt_state);
		imageStatusIcon = (ImageView) findViewById(R.id.slate_item_img_main);
		imageStatusOverIcon = (ImageView) findViewById(R.id.slate_item_img_over);
		imageAvatar = (AvatarImageView) findViewById(R.id.image_avatar);
		imageNotification = (ImageView) findViewById(R.id.slate_item_img_misc);
		imageXStatus = (ImageView) findViewById(R.id.image_xstatus);

		checkBox = (CheckBox) findViewById(R.id.check_selected);


		// Turns off the drawing cache and discards any cache that already exists, so the row is
		// always drawn directly.
		if (isDrawingCacheEnabled()) {
			DebugHelper.d("DrawingCache", "Disabling cache in " + getClass().getSimpleName());
			setDrawingCacheEnabled(false);
			destroyDrawingCache();
		}
	}

	@Override
    public void setBackgroundColor(int color) {
		// Requires the inflated layout to contain layout_contact_info; the colour is applied both
		// to that inner block and to this view itself.
		View layout = findViewById(R.id.layout_contact_info);
		layout.setBackgroundColor(color);
        super.setBackgroundColor(color);
    }

	@Override
	public void setBackgroundResource(int resid) {
		View layout = findViewById(R.id.layout_contact_info);
		layout.setBackgroundResource(resid);
		super.setBackgroundResource(resid);
	}

	public void setFromContact(Contact contact) {
		textUserName.setText(contact.getDisplayedName());

		// In list mode an empty status title hides the second line; in chat mode the line is
		// always shown, and it carries the contact's preview text instead of the status title.
		if (!chatMode && contact.getStatus().getStatusTitle().length() == 0) {
			textUserStatus.setVisibility(View.GONE);
		} else {
			textUserStatus.setVisibility(View.VISIBLE);
		}

		if (!chatMode) {
			textUserStatus.setText(contact.getStatus().getStatusTitle());
		} else {
			textUserStatus.setText(contact.getPreview());
		}

		if (checkboxed) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// Re-applies this item's stored checked flag, so the checkbox reflects the field rather
		// than anything about the contact.
		checkBox.setChecked(checked);

		imageStatusIcon.setImageResource(ContactsHelper.getContactIconResource(contact));

		int overStatus = ContactsHelper.getContactStatusOverIconResource(contact);

		// Zero means no overlay icon; the drawable is then cleared so no icon from an earlier bind
		// stays on screen.
		if (overStatus != 0) {
			imageStatusOverIcon.setImageResource(overStatus);
		} else {
			imageStatusOverIcon.setImageDrawable(null);
		}

		// Three cases: a non-empty avatar name loads that avatar, a null or empty name shows the
		// default avatar with the name cleared, and useAvatar false hides the view entirely.
		if (useAvatar && contact.getAvatar() != null && contact.getAvatar().length() > 0) {
			imageAvatar.setVisibility(View.VISIBLE);

			// The avatar name is recorded on the view before either branch supplies the bitmap.
			imageAvatar.setAvatarName(contact.getAvatar());

			Bitmap bmp = QipRebornApplication.getInstance().getAvatarManager().getCachedAvatar(contact.getAvatar());

			if (bmp != null) {
				imageAvatar.setImageBitmap(bmp, contact.getAvatar());
			} else {
				QipRebornApplication.getInstance().getAvatarManager().assignToImageView(contact.getAvatar(), imageAvatar);
			}
		} else if (useAvatar) {
			imageAvatar.setVisibility(View.VISIBLE);

			imageAvatar.setAvatarName(null);

			imageAvatar.setImageResource(R.drawable.default_avatar);

		} else {
			imageAvatar.setVisibility(View.GONE);
		}

		if (contact.getStatus().hasXStatus()) {
			imageXStatus.setVisibility(View.VISIBLE);
			imageXStatus.setImageResource(contact.getStatus().getXStatus().getDrawable());
		} else {
			imageXStatus.setVisibility(View.GONE);
		}

		// Shows the waiting-for-authorization icon when the contact has not authorized this user,
		// and clears it otherwise.
		if (!contact.isAuthorizedMe()) {
			imageNotification.setImageResource(R.drawable.ic_st_authwait);
		} else {
			imageNotification.setImageDrawable(null);
		}
	}

	public void setChatMode(boolean isChat) {
		chatMode = isChat;
	}

	public boolean isChecked() {
		return checkboxed && checked;
	}

	public void setChecked(boolean checked) {
		// Ignored while the checkbox is hidden, so the checked value stays whatever it was before.
		if (checkboxed) {
			this.checked = checked;
			this.checkBox.setChecked(checked);
		}
	}

	public boolean isCheckboxed() {
		return checkboxed;
	}

	public boolean isUseAvatar() {
		return useAvatar;
	}

	public void setUseAvatar(boolean useAvatar) {
		this.useAvatar = useAvatar;
	}

	public void setCheckboxed(boolean checkboxed) {
		this.checkboxed = checkboxed;
		// Unlike chatMode and useAvatar, this takes effect immediately, without waiting for
		// setFromContact.
		checkBox.setVisibility(checkboxed ? View.VISIBLE : View.GONE);
	}

}
