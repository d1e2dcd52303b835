/*
 * Shows an ArrayList of strings, one per row_search_item row, and reports a tapped string through
 * onClick. The adapter keeps a reference to the caller's list, so changes to that list appear only
 * after the caller notifies the adapter.
 */
package com.evvivan.webview.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvivan.webview.R

/**
 * One row of text per term (past searches, post titles); a tap passes that term to onClick.
 */
class PostSearchListAdapter(
    private val list: ArrayList<String>,
    private val context: Context,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<PostSearchListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_search_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.text.text = item
        // Reset on every bind so that a recycled row reports its current string.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.txt_search_item)
    }
}
