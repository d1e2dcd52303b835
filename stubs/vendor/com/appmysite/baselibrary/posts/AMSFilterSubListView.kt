// Stands in for the vendor's UI library (com.appmysite.baselibrary): a checkable filter list.
package com.appmysite.baselibrary.posts

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appmysite.baselibrary.utils.AMSListAdapter
import com.appmysite.baselibrary.utils.AMSViewUtils

class AMSFilterModel {
    var itemId: String? = null
    var itemName: String? = null
}

interface AMSFilterSubListListener {
    fun onItemListClick(itemList: AMSFilterModel, isChecked: Boolean)
}

class AMSFilterSubListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var listener: AMSFilterSubListListener? = null
    private val checked = mutableSetOf<String>()

    init {
        layoutManager = LinearLayoutManager(context)
    }

    fun setFilterListener(l: AMSFilterSubListListener) {
        listener = l
    }

    fun loadData(items: List<AMSFilterModel>, selectedIds: List<String>) {
        checked.clear()
        checked.addAll(selectedIds)
        adapter = AMSListAdapter(items, { c ->
            CheckBox(c).apply { val p = AMSViewUtils.dp(c, 12); setPadding(p, p, p, p) }
        }) { v, item ->
            val box = v as CheckBox
            box.setOnCheckedChangeListener(null)
            box.text = item.itemName
            box.isChecked = item.itemId?.let { it in checked } == true
            box.setOnCheckedChangeListener { _, on ->
                item.itemId?.let { if (on) checked.add(it) else checked.remove(it) }
                listener?.onItemListClick(item, on)
            }
        }
    }
}
