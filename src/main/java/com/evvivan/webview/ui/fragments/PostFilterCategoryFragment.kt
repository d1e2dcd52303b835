/*
 * Shows a checklist of post categories for a filter screen and reports the chosen category IDs
 * back through an activity-scoped FilterViewModel. Arguments are read first: they supply the IDs
 * to preselect and can supply the category list itself. If they give no list, the categories are
 * fetched with the stored master token, cached as JSON in shared preferences and parsed back into
 * the list. Row clicks update the selection map, using the map of loaded categories to look up
 * each ID. The left button publishes the selected IDs, and the Clear button empties the selection
 * and redraws.
 */
package com.evvivan.webview.ui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.appmysite.baselibrary.posts.AMSFilterModel
import com.appmysite.baselibrary.posts.AMSFilterSubListListener
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.base.utils.ViewUtils.showSnackBar
import com.evvivan.webview.databinding.FragmentPostFilterCategoryBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.Resource
import com.evvivan.webview.network.models.ValueListFilter
import com.evvivan.webview.network.response.Categories
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.viewmodel.FilterViewModel
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class PostFilterCategoryFragment : BaseFragment<SplashViewModel, FragmentPostFilterCategoryBinding, SplashRepository>(), AMSTitleBarListener, AMSFilterSubListListener {

    /**
     * Scoped to the activity so the selected IDs outlive this fragment and reach the screen that
     * reads them.
     */
    private val filterViewModel: FilterViewModel by activityViewModels()
    /**
     * Selected categories keyed by ID. Entries restored from arguments hold empty Categories
     * placeholders, because only the keys are published.
     */
    private var categoryList = hashMapOf<String, Categories>()
    /**
     * Every loaded category keyed by ID; a click on an ID missing here changes nothing.
     */
    private var categoryMainList = hashMapOf<String, Categories>()
    /**
     * IDs passed to the list view to preselect rows. It is refreshed from categoryList only when
     * the left button is pressed.
     */
    private var categoryArrayList = arrayListOf<String>()
    private var valueModelFilter = ValueListFilter()
    /**
     * Last loaded category list, kept so Clear can redraw without fetching again.
     */
    var catlistFromResp: List<Categories>? = null
    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPostFilterCategoryBinding {
        return FragmentPostFilterCategoryBinding.inflate(inflater, container, false)
    }

    override fun getFragmentRepository(): SplashRepository {
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }

    override fun getViewModel() = SplashViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            try {
                if (it.containsKey(API.CATEGORY_ID)) {
                    // The !! throws if the key maps to null; the catch below logs it and leaves
                    // the selection empty.
                    categoryArrayList = it.getStringArrayList(API.CATEGORY_ID)!!
                    categoryList = hashMapOf()
                    categoryArrayList.forEach { item ->
                        categoryList[item] = Categories()
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }

        try {
            arguments?.let {
                if (it.containsKey(API.FILTER_DETAILS)) {
                    // API 33 and above use the typed overload. On either path a null or mismatched
                    // value throws, and the catch keeps the default empty filter.
                    valueModelFilter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getSerializable(API.FILTER_DETAILS,ValueListFilter::class.java)!!
                    } else{
                        it.getSerializable(API.FILTER_DETAILS) as ValueListFilter
                    }
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        binding.titleBarFilterCat.setTitleBarListener(this)
        binding.titleBarFilterCat.setTitleBarHeading("Categories")
        binding.titleBarFilterCat.setRightButton(AMSTitleBar.RightButtonType.CLEAR)

        binding.categoryItems.setFilterListener(this)
        // Categories handed over from the filter screen replace the fetched list
        if (valueModelFilter.categoriesList.isNotEmpty()) {
            AMSUtils.showLogs("From Filter post")
            // Only id and name are copied into each category.
            catlistFromResp = valueModelFilter.categoriesList.map {
                Categories().apply {
                    id = it.id
                    name = it.name
                }
            }
        }

        // An empty list here falls back to the network fetch.
        if (!catlistFromResp.isNullOrEmpty()) {
            loadData(catlistFromResp!!)
        } else {
            val masterToken = CMSSharePreferences.getStringSharedPreferences(
                "masterToken",
                requireContext()
            )
            // Both sides of the non-short-circuit `and` are evaluated. Without a usable token
            // nothing is fetched and the list stays empty.
            if (masterToken.isNotEmpty() and (masterToken != "0")) {
                viewModel.getAllCategories(masterToken)
                binding.progressBar.isVisible = true
                viewModel.getAllCategories.observe(viewLifecycleOwner) {
                    when (it) {
                        is Resource.Success -> {
                            // This local shadows the field. The field is set inside
                            // getPageResponseList, which parses this same JSON back.
                            val catlistFromResp = Gson().toJson(it.value)
                            CMSSharePreferences.saveStringSharedPreferences(
                                catlistFromResp,
                                "getCategory",
                                requireContext()
                            )
                            getPageResponseList(catlistFromResp)
                        }
                        is Resource.Failure -> {
                            // Every failure branch shows the same message, so the error code and
                            // body only choose between identical outcomes.
                            if (it.errorCode == 419) {
                                if (it.errorBody?.message.toString()
                                        .equals("Unauthenticated. Invalid Master token.", true)
                                ) {
                                    showSnackBar("Please try again later!")
                                } else {
                                    showSnackBar("Please try again later!")
                                }
                            } else {
                                showSnackBar("Please try again later!")
                            }
                        }

                        else -> showSnackBar("Please try again later!")
                    }
                    // Runs after every emission, so the spinner is hidden whether the fetch
                    // succeeded or failed.
                    binding.progressBar.isVisible = false
                }
            }
        }

    }

    /**
     * Parses a JSON array of categories, keeps it for Clear and shows it. Malformed JSON is logged
     * and the list is left as it was.
     */
    private fun getPageResponseList(pagesValue: String) {

        try {
            val gson = Gson()
            val type =
                object : TypeToken<Collection<Categories?>?>() {
                }.type
            val catlistFromResp: MutableList<Categories> = gson.fromJson(pagesValue, type)
            this.catlistFromResp = catlistFromResp.toList()
            AMSUtils.showLogs("${catlistFromResp.size}e")
            loadData(catlistFromResp)
        } catch (e: Exception) {
            AMSUtils.showException(e)

        }

    }

    /**
     * Publishes the keys of categoryList before navigating back. IDs restored from arguments are
     * therefore kept even if they never appeared in the loaded list.
     */
    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {

        categoryArrayList = arrayListOf()
        categoryArrayList.addAll(categoryList.keys)
        filterViewModel.categoriesList(categoryArrayList)
        leftButtonHandle(leftButton, this)
    }

    /**
     * Builds an ID lookup map and a list of rows in the input order. For example, [{id "5", name
     * "News"}, {id null}] gives two rows, but the map holds only "5", so clicks on the second row
     * are ignored.
     */
    fun loadData(categories: List<Categories>) {
        try {
            val map = hashMapOf<String, Categories>()
            val list = arrayListOf<AMSFilterModel>()
            categories.forEach { itemData ->
                itemData.id?.let { map[it] = itemData }
                list.add(
                    AMSFilterModel().apply {
                        itemId = itemData.id
                        itemName = itemData.name
                    }
                )
            }
            categoryMainList = map
            // Rows whose IDs appear in categoryArrayList are shown as checked.
            binding.categoryItems.loadData(list, categoryArrayList)
        } catch (e: Exception) {
            AMSUtils.showException(e)

        }

    }
 /**
  * Empties the selection and redraws with no preselected IDs. If no list was ever loaded, the view
  * is left unchanged.
  */
 private fun getClearStoredFilter() {
        categoryArrayList = arrayListOf()
        categoryList = hashMapOf()

        if (!catlistFromResp.isNullOrEmpty()) {
            loadData(catlistFromResp!!)
        }

    }
    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        // Runs the interface's default handling first, then clears this screen's selection.
        super<AMSTitleBarListener>.onRightButtonClick(rightButton)
        getClearStoredFilter()
    }

    /**
     * A check adds the loaded category under its ID and an uncheck removes it. Rows with a null
     * ID, or an ID absent from categoryMainList, are skipped.
     */
    override fun onItemListClick(itemList: AMSFilterModel, isChecked: Boolean) {

        AMSUtils.showLogs("Inside Categories on click " + categoryList.size)
        try {
            if (categoryList == null) {
                categoryList = hashMapOf()
            }

            itemList.itemId?.let {
                if (categoryMainList != null && categoryMainList.containsKey(it)) {
                    val obj: Categories? = categoryMainList.get(it)
                    if (isChecked) {
                        // The containsKey check above means the !! cannot fail here.
                        categoryList[it] = obj!!
                    } else if (categoryList.containsKey(it)) {
                        categoryList.remove(it)
                    }
                }

            }
        } catch (e: Exception) {

            AMSUtils.showException(e)
        }
    }

}
