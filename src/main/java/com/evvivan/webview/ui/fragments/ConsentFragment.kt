/*
 * Shows a consent screen before the app continues, styling an AMSConsent view from the cached
 * settings data and reacting to its buttons. onCreate makes Back close the app; onViewCreated
 * hides the host's group view, registers this fragment as the consent listener, then reads the
 * settings once and configures texts, colours, alignment and background in one of two branches.
 * The richer branch runs when a heading text exists, and the plainer one uses the form title and
 * description. Accept stores the consent flag and opens HomeActivity, while Close ends the app
 * just as Back does.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.appmysite.baselibrary.consentview.AMSConsent
import com.appmysite.baselibrary.consentview.AMSConsentViewListener
import com.evvivan.webview.MainActivity
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSCustomColorUtils
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.base.utils.ViewUtils
import com.evvivan.webview.databinding.FragmentConsentBinding
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel

/**
 * Implements AMSConsentViewListener so the consent view's buttons call back into onAcceptBtnClick
 * and onCloseBtnClick below.
 */
class ConsentFragment : BaseFragment<SplashViewModel, FragmentConsentBinding, SplashRepository>(),AMSConsentViewListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back on the consent screen closes the app instead of skipping consent
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        // finishAffinity finishes this activity and every activity beneath it in
                        // the task that shares its affinity, so nothing behind the consent screen
                        // can be reached.
                        requireActivity().finishAffinity()
                    } catch (e: Exception) {
                        AMSUtils.showException(e)
                    }
                }
            },
        )
    }
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).group.visibility = View.GONE

        // The listener is registered before any settings are read, so both buttons still respond
        // if the configuration below stops partway.
        binding.consentView.setConsentListener(this)

        try {
            val settingsResponse =
                APIData.getInstance().getSettingsData(requireContext())
            val formBool =
                settingsResponse
                    ?.billing
                    ?.subscription_add_ons
                    ?.consent_form_feature
                    ?.data
                    ?.form_bool
            // A null formBool also passes the != 0 test, so the heading text decides this branch:
            // form_bool 1 with heading "Welcome" enters here; form_bool 1 with no heading falls to
            // the plainer branch; form_bool 0 skips both and leaves the view's defaults.
            if (formBool != 0 && settingsResponse?.billing?.subscription_add_ons?.consent_form_feature?.data?.headingText != null) {
                val primaryTextColour =
                    settingsResponse
                        ?.billing
                        ?.subscription_add_ons
                        ?.consent_form_feature
                        ?.data
                        ?.primaryTextColourObject
                val primaryTextColourValue =
                    if (primaryTextColour?.app_data != null) {
                        AMSCustomColorUtils.getCustomTextColor(primaryTextColour.app_data)
                    } else {
                        null
                    }

                val secondaryTextColour =
                    settingsResponse
                        ?.billing
                        ?.subscription_add_ons
                        ?.consent_form_feature
                        ?.data
                        ?.secondaryTextColourObject
                val secondaryTextColourValue =
                    if (secondaryTextColour?.app_data != null) {
                        AMSCustomColorUtils.getCustomTextColor(
                            secondaryTextColour.app_data,
                        )
                    } else {
                        null
                    }
                val buttonColorBg =
                    settingsResponse
                        ?.billing
                        ?.subscription_add_ons
                        ?.consent_form_feature
                        ?.data
                        ?.buttonBgColourObject
                val acceptButtonBg =
                    if (buttonColorBg?.app_data != null) {
                        AMSCustomColorUtils.getCustomBackgroundColor(
                            buttonColorBg.app_data,
                        )
                    } else {
                        null
                    }

                // This comes from the same app_data as acceptButtonBg; only this value gets the
                // reduced alpha below.
                val closeButtonBg =
                    if (buttonColorBg?.app_data != null) {
                        AMSCustomColorUtils.getCustomBackgroundColor(
                            buttonColorBg.app_data,
                        )
                    } else {
                        null
                    }

                val buttonTextColour =
                    settingsResponse
                        ?.billing
                        ?.subscription_add_ons
                        ?.consent_form_feature
                        ?.data
                        ?.buttonTextColourObject
                // The button text colour goes through the background-colour converter, unlike the
                // primary and secondary text colours.
                val acceptButtonTextColour =
                    if (buttonTextColour?.app_data != null) {
                        AMSCustomColorUtils.getCustomBackgroundColor(buttonTextColour.app_data)
                    } else {
                        null
                    }
                // The close button uses a faint version of the button background colour
                closeButtonBg?.let {
                    // This needs colorList to be non-null; only the first entry is faded, for
                    // example [c1, c2] becomes [c1 at alpha 0.1, c2], and the list is copied into
                    // a mutable list and written back.
                    if (it.colorList?.size!! > 0) {
                        val colors = it.colorList!!.toMutableList()
                        val colorItem = colors.get(0)
                        if (colorItem != null) {
                            colorItem.alpha = 0.1f
                        }
                        colors.set(0, colorItem)
                        closeButtonBg.colorList = colors
                    }
                }
                settingsResponse
                    ?.billing
                    ?.subscription_add_ons
                    ?.consent_form_feature
                    ?.data
                    ?.disclaimerText
                    ?.let { binding.consentView.setConsentText(it, secondaryTextColourValue) }
                settingsResponse
                    ?.billing
                    ?.subscription_add_ons
                    ?.consent_form_feature
                    ?.data
                    ?.headingText
                    ?.let { binding.consentView.setHeadingText(it, primaryTextColourValue) }
                settingsResponse
                    ?.billing
                    ?.subscription_add_ons
                    ?.consent_form_feature
                    ?.data
                    ?.acceptButtonText
                    ?.let {
                        // An empty accept label is skipped and leaves the view's own label; a
                        // non-empty one requires the button text colour to have been resolved.
                        if (it.isNotEmpty()) {
                            binding.consentView.setAcceptButtonText(
                                it,
                                acceptButtonTextColour!!,
                            )
                        }
                    }
                settingsResponse
                    ?.billing
                    ?.subscription_add_ons
                    ?.consent_form_feature
                    ?.data
                    ?.closeButtonText
                    ?.let {
                        if (it.isNotEmpty()) {
                            // The close button reuses the secondary text colour together with the
                            // faded background prepared above.
                            binding.consentView.setCloseButtonText(
                                it,
                                secondaryTextColourValue!!,
                                closeButtonBg!!,
                            )
                        }
                    }
                // In this branch the accept background is always applied, so a missing button
                // background colour throws here and ends the setup through the catch block.
                binding.consentView.setAcceptButtonBackground(
                    acceptButtonBg!!,
                    2f,
                )
                settingsResponse
                    ?.billing
                    ?.subscription_add_ons
                    ?.consent_form_feature
                    ?.data
                    ?.layout
                    ?.let {
                        // "up" maps to TOP, "down" maps to BOTTOM, and any other string maps to
                        // CENTER; a null layout leaves the alignment untouched.
                        binding.consentView.setConsentTextAlignment(
                            when (it) {
                                "up" -> AMSConsent.consentTextAlign.TOP
                                "down" -> AMSConsent.consentTextAlign.BOTTOM
                                else -> AMSConsent.consentTextAlign.CENTER
                            },
                        )
                    }
                if (settingsResponse?.aws_directory?.consent_screen?.background != null) {
                    // The path is built as aws_url/user_id/app_id/background, and a null part
                    // appears as the text "null".
                    var imageUrl =
                        "${settingsResponse
                            ?.aws_url}/${settingsResponse
                            ?.user_id}/${settingsResponse
                            ?.app_id}/${settingsResponse?.aws_directory?.consent_screen?.background}"
                    if (settingsResponse
                            ?.billing
                            ?.subscription_add_ons
                            ?.consent_form_feature
                            ?.data
                            ?.bgImage != null
                    ) {
                        // bgImage is appended with no separator, so parts A, U, P, D and file F
                        // give "A/U/P/DF"; the image is set only when both background and bgImage
                        // are present.
                        imageUrl =
                            imageUrl + "${settingsResponse
                                ?.billing
                                ?.subscription_add_ons
                                ?.consent_form_feature
                                ?.data
                                ?.bgImage}"
                        binding.consentView.setBackgroundImage(imageUrl)
                    }
                }
            } else if (settingsResponse?.billing?.subscription_add_ons?.consent_form_feature?.data?.form_bool != null && settingsResponse.billing.subscription_add_ons.consent_form_feature.data.form_bool != 0) {
                // Reached when form_bool is non-null and nonzero but no heading text exists; the
                // form title and description are used without custom colours.
                val formDescription =
                    settingsResponse.billing.subscription_add_ons.consent_form_feature.data.form_description
                binding.consentView.setConsentText(formDescription)
                val formTitle =
                    settingsResponse.billing.subscription_add_ons.consent_form_feature.data.form_title
                binding.consentView.setHeadingText(formTitle)
                // The fixed close button has white text at full opacity on black at 0.1 opacity.
                binding.consentView.setCloseButtonText(
                    "Close App",
                    AMSCustomColorUtils.getCustomColorString("#FFFFFF", "1"),
                    AMSCustomColorUtils.getCustomColorString("#000000", "0.1"),
                )
            }
        } catch (e: Exception) {
            // An exception thrown while reading settings or configuring the view is passed to
            // showException, and any steps already applied remain on screen.
            AMSUtils.showException(e)
        }
    }

    override fun onAcceptBtnClick() {
        // Saves "1" under the key "consentData" before leaving, so the stored flag is written
        // before HomeActivity starts.
        CMSSharePreferences.saveStringSharedPreferences(
            "1",
            "consentData",
            requireContext(),
        )
        // Navigation to HomeActivity is left to ViewUtils.startNewActivity, called with the
        // current activity.
        ViewUtils.startNewActivity(requireActivity(), HomeActivity::class.java)
    }

    override fun onCloseBtnClick() {
        // Declining consent ends the app the same way as Back in onCreate, and no consent value is
        // stored.
        requireActivity().finishAffinity()
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentConsentBinding.inflate(inflater, container, false)

    /**
     * The repository gets its ApiInterface from the base class's remoteDataSource, and the
     * SplashViewModel class returned below is the one the base fragment expects.
     */
    override fun getFragmentRepository() = SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun getViewModel() = SplashViewModel::class.java
}
