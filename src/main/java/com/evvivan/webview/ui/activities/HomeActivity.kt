/*
 * Hosts the app's screens in one container above a bottom bar. Picking a bottom item clears every
 * sub-screen from the back stack and replaces the container's content. BaseFragment.addFragment
 * stacks sub-screens on top, and BaseFragment.leftButtonHandle closes them through
 * removeSubFragment. hideBottomBar and showBottomBar let screens toggle the bar.
 */
package com.evvivan.webview.ui.activities

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evvivan.webview.R
import com.evvivan.webview.base.BaseActivity
import com.evvivan.webview.network.API
import com.evvivan.webview.ui.fragments.PostBlogListFragment
import com.evvivan.webview.ui.fragments.PostTagsFragment
import com.evvivan.webview.ui.fragments.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Shows the bottom-bar screens in home_container; sub-screens are added over them on the back
 * stack, so back removes the top one and leaves the app at a bottom screen.
 */
class HomeActivity : BaseActivity() {
    val isMenuEnabled = false
    private lateinit var bottomBar: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        bottomBar = findViewById(R.id.bottom_navigation)
        bottomBar.setOnItemSelectedListener { showBottomScreen(it.itemId) }
        // On recreation the fragment manager restores the screen already shown, so adding one
        // again would create a duplicate.
        if (savedInstanceState == null) showBottomScreen(R.id.nav_posts)
    }

    private fun showBottomScreen(itemId: Int): Boolean {
        val fragment: Fragment = when (itemId) {
            R.id.nav_tags -> PostTagsFragment()
            R.id.nav_settings -> SettingsFragment()
            else -> PostBlogListFragment()
        }
        fragment.arguments = Bundle().apply { putBoolean(API.FROM_BOTTOM, true) }
        // A null name with INCLUSIVE pops every entry, so the previous tab's sub-screens do not
        // reappear on Back.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment).commit()
        // Returning true makes the bottom bar show the item as selected.
        return true
    }

    fun removeSubFragment(fragment: Fragment) {
        // A fragment shown inside a sub-screen (the terms' web view) closes that sub-screen.
        val screen = fragment.parentFragment ?: fragment
        val fm = supportFragmentManager
        // Pops only when the screen is the top fragment in the container and a back stack exists.
        // Otherwise the screen is removed directly.
        if (fm.backStackEntryCount > 0 && fm.findFragmentById(R.id.home_container) === screen) {
            fm.popBackStack()
        } else {
            fm.beginTransaction().remove(screen).commit()
        }
    }

    fun hideBottomBar() {
        bottomBar.visibility = View.GONE
    }

    fun showBottomBar() {
        bottomBar.visibility = View.VISIBLE
    }
}
