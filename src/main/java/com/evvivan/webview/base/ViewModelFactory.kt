/*
 * Lets ViewModelProvider build view models that need a repository, which the default no-argument
 * factory cannot construct. BaseFragment passes in the repository the fragment supplies.
 */
package com.evvivan.webview.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvivan.webview.repository.BaseRepository
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.viewmodel.SplashViewModel

/**
 * Builds the fragments' view models on the repository the fragment supplies.
 */
class ViewModelFactory(private val repository: BaseRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only SplashViewModel is known, and any other class throws IllegalArgumentException. The
        // repository must be a SplashRepository, or the cast throws ClassCastException.
        return when {
            modelClass.isAssignableFrom(SplashViewModel::class.java) ->
                SplashViewModel(repository as SplashRepository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
        }
    }
}
