package my.frank

import android.view.MenuItem

/**
 * Returning true from both callbacks lets the item expand and collapse its action view.
 */
class SearchViewExpandListener internal constructor() : MenuItem.OnActionExpandListener {

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
    }
}
