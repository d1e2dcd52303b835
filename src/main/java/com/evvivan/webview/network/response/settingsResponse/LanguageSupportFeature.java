/*
 * Language add-on holding only a status, null when omitted.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class LanguageSupportFeature {
    private Integer status;

    public Integer getStatus() { return status; }
}
