package com.brareto.shameldelegate.Pereferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app language ("ar" or "en"), kept in SharedPreferences apart from the session so that logout
 * keeps it. Java, so callers may use both the property and the getter/setter forms.
 */
public class LanguagePrefManager {
    private static final String PREF_NAME = "shamel_delegate_language";
    private static final String KEY_APP_LANGUAGE = "app_language";

    private final SharedPreferences mSharedPreferences;

    public LanguagePrefManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Until a language is chosen, the device's: Arabic if the device is Arabic, else English.
    public String getAppLanguage() {
        // Worked out on every call, so a change of device language shows here until a language is
        // saved.
        String deviceLanguage = "ar".equals(Locale.getDefault().getLanguage()) ? "ar" : "en";
        return mSharedPreferences.getString(KEY_APP_LANGUAGE, deviceLanguage);
    }

    public void setAppLanguage(String appLanguage) {
        // apply writes to disk in the background, but the next read already sees the new value;
        // screens already open keep the old locale until recreated.
        mSharedPreferences.edit().putString(KEY_APP_LANGUAGE, appLanguage).apply();
    }
}
