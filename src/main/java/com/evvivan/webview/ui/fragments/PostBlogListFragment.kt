/*
 * Loads posts through SplashViewModel.getPosts and lists their titles, building the query from
 * four pieces of state: search text, category ids, tag ids and sort order. Arguments seed the
 * search and the tags; tag ids passed in arguments lock the tags, so later filters change only the
 * categories. The sort and filter buttons open PostSortFragment and FilterFragment and remember
 * which screen was opened. Results published on the activity-wide FilterViewModel are taken only
 * while that remembered screen is still added, and each one triggers a reload.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.base.utils.ViewUtils
import com.evvivan.webview.databinding.FragmentPostBlogListBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.Resource
import com.evvivan.webview.network.models.ValueListFilter
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.adapters.PostSearchListAdapter
import com.evvivan.webview.ui.viewmodel.FilterViewModel
import com.evvivan.webview.ui.viewmodel.SplashViewModel

/**
 * Lists posts by title for a search, a tag, the chosen categories/tags and sort order; opens the
 * search, sort and filter screens and reloads with what they publish.
 */
class PostBlogListFragment :
    BaseFragment<SplashViewModel, FragmentPostBlogListBinding, SplashRepository>(),
    AMSTitleBarListener {

    /**
     * Scoped to the activity so that this list, the sort screen and the filter screen share one
     * instance.
     */
    private val filterViewModel: FilterViewModel by activityViewModels()
    private var search: String? = null
    private var categories = ArrayList<String>()
    private var tags = ArrayList<String>()
    private var sort = APIData.SORTING.DESC
    /**
     * True when the arguments carried tag ids; applied filters then leave the tags as they
     * arrived.
     */
    private var fromTag = false

    // The shared LiveData replays its last value, so only results of a screen opened here (and still open) count.
    private var waitFilter: Fragment? = null
    private var waitSort: Fragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become an empty bundle, so every lookup below yields null or false and
        // the defaults apply.
        val args = arguments ?: Bundle()
        search = args.getString(API.SEARCH_VALUE)
        args.getStringArrayList(API.TAG_ID)?.let {
            tags = it
            fromTag = true
        }
        binding.titleBarPostList.setTitleBarHeading(args.getString(API.POST_TITLE) ?: "Posts")
        // Back, unless the screen was opened from the bottom bar. From the bottom bar, the button
        // is Menu when the host HomeActivity has the menu enabled and None otherwise; that branch
        // casts the activity to HomeActivity.
        binding.titleBarPostList.setLeftButton(
            when {
                !args.getBoolean(API.FROM_BOTTOM) -> AMSTitleBar.LeftButtonType.BACK
                (requireActivity() as HomeActivity).isMenuEnabled -> AMSTitleBar.LeftButtonType.MENU
                else -> AMSTitleBar.LeftButtonType.NONE
            }
        )
        binding.titleBarPostList.setRightButton(AMSTitleBar.RightButtonType.SEARCH)
        binding.titleBarPostList.setTitleBarListener(this)
        binding.postListRecycler.layoutManager = LinearLayoutManager(requireContext())

        binding.txtSort.setOnClickListener {
            val fragment = PostSortFragment()
            waitSort = fragment
            // Arguments are set before addFragment so that the sort screen has the current order
            // under API.SORTING when it is created.
            fragment.arguments = Bundle().apply { putSerializable(API.SORTING, sort) }
            addFragment(fragment)
        }
        binding.txtFilter.setOnClickListener {
            val fragment = FilterFragment()
            waitFilter = fragment
            fragment.arguments = Bundle().apply {
                // The lists are copied, so the filter screen gets its own lists and this
                // fragment's state changes only when a result is applied.
                putStringArrayList(API.CATEGORY_ID, ArrayList(categories))
                putStringArrayList(API.TAG_ID, ArrayList(tags))
                putSerializable(API.FILTER_DETAILS, ValueListFilter().apply { isFormTags = fromTag })
            }
            addFragment(fragment)
        }

        filterViewModel.appliedFilter.observe(viewLifecycleOwner) {
            // Clearing waitFilter here means each opened filter screen is applied at most once.
            // Null category or tag lists in the model become empty lists.
            if (waitFilter?.isAdded == true) {
                waitFilter = null
                categories = it.filterCategoryPostHashList ?: ArrayList()
                if (!fromTag) tags = it.filterTagPostHashList ?: ArrayList()
                loadPosts()
            }
        }
        filterViewModel.sortOrder.observe(viewLifecycleOwner) {
            if (waitSort?.isAdded == true) {
                waitSort = null
                sort = it
                loadPosts()
            }
        }
        // Every result hides the spinner. A success replaces the adapter with the titles, showing
        // a null title as an empty row, and shows the no-posts text only for an empty list; rows
        // have an empty click action. Any other Resource shows the retry message.
        viewModel.getPosts.observe(viewLifecycleOwner) {
            binding.progressBar.visibility = View.GONE
            if (it is Resource.Success) {
                val titles = ArrayList(it.value.map { post -> post.title ?: "" })
                binding.txtNoPosts.visibility = if (titles.isEmpty()) View.VISIBLE else View.GONE
                binding.postListRecycler.adapter = PostSearchListAdapter(titles, requireContext()) {}
            } else {
                ViewUtils.showSnackBar(this, "Please try again later!")
            }
        }
        loadPosts()
    }

    private fun loadPosts() {
        // Posts are requested only with a stored master token that is neither empty nor "0".
        // Otherwise the retry message appears and the spinner is never shown.
        val token = CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())
        if (token.isNotEmpty() && token != "0") {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.getPosts(token, search, categories, tags, sort)
        } else {
            ViewUtils.showSnackBar(this, "Please try again later!")
        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        if (rightButton == AMSTitleBar.RightButtonType.SEARCH) {
            val fragment = PostSearchFragment()
            // Opens PostSearchFragment with FROM_SEARCH set; any other right button is ignored.
            fragment.arguments = Bundle().apply { putBoolean(API.FROM_SEARCH, true) }
            addFragment(fragment)
        }
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentPostBlogListBinding.inflate(inflater, container, false)

    override fun getFragmentRepository() =
        SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun getViewModel() = SplashViewModel::class.java
}
