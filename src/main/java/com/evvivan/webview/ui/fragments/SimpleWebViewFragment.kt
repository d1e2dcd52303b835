package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.activity.OnBackPressedCallback
import com.appmysite.baselibrary.webview.AMSSimpleWebView
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.databinding.FragmentSimpleWebViewBinding
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class SimpleWebViewFragment :
    BaseFragment<SplashViewModel, FragmentSimpleWebViewBinding, SplashRepository>() {

    private lateinit var simpleWebView: AMSSimpleWebView

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSimpleWebViewBinding {
        return FragmentSimpleWebViewBinding.inflate(inflater, container, false)
    }

    override fun getFragmentRepository(): SplashRepository {
        val api = remoteDataSource.buildApi(ApiInterface::class.java)
        return SplashRepository(api)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner ties the callback to it: it is removed when the
        // fragment is destroyed and only intercepts back presses while the fragment is started.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    (requireActivity() as HomeActivity).removeSubFragment(this@SimpleWebViewFragment)
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            AMSUtils.showLogs("WebviewMain", "ActivityCreated")
            val args = arguments
            simpleWebView = binding.simpleWebview
            // The heading is fixed here whatever URL is passed in.
            simpleWebView.setTitleHeading("Terms & Conditions")

            try {
                // Missing arguments throw here; the inner catch reports it and no page loads.
                var url = args!!.getString("url")
                if (!URLUtil.isNetworkUrl(url)) {
                    url = "http://$url"
                }
                simpleWebView.loadWebUrl(url!!)
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }
}
