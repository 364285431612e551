/*
 * Supplies the widget's collection views with their rows, handing the list host a
 * ScheduleRemoteViewsFactory built from the application context and the requesting intent.
 */
package my.appWidget.dailyAndMemo;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.dailymemo.ScheduleRemoteViewsFactory;

public class WidgetServiceScheduleDaily extends RemoteViewsService {

    public WidgetServiceScheduleDaily() { }


    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) { // 위젯 목록에 쓸 RemoteViewsFactory 객체를 반환함.
        return new ScheduleRemoteViewsFactory(getApplicationContext(), intent);
    }
}
