/*
 * Supplies the widget's collection views by handing each bound intent to a new
 * MemoRemoteViewsFactory built with the application context.
 */
package my.appWidget.dailyAndMemo

import android.content.Intent
import android.widget.RemoteViewsService
import app.widget.dailymemo.MemoRemoteViewsFactory

class WidgetServiceMemo : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return MemoRemoteViewsFactory(applicationContext, intent)
    }
}
