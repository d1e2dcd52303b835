/*
 * An add-on status plus the SupportModule list. Each entry's module name matches one of the chat
 * constants in API.
 */
package com.evvivan.webview.network.response.settingsResponse;

import java.util.List;

/**
 * The chat modules; module_status 1 enables one.
 */
public class CustomerSupportModules {
    private Integer status;
    private List<SupportModule> data;

    public Integer getStatus() { return status; }
    public List<SupportModule> getData() { return data; }
}
