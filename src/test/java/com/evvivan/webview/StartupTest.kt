/*
 * Tests MainActivity's start-up against the servers. It covers the launch extras that store client
 * credentials, the splash's master-token, init and settings requests, and their caching, renewal
 * and fall-back. It also checks where the launch screen routes next. useApp swaps the stored
 * credentials, and calls() keeps only the splash's requests so each test can compare the exact
 * sequence the server saw. start launches a new MainActivity each time and waits for the named
 * fragment, so a test can run several starts in turn, clearing servers.requests between them.
 */
package com.evvivan.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.network.API
import com.evvivan.webview.ui.activities.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest : AppTest() {
    /**
     * Credentials follow the server data's pattern, app-<id>-id and app-<id>-secret.
     */
    private fun useApp(id: Int) = AMSUtils.changeAppSettings("app-$id-id", "app-$id-secret", host.app)
    /** The splash's requests (screens opened meanwhile by earlier starts make others). */
    private fun calls() = servers.requests.filter { Regex(".* /api/(master-token|init|settings)").matches(it) }
    private fun main() = Intent(host.app, MainActivity::class.java)
    /**
     * Unlike host.fragments, this reads a given activity, even one Host does not track.
     */
    private fun Activity.frags() = (this as FragmentActivity).supportFragmentManager.fragments.map { it.javaClass.simpleName }

    /** Starts MainActivity and runs until it shows [fragment]. */
    private fun start(fragment: String = "LaunchScreen"): Activity =
        host.launch(main()).also { a -> assertTrue(host.runUntil { fragment in a.frags() }) }

    @Test
    fun launchExtrasStoreCredentialsKeepUrlsAndOpenSplash() {
        val a = host.launch(main().putExtra("AmsClientID", "app-102-id")
            .putExtra("AmsClientSecret", "app-102-secret").putExtra("AMSEnvironment", "local"))
        assertEquals(listOf("app-102-id", "app-102-secret"), listOf(pref("client_id"), pref("client_secret")))
        val prefs = host.app.getSharedPreferences("MY_NEW_PREFERENCES", Context.MODE_PRIVATE)
        assertEquals("app-102-id", prefs.getString("AMS_CLIENT_ID", null))
        assertEquals("app-102-secret", prefs.getString("AMS_CLIENT_SECRET", null))
        // With AMSEnvironment set to local, the URLs set by pointAppAtThis must stay unchanged.
        assertEquals(servers.baseUrl + "api/", API.BASE_URL)
        assertEquals(servers.baseUrl + "admin/api/", API.ADMIN_BASE_URL)
        assertEquals(servers.baseUrl + "portal/", API.CLIENT_PORTAL_URL)
        assertEquals(listOf("SplashFragment"), a.frags())
    }

    @Test
    fun splashFetchesCachesRenewsTokenAndFallsBackToCache() {
        useApp(101)
        start()
        val token = pref("masterToken")
        assertNotEquals("0", token)
        assertTrue(pref("settingsData").contains("settings-101"))
        // The first start has no stored token, so it fetches a master token and then settings,
        // with no init check.
        assertEquals(listOf("POST /api/master-token", "GET /api/settings"), calls())

        servers.expireMasterTokens(); servers.requests.clear()
        start()
        // With an expired token, init is refused (the servers answer 419 for any unknown token).
        // The splash is expected to fetch a new token and then settings again.
        assertEquals(listOf("GET /api/init", "POST /api/master-token", "GET /api/settings"), calls())
        assertNotEquals(token, pref("masterToken"))

        // The server cannot deliver this app's settings (none for app 103): the cached ones still start it.
        val cached = pref("settingsData")
        useApp(103); save("settingsData", cached); servers.requests.clear()
        start()
        // App 103 has no settings file, so GET /api/settings gets 404.
        assertEquals(listOf("POST /api/master-token", "GET /api/settings"), calls())
        assertEquals(cached, pref("settingsData"))
    }

    @Test
    fun launchRoutesToSitePickerConsentOrHome() {
        useApp(102)
        // App 102 is expected to open the site picker.
        start("MultiSiteFragment")
        save("multiSite", "1")
        // Once multiSite is stored as "1", the same app goes to the consent screen instead.
        start("ConsentFragment")
        useApp(101)
        host.launch(main())
        assertTrue(host.runUntil { host.current is HomeActivity })
    }

    @Test
    fun leavingTheLaunchScreenBeforeHomeOpensLeavesTheApp() {
        useApp(101)
        // The activity is built directly, so Host does not track it. Only the later check for
        // HomeActivity among Host's activities depends on Host.
        val main = Robolectric.buildActivity(MainActivity::class.java, main()).setup()
        assertTrue(host.runUntil { "LaunchScreen" in main.get().frags() })
        main.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(main.get().isFinishing)
        main.pause().stop().destroy()
        // The 2 s wait proves nothing later opens Home after the launch screen has been left.
        assertFalse(host.runUntil(2000) { host.activities.any { it is HomeActivity } })
    }

    @Test
    fun initCheckKeepsOrRefreshesCachedSettings() {
        useApp(101)
        start()
        servers.requests.clear()
        start()
        // With settings cached and the token still valid, a second start only asks init.
        assertEquals(listOf("GET /api/init"), calls())

        // Changing init_updated_at on the server makes init differ from the cache, so the next
        // start must fetch settings again.
        servers.updateSettings(101, "2026-06-01T00:00:00Z"); servers.requests.clear()
        start()
        assertEquals(listOf("GET /api/init", "GET /api/settings"), calls())
        assertTrue(pref("settingsData").contains("2026-06-01T00:00:00Z"))
        assertFalse(pref("masterToken") == "0")
    }
}
