package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * A change to the memos of one folder page. A null folderIndex means every page should reload.
 */
data class MemoUpdateEvent(val folderIndex: Int?)

/**
 * Shared by the memo folder pages, so a change made on one page (a drag reorder, a checked box)
 * reaches the other pages, which reload their lists.
 */
class MemoViewModel : ViewModel() {

    val memoUpdateNotifier = MutableLiveData<MemoUpdateEvent>()

    /** The page at folderIndex changed its memos; the other pages reload. */
    fun notifyMemoUpdate(folderIndex: Int?) {
        memoUpdateNotifier.value = MemoUpdateEvent(folderIndex)
    }

    /** A memo of the page at folderIndex was checked or unchecked; the other pages reload. */
    fun onMemoCheckedChanged(folderIndex: Int?) {
        notifyMemoUpdate(folderIndex)
    }

    /** Every page drops what it shows and reloads its memos. */
    fun clearMemo() {
        notifyMemoUpdate(null)
    }
}
