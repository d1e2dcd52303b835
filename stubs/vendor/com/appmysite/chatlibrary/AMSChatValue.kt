// Stands in for the vendor's chat library (com.appmysite.chatlibrary): chat config, types and listener.
package com.appmysite.chatlibrary

import android.content.Intent
import android.util.Log

data class AMSChatValue(
    val chatType: AMSChatUtils.ChatType,
    val chatAppId: String?,
    val chatApiKey: String?,
    val chatLicenceId: String?,
    val chatAccountKey: String?,
    val chatUrl: String?,
    val chatScript: String?,
) {
    object Builder {
        private var type = AMSChatUtils.ChatType.WEBVIEW
        private var appId: String? = null
        private var apiKey: String? = null
        private var licenceId: String? = null
        private var accountKey: String? = null
        private var url: String? = null
        private var script: String? = null

        fun setChatType(t: AMSChatUtils.ChatType) = apply { type = t }
        fun setChatAppId(v: String?) = apply { appId = v }
        fun setChatApiKey(v: String?) = apply { apiKey = v }
        fun setChatLicenceId(v: String?) = apply { licenceId = v }
        fun setChatAccountKey(v: String?) = apply { accountKey = v }
        fun setChatUrl(v: String?) = apply { url = v }
        fun setChatScript(v: String?) = apply { script = v }
        fun build() = AMSChatValue(type, appId, apiKey, licenceId, accountKey, url, script)
    }
}

object AMSChatUtils {
    enum class ChatType { WEBVIEW, CUSTOM_SCRIPT, LIVE_CHAT, ZENDESK_CHAT, INTERCOM_CHAT }

    fun showException(e: Exception) {
        Log.e("AMSChatLibrary", e.message ?: e.toString(), e)
    }
}

interface AMSChatListener {
    fun onErrorReceived(error: String?)
    fun onStartFilePickerActivity(intent: Intent?, requestCode: Int)
}
