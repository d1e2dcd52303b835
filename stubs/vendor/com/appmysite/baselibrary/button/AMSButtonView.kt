// Stands in for the vendor's UI library (com.appmysite.baselibrary): a plain text button.
package com.appmysite.baselibrary.button

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.appmysite.baselibrary.utils.AMSViewUtils

class AMSButtonView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun createButtonView(text: String) {
        this.text = text
        gravity = Gravity.CENTER
        isClickable = true
        val p = AMSViewUtils.dp(context, 14)
        setPadding(p, p, p, p)
        setBackgroundColor(AMSViewUtils.headerColor ?: Color.BLACK)
        setTextColor(AMSViewUtils.headerTextColor ?: Color.WHITE)
    }
}
