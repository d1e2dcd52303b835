/*
 * General settings. API.isPushNotificationEnable reads push_notification_status and treats null or
 * any value other than 1 as off.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class General1 {
    private String website_terms_conditions_page_url;
    private Integer push_notification_status;

    public String getWebsite_terms_conditions_page_url() { return website_terms_conditions_page_url; }
    public Integer getPush_notification_status() { return push_notification_status; }
}
