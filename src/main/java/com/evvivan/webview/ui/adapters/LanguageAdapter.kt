/*
 * Binds an array of CustomerLanguageModel to rows of row_language_item, one row per element in
 * array order. Each bound row's click listener hands its element to the onClick callback given at
 * construction. The array is only read, so the row count is always list.size.
 */
package com.evvivan.webview.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvivan.webview.R
import com.evvivan.webview.network.models.CustomerLanguageModel

/**
 * Rows of language name and native name; a tap passes the language to onClick.
 */
class LanguageAdapter(
    private val list: Array<CustomerLanguageModel>,
    private val context: Context,
    private val onClick: (CustomerLanguageModel) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_language_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.name.text = item.name
        holder.nativeName.text = item.nativeName
        // The listener is set again on every bind so that a recycled holder reports the item at
        // its new position, not the one it showed before.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_language_name)
        val nativeName: TextView = view.findViewById(R.id.txt_native_name)
    }
}
