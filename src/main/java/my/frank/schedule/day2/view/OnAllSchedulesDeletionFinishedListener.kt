package my.frank.schedule.day2.view

/**
 * A parent fragment of DeleteAllSchedulesDialogFragment that reloads its events once every
 * deletion job has finished.
 */
interface OnAllSchedulesDeletionFinishedListener {
    fun refresh()
}
