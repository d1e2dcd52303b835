/*
 * Shows the stores listed in the cached settings' multisite data and lets the user switch the app
 * to one of them. onViewCreated reads the launch arguments to set up the title bar and heading. It
 * then converts each connected store into an AMSMergeAppModel and passes the list to the merge-app
 * view, with this fragment registered as its listener first. When a store is picked, onItemClick
 * writes that store's credentials to shared preferences and to the static API fields, drops the
 * saved master token, and starts MainActivity.
 */
package com.evvivan.webview.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.appmysite.baselibrary.mergeapp.AMSMergeApp
import com.appmysite.baselibrary.mergeapp.AMSMergeAppListener
import com.appmysite.baselibrary.model.AMSMergeAppModel
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.evvivan.webview.MainActivity
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.databinding.FragmentMultiSiteBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class MultiSiteFragment : BaseFragment<SplashViewModel, FragmentMultiSiteBinding, SplashRepository>(),AMSMergeAppListener,
    AMSTitleBarListener {

    private lateinit var amsMergeApp: AMSMergeApp
    /**
     * Shared by both argument checks below, so when FROM_START is present its value overwrites the
     * one read from FROM_BOTTOM.
     */
    private var fromButton = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        amsMergeApp = binding.amsMergeApp
        binding.titleBar.setTitleBarHeading("Site")
        binding.titleBar.setTitleBarListener(this@MultiSiteFragment)
        try {

            // With FROM_BOTTOM true, the left button is MENU or NONE depending on the host's menu
            // flag, and false gives BACK. Any exception here, including a failed cast when the
            // host is not a HomeActivity, is caught, and the left button is left as it was.
            if (arguments?.containsKey(API.FROM_BOTTOM) == true) {
                fromButton = arguments?.getBoolean(API.FROM_BOTTOM, false)!!
                if (fromButton) {

                    if ((requireActivity() as HomeActivity).isMenuEnabled) {
                        binding.titleBar.setLeftButton(AMSTitleBar.LeftButtonType.MENU)

                    } else {
                        binding.titleBar.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                    }
                } else {
                    binding.titleBar.setLeftButton(AMSTitleBar.LeftButtonType.BACK)
                }

            }
        } catch (e: Exception) {
            e.toString()
        }

        try {

            // FROM_START true swaps the title bar for the plain heading, so no left button is
            // reachable on that screen.
            if (arguments?.containsKey(API.FROM_START) == true) {

                fromButton = arguments?.getBoolean(API.FROM_START, false)!!

                if (fromButton) {
                    binding.heading.visibility = View.VISIBLE
                    binding.titleBar.visibility = View.GONE
                } else {
                    binding.heading.visibility = View.GONE
                    binding.titleBar.visibility = View.VISIBLE
                }
            }

        } catch (e: Exception) {
            e.toString()
        }
        amsMergeApp.setMergeAppListener(this)
        // When hosted by MainActivity, its group view is hidden while this list is showing.
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            mainActivity.group.visibility = View.GONE
        }
        val settingsData = APIData.getInstance().getSettingsData(requireContext())
        val settings =
            settingsData?.billing?.subscription_add_ons?.multisite_support_feature?.data?.multisite_connected_stores

        // A null or empty store list skips createMergeApp entirely, so the merge-app view gets no
        // items.
        if (!settings.isNullOrEmpty()) {
            val items = mutableListOf<AMSMergeAppModel>()
            settings.let { ms_data ->
                for (i in 0..<ms_data.size) {
                    val item = AMSMergeAppModel()
                    item.clientId = settings[i].client_id
                    item.secret = settings[i].secret
                    item.countryIso = settings[i].country_iso
                    item.countryName = settings[i].country_name
                    item.appName = settings[i].app_name
                    item.parent = settings[i].is_parent
                    item.showAppIcon = settings[i].show_app_icon
                    item.showAppName = settings[i].show_app_name
                    item.showCountryFlag = settings[i].show_country_flag
                    item.showCountryName = settings[i].show_country_name
                    item.showSiteUrl = settings[i].show_site_url
                    if (settings[i].site_url.count() > 0) {
                        if (settings[i].site_url.contains("http")) {
                            val replace = settings[i].site_url.replace("https://","")
                            item.siteUrl = replace.replace("http://","")
                        }
                    }
                    // The flag takes precedence over the app icon, and when both flags are off
                    // there is no image. For country_iso "IN" the flag URL is flag_url followed by
                    // "in.png".
                    if (settings[i].show_country_flag == 1) {
                        item.imageUrl =
                            settingsData?.aws_directory?.countriesFlagUrl?.flag_url + settings[i].country_iso.lowercase() + ".png"
                    } else if (settings[i].show_app_icon == 1) {
                        item.imageUrl =
                            settingsData?.aws_url + "/" + settings[i].user_id + "/" + settings[i].app_id + "/" +
                                    settingsData?.aws_directory?.appIcon?.display + settings[i].app_icon_image.lowercase()
                    }

                    items.add(item)
                }
            }

            amsMergeApp.createMergeApp(items)
        }

    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this@MultiSiteFragment)
    }

    /**
     * Each !! throws if its field is null, and the exception is passed to showException. Because
     * the writes run in order, a null secret leaves the new client_id already saved while
     * client_secret keeps its old value.
     */
    override fun onItemClick(positionItem: AMSMergeAppModel) {
        try {
            CMSSharePreferences.saveStringSharedPreferences(
                positionItem.clientId!!,
                "client_id",
                requireContext()
            )
            CMSSharePreferences.saveStringSharedPreferences(
                positionItem.secret!!,
                "client_secret",
                requireContext()
            )
            // Stores "1" under "multiSite" together with the selected app's name.
            CMSSharePreferences.saveStringSharedPreferences(
                "1",
                "multiSite",
                requireContext()
            )
            CMSSharePreferences.saveStringSharedPreferences(
                positionItem.appName!!,
               "MergeAppName",
                requireContext()
            )
            CMSSharePreferences.removeSharedPreferences(
                "masterToken",
                requireContext()
            )
            // The static API credentials are set in memory as well as in preferences, so code that
            // reads API fields sees the chosen store in this process.
            API.AMS_CLIENT_ID=positionItem.clientId!!
            API.AMS_CLIENT_SECRET=positionItem.secret!!
            // MainActivity is started with a plain intent and no flags, and this fragment is not
            // finished here.
            startActivity(Intent(requireContext(), MainActivity::class.java))
        }  catch (e: Exception) {
            AMSUtils.showException(e)
        }


    }


    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMultiSiteBinding = FragmentMultiSiteBinding.inflate(inflater, container, false)

    /**
     * The repository wraps an ApiInterface built by the base class's remoteDataSource, the same
     * setup used with SplashViewModel.
     */
    override fun getFragmentRepository(): SplashRepository = SplashRepository(
        remoteDataSource.buildApi(
            ApiInterface::class.java
        )
    )

    override fun getViewModel() = SplashViewModel::class.java
}
