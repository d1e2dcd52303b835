// Stands in for the vendor's UI library (com.appmysite.baselibrary): a titled web page.
package com.appmysite.baselibrary.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.appmysite.baselibrary.utils.findActivity

class AMSSimpleWebView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val bar = AMSTitleBar(context)
    val webView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }

    init {
        orientation = VERTICAL
        addView(bar)
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        bar.setTitleBarListener(object : AMSTitleBarListener {
            override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
                if (webView.canGoBack()) webView.goBack()
                else (context.findActivity() as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
            }
        })
    }

    fun setTitleHeading(title: String) = bar.setTitleBarHeading(title)

    fun loadWebUrl(url: String) = webView.loadUrl(url)
}
