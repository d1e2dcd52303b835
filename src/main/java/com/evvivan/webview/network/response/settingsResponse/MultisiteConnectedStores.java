/*
 * Filled by Gson as one entry of MultisiteData. The secret is read from the key "secret", not
 * "client_secret" as in Data, and it pairs with client_id as a credential pair like the one
 * AMSUtils.changeAppSettings stores. is_parent and the show_ flags are Integers that are null when
 * absent, so compare them null-safely, for example Integer.valueOf(1).equals(getShow_app_name()).
 * Site, country and icon fields are plain display strings.
 */
package com.evvivan.webview.network.response.settingsResponse;

/**
 * A store (app) of a multisite group, with its credentials and display flags.
 */
public class MultisiteConnectedStores {
    private String client_id;
    private String secret;
    private String country_iso;
    private String country_name;
    private String app_name;
    private Integer is_parent;
    private Integer show_app_icon;
    private Integer show_app_name;
    private Integer show_country_flag;
    private Integer show_country_name;
    private Integer show_site_url;
    private String site_url;
    private String user_id;
    private String app_id;
    private String app_icon_image;

    public String getClient_id() { return client_id; }
    public String getSecret() { return secret; }
    public String getCountry_iso() { return country_iso; }
    public String getCountry_name() { return country_name; }
    public String getApp_name() { return app_name; }
    public Integer getIs_parent() { return is_parent; }
    public Integer getShow_app_icon() { return show_app_icon; }
    public Integer getShow_app_name() { return show_app_name; }
    public Integer getShow_country_flag() { return show_country_flag; }
    public Integer getShow_country_name() { return show_country_name; }
    public Integer getShow_site_url() { return show_site_url; }
    public String getSite_url() { return site_url; }
    public String getUser_id() { return user_id; }
    public String getApp_id() { return app_id; }
    public String getApp_icon_image() { return app_icon_image; }
}
