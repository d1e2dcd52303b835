/*
 * Shows the user's saved post search history and turns a chosen term into a post list. On creation
 * it reads an optional search flag from the arguments, switches the title bar into search mode
 * when the flag is set, and fills the recycler with history kept by APIData. A finished search or
 * a tapped history row sets searchValue and calls getPostDataSort. That method removes this
 * fragment through HomeActivity and adds a PostBlogListFragment that carries the term.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.appmysite.baselibrary.utils.CommonUtils
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.databinding.FragmentPostSearchBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.adapters.PostSearchListAdapter
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class PostSearchFragment : BaseFragment<SplashViewModel, FragmentPostSearchBinding, SplashRepository>(),
    AMSTitleBarListener {
    /**
     * Stays false unless the arguments carry API.FROM_SEARCH; an argument that cannot be read is
     * reported and leaves it false.
     */
    private var fromSearch: Boolean = false
    /**
     * In-memory copy of the saved history; onViewCreated loads it through onUpdateUI, so it is
     * non-null from then on.
     */
    private var storedSearch: ArrayList<String>? = null
    private var searchValue = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            try {
                if (it.containsKey(API.FROM_SEARCH)) {
                    fromSearch = it.getBoolean(API.FROM_SEARCH)
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }
        // Only in search mode is the right button hidden and the centre turned into a search
        // field.
        if (fromSearch) {
            binding.titleBarPosts.setRightButton(AMSTitleBar.RightButtonType.NONE)
            binding.titleBarPosts.setCenterType(AMSTitleBar.CenterType.SEARCH)
        }
        binding.titleBarPosts.setTitleBarListener(this)
        onUpdateUI(true)
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    override fun onSearchFinished(textValue: String) {
        super.onSearchFinished(textValue)
        // Terms need at least three characters, so "ab" is ignored and nothing is saved or opened;
        // the length check alone already rules out empty text.
        if (textValue.isNotEmpty() && textValue.length > 2) {
            searchValue = textValue
            if (storedSearch != null) {
                // Duplicates are skipped, so history keeps each term once and is rewritten only
                // when it changes; the term is still searched either way.
                if (!storedSearch!!.contains(searchValue)) {
                    storedSearch!!.add(searchValue)
                    APIData.getInstance().storePostSearchData(requireContext(), storedSearch!!)
                }
            } else {
                // With no loaded history, a new list starts with this term and is saved at once.
                val arrSearch = ArrayList<String>()
                storedSearch = arrSearch
                arrSearch.add(searchValue)
                APIData.getInstance().storePostSearchData(requireContext(), storedSearch!!)
            }
            getPostDataSort()

        }
    }

    /**
     * Clearing the field, like tapping the search bar, reloads history from storage and rebuilds
     * the list, so terms saved since the last load appear.
     */
    override fun onSearchClearClicked() {
        super.onSearchClearClicked()
        onUpdateUI(true)
    }

    override fun onSearchBarClicked() {
        super.onSearchBarClicked()
        onUpdateUI(true)
    }

    private fun onUpdateUI(searchEnable: Boolean) {
        binding.searchListRecycler.visibility = View.VISIBLE
        // Missing stored history falls back to an empty list, so the adapter never receives null.
        storedSearch = APIData.getInstance().getPostSearchData(requireContext())
            ?: ArrayList()
        // A tapped row is searched as it is, without the length check and without saving it again.
        val adapter = PostSearchListAdapter(storedSearch!!, requireContext()) {
            CommonUtils.showLogs("Inside on search click")
            searchValue = it
            getPostDataSort()
        }
        binding.searchListRecycler.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.searchListRecycler.adapter = adapter
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPostSearchBinding = FragmentPostSearchBinding.inflate(inflater, container, false)

    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentRepository(): SplashRepository {
        val api = remoteDataSource.buildApi(
            ApiInterface::class.java
        )
        return SplashRepository(api)
    }

    private fun getPostDataSort() {
        if (searchValue != null) {
            (requireActivity() as HomeActivity).removeSubFragment(this@PostSearchFragment)
            // The search screen is removed before the result list is added; the term is passed
            // both as the search value and as the title, with FROM_SEARCH set to true.
            val fragment = PostBlogListFragment()
            val bundle = Bundle()
            bundle.putString(API.SEARCH_VALUE, searchValue)
            bundle.putBoolean(API.FROM_SEARCH, true)
            bundle.putString(API.POST_TITLE, searchValue)
            fragment.arguments = bundle
            addFragment(fragment)
        }
    }
}
