/*
 * Builds the list of supported languages from four string array resources read side by side, then
 * finds a language by long or short code, including the one matching the device locale.
 */
package com.fendenex.ungallery.model;

import android.content.Context;

import com.fendenex.ungallery.R;

import java.util.ArrayList;

public class LanguageManager {
	private ArrayList<Language> languages;

	private Context mContext;

	public LanguageManager(Context context) {
		mContext = context;

		languages = new ArrayList<Language>();
		String[] langArray = context.getResources().getStringArray(
				R.array.language_array);
		String[] langCodeArray = context.getResources().getStringArray(
				R.array.language_code_array);
		String[] langShortCodeArray = context.getResources().getStringArray(
				R.array.language_code2_array);
		String[] langHelloArray = context.getResources().getStringArray(
				R.array.language_hello_array);
		// The arrays are matched by position, so each of the other three must be at least as long
		// as the name array, or this loop throws.
		for (int i = 0; i < langArray.length; i++) {
			Language l = new Language();
			l.name = langArray[i];
			l.code = langCodeArray[i];
			l.shortCode = langShortCodeArray[i];
			l.hello = langHelloArray[i];
			languages.add(l);
		}
	}

	public ArrayList<Language> getLanguages() {
		return languages;
	}

	/**
	 * An out-of-range index gives null instead of an exception.
	 */
	public Language getLanguageAtIndex(int index) {
		try {
			return languages.get(index);
		} catch (Exception e) {
			return null;
		}
	}

	public int indexOfLanguage(String code) {
		for (Language l : languages) {
			if (l.code.equals(code) || l.shortCode.equals(code)) {
				return languages.indexOf(l);
			}
		}
		return -1;
	}

	public Language getCurrentLanguage() {
		String localeString = mContext.getApplicationContext().getResources().getConfiguration().locale
				.getISO3Language();
		int index = indexOfLanguage(localeString);
		// The locale gives a three-letter code such as "eng"; index 0 and no match (-1) both fall
		// back to the first language, and an empty list makes that fallback throw.
		if (index > 0 && index < languages.size()) {
			return languages.get(index);
		} else {
			return languages.get(0);
		}
	}
}
