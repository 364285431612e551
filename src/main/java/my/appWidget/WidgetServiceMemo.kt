/*
 * Hands the widget host a WidgetViewsFactory built from the application context and the incoming
 * intent, for each view-factory request.
 */
package my.appWidget

import android.content.Intent
import android.widget.RemoteViewsService
import widgetfactory.WidgetViewsFactory

class WidgetServiceMemo : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsService.RemoteViewsFactory {
        return WidgetViewsFactory(applicationContext, intent)
    }

}
