/*
 * Picks the screen that follows the splash and loads the settings the app needs before moving on.
 * In demo builds, client credentials that are both "0" in preferences send the user to
 * AuthActivity; any other stored pair is copied into API before the normal start. The normal start
 * reads the stored master token. Without a token it asks the view model for one; with a token it
 * runs the init check when cached settings exist, or fetches settings otherwise. Three LiveData
 * observers chain the results: a new token leads to a settings request, and a matching init
 * response or newly saved settings lead to startFragment. A 419 with the invalid-master-token
 * message starts again from getToken, and the preference keys masterToken and settingsData carry
 * state between steps.
 */
package com.evvivan.webview.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.google.gson.Gson
import com.evvivan.webview.R
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.base.utils.ViewUtils
import com.evvivan.webview.databinding.FragmentSplashBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.Resource
import com.evvivan.webview.network.response.InitApiResponse
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.AuthActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

/**
 * Supplies its binding, repository and view model class to the base fragment through the three
 * overrides at the end.
 */
class SplashFragment :
    BaseFragment<SplashViewModel, FragmentSplashBinding, SplashRepository>() {
    private var masterToken: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The string "0" is treated as no value, and both credentials must be "0" to go to
        // AuthActivity; for example, client_id "0" with a real secret takes the else branch and is
        // copied as is.
        val client_id = CMSSharePreferences.getStringSharedPreferences("client_id" ,requireContext())
        val client_secret = CMSSharePreferences.getStringSharedPreferences("client_secret" ,requireContext())
        if (API.IS_DEMO)
        {
            if (client_id == "0" && client_secret == "0"){

                val intent = Intent(requireContext() , AuthActivity::class.java)
                startActivity(intent)
                // Finishing this activity means Back from the auth screen does not return to the
                // splash.
                requireActivity().finish()

            }else{

                // Both values are set in API before startNormalApp so they are already in place
                // when its first request is made.
                API.AMS_CLIENT_ID = client_id
                API.AMS_CLIENT_SECRET = client_secret
                startNormalApp()
            }
        }
        else{
            startNormalApp()
        }
    }

    /**
     * Starts exactly one of getToken, getInitApi or getSettings, then attaches the observers that
     * handle the results. The order still works because LiveData hands its latest value to an
     * observer that is attached later.
     */
    private fun startNormalApp() {

        val storedMasterToken = CMSSharePreferences.getStringSharedPreferences("masterToken" ,requireContext())
        val clientId = CMSSharePreferences.getStringSharedPreferences("client_id" ,requireContext())
        val clientSecret = CMSSharePreferences.getStringSharedPreferences("client_secret", requireContext())


        if (clientId.isNullOrEmpty() || clientId == "0"){
        }else{
            if (clientSecret.isNullOrEmpty()){

            }else if (clientSecret == "0"){
            }
        }

        // The topic is the application's package name plus "-android", so com.example.app becomes
        // com.example.app-android. Any exception is only printed, and the launch carries on.
        if (API.isPushNotificationEnable() == 1) {
            try {
                val subscriptionTopic = requireActivity().applicationContext.packageName + "-android"
                Firebase.messaging.subscribeToTopic(subscriptionTopic)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // API gets whatever token is stored, which may be "0" or empty until a new one arrives.
        // The settings held in APIData are cleared so they are rebuilt from this launch's data.
        API.setAmsMasterToken(storedMasterToken)
        APIData.getInstance().setSettingsData(null)

        // Either form of a missing token leads to a request for a new one. Its observer saves the
        // token and then requests settings.
        if (storedMasterToken.isNullOrEmpty() || storedMasterToken == "0") {

            viewModel.getToken()
        } else {
            // Cached settings count only if they are neither "0" nor empty. They go through the
            // init check to see whether they are current; with no cache, full settings are
            // fetched.
            if (CMSSharePreferences.getStringSharedPreferences("settingsData" ,requireContext()) != "0") {
                val localSettingsData: String? = CMSSharePreferences.getStringSharedPreferences("settingsData" ,requireContext())
                if (!localSettingsData.isNullOrEmpty()) viewModel.getInitApi(
                    storedMasterToken
                )
                else viewModel.getSettings(storedMasterToken)
            } else viewModel.getSettings(storedMasterToken)
        }

        viewModel.getTokenResponse
            .observe(viewLifecycleOwner) { it ->
                when (it) {
                    is Resource.Success -> {
                        // The token is saved before the settings request, so the next launch can
                        // skip getToken.
                        CMSSharePreferences.saveStringSharedPreferences(it.value.access_token ,"masterToken" ,requireContext())
                        API.setAmsMasterToken(it.value.access_token)
                        viewModel.getSettings(it.value.access_token)
                    }
                    is Resource.Failure -> {

                        // Failures and any other state show the same snackbar, and nothing retries
                        // on its own.
                        ViewUtils.showSnackBar(
                            this,
                            "Please try again later!"
                        )
                    }
                    else -> {

                        ViewUtils.showSnackBar(
                            this,
                            "Please try again later!"
                        )
                    }
                }
            }

        viewModel.getInitApi
            .observe(viewLifecycleOwner) { it ->
                when (it) {
                    is Resource.Success -> {
                        val gson = Gson()
                        // it.value is written to JSON and parsed back into an InitApiResponse, and
                        // the cached settings JSON is parsed the same way so the two can be
                        // compared.
                        val json = gson.toJson(it.value)
                        if (json != null) {
                            val newInitApi: InitApiResponse? =
                                gson.fromJson(
                                    json,
                                    InitApiResponse::class.java
                                )
                            val currentSettingsData: SettingsResponse? = gson.fromJson(
                                CMSSharePreferences.getStringSharedPreferences("settingsData" ,requireContext()),
                                SettingsResponse::class.java
                            )
                            // The cache counts as current only when _id and init_updated_at are
                            // non-null in both objects and equal. For example, the same _id with a
                            // different init_updated_at fetches settings again with the token held
                            // in API.
                            if (currentSettingsData != null && newInitApi != null && currentSettingsData._id != null && currentSettingsData.init_updated_at != null && newInitApi._id != null && newInitApi.init_updated_at != null && currentSettingsData._id == newInitApi._id && currentSettingsData.init_updated_at == newInitApi.init_updated_at) {

                                startFragment()
                            } else viewModel.getSettings(
                                API.getAmsMasterToken()
                            )
                        }
                    }
                    is Resource.Failure -> if (it.errorCode != null && it.errorCode == 419) {
                        // Only a 419 whose message matches this text, in any case, fetches a new
                        // token. The token observer then requests settings again; every other
                        // error shows the snackbar.
                        if (it.errorBody?.message.toString()
                                .equals("Unauthenticated. Invalid Master token.", ignoreCase = true)
                        ) viewModel.getToken() else {

                            ViewUtils.showSnackBar(
                                this,
                                "Please try again later!"
                            )
                        }
                    } else {

                        ViewUtils.showSnackBar(
                            this,
                            "Please try again later!"
                        )
                    }
                    else -> {

                        ViewUtils.showSnackBar(
                            this,
                            "Please try again later!"
                        )
                    }
                }
            }

        viewModel.getSetting
            .observe(viewLifecycleOwner) { it ->
                when (it) {
                    is Resource.Success -> {
                        // The old settings are removed from preferences and APIData before the new
                        // JSON is saved, so the next screen sees only fresh data.
                        CMSSharePreferences.removeSharedPreferences("settingsData" ,requireContext())
                        APIData.getInstance().setSettingsData(null)
                        val json = Gson().toJson(it.value)
                        CMSSharePreferences.saveStringSharedPreferences(json,"settingsData" ,requireContext())
                        startFragment()
                    }
                    is Resource.Failure -> if (it.errorCode != null && it.errorCode == 419) {
                        if (it.errorBody?.message.toString()
                                .equals("Unauthenticated. Invalid Master token.", ignoreCase = true)
                        ) viewModel.getToken() else {
                            // If a settings fetch fails but cached settings are neither "0" nor
                            // empty, the app still moves on with the cache. The snackbar appears
                            // only when there is no cache.
                            if (CMSSharePreferences.getStringSharedPreferences("settingsData" ,requireContext()) != "0") {
                                val localSettingsData: String? = CMSSharePreferences.getStringSharedPreferences("settingsData" ,requireContext())
                                if (!localSettingsData.isNullOrEmpty()) startFragment() else {

                                    ViewUtils.showSnackBar(
                                        this,
                                        "Please try again later!"
                                    )
                                }
                            } else {

                                ViewUtils.showSnackBar(
                                    this,
                                    "Please try again later!"
                                )
                            }
                        }
                    } else {
                        // Non-419 failures use the same fallback to cached settings.
                        if (CMSSharePreferences.getStringSharedPreferences("settingsData" ,requireContext()) != "0") {
                            val localSettingsData: String? = CMSSharePreferences.getStringSharedPreferences("settingsData" ,requireContext())
                            if (!localSettingsData.isNullOrEmpty()) startFragment() else {

                                ViewUtils.showSnackBar(
                                    this,
                                    "Please try again later!"
                                )
                            }
                        } else {

                            ViewUtils.showSnackBar(
                                this,
                                "Please try again later!"
                            )
                        }
                    }
                    else -> {

                        ViewUtils.showSnackBar(
                            this,
                            "Please try again later!"
                        )
                    }
                }
            }
    }

    /**
     * Does nothing once the fragment is detached, because requireActivity would throw. Otherwise
     * LaunchScreen replaces whatever is in R.id.container, and the change is added to the back
     * stack.
     */
    private fun startFragment() {
        val fm: FragmentManager
        if (isAdded) {
            fm = requireActivity().supportFragmentManager
            val transaction: FragmentTransaction = fm.beginTransaction()
            transaction.replace(R.id.container, LaunchScreen())
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSplashBinding {

        return FragmentSplashBinding.inflate(inflater, container, false)
    }

    override fun getFragmentRepository(): SplashRepository {
        // The repository is built on an ApiInterface created by the base fragment's
        // remoteDataSource.
        val api = remoteDataSource.buildApi(ApiInterface::class.java)
        return SplashRepository(api)
    }

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }
}
