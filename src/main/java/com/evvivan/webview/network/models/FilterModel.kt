package com.evvivan.webview.network.models

/**
 * The category and tag ids chosen on the filter screen.
 */
class FilterModel {
    var filterCategoryPostHashList: ArrayList<String>? = null
    var filterTagPostHashList: ArrayList<String>? = null
}
