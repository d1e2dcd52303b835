/*
 * Supplies argument-free navigation actions from the custom web view screen to the menu or
 * settings screens. Each static method wraps one action id for NavController.navigate.
 */
package com.evvivan.webview.ui.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.evvivan.webview.R;

public class CustomAppWebViewFragmentDirections {
  /**
   * Private, so no instances can be created outside the class and it is used only through its
   * static methods.
   */
  private CustomAppWebViewFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionCustomAppWebViewFragmentToMenuFragment() {
    return new ActionOnlyNavDirections(R.id.action_customAppWebViewFragment_to_menuFragment);
  }

  @NonNull
  public static NavDirections actionCustomAppWebViewFragmentToSettingsFragment() {
    return new ActionOnlyNavDirections(R.id.action_customAppWebViewFragment_to_settingsFragment);
  }
}
