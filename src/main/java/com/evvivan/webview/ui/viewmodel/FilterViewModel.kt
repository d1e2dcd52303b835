/*
 * Holds four independent LiveData channels, each a private mutable source with a read-only view.
 * Every setter assigns value, so it must be called on the main thread, and an observer added later
 * still receives the last value. The post list reads appliedFilter and sortOrder.
 */
package com.evvivan.webview.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.models.FilterModel

/**
 * Activity-wide choices of the post filter and sort screens, read by the post list.
 */
class FilterViewModel : ViewModel() {

    private val categories = MutableLiveData<ArrayList<String>>()
    val categoriesList: LiveData<ArrayList<String>> = categories

    private val tags = MutableLiveData<ArrayList<String>>()
    val tagsList: LiveData<ArrayList<String>> = tags

    private val filter = MutableLiveData<FilterModel>()
    val appliedFilter: LiveData<FilterModel> = filter

    private val sort = MutableLiveData<APIData.SORTING>()
    val sortOrder: LiveData<APIData.SORTING> = sort

    fun categoriesList(list: ArrayList<String>) {
        categories.value = list
    }

    fun tagsList(list: ArrayList<String>) {
        tags.value = list
    }

    fun applyFilter(filterModel: FilterModel) {
        filter.value = filterModel
    }

    fun latestSort(order: APIData.SORTING) {
        sort.value = order
    }
}
