/*
 * Reply of getToken, carrying the token that the other calls need.
 */
package com.evvivan.webview.network.response

data class MasterTokenResponse(val access_token: String)
