/*
 * Consent form add-on: a status and the form data, each null when absent.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class ConsentFormFeature {
    private Integer status;
    private ConsentFormData data;

    public Integer getStatus() { return status; }
    public ConsentFormData getData() { return data; }
}
