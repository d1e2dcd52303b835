package com.evvivan.webview.base.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import com.evvivan.webview.network.API

object AMSUtils {

    private const val TAG = "AMSUtils"

    fun showLogs(msg: String) {
        Log.d(TAG, msg)
    }

    fun showLogs(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun showException(e: Exception) {
        Log.e(TAG, e.toString(), e)
    }

    fun openLinkInCustomTab(context: Context, url: String) {
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
    }

    /**
     * The words shown for an app's website_technology: 1 WordPress, 2 WooCommerce, else Website.
     */
    fun getTechString(tech: Int): String = when (tech) {
        1 -> "WordPress"
        2 -> "WooCommerce"
        else -> "Website"
    }

    /**
     * Switches the app to other client credentials: stores them where MainApplication and the
     * splash read them, and drops the previous app's master token and settings.
     */
    fun changeAppSettings(clientId: String, clientSecret: String, context: Context) {
        context.getSharedPreferences("MY_NEW_PREFERENCES", Context.MODE_PRIVATE).edit()
            .putString("AMS_CLIENT_ID", clientId)
            .putString("AMS_CLIENT_SECRET", clientSecret)
            .apply()
        CMSSharePreferences.saveStringSharedPreferences(clientId, "client_id", context)
        CMSSharePreferences.saveStringSharedPreferences(clientSecret, "client_secret", context)
        CMSSharePreferences.removeSharedPreferences("masterToken", context)
        CMSSharePreferences.removeSharedPreferences("settingsData", context)
        API.AMS_CLIENT_ID = clientId
        API.AMS_CLIENT_SECRET = clientSecret
    }
}
