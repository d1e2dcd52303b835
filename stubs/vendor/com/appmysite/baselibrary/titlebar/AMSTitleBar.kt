// Stands in for the vendor's UI library (com.appmysite.baselibrary): a plain title bar.
package com.appmysite.baselibrary.titlebar

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.appmysite.baselibrary.utils.AMSViewUtils

interface AMSTitleBarListener {
    fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType)
    fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {}
    fun onSearchFinished(textValue: String) {}
    fun onSearchClearClicked() {}
    fun onSearchBarClicked() {}
}

class AMSTitleBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    enum class LeftButtonType { MENU, NONE, BACK }
    enum class RightButtonType { CLEAR, NONE, SEARCH }
    enum class CenterType { SEARCH }

    private var listener: AMSTitleBarListener? = null
    private var leftType = LeftButtonType.BACK
    private var rightType = RightButtonType.NONE
    private val left = AMSViewUtils.text(context, size = 22f) { listener?.onLeftButtonClick(leftType) }
    private val title = AMSViewUtils.text(context, size = 18f).apply { setTypeface(typeface, Typeface.BOLD) }
    val searchField = EditText(context).apply {
        hint = "Search"
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        visibility = GONE
        setOnClickListener { listener?.onSearchBarClicked() }
        setOnEditorActionListener { v, id, _ ->
            (id == EditorInfo.IME_ACTION_SEARCH).also { if (it) listener?.onSearchFinished(v.text.toString()) }
        }
    }
    private val clearSearch = AMSViewUtils.text(context, "✕", "Clear search") {
        searchField.setText("")
        listener?.onSearchClearClicked()
    }.apply { visibility = GONE }
    private val right = AMSViewUtils.text(context) { listener?.onRightButtonClick(rightType) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = AMSViewUtils.dp(context, 56) + AMSViewUtils.statusBarHeight
        setPadding(AMSViewUtils.dp(context, 4), AMSViewUtils.statusBarHeight, AMSViewUtils.dp(context, 4), 0)
        AMSViewUtils.headerColor?.let { setBackgroundColor(it) }
        for (v in listOf(left, title, searchField, clearSearch, right)) addControl(v)
        title.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        searchField.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        setLeftButton(LeftButtonType.BACK)
        setRightButton(RightButtonType.NONE)
    }

    internal fun addControl(v: TextView) {
        AMSViewUtils.headerTextColor?.let { v.setTextColor(it) }
        addView(v)
    }

    fun setTitleBarListener(listener: AMSTitleBarListener) {
        this.listener = listener
    }

    fun setTitleBarHeading(title: String) {
        this.title.text = title
    }

    fun setLeftButton(type: LeftButtonType) {
        leftType = type
        left.text = if (type == LeftButtonType.BACK) "←" else "☰"
        left.contentDescription = if (type == LeftButtonType.BACK) "Back" else "Menu"
        left.visibility = if (type == LeftButtonType.NONE) GONE else VISIBLE
    }

    fun setRightButton(type: RightButtonType) {
        rightType = type
        right.text = if (type == RightButtonType.CLEAR) "Clear" else "\uD83D\uDD0D"
        right.contentDescription = if (type == RightButtonType.CLEAR) "Clear" else "Search"
        right.visibility = if (type == RightButtonType.NONE) GONE else VISIBLE
    }

    fun setCenterType(type: CenterType) {
        val search = type == CenterType.SEARCH
        title.visibility = if (search) GONE else VISIBLE
        searchField.visibility = if (search) VISIBLE else GONE
        clearSearch.visibility = searchField.visibility
    }
}
