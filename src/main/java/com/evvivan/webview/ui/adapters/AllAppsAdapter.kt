/*
 * Shows a paged list of apps as rows with a rounded logo, a name, an ID and a technology label,
 * fed by PagingData whose pages come from a paging source. DataDifferentiator lets the adapter
 * tell moved rows from changed ones when new pages arrive. Each bound row sets a tap handler that
 * applies the tapped app's client credentials through AMSUtils and then opens MainActivity with
 * the adapter's context.
 */
package com.evvivan.webview.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evvivan.webview.MainActivity
import com.evvivan.webview.R
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.network.response.Data

class AllAppsAdapter(var context: Context) :
    PagingDataAdapter<Data, AllAppsAdapter.CustomViewHolder>(DataDifferentiator) {

    /**
     * Rows match by id, so an app reloaded with edited fields is redrawn in place rather than
     * removed and reinserted; contents are compared with Data's equals.
     */
    object DataDifferentiator : DiffUtil.ItemCallback<Data>() {
        override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.apps_list_background, parent, false)
        return CustomViewHolder(view)

    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // getItem can return null for a placeholder that is not loaded yet, so the image model and
        // the name can then be null; calling getItem also tells the pager which position is in
        // view.
        Glide.with(context).asBitmap().apply(
            RequestOptions.bitmapTransform(
                RoundedCorners(40))).load(getItem(position)?.image)
            .into(holder.appImage)
        holder.appName.text = getItem(position)?.app_name
        // With id 42 the label reads "ID: 42"; for a placeholder it reads "ID: null".
        holder.appId.text = "ID: ${getItem(position)?.id}"
        holder.appTech.text = AMSUtils.getTechString(getItem(position)?.website_technology!!)
        // The item is looked up again at tap time by the row's current position, as paging updates
        // move rows without rebinding them; a row being removed or not yet loaded does nothing.
        holder.rootView.setOnClickListener {
            val item = holder.bindingAdapterPosition.let { if (it == RecyclerView.NO_POSITION) null else getItem(it) }
                ?: return@setOnClickListener
            AMSUtils.changeAppSettings(item.client_id, item.client_secret, context)
            val i = Intent(
                context,
                MainActivity::class.java
            )
            context.startActivity(i)
        }
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appName: TextView = view.findViewById(R.id.txt_app_name)
        val appId: TextView = view.findViewById(R.id.txt_app_id)
        val appImage: ImageView = view.findViewById(R.id.img_logo)
        val appTech: TextView = view.findViewById(R.id.txt_technology)
        val rootView: ConstraintLayout = view.findViewById(R.id.root_view)
    }
}
