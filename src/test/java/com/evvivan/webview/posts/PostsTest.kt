/*
 * Tests HomeActivity's post lists for app 101: tags, search with its stored history, sort, filter,
 * and the error shown when the master token is refused. Before each test the credentials, a
 * freshly issued master token and the app's settings JSON are saved, so HomeActivity starts
 * directly. The test then waits for all six posts. The helpers act on the top fragment of the
 * current activity. rows reads the post list's recycler, and tap clicks by text or description
 * inside the top fragment and then lets 300 ms pass. pick opens a picker from the filter screen,
 * ticks the given names and goes back.
 */
package com.evvivan.webview.posts

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evvivan.webview.AppTest
import com.evvivan.webview.ui.activities.HomeActivity
import com.evvivan.webview.ui.fragments.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PostsTest : AppTest() {
    /**
     * The order await(all) expects by default; sorting oldest first expects the reverse.
     */
    private val all = listOf("City council news roundup", "Healthy breakfast ideas", "Phone review: the new Planet X",
        "Street food guide", "Ten tips for travelling light", "Welcome to Daily Planet")

    @Before
    fun app101() {
        mapOf("client_id" to "app-101-id", "client_secret" to "app-101-secret",
            "masterToken" to servers.issueMasterToken(101), "settingsData" to servers.settings(101).toString())
            .forEach { (k, v) -> save(k, v) }
        host.launch(Intent(host.app, HomeActivity::class.java))
        await(all)
    }

    /**
     * The last fragment in the manager, which the helpers treat as the screen on top.
     */
    private fun top(): Fragment? = (host.current as FragmentActivity).supportFragmentManager.fragments.lastOrNull()
    /**
     * Null while the top fragment is not a post list, so await keeps waiting until a list is on
     * top.
     */
    private fun rows() = (top() as? PostBlogListFragment)?.let { host.texts(it.binding.postListRecycler) }
    private fun await(expected: List<String>) = assertTrue("rows ${rows()}", host.runUntil { rows() == expected })
    /**
     * The search is limited to the top fragment's view, so a matching label on a screen underneath
     * is never clicked.
     */
    private fun tap(text: String) {
        host.find<View>({ (it is TextView && it.text.toString() == text || it.contentDescription == text) && it.isClickable },
            top()!!.requireView())!!.performClick()
        host.runUntil(300)
    }
    /**
     * Types the term and then sends the keyboard's search action, which is expected to trigger the
     * search.
     */
    private fun search(term: String) {
        (top() as PostSearchFragment).binding.titleBarPosts.searchField.apply { setText(term); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        host.runUntil(300)
    }
    /**
     * Stored as a JSON array string, or "0" while nothing has been saved.
     */
    private fun history() = pref("postSearch")

    private fun texts() = host.texts(top()!!.requireView())
    private fun filter() = top() as FilterFragment
    private fun pick(open: View, vararg names: String) {
        open.performClick()
        // Waits until a picker, not the filter screen, is on top and shows every name before
        // ticking them.
        assertTrue(host.runUntil { top() !is FilterFragment && names.all { it in texts() } })
        names.forEach { tap(it) }
        tap("Back")
    }
    private fun sortBy(row: (PostSortFragment) -> View) {
        tap("Sort")
        row(top() as PostSortFragment).performClick()
    }

    @Test
    fun tagsSearchSortFilterAndClear() {
        host.click("Tags")
        assertTrue(host.runUntil { top() is PostTagsFragment && "Food" in texts() })
        // The tags are expected in alphabetical order, whatever order they are checked in.
        assertEquals(listOf("Food", "Health", "Tech", "Travel"), texts().filter { it in listOf("Travel", "Food", "Tech", "Health") })
        tap("Food")
        await(listOf("Healthy breakfast ideas", "Street food guide"))
        host.click("Posts")
        await(all)
        tap("Search")
        search("food")
        await(listOf("Street food guide"))
        assertEquals("[\"food\"]", history())
        tap("Back")
        sortBy { it.binding.layoutOldest }
        await(all.reversed())
        tap("Filter")
        pick(filter().binding.layoutCategories, "Guides")
        pick(filter().binding.layoutTags, "Food")
        tap("APPLY")
        // Sorting oldest first survives filtering: Guides plus Food leaves two posts, shown in
        // reversed order.
        await(listOf("Street food guide", "Healthy breakfast ideas"))
        tap("Filter")
        tap("Clear")
        // Clear resets both labels to their bare names.
        assertEquals(listOf("Category", "Tags"), listOf(filter().binding.txtCat.text, filter().binding.txtTags.text).map { it.toString() })
        pick(filter().binding.layoutCategories, "News")
        tap("APPLY")
        // News under the kept oldest-first order gives Welcome before City council, the reverse of
        // their order in all.
        await(listOf("Welcome to Daily Planet", "City council news roundup"))
    }

    @Test
    fun searchIgnoresShortTermsAndStoresEachTermOnce() {
        tap("Search")
        // Two letters are too short. The search screen stays open and no history is stored.
        search("ab")
        assertTrue(top() is PostSearchFragment)
        assertEquals("0", history())
        search("food")
        await(listOf("Street food guide"))
        tap("Back")
        tap("Search")
        assertEquals(listOf("food"), host.texts((top() as PostSearchFragment).binding.searchListRecycler))
        // Searching the same term again must not add it to the history twice.
        search("food")
        await(listOf("Street food guide"))
        tap("Back")
        tap("Search")
        search("guide")
        await(listOf("Street food guide"))
        // Terms are kept in the order first searched.
        assertEquals("[\"food\",\"guide\"]", history())
    }

    @Test
    fun sortScreenMarksTheCurrentOrder() {
        tap("Sort")
        val first = top() as PostSortFragment
        // The current order's label is set in a different typeface from the others. Latest is
        // current at first.
        val semibold = first.binding.txtLatest.typeface
        assertNotEquals(semibold, first.binding.txtOldest.typeface)
        first.binding.layoutOldest.performClick()
        await(all.reversed())
        tap("Sort")
        val again = top() as PostSortFragment
        // After choosing oldest, the marked typeface moves from Latest to Oldest.
        assertEquals(semibold, again.binding.txtOldest.typeface)
        assertNotEquals(semibold, again.binding.txtLatest.typeface)
    }

    @Test
    fun onlyTheListThatOpenedSortOrFilterReloads() {
        // Opening sort and filter from the main list and backing out must not change it.
        tap("Sort")
        tap("Back")
        tap("Filter")
        tap("Back")
        tap("Search")
        search("new")
        await(listOf("City council news roundup", "Phone review: the new Planet X"))
        // Sorting from the search results reverses only those results.
        sortBy { it.binding.layoutOldest }
        await(listOf("Phone review: the new Planet X", "City council news roundup"))
        tap("Filter")
        pick(filter().binding.layoutCategories, "News")
        tap("APPLY")
        await(listOf("City council news roundup"))
        tap("Back")
        // The main list still shows the default order and every post, untouched by the search
        // list's sort and filter.
        await(all)
        tap("Search")
        search("new")
        await(listOf("City council news roundup", "Phone review: the new Planet X"))
    }

    @Test
    fun filterOnATagListHidesTagsAndKeepsTheTag() {
        host.click("Tags")
        assertTrue(host.runUntil { "Travel" in texts() })
        tap("Travel")
        await(listOf("Ten tips for travelling light", "Welcome to Daily Planet"))
        tap("Filter")
        // On a tag's list the tags picker is hidden.
        assertEquals(View.GONE, filter().binding.layoutTags.visibility)
        pick(filter().binding.layoutCategories, "Guides")
        assertEquals("Category (1)", filter().binding.txtCat.text.toString())
        tap("APPLY")
        await(listOf("Ten tips for travelling light"))
        tap("Filter")
        tap("Clear")
        tap("APPLY")
        // Clear drops the category, but the list keeps the Travel tag, so both travel posts
        // return.
        await(listOf("Ten tips for travelling light", "Welcome to Daily Planet"))
    }

    @Test
    fun pickerShowsTheSelectionAndItsClearEmptiesIt() {
        tap("Filter")
        pick(filter().binding.layoutCategories, "Guides", "News")
        assertEquals("Category (2)", filter().binding.txtCat.text.toString())
        tap("APPLY")
        // Guides plus News covers every post except the phone review.
        await(all.filter { !it.startsWith("Phone") })
        tap("Filter")
        assertEquals("Category (2)", filter().binding.txtCat.text.toString())
        filter().binding.layoutCategories.performClick()
        assertTrue(host.runUntil { top() is PostFilterCategoryFragment && "Guides" in texts() })
        fun checked() = texts().filter { n -> host.find<CheckBox>({ it is CheckBox && it.text == n && it.isChecked }, top()!!.requireView()) != null }
        // Ticked boxes are listed in the picker's own order, not the order they were picked.
        assertEquals(listOf("News", "Guides"), checked())
        tap("Clear")
        assertEquals(emptyList<String>(), checked())
        tap("Back")
        assertEquals("Category", filter().binding.txtCat.text.toString())
        tap("APPLY")
        await(all)
    }

    @Test
    fun refusedTokenShowsTryAgainOnTagsAndPosts() {
        servers.expireMasterTokens()
        for (screen in listOf("Tags", "Posts")) {
            host.click(screen)
            assertTrue(screen, host.runUntil { "Please try again later!" in host.texts() && host.find<View>({ it is ProgressBar }) == null })
        }
        // The tags preference stays "0" and the post list stays empty.
        assertEquals("0", pref("getTags"))
        assertEquals(emptyList<String>(), rows())
    }
}
