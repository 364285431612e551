/*
 * When the anniversary fragment reports done, scrolls to the event matching position if an adapter
 * exists and the index is found, then detaches itself as listener.
 */
package my.frank.main.view

import app.anniversary.AnniversaryFragment

class SelectIndexCallback(private val fragment: AnniversaryFragment, private val frank: Frank, private val position: Int) : AnniversaryFragment.Listener {

    override fun onDone() {
        fragment.eventAdapter?.let {
            val index = frank.scheduleRepository.findIndex(position, it.items)
            if (index != -1) {
                fragment.scrollToEvent(index)
            }
        }
        fragment.listener = null
    }
}
