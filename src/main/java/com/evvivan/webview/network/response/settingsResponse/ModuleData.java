/*
 * One shape serves every chat module's settings. Gson fills only the keys present in the JSON and
 * leaves the rest null. A module reading a field its type does not send therefore gets null rather
 * than an error.
 */
package com.evvivan.webview.network.response.settingsResponse;

/**
 * Settings of a chat module; each module reads the fields it needs.
 */
public class ModuleData {
    private String module_script;
    private String module_url;
    private String module_licence_id;
    private String module_account_key;
    private String android_api_key;
    private String android_app_id;

    public String getModule_script() { return module_script; }
    public String getModule_url() { return module_url; }
    public String getModule_licence_id() { return module_licence_id; }
    public String getModule_account_key() { return module_account_key; }
    public String getAndroid_api_key() { return android_api_key; }
    public String getAndroid_app_id() { return android_app_id; }
}
