/*
 * Rejects a text insertion outright when any inserted character is in a fixed set that includes
 * backslash, newline and carriage return.
 */
package com.privera.android.horque;

import android.text.InputFilter;
import android.text.Spanned;

class ForbiddenCharFilter implements InputFilter {
	final HorqueActivity.MessageHandler owner;
	
	ForbiddenCharFilter(HorqueActivity.MessageHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{							 
		for (int i = start; i < end; i++)
		{
			char c = source.charAt(i);
			if ((c == '\\') | (c == 0x22) | (c == 0x2022) | (c == 0xa5) | (c == 0xa3) | (c == 0x20ac) | (c == '\n') | (c == '\r')) {
				// An empty result drops the whole insertion, not just the offending character; the
				// null below keeps the source as typed.
				return "";
			}
		}
		return null;
	}
}
