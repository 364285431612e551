/*
 * Supplies the yearly widget's collection views by returning a MonthGridRemoteViewsFactory built
 * from the application context and the binding intent.
 */
package my.appWidget.yearly

import android.content.Intent
import android.widget.RemoteViewsService
import app.widget2.MonthGridRemoteViewsFactory

class AppWidgetServiceYearly: RemoteViewsService()
{
    override fun onGetViewFactory(intent: Intent):RemoteViewsFactory
        {return MonthGridRemoteViewsFactory(applicationContext, intent)}
}
