/*
 * Wraps the stores of a multisite group; the list is null when the key is missing.
 */
package com.evvivan.webview.network.response.settingsResponse;

import java.util.List;

public class MultisiteData {
    private List<MultisiteConnectedStores> multisite_connected_stores;

    public List<MultisiteConnectedStores> getMultisite_connected_stores() { return multisite_connected_stores; }
}
