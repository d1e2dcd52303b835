package com.evvivan.webview.network.models

import java.io.Serializable

/**
 * Filter screen details passed in a Bundle: hidden sections and lists already at hand.
 */
class ValueListFilter : Serializable {
    var isFormCategory = false
    var isFormTags = false
    var categoriesList: List<ValueListItem> = ArrayList()
    var tagList: List<ValueListItem> = ArrayList()
}
