/*
 * Rejects every username and every parameter with one fixed error resource and asks for no
 * keyboard input (TYPE_NULL). The inherited password check still accepts any non-empty password.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import ru.ralnerel.mobile.R;

public class AlwaysBadValidator extends AccountValidator {
	@Override
	public int getUsernameErrorCode(String user) {
		return R.string.rb_error_empty_validator;
	}

	@Override
	public int getParameterErrorCode(String key, String value) {
		return R.string.rb_error_empty_validator;
	}

	@Override
	public int getPreferedInputType() {
		return InputType.TYPE_NULL;
	}

}
