/*
 * A filter choice, Serializable so it can travel inside ValueListFilter.
 */
package com.evvivan.webview.network.models

import java.io.Serializable

data class ValueListItem(val id: String?, val name: String?) : Serializable
