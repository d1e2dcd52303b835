/*
 * Retrofit declaration of the admin apps listing: a POST carrying the caller's headers and a
 * paging body.
 */
package com.evvivan.webview.network

import com.evvivan.webview.network.models.AllAppsModel
import com.evvivan.webview.network.response.AllAppsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * The admin API on API.ADMIN_BASE_URL: the signed-in account's apps.
 */
interface AdminInterface {

    /**
     * Returns the raw Response, so an HTTP error comes back as a status code and does not throw.
     */
    @POST("apps")
    suspend fun fetchApps(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: AllAppsModel
    ): Response<AllAppsResponse>
}
