package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for avatars in recycled rows. It remembers which avatar it
 * currently wants, so a bitmap that is loaded late for an older avatar is
 * dropped.
 */
public class AvatarImageView extends ImageView {
	/**
	 * Key of the wanted avatar, or null when none is set (the default avatar,
	 * or a caller that never names one).
	 */
	private String avatarName = null;

	public AvatarImageView(Context context) {
		super(context);
	}

	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the key of the avatar this view should show.
	 * 
	 * @param name avatar key, or null when the default avatar is shown
	 */
	public void setAvatarName(String name) {
		avatarName = name;
	}

	/**
	 * Shows the bitmap if it belongs to the wanted avatar. With no name set
	 * any bitmap is taken, since some callers never set one.
	 * 
	 * @param bmp avatar bitmap
	 * @param avatarKey key the bitmap was loaded for
	 */
	public void setImageBitmap(Bitmap bmp, String avatarKey) {
		if (avatarName != null && !avatarName.equals(avatarKey)) {
			return;
		}
		setImageBitmap(bmp);
	}
}
