/*
 * Inflates the chat layout and adds nothing to BaseActivity beyond that.
 */
package com.evvivan.webview.ui.activities

import android.os.Bundle
import com.evvivan.webview.R
import com.evvivan.webview.base.BaseActivity

class ChatSdkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_sdk)
    }
}
