/*
 * Flag entry of AwsDirectory, read from the flag_url key.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class CountriesFlagUrl {
    private String flag_url;

    public String getFlag_url() { return flag_url; }
}
