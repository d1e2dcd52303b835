/*
 * A post category as parsed by Gson; both fields may be null.
 */
package com.evvivan.webview.network.response

data class Categories(var id: String? = null, var name: String? = null)
