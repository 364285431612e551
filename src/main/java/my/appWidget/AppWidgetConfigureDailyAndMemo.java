/*
 * Acts as a widget configuration screen where the user picks either the daily schedule type or the
 * memo type from a two-row list. The choice is written to WidgetDatabase as type 0 or 1, and a
 * daily widget also gets today's midnight as its date. The widget is then drawn once with
 * WidgetRemoteViewsBuilder, and RESULT_OK is returned with its id. Because onCreate sets
 * RESULT_CANCELED first, the cancel button, back and missing extras all end with that result.
 * Colors follow the "widgetTheme" preference.
 */
package my.appWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;

import java.util.Calendar;

import my.Frank.BaseActivity2;
import my.Frank.R;
import my.Frank.util.CalendarHelper;
import my.database.WidgetDatabase;

public class AppWidgetConfigureDailyAndMemo extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    CalendarHelper themeHelper;
    
    TextView titleView;
    View bottomOfTitleView;
    View topOfButtonBarView;
    Button cancelButton;
    ListView widgetTypeList;
    
    Resources resources;
    
    /**
     * Needs setContentView to have run first; onCreate calls it before this.
     */
    private void bindViews() {
        this.titleView = (TextView)findViewById(R.id.textViewTitle);
        this.bottomOfTitleView = findViewById(R.id.viewBottomOfTitle);
        this.topOfButtonBarView = findViewById(R.id.viewTopOfButtonBar);
        this.cancelButton = (Button)findViewById(R.id.buttonCancel);
        this.widgetTypeList = (ListView)findViewById(R.id.listViewAppWidgetType);
    }
    
    private void applyTexts() {
        titleView.setText(this.resources.getString(R.string.select_app_widget_type));
        cancelButton.setText(this.resources.getString(R.string.cancel));
    }
    
    private void populateWidgetTypes() {
        // Row order sets the type: position 0 is daily and position 1 is memo, matching
        // onItemClick.
        String[] typeList = { this.resources.getString(R.string.schedule_daily), this.resources.getString(R.string.memo) };
        
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, typeList);
        widgetTypeList.setAdapter(adapter);
    }
    
    private void bindListeners() {
        widgetTypeList.setOnItemClickListener(this);
        cancelButton.setOnClickListener(this);
    }
    
    /**
     * The theme number comes from the private "preference" file and defaults to 1. Values 0 and 1
     * only color the title divider. Value 2 also recolors the title, the cancel text and the
     * button bar line. Any other value keeps the layout's own colors.
     */
    private void applyTheme() {
        final SharedPreferences prefs = getSharedPreferences("preference", Context.MODE_PRIVATE);
        int themeNumber = prefs.getInt("widgetTheme", 1);
        
        switch (themeNumber) {
            case 0:
            case 1:
                this.bottomOfTitleView.setBackgroundColor(this.resources.getColor(R.color.primary_dark));
                break;
            case 2:
                this.cancelButton.setTextColor(Color.parseColor("#3b3b3b"));
                
                this.bottomOfTitleView.setBackgroundColor(this.resources.getColor(R.color.primary));
                this.topOfButtonBarView.setBackgroundColor(Color.parseColor("#d0d0d0"));
                
                this.titleView.setTextColor(Color.parseColor("#3b3b3b"));
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; finishing here keeps the RESULT_CANCELED set in
        // onCreate.
        switch (v.getId()) {
            case R.id.buttonCancel:
                this.finish();
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        themeHelper = new CalendarHelper(this);
        themeHelper.applyTheme();
        
        super.onCreate(savedInstanceState);
        
        this.resources = getResources();
        
        setContentView(R.layout.app_widget_configure_daily_and_memo);
        // Set before anything else, so backing out reports a cancel to the widget host; a
        // successful pick replaces it.
        this.setResult(RESULT_CANCELED);
        
        bindViews();
        applyTexts();
        populateWidgetTypes();
        bindListeners();
        applyTheme();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the type list is registered with this listener.
        switch (parent.getId()) {
            case R.id.listViewAppWidgetType:
                Bundle extras = getIntent().getExtras();
                // Without extras no widget id can be read, so a toast is shown and the activity
                // finishes with RESULT_CANCELED.
                if (extras != null) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                    WidgetRemoteViewsBuilder remoteViewsBuilder = new WidgetRemoteViewsBuilder();
                    
                    // Becomes INVALID_APPWIDGET_ID if the extras lack the id.
                    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    
                    // Any position other than 1 stays 0, the daily type.
                    int widgetType = 0;
                    switch (position) {
                        case 1: // 메모
                            widgetType = 1;
                            break;
                    }
                    
                    // 위젯 타입 설정.
                    Cursor cursor = WidgetDatabase.getInstance(this).getWidgetType(appWidgetId);
                    // Picks update or insert by whether a row exists, so picking again for the
                    // same widget updates the existing row instead of inserting.
                    if (cursor.getCount() > 0)
                        WidgetDatabase.getInstance(this).updateWidgetType(appWidgetId, widgetType);
                    else
                        WidgetDatabase.getInstance(this).insertWidgetType(appWidgetId, widgetType);
                    cursor.close();
                    
                    // 기본 날짜 설정. (일간 위젯일 경우만!)
                    if (widgetType == 0) {
                        // Today at 00:00:00.000, the same midnight form the date pickers store.
                        // For example, opened at 15:42, it stores that day's 00:00.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        
                        cursor = WidgetDatabase.getInstance(this).getDailyDate(appWidgetId);
                        if (cursor.getCount() > 0)
                            WidgetDatabase.getInstance(this).updateDailyDate(appWidgetId, calendar.getTimeInMillis());
                        else
                            WidgetDatabase.getInstance(this).insertDailyDate(appWidgetId, calendar.getTimeInMillis());
                        cursor.close();
                    }
                    
                    // Built after the database writes, so anything the builder reads for this id
                    // is already current.
                    RemoteViews remoteViews = remoteViewsBuilder.build(this, appWidgetId);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    
                    // Returning the widget id with RESULT_OK tells the host that setup succeeded.
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    setResult(RESULT_OK, resultValue);
                    
                    finish();
                } else {
                    Toast.makeText(this, "Invalid AppWidget ID", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
