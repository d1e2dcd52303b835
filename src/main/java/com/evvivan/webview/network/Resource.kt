package com.evvivan.webview.network

import com.evvivan.webview.network.response.ErrorBody

/**
 * Result of an API call: the value, or the HTTP code and the server's error message.
 */
sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    data class Failure(val errorCode: Int?, val errorBody: ErrorBody?) : Resource<Nothing>()
}
