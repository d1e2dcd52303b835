/*
 * Supplies argument-free navigation actions from the settings screen back to the custom web view
 * or menu screens. The action ids come from the app's R class.
 */
package com.evvivan.webview.ui.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.evvivan.webview.R;

public class SettingsFragmentDirections {
  private SettingsFragmentDirections() {
  }

  /**
   * ActionOnlyNavDirections carries only the action id, and its arguments bundle is empty.
   */
  @NonNull
  public static NavDirections actionSettingsFragmentToCustomAppWebViewFragment() {
    return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_customAppWebViewFragment);
  }

  @NonNull
  public static NavDirections actionSettingsFragmentToMenuFragment() {
    return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_menuFragment);
  }
}
