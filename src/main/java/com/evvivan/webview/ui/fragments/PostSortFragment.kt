/*
 * Lets the user pick how posts are ordered: featured, latest first or oldest first. The current
 * order arrives in the arguments, with DESC as the default, and the matching option is shown in
 * the semibold font. Picking an option stores it in APIData, passes it to the activity-scoped
 * FilterViewModel through latestSort, and removes this screen through HomeActivity.
 */
package com.evvivan.webview.ui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.evvivan.webview.R
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.databinding.FragmentPostSortBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.APIData
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.FilterViewModel
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class PostSortFragment : BaseFragment<SplashViewModel, FragmentPostSortBinding, SplashRepository>(),
    AMSTitleBarListener {

    /**
     * Newest first unless the arguments supply another SORTING value.
     */
    private var sortingValue = APIData.SORTING.DESC
    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPostSortBinding {
        return FragmentPostSortBinding.inflate(inflater, container, false)
    }

    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentRepository(): SplashRepository {
        val api =
            remoteDataSource.buildApi(ApiInterface::class.java)
        return SplashRepository(api)
    }

    /**
     * Scoped to the host activity, so the chosen order outlives this fragment's removal and
     * reaches any fragment of that activity that uses the same FilterViewModel.
     */
    private val filterViewModel: FilterViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBarSort.setTitleBarListener(this)
        binding.titleBarSort.setTitleBarHeading("Sort By")
        // The subtitle lines under each option stay hidden on this screen.
        binding.txtSubFeat.visibility = View.GONE
        binding.txtSubLatest.visibility = View.GONE
        binding.txtSubOldest.visibility = View.GONE
        arguments?.let {
            try {
                // A missing key keeps DESC; a value of another type, or null, fails the cast,
                // which is caught and reported, and DESC is kept.
                if (it.containsKey(API.SORTING)) {
                    sortingValue = it.getSerializable(API.SORTING) as APIData.SORTING
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }
        // Only the current option changes font, and the others keep the layout's font; for
        // example, ASC from the arguments makes the Oldest label semibold.
        when (sortingValue) {
            APIData.SORTING.ASC -> {
                // Resources.getFont exists from API 26 (O) onward; older devices load the same
                // font through ResourcesCompat.
                binding.txtOldest.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resources.getFont(R.font.poppinssemibold)
                } else {
                    ResourcesCompat.getFont(requireContext(), R.font.poppinssemibold)
                }
            }
            APIData.SORTING.DESC -> {
                binding.txtLatest.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resources.getFont(R.font.poppinssemibold)
                } else {
                    ResourcesCompat.getFont(requireContext(), R.font.poppinssemibold)
                }
            }
            APIData.SORTING.FEATURE -> {
                binding.txtFeat.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resources.getFont(R.font.poppinssemibold)
                } else {
                    ResourcesCompat.getFont(requireContext(), R.font.poppinssemibold)
                }

            }
        }
        binding.layoutFeature.setOnClickListener {
            APIData.getInstance().setPostSorting(APIData.SORTING.FEATURE)
        }
        // Each option writes the global setting first, then tells the view model, then closes this
        // screen, so the stored setting is already updated when the view model receives the new
        // order.
        binding.layoutLatest.setOnClickListener {
            APIData.getInstance().setPostSorting(APIData.SORTING.DESC)
            filterViewModel.latestSort(APIData.SORTING.DESC)
            (requireActivity() as HomeActivity).removeSubFragment(this@PostSortFragment)
        }
        binding.layoutOldest.setOnClickListener {
            APIData.getInstance().setPostSorting(APIData.SORTING.ASC)
            filterViewModel.latestSort(APIData.SORTING.ASC)
            (requireActivity() as HomeActivity).removeSubFragment(this@PostSortFragment)
        }
        // A view holds only one click listener, so this one replaces the listener set on
        // layoutFeature above; Featured then behaves like the other options by storing FEATURE,
        // passing it to the view model and closing the screen.
        binding.layoutFeature.setOnClickListener{
            APIData.getInstance().setPostSorting(APIData.SORTING.FEATURE)
            filterViewModel.latestSort(APIData.SORTING.FEATURE)
            (requireActivity() as HomeActivity).removeSubFragment(this@PostSortFragment)
        }
    }
}
