/*
 * Root of the settings JSON. Gson parses it from the settings endpoint, and APIData parses it from
 * the cached "settingsData" preference. _id and init_updated_at mirror InitApiResponse, so
 * comparing the two can show whether the cached copy is current. Every nested section may be null
 * when its key is absent.
 */
package com.evvivan.webview.network.response.settingsResponse;

/**
 * The app's settings as served by the API; field names are the JSON keys.
 */
public class SettingsResponse {
    private String _id;
    private String init_updated_at;
    private String aws_url;
    private String user_id;
    private String app_id;
    private Billing billing;
    private AwsDirectory aws_directory;
    private General1 general1;
    private Theme theme;

    public String get_id() { return _id; }
    public String getInit_updated_at() { return init_updated_at; }
    public String getAws_url() { return aws_url; }
    public String getUser_id() { return user_id; }
    public String getApp_id() { return app_id; }
    public Billing getBilling() { return billing; }
    public AwsDirectory getAws_directory() { return aws_directory; }
    public General1 getGeneral1() { return general1; }
    public Theme getTheme() { return theme; }
}
