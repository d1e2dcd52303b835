/*
 * Runs each SplashRepository call in a coroutine on viewModelScope and stores the returned
 * Resource in its own LiveData, which screens observe. Nothing is published before a call
 * finishes, so observers get only the result, with no loading state. Calls in flight are cancelled
 * when the view model is cleared. Repeated calls each launch their own coroutine, and whichever
 * finishes last sets the value.
 */
package com.evvivan.webview.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.Resource
import com.evvivan.webview.network.response.Categories
import com.evvivan.webview.network.response.InitApiResponse
import com.evvivan.webview.network.response.MasterTokenResponse
import com.evvivan.webview.network.response.Post
import com.evvivan.webview.network.response.Tags
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse
import com.evvivan.webview.repository.SplashRepository
import kotlinx.coroutines.launch

/**
 * Each call runs on the repository and publishes its Resource to the LiveData read by the screens.
 */
class SplashViewModel(private val repository: SplashRepository) : ViewModel() {

    private val tokenResponse = MutableLiveData<Resource<MasterTokenResponse>>()
    val getTokenResponse: LiveData<Resource<MasterTokenResponse>> = tokenResponse

    private val initResponse = MutableLiveData<Resource<InitApiResponse>>()
    val getInitApi: LiveData<Resource<InitApiResponse>> = initResponse

    private val settingsResponse = MutableLiveData<Resource<SettingsResponse>>()
    val getSetting: LiveData<Resource<SettingsResponse>> = settingsResponse

    private val categoriesResponse = MutableLiveData<Resource<List<Categories>>>()
    val getAllCategories: LiveData<Resource<List<Categories>>> = categoriesResponse

    private val tagsResponse = MutableLiveData<Resource<List<Tags>>>()
    val getAllTags: LiveData<Resource<List<Tags>>> = tagsResponse

    private val postsResponse = MutableLiveData<Resource<List<Post>>>()
    val getPosts: LiveData<Resource<List<Post>>> = postsResponse

    fun getToken() = load(tokenResponse) { repository.getToken() }

    fun getInitApi(token: String) = load(initResponse) { repository.getInitApi(token) }

    fun getSettings(token: String) = load(settingsResponse) { repository.getSettings(token) }

    fun getAllCategories(token: String) = load(categoriesResponse) { repository.getAllCategories(token) }

    fun getAllTags(token: String) = load(tagsResponse) { repository.getAllTags(token) }

    /**
     * Passes the filter state straight to the repository; search may be null and either id list
     * may be empty.
     */
    fun getPosts(
        token: String,
        search: String?,
        categoryIds: List<String>,
        tagIds: List<String>,
        sort: APIData.SORTING
    ) = load(postsResponse) { repository.getPosts(token, search, categoryIds, tagIds, sort) }

    /**
     * Assigning value needs the main thread, which viewModelScope's main dispatcher provides. An
     * exception thrown by call goes to the scope's handling, and the LiveData keeps its old value.
     */
    private fun <T> load(target: MutableLiveData<T>, call: suspend () -> T) {
        viewModelScope.launch { target.value = call() }
    }
}
