/*
 * Global mutable app state made of plain statics. It holds the server addresses that
 * RemoteDataSource reads when it builds a service, the current client credentials and tokens,
 * build switches, and constant keys for Bundles and chat module names. AMSUtils.changeAppSettings
 * rewrites the credentials. isPushNotificationEnable reads the settings cached in APIData.
 */
package com.evvivan.webview.network;

import com.evvivan.webview.network.response.settingsResponse.General1;
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse;

/**
 * App-wide settings, server addresses, credentials and bundle keys.
 */
public class API {

    public static String AMS_ENVIRONMENT = "live";
    public static String BASE_URL = "https://custom.api.builder.example/api/";
    public static String ADMIN_BASE_URL = "https://admin.builder.example/api/";
    public static String CLIENT_PORTAL_URL = "https://app.builder.example/";

    public static String PUSHER_HOST = "ws-mt1.pusher.com";
    /**
     * 80 and 443 are the standard ports for plain ws and for TLS wss.
     */
    public static int PUSHER_WS_PORT = 80;
    public static int PUSHER_WSS_PORT = 443;
    public static boolean PUSHER_ENCRYPTED = true;

    // Demo builds sign in through the client portal and list the account's apps.
    public static boolean IS_DEMO = true;
    public static boolean APPETIZE_BUILD = false;
    public static boolean isOneSignalEnable = false;
    public static boolean isFirebaseCrashEnable = false;
    public static String ONESIGNAL_APP_ID = "";
    public static String APP_CODE_VERSION = "1.0.0";

    public static String UDID = "";
    /**
     * These start empty and are filled by AMSUtils.changeAppSettings with the chosen app's client
     * id and secret.
     */
    public static String AMS_CLIENT_ID = "";
    public static String AMS_CLIENT_SECRET = "";
    public static String AMSAdminToken = "";
    public static String languageAPI = "English";
    private static String amsMasterToken = "";
    private static String termsAndConditionsUrl;

    /**
     * Keys of fragment Bundle arguments. HomeActivity puts FROM_BOTTOM as true on every screen
     * opened from the bottom bar.
     */
    public static final String FROM_BOTTOM = "fromBottom";
    public static final String FROM_START = "fromStart";
    public static final String FROM_SEARCH = "fromSearch";
    public static final String SEARCH_VALUE = "searchValue";
    public static final String POST_TITLE = "postTitle";
    public static final String CATEGORY_ID = "categoryId";
    public static final String TAG_ID = "tagId";
    public static final String FILTER_DETAILS = "filterDetails";
    public static final String SORTING = "sorting";

    // Chat module names of the settings' customer support modules.
    public static final String CUSTOM_SCRIPT = "custom_script";
    public static final String TAWK_TO = "tawk_to";
    public static final String CUSTOM_URL = "custom_url";
    public static final String LIVE_CHAT = "live_chat";
    public static final String ZENDESK_CHAT = "zendesk_chat";
    public static final String INTERCOM_CHAT = "intercom_chat";

    public static void setLanguageAPI(String name) {
        languageAPI = name;
    }

    public static String getAmsMasterToken() {
        return amsMasterToken;
    }

    public static void setAmsMasterToken(String token) {
        amsMasterToken = token;
    }

    public static String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public static void setTermsAndConditionsUrl(String url) {
        termsAndConditionsUrl = url;
    }

    /**
     * Push notification status (1 on, 0 off) of the settings loaded in APIData.
     */
    public static int isPushNotificationEnable() {
        // Each link in the chain may be null: no settings loaded yet, no general1 section, or no
        // status. Any of these gives 0.
        SettingsResponse settings = APIData.getInstance().getSettings();
        General1 general = settings == null ? null : settings.getGeneral1();
        Integer status = general == null ? null : general.getPush_notification_status();
        // The null check must come first, because status == 1 unboxes the Integer and would throw
        // on null. Only exactly 1 counts as on, so a status of 2 returns 0.
        return status != null && status == 1 ? 1 : 0;
    }
}
