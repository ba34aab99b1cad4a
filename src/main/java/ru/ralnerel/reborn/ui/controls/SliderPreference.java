/*
 * Stores an int chosen on a SeekBar in a dialog preference. The constructors read max, min, plural
 * and defaultValue from the XML attributes. onPrepareDialogBuilder inflates the slider, shifts it
 * so progress 0 means min, and shows the persisted value. onDialogClosed persists the value on a
 * positive result and drops the views. setDescription renders the current value through a plural
 * string resource; it and getSeekValue need seek and text, which exist only while the dialog is
 * open.
 */
package ru.ralnerel.reborn.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seppius.i18n.plurals.PluralResources;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;

public class SliderPreference extends DialogPreference
{
	public static final String ATTRIBUTE_MAX = "max";
	public static final String ATTRIBUTE_MIN = "min";
	public static final String ATTRIBUTE_PLURAL = "plural";

	protected int max = 100;
	protected int min = 00;
	protected int defValue = 0;
	protected int plural = R.plurals.rb_minutes_count_mask;
	
	protected SeekBar seek = null;
	protected TextView text = null;
	
	public SliderPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parseAttrs(attrs);
	}

	public SliderPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		parseAttrs(attrs);
	}
	
	public int getMax()
	{
		return max;
	}

	public void setMax(int max)
	{
		this.max = max;
	}

	public int getMin()
	{
		return min;
	}

	public void setMin(int min)
	{
		this.min = min;
	}
	
	/**
	 * Adds min back to the bar's zero-based progress: with min 5 and max 60 the bar runs 0..55,
	 * and progress 10 reads as 15.
	 */
	public int getSeekValue()
	{
		return seek.getProgress() + min;
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		LayoutInflater inflater =
				(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View content = inflater.inflate(R.layout.rb_slider_dialog, null);
		
		seek = (SeekBar)content.findViewById(R.id.seek_slider);
		text = (TextView)content.findViewById(R.id.text_slider_value);
		
		// The bar spans 0..max-min, so readable values run from min to max.
		seek.setMax(max - min);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) { }
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				setDescription();
			}
		});
		
		// The stored value, or defValue when none is stored, is shifted down by min to match the
		// bar; with min 5, a stored 15 sets progress 10.
		seek.setProgress(getPersistedInt(defValue) - min);
		setDescription();
		
		builder.setView(content);
		
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult)
			persistInt(getSeekValue());
		
		// The listener is removed before text is cleared, so a later progress change cannot call
		// setDescription, which writes to text.
		seek.setOnSeekBarChangeListener(null);
		seek = null;
		
		text = null;
		
		super.onDialogClosed(positiveResult);
	}
	
	/**
	 * Attributes are matched by their name alone, whatever their namespace.
	 */
	private void parseAttrs(AttributeSet attrs)
	{
		for (int i = 0; i < attrs.getAttributeCount(); ++i)
		{
			if (attrs.getAttributeName(i).equals(ATTRIBUTE_MAX))
				setMax(attrs.getAttributeIntValue(i, 100));
			if (attrs.getAttributeName(i).equals(ATTRIBUTE_MIN))
				setMin(attrs.getAttributeIntValue(i, 0));
			if (attrs.getAttributeName(i).equals(ATTRIBUTE_PLURAL))
				plural = attrs.getAttributeResourceValue(i, R.plurals.rb_minutes_count_mask);
			if (attrs.getAttributeName(i).equals("defaultValue"))
				defValue = attrs.getAttributeIntValue(i, 0);
		}
	}
	
	protected void setDescription()
	{
		Context ctx = getContext();
		
		/*
		 * On old platforms plurals are resolved by the external library first
		 */
		String mask = null;

		// Below API 11 the external PluralResources is tried first; any Throwable it raises, or a
		// null result, falls through to the platform getQuantityString.
		if (Build.VERSION.SDK_INT < 11)
		{
			try
			{
				PluralResources pluralizer = new PluralResources(QipRebornApplication.getInstance().getResources());
				mask = pluralizer.getQuantityString(plural, getSeekValue(), getSeekValue());
			}
			catch (Throwable ex)
			{
				// falls back to the platform plurals below
			}
		}
		
		if (mask == null)
			mask = ctx.getResources().getQuantityString(plural, getSeekValue(), getSeekValue());
			
		text.setText(mask);
	}
}
