/*
 * Renders one account row: the name, the connection or status text, the protocol icon, an optional
 * overlay icon and the avatar. Views are inflated once in the constructor, and each call to
 * setAccountInfo rebinds them, so one item can be reused for different accounts. The handle and
 * avatar key from the previous bind are kept so the avatar is reloaded only when the account or
 * its avatar changes.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;

public class AccountsListItem extends FrameLayout {
	private View rootView = null;
	private TextView title = null;
	private TextView status = null;
	private ImageView mainIcon = null;
	private AvatarImageView avatarIcon = null;
	private ImageView statusOverIcon = null;
	/**
	 * The avatar key last shown: null forces a reload, and an empty string means the bound account
	 * had no avatar.
	 */
	private String usedAvatarKey = null;
	/**
	 * Native handle of the account bound last time; a different handle resets the avatar state.
	 */
	private int usedAccountId = 0;

	public AccountsListItem(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set, the layout is added to this frame and the returned root is this
		// item itself.
		rootView = inflater.inflate(R.layout.rb_account_list_item, this, true);
		title = (TextView) rootView.findViewById(R.id.label_protocol_title);
		status = (TextView) rootView.findViewById(R.id.label_protocol_status);
		mainIcon = (ImageView) rootView.findViewById(R.id.image_protocol_icon);
		avatarIcon = (AvatarImageView) rootView.findViewById(R.id.image_avatar);
		statusOverIcon = (ImageView) rootView
				.findViewById(R.id.image_status_over_icon);
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		String displayName = accountInfo.getDisplayedName();
		int overIcon = accountInfo.getActualOverIconResource();

		// An overlay resource of 0 means no overlay; INVISIBLE keeps the icon's space in the
		// layout.
		if (overIcon == 0) {
			statusOverIcon.setVisibility(INVISIBLE);
		} else {
			statusOverIcon.setVisibility(VISIBLE);
			statusOverIcon.setImageResource(overIcon);
		}

		// When the item is reused for another account, the old avatar must not stay visible.
		// Clearing the key forces the avatar block below to run.
		if (usedAccountId != accountInfo.getNativeHandle()) {
			usedAvatarKey = null;
			avatarIcon.setImageDrawable(null);
			avatarIcon.setVisibility(GONE);
		}
		usedAccountId = accountInfo.getNativeHandle();

		// An empty display name falls back to the account's uin.
		if (displayName.length() == 0) {
			displayName = accountInfo.getUin();
		}

		title.setText(displayName);

		if (!accountInfo.getStatus().isOffline()) {
			title.setTextColor(getContext().getResources().getColor(
					R.color.account_title_normal_color));
		} else {
			title.setTextColor(getContext().getResources().getColor(
					R.color.account_title_offline_color));
		}

		// The status line shows the first case that holds: important events, then connecting, then
		// errors, then the plain status text.
		if (accountInfo.hasImportantEvents()) {
			String eventMsg = getContext().getString(
					R.string.misc_has_important_message);
			String formatted = getContext().getString(
					R.string.rb_important_message_html, eventMsg);
			status.setText(Html.fromHtml(formatted), TextView.BufferType.SPANNABLE);
			status.setVisibility(VISIBLE);
		} else if (accountInfo.isBusy()) {
			String connecting = getContext().getString(
					R.string.status_connecting);
			status.setText(connecting);
			status.setVisibility(VISIBLE);
		} else if (accountInfo.hasErrors()) {
			String errorMsg = accountInfo.getErrorMessage();
			// An empty error message is replaced only for bad credentials; otherwise it goes
			// into the format as an empty string.
			if (errorMsg == null || errorMsg.length() == 0) {
				if (accountInfo.isBadCredentials()) {
					errorMsg = getContext().getString(
							R.string.rb_error_bad_credentials);
				} else {
					errorMsg = "";
				}
			}
			final String format = getContext().getString(
					R.string.rb_error_message_html, errorMsg);
			status.setText(Html.fromHtml(format), TextView.BufferType.SPANNABLE);
			status.setVisibility(VISIBLE);
		} else {
			// A custom status title is shown as is; an empty one is replaced with the user
			// status's string resource.
			status.setText(accountInfo.getStatus().getStatusTitle());
			if (accountInfo.getStatus().getStatusTitle().length() == 0) {
				status.setText(accountInfo.getStatus().getUserStatus()
						.getStringResource());
				status.setVisibility(VISIBLE);
			} else {
				status.setVisibility(VISIBLE);
			}

		}

		mainIcon.setImageResource(accountInfo.getActualIconResource());
		// This runs only on the first bind or when the key differs. For example, rebinding the
		// same account with an unchanged avatar key skips the block and keeps the current image.
		if (usedAvatarKey == null
				|| !usedAvatarKey.equals(accountInfo.getAvatar())) {
			avatarIcon.setVisibility(GONE);
			if (accountInfo.getAvatar().length() > 0) {
				final Bitmap bmp = QipRebornApplication.getInstance()
						.getAvatarManager()
						.getCachedAvatar(accountInfo.getAvatar());
				final Animation animation = AnimationUtils.loadAnimation(
						getContext(), R.anim.rb_avatar_fade_in);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				// A cached bitmap is shown at once. Otherwise the fade-in animation is attached,
				// and the avatar manager is asked to fill the view.
				if (bmp != null) {
					avatarIcon.setVisibility(VISIBLE);
					avatarIcon.setImageBitmap(bmp);
				} else {
					avatarIcon.setAnimation(animation);
					QipRebornApplication.getInstance().getAvatarManager()
							.assignToImageView(accountInfo.getAvatar(),
									avatarIcon);
				}
				usedAvatarKey = accountInfo.getAvatar();
			} else {
				// Storing an empty key means an account without an avatar is not checked again
				// until its avatar key changes.
				usedAvatarKey = "";
			}
		}
	}
}
