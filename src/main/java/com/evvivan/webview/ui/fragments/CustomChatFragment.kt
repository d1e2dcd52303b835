/*
 * Shows a customer support chat whose provider is picked from the stored app settings and hosted
 * in an AMSChatView. onViewCreated sets up the title bar, then initWebView calls loadData, which
 * scans the enabled support modules, builds an AMSChatValue config and starts the chat. Any
 * failure swaps the chat view for the no-content image through setChatVisible. chatType is shared
 * state: loadData sets it and onResume reads it. Back presses, file picker results and refresh
 * clicks are passed on to chatView, which onViewCreated assigns.
 */
package com.evvivan.webview.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.appmysite.chatlibrary.AMSChatListener
import com.appmysite.chatlibrary.AMSChatUtils
import com.appmysite.chatlibrary.AMSChatValue
import com.appmysite.chatlibrary.AMSChatView
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.ViewUtils.showSnackBar
import com.evvivan.webview.databinding.FragmentCustomChatBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.response.settingsResponse.CustomerSupportModules
import com.evvivan.webview.network.response.settingsResponse.SettingsResponse
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class CustomChatFragment : BaseFragment<SplashViewModel, FragmentCustomChatBinding, SplashRepository>(),
    View.OnKeyListener,
    AMSChatListener, AMSTitleBarListener {

    private var customModules: CustomerSupportModules? = null
    private var settingsData: SettingsResponse? = null
    /**
     * Null until onViewCreated runs; loadData, onActivityResult and onRefreshClick dereference it
     * with !! and throw before then.
     */
    var chatView: AMSChatView? = null
    /**
     * Stays WEBVIEW when no enabled module matches a known provider.
     */
    var chatType: AMSChatUtils.ChatType = AMSChatUtils.ChatType.WEBVIEW


    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentCustomChatBinding {
        return FragmentCustomChatBinding.inflate(inflater, container, false)
    }

    override fun getFragmentRepository(): SplashRepository {
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback is tied to the
        // fragment's lifecycle and removed with it.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        if (chatView != null) {
                            // The chat view gets the back press first, but the fragment is removed
                            // whether or not chatView exists.
                            chatView!!.onBackPressed()
                        }
                        (requireActivity() as HomeActivity).removeSubFragment(this@CustomChatFragment)
                    } catch (e: Exception) {
                        AMSUtils.showException(e)
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
            // Assigned before anything else because loadData dereferences chatView with !!.
            chatView = binding.chatwebview
        try {
            AMSUtils.showLogs("ChatWebView", "OnViewCreate")
            binding.titleBarChat.setTitleBarHeading("Chat")
            binding.titleBarChat.setTitleBarListener(this)
            // Has its own catch, so a failure while setting the left button is only logged and the
            // chat still initializes.
            try {
                // Only when FROM_BOTTOM is present and true is the left button changed, to MENU or
                // NONE depending on the activity's isMenuEnabled; otherwise it is not touched
                // here.
                if (arguments != null && requireArguments().containsKey(API.FROM_BOTTOM)
                    && requireArguments().getBoolean(
                        API.FROM_BOTTOM
                    )
                ) {
                    if ((requireActivity() as HomeActivity).isMenuEnabled) {
                        binding.titleBarChat.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                    } else {
                        binding.titleBarChat.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
            // ADJUST_PAN makes the keyboard pan the window instead of resizing it.
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            initWebView()
        } catch (e: Exception) {
            AMSUtils.showException(e)
            setChatVisible(false)
        }
    }

    /**
     * Exactly one of the chat view and imgNoBlog is visible after each call.
     */
    fun setChatVisible(chatVisible: Boolean) {
        if (chatVisible) {
            binding.chatwebview.visibility = View.VISIBLE
            binding.imgNoBlog.visibility = View.GONE
        } else {
            binding.chatwebview.visibility = View.GONE
            binding.imgNoBlog.visibility = View.VISIBLE
        }
    }

    private fun initWebView() {
        try {
            loadData()
        } catch (e: Exception) {
            AMSChatUtils.showException(e)
            setChatVisible(false)
        }
    }

    // Configures the chat view from the enabled customer support modules in the settings
    private fun loadData() {
        try {
            setChatVisible(true)
            // All five values start null; only those set by a matching module reach the builder.
            var chatAppId: String? = null
            var apiKey: String? = null
            var licenceId: String? = null
            var accountKey: String? = null
            var scriptUrl: String? = null
            // If no settings are stored, the !! below throws and the catch shows the snackbar and
            // hides the chat.
            settingsData = APIData.getInstance().getSettingsData(requireContext())
            customModules =
                settingsData!!.getBilling().getSubscription_add_ons().getCustomer_support_modules()
            if (customModules != null) {
                if (customModules?.getData() != null) {
                    if (customModules?.getData()!!.size > 0) {
                        // Every module is visited with no break, so each later enabled module
                        // overwrites chatType. Example: LIVE_CHAT at index 0 and TAWK_TO at index
                        // 1 leave chatType WEBVIEW with scriptUrl set, while licenceId stays set
                        // from index 0.
                        for (i in customModules?.getData()!!.indices) {
                            // A module counts as enabled only when its status equals 1; null or
                            // any other value skips it.
                            if (customModules!!.getData()
                                    .get(i).getModule_status() != null && customModules!!
                                    .getData()
                                    .get(i).getModule_status() == 1
                            ) {
                                // Also needs a non-empty module name and non-null module data,
                                // which makes moduleMain non-null below.
                                if (!customModules!!.getData()
                                        .get(i).getModule().isNullOrEmpty() && customModules!!
                                        .getData()
                                        .get(i).getModule_data() != null
                                ) {
                                    val moduleMain =
                                        customModules!!.getData().get(i).getModule_data()
                                    if (customModules!!.getData().get(i).getModule()
                                            .equals(API.CUSTOM_SCRIPT)
                                    ) {
                                        chatType = AMSChatUtils.ChatType.CUSTOM_SCRIPT
                                        // toString on a null script yields the text "null" rather
                                        // than null.
                                        scriptUrl = moduleMain?.getModule_script().toString()
                                    } else if (customModules!!
                                            .getData()
                                            .get(i).getModule()
                                            .equals(API.TAWK_TO) || customModules!!
                                            .getData()
                                            .get(i).getModule().equals(API.CUSTOM_URL)
                                    ) {
                                        // TAWK_TO and CUSTOM_URL are handled the same way, loading
                                        // the module URL in a web view.
                                        chatType = AMSChatUtils.ChatType.WEBVIEW
                                        scriptUrl = moduleMain?.getModule_url().toString()
                                    } else if (customModules!!.getData().get(i).getModule()
                                            .equals(API.LIVE_CHAT)
                                    ) {
                                        licenceId = moduleMain?.getModule_licence_id()
                                        chatType = AMSChatUtils.ChatType.LIVE_CHAT
                                    } else if (customModules!!.getData().get(i).getModule()
                                            .equals(API.ZENDESK_CHAT)
                                    ) {
                                        accountKey = moduleMain?.getModule_account_key()
                                        chatType = AMSChatUtils.ChatType.ZENDESK_CHAT
                                    } else if (customModules!!.getData().get(i).getModule()
                                            .equals(API.INTERCOM_CHAT)
                                    ) {
                                        // Intercom reads the Android-specific key and app id; the
                                        // !! relies on the module data check above.
                                        apiKey = moduleMain!!.getAndroid_api_key()
                                        chatAppId = moduleMain.getAndroid_app_id()
                                        chatType = AMSChatUtils.ChatType.INTERCOM_CHAT
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // setChatUrl and setChatScript both receive scriptUrl, whether it came from a custom
            // script or a URL.
            val chatConfig = AMSChatValue.Builder
                .setChatType(chatType)
                .setChatAppId(chatAppId)
                .setChatApiKey(apiKey)
                .setChatLicenceId(licenceId)
                .setChatAccountKey(accountKey)
                .setChatUrl(scriptUrl)
                .setChatScript(scriptUrl)
                .build()
            // Config and listener are set on chatView before initChat is called with the current
            // context and activity.
            chatView!!.setChatConfig(chatConfig)
            chatView!!.setChatEventsListener(this)
            chatView!!.initChat(
                requireContext(),
                requireActivity()
            )
        } catch (e: Exception) {
            // Any failure in this method shows a generic message, hides the chat and is logged.
            showSnackBar("Please try again later")
            setChatVisible(false)
            AMSUtils.showException(e)
        }
    }

    /**
     * Only logs the key code; returning false leaves the event unconsumed for other handlers.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        AMSUtils.showLogs("KEYWEBVIEW", "onKey keyCode=$keyCode")
        return false
    }

    override fun onResume() {
        super.onResume()
        // loadData runs synchronously in onViewCreated, so chatType is already set at the first
        // onResume. An Intercom or Zendesk chat not opened from the bottom bar removes itself on
        // every resume. If the fragment has no arguments, requireArguments throws and the catch
        // only logs it.
        if (chatType == AMSChatUtils.ChatType.INTERCOM_CHAT ||
            chatType == AMSChatUtils.ChatType.ZENDESK_CHAT
        ) {
            try {
                if (!requireArguments().getBoolean(API.FROM_BOTTOM)) {
                    (requireActivity() as HomeActivity).removeSubFragment(this)
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }
    }

    /**
     * Called by the chat library; the chat is hidden and a null error is replaced by a generic
     * message.
     */
    override fun onErrorReceived(error: String?) {
        setChatVisible(false)
        if (error != null) {
            showSnackBar(error)
        } else {
            showSnackBar("Please contact your admin")
        }
    }

    override fun onStartFilePickerActivity(intent: Intent?, requestCode: Int) {
        // Launches the library's picker intent from this fragment so the result comes back to
        // onActivityResult below; a null intent throws at the !!.
        startActivityForResult(intent!!, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        AMSUtils.showLogs("Inside the Activity Chat ----------------")
        // Passes every result on to the chat view, which matches it against its own request code.
        chatView!!.onActivityResult_2(requestCode, resultCode, data)
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        // Left-button handling is left to leftButtonHandle with this fragment.
        leftButtonHandle(leftButton, this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    fun onRefreshClick() {
        // Restarts the chat with the config already set on chatView; settings are not reread, so
        // chatType and the keys stay as loadData left them.
        chatView!!.initChat(requireContext(), requireActivity())
    }
}
