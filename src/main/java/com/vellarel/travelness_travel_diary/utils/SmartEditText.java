/*
 * Edit field that records, in keyboardHidden, that Back was pressed while the input method was
 * receiving keys.
 */
package com.vellarel.travelness_travel_diary.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class SmartEditText extends AppCompatEditText
{
	/**
	 * Set on Back and never reset in this class, so whoever reads it has to clear it.
	 */
	public boolean keyboardHidden = false;


	public SmartEditText (final Context context)
	{
		super (context);
	}

	public SmartEditText (Context context,
						  final AttributeSet attrs)
	{
		super (context, attrs);
	}

	@Override
	public boolean onKeyPreIme (int keyCode, KeyEvent event)
	{
		// onKeyPreIme sees Back before the input method uses it to close itself. Both the down and
		// the up event set the flag, and super keeps the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			keyboardHidden = true;
		return super.onKeyPreIme (keyCode, event);
	}
}
