package com.evvivan.webview

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.recyclerview.widget.RecyclerView
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.network.API
import com.evvivan.webview.network.RemoteDataSource
import com.evvivan.webview.services.LoginService
import com.evvivan.webview.ui.activities.AuthActivity
import com.evvivan.webview.ui.adapters.AllAppsListener
import com.evvivan.webview.ui.adapters.AllAppsPagingSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    private var loginErrors = 0
    private val listener = object : AllAppsListener { override fun onLoginError() { loginErrors++ } }

    @Before
    fun noAdminToken() {
        API.AMSAdminToken = ""
    }

    private fun myApps() = host.launch(Intent(host.app, AuthActivity::class.java).putExtra("FromStartUp", false))
    private fun load(search: String, page: Int?) = runBlocking {
        val src = AllAppsPagingSource(RemoteDataSource().buildAdminApi(), search, listener)
        src.load(if (page == null) LoadParams.Refresh(null, 20, false) else LoadParams.Append(page, 20, false))
    }

    @Test
    fun freshStartOpensGettingStarted() {
        val main = host.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(host.app, MainActivity::class.java))
        assertTrue(host.runUntil { host.current is AuthActivity && host.fragments() == listOf("GettingStartedFragment") })
        assertTrue(main.isFinishing)
        assertTrue("Continue" in host.texts())
    }

    @Test
    fun portalSignInStoresTokenAndShowsMyApps() {
        host.launch(Intent(host.app, AuthActivity::class.java))
        host.click("Continue")
        assertTrue(host.runUntil { host.services.isNotEmpty() })
        val url = host.external.single().data!!
        assertEquals(servers.baseUrl + "portal/sign-in?deviceid=device-1", url.toString())
        assertTrue(host.services.single() is LoginService)
        assertTrue(servers.pusher.awaitSubscriber("AppMySitedevice-1"))
        val form = "email=owner%40example.test&password=owner-pass-1&deviceid=" + url.getQueryParameter("deviceid")
        val conn = URL(url.toString().substringBefore('?')).openConnection() as HttpURLConnection
        conn.doOutput = true
        conn.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(200, conn.responseCode)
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
        assertTrue(host.runUntil { recycler.adapter!!.itemCount == 22 })
        assertEquals(2, servers.requests.count { it == "POST /admin/api/apps" })
        assertTrue("Daily Planet News" in host.texts())

        auth.findViewById<EditText>(R.id.edt_search).setText("school")
        assertTrue(host.runUntil { recycler.adapter!!.itemCount == 2 && "Surf School" in host.texts() })
        assertTrue("Music School" in host.texts())
        host.find<View>({ it.id == R.id.root_view && it.findViewById<TextView>(R.id.txt_app_name).text == "Surf School" })!!
            .performClick()
        assertTrue(host.runUntil { host.current is MainActivity })
        assertEquals("app-122-id", pref("client_id"))
        assertEquals("app-122-secret", pref("client_secret"))

        servers.expireAdminTokens()
        myApps()
        assertTrue(host.runUntil { host.fragments() == listOf("GettingStartedFragment") })
        assertEquals("", API.AMSAdminToken)
        assertEquals("0", pref("admin_token"))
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
