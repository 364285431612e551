/*
 * Configures one daily-or-memo home-screen widget, keyed by the EXTRA_APPWIDGET_ID of the
 * launching intent. It reads the widget's kind, theme, custom style and memo folder from
 * SettingDatabase and draws a live preview of the widget from those values. Other code can change
 * the cached kind, theme, folder and style through the public methods; onStyleChanged then redraws
 * the preview. Per-widget values load lazily into fields that start at the sentinel -1000.
 * saveWidget writes everything back, runs the provider's onUpdate for this one id and, in create
 * mode, returns RESULT_OK with the id. onCreate must bind the views and load the style before it
 * draws the preview, because every drawing step reads those fields.
 */
package my.appWidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.core.content.ContextCompat;
import app.calendar3.CalendarEventLoader;
import app.calendar3.CalendarWidgetStyle;
import app.calendar3.DateTextFormatter;
import app.widget.CalendarColorPalette;
import app.widget.dailymemo.BackgroundSettingFragment;
import app.widget.dailymemo.DailyMemoWidgetSettingsFragment;
import app.widget.dailymemo.FontAndIconFragment;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import my.frank.BaseCalendarActivity;
import my.Frank.R;
import my.db.CalendarDatabase;
import my.db.SettingDatabase;
import my.holder.MemoRowHolder;
import my.holder.ScheduleRowHolder;

/**
 * Every click handled here goes through onClick, which dispatches on the clicked view's id.
 */
public class ActivityForSettingAppWidgetDailyAndMemo extends BaseCalendarActivity implements View.OnClickListener{

    /**
     * Launching intent, kept so updateButtonLabel can read its setting_mode extra.
     */
    Intent intent;
    Resources resources;
    /**
     * Set only by onStyleChanged; confirmClose asks about saving only when it is true.
     */
    boolean styleChanged = false;
    /**
     * Style that the preview draws and saveWidget persists. It is null until getStyle first loads
     * it, and every preview and adapter method reads it.
     */
    private CalendarWidgetStyle currentStyle;
    /**
     * Holds the style read from this widget's custom-theme row. For theme 0, getStyle and
     * setStyleFromTheme rebuild currentStyle from it, and updateStyleValue overwrites it with a
     * copy of currentStyle plus the edited value.
     */
    private CalendarWidgetStyle editingStyle;

    DateTextFormatter dateHelper;
    CalendarColorPalette textStyler;

    View previewView;
    ViewPager viewPager;
    TabLayout tabLayout;
    LinearLayout menuLayout;
    RelativeLayout previewForm;
    View bottomBar;
    View tabBottomLine;

    // 미리보기 관련
    LinearLayout rootLayout;
    RelativeLayout memoTitleLayout ;
    RelativeLayout dailyTitleLayout;
    LinearLayout dailyDateLayout;
    FrameLayout dummyClickFrame;
    ImageView dailyTitleImage;
    ImageView memoTitleImage;
    ImageView itemAreaImage;
    ImageView splitImage;
    ImageView splitBackgroundImage;
    ImageView previousDayButton;
    ImageView nextDayButton;
    ImageView todayButton;
    ImageView settingButton;
    ImageView addButton;
    TextView cannotAccessCalendarText;
    TextView memoTitleText;
    TextView weekText;
    TextView monthDayText;
    TextView lunarMonthDayText;
    ListView listView;

    ImageView closeButton;
    TextView addText;

    /**
     * Display density, used to turn the 80 dp preview padding into pixels.
     */
    float density;
    /**
     * Defaults to 0 when the intent has no widget id. It keys every SettingDatabase row that this
     * class reads or writes.
     */
    int appWidgetId;

    /**
     * The four theme colours are assigned only in applyTheme's default branch, so they stay 0 when
     * the widgetTheme preference is 2.
     */
    public int primaryTextColor;
    public int secondaryTextColor;
    public int highlightColor;
    public int panelColor;
    /**
     * Set in applyStyleToPreview before the list adapters are built; both adapters read it for row
     * text.
     */
    int contentTextColor;
    int dateTextColor;

    /**
     * -1000 marks a value that has not been loaded yet; getWidgetTheme reads the database only
     * while this sentinel is present.
     */
    private int cachedTheme = -1000;
    /**
     * Same -1000 sentinel; getKindOfWidget loads the value once, and setCachedKind overrides it.
     */
    int cachedKind = -1000;
    /**
     * Sentinel -1000 until getFolderState reads or creates the memo row, or until setFolderInfo
     * supplies a value.
     */
    int cachedFolderState = -1000;
    String cachedFolderTitle;
    /**
     * Read from the settings row in onCreate. Only when it is true does ScheduleListAdapter colour
     * rows with their own colour.
     */
    boolean useGoogleCalendarColor = false;
    /**
     * Written by loadScheduleItems and read by ScheduleListAdapter to decide which rows get text.
     */
    int eventCount;

    /**
     * A missing setting_mode extra counts as 1, the create label. saveWidget later compares the
     * label text with R.string.create, so this label also acts as the mode flag.
     */
    private void updateButtonLabel() {
        if (intent.getIntExtra("setting_mode", 1) == 1)
            addText.setText(resources.getString(R.string.create));
        else
            addText.setText(resources.getString(R.string.save));
    }

