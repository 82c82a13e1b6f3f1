/*
 * Each put writes through apply(), which updates the in-memory map at once and saves to disk
 * later, so a get that follows already sees the value. Objects are kept as Gson JSON strings and
 * read back by class.
 */
package com.galvevan.ics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// A thin layer over the app's default SharedPreferences, which PrefSettingAcitivity writes too.
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private TinyDB(Context context) {
        // Using the application context means a TinyDB that is held on to does not pin an
        // activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Returns a new wrapper on each call, but every wrapper uses the same default preferences.
     */
    public static TinyDB getInstance(Context context) {
        return new TinyDB(context);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key and a stored 0 both read as 0.
        return preferences.getInt(key, 0);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putObject(String key, Object value) {
        putString(key, gson.toJson(value));
    }

    public <T> T getObject(String key, Class<T> classOfT) {
        return gson.fromJson(getString(key), classOfT);
    }

    public <T> ArrayList<T> getListObject(String key, Class<T> classOfT) {
        // Building the ArrayList<T> type lets Gson create T elements instead of maps. A missing
        // key parses to null, which is returned as an empty list.
        ArrayList<T> list = gson.fromJson(getString(key), TypeToken.getParameterized(ArrayList.class, classOfT).getType());
        return list == null ? new ArrayList<T>() : list;
    }
}
