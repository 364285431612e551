/*
 * Pairs a selected category with a sort code and exposes the matching text input history rows as
 * LiveData. Whenever either source emits, the mediator stores the latest pair, and switchMap
 * builds a new DAO query from it, replacing the previous query's LiveData.
 */
package app.textinput

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import app.attendee.AttendeeInputHistoryRepository
import app.data.TextInputHistory
import app.data.TextInputHistoryDao
import app.data.buildQuery

class TextInputHistoryViewModel (
    application: Application,
    private val textInputHistoryDao: TextInputHistoryDao,
    initialSelection:Int) : AndroidViewModel(application
) {

    private val repository = AttendeeInputHistoryRepository(getApplication<Application>())
    val selectionLiveData = MutableLiveData(initialSelection)
    val historyLiveData = repository.getAllHistoryLiveData().asLiveData()

    /**
     * first is the category selection and second is the sort code from historyLiveData; either can
     * be null until its source has emitted.
     */
    private val mediatorLiveData = MediatorLiveData<Pair<Int?, Int?>>()
    val resultLiveData: LiveData<List<TextInputHistory>>

    init {
        // selectionLiveDataに対するオブザーバを登録
        mediatorLiveData.addSource(selectionLiveData) { selection -> mediatorLiveData.value = Pair(first = selection, second = historyLiveData.value) }
        // historyLiveDataに対するオブザーバを登録
        mediatorLiveData.addSource(historyLiveData) { history -> mediatorLiveData.value = Pair(first = selectionLiveData.value, second = history) }
        // mediatorLiveDataに対する変換を定義
        resultLiveData = mediatorLiveData.switchMap {
            val selection = it.first
            val order = it.second
            // Sort code 2 gives "text", 1 gives "count", and null or any other value gives
            // "lastUsedDate".
            val columnName = when (order) {
                2 -> "text"
                1 -> "count"
                else -> "lastUsedDate"
            }
            // The sort is descending unless the code is 2; a null code also counts as descending,
            // so code 1 sorts by count descending.
            textInputHistoryDao.buildQuery(category = selection, orderBy = columnName, descending = order?.let { o -> o != 2 } ?: true ).asLiveData()
        }
    }
}
