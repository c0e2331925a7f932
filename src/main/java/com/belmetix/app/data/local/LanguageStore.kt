/*
 * Keeps the language choice as Compose state backed by private shared preferences: load copies the
 * stored flag in once, and set changes the state at once and saves it asynchronously.
 */
package com.belmetix.app.data.local

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object LanguageStore {
    private const val PREF_NAME = "belmetix_prefs"
    private const val KEY_LANG_EN = "isEnglish"

    private var initialized = false
    /** true = English, false (default) = the other language */
    val isEnglish: MutableState<Boolean> = mutableStateOf(false)

    fun load(context: Context) {
        // Later loads keep the in-memory value, which set already keeps in step with preferences.
        if (initialized) return
        val prefs = context.applicationContext
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        isEnglish.value = prefs.getBoolean(KEY_LANG_EN, false)
        initialized = true
    }

    fun set(context: Context, english: Boolean) {
        isEnglish.value = english
        context.applicationContext
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_LANG_EN, english).apply()
    }
}
