/*
 * Shows the same paged app data as a grid of cells with only a rounded logo and a name, inflating
 * all_apps_grid_background instead of the row layout. Paging and diffing work as in the list
 * adapter: DataDifferentiator keys cells by id, and each bind reads the item at its position,
 * which can be a null placeholder. A tap reads the item again by the cell's current position,
 * passes its credentials to AMSUtils.changeAppSettings and starts MainActivity from the stored
 * context.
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

class AllAppsGridAdapter(var context: Context) :
    PagingDataAdapter<Data, AllAppsGridAdapter.CustomViewHolder>(DataDifferentiator) {

    /**
     * Uses the same id-then-equals comparison as the list adapter, so both views diff pages the
     * same way.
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
            .inflate(R.layout.all_apps_grid_background, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The 40 given to RoundedCorners is a corner radius in pixels on the decoded bitmap, so it
        // does not scale with screen density; a placeholder item reaches Glide as a null model.
        Glide.with(context)
            .asBitmap()
            .apply(RequestOptions.bitmapTransform(RoundedCorners(40)))
            .load(getItem(position)?.image)
            .into(holder.appImage)
        holder.appName.text = getItem(position)?.app_name
        // On tap, the client_id and client_secret of the item at the cell's current position are
        // applied before MainActivity starts; a cell being removed or not yet loaded does nothing.
        holder.rootView.setOnClickListener {
            val item = holder.bindingAdapterPosition.let { if (it == RecyclerView.NO_POSITION) null else getItem(it) }
                ?: return@setOnClickListener
            AMSUtils.changeAppSettings(
                item.client_id,
                item.client_secret,context
            )
            val i = Intent(
                context,
                MainActivity::class.java
            )
            context.startActivity(i)
        }
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appName: TextView = view.findViewById(R.id.txt_app_name_grid)
        val appImage: ImageView = view.findViewById(R.id.img_app_logo)
        val rootView: ConstraintLayout = view.findViewById(R.id.grid_root)
    }
}
