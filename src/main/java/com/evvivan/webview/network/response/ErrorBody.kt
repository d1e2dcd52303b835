package com.evvivan.webview.network.response

/**
 * JSON body of an error response.
 */
data class ErrorBody(val message: String?)
