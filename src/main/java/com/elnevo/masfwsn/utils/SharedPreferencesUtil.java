package com.elnevo.masfwsn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnevo.masfwsn.App;

/**
 * 本地存储
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getPreferences(String fileName) {
        return App.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(String fileName, String key, String defValue) {
        return getPreferences(fileName).getString(key, defValue);
    }

    public static void putString(String fileName, String key, String value) {
        getPreferences(fileName).edit().putString(key, value).apply();
    }
}
