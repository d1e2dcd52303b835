/*
 * Each call builds a new Retrofit instance and reads API.BASE_URL or API.ADMIN_BASE_URL at that
 * moment. A changed address therefore applies only to services built afterwards.
 */
package com.evvivan.webview.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services on the current API addresses.
 */
class RemoteDataSource {

    fun <T> buildApi(api: Class<T>): T = retrofit(API.BASE_URL).create(api)

    fun buildAdminApi(): AdminInterface = retrofit(API.ADMIN_BASE_URL).create(AdminInterface::class.java)

    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