    /**
     * getStyle must run before the adapter is built and before applyStyleToPreview, because both
     * rely on currentStyle. getKindOfWidget already fills cachedKind, so the setCachedKind call
     * stores the same value again.
     */
    private void setupPager() {
        getStyle(appWidgetId);
        setCachedKind(getKindOfWidget());
        viewPager.setAdapter(new SettingPagerAdapter(this, getSupportFragmentManager(), appWidgetId));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The three preview-area views and the dummy frame all reach onClick's toggleMenu branch.
     */
    private void setClickListeners() {
        previewForm.setOnClickListener(this);
        previewView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        addText.setOnClickListener(this);
        dummyClickFrame.setOnClickListener(this);
    }

    /**
     * The widgetTheme preference defaults to 1. Value 2 changes nothing and keeps the layout's own
     * colours; any other value applies the dark palette.
     */
    private void applyTheme() {
        SharedPreferences preferences = getSharedPreferences("preference", MODE_PRIVATE);
        switch (preferences.getInt("widgetTheme", 1)) {
            case 2:
                break;
            default:
                menuLayout.setBackgroundColor(Color.parseColor("#303030"));
                tabBottomLine.setBackgroundColor(resources.getColor(R.color.primary_dark));
                bottomBar.setBackgroundColor(resources.getColor(R.color.primary_dark));
                tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.primary_dark));
                primaryTextColor = Color.parseColor("#ffffff");
                secondaryTextColor = Color.parseColor("#c1c1c1");
                highlightColor = resources.getColor(R.color.colorHighlightActive);
                panelColor = Color.parseColor("#494949");
                break;
        }
        // index 2 is the right-hand compound drawable
        addText.getCompoundDrawables()[2].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Each area colour is split into an opaque colour for setColorFilter and a separate view
     * alpha, both derived with backgroundOpacity. Text and icon colours combine their colour with
     * fontAndIconOpacity into a single colour instead.
     */
    private void applyStyleToPreview() {
        int alphaOfTitleArea = textStyler.alphaWithOpacity(Color.alpha(currentStyle.titleAreaColor), currentStyle.backgroundOpacity);
        int alphaOfIteamArea = textStyler.alphaWithOpacity(Color.alpha(currentStyle.itemAreaColor), currentStyle.backgroundOpacity);

        int colorTitleArea = textStyler.opaqueColor(currentStyle.titleAreaColor);
        int colorIteamArea = textStyler.opaqueColor(currentStyle.itemAreaColor);
        int colorLineSplit = textStyler.applyOpacity(currentStyle.bottomOfWeekLineColor, currentStyle.lineOpacity);

        int colorTitle = textStyler.applyOpacity(currentStyle.titleColor, currentStyle.fontAndIconOpacity);
        int colorTitleIcon = textStyler.applyOpacity(currentStyle.titleIconColor, currentStyle.fontAndIconOpacity);
        int colorBottomButton = textStyler.applyOpacity(currentStyle.bottomButtonColor, currentStyle.fontAndIconOpacity);

        contentTextColor = textStyler.applyOpacity(currentStyle.getItemColor(), currentStyle.fontAndIconOpacity);
        dateTextColor = textStyler.applyOpacity(currentStyle.lunarDateColor, currentStyle.fontAndIconOpacity);

        // cornerRadius values 1 to 4 pick the drawable of the same number. 0 uses the square area
        // shape, and any other value, including negatives, falls back to radius 5.
        switch (currentStyle.cornerRadius) {
            case 0:
                dailyTitleImage.setImageResource(R.drawable.widget_area_corner_radius_0);
                break;
            case 1:
                dailyTitleImage.setImageResource(R.drawable.widget_title_corner_radius_1);
                break;
            case 2:
                dailyTitleImage.setImageResource(R.drawable.widget_title_corner_radius_2);
                break;
            case 3:
                dailyTitleImage.setImageResource(R.drawable.widget_title_corner_radius_3);
                break;
            case 4:
                dailyTitleImage.setImageResource(R.drawable.widget_title_corner_radius_4);
                break;
            default:
                dailyTitleImage.setImageResource(R.drawable.widget_title_corner_radius_5);
                break;
        }
        dailyTitleImage.setColorFilter(colorTitleArea);
        dailyTitleImage.setAlpha(alphaOfTitleArea);
        // Same mapping for the memo title, so both title variants match whichever one is visible.
        switch (currentStyle.cornerRadius) {
            case 0:
                memoTitleImage.setImageResource(R.drawable.widget_area_corner_radius_0);
                break;
            case 1:
                memoTitleImage.setImageResource(R.drawable.widget_title_corner_radius_1);
                break;
            case 2:
                memoTitleImage.setImageResource(R.drawable.widget_title_corner_radius_2);
                break;
            case 3:
                memoTitleImage.setImageResource(R.drawable.widget_title_corner_radius_3);
                break;
            case 4:
                memoTitleImage.setImageResource(R.drawable.widget_title_corner_radius_4);
                break;
            default:
                memoTitleImage.setImageResource(R.drawable.widget_title_corner_radius_5);
                break;
        }
        memoTitleImage.setColorFilter(colorTitleArea);
        memoTitleImage.setAlpha(alphaOfTitleArea);
        // The item area uses its own item-area drawables for radii 1 to 5, and the square shape
        // for radius 0.
        switch (currentStyle.cornerRadius) {
            case 0:
                itemAreaImage.setImageResource(R.drawable.widget_area_corner_radius_0);
                break;
            case 1:
                itemAreaImage.setImageResource(R.drawable.widget_item_area_corner_radius_1);
                break;
            case 2:
                itemAreaImage.setImageResource(R.drawable.widget_item_area_corner_radius_2);
                break;
            case 3:
                itemAreaImage.setImageResource(R.drawable.widget_item_area_corner_radius_3);
                break;
            case 4:
                itemAreaImage.setImageResource(R.drawable.widget_item_area_corner_radius_4);
                break;
            default:
                itemAreaImage.setImageResource(R.drawable.widget_item_area_corner_radius_5);
                break;
        }
        itemAreaImage.setColorFilter(colorIteamArea);
        itemAreaImage.setAlpha(alphaOfIteamArea);
        // The line and its backing image are shown only when bottomOfWeekLineVisibility is exactly
        // 1; any other value hides both.
        splitImage.setVisibility(currentStyle.bottomOfWeekLineVisibility == 1 ? View.VISIBLE : View.GONE);
        splitBackgroundImage.setVisibility(currentStyle.bottomOfWeekLineVisibility == 1 ? View.VISIBLE : View.GONE);
        splitImage.setBackgroundColor(colorLineSplit);
        // The backing image takes the item-area colour and alpha only when cells are not
        // independent and the line is shown. Otherwise alpha 0 makes it transparent while it may
        // still be VISIBLE.
        if (!currentStyle.independentCell && currentStyle.bottomOfWeekLineVisibility == 1) {
            splitBackgroundImage.setImageResource(R.drawable.widget_area_corner_radius_0);
            splitBackgroundImage.setAlpha(alphaOfIteamArea);
            splitBackgroundImage.setColorFilter(colorIteamArea);
        }
        else
            splitBackgroundImage.setAlpha(0);

        // Kind 2 shows the folder's memos and kind 4 shows all memos titled with the value string.
        // Kinds 3 and 5 leave the title, list and today button as they were. Every other kind,
        // including the 0 that a missing row yields, shows the daily schedule.
        switch (getKindOfWidget()) {
            case 2:
                showMemoView(colorTitle);
                break;
            case 3:
            case 5:
                break;
            case 4:
                showValueView(colorTitle);
                break;
            default:
                showDailyView(colorTitle, contentTextColor);
                break;
        }

        // tintIcon receives the alpha of colorTitleIcon as a separate argument, so icon
        // transparency follows fontAndIconOpacity.
        previousDayButton.setImageBitmap(textStyler.tintIcon(resources.getDrawable(R.drawable.up_arrow_for_app_widget_schedule), colorTitleIcon, Color.alpha(colorTitleIcon)));
        // Clearing the background leaves only the tinted arrow visible.
        previousDayButton.setBackgroundDrawable(null);
        nextDayButton.setImageBitmap(textStyler.tintIcon(resources.getDrawable(R.drawable.down_arrow_for_app_widget_schedule), colorTitleIcon, Color.alpha(colorTitleIcon)));
        nextDayButton.setBackgroundDrawable(null);
        todayButton.setImageBitmap(textStyler.tintIcon(resources.getDrawable(R.drawable.today_for_app_widget), colorBottomButton, Color.alpha(colorBottomButton)));
        settingButton.setImageBitmap(textStyler.tintIcon(resources.getDrawable(R.drawable.setting_for_app_widget), colorBottomButton, Color.alpha(colorBottomButton)));
        addButton.setImageBitmap(textStyler.tintIcon(resources.getDrawable(R.drawable.add_for_app_widget), colorBottomButton, Color.alpha(colorBottomButton)));
    }

