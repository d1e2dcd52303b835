/*
 * Starts the app: it reads the stored client ID and secret from the "MY_NEW_PREFERENCES"
 * preferences, then starts OneSignal and Crashlytics. Each of the two starts only when its API
 * flag is on, and any exception is only logged. The preferences are read first because Crashlytics
 * attaches those values, together with version, as custom keys.
 */
package com.evvivan.webview

import android.content.SharedPreferences
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.network.API
import com.onesignal.OneSignal

open class MainApplication : MultiDexApplication() {

    var version = "1.0.0"
    lateinit var prefs: SharedPreferences
    var client_Id = ""
    var client_secret = ""

    override fun onCreate() {
        super.onCreate()
        prefs = applicationContext.getSharedPreferences("MY_NEW_PREFERENCES", MODE_PRIVATE)
        // A missing key yields the default empty string, so both fields are never null.
        client_Id = prefs.getString("AMS_CLIENT_ID", "").toString()
        client_secret = prefs.getString("AMS_CLIENT_SECRET", "").toString()
        isOneSignal()
        isFirebaseCrash()

        MultiDex.install(this);
    }

    fun isFirebaseCrash() {
        // Collection is switched on at runtime only when the API flag allows it. Otherwise
        // Crashlytics is left unchanged.
        if (API.isFirebaseCrashEnable) {
            try {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
                FirebaseCrashlytics.getInstance().setCustomKey("id", client_Id);
                FirebaseCrashlytics.getInstance().setCustomKey("secret ", client_secret);
                FirebaseCrashlytics.getInstance().setCustomKey("version ", version);
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }
    }

    private fun isOneSignal() {
        if (API.isOneSignalEnable) {
            try {
                // Full logging goes to logcat, while NONE turns off on-screen log alerts.
                OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
                // The context is given before the app ID, in the order OneSignal's setup expects.
                OneSignal.initWithContext(this)
                OneSignal.setAppId(API.ONESIGNAL_APP_ID)
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }
    }

}
