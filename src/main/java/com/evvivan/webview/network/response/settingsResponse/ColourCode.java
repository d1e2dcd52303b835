/*
 * One colour stop; AMSCustomColorUtils treats a null alpha as 1.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class ColourCode {
    private String hex;
    private Float alpha;

    public String getHex() { return hex; }
    public Float getAlpha() { return alpha; }
}
