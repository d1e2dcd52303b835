/*
 * Decides where the app goes right after launch, based on the settings JSON cached in shared
 * preferences. onViewCreated parses those settings and applies the color theme. If multisite
 * support is on and no store has been picked yet, it matches the device country against the
 * connected stores and opens SplashFragment or MultiSiteFragment. Otherwise skipMultiSite opens
 * ConsentFragment or, after one second, HomeActivity. The multiSite and consentData preference
 * strings steer each launch, and splashFragment writes "1" to multiSite. Back presses on this
 * screen call finishAffinity.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.google.gson.Gson
import com.evvivan.webview.R
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSCustomColorUtils
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.base.utils.ViewUtils
import com.evvivan.webview.databinding.FragmentLaunchScreenBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.response.settingsResponse.MultisiteConnectedStores
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class LaunchScreen : BaseFragment<SplashViewModel, FragmentLaunchScreenBinding, SplashRepository>(){


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as lifecycle owner, so it only intercepts
        // Back while LaunchScreen is started. Any failure in finishAffinity is reported instead of
        // crashing.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                // Handle the back button event
                try {
                    requireActivity().finishAffinity()
                }catch (e:Exception){
                    AMSUtils.showException(e)
                }

            }
        })
    }

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }


    override fun getFragmentBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLaunchScreenBinding {
        return FragmentLaunchScreenBinding.inflate(inflater, container, false)
    }


    override fun getFragmentRepository(): SplashRepository {
      return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val response = Gson().fromJson(CMSSharePreferences.getStringSharedPreferences("settingsData", requireContext()), SettingsResponse::class.java)
            // Theme colors are applied before any navigation decision is made.
            AMSCustomColorUtils.updateColorTheme(response)
            val consentResponse = CMSSharePreferences.getStringSharedPreferences("consentData", requireContext())
            // When there is no billing block, neither branch runs and no navigation starts from
            // this screen.
            if(response.billing != null) {
                // Multisite selection applies only when the add-on status is 1 and the stored
                // multiSite flag is still "0". splashFragment writes "1", so later launches take
                // the skipMultiSite path.
                if(response.billing!!.subscription_add_ons?.multisite_support_feature?.status == 1 && CMSSharePreferences.getStringSharedPreferences("multiSite", requireContext()) == "0"){
                    val multisiteData = response.billing!!.subscription_add_ons!!.multisite_support_feature!!.data
                    if(multisiteData!= null && multisiteData.multisite_connected_stores != null && multisiteData.multisite_connected_stores!!.isNotEmpty()){
                        // Example: with stores [{country_iso "us", client_id "42"}] and a device
                        // country of "US", the codes match ignoring case, checkList returns "42"
                        // and SplashFragment opens. A device country of "FR" returns null, so
                        // MultiSiteFragment opens instead.
                        val clientId=checkList(multisiteData.multisite_connected_stores!!.toMutableList(),getCurrentCountry())
                        if ( clientId!= null) {
                            splashFragment()
                        } else {
                            multisiteFragment()
                        }
                    }else{
                        //skip Page
                        skipMultiSite(response, consentResponse)
                    }
                }else{
                    //skip Page
                    skipMultiSite(response, consentResponse)
                }
            }

        } catch (e:Exception){
            AMSUtils.showException(e)
        }
    }

    /**
     * Consent comes first: the form is shown when the consent add-on status and form_bool are both
     * 1 and consentData is "0". That replace adds no back stack entry and returns before the Home
     * timer is posted.
     */
    private fun skipMultiSite(response: SettingsResponse, consentResponse: String) {
        //skip Page
        if (response.billing?.subscription_add_ons?.consent_form_feature?.status == 1 &&
            response.billing?.subscription_add_ons?.consent_form_feature?.data?.form_bool == 1 && consentResponse == "0"
        ) {
            if (isAdded) {
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, ConsentFragment())
                transaction.commit()
            }
            return
        }
        // Left within that second, the fragment is detached by then and Home is not opened.
        Handler().postDelayed({
            if (isAdded) ViewUtils.startNewActivity(requireActivity(), HomeActivity::class.java)
        }, 1000)
    }


    /**
     * A linear scan that returns the client_id of the first store whose country_iso equals locale,
     * ignoring case. Later duplicates are never reached, and an empty list gives null.
     */
    private fun checkList(multiSiteData :MutableList<MultisiteConnectedStores>,locale:String): String?{

        for (i in multiSiteData.indices) {
            if (locale.equals(multiSiteData[i].country_iso, ignoreCase = true)) {
             return    multiSiteData[i].client_id
            }
        }
        return null
    }

    private fun getCurrentCountry(): String
    {
        // Reads the country code from the configuration's locale. The !! throws when context or
        // locale is null, and the try in onViewCreated reports it.
        return context?.resources?.configuration?.locale?.country!!
    }

    /*
            Method To open the Multi Site Fragment
        */
    private fun multisiteFragment() {
        try {
            if (isAdded) {
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                val fragment = MultiSiteFragment()
                val bundle = Bundle()
                bundle.putBoolean(API.FROM_START, true)
                fragment.arguments = bundle
                transaction.replace(R.id.container, fragment)
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }catch (e:Exception){
            AMSUtils.showException(e)
        }
    }

    /**
     * The flag is saved before the transaction, so it is kept even when the fragment is no longer
     * added and no navigation happens.
     */
    private fun splashFragment(){
        // here set multi_site =1 that means page already load
        CMSSharePreferences.saveStringSharedPreferences("1", "multiSite", requireContext())
        try {
            if (isAdded) {
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, SplashFragment())
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }catch (e:Exception){
            AMSUtils.showException(e)
        }
    }

}
