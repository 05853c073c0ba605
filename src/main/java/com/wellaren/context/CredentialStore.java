/*
 * Keeps the signed-in user name and id of each forum module in private shared preferences, keyed
 * by module id, so the main screen can restore a sign-in at start.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import lib.common.data.forum.ForumModule;

/**
 * The signed-in user's name and id for each forum module, kept across starts.
 */
public class CredentialStore {
    public final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModule module) {
        // Keys include the module id, so module 3 reads "user_name_3"; before any sign-in this
        // returns null.
        return preferences.getString("user_name_" + module.id, null);
    }

    public String getUserId(ForumModule module) {
        return preferences.getString("user_id_" + module.id, null);
    }

    public void save(ForumModule module, String userName, String userId) {
        // Both keys go in one edit, and apply writes them to disk asynchronously.
        preferences.edit().putString("user_name_" + module.id, userName).putString("user_id_" + module.id, userId).apply();
    }
}
