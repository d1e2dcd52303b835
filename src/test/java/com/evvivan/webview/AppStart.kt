/*
 * Robolectric test that starts MainActivity as the launcher would and reports where the app
 * settles. The client credentials and environment come from system properties, and are added only
 * when AmsClientID is set. Polling stops once the description of activity, fragments and texts has
 * not changed for more than 3000 ms, or when runUntil's limit of 30000 ends it. It then prints the
 * activity, the fragments, the visible texts and any intents sent outside the app.
 */
package com.evvivan.webview

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start command (`mvn -B test -Dtest=AppStart`): launches MainActivity against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTest() {
    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(host.app, MainActivity::class.java)
        System.getProperty("AmsClientID")?.let {
            intent.putExtra("AmsClientID", it)
                .putExtra("AmsClientSecret", System.getProperty("AmsClientSecret", ""))
                .putExtra("AMSEnvironment", System.getProperty("AMSEnvironment", "local"))
        }
        host.launch(intent)
        var last = ""
        var stableSince = System.currentTimeMillis()
        host.runUntil(30000) {
            val now = "${host.current?.javaClass?.simpleName} ${host.fragments()} ${host.texts()}"
            // Any change in the description restarts the 3000 ms quiet period.
            if (now != last) { last = now; stableSince = System.currentTimeMillis() }
            System.currentTimeMillis() - stableSince > 3000
        }
        println("Activity: ${host.current?.javaClass?.simpleName}")
        println("Fragments: ${host.fragments()}")
        println("Texts on screen:")
        host.texts().forEach { println("  $it") }
        host.external.forEach { println("Opened outside the app: ${it.action} ${it.data}") }
    }
}
