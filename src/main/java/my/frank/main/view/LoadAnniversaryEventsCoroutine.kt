/*
 * Casts the fragment to AnniversaryFragment and asks it to load events; any other fragment type
 * throws ClassCastException.
 */
package my.frank.main.view

import androidx.fragment.app.Fragment
import app.anniversary.AnniversaryFragment

internal fun loadAnniversaryEvents(fragment: Fragment) {
    val anniversaryFragment = fragment as AnniversaryFragment
    anniversaryFragment.loadEvents()
}
