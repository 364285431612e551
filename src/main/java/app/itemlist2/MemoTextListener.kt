package app.itemlist2

/**
 * Host of HistoryDialogFragment (its parent fragment or activity): receives the picked history
 * text and the dialog's "initialCategory" argument (null when the dialog had no arguments).
 */
interface MemoTextListener {
    fun onMemoTextSelected(text: String, category: Int?)
}
