/*
 * Shows the terms and conditions by placing a SimpleWebViewFragment inside this screen's own
 * container. The child gets the URL from API, a header string and a flag that disables navigation.
 * HomeActivity's bottom bar is hidden while the screen is resumed and shown again when it pauses.
 * Both lifecycle calls cast the activity to HomeActivity, so any other host makes them throw.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvivan.webview.R
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.databinding.FragmentTermsAndConditionsBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class TermsAndConditionsFragment :
    BaseFragment<SplashViewModel, FragmentTermsAndConditionsBinding, SplashRepository>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The web view is this screen's child, so it leaves with the screen.
        val transaction = childFragmentManager.beginTransaction()
        // The arguments are set before the transaction is committed, so they are already present
        // when the child fragment is created.
        val args = Bundle()
        args.putString("url", API.getTermsAndConditionsUrl())
        args.putBoolean("disableNav", true)
        args.putString("header", resources.getString(R.string.terms_and_conditions_header))
        val simpleWebViewFragment = SimpleWebViewFragment()
        simpleWebViewFragment.arguments = args
        // Replace, rather than add, keeps one web view in this screen's container when the view
        // is recreated.
        transaction.replace(R.id.terms_container, simpleWebViewFragment)
        transaction.commit()

    }

    /**
     * Hide and show are paired across onResume and onPause, so the bar comes back whenever this
     * screen leaves the foreground.
     */
    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).hideBottomBar()
    }

    override fun onPause() {
        super.onPause()
        (activity as HomeActivity).showBottomBar()
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentTermsAndConditionsBinding {

        return FragmentTermsAndConditionsBinding.inflate(inflater, container, false)
    }

    /**
     * The repository and view model only fill the base fragment's type parameters, because this
     * screen's own code makes no request.
     */
    override fun getFragmentRepository(): SplashRepository {
        val api = remoteDataSource.buildApi(ApiInterface::class.java)
        return SplashRepository(api)
    }

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }
}
