/*
 * Supplies the rows of a home-screen list widget that shows memo texts. Memos are read once in
 * onCreate from the calendar database, filtered by the folder state and title from the launching
 * intent, and kept in memory. getViewAt styles each row with the intent's color and font size and
 * attaches a click fill-in intent aimed at LauncherActivity2. onDataSetChanged does nothing, so
 * the list stays as loaded.
 */
package app.widget.dailymemo

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import my.Frank.R
import my.db.CalendarDatabase
import my.frank.launcher.LauncherActivity2

class MemoRemoteViewsFactory(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    private val memoTexts = ArrayList<String>()

    // intent 객체로부터 얻은 정보
    private val fontSize: Float = intent.getFloatExtra("fontSizeMemoContent", 16f)
    /**
     * When the intent lacks these extras, the title may be null, the folder state is 1 and the
     * color is 0.
     */
    private val folderTitle = intent.getStringExtra("folderTitle")
    private val folderState = intent.getIntExtra("folderState", 1)
    private val colorItem = intent.getIntExtra("colorItem", 0)


    override fun onCreate() {
        loadMemos() // 메모 데이터를 로드
    }

    override fun onDataSetChanged() {
    }

    override fun onDestroy() {
        memoTexts.clear()
    }

    override fun getCount(): Int {
        return memoTexts.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.list_row_app_widget_memo)
        // A position past the list gives a row with no text or styling, and the click intent is
        // still attached.
        if (position < memoTexts.size) {
            remoteViews.setTextViewText(R.id.textViewContent, memoTexts[position])
            remoteViews.setInt(R.id.textViewContent, "setTextColor", colorItem)
            remoteViews.setFloat(R.id.textViewContent, "setTextSize", fontSize)
        }

        // item click
        val itemClickIntent = Intent(context, LauncherActivity2::class.java).apply {
            // Marks the click as coming from this memo widget; the schedule widget sends 0.
            putExtra("whereFromOutside", 1)
        }
        remoteViews.setOnClickFillInIntent(R.id.textViewContent, itemClickIntent)

        return remoteViews
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are plain positions. They can be reported as stable because the list only changes in
     * onCreate and onDestroy.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    private fun loadMemos() {
        val calendarDatabase = CalendarDatabase.getInstance(context) // 데이터베이스 인스턴스 가져오기
        val cursor = calendarDatabase?.fetchMemoByFolderState(folderState, folderTitle, false)

        cursor?.also {
            if (it.count > 0) {
                do {
                    var text = it.getString(it.getColumnIndexOrThrow("text"))
                    // An empty memo text is shown as the no-title string.
                    text = if (("" == text)) context.resources.getString(R.string.no_title_with_parentheses) else text
                    memoTexts.add(text)
                } while (it.moveToNext())
            }
            // The cursor is closed after reading, and also when it has no rows.
            it.close()
        }
    }
}
