package com.evvivan.webview

import androidx.lifecycle.ViewModelProvider
import com.evvivan.webview.network.ApiInterface

/**
 * Factory that holds the ApiInterface supplied at construction as apiService.
 */
class PagingModelFactory(private val apiService: ApiInterface) : ViewModelProvider.Factory {
}
