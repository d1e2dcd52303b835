/*
 * Shows an alphabetical list of post tags fetched with a stored master token, and opens a post
 * list filtered by the tapped tag. onViewCreated reads the token and starts the fetch through the
 * view model. It also sets the title and left button from the arguments. The LiveData observer
 * passes each result to handlePostTagsResponse. On success, the tags are saved as JSON and parsed
 * back by getPageResponseList, which rebuilds every collection and fills the title bar's list
 * view. onItemClick uses the rows built there, and onRefreshButtonClick reuses the token read at
 * creation.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.appmysite.baselibrary.custompages.AMSCustomPageListener
import com.appmysite.baselibrary.custompages.AMSCustomPagesValue
import com.appmysite.baselibrary.custompages.AMSPageListValue
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.base.utils.ViewUtils
import com.evvivan.webview.databinding.FragmentPostTagsBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.Resource
import com.evvivan.webview.network.response.Tags
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.viewmodel.SplashViewModel
import java.lang.reflect.Type

class PostTagsFragment : BaseFragment<SplashViewModel, FragmentPostTagsBinding, SplashRepository> (),
    AMSCustomPageListener {

    /**
     * Tag id to tag; cleared and refilled on every successful response.
     */
    private var pageListMain = hashMapOf<String, Tags>()
    private var pageList: MutableList<AMSPageListValue> = arrayListOf()
    private var levelList: MutableList<AMSPageListValue> = arrayListOf()
    /**
     * Tag id to row; a later tag with the same id replaces the earlier row, so the shown list has
     * one row per id.
     */
    private var tagPageList = hashMapOf<String, AMSPageListValue>()
    /**
     * Read once in onViewCreated and reused by refresh, so refresh sends the same token.
     */
    private var token: String? = null


    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentPostTagsBinding.inflate(inflater, container, false)

    override fun getFragmentRepository(): SplashRepository = SplashRepository(
        remoteDataSource.buildApi(
            ApiInterface::class.java
        )
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        token =
            CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())
        // The fetch starts only for a non-empty token other than "0"; otherwise the progress bar
        // stays hidden and the list stays empty.
        if (token!!.isNotEmpty() and (token != "0")) {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.getAllTags(token!!)
        }

        // Default title, kept when the arguments have no title or reading them fails.
        binding.custAllTagsView.setTitleHeading("Tags")

        //Title and left button from arguments
        try {
            val extra = arguments
            try {
                binding.custAllTagsView.setTitleHeading("Tags")
                if (extra != null && extra.containsKey(API.POST_TITLE)) {
                    val postTitle = extra.getString(
                        (API.POST_TITLE)
                    )
                    if (postTitle != null) {
                        binding.custAllTagsView.setTitleHeading(
                            postTitle
                        )
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }

            // The left button changes only when the arguments flag this screen as opened from the
            // bottom bar; a failing activity cast lands in the outer catch.
            if (extra != null && extra.containsKey(API.FROM_BOTTOM) && extra.getBoolean(API.FROM_BOTTOM)) {
                val activity = requireActivity() as HomeActivity

                if(activity.isMenuEnabled){
                    binding.custAllTagsView.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                }else{
                    binding.custAllTagsView.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        // The progress bar is hidden after any result, success or failure.
        viewModel.getAllTags.observe(viewLifecycleOwner, {
            handlePostTagsResponse(it)
            binding.progressBar.visibility = View.GONE
        })

    }

    private fun handlePostTagsResponse(it: Resource<List<Tags>>) {
        // Every result that is not a success shows the same retry snackbar, whatever the error
        // code or message.
        when (it) {
            is Resource.Success -> {
                val gson = Gson()
                // The JSON cached under "getTags" is the same string parsed below, so the stored
                // copy matches the list on screen.
                val json = gson.toJson(it.value)
                CMSSharePreferences.saveStringSharedPreferences(json, "getTags", requireContext())
                getPageResponseList(json)
            }
            is Resource.Failure ->
                if (it.errorCode == 419) {
                    if (it.errorBody?.message.toString()
                            .equals("Unauthenticated. Invalid Master token.", ignoreCase = true)
                    ) {
                        ViewUtils.showSnackBar(this, "Please try again later!")
                    } else {
                        ViewUtils.showSnackBar(this, "Please try again later!")
                    }
                } else {
                    ViewUtils.showSnackBar(this, "Please try again later!")
                }
            else -> {
                ViewUtils.showSnackBar(this, "Please try again later!")
            }
        }
    }

    private fun getPageResponseList(pagesValue: String) {

        try {
            val gson = Gson()
            // The TypeToken keeps the element type, so Gson builds Tags objects rather than
            // untyped maps.
            val tagListType: Type = object : TypeToken<Collection<Tags?>?>(){}.type
            val response: List<Tags> =  gson.fromJson(pagesValue, tagListType)
            AMSUtils.showLogs(response.size.toString() + "e")

            // Resetting every collection first keeps a refresh from appending rows to the previous
            // list.
            pageListMain = hashMapOf()
            pageList = arrayListOf()
            levelList = arrayListOf()
            tagPageList = hashMapOf()
            for (i in response.indices) {
                pageListMain[response[i].id!!] = response[i]
                getTagsPage(response[i])
            }

            // HashMap iteration order is unspecified, so the rows are sorted afterwards.
            for ((k,v) in tagPageList) {
                levelList.add(v)
            }
            // The sort compares lowercase titles, so "beta" and "Alpha" show as "Alpha", "beta". A
            // null title throws here, the outer catch logs it, and the list is not shown.
            if(levelList.size > 1 ) levelList.sortBy { it.itemTitle!!.lowercase() }
            binding.custAllTagsView.createPageList(levelList)
            binding.custAllTagsView.setPageListener(this)

        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    /**
     * Builds one row holding the tag's name and id; the id later identifies the tapped tag.
     */
    private fun getTagsPage(resp: Tags) {

        try {
            val pageValue = AMSPageListValue()
            pageValue.itemTitle =resp.name
            pageValue.itemId = resp.id

            pageList.add(pageValue)
            try {
                tagPageList[resp.id!!] = pageValue
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }

        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton,this)
    }

    override fun onItemClick(positionItem: AMSPageListValue) {
        // The tag id goes to the post list as a one-element list, and the tag name becomes that
        // screen's title.
        val idTag = positionItem.itemId!!

        val listTagId: ArrayList<String> = arrayListOf()
        listTagId.add(idTag)

        val fragment = PostBlogListFragment()
        val bundle = Bundle()
        bundle.putStringArrayList(API.TAG_ID, listTagId)
        bundle.putString(API.POST_TITLE, positionItem.itemTitle)
        fragment.arguments = bundle
        addFragment(fragment)
    }

    /**
     * Calls the fetch again with the stored token; the observer from onViewCreated handles the new
     * result.
     */
    override fun onRefreshButtonClick() {
        super.onRefreshButtonClick()
        binding.progressBar.visibility = View.VISIBLE
        viewModel.getAllTags(token!!)
    }

    override fun getViewModel(): Class<SplashViewModel> =
        SplashViewModel::class.java

    override fun onButtonClick(positionItem: AMSCustomPagesValue) {
    }

    override fun onGalleyItemClick(imageList: List<String>, position: Int, imageView: ImageView) {
    }
}
