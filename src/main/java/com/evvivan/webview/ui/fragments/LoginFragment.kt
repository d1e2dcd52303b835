/*
 * Shows the login layout by plugging SplashViewModel, the inflated FragmentLoginBinding and a
 * SplashRepository into BaseFragment, which decides how they are used. It adds no logic of its
 * own.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.databinding.FragmentLoginBinding
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class LoginFragment : BaseFragment<SplashViewModel, FragmentLoginBinding, SplashRepository>() {

    /**
     * Only defers to the base implementation; no login-specific setup happens here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun getFragmentBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLoginBinding {
        return FragmentLoginBinding.inflate(inflater, container, false)
    }

    override fun getFragmentRepository(): SplashRepository {
        // Each call builds a new repository backed by an ApiInterface from remoteDataSource.
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }
}
