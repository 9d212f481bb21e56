/*
 * Returns a stable id for this install: the first call generates one and stores it in private
 * preferences, and later calls read it back.
 */
package com.gardevex.commons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id per install: made on first use and kept in the app's preferences across launches.
 */
public class UuidManager {
    private static final String PREFS = "toydog_uuid";
    private static final String KEY = "uuid";

    /**
     * Synchronized so two first calls cannot each generate and store a different id. Dashes are
     * stripped, so the 36-character UUID text becomes 32 hex characters.
     */
    public static synchronized String fetchUUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}
