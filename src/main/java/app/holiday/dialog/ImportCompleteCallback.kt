package app.holiday.dialog

/** A host activity told when holidays were imported or deleted. */
interface ImportCompleteCallback {
    fun onImportComplete()
}
