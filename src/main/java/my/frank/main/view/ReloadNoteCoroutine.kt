package my.frank.main.view

import androidx.fragment.app.Fragment
import note.NoteFragment

/**
 * Casts the fragment to NoteFragment and reloads it; other types throw.
 */
internal fun reloadNote(fragment: Fragment) {
    val noteFragment = (fragment as NoteFragment)
    noteFragment.reload()
}
