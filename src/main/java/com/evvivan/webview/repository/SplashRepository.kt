/*
 * Calls the app API for the splash flow and the post lists, turning each result into a Resource
 * through safeApiCall. getToken sends the client credentials held in API at call time. Every other
 * call takes the master token and adds the Bearer prefix.
 */
package com.evvivan.webview.repository

import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface

private const val POSTS_PER_PAGE = 20

class SplashRepository(private val api: ApiInterface) : BaseRepository() {

    suspend fun getToken() = safeApiCall { api.getToken(API.AMS_CLIENT_ID, API.AMS_CLIENT_SECRET) }

    suspend fun getInitApi(token: String) = safeApiCall { api.getInitApi(bearer(token)) }

    suspend fun getSettings(token: String) = safeApiCall { api.getSettings(bearer(token)) }

    suspend fun getAllCategories(token: String) = safeApiCall { api.getAllCategories(bearer(token)) }

    suspend fun getAllTags(token: String) = safeApiCall { api.getAllTags(bearer(token)) }

    /**
     * The first page of posts matching the search text and any of the category and tag ids.
     */
    suspend fun getPosts(
        token: String,
        search: String?,
        categoryIds: List<String>,
        tagIds: List<String>,
        sort: APIData.SORTING
    ) = safeApiCall {
        // Maps the stored sort to the API's wording; for example, FEATURE sends order=featured.
        val order = when (sort) {
            APIData.SORTING.ASC -> "oldest"
            APIData.SORTING.DESC -> "latest"
            APIData.SORTING.FEATURE -> "featured"
        }
        // An empty search or an empty id list becomes null, which drops that query. Ids are joined
        // with commas, so [3, 7] gives categories=3,7. The request always asks for page 1 with 20
        // posts.
        api.getPosts(
            bearer(token),
            search?.ifEmpty { null },
            categoryIds.joinToString(",").ifEmpty { null },
            tagIds.joinToString(",").ifEmpty { null },
            order,
            1,
            POSTS_PER_PAGE
        )
    }

    private fun bearer(token: String) = "Bearer $token"
}
