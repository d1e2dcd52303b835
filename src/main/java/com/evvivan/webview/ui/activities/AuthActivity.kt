/*
 * Entry screen for sign-in, which picks its first fragment from the FromStartUp extra. Without the
 * extra it shows GettingStartedFragment; LoginService sends false after a sign-in, which shows
 * MyAppsFragment instead. startService launches LoginService as a foreground service on API 26 and
 * up, and onDestroy stops it there if it is running.
 */
package com.evvivan.webview.ui.activities

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evvivan.webview.R
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.services.LoginService
import com.evvivan.webview.ui.fragments.GettingStartedFragment
import com.evvivan.webview.ui.fragments.MyAppsFragment

class AuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        // A missing extra or a failed read leaves this true, so the getting-started screen is the
        // default.
        var isFromStartUp = true
        if (intent.extras != null) {
            try {
                val extras = intent.extras
                isFromStartUp =
                    if (extras!!.containsKey("FromStartUp")) extras.getBoolean("FromStartUp") else true
            } catch (ex: Exception) {
                AMSUtils.showException(ex)
            }
        }
        if (isFromStartUp) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, GettingStartedFragment())
                .commit()
        } else {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, MyAppsFragment())
                .commit()
        }
    }

    fun startService() {
        val loginServiceIntent = Intent(this@AuthActivity, LoginService::class.java)
        // Below API 26 nothing is started, so no socket is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(loginServiceIntent)
        }

    }

    override fun onDestroy() {
        val loginServiceIntent = Intent(this@AuthActivity, LoginService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isMyServiceRunning(LoginService::class.java)) {
                stopService(loginServiceIntent)
            }
        }
        super.onDestroy()
    }

    /**
     * Matches by fully qualified class name. From API 26 getRunningServices lists only this app's
     * own services, which is enough to find LoginService.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }
}
