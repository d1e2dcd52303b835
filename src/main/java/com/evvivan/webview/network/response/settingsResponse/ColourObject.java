package com.evvivan.webview.network.response.settingsResponse;

import java.util.List;

/**
 * A colour setting: app_data lists one colour, or the stops of a gradient.
 */
public class ColourObject {
    private List<ColourCode> app_data;

    public List<ColourCode> getApp_data() { return app_data; }
}
