package datetime.pager

/** Told when a date is picked on a date page; month is 0-based as in Calendar. */
interface DatePickerListener {
    fun onDateSelected(year: Int, month: Int, day: Int)
}
