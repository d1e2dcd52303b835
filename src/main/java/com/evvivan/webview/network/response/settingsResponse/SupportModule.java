/*
 * One entry of CustomerSupportModules. module holds a chat name like API's constants, and
 * module_data carries that module's fields.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class SupportModule {
    private String module;
    private Integer module_status;
    private ModuleData module_data;

    public String getModule() { return module; }
    public Integer getModule_status() { return module_status; }
    public ModuleData getModule_data() { return module_data; }
}
