// Stand-in for Firebase instance id (firebase-iid), whose token comes from Google Play services: the token is a UUID made
// on the device the first time and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareto.shameldelegate.App.AppController;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "firebase_instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    // No FirebaseApp is initialised here (the app has no google-services values), so the app's own Application gives the
    // Context.
    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = AppController.Companion.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        // The Task is already complete when returned, unlike Firebase, which completes it later.
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
