package com.brareto.shameldelegate.Pereferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareto.shameldelegate.models.UserModel;
import com.google.gson.Gson;

/**
 * The signed-in session: user data (as Gson JSON), login status, device id and notification
 * status, kept in SharedPreferences. Java, so callers may use both the property and the
 * getter/setter forms.
 */
public class SharedPrefManager {
    private static final String PREF_NAME = "shamel_delegate_session";
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_LOGIN_STATUS = "login_status";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_NOTIFICATION_STATUS = "notification_status";

    private final SharedPreferences mSharedPreferences;

    public SharedPrefManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public UserModel getUserData() {
        // Null when no user has been saved, since Gson returns null for null JSON; saving null
        // stores "null", which also reads back as null.
        return new Gson().fromJson(mSharedPreferences.getString(KEY_USER_DATA, null), UserModel.class);
    }

    public void setUserData(UserModel userData) {
        // A new Gson is made per call, and the whole model is rewritten each time.
        mSharedPreferences.edit().putString(KEY_USER_DATA, new Gson().toJson(userData)).apply();
    }

    public boolean getLoginStatus() {
        // False until set, and again after logout.
        return mSharedPreferences.getBoolean(KEY_LOGIN_STATUS, false);
    }

    public void setLoginStatus(boolean loginStatus) {
        mSharedPreferences.edit().putBoolean(KEY_LOGIN_STATUS, loginStatus).apply();
    }

    public String getUserDeviceId() {
        // Null until set, and again after logout.
        return mSharedPreferences.getString(KEY_DEVICE_ID, null);
    }

    public void setUserDeviceId(String deviceId) {
        mSharedPreferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    // Defaults to true: nothing writes it before the home screen loads, and a push may come first.
    public Boolean getNotificationStatus() {
        return mSharedPreferences.getBoolean(KEY_NOTIFICATION_STATUS, true);
    }

    public void setNotificationStatus(boolean notificationStatus) {
        mSharedPreferences.edit().putBoolean(KEY_NOTIFICATION_STATUS, notificationStatus).apply();
    }

    // Clears the whole session; the app language is kept apart by LanguagePrefManager.
    public void logout() {
        // Also resets the notification status to its default of true and clears the device id.
        mSharedPreferences.edit().clear().apply();
    }
}
