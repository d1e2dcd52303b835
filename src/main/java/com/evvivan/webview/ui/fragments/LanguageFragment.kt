/*
 * Shows a fixed list of languages sorted by English name, and lets the user pick one through a
 * confirmation bottom sheet. A tap on a row stores the choice in languageData and opens the sheet.
 * The sheet's continue button passes that stored choice to setLanguage. setLanguage sends the name
 * to API.setLanguageAPI, saves the name and the short locale to shared preferences, then starts
 * EmptyActivity. One BottomSheetDialog is built in onViewCreated and reused for every tap, and its
 * dismiss listener redraws the whole list. The view model, binding and repository reach
 * BaseFragment through the three get overrides.
 */
package com.evvivan.webview.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evvivan.webview.R
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.databinding.FragmentLanguageBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.models.CustomerLanguageModel
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.EmptyActivity
import com.evvivan.webview.ui.adapters.LanguageAdapter
import com.evvivan.webview.ui.viewmodel.SplashViewModel

/**
 * The animation callbacks below have empty bodies, so any animation this fragment is registered on
 * triggers no action here.
 */
class LanguageFragment :
    BaseFragment<SplashViewModel, FragmentLanguageBinding, SplashRepository>(),
    Animation.AnimationListener, AMSTitleBarListener {


    /**
     * Built once in onViewCreated before the adapter exists, so every row tap that reaches
     * showBottomSheet finds it set.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Holds the most recently tapped row; the continue button reads it at click time, so tapping
     * another row and reopening the sheet confirms the newer choice.
     */
    private lateinit var languageData: CustomerLanguageModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topLayout.setTitleBarListener(this)
        binding.topLayout.setTitleBarHeading(resources.getString(R.string.language))

        bottomSheetDialog = BottomSheetDialog(requireContext())
        val languageDataList = createList()
        // sortBy reorders the array in place by English name, so "Afrikaans" lands before "Arabic"
        // although createList lists Arabic first; lists of zero or one entry skip the sort.
        if (languageDataList.size > 1) languageDataList.sortBy { it.name }

        // The callback stores the tapped language before opening the sheet, because the continue
        // listener reads languageData rather than a captured value.
        val adapter = LanguageAdapter(languageDataList, requireContext()) { language ->
            languageData = language
            showBottomSheet()
        }
        binding.languageItemsRecycler.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.languageItemsRecycler.isNestedScrollingEnabled = true
        binding.languageItemsRecycler.adapter = adapter

        // Runs whenever the sheet closes, by the close icon, by a swipe or by tapping outside, and
        // rebinds every row.
        bottomSheetDialog.setOnDismissListener {
            adapter.notifyDataSetChanged()
        }
    }

    private fun showBottomSheet() {
        // Setting the content again on each call replaces the previous views, so the lookups below
        // always attach listeners to the fresh layout.
        bottomSheetDialog.setContentView(R.layout.language_confirmation_dialog)

        val imgClose = bottomSheetDialog.findViewById<ImageView>(R.id.img_close)
        val btnContinue = bottomSheetDialog.findViewById<TextView>(R.id.btn_continue)

        // The !! assertions throw a NullPointerException if the dialog layout lacks these ids.
        imgClose!!.setOnClickListener { bottomSheetDialog.dismiss() }

        // Continue does not dismiss the sheet itself; it only applies the language and opens the
        // next screen.
        btnContinue!!.setOnClickListener {
            setLanguage(languageData)
        }
        bottomSheetDialog.show()
    }

    private fun setLanguage(language: CustomerLanguageModel) {
        // Any exception is swallowed, and steps that already ran stay done: if saving fails, the
        // API call has already been made and no activity starts.
        try {
            API.setLanguageAPI(language.name)
            CMSSharePreferences.saveStringSharedPreferences(language.name, "languageName", requireContext())
            // Only the language part before the first "-" is stored as the locale
            val lang = language.code.split("-")
            // split returns the whole string when there is no dash, so "ja" stores "ja", while
            // "zh-hk" and "zh-tw" both store "zh" and "ca-bal" stores "ca".
            CMSSharePreferences.saveStringSharedPreferences(lang[0], "local", requireContext())
            // EmptyActivity is started on top, and this fragment stays in place.
            startActivity(
                Intent(
                    requireContext(),
                    EmptyActivity::class.java
                )
            )
        } catch (e: Exception) {
        }
    }

    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentLanguageBinding.inflate(inflater, container, false)

    /**
     * Builds the ApiInterface client from remoteDataSource, which comes from BaseFragment, and
     * wraps it in the repository that the SplashViewModel uses.
     */
    override fun getFragmentRepository(): SplashRepository {
        val api = remoteDataSource.buildApi(ApiInterface::class.java)
        return SplashRepository(api)
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    /**
     * Hands the button type and this fragment to BaseFragment's shared handler, which decides what
     * the left button does.
     */
    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    /**
     * Each entry holds the English name, the native name and a code, in that order. Only the part
     * of the code before the first "-" is saved as the locale, so all seven English variants save
     * "en" and every Spanish entry saves "es". Array order does not matter here, because
     * onViewCreated sorts it by English name.
     */
    private fun createList(): Array<CustomerLanguageModel> {
        return arrayOf(
            CustomerLanguageModel("Arabic", "عربي", "ar-ar"),
            CustomerLanguageModel("Afrikaans", "Afrikaans", "af-af"),
            CustomerLanguageModel("Amharic", "አማርኛ", "am-am"),
            CustomerLanguageModel("Bulgarian", "Български", "bg-bg"),
            CustomerLanguageModel("Czech", "Čeština", "cs-cs"),
            CustomerLanguageModel("Finnish", "Suomi", "fi-fi"),
            CustomerLanguageModel("Croatian", "Hrvatski", "hr-hr"),
            CustomerLanguageModel("Indonesian", "Bahasa Indonesia", "in-in"),
            CustomerLanguageModel("Malay", "Bahasa Melayu", "ms-ms"),
            CustomerLanguageModel("Swahili", "Kiswahili", "sw-sw"),
            CustomerLanguageModel("Zulu", "isiZulu", "zu-zu"),
            CustomerLanguageModel("Catalan", "Català", "ca-ca"),
            CustomerLanguageModel("Catalan (Balear)", "Català (Balear)", "ca-bal"),
            CustomerLanguageModel("Chinese (China)", "简体中文", "zh-cn"),
            CustomerLanguageModel("Chinese (Hong Kong)", "香港中文版", "zh-hk"),
            CustomerLanguageModel("Chinese (Taiwan)", "繁體中文", "zh-tw"),
            CustomerLanguageModel("Dutch", "Nederlands", "nl-nl"),
            CustomerLanguageModel("Dutch (Belgium)", "Nederlands (België)", "nl-be"),
            CustomerLanguageModel("Danish", "Dansk", "da-dk"),
            CustomerLanguageModel("English (Australia)", "English (Australia)", "en-au"),
            CustomerLanguageModel("English (Canada)", "English (Canada)", "en-ca"),
            CustomerLanguageModel("English (New Zealand)", "English (New Zealand)", "en-nz"),
            CustomerLanguageModel("English (South Africa)", "English (South Africa)", "en-sa"),
            CustomerLanguageModel("English (UK)", "English (UK)", "en-gb"),
            CustomerLanguageModel("English (United States)", "English (United States)", "en-us"),
            CustomerLanguageModel("French (Belgium)", "Français de Belgique", "fr-be"),
            CustomerLanguageModel("French (Canada)", "Français du Canada", "fr-ca"),
            CustomerLanguageModel("French (France)", "Français", "fr-fr"),
            CustomerLanguageModel("German", "Deutsch", "de-de"),
            CustomerLanguageModel("German (Switzerland)", "Deutsch (Schweiz)", "de-ch"),
            CustomerLanguageModel("Hebrew", "עִבְרִית", "iw-il"),
            CustomerLanguageModel("Hindi", "हिन्दी", "hi-in"),
            CustomerLanguageModel("Spanish (Argentina)", "Español de Argentina", "es-ar"),
            CustomerLanguageModel("Italian", "Italiano", "it-it"),
            CustomerLanguageModel("Japanese", "日本語", "ja"),
            CustomerLanguageModel("Korean", "한국어", "ko-kr"),
            CustomerLanguageModel("Polish", "Polskie", "pl-jp"),
            CustomerLanguageModel("Persian", "فارسی", "fa-ir"),
            CustomerLanguageModel("Persian (Afghanistan)", "فارسی (افغانستان)", "fa-af"),
            CustomerLanguageModel("Portuguese (Brazil)", "Português do Brasil", "pt-br"),
            CustomerLanguageModel("Portuguese (Portugal)", "Português", "pt-pt"),
            CustomerLanguageModel("Russian", "Русский", "ru-ru"),
            CustomerLanguageModel("Spanish (Chile)", "Español de Chile", "es-cl"),
            CustomerLanguageModel("Spanish (Colombia)", "Español de Colombia", "es-co"),
            CustomerLanguageModel("Spanish (Costa Rica)", "Español de Costa Rica", "es-cr"),
            CustomerLanguageModel("Spanish (Guatemala)", "Español de Guatemala", "es-gt"),
            CustomerLanguageModel("Spanish (Mexico)", "Español de México", "es-mx"),
            CustomerLanguageModel("Spanish (Peru)", "Español de Perú", "es-pe"),
            CustomerLanguageModel("Spanish (Puerto Rico)", "Español de Puerto Rico", "es-pr"),
            CustomerLanguageModel("Spanish (Spain)", "Español", "es"),
            CustomerLanguageModel("Spanish (Uruguay)", "Español de Uruguay", "es-uy"),
            CustomerLanguageModel("Spanish (Venezuela)", "Español de Venezuela", "es-ve"),
            CustomerLanguageModel("Swedish", "Svenska", "sv-se"),
            CustomerLanguageModel("Swiss German", "Schwyzerdütsch", "gsw"),
            CustomerLanguageModel("Thai", "ไทย", "th-th"),
            CustomerLanguageModel("Turkish", "Türkçe", "tr-tr"),
            CustomerLanguageModel("Vietnamese", "Tiếng Việt", "vi-vi")
        )
    }
}
