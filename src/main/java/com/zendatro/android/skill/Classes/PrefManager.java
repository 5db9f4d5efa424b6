/*
 * Wraps one private SharedPreferences file holding the server domain, login token, mobile number,
 * cached home data as JSON and a first-register flag. Some methods also update PV: getDomain sets
 * PV.URL and setToken sets PV.token. logout clears token, mobile and home from storage and resets
 * PV.token and PV.home. Writes use apply, so they reach disk asynchronously.
 */
package com.zendatro.android.skill.Classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zendatro.android.skill.entities.HomeDataEntity;

public class PrefManager {

    private static final String PREF_NAME = "skill_pref";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_HOME = "home";
    private static final String KEY_FIRST_REGISTER = "first_register";

    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getDomain() {
        // Reading the domain also stores it in PV.URL, using PV.defaultDomain when none is saved.
        PV.URL = pref.getString(KEY_DOMAIN, PV.defaultDomain());
        return PV.URL;
    }

    public void setDomain(String domain) {
        pref.edit().putString(KEY_DOMAIN, domain).apply();
    }

    public String getToken() {
        return pref.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        // A null token is kept and stored as "", so getToken returns an empty string rather than
        // null.
        PV.token = token == null ? "" : token;
        pref.edit().putString(KEY_TOKEN, PV.token).apply();
    }

    public String getMobile() {
        return pref.getString(KEY_MOBILE, "");
    }

    public void setmobile(String mobile) {
        pref.edit().putString(KEY_MOBILE, mobile).apply();
    }

    /**
     * Returns null when nothing is saved or the JSON cannot be parsed.
     */
    public HomeDataEntity getHome() {
        String json = pref.getString(KEY_HOME, null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, HomeDataEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setHome() {
        // Serialises the current PV.home, so that value must be set before this call.
        pref.edit().putString(KEY_HOME, new Gson().toJson(PV.home)).apply();
    }

    public boolean getFirstRegister() {
        // Defaults to true until setFirstRegister stores a value.
        return pref.getBoolean(KEY_FIRST_REGISTER, true);
    }

    public void setFirstRegister(boolean first) {
        pref.edit().putBoolean(KEY_FIRST_REGISTER, first).apply();
    }

    public void logout() {
        // The domain and the first-register flag survive logout.
        pref.edit().remove(KEY_TOKEN).remove(KEY_MOBILE).remove(KEY_HOME).apply();
        PV.token = "";
        PV.home = new HomeDataEntity();
    }
}
