/*
 * Loads pages of apps from AdminInterface.fetchApps, sending the search text and a page number,
 * and turns each reply into a Paging 3 page or an error. A reply coded 401, or any failed HTTP
 * response, calls the listener's onLoginError before the load ends in an error.
 */
package com.evvivan.webview.ui.adapters

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.network.API
import com.evvivan.webview.network.AdminInterface
import com.evvivan.webview.network.models.AllAppsModel
import com.evvivan.webview.network.response.Data

class AllAppsPagingSource(private val apiService: AdminInterface,
                          var search : String,
                          private val pagingListener: AllAppsListener) : PagingSource<Int, Data>() {

    @ExperimentalPagingApi
    override fun getRefreshKey(state: PagingState<Int, Data>): Int? {
        // Every refresh restarts from page 1 instead of from near the visible items.
        return 1
    }

    /**
     * The headers are rebuilt on each load, so the token is read from API.AMSAdminToken at request
     * time.
     */
    fun getHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Bearer ${API.AMSAdminToken}"
        headers["key"] = "YOUR_API_KEY"
        headers["Content-Type"] = "application/json"
        headers["X-App-Device-Type"] = "android"
        return headers
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
        try {
            // The first load has no key and starts at page 1; later keys come from prevKey and
            // nextKey below.
            val position = params.key ?: 1
            val limit = 20
            val body = AllAppsModel(position, limit, search, "custom")
            val response = apiService.fetchApps(getHeaders(),body)
            if (response.isSuccessful) {
                val bodyResponse = response.body()
                if (bodyResponse?.code == 200) {
                    val appData = ArrayList<Data>()
                    appData.addAll(bodyResponse.data ?: emptyList())
                    AMSUtils.showLogs("All Apps Code ${bodyResponse.code}")
                    // With position 3 and 20 items, prevKey is 2 and nextKey is 4; with 15 items
                    // nextKey is null and appending stops.
                    return LoadResult.Page(
                        data = appData,
                        prevKey = if(position == 1) null else position - 1,
                        // a full page means more items may follow
                        nextKey =
                        if (bodyResponse.data.isNotEmpty()) {
                            if ((bodyResponse.data.size) >= limit) {
                                position + 1
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    )
                } else if (bodyResponse?.code == 401) {
                    pagingListener.onLoginError()
                }
            } else {
                pagingListener.onLoginError()
            }
            // Reached when the HTTP call failed or the body's code was not 200, including a null
            // body; only 401 and HTTP failures notify the listener.
            return LoadResult.Error(Exception("Null Pointer"))
        } catch (e: Exception) {
            e.printStackTrace()
            AMSUtils.showLogs("Error Inside All Apps")
            return LoadResult.Error(e)
        }
    }
}
