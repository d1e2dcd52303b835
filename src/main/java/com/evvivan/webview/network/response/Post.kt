/*
 * A post from the posts endpoint; every field may be absent.
 */
package com.evvivan.webview.network.response

data class Post(
    val id: String?,
    val title: String?,
    val date: String?,
    val featured: Int?,
    val categories: List<String>?,
    val tags: List<String>?
)
