/*
 * Lets the user narrow posts by category and tag ids: it reads preselected id lists and a
 * ValueListFilter from its arguments, shows each row with a count, and opens a picker fragment
 * when a row is tapped. New selections arrive through the activity-scoped FilterViewModel. Its
 * categoriesList and tagsList observers update the local lists, filterModel and labels only after
 * the matching row was tapped. Apply hands filterModel, or a blank FilterModel when both contain
 * flags are false, to applyFilter and then closes the screen through HomeActivity. The title bar's
 * Clear button resets everything.
 */
package com.evvivan.webview.ui.fragments

import android.graphics.Typeface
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
import com.evvivan.webview.databinding.FragmentFilterBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.models.FilterModel
import com.evvivan.webview.network.models.ValueListFilter
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.FilterViewModel
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class FilterFragment : BaseFragment<SplashViewModel, FragmentFilterBinding, SplashRepository>(),
    AMSTitleBarListener {

    /**
     * Set when a row is tapped and cleared once its observer has handled a list. An emission that
     * arrives while the flag is false is ignored, so a value already held by the shared view model
     * cannot overwrite the ids from the arguments.
     */
    private var isFilterCatClicked: Boolean = false
    private var isFilterTagClicked: Boolean = false

    /**
     * Scoped to the activity, so this fragment and any other fragment using activityViewModels
     * share one instance; this is how selections made on another screen reach this one.
     */
    private val filterViewModel: FilterViewModel by activityViewModels()

    /**
     * Null until arguments or an observer supply a list; null and empty are both shown as a zero
     * count by getStoredFilter.
     */
    private var categoryArrayList: ArrayList<String>? = null
    private var tagsArrayList: ArrayList<String>? = null

    /**
     * Both start true, so pressing Apply before anything changes still sends filterModel with the
     * ids taken from the arguments.
     */
    private var containFilterCat = true
    private var containFilterTag = true

    private var filterModel = FilterModel()

    /**
     * Keeps this default instance unless the arguments hold FILTER_DETAILS; a failed read leaves
     * the default in place.
     */
    private var valueModelFilter: ValueListFilter? = ValueListFilter()

    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentFilterBinding.inflate(inflater, container, false)

    override fun getFragmentRepository() =
        SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleBarFilter.setTitleBarListener(this)
        binding.titleBarFilter.setTitleBarHeading("Filter")
        binding.titleBarFilter.setRightButton(AMSTitleBar.RightButtonType.CLEAR)

        try {
            val bundle = arguments
            if (bundle != null) {
                if (bundle.containsKey(API.CATEGORY_ID)) {
                    val list = bundle.getStringArrayList(API.CATEGORY_ID)
                    categoryArrayList = list
                    filterModel.filterCategoryPostHashList = list
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        try {
            val bundle = arguments
            if (bundle != null) {
                if (bundle.containsKey(API.TAG_ID)) {
                    val list = bundle.getStringArrayList(API.TAG_ID)
                    tagsArrayList = list
                    filterModel.filterTagPostHashList = list
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        try {
            val bundle = arguments
            if (bundle != null) {
                if (bundle.containsKey(API.FILTER_DETAILS)) {
                    // On API 33+ the typed overload is used and !! throws if the value is null.
                    // Below 33 the non-null cast throws on null or on a wrong type. Either way the
                    // catch logs the error and the default remains.
                    valueModelFilter = if (Build.VERSION.SDK_INT >= 33) {
                        bundle.getSerializable(
                            API.FILTER_DETAILS,
                            ValueListFilter::class.java
                        )!!
                    } else {
                        bundle.getSerializable(API.FILTER_DETAILS) as ValueListFilter
                    }
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        // isFormCategory and isFormTags hide the row for that dimension, so the user cannot open
        // its picker from here.
        valueModelFilter?.let { valueModelFilter ->
            if (valueModelFilter.isFormCategory) {
                binding.layoutCategories.visibility = View.GONE
            }
            if (valueModelFilter.isFormTags) {
                binding.layoutTags.visibility = View.GONE
            }
        }

        // Runs after the arguments are read, so the labels show their counts at once, e.g. three
        // category ids give "Category (3)".
        getStoredFilter()

        binding.layoutCategories.setOnClickListener {
            isFilterCatClicked = true
            val postFilterCatFragment = PostFilterCategoryFragment()
            val bundle = Bundle()
            // Only a non-empty list is passed on; with an empty list the picker gets no
            // CATEGORY_ID key at all.
            if (categoryArrayList != null) {
                if (categoryArrayList!!.size > 0)
                    bundle.putStringArrayList(API.CATEGORY_ID, categoryArrayList)
            }
            valueModelFilter?.let {
                bundle.putSerializable(API.FILTER_DETAILS, it)
            }

            // set Fragmentargument
            postFilterCatFragment.arguments = bundle

            addFragment(postFilterCatFragment)
        }

        binding.layoutTags.setOnClickListener {
            isFilterTagClicked = true
            val postFilterTagsFragment = PostFilterTagFragment()
            val bundle = Bundle()
            if (tagsArrayList != null) {
                if (tagsArrayList!!.size > 0)
                    bundle.putStringArrayList(API.TAG_ID, tagsArrayList)
            }
            valueModelFilter?.let {
                bundle.putSerializable(API.FILTER_DETAILS, it)
            }

            // set Fragmentargument
            postFilterTagsFragment.arguments = bundle

            addFragment(postFilterTagsFragment)
        }


        // Acts only when the category row started the round trip. A non-empty list becomes the
        // category ids and sets the label count. An empty list clears them and sets
        // containFilterCat to false.
        filterViewModel.categoriesList.observe(viewLifecycleOwner) {
            if (isFilterCatClicked) {

                categoryArrayList = it
                AMSUtils.showLogs("Inside the Filter " + it.size)
                if (it.isNotEmpty()) {
                    filterModel.filterCategoryPostHashList = it
                    updateCatUI(it.size)
                    containFilterCat = true

                } else {
                    filterModel.filterCategoryPostHashList = ArrayList()
                    updateCatUI(0)
                    containFilterCat = false
                }
                // Reset so later emissions are ignored until the row is tapped again.
                isFilterCatClicked = false
            }
        }

        filterViewModel.tagsList.observe(viewLifecycleOwner) {
            if (isFilterTagClicked) {
                tagsArrayList = it
                AMSUtils.showLogs("Inside the Filter " + it.size)
                // Unlike the category observer, the list is assigned before the empty check; the
                // empty branch then replaces it with a fresh ArrayList.
                filterModel.filterTagPostHashList = it
                if (it.isNotEmpty()) {
                    updateTagUI(it.size)
                    containFilterTag = true

                } else {
                    filterModel.filterTagPostHashList = ArrayList()
                    updateTagUI(0)
                    containFilterTag = false
                }
                isFilterTagClicked = false
            }
        }


        binding.btnApply.setOnClickListener {
            // filterModel is sent if either dimension still holds a selection. When both were
            // emptied, a fresh FilterModel is sent instead, so no ids are carried over.
            if (containFilterCat || containFilterTag) {
                filterViewModel.applyFilter(filterModel)

            } else {
                filterViewModel.applyFilter(FilterModel())
            }
            // The cast fails if the host is not HomeActivity; the exception is logged, and the
            // filter has already been applied.
            try {
                (requireActivity() as HomeActivity).removeSubFragment(this)
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }

        }
        binding.btnApply.createButtonView("APPLY")
    }



    /**
     * Empties both lists and resets the labels to plain "Category" and "Tags". The flags go false
     * so Apply sends a blank FilterModel; filterModel is reset too, so a later pick does not bring back old ids.
     */
    private fun getClearStoredFilter() {
        filterModel = FilterModel()
        categoryArrayList = ArrayList()
        tagsArrayList = ArrayList()
        // Called after both lists were replaced with empty ones, so each label falls into the
        // count-zero branch.
        getStoredFilter()
        containFilterCat = false
        val list = ArrayList<String>()
        // The same empty list instance goes to both shared lists. The observers ignore it unless a
        // row's click flag is still set.
        filterViewModel.categoriesList(list)
        filterViewModel.tagsList(list)
        containFilterTag = false
    }



    /**
     * Always hides the sub-label. A count of 0 shows plain "Category" in the regular font; any
     * other count uses the semibold font with the number, e.g. 2 gives "Category (2)". Fonts come
     * from resources.getFont on API 26+ and from ResourcesCompat on older versions.
     */
    private fun updateCatUI(count: Int) {
        binding.txtSubCat.visibility = View.GONE
        if (count == 0) {
            binding.txtCat.visibility = View.VISIBLE
            val typeface: Typeface? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resources.getFont(R.font.poppinsregular)
            } else {
                ResourcesCompat.getFont(requireContext(), R.font.poppinsregular)
            }
            binding.txtCat.typeface = typeface
            binding.txtCat.text = "Category"
        } else {
            binding.txtCat.visibility = View.VISIBLE
            val typeface: Typeface? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resources.getFont(R.font.poppinssemibold)
                } else {
                    ResourcesCompat.getFont(requireContext(), R.font.poppinssemibold)
                }
            binding.txtCat.typeface = typeface
            binding.txtCat.text = "Category ($count)"
        }
    }

    /**
     * Same rules as updateCatUI, applied to the tags label and its sub-label.
     */
    private fun updateTagUI(count: Int) {
        binding.txtSubTags.visibility = View.GONE
        if (count == 0) {
            binding.txtTags.visibility = View.VISIBLE
            val typeface: Typeface? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resources.getFont(R.font.poppinsregular)
            } else {
                ResourcesCompat.getFont(requireContext(), R.font.poppinsregular)
            }
            binding.txtTags.typeface = typeface
            binding.txtTags.text = "Tags"
        } else {
            binding.txtTags.visibility = View.VISIBLE
            val typeface: Typeface? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resources.getFont(R.font.poppinssemibold)
                } else {
                    ResourcesCompat.getFont(requireContext(), R.font.poppinssemibold)
                }
            binding.txtTags.typeface = typeface
            binding.txtTags.text = "Tags ($count)"
        }
    }


    /**
     * Maps a null or empty list to a count of 0 and any other list to its size.
     */
    private fun getStoredFilter() {
        if (categoryArrayList != null && categoryArrayList!!.isNotEmpty()) {
            updateCatUI(categoryArrayList!!.size)
        } else {
            updateCatUI(0)
        }
        if (tagsArrayList != null && tagsArrayList!!.isNotEmpty()) {
            updateTagUI(tagsArrayList!!.size)
        } else {
            updateTagUI(0)
        }
    }


    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }
    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        // The superclass handler runs first; clearing follows.
        super.onRightButtonClick(rightButton)
        getClearStoredFilter()
    }

}
