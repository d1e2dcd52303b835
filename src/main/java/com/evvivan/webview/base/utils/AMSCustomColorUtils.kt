package com.evvivan.webview.base.utils

import android.graphics.Color
import com.appmysite.baselibrary.model.AMSColorItem
import com.appmysite.baselibrary.model.AMSColorModel
import com.appmysite.baselibrary.utils.AMSViewUtils
import com.evvivan.webview.network.response.settingsResponse.ColourCode
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse

/**
 * Turns the settings' colours into the base library's colour model and theme.
 */
object AMSCustomColorUtils {

    fun setStatusHeight(height: Int) {
        AMSViewUtils.statusBarHeight = height
    }

    /** A text has one colour: the first of the setting. */
    fun getCustomTextColor(appData: List<ColourCode>): AMSColorModel = colorModel(appData.take(1))

    /** A background keeps every colour, so a gradient stays a gradient. */
    fun getCustomBackgroundColor(appData: List<ColourCode>): AMSColorModel = colorModel(appData)

    fun getCustomColorString(hex: String, alpha: String): AMSColorModel =
        AMSColorModel().apply { colorList = listOf(colorItem(hex, alpha.toFloat())) }

    /**
     * Hands the settings' header colours to the base library's views.
     */
    fun updateColorTheme(settings: SettingsResponse) {
        val theme = settings.theme ?: return
        AMSViewUtils.headerColor = theme.header_colour?.let { Color.parseColor(it) }
        AMSViewUtils.headerTextColor = theme.header_text_colour?.let { Color.parseColor(it) }
    }

    private fun colorModel(colours: List<ColourCode>) =
        AMSColorModel().apply { colorList = colours.map { colorItem(it.hex, it.alpha ?: 1f) } }

    private fun colorItem(hex: String, alpha: Float) = AMSColorItem().apply {
        colorCode = hex
        this.alpha = alpha
    }
}
