/*
 * Token inside a PusherResponse event, null when absent.
 */
package com.evvivan.webview.network.response

class PusherToken {
    var accessToken: String? = null
}
