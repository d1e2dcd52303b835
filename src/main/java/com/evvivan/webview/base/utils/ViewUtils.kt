/*
 * Helpers for switching activities and showing snackbars, with a plain-function form of the
 * snackbar for callers that cannot use the extension.
 */
package com.evvivan.webview.base.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

object ViewUtils {

    /**
     * Starts the activity and finishes the current one.
     */
    fun startNewActivity(activity: Activity, cls: Class<out Activity>) {
        activity.startActivity(Intent(activity, cls))
        activity.finish()
    }

    fun Fragment.showSnackBar(message: String) {
        // A fragment with no view shows nothing rather than throwing.
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }

    /**
     * Both forms compile to a method taking a Fragment and a String, so a separate JVM name avoids
     * the clash.
     */
    @JvmName("showSnackBarOn")
    fun showSnackBar(fragment: Fragment, message: String) {
        fragment.showSnackBar(message)
    }
}
