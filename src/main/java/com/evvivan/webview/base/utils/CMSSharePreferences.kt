/*
 * Reads, writes and removes string values in one private preferences file. APIData and AMSUtils
 * keep the settings JSON, the search history, the credentials and the master token here.
 */
package com.evvivan.webview.base.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's string preferences, in one file. A key never stored reads as "0".
 */
object CMSSharePreferences {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("CMS_PREFERENCES", Context.MODE_PRIVATE)

    /**
     * Callers test for "0" to detect a missing key, so a stored "0" cannot be told apart from no
     * value.
     */
    fun getStringSharedPreferences(key: String, context: Context): String =
        prefs(context).getString(key, "0") ?: "0"

    fun saveStringSharedPreferences(value: String, key: String, context: Context) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun removeSharedPreferences(key: String, context: Context) {
        prefs(context).edit().remove(key).apply()
    }
}
