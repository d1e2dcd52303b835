package com.evvivan.webview.network.response

/**
 * Id and last change time of the app's settings, to tell whether cached settings are current.
 */
data class InitApiResponse(val _id: String? = null, val init_updated_at: String? = null)
