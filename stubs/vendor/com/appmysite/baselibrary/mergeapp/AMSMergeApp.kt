// Stands in for the vendor's UI library (com.appmysite.baselibrary): a list of merged sites.
package com.appmysite.baselibrary.mergeapp

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appmysite.baselibrary.model.AMSMergeAppModel
import com.appmysite.baselibrary.utils.AMSListAdapter
import com.appmysite.baselibrary.utils.AMSViewUtils

interface AMSMergeAppListener {
    fun onItemClick(positionItem: AMSMergeAppModel)
}

class AMSMergeApp(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var listener: AMSMergeAppListener? = null

    init {
        layoutManager = LinearLayoutManager(context)
    }

    fun setMergeAppListener(l: AMSMergeAppListener) {
        listener = l
    }

    fun createMergeApp(items: List<AMSMergeAppModel>) {
        adapter = AMSListAdapter(items, ::row) { v, item ->
            val row = v as LinearLayout
            val image = row.getChildAt(0) as ImageView
            val url = item.imageUrl
            image.visibility = if (url != null && (item.showCountryFlag == 1 || item.showAppIcon == 1)) VISIBLE else GONE
            if (url != null && image.visibility == VISIBLE) AMSViewUtils.setImage(context, url, image)
            val texts = listOf(item.appName to item.showAppName, item.countryName to item.showCountryName, item.siteUrl to item.showSiteUrl)
            texts.forEachIndexed { i, (s, show) ->
                val t = row.getChildAt(i + 1) as TextView
                t.text = s
                t.visibility = if (show == 1 && !s.isNullOrEmpty()) VISIBLE else GONE
                t.setOnClickListener { listener?.onItemClick(item) }
            }
            row.setOnClickListener { listener?.onItemClick(item) }
        }
    }

    private fun row(c: Context) = LinearLayout(c).apply {
        gravity = Gravity.CENTER_VERTICAL
        val size = AMSViewUtils.dp(c, 40)
        addView(ImageView(c), LinearLayout.LayoutParams(size, size))
        repeat(3) { addView(AMSViewUtils.text(c)) }
    }
}
