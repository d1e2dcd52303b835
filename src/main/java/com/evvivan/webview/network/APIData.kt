package com.evvivan.webview.network

import android.content.Context
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Holds the parsed app settings, the post search history and the chosen post order.
 */
class APIData private constructor() {

    enum class SORTING { ASC, DESC, FEATURE }

    /** The settings parsed last; null until getSettingsData has read them. */
    var settings: SettingsResponse? = null
        private set
    private var postSorting = SORTING.DESC

    /**
     * Parses the "settingsData" preference once and keeps it until setSettingsData(null).
     */
    fun getSettingsData(context: Context): SettingsResponse? {
        if (settings == null) {
            val json = CMSSharePreferences.getStringSharedPreferences("settingsData", context)
            if (json != "0") settings = Gson().fromJson(json, SettingsResponse::class.java)
        }
        return settings
    }

    fun setSettingsData(data: SettingsResponse?) {
        settings = data
    }

    fun storePostSearchData(context: Context, list: ArrayList<String>) {
        CMSSharePreferences.saveStringSharedPreferences(Gson().toJson(list), "postSearch", context)
    }

    fun getPostSearchData(context: Context): ArrayList<String>? {
        val json = CMSSharePreferences.getStringSharedPreferences("postSearch", context)
        if (json == "0") return null
        return Gson().fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
    }

    fun setPostSorting(sort: SORTING) {
        postSorting = sort
    }

    companion object {
        private val instance = APIData()

        @JvmStatic
        fun getInstance() = instance
    }
}
