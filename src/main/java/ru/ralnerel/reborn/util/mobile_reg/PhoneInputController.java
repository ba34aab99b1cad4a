package ru.ralnerel.reborn.util.mobile_reg;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Helper class for phone input
 * 
 */
public class PhoneInputController implements TextWatcher {

    /**
     * View
     */
    private EditText mInput;

    /**
     * Current country prefix
     */
    private String mCurrentPrefix;

    /**
     * Current country prefix length
     */
    private int mPrefixLen = 0;

    /**
     * Create
     * 
     * @param input view for process
     */
    public PhoneInputController(EditText input) {
        super();
        mCurrentPrefix = "";
        mInput = input;
        mInput.addTextChangedListener(this);
    }

    public final void setPrefix(String prefix) {
        mCurrentPrefix = prefix;
        mPrefixLen = mCurrentPrefix.length();
        if (!mInput.getText().toString().startsWith(mCurrentPrefix)) {
            mInput.setText(mCurrentPrefix);
            mInput.setSelection(mPrefixLen);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        // input shorter than prefix
        if (s.length() < mPrefixLen) {
            mInput.setText(mCurrentPrefix);
            mInput.setSelection(mPrefixLen);
            return;
        }

        // prefix changed
        else if (!s.subSequence(0, mPrefixLen).toString().equals(mCurrentPrefix)) {
            int start = mInput.getSelectionStart();
            // keep the cursor after the prefix
            if (start < mPrefixLen)
                start = mPrefixLen;
            mInput.setText(mCurrentPrefix + MobileRegUtils.formatPhone(s.toString().substring(mPrefixLen)));
            mInput.setSelection(start);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
