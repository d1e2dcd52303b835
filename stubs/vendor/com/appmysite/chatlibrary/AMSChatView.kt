// Stands in for the vendor's chat library (com.appmysite.chatlibrary): shows the configured chat.
package com.appmysite.chatlibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.appmysite.chatlibrary.AMSChatUtils.ChatType

class AMSChatView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var config: AMSChatValue? = null
    var webView: WebView? = null
        private set
    private var listener: AMSChatListener? = null
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    fun setChatConfig(config: AMSChatValue) {
        this.config = config
    }

    fun setChatEventsListener(l: AMSChatListener) {
        listener = l
    }

    private fun String?.missing() = isNullOrBlank() || this == "null"

    fun initChat(context: Context, activity: Activity) {
        removeAllViews()
        webView = null
        val c = config ?: return fail("Chat is not configured")
        when (c.chatType) {
            ChatType.WEBVIEW, ChatType.CUSTOM_SCRIPT -> {
                val web = c.chatType == ChatType.WEBVIEW
                val src = if (web) c.chatUrl else c.chatScript
                if (src.missing()) return fail(if (web) "Chat URL is missing" else "Chat script is missing")
                val w = makeWebView(context)
                if (web) w.loadUrl(src!!)
                else {
                    val script = if (src!!.contains("<script", true)) src else "<script>$src</script>"
                    w.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>$script</body></html>", "text/html", "UTF-8", null)
                }
            }
            ChatType.LIVE_CHAT -> sdkChat("LiveChat", "licence id" to c.chatLicenceId)
            ChatType.ZENDESK_CHAT -> sdkChat("Zendesk Chat", "account key" to c.chatAccountKey)
            ChatType.INTERCOM_CHAT -> sdkChat("Intercom", "app id" to c.chatAppId, "api key" to c.chatApiKey)
        }
    }

    private fun fail(message: String) {
        listener?.onErrorReceived(message)
    }

    private fun sdkChat(name: String, vararg keys: Pair<String, String?>) {
        keys.firstOrNull { it.second.missing() }?.let { return fail("$name ${it.first} is missing") }
        val t = TextView(context)
        t.text = "$name\n" + keys.joinToString("\n") { "${it.first}: ${it.second}" }
        val p = (16 * resources.displayMetrics.density).toInt()
        t.setPadding(p, p, p, p)
        addView(t)
    }

    private fun makeWebView(context: Context) = WebView(context).also { w ->
        w.settings.javaScriptEnabled = true
        w.settings.domStorageEnabled = true
        w.webViewClient = WebViewClient()
        w.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(v: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean {
                fileCallback?.onReceiveValue(null)
                fileCallback = callback
                val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                listener?.onStartFilePickerActivity(intent, FILE_REQUEST)
                return true
            }
        }
        addView(w, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView = w
    }

    fun onBackPressed(): Boolean {
        val w = webView ?: return false
        return w.canGoBack().also { if (it) w.goBack() }
    }

    fun onActivityResult_2(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_REQUEST) return
        val uri = data?.data
        fileCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK && uri != null) arrayOf(uri) else null)
        fileCallback = null
    }

    companion object {
        const val FILE_REQUEST = 4101
    }
}
