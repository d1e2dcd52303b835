// Stands in for the vendor's UI library (com.appmysite.baselibrary): a titled list of pages.
package com.appmysite.baselibrary.custompages

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.appmysite.baselibrary.utils.AMSListAdapter
import com.appmysite.baselibrary.utils.AMSViewUtils

class AMSPageListValue {
    var itemTitle: String? = null
    var itemId: String? = null
}

class AMSCustomPagesValue

interface AMSCustomPageListener {
    fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType)
    fun onItemClick(positionItem: AMSPageListValue)
    fun onRefreshButtonClick() {}
    fun onButtonClick(positionItem: AMSCustomPagesValue)
    fun onGalleyItemClick(imageList: List<String>, position: Int, imageView: ImageView)
}

class AMSCustomPagesView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: AMSCustomPageListener? = null
    private val bar = AMSTitleBar(context)
    private val list = AMSViewUtils.list(context)

    init {
        orientation = VERTICAL
        addView(bar)
        addView(list)
        bar.addControl(AMSViewUtils.text(context, "Refresh", "Refresh") { listener?.onRefreshButtonClick() })
        bar.setTitleBarListener(object : AMSTitleBarListener {
            override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
                listener?.onLeftButtonClick(leftButton)
            }
        })
    }

    fun setTitleHeading(title: String) = bar.setTitleBarHeading(title)

    fun setLeftButton(type: AMSTitleBar.LeftButtonType) = bar.setLeftButton(type)

    fun setPageListener(l: AMSCustomPageListener) {
        listener = l
    }

    fun createPageList(list: List<AMSPageListValue>) {
        this.list.adapter = AMSListAdapter(list, { AMSViewUtils.text(it) }) { v, item ->
            (v as TextView).text = item.itemTitle
            v.setOnClickListener { listener?.onItemClick(item) }
        }
    }
}
