/*
 * Four add-ons nested under Billing, each with its own Integer status and null when the JSON
 * leaves it out. Reach them through getBilling() and then getSubscription_add_ons(), checking each
 * step for null.
 */
package com.evvivan.webview.network.response.settingsResponse;

/**
 * The optional features of the app's plan.
 */
public class SubscriptionAddOns {
    private ConsentFormFeature consent_form_feature;
    private MultisiteSupportFeature multisite_support_feature;
    private CustomerSupportModules customer_support_modules;
    private LanguageSupportFeature language_support_feature;

    public ConsentFormFeature getConsent_form_feature() { return consent_form_feature; }
    public MultisiteSupportFeature getMultisite_support_feature() { return multisite_support_feature; }
    public CustomerSupportModules getCustomer_support_modules() { return customer_support_modules; }
    public LanguageSupportFeature getLanguage_support_feature() { return language_support_feature; }
}
