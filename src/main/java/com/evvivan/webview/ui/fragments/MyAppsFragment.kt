/*
 * Shows the paged apps from AllAppsViewModel in appsRecycler, either as a one-column list or a
 * two-column grid, and fetches them again whenever the search text changes. The current Flow of
 * pages is held in apps. Every change of mode or search goes through showApps, which builds a
 * fresh adapter and layout manager and restarts the single collecting job, so only the newest flow
 * feeds the newest adapter. A login error reported through AllAppsListener clears the admin token
 * and replaces the screen with GettingStartedFragment.
 */
package com.evvivan.webview.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.evvivan.webview.AllAppsViewModel
import com.evvivan.webview.PagingModelFactory
import com.evvivan.webview.R
import com.evvivan.webview.base.BaseFragment
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.databinding.FragmentMyAppsBinding
import com.evvivan.webview.network.API
import com.evvivan.webview.network.ApiInterface
import com.evvivan.webview.network.response.Data
import com.evvivan.webview.repository.SplashRepository
import com.evvivan.webview.ui.adapters.AllAppsAdapter
import com.evvivan.webview.ui.adapters.AllAppsGridAdapter
import com.evvivan.webview.ui.adapters.AllAppsListener
import com.evvivan.webview.ui.viewmodel.SplashViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The signed-in account's apps, paged, as a list or a grid, filtered by the search field.
 */
class MyAppsFragment : BaseFragment<SplashViewModel, FragmentMyAppsBinding, SplashRepository>(),
    AllAppsListener {

    /**
     * Built by PagingModelFactory with the admin API from remoteDataSource, apart from the
     * SplashViewModel that the base class works with.
     */
    private val appsViewModel: AllAppsViewModel by viewModels {
        PagingModelFactory(remoteDataSource.buildAdminApi())
    }
    /**
     * Assigned in onViewCreated before the first showApps call; because it is lateinit, reading it
     * before then throws.
     */
    private lateinit var apps: Flow<PagingData<Data>>
    private var grid = false
    private var job: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apps = appsViewModel.getApps(binding.edtSearch.text.toString(), this)
        binding.txtToggle.setOnClickListener {
            grid = !grid
            showApps()
        }
        binding.edtSearch.doAfterTextChanged {
            apps = appsViewModel.getApps(it.toString(), this)
            showApps()
        }
        showApps()
    }

    private fun showApps() {
        binding.txtToggle.text = if (grid) "List" else "Grid"
        val adapter: PagingDataAdapter<Data, *> =
            if (grid) AllAppsGridAdapter(requireContext()) else AllAppsAdapter(requireContext())
        binding.appsRecycler.layoutManager =
            if (grid) GridLayoutManager(requireContext(), 2) else LinearLayoutManager(requireContext())
        binding.appsRecycler.adapter = adapter
        // Cancels the collector of the previous adapter so that two collections never submit to
        // different adapters at once. collectLatest also abandons a page still being submitted
        // once a newer value arrives.
        job?.cancel()
        job = viewLifecycleOwner.lifecycleScope.launch { apps.collectLatest { adapter.submitData(it) } }
    }

    override fun onLoginError() {
        // Runs on the UI thread. The in-memory token is cleared even when the fragment is
        // detached. Removing the stored token and navigating need requireContext and the fragment
        // manager, so they run only while isAdded.
        activity?.runOnUiThread {
            API.AMSAdminToken = ""
            if (isAdded) {
                CMSSharePreferences.removeSharedPreferences("admin_token", requireContext())
                parentFragmentManager.beginTransaction()
                    .replace(R.id.container, GettingStartedFragment()).commit()
            }
        }
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentMyAppsBinding.inflate(inflater, container, false)

    override fun getFragmentRepository() =
        SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun getViewModel() = SplashViewModel::class.java
}
