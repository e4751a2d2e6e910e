/*
 * The app's state lives in one private SharedPreferences file of strings. Objects are stored as
 * Gson JSON and read back through read, which returns null for a key never written. Writes use
 * apply, so later reads see the new value at once while the disk write happens in the background.
 * Wallet pages get one key per offset, so each page is cached on its own.
 */
package com.weldaza.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weldaza.app.server.GroupsBean;
import com.weldaza.app.server.PersonalDataBean;
import com.weldaza.app.server.UserData;

/**
 * The app's stored state: the auth token, the signed-in user, and the last wallet pages and groups
 * that the wallet shows when there is no connection.
 */
public class PreferenceUtils {

    private static final String AUTH_TOKEN = "auth_token";
    private static final String LOGIN_CREDENTIALS = "login_credentials";
    /**
     * The offset is appended to this prefix; offset 20 is stored under personal_data_20.
     */
    private static final String PERSONAL_DATA = "personal_data_";
    private static final String GROUP_DATA = "group_data";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("weldaza_preferences", Context.MODE_PRIVATE);
    }

    public void saveAuthToken(String token) {
        preferences.edit().putString(AUTH_TOKEN, token).apply();
    }

    public String getAuthToken() {
        return preferences.getString(AUTH_TOKEN, null);
    }

    public void saveLoginCredential(UserData userData) {
        preferences.edit().putString(LOGIN_CREDENTIALS, gson.toJson(userData)).apply();
    }

    /** Stores a signed-in user's answer as Home does: the auth token, then the user marked complete. */
    public void saveUser(UserData userData) {
        UserData.Result result = userData.result;
        // With a null result, String.valueOf stores the text null as the token, which
        // ValidationUtils.isEmptyFiled counts as missing.
        saveAuthToken(String.valueOf(result == null ? null : result.userApi));
        if (result != null) {
            // This sets the flag on the caller's own object before it is serialized, so both the
            // stored copy and the caller's object carry it.
            result.setComplete(true);
        }
        // The token is written before the user, each with its own apply.
        saveLoginCredential(userData);
    }

    public UserData getLoginCredentials() {
        return read(LOGIN_CREDENTIALS, UserData.class);
    }

    public void savePersonalData(PersonalDataBean data, int offset) {
        preferences.edit().putString(PERSONAL_DATA + offset, gson.toJson(data)).apply();
    }

    public PersonalDataBean getPersonalData(int offset) {
        return read(PERSONAL_DATA + offset, PersonalDataBean.class);
    }

    public void saveGroupDataData(GroupsBean data) {
        preferences.edit().putString(GROUP_DATA, gson.toJson(data)).apply();
    }

    public GroupsBean getGroupDataData() {
        return read(GROUP_DATA, GroupsBean.class);
    }

    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // Stored text that is not valid JSON makes Gson throw instead of returning null.
        return json == null ? null : gson.fromJson(json, type);
    }
}
