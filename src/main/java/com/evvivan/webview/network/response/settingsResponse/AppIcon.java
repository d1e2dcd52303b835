/*
 * App icon entry of AwsDirectory, holding one display string.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class AppIcon {
    private String display;

    public String getDisplay() { return display; }
}