    /**
     * The do/while reads the current row before it moves, so it depends on fetchMemoByFolderState
     * returning a cursor already on its first row. With a count of 0 it reads nothing and returns
     * an empty list.
     */
    private ArrayList<String> loadMemoTexts() {
        ArrayList<String> texts = new ArrayList<>();
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).fetchMemoByFolderState(getFolderState(), getFolderTitle(), false);
        if (cursor.getCount() > 0) {
            do {
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                // A null or empty memo text becomes the no-title placeholder, so every row shows
                // some text.
                if (text == null || "".equals(text))
                    text = resources.getString(R.string.no_title_with_parentheses);
                texts.add(text);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return texts;
    }

    /**
     * Same loop as loadMemoTexts, but it passes folder state 0 with a null title instead of the
     * widget's folder.
     */
    private ArrayList<String> loadAllMemoTexts() {
        ArrayList<String> texts = new ArrayList<>();
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).fetchMemoByFolderState(0, null, false);
        if (cursor.getCount() > 0) {
            do {
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                if (text == null || "".equals(text))
                    text = resources.getString(R.string.no_title_with_parentheses);
                texts.add(text);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return texts;
    }

    /**
     * Flips between VISIBLE and GONE; the callers run updatePreviewPadding right after, because
     * the padding depends on the new state.
     */
    private void toggleMenu() {
        if (menuLayout.getVisibility() == View.VISIBLE)
            menuLayout.setVisibility(View.GONE);
        else
            menuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * In portrait with the menu hidden, the preview gets 80 dp above and below; at density 2.75
     * that is (int)(80 * 2.75) = 220 px each. Landscape, or a visible menu, removes the padding.
     */
    private void updatePreviewPadding() {
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (menuLayout.getVisibility() == View.VISIBLE)
                previewView.setPadding(0, 0, 0, 0);
            else
                previewView.setPadding(0, (int)(80 * density), 0, (int)(80 * density));
        } else {
            previewView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The loader's rows of the day, String[] rows for every kind ([0] marker, [1] title, [2] date
     * text, [3] color for device events); an empty list if it loaded none. eventCount is updated
     * only here, and the adapter relies on it.
     */
    private ArrayList loadScheduleItems(int kind, long timeMillis) {
        // runBlocking waits on the calling thread until loadItems finishes; called from onCreate,
        // that is the UI thread. On interrupt, the flag is restored and whatever events the loader
        // holds are used.
        CalendarEventLoader eventLoader = new CalendarEventLoader(this);
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> eventLoader.loadItems(kind, timeMillis, continuation));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ArrayList items = new ArrayList();
        // A null event list from the loader produces an empty list and an eventCount of 0.
        if (eventLoader.getEvents() != null)
            items.addAll(eventLoader.getEvents());
        // eventCount is a shared field, so it always reflects the most recent load rather than a
        // particular adapter's list.
        eventCount = items.size();
        return items;
    }

    private void showDailyView(int colorTitle, int colorContent) {
        // Both sizes scale with menuFontSize; at 100 they are 16 and 13.
        float dateTextSize = currentStyle.menuFontSize * 16 / 100;
        float weekTextSize = currentStyle.menuFontSize * 13 / 100;
        SharedPreferences preferences = getSharedPreferences("preference", MODE_PRIVATE);
        // The currentCalendar preference, default 0, is both the loader's kind and the adapter's
        // displayMode.
        int currentCalendarAppWidget = preferences.getInt("currentCalendar", 0);
        // Midnight today is the moment handed to the loader.
        Calendar calToday = Calendar.getInstance();
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);
        calToday.set(Calendar.MILLISECOND, 0);

        memoTitleLayout.setVisibility(View.GONE);
        dailyTitleLayout.setVisibility(View.VISIBLE);
        todayButton.setVisibility(View.VISIBLE);
        dailyDateLayout.setBackgroundDrawable(null);
        int year = calToday.get(Calendar.YEAR);
        int month = calToday.get(Calendar.MONTH);
        int day = calToday.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, hence month + 1; for example, March gives 2 + 1 = 3.
        monthDayText.setText(dateHelper.formatMonthDay(month + 1, day));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed as is.
        weekText.setText(dateHelper.weekdayNameByIndex(calToday.get(Calendar.DAY_OF_WEEK)));
        weekText.setTextColor(colorTitle);
        monthDayText.setTextColor(colorTitle);
        // The lunar date view only gets a colour here; its text is not set.
        lunarMonthDayText.setTextColor(colorTitle);
        cannotAccessCalendarText.setTextColor(colorContent);
        weekText.setTextSize(weekTextSize);
        monthDayText.setTextSize(dateTextSize);

        // calendar kind 1 reads the device calendar and needs the permission
        if (currentCalendarAppWidget == 1 && ContextCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
            listView.setVisibility(View.GONE);
            cannotAccessCalendarText.setVisibility(View.VISIBLE);
            cannotAccessCalendarText.setText(resources.getString(R.string.cannot_access_google_calendar_title));
        } else {
            listView.setVisibility(View.VISIBLE);
            cannotAccessCalendarText.setVisibility(View.GONE);
            // The list is built from midnight today, and the calendar kind doubles as displayMode
            // for row formatting.
            ActivityForSettingAppWidgetDailyAndMemo.ScheduleListAdapter listAdapter = new ActivityForSettingAppWidgetDailyAndMemo.ScheduleListAdapter(this, R.layout.list_row_app_widget_schedule_daily, loadScheduleItems(currentCalendarAppWidget, calToday.getTimeInMillis()), currentCalendarAppWidget);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Folder state 1 is the general folder and 0 is all memos; state 2 shows the folder's title.
     * The memo list always follows getFolderState and getFolderTitle.
     */
    private void showMemoView(int colorTitle) {
        // At menuFontSize 100 the memo title size is 20.
        float memoTitleSize = currentStyle.menuFontSize * 20 / 100;

        listView.setVisibility(View.VISIBLE);
        cannotAccessCalendarText.setVisibility(View.GONE);
        memoTitleLayout.setVisibility(View.VISIBLE);
        dailyTitleLayout.setVisibility(View.GONE);
        todayButton.setVisibility(View.GONE);
        // Any state other than 1 or 0 takes the title branch, with the no-title placeholder when
        // the title is null or empty.
        int folderState = getFolderState();
        if (folderState == 1)
            memoTitleText.setText(resources.getString(R.string.general));
        else if (folderState == 0)
            memoTitleText.setText(resources.getString(R.string.memo_all));
        else {
            String title = getFolderTitle();
            if (title == null || title.equals(""))
                title = resources.getString(R.string.no_title_with_parentheses);
            memoTitleText.setText(title);
        }
        memoTitleText.setTextColor(colorTitle);
        memoTitleText.setTextSize(memoTitleSize);

        // loadMemoTexts queries by the same folder state and title that set the header above.
        ActivityForSettingAppWidgetDailyAndMemo.MemoListAdapter listAdapterForMemo = new ActivityForSettingAppWidgetDailyAndMemo.MemoListAdapter(this, R.layout.list_row_app_widget_memo, loadMemoTexts());
        listView.setAdapter(listAdapterForMemo);
    }

    private void showValueView(int colorTitle) {
        // Shares showMemoView's layout, but its title is fixed and it lists all memos, whatever
        // folder is cached.
        float memoTitleSize = currentStyle.menuFontSize * 20 / 100;

        listView.setVisibility(View.VISIBLE);
        cannotAccessCalendarText.setVisibility(View.GONE);
        memoTitleLayout.setVisibility(View.VISIBLE);
        dailyTitleLayout.setVisibility(View.GONE);
        todayButton.setVisibility(View.GONE);
        memoTitleText.setText(resources.getString(R.string.value));
        memoTitleText.setTextColor(colorTitle);
        memoTitleText.setTextSize(memoTitleSize);

        ActivityForSettingAppWidgetDailyAndMemo.MemoListAdapter listAdapterForMemo = new ActivityForSettingAppWidgetDailyAndMemo.MemoListAdapter(this, R.layout.list_row_app_widget_memo, loadAllMemoTexts());
        listView.setAdapter(listAdapterForMemo);
    }

    /**
     * Must run before any other setup, because every later step uses these fields.
     */
    private void bindViews() {
        // The preview is an included layout, so most widget parts are looked up inside previewView
        // rather than in the whole activity.
        previewView = findViewById(R.id.includeAppWidgetPreview);
        tabBottomLine = findViewById(R.id.viewLineBottomOfTab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        menuLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        previewForm = (RelativeLayout) findViewById(R.id.linearLayoutFormOfPreview);
        bottomBar = findViewById(R.id.includeBottomBar);
        memoTitleLayout = (RelativeLayout) previewView.findViewById(R.id.relativeLayoutMemoTitle);
        dailyTitleLayout = (RelativeLayout) previewView.findViewById(R.id.relativeLayoutDailyTitle);
        dailyDateLayout = (LinearLayout) previewView.findViewById(R.id.relativeLayoutDailyDate);
        // The dummy frame, the close button and the add text are looked up in the activity layout,
        // not inside the preview.
        dummyClickFrame = (FrameLayout) findViewById(R.id.frameLayoutDummyForClickEventPreview);
        dailyTitleImage = (ImageView) previewView.findViewById(R.id.imageViewTitleForDaily);
        memoTitleImage = (ImageView) previewView.findViewById(R.id.imageViewTitleForMemo);
        itemAreaImage = (ImageView) previewView.findViewById(R.id.imageViewItemArea);
        splitImage = (ImageView) previewView.findViewById(R.id.imageViewSplit);
        splitBackgroundImage = (ImageView) previewView.findViewById(R.id.imageViewBackgroundOfSplit);
        previousDayButton = (ImageView) previewView.findViewById(R.id.imageViewPreviousDay);
        nextDayButton = (ImageView) previewView.findViewById(R.id.imageViewNextDay);
        todayButton = (ImageView) previewView.findViewById(R.id.imageViewToday);
        settingButton = (ImageView) previewView.findViewById(R.id.imageViewSetting);
        addButton = (ImageView) previewView.findViewById(R.id.imageViewAdd);
        cannotAccessCalendarText = (TextView) previewView.findViewById(R.id.textViewCannotAccessGoogleCalendarTitle);
        memoTitleText = (TextView) previewView.findViewById(R.id.textViewTitleMemo);
        weekText = (TextView) previewView.findViewById(R.id.textViewWeek);
        monthDayText = (TextView) previewView.findViewById(R.id.textViewMonthDay);
        lunarMonthDayText = (TextView) previewView.findViewById(R.id.textViewLunarMonthDay);
        listView = (ListView) previewView.findViewById(R.id.listView);
        rootLayout = (LinearLayout) findViewById(R.id.linearLayoutRoot);

        closeButton = (ImageView) findViewById(R.id.imageViewClose);
        addText = (TextView) findViewById(R.id.textViewAdd);
    }

    /**
     * Any state other than -1000 stops getFolderState from reading the database, so these values
     * are the ones saveWidget stores for kind 2.
     */
    public void setFolderInfo(String title, int state) {
        cachedFolderTitle = title;
        cachedFolderState = state;
    }

    /**
     * Rebuilds editingStyle as a field-by-field copy of currentStyle, turning its boolean flags
     * into 1 or 0 for the constructor, then applies the change to both styles. As a result,
     * editingStyle equals currentStyle plus the edit. Neither redraws the preview nor sets
     * styleChanged; onStyleChanged does both.
     */
    public void updateStyleValue(String column, int value) {
        editingStyle = new CalendarWidgetStyle(this, currentStyle.titleAreaColor, currentStyle.todayAreaColor, currentStyle.itemAreaColor, currentStyle.independentCell ? 1 : 0, currentStyle.moreTransparentAnotherMonthItemCell ? 1 : 0,
                currentStyle.backgroundOpacity, currentStyle.cornerRadius, currentStyle.titleColor, currentStyle.titleIconColor, currentStyle.weekTitleColor, currentStyle.weekTitleSaturdayColor, currentStyle.weekTitleSundayColor, currentStyle.dayColor, currentStyle.saturdayColor, currentStyle.sundayColor, currentStyle.getItemBoxBackgroundColor(), currentStyle.getItemColor(),
                currentStyle.lunarDateColor, currentStyle.bottomButtonColor, currentStyle.titleStyle, currentStyle.fontAndIconOpacity, currentStyle.menuFontSize, currentStyle.itemFontSize, currentStyle.splitLineColor, currentStyle.getVerticalLineVisibility(), currentStyle.getHorizontalLineVisibility(), currentStyle.bottomOfWeekLineColor, currentStyle.bottomOfWeekLineVisibility, currentStyle.lineOpacity);
        currentStyle.applyAttribute(column, value);
        editingStyle.applyAttribute(column, value);
    }

    /**
     * The parameter shadows the field. Work happens only while currentStyle is null, so later
     * calls return the cached style.
     */
    public CalendarWidgetStyle getStyle(int appWidgetId) {
        if (currentStyle == null) {
            // As in the memo loaders, the row is read without moving the cursor first. With no
            // custom row, editingStyle is left as it was.
            Cursor cursor = SettingDatabase.getInstance(this).getCustomTheme(appWidgetId);
            if (cursor.getCount() > 0) {
                editingStyle = new CalendarWidgetStyle(this,
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorTitleArea")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorTodayArea")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorIteamArea")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("independenceCell")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("moreTransparentAnotherMonthItemCell")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("opacityBackground")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("cornerRadius")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorTitle")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorTitleIcon")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorWeekTitle")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorWeekTitleSaturday")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorWeekTitleSunday")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorDay")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorSaturday")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorSunday")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorBackgroundBoxOfItem")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorItem")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorLunarDate")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorBottomButton")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("titleStyle")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("opacityFontAndIcon")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("fontSizeOfMenu")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("fontSizeOfItem")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorLineSplit")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("visibilityLineVertical")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("visibilityLineHorizontal")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("colorLineBottomOfWeek")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("visibilityLineBottomOfWeek")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("opacityLine")));
            }
            cursor.close();
            int theme;
            // The theme comes from the widget's schedule row. A missing row is created here with
            // theme -2, the value 16, the current kind and midnight today, so opening the screen
            // writes that row.
            Cursor themeCursor = SettingDatabase.getInstance(this).getMonthlySchedules(appWidgetId);
            if (themeCursor.getCount() > 0)
                theme = themeCursor.getInt(themeCursor.getColumnIndexOrThrow("theme"));
            else {
                Calendar calToday = Calendar.getInstance();
                calToday.set(Calendar.HOUR_OF_DAY, 0);
                calToday.set(Calendar.MINUTE, 0);
                calToday.set(Calendar.SECOND, 0);
                calToday.set(Calendar.MILLISECOND, 0);
                SettingDatabase.getInstance(this).insertMonthlySchedule(appWidgetId, calToday.getTimeInMillis(), -2, 16, getKindOfWidget());
                theme = -2;
            }
            themeCursor.close();
            // theme 0 is the custom style stored for this widget
            if (theme == 0) {
                currentStyle = new CalendarWidgetStyle(this,
                        editingStyle.titleAreaColor, editingStyle.todayAreaColor, editingStyle.itemAreaColor, editingStyle.independentCell ? 1 : 0, editingStyle.moreTransparentAnotherMonthItemCell ? 1 : 0, editingStyle.backgroundOpacity, editingStyle.cornerRadius, editingStyle.titleColor, editingStyle.titleIconColor, editingStyle.weekTitleColor, editingStyle.weekTitleSaturdayColor, editingStyle.weekTitleSundayColor, editingStyle.dayColor, editingStyle.saturdayColor, editingStyle.sundayColor, editingStyle.getItemBoxBackgroundColor(),
                        editingStyle.getItemColor(), editingStyle.lunarDateColor, editingStyle.bottomButtonColor, editingStyle.titleStyle, editingStyle.fontAndIconOpacity, editingStyle.menuFontSize, editingStyle.itemFontSize, editingStyle.splitLineColor, editingStyle.getVerticalLineVisibility(), editingStyle.getHorizontalLineVisibility(), editingStyle.bottomOfWeekLineColor, editingStyle.bottomOfWeekLineVisibility, editingStyle.lineOpacity);
            } else {
                // A non-zero theme is passed to the style constructor directly, and editingStyle
                // stays untouched.
                currentStyle = new CalendarWidgetStyle(this,theme);
            }
        }

        return currentStyle;
    }

    public void setCachedKind(int kind) {
        cachedKind = kind;
    }

    /**
     * Unlike getStyle, this replaces currentStyle on every call. Theme 0 copies editingStyle, so
     * custom edits made through updateStyleValue survive a theme switch.
     */
    public void setStyleFromTheme(int theme) {
        if (theme == 0)
            currentStyle = new CalendarWidgetStyle(this, editingStyle.titleAreaColor, editingStyle.todayAreaColor, editingStyle.itemAreaColor, editingStyle.independentCell ? 1 : 0, editingStyle.moreTransparentAnotherMonthItemCell ? 1 : 0, editingStyle.backgroundOpacity, editingStyle.cornerRadius, editingStyle.titleColor, editingStyle.titleIconColor,
                    editingStyle.weekTitleColor, editingStyle.weekTitleSaturdayColor, editingStyle.weekTitleSundayColor, editingStyle.dayColor, editingStyle.saturdayColor, editingStyle.sundayColor, editingStyle.getItemBoxBackgroundColor(), editingStyle.getItemColor(), editingStyle.lunarDateColor, editingStyle.bottomButtonColor, editingStyle.titleStyle, editingStyle.fontAndIconOpacity, editingStyle.menuFontSize, editingStyle.itemFontSize, editingStyle.splitLineColor, editingStyle.getVerticalLineVisibility(), editingStyle.getHorizontalLineVisibility(), editingStyle.bottomOfWeekLineColor, editingStyle.bottomOfWeekLineVisibility, editingStyle.lineOpacity);
        else
            currentStyle = new CalendarWidgetStyle(this, theme);
    }

    /**
     * saveWidget persists whatever getWidgetTheme returns, and that is this cached value once it
     * is set.
     */
    public void setCachedTheme(int theme) {
        cachedTheme = theme;
    }

    @Override
    public void onClick(View view) {
        // Saving through the add text skips the confirm dialog; closing goes through confirmClose.
        switch (view.getId()) {
            case R.id.imageViewClose:
                confirmClose();
                break;
            case R.id.textViewAdd:
                saveWidget();
                finish();
                break;
            case R.id.linearLayoutFormOfPreview:
            case R.id.includeAppWidgetPreview:
            case R.id.frameLayoutDummyForClickEventPreview:
                toggleMenu();
                updatePreviewPadding();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePreviewPadding();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources and the two helpers are created before super.onCreate, so they exist before
        // anything else in this class runs.
        resources = getResources();
        dateHelper = new DateTextFormatter(this);
        textStyler = new CalendarColorPalette();
        dateHelper.applyDefaultTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_app_widget_daily_and_memo);

        // Without the extra, appWidgetId is 0 and every database call uses 0.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        density = resources.getDisplayMetrics().density;
        intent = getIntent();

        // A missing settings row leaves useGoogleCalendarColor false.
        Cursor cursor = SettingDatabase.getInstance(this).getSettings();
        if (cursor.getCount() > 0)
            useGoogleCalendarColor = cursor.getInt(cursor.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1;
        cursor.close();

        // The order matters: the views are bound first, setupPager loads currentStyle, and
        // applyStyleToPreview then needs both.
        bindViews();
        updateButtonLabel();
        setupPager();
        setClickListeners();
        applyTheme();
        applyStyleToPreview();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (menuLayout.getVisibility() == View.GONE) {
                toggleMenu();
                updatePreviewPadding();
            } else
                confirmClose();
        }
        return true;
    }

    /**
     * A missing schedule row yields kind 0, the daily view, and no row is inserted here. Every
     * call logs the kind.
     */
    public int getKindOfWidget() {
        if (cachedKind == -1000) {
            Cursor cursor = SettingDatabase.getInstance(this).getMonthlySchedules(appWidgetId);
            if (cursor.getCount() > 0) {
                cachedKind = cursor.getInt(cursor.getColumnIndexOrThrow("kindOfAppWidget"));
                Log.d("kindOfAppWidget", "load on cursor: " + cachedKind);
            }
            else
                cachedKind = 0;
            cursor.close();
        }
        Log.d("kindOfAppWidget", "load: " + cachedKind);
        return cachedKind;
    }

    /**
     * A missing row yields -2, the same default that getStyle inserts. This cache is separate from
     * the theme getStyle reads and can be overridden by setCachedTheme.
     */
    public int getWidgetTheme() {
        if (cachedTheme == -1000) {
            Cursor cursor = SettingDatabase.getInstance(this).getMonthlySchedules(appWidgetId);
            if (cursor.getCount() > 0)
                setCachedTheme(cursor.getInt(cursor.getColumnIndexOrThrow("theme")));
            else
                setCachedTheme(-2);
            cursor.close();
        }
        return cachedTheme;
    }

    /**
     * A cached folder always wins. Otherwise the widget's memo row is read; a missing row is
     * inserted as the general folder (state 1, no title).
     */
    public int getFolderState() {
        // Besides reading, this inserts a memo row when none exists, so calling it has a database
        // side effect. The title is loaded only on this path.
        if (cachedFolderState == -1000) {
            Cursor cursor = SettingDatabase.getInstance(this).getMemo(appWidgetId);
            if (cursor.getCount() > 0) {
                cachedFolderState = cursor.getInt(cursor.getColumnIndexOrThrow("folderState"));
                cachedFolderTitle = cursor.getString(cursor.getColumnIndexOrThrow("folderTitle"));
            } else {
                SettingDatabase.getInstance(this).insertMemo(appWidgetId, null, 1);
                cachedFolderState = 1;
                cachedFolderTitle = null;
            }
            cursor.close();
        }
        return cachedFolderState;
    }

    /**
     * Calls getFolderState first so that the title is loaded from or written to the database
     * before it is returned.
     */
    public String getFolderTitle() {
        getFolderState();
        return cachedFolderTitle;
    }

    /**
     * Looks up page 0 by the pager tag that dateHelper builds and casts it. This assumes the
     * page-0 fragment is attached; a null lookup would throw.
     */
    public void refreshFirstPage() {
        ((DailyMemoWidgetSettingsFragment) getSupportFragmentManager().findFragmentByTag(dateHelper.viewPagerTag(R.id.viewPager, 0))).refresh();
    }

    /**
     * Identical to refreshFirstPage.
     */
    public void reloadFirstPage() {
        ((DailyMemoWidgetSettingsFragment) getSupportFragmentManager().findFragmentByTag(dateHelper.viewPagerTag(R.id.viewPager, 0))).refresh();
    }

    /**
     * Redraws the preview from currentStyle and marks the screen as changed, so closing will offer
     * to save.
     */
    public void onStyleChanged() {
        applyStyleToPreview();
        styleChanged = true;
    }

    /**
     * Null until a custom-theme row has been read or updateStyleValue has run.
     */
    public CalendarWidgetStyle getEditingStyle() {
        return this.editingStyle;
    }

    /**
     * Same lookup as the first page, for page 1 cast to BackgroundSettingFragment.
     */
    public void refreshSecondPage() {
        ((BackgroundSettingFragment) getSupportFragmentManager().findFragmentByTag(dateHelper.viewPagerTag(R.id.viewPager, 1))).refresh();
    }

    /**
     * Only style changes set styleChanged; a changed folder, kind or theme alone closes without
     * asking.
     */
    public void confirmClose() {
        if (styleChanged) {
            new AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirm_save))
                    .setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            saveWidget();
                            finish();
                        }
                    })
                    .setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .show();
        } else
            finish();
    }

    /**
     * Both branches update the widget's schedule row, or insert it for midnight today. Only theme
     * 0 also writes currentStyle into the custom-theme row. Afterwards the folder is saved for
     * memo widgets and the widget is redrawn.
     */
    public void saveWidget() {
        // Besides logging, this call loads the kind if it is not cached yet.
        Log.d("kindOfAppWidget", "" + getKindOfWidget());
        int theme = getWidgetTheme();
        if (theme == 0) {
            Cursor themeCursor = SettingDatabase.getInstance(this).getMonthlySchedules(appWidgetId);
            if (themeCursor.getCount() > 0) {
                SettingDatabase.getInstance(this).updateMonthlyTheme(appWidgetId, theme);
                SettingDatabase.getInstance(this).updateMonthlyKind(appWidgetId, getKindOfWidget());
            } else {
                Calendar calToday = Calendar.getInstance();
                calToday.set(Calendar.HOUR_OF_DAY, 0);
                calToday.set(Calendar.MINUTE, 0);
                calToday.set(Calendar.SECOND, 0);
                calToday.set(Calendar.MILLISECOND, 0);
                // Unlike getStyle's insert, this inserts the chosen theme rather than -2.
                SettingDatabase.getInstance(this).insertMonthlySchedule(appWidgetId, calToday.getTimeInMillis(), theme, 16, getKindOfWidget());
            }
            themeCursor.close();

            Cursor styleCursor = SettingDatabase.getInstance(this).getCustomTheme(appWidgetId);
            if (styleCursor.getCount() > 0) {
                SettingDatabase.getInstance(this).updateCustomTheme(appWidgetId,
                        currentStyle.titleAreaColor, currentStyle.todayAreaColor, currentStyle.itemAreaColor, currentStyle.independentCell ? 1 : 0, currentStyle.moreTransparentAnotherMonthItemCell ? 1 : 0, currentStyle.backgroundOpacity, currentStyle.cornerRadius, currentStyle.titleColor, currentStyle.titleIconColor, currentStyle.weekTitleColor, currentStyle.weekTitleSaturdayColor, currentStyle.weekTitleSundayColor,
                        currentStyle.dayColor, currentStyle.saturdayColor, currentStyle.sundayColor, currentStyle.getItemBoxBackgroundColor(), currentStyle.getItemColor(), currentStyle.lunarDateColor, currentStyle.bottomButtonColor, currentStyle.titleStyle, currentStyle.fontAndIconOpacity, currentStyle.menuFontSize, currentStyle.itemFontSize, currentStyle.splitLineColor, currentStyle.getVerticalLineVisibility(), currentStyle.getHorizontalLineVisibility(), currentStyle.bottomOfWeekLineColor, currentStyle.bottomOfWeekLineVisibility, currentStyle.lineOpacity
                );
            } else {
                SettingDatabase.getInstance(this).insertCustomTheme(appWidgetId,
                        currentStyle.titleAreaColor, currentStyle.todayAreaColor, currentStyle.itemAreaColor, currentStyle.independentCell ? 1 : 0, currentStyle.moreTransparentAnotherMonthItemCell ? 1 : 0, currentStyle.backgroundOpacity, currentStyle.cornerRadius, currentStyle.titleColor, currentStyle.titleIconColor, currentStyle.weekTitleColor, currentStyle.weekTitleSaturdayColor, currentStyle.weekTitleSundayColor,
                        currentStyle.dayColor, currentStyle.saturdayColor, currentStyle.sundayColor, currentStyle.getItemBoxBackgroundColor(), currentStyle.getItemColor(), currentStyle.lunarDateColor, currentStyle.bottomButtonColor, currentStyle.titleStyle, currentStyle.fontAndIconOpacity, currentStyle.menuFontSize, currentStyle.itemFontSize,
                        currentStyle.splitLineColor, currentStyle.getVerticalLineVisibility(), currentStyle.getHorizontalLineVisibility(), currentStyle.bottomOfWeekLineColor, currentStyle.bottomOfWeekLineVisibility, currentStyle.lineOpacity);
            }
            styleCursor.close();
        } else {
            Cursor themeCursor = SettingDatabase.getInstance(this).getMonthlySchedules(appWidgetId);
            if (themeCursor.getCount() > 0) {
                SettingDatabase.getInstance(this).updateMonthlyTheme(appWidgetId, theme);
                SettingDatabase.getInstance(this).updateMonthlyKind(appWidgetId, getKindOfWidget());
            } else {
                Calendar calToday = Calendar.getInstance();
                calToday.set(Calendar.HOUR_OF_DAY, 0);
                calToday.set(Calendar.MINUTE, 0);
                calToday.set(Calendar.SECOND, 0);
                calToday.set(Calendar.MILLISECOND, 0);
                SettingDatabase.getInstance(this).insertMonthlySchedule(appWidgetId, calToday.getTimeInMillis(), theme, 16, getKindOfWidget());
            }
            themeCursor.close();
        }

        // Only kind 2 shows a folder; kind 4 lists all memos, so no folder is stored for it.
        if (getKindOfWidget() == 2)
            SettingDatabase.getInstance(this).updateMemoFolder(appWidgetId, getFolderTitle(), getFolderState());

        int[] id = {appWidgetId};
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // Calls onUpdate directly on a new provider instance with just this id, rather than
        // through a broadcast.
        WidgetProviderDailyAndMemo appWidgetProvider = new WidgetProviderDailyAndMemo();
        appWidgetProvider.onUpdate(this, appWidgetManager, id);

        // Only create mode sets a result; save mode finishes without one.
        if (addText.getText().toString().equals(resources.getString(R.string.create))) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
        }
    }

    /**
     * Rows are String[]: [0] marker, [1] title, [2] date text, [3] color (displayMode 1). At fontSizeOfItem 100, titles are 15 and dates 12.
     */
    private class ScheduleListAdapter extends ArrayAdapter {
        /**
         * Set once in bindSettings; getView reads these rather than the fields of the base
         * ArrayAdapter.
         */
        ArrayList items;
        /**
         * The calendar kind passed from showDailyView.
         */
        int displayMode;
        float textSizeTitle;
        float textSizeDate;

        ScheduleListAdapter(Context context, int textViewResourceId, ArrayList items, int displayMode) {
            super(context, textViewResourceId, items);
            this.bindSettings(items, displayMode);
        }

        private void bindSettings(ArrayList items, int displayMode) {
            this.items = items;
            this.displayMode = displayMode;
            // Sizes scale with itemFontSize, as described in the adapter's comment.
            textSizeTitle = currentStyle.itemFontSize * 15 / 100;
            textSizeDate = currentStyle.itemFontSize * 12 / 100;
        }

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ScheduleRowHolder rowHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_row_app_widget_schedule_daily, null);
                rowHolder = new ScheduleRowHolder();
                rowHolder.textViewContent = (TextView) view.findViewById(R.id.textViewContent);
                rowHolder.textViewDateTime = (TextView) view.findViewById(R.id.textViewDateTime);
                view.setTag(rowHolder);
            } else {
                view = convertView;
                rowHolder = (ScheduleRowHolder) convertView.getTag();
            }

            if (items != null) {
                // Mode 1 fills every row. Other modes fill only positions below eventCount; since
                // eventCount is the size of the latest load, every row of a list from that load
                // qualifies.
                switch (displayMode) {
                    case 1:
                        String title = ((String[]) items.get(position))[1];
                        if (title == null || title.equals(""))
                            title = resources.getString(R.string.no_title_with_parentheses);
                        rowHolder.textViewContent.setText(textStyler.styleTitle(((String[]) items.get(position))[0], title,
                                currentStyle.getEventColorMagenta(), currentStyle.getEventColorRed(), currentStyle.getEventColorOrange(), currentStyle.getEventColorYellow(), currentStyle.getEventColorGreen(), currentStyle.getEventColorBlue(), currentStyle.sundayColor, currentStyle.fontAndIconOpacity));
                        rowHolder.textViewDateTime.setText(((String[]) items.get(position))[2]);
                        break;
                    default:
                        if (eventCount > position) {
                            String eventTitle = ((String[]) items.get(position))[1];
                            if (eventTitle == null || eventTitle.equals(""))
                                eventTitle = resources.getString(R.string.no_title_with_parentheses);
                            rowHolder.textViewContent.setText(textStyler.styleTitle(((String[]) items.get(position))[0],
                                    eventTitle, currentStyle.getEventColorMagenta(), currentStyle.getEventColorRed(), currentStyle.getEventColorOrange(), currentStyle.getEventColorYellow(), currentStyle.getEventColorGreen(), currentStyle.getEventColorBlue(), currentStyle.sundayColor, currentStyle.fontAndIconOpacity));
                            rowHolder.textViewDateTime.setText(((String[]) items.get(position))[2]);
                        }
                        break;
                }
                // A row keeps its own colour only when the setting is on, the mode is 1 and the
                // marker is not V, R, S or N. All other rows use contentTextColor. For a row that
                // keeps its colour, [3] must hold a decimal int, or Integer.parseInt throws.
                if (!useGoogleCalendarColor || (displayMode != 1) || "V".equals(((String[]) items.get(position))[0]) || "R".equals(((String[]) items.get(position))[0]) || "S".equals(((String[]) items.get(position))[0]) || "N".equals(((String[]) items.get(position))[0]))
                    rowHolder.textViewContent.setTextColor(contentTextColor);
                else
                    rowHolder.textViewContent.setTextColor(textStyler.applyOpacity(Integer.parseInt(((String[]) items.get(position))[3]), currentStyle.fontAndIconOpacity));
                // Date text always uses dateTextColor, whatever colour the title got.
                rowHolder.textViewDateTime.setTextColor(dateTextColor);
                rowHolder.textViewContent.setTextSize(textSizeTitle);
                rowHolder.textViewDateTime.setTextSize(textSizeDate);
            }

            return view;
        }
    }

    /**
     * Shows one memo text per row; the texts arrive already defaulted to the no-title placeholder.
     */
    private class MemoListAdapter extends ArrayAdapter {
        ArrayList<String> items;
        float textSizeContent;

        public MemoListAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            // At itemFontSize 100 the memo text size is 16.
            textSizeContent = currentStyle.itemFontSize * 16 / 100;
        }

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            View view;
            MemoRowHolder rowHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_row_app_widget_memo, null);
                rowHolder = new MemoRowHolder();
                rowHolder.textViewContent = (TextView) view.findViewById(R.id.textViewContent);
                view.setTag(rowHolder);
            } else {
                view = convertView;
                rowHolder = (MemoRowHolder) convertView.getTag();
            }

            // Colour and size come from fields computed before the adapter was built, so a later
            // style change shows only after the preview is redrawn.
            if (items != null) {
                rowHolder.textViewContent.setText(items.get(position));
                rowHolder.textViewContent.setTextColor(contentTextColor);
                rowHolder.textViewContent.setTextSize(textSizeContent);
            }

            return view;
        }
    }
}
