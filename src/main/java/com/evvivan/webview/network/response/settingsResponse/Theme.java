package com.evvivan.webview.network.response.settingsResponse;

/**
 * Header colours (#RRGGBB) of the app's screens.
 */
public class Theme {
    private String header_colour;
    private String header_text_colour;

    public String getHeader_colour() { return header_colour; }
    public String getHeader_text_colour() { return header_text_colour; }
}
