package com.belmetix.app.data.local

import android.content.Context

object CredentialStore {
    private const val PREF_NAME = "credentials"
    private const val KEY_USERNAME = "username"
    private const val KEY_PASSWORD = "password"

    /**
     * Either value is null if nothing was saved or after clear().
     */
    fun load(context: Context): Pair<String?, String?> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return Pair(
            prefs.getString(KEY_USERNAME, null),
            prefs.getString(KEY_PASSWORD, null)
        )
    }

    /**
     * Both keys go in one edit; apply() writes to disk asynchronously. The manifest allows no
     * backup, so the saved password stays out of backups.
     */
    fun save(context: Context, username: String, password: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_USERNAME, username)
            .putString(KEY_PASSWORD, password)
            .apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .clear()
            .apply()
    }
}
