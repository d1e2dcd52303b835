/*
 * Supplies the forgot-password screen's view model class, binding and repository to BaseFragment,
 * and adds no behaviour of its own.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.databinding.FragmentForgetPasswordBinding
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class ForgetPasswordFragment : BaseFragment<SplashViewModel, FragmentForgetPasswordBinding, SplashRepository>() {

    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentForgetPasswordBinding.inflate(inflater , container , false)

    override fun getFragmentRepository() = SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    /**
     * Only delegates to the superclass, so all setup happens in BaseFragment and the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }
}
