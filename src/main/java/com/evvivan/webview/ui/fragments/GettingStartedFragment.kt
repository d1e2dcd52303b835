/*
 * Shows the getting-started screen. Its continue button opens the client portal sign-in page in a
 * custom tab with the device's ANDROID_ID as the deviceid query value, logs that id, and then asks
 * AuthActivity to start its service.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.databinding.FragmentGettingStartedBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.AuthActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class GettingStartedFragment : BaseFragment<SplashViewModel, FragmentGettingStartedBinding, SplashRepository>() {
    var isBound = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }


    override fun onResume() {
        super.onResume()
        // Set on every resume. Each call replaces the previous listener, so repeated resumes leave
        // a single handler.
        binding.btnContinue.setOnClickListener {
            // Read at tap time from Settings.Secure and appended after "sign-in?deviceid=" on the
            // portal base URL.
            val udid = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
            AMSUtils.openLinkInCustomTab(
                requireContext(),
                API.CLIENT_PORTAL_URL + "sign-in?deviceid=" + udid
            )
            Log.e("Custom", "------UDID-----" + udid)
            (requireActivity() as AuthActivity).startService()
        }
    }
    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentGettingStartedBinding.inflate(inflater, container, false)

    override fun getFragmentRepository() = SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))



}
