/*
 * Data of a ConsentFormFeature, filled by Gson from JSON keys equal to the field names. Renaming a
 * field therefore stops that key from being read. form_bool is an Integer, so it is null when
 * absent and needs a null-safe comparison with 1. Each colour object's app_data list fits
 * AMSCustomColorUtils: its text form keeps only the first entry, and its background form keeps
 * every gradient stop.
 */
package com.evvivan.webview.network.response.settingsResponse;

/**
 * Texts, colours and layout of the consent screen; form_bool 1 shows it.
 */
public class ConsentFormData {
    private Integer form_bool;
    private String headingText;
    private String disclaimerText;
    private String acceptButtonText;
    private String closeButtonText;
    private String layout;
    private String bgImage;
    private String form_title;
    private String form_description;
    private ColourObject primaryTextColourObject;
    private ColourObject secondaryTextColourObject;
    private ColourObject buttonBgColourObject;
    private ColourObject buttonTextColourObject;

    public Integer getForm_bool() { return form_bool; }
    public String getHeadingText() { return headingText; }
    public String getDisclaimerText() { return disclaimerText; }
    public String getAcceptButtonText() { return acceptButtonText; }
    public String getCloseButtonText() { return closeButtonText; }
    public String getLayout() { return layout; }
    public String getBgImage() { return bgImage; }
    public String getForm_title() { return form_title; }
    public String getForm_description() { return form_description; }
    public ColourObject getPrimaryTextColourObject() { return primaryTextColourObject; }
    public ColourObject getSecondaryTextColourObject() { return secondaryTextColourObject; }
    public ColourObject getButtonBgColourObject() { return buttonBgColourObject; }
    public ColourObject getButtonTextColourObject() { return buttonTextColourObject; }
}
