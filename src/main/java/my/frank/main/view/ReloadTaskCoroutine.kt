package my.frank.main.view

import androidx.fragment.app.Fragment
import objective.list.TaskFragment

/**
 * Casts the fragment to TaskFragment and reloads it; other types throw.
 */
internal fun reloadTask(fragment: Fragment) {
    val taskFragment = (fragment as TaskFragment)
    taskFragment.reload()
}
