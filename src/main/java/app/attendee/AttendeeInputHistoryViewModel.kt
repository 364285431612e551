/*
 * Exposes the stored sort choice as LiveData and, through switchMap, swaps in a newly built
 * history query whenever that choice changes, so observers of sortedHistory get rows from a query
 * built for the latest setting.
 */
package app.attendee

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import app.data.AttendeeInputHistoryDao
import app.data.buildQuery
import app.settings.AttendeeSortSettings

class AttendeeInputHistoryViewModel(
    application: Application,
    private val dao: AttendeeInputHistoryDao
) : AndroidViewModel(application) {

    private val sortSettings = AttendeeSortSettings(application)

    // 정렬 기준 : 1=빈도순, 2=이름순, 3=이메일순, 그 외=최근순
    val sortType = sortSettings.sortTypeFlow().asLiveData()

    // 정렬 기준이 바뀌면 Transformations 이용해 기록을 다시 조회
    val sortedHistory = sortType.switchMap { sortTypeValue ->
        val column = when(sortTypeValue) {
            1 -> "count"
            2 -> "name"
            3 -> "email"
            else -> "lastUsedDate"
        }
        // Name and email sort ascending, while frequency and recency sort descending; for example,
        // type 1 gives column "count" with descending true.
        val descending = sortTypeValue != 2 && sortTypeValue != 3
        val query = dao.buildQuery(column, descending)
        query.asLiveData()
    }


}
