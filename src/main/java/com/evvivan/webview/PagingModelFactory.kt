package com.evvivan.webview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.evvivan.webview.network.AdminInterface
import com.evvivan.webview.ui.adapters.AllAppsListener
import com.evvivan.webview.ui.adapters.AllAppsPagingSource

/**
 * Factory that holds the AdminInterface supplied at construction as apiService.
 */
class PagingModelFactory(private val apiService: AdminInterface) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AllAppsViewModel(apiService) as T
}

/** The account's apps matching a search, 20 a page, cached while the view model lives. */
class AllAppsViewModel(private val apiService: AdminInterface) : ViewModel() {
    fun getApps(search: String, listener: AllAppsListener) =
        Pager(PagingConfig(pageSize = 20)) { AllAppsPagingSource(apiService, search, listener) }
            .flow.cachedIn(viewModelScope)
}
