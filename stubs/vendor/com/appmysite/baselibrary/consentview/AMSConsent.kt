// Stands in for the vendor's UI library (com.appmysite.baselibrary): a consent screen.
package com.appmysite.baselibrary.consentview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.appmysite.baselibrary.model.AMSColorModel
import com.appmysite.baselibrary.utils.AMSViewUtils

interface AMSConsentViewListener {
    fun onAcceptBtnClick()
    fun onCloseBtnClick()
}

class AMSConsent(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @Suppress("EnumEntryName", "ClassName")
    enum class consentTextAlign { TOP, BOTTOM, CENTER }

    private var listener: AMSConsentViewListener? = null
    val backgroundImage = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val heading = AMSViewUtils.text(context, size = 22f)
    private val consent = AMSViewUtils.text(context)
    private val accept = Button(context).apply { text = "Accept"; setOnClickListener { listener?.onAcceptBtnClick() } }
    private val close = Button(context).apply { text = "Close"; setOnClickListener { listener?.onCloseBtnClick() } }
    private val box = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        val p = AMSViewUtils.dp(context, 24)
        setPadding(p, p, p, p)
    }

    init {
        addView(backgroundImage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        for (v in listOf(heading, consent, accept, close)) box.addView(v, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(box, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun AMSColorModel?.colors() = this?.colorList.orEmpty().map {
        val c = Color.parseColor(it.colorCode)
        Color.argb((it.alpha * 255).toInt(), Color.red(c), Color.green(c), Color.blue(c))
    }

    private fun AMSColorModel?.drawable(radius: Float) = GradientDrawable().apply {
        val cs = colors()
        if (cs.size > 1) colors = cs.toIntArray() else setColor(cs.firstOrNull() ?: Color.TRANSPARENT)
        cornerRadius = radius * resources.displayMetrics.density
    }

    fun setConsentListener(l: AMSConsentViewListener) {
        listener = l
    }

    fun setConsentText(text: String, color: AMSColorModel? = null) {
        consent.text = text
        color.colors().firstOrNull()?.let { consent.setTextColor(it) }
    }

    fun setHeadingText(text: String, color: AMSColorModel? = null) {
        heading.text = text
        color.colors().firstOrNull()?.let { heading.setTextColor(it) }
    }

    fun setAcceptButtonText(text: String, textColor: AMSColorModel?) {
        accept.text = text
        textColor.colors().firstOrNull()?.let { accept.setTextColor(it) }
    }

    fun setCloseButtonText(text: String, textColor: AMSColorModel?, bgColor: AMSColorModel?) {
        close.text = text
        textColor.colors().firstOrNull()?.let { close.setTextColor(it) }
        close.background = bgColor.drawable(2f)
    }

    fun setAcceptButtonBackground(bg: AMSColorModel?, value: Float) {
        accept.background = bg.drawable(value)
    }

    fun setConsentTextAlignment(align: consentTextAlign) {
        box.gravity = Gravity.CENTER_HORIZONTAL or when (align) {
            consentTextAlign.TOP -> Gravity.TOP
            consentTextAlign.BOTTOM -> Gravity.BOTTOM
            consentTextAlign.CENTER -> Gravity.CENTER_VERTICAL
        }
    }

    fun setBackgroundImage(url: String) {
        AMSViewUtils.setImage(context, url, backgroundImage)
    }
}
