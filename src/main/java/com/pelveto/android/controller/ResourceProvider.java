package com.pelveto.android.controller;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelveto.android.R;
import com.pelveto.android.AppLogTag;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Supplies localized strings, word types and flag bitmaps from the app resources, and keeps one
 * compiled MessageFormat per string resource id.
 */
public final class ResourceProvider {
	protected static final Class logTag = AppLogTag.class;

	private final Resources resources;

	private final Map formatCache = new HashMap();

	public ResourceProvider(Resources res) {
		resources = res;
		flagResources.put("flag_de", R.drawable.flag_de);
		flagResources.put("flag_en", R.drawable.flag_en);
		flagResources.put("flag_en_us", R.drawable.flag_en_us);
		flagResources.put("flag_es", R.drawable.flag_es);
		flagResources.put("flag_fr", R.drawable.flag_fr);
		flagResources.put("flag_nl", R.drawable.flag_nl);
		flagResources.put("flag_pt", R.drawable.flag_pt);
		flagResources.put("flag_pt_br", R.drawable.flag_pt_br);
	}

	/**
	 * Synchronized because the HashMap cache is not thread-safe. Each pattern is parsed only once
	 * per resource id and then reused.
	 */
	private synchronized MessageFormat getMessageFormat(int resourceId) {
		if (!formatCache.containsKey(Integer.valueOf(resourceId))) {
			final String string = resources.getString(resourceId);
			formatCache.put(Integer.valueOf(resourceId), new MessageFormat(string));
		}
		return (MessageFormat) formatCache.get(Integer.valueOf(resourceId));
	}

	/**
	 * Field initializers run before the constructor body, so this map already exists when the
	 * constructor fills it, even though it is declared further down.
	 */
	private final Map flagResources = new HashMap();

	public final Bitmap getFlagBitmap(Locale locale) {

		// if the language matches the default locale, prefer the default locale's country
		final Locale displayLocale = Locale.getDefault();
		// A locale with the same language as the default locale takes the default's country. For
		// example, "en" on an en_US device resolves to flag_en_us.
		if (locale.getLanguage().equals(displayLocale.getLanguage())) {
			locale = displayLocale;
		}

		// fetch the details from the locale
		final String language = locale.getLanguage();
		final String country = locale.getCountry();

		// create a list of all the permutations we will try
		final String[] langLocales;
		if (country == null || country.length() == 0) {
			langLocales = new String[] { language };
		} else {
			// Tries the most specific key first, then the language alone. For example, pt_BR tries
			// flag_pt_br, then flag_pt.
			langLocales = new String[] { String.format("%s_%s", language,
					country.toLowerCase()), language };
		}

		// see if we can get an image for any of those versions
		Integer resourceId = null;
		for (final String langLocale : langLocales) {
			final String key = String.format("flag_%s", langLocale);
			resourceId = (Integer) flagResources.get(key);
			if (resourceId != null) {
				break;
			}
		}

		// if we couldn't get an image stop here
		if (resourceId == null) {
			// Returns null when no flag key matches, such as for a language with no entry in the
			// map.
			return null;
		}

		return BitmapFactory.decodeResource(resources, resourceId.intValue());
	}

	public final String getWordType(int wordType) {

		final String[] strings = resources.getStringArray(R.array.wordTypes);
		// Index 0 is never returned. Only 1 to length-1 map to a name, and anything else gives
		// null.
		if (wordType > 0 && wordType < strings.length) {
			return strings[wordType];
		}

		return null;
	}

	/**
	 * Arguments follow MessageFormat syntax ({0}, {1}, ...), and single quotes in the resource
	 * string act as quoting. Synchronized because the cached MessageFormat is not thread-safe.
	 */
	public final synchronized String format(int resourceId, Object... arguments) {
		return getMessageFormat(resourceId).format(arguments);
	}
}
