/*
 * Declares a sign-up screen that only hands the base fragment its three pieces: the
 * SplashViewModel class, a FragmentSignupBinding inflated without attaching to the container, and
 * a SplashRepository built on an ApiInterface from remoteDataSource. No view or input logic of its
 * own appears here.
 */
package com.evvivan.webview.ui.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.databinding.FragmentSignupBinding
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class SignupFragment : BaseFragment<SplashViewModel, FragmentSignupBinding, SplashRepository>() {

    override fun getViewModel(): Class<SplashViewModel>  = SplashViewModel::class.java

    override fun getFragmentBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSignupBinding =
            FragmentSignupBinding.inflate(inflater, container, false)

    override fun getFragmentRepository(): SplashRepository {
        val api = remoteDataSource.buildApi(ApiInterface::class.java)
        return SplashRepository(api)
    }

}
