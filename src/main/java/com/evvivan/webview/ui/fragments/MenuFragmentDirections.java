/*
 * Supplies argument-free navigation actions from the menu screen to the custom web view or
 * settings screens. Each call returns a new object wrapping one action id.
 */
package com.evvivan.webview.ui.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.evvivan.webview.R;

public class MenuFragmentDirections {
  /**
   * Private, so instances cannot be created outside the class.
   */
  private MenuFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionMenuFragmentToCustomAppWebViewFragment() {
    return new ActionOnlyNavDirections(R.id.action_menuFragment_to_customAppWebViewFragment);
  }

  @NonNull
  public static NavDirections actionMenuFragmentToSettingsFragment() {
    return new ActionOnlyNavDirections(R.id.action_menuFragment_to_settingsFragment);
  }
}
