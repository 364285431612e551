package datetime.pager

/** Told when a time of day is picked on a time page. */
interface TimePickerListener {
    fun onTimeSelected(hour: Int, minute: Int)
}
