/*
 * A post tag as parsed by Gson; id and name may be null.
 */
package com.evvivan.webview.network.response

data class Tags(var id: String? = null, var name: String? = null)
