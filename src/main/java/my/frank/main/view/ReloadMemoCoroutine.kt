package my.frank.main.view

import androidx.fragment.app.Fragment
import folder.MemoFragment

/**
 * Casts the fragment to MemoFragment and reloads it; other types throw.
 */
internal fun reloadMemo(fragment: Fragment) {
    (fragment as MemoFragment).reload()
}
