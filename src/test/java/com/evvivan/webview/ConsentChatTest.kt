/*
 * Robolectric tests of app 102's consent form, chat screen and multisite images, each starting
 * from settings and a master token cached in shared preferences. cache takes the server's settings
 * for app 102, lets a test edit the JSON, saves it and stores a freshly issued token. startMain
 * and chatSettingsTab then launch an activity and wait until a named fragment is on top. The
 * consent tests save multiSite before starting MainActivity and then inspect the AMSConsent box by
 * child index.
 */
package com.evvivan.webview

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.appmysite.baselibrary.consentview.AMSConsent
import com.appmysite.chatlibrary.AMSChatUtils.ChatType
import com.appmysite.chatlibrary.AMSChatValue
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.fragments.CustomChatFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Path in the settings JSON to the add-on block; CONSENT points at the consent form's data inside
 * it.
 */
private const val ADD_ONS = "billing.subscription_add_ons"
private const val CONSENT = "$ADD_ONS.consent_form_feature.data"

/** Issue 7, jobs 8 and 12, and the consent, site-image and chat-module rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class ConsentChatTest : AppTest() {
    /**
     * Saves app 102's credentials before every test, so each test runs as that app.
     */
    @Before
    fun app102() {
        save("client_id", "app-102-id")
        save("client_secret", "app-102-secret")
    }

    /**
     * Walks a dot-separated path of nested objects, so "a.b" gives this["a"]["b"]. A missing key
     * does not create the object, so every path used must already exist in the settings.
     */
    private fun JsonObject.at(path: String): JsonObject = path.split('.').fold(this) { o, k -> o.getAsJsonObject(k) }

    /** Caches app 102's settings, changed by [edit], and a valid master token, as an earlier start leaves them. */
    private fun cache(edit: JsonObject.() -> Unit = {}) {
        save("settingsData", servers.settings(102)!!.apply(edit).toString())
        // Drops any settings held in APIData from before, leaving the string saved just above as
        // the copy this test set up.
        APIData.getInstance().setSettingsData(null)
        // The token is both saved as masterToken and set on API, so the stored copy and the
        // in-memory copy match.
        servers.issueMasterToken(102).let { save("masterToken", it); API.setAmsMasterToken(it) }
    }

    private fun startMain(screen: String) {
        host.launch(Intent(host.app, MainActivity::class.java))
        assertTrue(host.runUntil { host.fragments().lastOrNull() == screen })
    }

    /** The consent form's box (heading, text, accept, close). */
    private fun consentBox() = host.find<AMSConsent>({ it is AMSConsent })!!.getChildAt(1) as LinearLayout
    /**
     * Child i of the box as a TextView, or its background as a GradientDrawable; both casts depend
     * on the box's child order.
     */
    private fun LinearLayout.text(i: Int) = getChildAt(i) as TextView
    private fun LinearLayout.bg(i: Int) = getChildAt(i).background as GradientDrawable

    private fun openChat(): CustomChatFragment {
        host.click("Chat")
        assertTrue(host.runUntil { host.fragments().lastOrNull() == "CustomChatFragment" })
        // The chat fragment is taken as the last fragment in HomeActivity's manager, so the click
        // must have added it there.
        return (host.current as HomeActivity).supportFragmentManager.fragments.last() as CustomChatFragment
    }

    private fun back() {
        (host.current as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(host.runUntil { host.fragments().lastOrNull() == "SettingsFragment" })
    }

    private fun chatSettingsTab() {
        cache()
        host.launch(Intent(host.app, HomeActivity::class.java))
        host.current!!.findViewById<View>(R.id.nav_settings).performClick()
        assertTrue(host.runUntil { host.fragments().lastOrNull() == "SettingsFragment" })
    }

    @Test
    fun consentFormShowsTheSettingsTextsAndAcceptOpensHome() {
        save("multiSite", "1")
        startMain("ConsentFragment")
        assertTrue(host.texts().containsAll(listOf("We value your privacy", "Accept", "Close App",
            "We use cookies to run the shop and to improve it. Accept to continue.")))
        host.click("Accept")
        assertTrue(host.runUntil { host.current is HomeActivity })
        assertEquals("1", pref("consentData"))
    }

    @Test
    fun chatFollowsTheEnabledModuleAndWithoutSettingsShowsThePlaceholder() {
        chatSettingsTab()
        // With the unedited settings, the enabled module yields a web view chat at the local chat
        // URL.
        val config = openChat().binding.chatwebview.config!!
        assertEquals(ChatType.WEBVIEW, config.chatType)
        assertEquals("http://127.0.0.1/chat", config.chatUrl)
        back()
        // Removing both the cached settings and APIData's copy before reopening makes the chat
        // screen show the placeholder and the retry message.
        CMSSharePreferences.removeSharedPreferences("settingsData", host.app)
        APIData.getInstance().setSettingsData(null)
        val chat = openChat()
        assertEquals(View.VISIBLE, chat.binding.imgNoBlog.visibility)
        assertEquals(View.GONE, chat.binding.chatwebview.visibility)
        assertTrue(host.runUntil { "Please try again later" in host.texts() })
    }

    @Test
    fun chatTakesTheLastModuleWithStatusOne() {
        chatSettingsTab()
        // Adds the given JSON array as customer_support_modules.data, opens chat, reads its config
        // and goes back to Settings for the next call.
        fun chatWith(modules: String): AMSChatValue {
            cache { at("$ADD_ONS.customer_support_modules").add("data", JsonParser.parseString(modules)) }
            return openChat().binding.chatwebview.config!!.also { back() }
        }
        // Expected: live chat with licence 77 plus the custom script go(). The tawk_to entry with
        // status 2 does not take over, and neither does the trailing custom_url entry, which has
        // no module_data.
        var c = chatWith("""[{"module":"custom_script","module_status":1,"module_data":{"module_script":"go()"}},
            {"module":"live_chat","module_status":1,"module_data":{"module_licence_id":"77"}},
            {"module":"tawk_to","module_status":2,"module_data":{"module_url":"http://127.0.0.1/tawk"}},
            {"module":"custom_url","module_status":1}]""")
        assertEquals(listOf(ChatType.LIVE_CHAT, "77", "go()"), listOf(c.chatType, c.chatLicenceId, c.chatScript))
        // With two modules at status 1, the later tawk_to wins over live_chat and appears as a web
        // view of its module_url.
        c = chatWith("""[{"module":"live_chat","module_status":1,"module_data":{"module_licence_id":"77"}},
            {"module":"tawk_to","module_status":1,"module_data":{"module_url":"http://127.0.0.1/tawk"}}]""")
        assertEquals(listOf(ChatType.WEBVIEW, "http://127.0.0.1/tawk"), listOf(c.chatType, c.chatUrl))
    }

    @Test
    fun consentLayoutSetsTheTextAlignment() {
        save("multiSite", "1")
        // Each layout value maps to a vertical gravity: up to top, down to bottom, left to
        // centred. Only the vertical bits of the box's gravity are compared, and the layout name
        // is the failure message.
        for ((layout, gravity) in listOf("up" to Gravity.TOP, "down" to Gravity.BOTTOM, "left" to Gravity.CENTER_VERTICAL)) {
            // Each pass caches the edited settings again and relaunches MainActivity, waiting for
            // ConsentFragment anew.
            cache { at(CONSENT).addProperty("layout", layout) }
            startMain("ConsentFragment")
            assertEquals(layout, gravity, consentBox().gravity and Gravity.VERTICAL_GRAVITY_MASK)
        }
    }

    @Test
    fun consentColoursComeFromTheSettingsOrDefaultsWithoutHeadingText() {
        save("multiSite", "1")
        cache()
        startMain("ConsentFragment")
        var box = consentBox()
        // The colours of the heading, text, accept and close labels are compared in child order 0
        // to 3. The accept and close backgrounds are checked as gradient colour pairs.
        assertEquals(listOf(0xFF1B1B1B, 0xFF5F6368, 0xFFFFFFFF, 0xFF5F6368).map { it.toInt() },
            (0..3).map { box.text(it).currentTextColor })
        assertArrayEquals(intArrayOf(0xFF2E7D32.toInt(), 0xFF66BB6A.toInt()), box.bg(2).colors)
        assertArrayEquals(intArrayOf(0x192E7D32, 0xFF66BB6A.toInt()), box.bg(3).colors)
        // Without headingText, the form shows the default texts, a white close label and a single
        // solid close background colour.
        cache { at(CONSENT).remove("headingText") }
        startMain("ConsentFragment")
        box = consentBox()
        assertEquals(listOf("Privacy", "Accept our privacy terms to continue.", "Close App"),
            listOf(0, 1, 3).map { box.text(it).text.toString() })
        assertEquals(Color.WHITE, box.text(3).currentTextColor)
        assertEquals(0x19000000, box.bg(3).color!!.defaultColor)
    }

    @Test
    fun siteImagesUseTheLowerCasedFlagOrElseTheAppIcon() {
        // Points images at the local server; the first connected store gets an upper-case country
        // code and the second an icon name with upper-case parts.
        cache {
            addProperty("aws_url", servers.baseUrl + "aws")
            at("aws_directory.countriesFlagUrl").addProperty("flag_url", servers.baseUrl + "flags/")
            val stores = at("$ADD_ONS.multisite_support_feature.data").getAsJsonArray("multisite_connected_stores")
            stores[0].asJsonObject.addProperty("country_iso", "FR")
            stores[1].asJsonObject.addProperty("app_icon_image", "Icon-101.PNG")
        }
        startMain("MultiSiteFragment")
        // Both requests must arrive with lower-cased names, the flag under flags/ and the icon
        // under the aws base; the request list is the failure message.
        val loaded = host.runUntil { servers.requests.containsAll(listOf("GET /flags/fr.png", "GET /aws/7/101/icons/icon-101.png")) }
        assertTrue(servers.requests.toString(), loaded)
        // No image request may use an icons path for app 102 itself.
        assertTrue(servers.requests.none { "/icons/102" in it })
    }
}
