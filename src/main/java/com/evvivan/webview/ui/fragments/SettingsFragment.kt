/*
 * Builds the settings screen from cached settings data, turning each row (notifications,
 * multisite, chat, language, terms) on or off from flags in that data and in shared preferences.
 * onViewCreated first reads the fragment arguments to set the title bar's left button and heading.
 * It then loads `data` and registers this fragment as the settings view's listener, so row taps
 * come back to the on...Clicked callbacks. Those callbacks push further fragments or open the
 * system notification settings, reading the same `data`. onResume resyncs the notification switch
 * with the system state each time the screen returns.
 */
package com.evvivan.webview.ui.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import com.appmysite.baselibrary.settings.AMSSettingsListener
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.utils.CommonUtils
import com.evvivan.webview.R
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.databinding.FragmentSettingsBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class SettingsFragment :
    BaseFragment<SplashViewModel, FragmentSettingsBinding, SplashRepository>(), AMSSettingsListener {

    /**
     * Filled once in onViewCreated; if loading throws it stays null, and every `?.` check below
     * then sees null and the row's feature test fails.
     */
    private var data: SettingsResponse? = null
    /**
     * True only when the arguments carry FROM_BOTTOM set to true; it decides whether the left
     * button is reconfigured.
     */
    private var fromButton: Boolean = false
    /**
     * On Android O (API 26) and later this opens the per-app notification page; on older versions
     * it falls back to the app details page, identified by a "package:" URI.
     */
    private fun openAppNotificationSettings(context: Context) {
        val intent: Intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + context.packageName)
        }
        context.startActivity(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val bundle: Bundle? = arguments
            if (bundle != null) {
                // The left button changes only when FROM_BOTTOM is present and true; otherwise the
                // title bar keeps its default button.
                if (bundle.containsKey(API.FROM_BOTTOM)) {
                    fromButton = bundle.getBoolean(API.FROM_BOTTOM)
                    if (fromButton) {
                        // If the host is not a HomeActivity, the cast throws into the outer catch,
                        // so the heading setup below is skipped as well.
                        if ((requireActivity() as HomeActivity).isMenuEnabled) {
                            binding.settingView.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                        } else {
                            binding.settingView.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                        }
                    }
                }
            }

            try {
                // A present but null POST_TITLE leaves the heading unchanged; no arguments at all,
                // or no POST_TITLE key, falls back to the settings string.
                if (bundle != null && bundle.containsKey(API.POST_TITLE)) {
                    val title = bundle.getString(API.POST_TITLE)
                    if (title != null) {
                        binding.settingView.setTitleHeading(title)
                    }
                } else {
                    binding.settingView.setTitleHeading(resources.getString(R.string.settings))
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        } catch (e: Exception) {
        }

        try {
            data = APIData.getInstance().getSettingsData(requireContext())
            // This sits in the same try as the load, so if getSettingsData throws, no listener is
            // registered and row taps are not delivered here.
            binding.settingView.setSettingListener(this)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        val mergeAppName = CMSSharePreferences.getStringSharedPreferences("MergeAppName",requireContext())
        // A stored value of "0" is treated the same as a missing or empty name.
        if (!mergeAppName.isNullOrEmpty() && mergeAppName != "0") {
            binding.settingView.setMergeAppName(mergeAppName)
        }

        // Only a flag value of exactly 1 enables the row; any other value disables it.
        if (API.isPushNotificationEnable() == 1) {
            binding.settingView.enableNotification(true)
        } else {
            binding.settingView.enableNotification(false)
        }

        // Both conditions are needed: status 1 with an empty or null store list still gives false.
        val multiSiteCheck = data?.billing?.subscription_add_ons?.multisite_support_feature
        binding.settingView.enableMultisite(
            multiSiteCheck?.status == 1 && !multiSiteCheck.data?.multisite_connected_stores.isNullOrEmpty()
        )

        try {
            // When subscription_add_ons is null, neither enableChat nor enableLanguage is called,
            // so those rows keep the view's default state.
            data?.billing?.subscription_add_ons?.let {
                val customerSupportModules = it.customer_support_modules
                val isCustomerSupportEnabled =
                    customerSupportModules?.status == 1 && customerSupportModules.data?.any { data -> data.module_status == 1 } == true
                binding.settingView.enableChat(isCustomerSupportEnabled)

                if (it.language_support_feature?.status == 1) {

                    val languageName = CMSSharePreferences.getStringSharedPreferences("languageName",requireContext())

                    // A stored "0" is replaced by API.languageAPI before it is shown.
                    val englishLanguage = if (languageName == "0") API.languageAPI else languageName

                    binding.settingView.enableLanguage(true, englishLanguage)
                } else {
                    binding.settingView.enableLanguage(false)
                }
            }
        } catch (e: Exception) {
            CommonUtils.showException(e)
        }

        val termsAndConditionUrl = data?.general1?.website_terms_conditions_page_url
        // The URL is pushed into API only when it is non-empty; the row's tap handler reads it
        // from `data` again.
        if (termsAndConditionUrl.isNullOrEmpty()) {
            binding.settingView.enableTerms(false)
        } else {
            binding.settingView.enableTerms(true)
            API.setTermsAndConditionsUrl(termsAndConditionUrl)
        }

        // Always disabled, matching the empty onDeleteAccountClicked.
        binding.settingView.enableDeleteAccount(false)

        checkingVisibility()
    }

    /**
     * The placeholder image appears only when all five features test off. Each status must equal 0
     * exactly, so a null add-on (status null) does not count as off and keeps the image hidden.
     */
    private fun checkingVisibility() {
        // for check empty view
        if (API.isPushNotificationEnable() == 0 &&
            data?.billing?.subscription_add_ons?.multisite_support_feature?.status == 0 &&
            data?.billing?.subscription_add_ons?.customer_support_modules?.status == 0 &&
            data?.billing?.subscription_add_ons?.language_support_feature?.status == 0 &&
            data?.general1?.website_terms_conditions_page_url.isNullOrEmpty()
        ) {
            binding.imgEmptySettings.visibility = View.VISIBLE
        }
    }

    override fun onTermsConditionsClicked() {
        val fragment = SimpleWebViewFragment()
        val bundle = Bundle()
        // Reached only through the terms row, which is enabled only when this URL is non-empty, so
        // the `!!` relies on that.
        bundle.putString("url", data?.general1?.website_terms_conditions_page_url!!)
        fragment.arguments = bundle
        addFragment(fragment)
    }

    override fun onPushNotificationClicked() {
        // Same exact-1 test that enabled the row, so taps while the feature is off do nothing.
        if (API.isPushNotificationEnable() == 1) {
            openAppNotificationSettings(requireContext())
        }
    }

    override fun onChatClicked() {
        addFragment(CustomChatFragment())
    }

    override fun onLanguageClicked() {
        addFragment(LanguageFragment())
    }

    override fun onLeftButtonClicked(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    override fun onMultiSiteClicked() {
        val fragment = MultiSiteFragment()
        val fragmentBundle = Bundle()
        fragmentBundle.putBoolean(API.FROM_BOTTOM, false)
        fragmentBundle.putBoolean(API.FROM_START, false)
        fragment.arguments = fragmentBundle
        addFragment(fragment)
    }

    override fun onDeleteAccountClicked() {
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so coming back from the system settings shows the current
        // permission state. The switch reflects system-level enablement, not the push flag.
        binding.settingView.setNotificationSwitch(
            NotificationManagerCompat.from(
                requireContext()
            ).areNotificationsEnabled()
        )
    }

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSettingsBinding = FragmentSettingsBinding.inflate(inflater, container, false)

    override fun getFragmentRepository(): SplashRepository {
        // The repository is built on an ApiInterface from remoteDataSource, the same way as in the
        // other fragments of this package.
        val api = remoteDataSource.buildApi(ApiInterface::class.java)
        return SplashRepository(api)
    }

}
