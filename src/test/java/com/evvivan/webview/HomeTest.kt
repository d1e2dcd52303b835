/*
 * Robolectric tests of app 102's site picker, Home's bottom bar, the Settings rows, the terms page
 * and the language picker. Most tests start from settingsTab, which caches settings and a master
 * token as a finished start would, opens HomeActivity and taps the Settings tab. Language tests
 * open the list, scroll to a language, confirm it in the dialog and wait for EmptyActivity, then
 * check the stored preferences and the restarted activities. The default locale is reset to US
 * after each test because confirming a language changes it.
 */
package com.evvivan.webview

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import com.appmysite.baselibrary.webview.AMSSimpleWebView
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.network.API
import com.evvivan.webview.ui.activities.EmptyActivity
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.fragments.TermsAndConditionsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** Issue 7, jobs 7, 9, 10, 11: the site picker, Home's bottom bar and Settings, terms, language. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    @Before
    fun app102() {
        save("client_id", "app-102-id")
        save("client_secret", "app-102-secret")
    }

    @After
    fun resetLocale() = Locale.setDefault(Locale.US)

    /**
     * Class name of the top fragment, or null when no fragment is listed.
     */
    private fun top() = host.fragments().lastOrNull()

    /** App 102 as a finished start leaves it (settings and token cached); HomeActivity, Settings tab. */
    private fun settingsTab() {
        save("settingsData", servers.settings(102).toString())
        servers.issueMasterToken(102).let { save("masterToken", it); API.setAmsMasterToken(it) }
        host.launch(Intent(host.app, HomeActivity::class.java))
        host.current!!.findViewById<View>(R.id.nav_settings).performClick()
        assertTrue(host.runUntil { top() == "SettingsFragment" })
    }

    /** Opens Language from Settings; returns its list. */
    private fun languages(): RecyclerView {
        host.click("Language")
        assertTrue(host.runUntil { top() == "LanguageFragment" })
        return host.find({ it.id == R.id.language_items_recycler })!!
    }

    /**
     * Returns only the rows currently attached, so names off screen are missing until the list
     * scrolls.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }
    private fun name(row: View) = row.findViewById<TextView>(R.id.txt_language_name).text.toString()

    /** Scrolls [list] to [language], taps it and confirms it in the sheet. */
    private fun confirm(list: RecyclerView, language: String) {
        // Scrolls by 300 up to 60 times until the row is attached; first then throws if the row
        // never appeared.
        repeat(60) { if (list.rows().none { name(it) == language }) list.scrollBy(0, 300) }
        list.rows().first { name(it) == language }.performClick()
        // The wait's result is not asserted; the latest dialog must then be the language sheet
        // with its continue button.
        host.runUntil(2000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(host.runUntil { host.current is EmptyActivity })
    }

    @Test
    fun pickingASiteStoresItsCredentialsAndNameAndRestartsMain() {
        host.launch(Intent(host.app, MainActivity::class.java))
        assertTrue(host.runUntil { "Daily Planet News" in host.texts() })
        host.click("Daily Planet News")
        // Picking a site starts MainActivity again, so two instances exist, and stores the site's
        // id, secret and name in preferences.
        assertTrue(host.runUntil { host.activities.count { it is MainActivity } == 2 })
        assertEquals(listOf("app-101-id", "app-101-secret", "Daily Planet News"),
            listOf("client_id", "client_secret", "MergeAppName").map(::pref))
    }

    @Test
    fun bottomBarAndSettingsRowsOpenTheirScreens() {
        settingsTab()
        // Goes to Tags and back through the bar before checking that the Settings rows are
        // rebuilt.
        host.current!!.findViewById<View>(R.id.nav_tags).performClick()
        assertTrue(host.runUntil { top() == "PostTagsFragment" })
        host.current!!.findViewById<View>(R.id.nav_settings).performClick()
        assertTrue(host.runUntil { top() == "SettingsFragment" })
        val texts = host.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Notifications", "Multisite", "Chat", "Language", "Terms and conditions")))
        // This app's settings must not offer account deletion.
        assertFalse("Delete account" in texts)
        // Each row must open its screen, and back must return to Settings before the next row is
        // tried.
        for ((row, screen) in listOf("Chat" to "CustomChatFragment", "Language" to "LanguageFragment",
            "Multisite" to "MultiSiteFragment", "Terms and conditions" to "SimpleWebViewFragment")) {
            host.click(row)
            assertTrue(row, host.runUntil { top() == screen })
            (host.current as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            assertTrue(row, host.runUntil { top() == "SettingsFragment" })
        }
    }

    @Test
    fun termsPageLoadsTheBareHostOverHttp() {
        settingsTab()
        host.click("Terms and conditions")
        assertTrue(host.runUntil { top() == "SimpleWebViewFragment" })
        val web = host.find<AMSSimpleWebView>({ it is AMSSimpleWebView })!!.webView
        // The WebView's last load must be exactly this plain-http URL.
        assertEquals("http://example-terms.test/terms", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun termsScreenTakesItsWebViewAlongWhenClosed() {
        settingsTab()
        val home = host.current as HomeActivity
        (home.supportFragmentManager.fragments.last() as BaseFragment<*, *, *>).addFragment(TermsAndConditionsFragment())
        assertTrue(host.runUntil { top() == "TermsAndConditionsFragment" })
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(host.runUntil { host.fragments() == listOf("SettingsFragment") })
    }

    @Test
    fun confirmingALanguageStoresItRestartsHomeAndTheNextStartUsesIt() {
        settingsTab()
        val list = languages()
        // The attached rows must be sorted by name and start with Afrikaans.
        val first = list.rows().map(::name)
        assertEquals("Afrikaans", first[0])
        assertEquals(first.sorted(), first)
        confirm(list, "Portuguese (Brazil)")
        // Confirming stores the display name and the language code, and a second live HomeActivity
        // shows that Home was started again.
        assertEquals(listOf("Portuguese (Brazil)", "pt"), listOf("languageName", "local").map(::pref))
        assertTrue(host.runUntil { host.activities.count { it is HomeActivity && !it.isFinishing } == 2 })
        // A fresh MainActivity start must apply the stored code both to the default locale and to
        // the activity's configuration.
        val main = host.launch(Intent(host.app, MainActivity::class.java))
        assertEquals("pt", Locale.getDefault().language)
        assertEquals("pt", main.resources.configuration.locales[0].language)
    }

    @Test
    fun chineseForHongKongStoresTheChineseLocale() {
        settingsTab()
        confirm(languages(), "Chinese (Hong Kong)")
        // Chinese for Hong Kong is stored with the plain language code zh.
        assertEquals(listOf("Chinese (Hong Kong)", "zh"), listOf("languageName", "local").map(::pref))
    }
}
