package com.evvivan.webview.repository

import com.evvivan.webview.network.Resource
import com.evvivan.webview.network.response.ErrorBody
import com.google.gson.Gson
import retrofit2.HttpException

abstract class BaseRepository {

    /**
     * Runs the call: its value as Success; an HTTP error as Failure with the status code and the
     * body's message; anything else (no connection, bad data) as Failure(null, null).
     */
    suspend fun <T> safeApiCall(apiCall: suspend () -> T): Resource<T> {
        return try {
            Resource.Success(apiCall())
        } catch (e: HttpException) {
            val errorBody = try {
                Gson().fromJson(e.response()?.errorBody()?.string(), ErrorBody::class.java)
            } catch (ex: Exception) {
                null
            }
            Resource.Failure(e.code(), errorBody)
        } catch (e: Exception) {
            Resource.Failure(null, null)
        }
    }
}
