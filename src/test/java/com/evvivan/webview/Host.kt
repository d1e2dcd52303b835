/*
 * Drives the app under Robolectric the way the Android system would: it launches activities, pumps
 * the main looper, and picks up the activity and service starts the app requests. runUntil is the
 * central loop. Each round advances the main looper's clock, then startNext drains the queued
 * intents. In-package activities go through launch into activities, other activity intents land in
 * external, and each requested service is built, started and kept in services. current is the
 * newest live launched activity, and fragments, texts, find and click all inspect its visible view
 * tree. AppTest gives each test a new Host and freshly started servers, and stops the servers
 * after the test.
 */
package com.evvivan.webview

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.network.APIData
import com.evvivan.webview.stubs.StandInServers
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/** Does the Android host's part under Robolectric: runs the main looper, starts what the app starts. */
class Host {
    val app = RuntimeEnvironment.getApplication()
    val activities = mutableListOf<Activity>()
    val services = mutableListOf<Service>()
    /**
     * Activity intents for other packages, or with no component at all (such as the portal URL
     * opened in a browser), are only recorded here and never started.
     */
    val external = mutableListOf<Intent>()
    /**
     * Only activities built by launch are seen. One a test builds itself with
     * Robolectric.buildActivity is not, and current is null once every launched activity has
     * finished.
     */
    val current: Activity? get() = activities.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /**
     * The intent must name its class through an explicit component; without one the !! throws.
     * setup() takes the activity through create, start, resume and visible.
     */
    fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // The window manager's part that Robolectric leaves out: the window is told it is visible.
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "dispatchAppVisibility",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // The activity is added only after setup returns, so current cannot yet return it while
        // its own onCreate runs.
        return activity.also { activities += it }
    }

    /** Runs the app, advancing its clock, until [done] holds or [timeoutMs] of real time pass. */
    fun runUntil(timeoutMs: Long = 15000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each round moves the app's clock 50 ms and runs what became due, so delays posted by
            // the app pass much faster than real time. Each round also sleeps at least 10 ms, so
            // the default 15 s allows at most 1500 rounds, about 75 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            startNext()
            if (done()) return true
            // The real pause lets other threads, such as network calls to the servers, progress
            // and post their results back.
            Thread.sleep(10)
        }
        // A final check after the deadline. With the default done, runUntil simply runs for
        // timeoutMs and returns false, which callers use as a plain wait.
        return done()
    }

    private fun startNext() {
        val shadow = shadowOf(app)
        while (true) {
            val intent = shadow.nextStartedActivity ?: break
            // An intent without a component has a null packageName, so it goes to external.
            if (intent.component?.packageName == app.packageName) launch(intent) else external += intent
        }
        while (true) {
            val intent = shadow.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Service>
            // startCommand(0, 1) passes flags 0 and startId 1. Services built here are never
            // destroyed by Host.
            services += Robolectric.buildService(cls, intent).create().startCommand(0, 1).get()
        }
    }

    fun fragments(): List<String> =
        (current as? FragmentActivity)?.supportFragmentManager?.fragments?.map { it.javaClass.simpleName }
            ?: emptyList()

    /**
     * Collects depth-first in child order. A view that is not shown drops its whole subtree, and
     * EditText and Button count because they are TextViews.
     */
    fun texts(root: View? = current?.window?.decorView): List<String> = when {
        root == null || !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The root is tested before its children, so the first match in pre-order wins. The cast is
     * unchecked, so a wrong T only fails where the caller uses the result.
     */
    fun <T : View> find(predicate: (View) -> Boolean, root: View? = current?.window?.decorView): T? {
        if (root == null || !root.isShown) return null
        @Suppress("UNCHECKED_CAST")
        if (predicate(root)) return root as T
        if (root is ViewGroup) for (i in 0 until root.childCount) find<T>(predicate, root.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Needs an exact match of the text or content description on the clickable view itself. A
     * plain label inside a clickable row does not match, and when nothing matches the !! throws.
     */
    fun click(text: String) =
        find<View>({ (it is TextView && it.text.toString() == text || it.contentDescription == text) && it.isClickable })!!
            .performClick()
}

/** A test's start: fresh stand-in servers with the app pointed at them, a device id, no settings parsed yet. */
abstract class AppTest {
    lateinit var servers: StandInServers
    lateinit var host: Host

    @Before
    fun startServers() {
        servers = StandInServers().start()
        // This must follow start, because baseUrl and the Pusher port are only known once the
        // servers are listening.
        servers.pointAppAtThis()
        host = Host()
        // The sign-in tests expect this id in the portal URL and in the Pusher channel name.
        Settings.Secure.putString(host.app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        APIData.getInstance().setSettingsData(null)
    }

    @After
    fun stopServers() = servers.stop()

    /**
     * The app helper takes the value before the key.
     */
    fun save(key: String, value: String) = CMSSharePreferences.saveStringSharedPreferences(value, key, host.app)

    fun pref(key: String) = CMSSharePreferences.getStringSharedPreferences(key, host.app)
}
