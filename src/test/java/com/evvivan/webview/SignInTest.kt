/*
 * Tests the owner's path into an app. A fresh launch should reach the getting-started screen, and
 * portal sign-in should deliver its token over Pusher to LoginService. The paged My Apps list is
 * then exercised through its search, the switch to a chosen app and the fall-back when the admin
 * token stops working. The paging tests call AllAppsPagingSource directly with a listener that
 * counts onLoginError calls in loginErrors. Each test starts with the admin token cleared, and
 * tests that need a signed-in owner get a token from servers.issueAdminToken.
 */
package com.evvivan.webview

import android.app.Service
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.recyclerview.widget.RecyclerView
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.network.API
import com.evvivan.webview.network.RemoteDataSource
import com.evvivan.webview.network.response.Data
import com.evvivan.webview.services.LoginService
import com.evvivan.webview.ui.activities.AuthActivity
import com.evvivan.webview.ui.adapters.AllAppsListener
import com.evvivan.webview.ui.adapters.AllAppsPagingSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    private var loginErrors = 0
    private val listener = object : AllAppsListener { override fun onLoginError() { loginErrors++ } }

    @Before
    fun noAdminToken() {
        // AMSAdminToken is a static the tests write directly, so it is cleared before each test.
        API.AMSAdminToken = ""
    }

    /**
     * With FromStartUp false, the tests expect AuthActivity to show My Apps when a token is set.
     */
    private fun myApps() = host.launch(Intent(host.app, AuthActivity::class.java).putExtra("FromStartUp", false))
    /**
     * load is a suspend function, hence runBlocking. Refresh with a null key asks for the first
     * page, and Append asks for the page given. The load size of 20 equals the servers' default
     * page limit.
     */
    private fun load(search: String, page: Int?) = runBlocking {
        val src = AllAppsPagingSource(RemoteDataSource().buildAdminApi(), search, listener)
        src.load(if (page == null) LoadParams.Refresh(null, 20, false) else LoadParams.Append(page, 20, false))
    }

    @Test
    fun freshStartOpensGettingStarted() {
        val main = host.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(host.app, MainActivity::class.java))
        assertTrue(host.runUntil { host.current is AuthActivity && host.fragments() == listOf("GettingStartedFragment") })
        // The launcher activity must finish once it hands off to AuthActivity.
        assertTrue(main.isFinishing)
        assertTrue("Continue" in host.texts())
    }

    @Test
    fun portalSignInStoresTokenAndShowsMyApps() {
        host.launch(Intent(host.app, AuthActivity::class.java))
        host.click("Continue")
        // Continue is expected both to open the portal, recorded in external because it carries no
        // component, and to start LoginService.
        assertTrue(host.runUntil { host.services.isNotEmpty() })
        val url = host.external.single().data!!
        // The device id set from ANDROID_ID in AppTest travels in the query.
        assertEquals(servers.baseUrl + "portal/sign-in?deviceid=device-1", url.toString())
        assertTrue(host.services.single() is LoginService)
        assertTrue(servers.pusher.awaitSubscriber("AppMySitedevice-1"))
        // An event without a token is no sign-in: nothing opens and the service keeps listening.
        assertEquals(1, servers.pusher.publish("AppMySitedevice-1", "App/Events/Senddatatoapp", "{}"))
        assertFalse(host.runUntil(2000) { host.activities.size > 1 })
        // The tests treat "0" as what the preferences give for a key never saved.
        assertEquals("0", pref("admin_token"))
        // The test plays the browser: it posts the sign-in form to the portal URL without its
        // query and carries the device id back. The servers then publish the new admin token on
        // AppMySitedevice-1.
        val form = "email=owner%40example.test&password=owner-pass-1&deviceid=" + url.getQueryParameter("deviceid")
        val conn = URL(url.toString().substringBefore('?')).openConnection() as HttpURLConnection
        conn.doOutput = true
        conn.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(200, conn.responseCode)
        // The token published on the channel must lead to the My Apps list, where the account's
        // apps appear.
        assertTrue(host.runUntil { "Daily Planet News" in host.texts() })
        assertEquals(listOf("MyAppsFragment"), host.fragments())
        assertNotEquals("", API.AMSAdminToken)
        assertEquals(API.AMSAdminToken, pref("admin_token"))
    }

    @Test
    fun myAppsPageSearchSwitchAndLoginError() {
        API.AMSAdminToken = servers.issueAdminToken("owner@example.test")
        CMSSharePreferences.saveStringSharedPreferences(API.AMSAdminToken, "admin_token", host.app)
        val auth = myApps()
        val recycler = auth.findViewById<RecyclerView>(R.id.apps_recycler)
        // The owner has 22 apps (ids 101 to 122, see pagingSourceKeys). At 20 per page, that takes
        // exactly two admin POSTs: 20 rows, then 2.
        assertTrue(host.runUntil { recycler.adapter!!.itemCount == 22 })
        assertEquals(2, servers.requests.count { it == "POST /admin/api/apps" })
        assertTrue("Daily Planet News" in host.texts())

        // Typing into the search field alone is expected to reload the list, which narrows to the
        // two apps whose names contain "school".
        auth.findViewById<EditText>(R.id.edt_search).setText("school")
        assertTrue(host.runUntil { recycler.adapter!!.itemCount == 2 && "Surf School" in host.texts() })
        assertTrue("Music School" in host.texts())
        // The row is found by its own name label, so the click goes to Surf School whatever its
        // position in the list.
        host.find<View>({ it.id == R.id.root_view && it.findViewById<TextView>(R.id.txt_app_name).text == "Surf School" })!!
            .performClick()
        assertTrue(host.runUntil { host.current is MainActivity })
        // Surf School is app 122 in the server data, so its credentials must now be the stored
        // ones.
        assertEquals("app-122-id", pref("client_id"))
        assertEquals("app-122-secret", pref("client_secret"))

        // After the tokens are dropped, the next apps request gets code 401. The app is expected
        // to clear the token, reset the preference to "0" and fall back to getting started.
        servers.expireAdminTokens()
        myApps()
        assertTrue(host.runUntil { host.fragments() == listOf("GettingStartedFragment") })
        assertEquals("", API.AMSAdminToken)
        assertEquals("0", pref("admin_token"))
    }

    @Test
    fun signInServiceRestartedWithoutAnIntentListensAgain() {
        val service = Robolectric.buildService(LoginService::class.java).create()
        (service.get() as Service).onStartCommand(null, 0, 1)
        assertTrue(servers.pusher.awaitSubscriber("AppMySitedevice-1"))
        service.destroy()
    }

    @Test
    fun aTapAfterAPagingUpdateOpensTheTappedApp() {
        API.AMSAdminToken = servers.issueAdminToken("owner@example.test")
        val auth = myApps() as ComponentActivity
        val recycler = auth.findViewById<RecyclerView>(R.id.apps_recycler)
        // The same check runs in the list layout and then in the grid layout, each with its own
        // cell and name ids.
        for ((cell, name, app) in listOf(Triple(R.id.root_view, R.id.txt_app_name, "Daily Planet News"),
                Triple(R.id.grid_root, R.id.txt_app_name_grid, "Garden Notes"))) {
            // Before the second round, txt_toggle switches the recycler to the grid.
            if (cell == R.id.grid_root) auth.findViewById<View>(R.id.txt_toggle).performClick()
            @Suppress("UNCHECKED_CAST")
            val adapter = recycler.adapter as PagingDataAdapter<Data, *>
            assertTrue(host.runUntil { adapter.itemCount == 22 })
            // A new app arrives at the top: the rows below move without being bound again.
            val added = Data(999, "New App", null, 1, "app-999-id", "app-999-secret")
            // The new item goes in front of the adapter's current snapshot, so every old row
            // shifts down by one position.
            adapter.submitData(auth.lifecycle, PagingData.from(listOf(added) + adapter.snapshot().items))
            assertTrue(host.runUntil { adapter.itemCount == 23 })
            // The row is located by the name it shows, so the tap has to open that app and not
            // whatever used to sit at its old position.
            host.find<View>({ it.id == cell && it.findViewById<TextView>(name).text == app }, auth.window.decorView)!!
                .performClick()
            assertEquals(servers.apps.single { it.app_name == app }.client_id, pref("client_id"))
        }
    }

    @Test
    fun pagingSourceKeys() {
        API.AMSAdminToken = servers.issueAdminToken("owner@example.test")
        val first = load("", null) as LoadResult.Page
        assertEquals((101..120).toList(), first.data.map { it.id })
        assertNull(first.prevKey)
        assertEquals(2, first.nextKey)
        val last = load("", 2) as LoadResult.Page
        assertEquals(listOf(121, 122), last.data.map { it.id })
        assertEquals(1, last.prevKey)
        assertNull(last.nextKey)
        assertEquals(0, loginErrors)
    }

    @Test
    fun pagingSourceReportsLoginErrors() {
        API.AMSAdminToken = "expired"
        assertTrue(load("", null) is LoadResult.Error)
        assertEquals(1, loginErrors)
        API.ADMIN_BASE_URL = servers.baseUrl + "missing/"
        assertTrue(load("", null) is LoadResult.Error)
        assertEquals(2, loginErrors)
    }
}
