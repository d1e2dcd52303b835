package com.evvivan.webview.network.models

/**
 * Request body of the apps list: one page of the apps whose name contains search.
 */
data class AllAppsModel(val page: Int, val limit: Int, val search: String, val type: String)
