/*
 * Callback that the paging source calls when an apps request is refused.
 */
package com.evvivan.webview.ui.adapters

interface AllAppsListener {
    fun onLoginError()
}
