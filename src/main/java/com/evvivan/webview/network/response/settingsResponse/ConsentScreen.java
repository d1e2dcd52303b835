/*
 * Consent screen entry of AwsDirectory, holding a background string.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class ConsentScreen {
    private String background;

    public String getBackground() { return background; }
}
