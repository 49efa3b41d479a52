/*
 * Applies the language code stored under "language" in the default shared preferences to the
 * context's resources. applyLanguage compares that code with getLanguage's current one, updates
 * the resources' configuration in place only when they differ, and returns it. If they match,
 * nothing is stored, or an exception occurs, it returns null.
 */
package com.braromex.weather.thoitiet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

	/**
	 * Áp dụng ngôn ngữ đã chọn trong cài đặt
	 * 
	 * @return Configuration mới, hoặc null nếu không thay đổi
	 */
	@SuppressLint("NewApi")
	public static Configuration applyLanguage(Context context) {
		Configuration config = null;
		try {
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration current = res.getConfiguration();
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String lang = preferences.getString("language", null);
			// With nothing stored, lang is null, equals(null) is false, and the null test then
			// skips the update. With current "en" and stored "vi", the resources are updated; with
			// stored "en", null is returned.
			if (!getLanguage(context).equals(lang) && lang != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					current.setLocale(new Locale(lang));
				} else {
					current.locale = new Locale(lang);
				}
				res.updateConfiguration(current, dm);
				config = current;
			}
		} catch (Exception e) {
			// ignore Exception
		}
		return config;
	}

	public static String getLanguage(Context context) {
		String lang = "";
		try {
			Resources res = context.getResources();
			Configuration config = res.getConfiguration();
			// Yields a code such as "vi", or "" if reading the configuration throws.
			lang = config.locale.getLanguage();
		} catch (Exception e) {
			// ignore Exception
		}
		return lang;
	}

}
