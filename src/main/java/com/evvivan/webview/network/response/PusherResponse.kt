package com.evvivan.webview.network.response

/**
 * Data of the sign-in event published on the device's Pusher channel.
 */
class PusherResponse {
    var token: PusherToken? = null
}
