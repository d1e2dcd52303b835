// Stands in for the vendor's UI library (com.appmysite.baselibrary): colour and site models.
package com.appmysite.baselibrary.model

class AMSColorModel {
    var colorList: List<AMSColorItem>? = null
}

class AMSColorItem {
    var colorCode: String = "#000000"
    var alpha: Float = 1f
}

class AMSMergeAppModel {
    var clientId: String? = null
    var secret: String? = null
    var appName: String? = null
    var countryIso: String? = null
    var countryName: String? = null
    var siteUrl: String? = null
    var imageUrl: String? = null
    var parent: Int? = null
    var showAppIcon: Int? = null
    var showAppName: Int? = null
    var showCountryFlag: Int? = null
    var showCountryName: Int? = null
    var showSiteUrl: Int? = null
}
