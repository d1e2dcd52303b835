/*
 * Multisite add-on: a status and the store group, each nullable.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class MultisiteSupportFeature {
    private Integer status;
    private MultisiteData data;

    public Integer getStatus() { return status; }
    public MultisiteData getData() { return data; }
}
