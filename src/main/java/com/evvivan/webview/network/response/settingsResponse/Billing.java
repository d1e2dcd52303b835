/*
 * Wraps the plan's add-ons inside SettingsResponse; null when absent.
 */
package com.evvivan.webview.network.response.settingsResponse;

public class Billing {
    private SubscriptionAddOns subscription_add_ons;

    public SubscriptionAddOns getSubscription_add_ons() { return subscription_add_ons; }
}
