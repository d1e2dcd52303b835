// Stands in for the vendor's UI library (com.appmysite.baselibrary): a settings list.
package com.appmysite.baselibrary.settings

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.appmysite.baselibrary.utils.AMSViewUtils

interface AMSSettingsListener {
    fun onTermsConditionsClicked()
    fun onPushNotificationClicked()
    fun onChatClicked()
    fun onLanguageClicked()
    fun onLeftButtonClicked(leftButton: AMSTitleBar.LeftButtonType)
    fun onMultiSiteClicked()
    fun onDeleteAccountClicked()
}

class AMSSettingsView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: AMSSettingsListener? = null
    private val bar = AMSTitleBar(context).also { orientation = VERTICAL; addView(it) }
    val notificationSwitch = Switch(context).apply { setOnClickListener { listener?.onPushNotificationClicked() } }
    private val siteName = AMSViewUtils.text(context)
    private val languageName = AMSViewUtils.text(context)
    private val notifications = row("Notifications", notificationSwitch) { it.onPushNotificationClicked() }
    private val multisite = row("Multisite", siteName) { it.onMultiSiteClicked() }
    private val chat = row("Chat") { it.onChatClicked() }
    private val language = row("Language", languageName) { it.onLanguageClicked() }
    private val terms = row("Terms and conditions") { it.onTermsConditionsClicked() }
    private val deleteAccount = row("Delete account") { it.onDeleteAccountClicked() }

    init {
        bar.setTitleBarListener(object : AMSTitleBarListener {
            override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
                listener?.onLeftButtonClicked(leftButton)
            }
        })
    }

    private fun row(label: String, extra: View? = null, action: (AMSSettingsListener) -> Unit) = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        visibility = GONE
        addView(AMSViewUtils.text(context, label) { listener?.let(action) }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        extra?.let { addView(it) }
        this@AMSSettingsView.addView(this)
    }

    private fun View.show(on: Boolean) {
        visibility = if (on) VISIBLE else GONE
    }

    fun setLeftButton(type: AMSTitleBar.LeftButtonType) = bar.setLeftButton(type)

    fun setTitleHeading(title: String) = bar.setTitleBarHeading(title)

    fun setSettingListener(l: AMSSettingsListener) {
        listener = l
    }

    fun setMergeAppName(name: String) {
        siteName.text = name
    }

    fun enableNotification(on: Boolean) = notifications.show(on)

    fun enableMultisite(on: Boolean) = multisite.show(on)

    fun enableChat(on: Boolean) = chat.show(on)

    fun enableLanguage(on: Boolean, name: String? = null) {
        language.show(on)
        name?.let { languageName.text = it }
    }

    fun enableTerms(on: Boolean) = terms.show(on)

    fun enableDeleteAccount(on: Boolean) = deleteAccount.show(on)

    fun setNotificationSwitch(on: Boolean) {
        notificationSwitch.isChecked = on
    }
}
