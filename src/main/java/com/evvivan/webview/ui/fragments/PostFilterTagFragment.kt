/*
 * Lets the user pick tags for filtering posts and hands the picked tag ids to the activity-scoped
 * FilterViewModel when the title bar's left button is pressed. Preselected ids come from the
 * arguments under API.TAG_ID, and a ValueListFilter comes under API.FILTER_DETAILS. The tags shown
 * come from that filter when it has any; otherwise they come from SplashViewModel.getAllTags using
 * the stored "masterToken". Either way the tags reach loadData, which builds the id lookup map and
 * fills the list view. Checkbox clicks edit tagsList, and the clear button resets the selection
 * and redraws the list.
 */
package com.evvivan.webview.ui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.evvivan.webview.databinding.FragmentPostFilterTagBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.Resource
import com.evvivan.webview.network.models.ValueListFilter
import com.evvivan.webview.network.response.Tags
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.viewmodel.FilterViewModel
import com.evvivan.webview.ui.viewmodel.SplashViewModel

class PostFilterTagFragment : BaseFragment<SplashViewModel, FragmentPostFilterTagBinding, SplashRepository>(),
    AMSTitleBarListener, AMSFilterSubListListener {
    private val filterViewModel: FilterViewModel by activityViewModels()
    /**
     * Current selection keyed by tag id; only its keys are read when the selection is sent back,
     * so its values may be empty placeholders.
     */
    private var tagsList: HashMap<String,Tags> = hashMapOf()
    /**
     * Every displayed tag keyed by id; onItemListClick ignores ids missing here, so loadData must
     * have run before clicks take effect.
     */
    private var tagsMainList: HashMap<String,Tags> = hashMapOf()
    /**
     * Ids that loadData passes to the list view to show as checked; onLeftButtonClick rebuilds it
     * from the keys of tagsList.
     */
    private var tagsArrayList: ArrayList<String> = arrayListOf()
    private var valueModelFilter: ValueListFilter = ValueListFilter()
    /**
     * Tag list last shown, kept so the clear button can redraw without fetching again.
     */
    var taglistFromResp: List<Tags>? = null

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPostFilterTagBinding = FragmentPostFilterTagBinding.inflate(inflater, container, false)

    override fun getFragmentRepository(): SplashRepository = SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun getViewModel(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            try {
                if (it.containsKey(API.TAG_ID)) {
                    // If the key holds no string list, the exception is caught below and reported,
                    // and the selection stays empty.
                    tagsArrayList = it.getStringArrayList(API.TAG_ID)!!
                    tagsList = hashMapOf()
                    // Only the ids of the preselected tags are needed, so empty entries are stored
                    for (tag in tagsArrayList){
                        tagsList[tag] = Tags()
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }

        try {
            if (arguments?.containsKey(API.FILTER_DETAILS) == true) {
                // API 33 and up use the typed getSerializable overload, older versions the untyped
                // one with a cast; a missing or mistyped value throws, is caught, and leaves the
                // default empty ValueListFilter.
                valueModelFilter =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        arguments?.getSerializable(API.FILTER_DETAILS, ValueListFilter::class.java)!!
                    } else {
                        @Suppress("DEPRECATION")
                        arguments?.getSerializable(API.FILTER_DETAILS) as ValueListFilter
                    }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        filterViewModel.tagsList.observe(viewLifecycleOwner) {
            AMSUtils.showLogs("${it.size}size of the cat")
        }
        binding.apply {
            titleBarFilterCat.apply {
                setTitleBarListener(this@PostFilterTagFragment)
                setTitleBarHeading("Tags")
                setRightButton(AMSTitleBar.RightButtonType.CLEAR)
            }
            categoryItems.setFilterListener(this@PostFilterTagFragment)
        }

        // Tags carried in the filter take priority over a network fetch; each is copied into a new
        // Tags holding only its id and name.
        if (valueModelFilter.tagList.isNotEmpty()){
            val tagList = valueModelFilter.tagList
            val list = mutableListOf<Tags>()
            for (values in tagList){
                val tags = Tags().apply {
                    id = values.id
                    name = values.name
                }
                list.add(tags)
            }
            taglistFromResp = list
        }

        if (taglistFromResp != null && taglistFromResp!!.isNotEmpty()){
            loadData(taglistFromResp!!)
        }else{
            val value = CMSSharePreferences.getStringSharedPreferences(
                "masterToken", requireContext())
            // The fetch runs only with a token that is neither empty nor "0", and the spinner is
            // shown only in that case.
            if (value.isNotEmpty() && !value.equals("0")) {
                viewModel.getAllTags(value)
                binding.progressBar.visibility = View.VISIBLE
            }
            viewModel.getAllTags.observe(viewLifecycleOwner) {
                when (it) {
                    is Resource.Success -> {
                        //process success
                        val value = Gson().toJson(it.value)
                        CMSSharePreferences.saveStringSharedPreferences(
                            value,
                            "getTags",
                            requireContext()
                        )
                        getPageResponseList(value)
                    }
                    is Resource.Failure -> {
                        if (it.errorCode == 419) {
                            if (it.errorBody?.message.toString()
                                    .equals("Unauthenticated. Invalid Master token.", true)
                            ) {
                                showSnackBar(
                                    "Please try again later!"
                                )
                            } else {
                                showSnackBar(
                                    "Please try again later!"
                                )
                            }
                        } else {
                            showSnackBar(
                                "Please try again later!"
                            )
                        }
                    }
                    else -> {
                        showSnackBar("Please try again later!")
                    }
                }
                // The spinner is hidden after every result, failures included.
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Commits the selection: for example, with tagsList keys "4" and "9", filterViewModel receives
     * a list of those two ids, in HashMap order, before the base class handles the button.
     */
    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        val set = tagsList.keys
        tagsArrayList = arrayListOf()
        tagsArrayList.addAll(set)
        filterViewModel.tagsList(tagsArrayList)
        leftButtonHandle(leftButton, this)
    }


    fun loadData(tags: List<Tags>) {
        try {
            val mainMap: HashMap<String, Tags> = hashMapOf()
            val itemsList = mutableListOf<AMSFilterModel>()
            for (tag in tags) {
                // A tag with a null id is still listed but never enters the map, so clicking it
                // changes nothing.
                tag.id?.let { mainMap.put(it, tag) }
                itemsList.add(AMSFilterModel().apply {
                    itemId = tag.id
                    itemName = tag.name
                })
            }
            tagsMainList = mainMap
            // The second argument decides which items appear checked.
            binding.categoryItems.loadData(itemsList, tagsArrayList)
        }catch (e: Exception){
            AMSUtils.showException(e)
        }
    }

    private fun getPageResponseList(pagesValue: String) {
        try {
            val gson = Gson()
            // The TypeToken gives Gson the generic collection type; a parse error is caught and
            // logged, and the list is left unchanged.
            val collectionType = object : TypeToken<Collection<Tags?>?>() {}.type
            val tags: MutableList<Tags> = gson.fromJson(pagesValue, collectionType)
            taglistFromResp = tags.toList()
            AMSUtils.showLogs("${tags.size}e")
            loadData(tags)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }



    /**
     * Empties both selection holders, then reloads from the kept list so every item redraws
     * unchecked; with no kept list, the view is not redrawn.
     */
    private fun getClearStoredFilter() {
        tagsArrayList = arrayListOf()
        tagsList = hashMapOf()
        if (taglistFromResp != null && taglistFromResp!!.isNotEmpty()){
            loadData(taglistFromResp!!)
        }
    }


    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        super.onRightButtonClick(rightButton)
        getClearStoredFilter()
    }

    /**
     * Checking stores the full Tags from tagsMainList under its id; unchecking removes the id.
     * Placeholder entries from the arguments stay until their item is unchecked.
     */
    override fun onItemListClick(itemList: AMSFilterModel, isChecked: Boolean) {
        AMSUtils.showLogs("Inside Tags on click ${tagsList.size}")
        try {
            if (tagsList == null) {
                tagsList = hashMapOf()
            }
            if (itemList.itemId != null) {
                val id = itemList.itemId
                if (tagsMainList != null && tagsMainList.containsKey(id)) {
                    val tag = tagsMainList[id]
                    if (isChecked) tagsList[id!!] = tag!!
                    else if (tagsList.containsKey(id)) tagsList.remove(id)
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }
}
