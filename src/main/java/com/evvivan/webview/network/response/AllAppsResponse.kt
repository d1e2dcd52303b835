package com.evvivan.webview.network.response

/**
 * A page of the account's apps; code is 200, or 401 for an invalid admin token.
 */
data class AllAppsResponse(val code: Int, val data: List<Data>)
