// Stands in for the vendor's UI library (com.appmysite.baselibrary): shared view helpers.
package com.appmysite.baselibrary.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

object AMSViewUtils {
    var statusBarHeight = 0
    var headerColor: Int? = null
    var headerTextColor: Int? = null

    fun setImage(context: Context, url: String, view: ImageView) {
        Glide.with(context).load(url).into(view)
    }

    internal fun dp(c: Context, v: Int) = (v * c.resources.displayMetrics.density).toInt()

    internal fun text(c: Context, s: String = "", desc: String? = null, size: Float = 16f, click: (() -> Unit)? = null) =
        TextView(c).apply {
            text = s
            textSize = size
            contentDescription = desc
            val p = dp(c, 12)
            setPadding(p, p, p, p)
            click?.let { f -> setOnClickListener { f() } }
        }

    internal fun list(c: Context) = RecyclerView(c).apply {
        layoutManager = LinearLayoutManager(c)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
    }
}

internal fun Context.findActivity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.findActivity()

internal class AMSListAdapter<T>(items: List<T>, private val make: (Context) -> View, private val bind: (View, T) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = items.toList()
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = make(parent.context)
        v.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(v) {}
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView, items[position])
}

object CommonUtils {
    fun showLogs(msg: String) {
        Log.d("AMSBaseLibrary", msg)
    }

    fun showException(e: Exception) {
        Log.e("AMSBaseLibrary", e.message ?: e.toString(), e)
    }
}
