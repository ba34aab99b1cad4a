/*
 * Dialog preference that picks an integer text size between min and max, using a seek bar and a
 * live preview text. The seek bar runs from 0 to max - min, so its progress is an offset from min,
 * and getSeekValue converts it back. Bounds and the default are read from XML attributes in the
 * constructor. The dialog views exist only between onPrepareDialogBuilder and onDialogClosed, and
 * the chosen size is persisted as an int only when the dialog is confirmed.
 */
package ru.ralnerel.reborn.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.ralnerel.mobile.R;

public class TextSizePreference extends DialogPreference{
	public static final String ATTRIBUTE_MIN = "min";
	public static final String ATTRIBUTE_MAX = "max";
	/**
	 * These are the values used when the XML omits max, min or defaultValue.
	 */
	protected int max = 50;
	protected int min = 5;
	protected int defValue = 16;

	protected SeekBar seek = null;
	protected TextView text = null;

	public TextSizePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		parseAttrs(attrs);
	}

	public TextSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		parseAttrs(attrs);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getSeekValue(){
		// Progress is an offset from min; for example, min 5 and progress 11 give 16. This only
		// works while the dialog is open, because seek is null otherwise.
		return seek.getProgress() + min;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		final View parent = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.text_size_dialog, null);
		seek = (SeekBar)parent.findViewById(R.id.seek_size);
		text = (TextView)parent.findViewById(R.id.text_preview);

		// The range becomes 0..max-min; with the defaults 5..50, that is 0..45.
		seek.setMax(max - min);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setPreview();
			}
		});

		// The persisted size, or defValue if none is stored, is converted to an offset. The
		// listener is already attached, so a change here updates the preview. The explicit
		// setPreview covers the case where the progress does not change.
		seek.setProgress(getPersistedInt(defValue) - min);
		setPreview();

		builder.setView(parent);

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult)
			persistInt(getSeekValue());

		// Detaches and drops the dialog views, so the inflated layout is not held between
		// showings.
		seek.setOnSeekBarChangeListener(null);
		seek = null;
		text = null;

		super.onDialogClosed(positiveResult);
	}

	private void parseAttrs(AttributeSet attrs) {
		// Attributes are matched by bare name, whatever their namespace.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals(ATTRIBUTE_MAX))
				setMax(attrs.getAttributeIntValue(i, 100));
			if (attrs.getAttributeName(i).equals(ATTRIBUTE_MIN))
				setMin(attrs.getAttributeIntValue(i, 0));
			if (attrs.getAttributeName(i).equals("defaultValue"))
				defValue = attrs.getAttributeIntValue(i, 0);
		}
	}

	protected void setPreview(){
		// The single-argument setTextSize treats the number as scaled pixels.
		text.setTextSize(getSeekValue());
	}
}
