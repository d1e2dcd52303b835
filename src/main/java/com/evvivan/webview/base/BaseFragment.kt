package com.evvivan.webview.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.evvivan.webview.network.RemoteDataSource
import com.evvivan.webview.repository.BaseRepository
import com.evvivan.webview.ui.activities.HomeActivity

/**
 * Base of the app's fragments: inflates the binding, builds the view model through
 * ViewModelFactory on the fragment's repository, and offers sub-screen navigation in HomeActivity.
 */
abstract class BaseFragment<VM : ViewModel, B : ViewBinding, R : BaseRepository> : Fragment() {

    lateinit var binding: B
    lateinit var viewModel: VM
    val remoteDataSource = RemoteDataSource()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = getFragmentBinding(inflater, container)
        viewModel = ViewModelProvider(this, ViewModelFactory(getFragmentRepository())).get(getViewModel())
        return binding.root
    }

    abstract fun getViewModel(): Class<VM>

    abstract fun getFragmentBinding(inflater: LayoutInflater, container: ViewGroup?): B

    abstract fun getFragmentRepository(): R

    /**
     * Shows the fragment over the current one in HomeActivity's container; Back returns here.
     */
    fun addFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(com.evvivan.webview.R.id.home_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * BACK closes the given fragment; MENU and NONE do nothing, as this app has no menu screen.
     */
    fun leftButtonHandle(leftButton: AMSTitleBar.LeftButtonType, fragment: Fragment) {
        if (leftButton == AMSTitleBar.LeftButtonType.BACK) {
            val home = activity as? HomeActivity
            if (home != null) home.removeSubFragment(fragment) else activity?.onBackPressed()
        }
    }
}
