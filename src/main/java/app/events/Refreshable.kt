package app.events

/** A day view whose events can be reloaded from the data. */
interface Refreshable {
    fun refreshData()
}
