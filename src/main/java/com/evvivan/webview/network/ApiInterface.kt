/*
 * Retrofit declarations of the app API. getToken trades the client id and secret for a master
 * token, and the other calls fetch init data, settings, categories, tags and posts.
 * SplashRepository wraps each call in safeApiCall and adds the Bearer prefix to the token.
 */
package com.evvivan.webview.network

import com.evvivan.webview.network.response.Categories
import com.evvivan.webview.network.response.InitApiResponse
import com.evvivan.webview.network.response.MasterTokenResponse
import com.evvivan.webview.network.response.Post
import com.evvivan.webview.network.response.Tags
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's API on API.BASE_URL. Every call but getToken needs "Bearer <master token>".
 */
interface ApiInterface {

    /**
     * The credentials go out as a form body rather than JSON, which is why FormUrlEncoded is
     * paired with Field parameters.
     */
    @FormUrlEncoded
    @POST("master-token")
    suspend fun getToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): MasterTokenResponse

    @GET("init")
    suspend fun getInitApi(@Header("Authorization") token: String): InitApiResponse

    @GET("settings")
    suspend fun getSettings(@Header("Authorization") token: String): SettingsResponse

    @GET("categories")
    suspend fun getAllCategories(@Header("Authorization") token: String): List<Categories>

    @GET("tags")
    suspend fun getAllTags(@Header("Authorization") token: String): List<Tags>

    /**
     * Retrofit leaves a null Query value out of the URL. A null search, categories or tags
     * therefore drops that filter entirely.
     */
    @GET("posts")
    suspend fun getPosts(
        @Header("Authorization") token: String,
        @Query("search") search: String?,
        @Query("categories") categories: String?,
        @Query("tags") tags: String?,
        @Query("order") order: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): List<Post>
}
