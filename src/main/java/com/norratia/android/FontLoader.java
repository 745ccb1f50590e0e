package com.norratia.android;

import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Swaps one of Typeface's built-in faces for a font from the assets, so every view using that
 * face (android:typeface="sans" for SANS_SERIF) draws with the font.
 */
public final class FontLoader {

	private FontLoader() {
	}

	/**
	 * A failure is logged and leaves the built-in face in place; the screens still work.
	 */
	public static void replaceFont(String staticTypefaceFieldName, String fontAssetName) {
		try {
			Typeface font = Typeface.createFromAsset(Norratia.applicationContext.getAssets(), fontAssetName);
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, font);
		} catch (Exception e) {
			Norratia.Logger.error("FontLoader", "Could not replace " + staticTypefaceFieldName
					+ " with " + fontAssetName + ": " + e);
		}
	}
}
