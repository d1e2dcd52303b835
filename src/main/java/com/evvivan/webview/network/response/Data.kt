package com.evvivan.webview.network.response

/**
 * One app of the account, as listed by the admin API.
 */
data class Data(
    val id: Int?,
    val app_name: String?,
    val image: String?,
    val website_technology: Int?,
    val client_id: String,
    val client_secret: String
)
