/*
 * Filled by Gson from the aws_directory key of SettingsResponse. Each nested object is null when
 * the JSON omits it.
 */
package com.evvivan.webview.network.response.settingsResponse;

/**
 * Folders of the app's images under aws_url.
 */
public class AwsDirectory {
    private ConsentScreen consent_screen;
    private CountriesFlagUrl countriesFlagUrl;
    private AppIcon appIcon;

    public ConsentScreen getConsent_screen() { return consent_screen; }
    public CountriesFlagUrl getCountriesFlagUrl() { return countriesFlagUrl; }
    public AppIcon getAppIcon() { return appIcon; }
}
