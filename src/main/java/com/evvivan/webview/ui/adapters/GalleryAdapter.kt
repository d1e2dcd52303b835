/*
 * Supplies a Gallery with one 200 by 200 pixel ImageView per image string, each loaded through
 * AMSViewUtils.setImage.
 */
package com.evvivan.webview.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Gallery
import android.widget.ImageView

import com.appmysite.baselibrary.utils.AMSViewUtils

class GalleryAdapter (c: Context?, private var mImageIds: List<String>) : BaseAdapter() {
    private var mContext: Context? = c

    /**
     * Only swaps the list reference; getCount and getView read the new list from their next call.
     */
    fun addItem(mImageIds: List<String>){
        this.mImageIds = mImageIds
    }

    override fun getCount(): Int {
        return mImageIds.size
    }

    override fun getItem(position: Int): Any? {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val i = ImageView(mContext)
        // Each call builds a new ImageView and needs a non-null context.
        AMSViewUtils.setImage(mContext!!, mImageIds[position], i)
        i.layoutParams = Gallery.LayoutParams(200, 200)
        return i
    }
}
