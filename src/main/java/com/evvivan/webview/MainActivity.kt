/*
 * Sets up the app's single screen before anything is shown: it applies the saved language, stores
 * the device ID in API, and picks the backend URLs either from launch extras or from the
 * environment already held in API. It then inflates the layout and adds SplashFragment to the
 * container. A window-insets listener passes the status bar height to AMSCustomColorUtils. Sentry
 * starts last, so it reads API.AMS_ENVIRONMENT after appetize may have replaced it.
 */
package com.evvivan.webview

import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.evvivan.webview.base.BaseActivity
import com.evvivan.webview.base.utils.AMSCustomColorUtils
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.network.API
import com.evvivan.webview.ui.fragments.SplashFragment
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import java.util.Locale

class MainActivity : BaseActivity() {

    lateinit var group: Group

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is changed before setContentView so the layout inflates with the chosen
        // language and layout direction.
        setLanguage(CMSSharePreferences.getStringSharedPreferences("local", this))
        val androidId: String =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        API.UDID = androidId
        // This runs before the splash fragment is added, so API's URLs are already chosen when
        // that fragment's work begins.
        appetize()
        setContentView(R.layout.activity_main)
        group = findViewById<Group>(R.id.images_group)
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.container, SplashFragment())
        ft.commit()

        try {
            val rootView = findViewById<View>(android.R.id.content).rootView
            // The top system-bar inset is used as the status bar height. Returning CONSUMED keeps
            // the insets from being passed on to child views.
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
                var statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
                // Fall back to a default height when no system bar inset is reported
                if (statusBarHeight == 0) {
                    // This is 60 pixels, because inset values are in pixels.
                    statusBarHeight = 60
                }
                AMSUtils.showLogs("Title Bar Height --- $statusBarHeight")
                AMSCustomColorUtils.setStatusHeight(statusBarHeight)
                WindowInsetsCompat.CONSUMED
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
        setSentryEnv()
    }

    /**
     * When the launch extras hold AmsClientID, the client ID, secret and environment all come from
     * the extras, but only if the ID and secret are non-empty. If they are empty, no URL is set
     * here. If either of the other two extras is missing, the !! throws, the catch absorbs it, and
     * API keeps its previous URLs. Without that key, or without any extras, the environment
     * already in API picks the URLs. A null intent sets nothing.
     */
    private fun appetize() {
        try {
            if (intent != null) {
                if (intent.extras != null) {
                    val bundle: Bundle? = intent.extras
                    if (bundle!!.containsKey("AmsClientID")) {
                        val AMS_CLIENT_ID = intent.getStringExtra("AmsClientID")!!
                        val AMS_CLIENT_SECRET = intent.getStringExtra("AmsClientSecret")!!
                        val AMS_ENVIRONMENT = intent.getStringExtra("AMSEnvironment")!!
                        if (!AMS_CLIENT_ID.isNullOrEmpty() && !AMS_CLIENT_SECRET.isNullOrEmpty()) {
                            AMSUtils.changeAppSettings(
                                AMS_CLIENT_ID,
                                AMS_CLIENT_SECRET,
                                this
                            )
                            API.AMS_ENVIRONMENT = AMS_ENVIRONMENT
                            API.APPETIZE_BUILD = true
                            setUrl(AMS_ENVIRONMENT)
                        }
                    } else {
                        setUrl(API.AMS_ENVIRONMENT)
                    }
                } else {
                    setUrl(API.AMS_ENVIRONMENT)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Sets the base, admin and portal URLs together for one environment. Any name other than the
     * four listed leaves all three unchanged.
     */
    private fun setUrl(AMS_ENVIRONMENT: String) {
        when (AMS_ENVIRONMENT) {
            "live" -> {
                API.BASE_URL = "https://custom.api.builder.example/api/"
                API.ADMIN_BASE_URL = "https://admin.builder.example/api/"
                API.CLIENT_PORTAL_URL = "https://app.builder.example/"
            }

            "test" -> {
                API.BASE_URL = "https://test.custom.api.builder.example/api/"
                API.ADMIN_BASE_URL = "https://test.admin.builder.example/api/"
                API.CLIENT_PORTAL_URL = "https://test.app.builder.example/"
            }

            "stage" -> {
                API.BASE_URL = "https://stage.custom.api.builder.example/api/"
                API.ADMIN_BASE_URL = "https://stage.admin.builder.example/api/"
                API.CLIENT_PORTAL_URL = "https://stage.app.builder.example/"
            }

            "dev" -> {
                API.BASE_URL = "https://dev.custom.api.builder.example/api/"
                API.ADMIN_BASE_URL = "https://dev.admin.builder.example/api/"
                API.CLIENT_PORTAL_URL = "https://dev.app.builder.example/"
            }
        }
    }

    private fun setSentryEnv() {
        // Only "live" is renamed, to "production". The other known names, and any unknown value,
        // reach Sentry unchanged.
        var ams_env = API.AMS_ENVIRONMENT;
        when (API.AMS_ENVIRONMENT) {
            "live" -> {
                ams_env = "production"
            }

            "test" -> {
                ams_env = "test"
            }

            "stage" -> {
                ams_env = "stage"
            }

            "dev" -> {
                ams_env = "dev"
            }
        }
        // Init comes before configureScope so that the scope changes below apply to the hub that
        // was just started.
        SentryAndroid.init(this, Sentry.OptionsConfiguration { options ->
            options.environment = ams_env
        })

        // The same three values are attached twice: once as an "App Info" context and once as
        // separate tags below.
        Sentry.configureScope { scope ->
            val extras: MutableMap<String, String?> = HashMap()
            extras["AMSClientID"] = API.AMS_CLIENT_ID
            extras["AMSClientSecret"] = API.AMS_CLIENT_SECRET
            extras["Code-Version"] = API.APP_CODE_VERSION
            scope.setContexts("App Info", extras)
        }


        Sentry.configureScope { scope ->
            scope.setTag("AMSClientID", API.AMS_CLIENT_ID)
            scope.setTag("AMSClientSecret", API.AMS_CLIENT_SECRET)
            scope.setTag("Code-Version", API.APP_CODE_VERSION)
        }

    }

    private fun setLanguage(activeCode: String) {
        // An empty code, or "0", keeps the system locale. A code such as "ar" also switches the
        // layout to right-to-left through setLayoutDirection.
        if (activeCode.length > 0 && activeCode.equals("0").not()) {
            val locale = Locale(activeCode)
            val res = this.resources
            val dm = res.displayMetrics
            val configuration = res.configuration
            Locale.setDefault(locale)
            configuration.setLayoutDirection((locale))
            configuration.setLocale(locale)
            res.updateConfiguration(configuration, dm)
        }
    }

}
