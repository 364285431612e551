package my.frank

import android.view.MenuItem

/**
 * Returning false from both callbacks stops the item from expanding or collapsing.
 */
class SearchViewExpandListener internal constructor() : MenuItem.OnActionExpandListener {

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return false
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return false
    }
}
