/*
 * Runs the app's keyword search screen. The user picks a category in a popup (schedule, objective,
 * value, memo, anniversary or all), types or speaks a keyword, and matching items appear as
 * expandable rows with edit, delete and shortcut buttons, some with check boxes. Schedule entries
 * are collected into the shared results list by searchKeyword, from the device calendar provider
 * and the app's own holiday and anniversary tables; renderResults then draws them through
 * createResultRow. The other kinds are built straight into views by their add...Rows methods. A
 * new search runs on a ScheduleLoadThread and a schedule refresh on a SearchThread; each posts to
 * a Handler that attaches the finished views on the UI thread.
 */
package my.search;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import android.widget.Button;
import com.rey.material.drawable.CheckBoxDrawable;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import my.frank.anniversary.view.AddAnniversaryMaterial;
import my.frank.memo.view.AddMemo2;
import my.frank.AddObjectiveMaterial;
import my.lab.AddScheduleForGoogleCalendarLab;
import my.frank.value.AddValueMaterial;
import my.Frank.AnchoredPopup;
import my.frank.BaseCalendarActivity;
import app.schedule.model.LunarCalendar;
import my.Frank.Frank;
import my.Frank.MyHorizontalScrollView;
import my.Frank.R;
import my.Frank.color.EventColorResolver;
import app.calendar3.AnimationHelper;
import my.Frank.helper.AnniversaryList;
import app.calendar3.DateTextFormatter;
import app.calendar3.ViewUnitsKt;
import app.calendar3.AppWidgetRefreshKt;
import app.calendar3.EventLinePrefs;
import app.tooltip.ViewUtils;
import my.db.CalendarDatabase;
import app.data.TaskCheckedListDao;
import app.data.TaskCheckedListForGoogleCalendar;
import my.db.RoomDatabaseNonBackupData;
import my.db.SettingDatabase;
import my.dialog.ScheduleDeleteDialog;
import app.calendar3.ThemeColors;
import my.widget.CenteredIconButton;

/**
 * Acts as the click listener for the tabs, the search bar buttons, the category bar and the back
 * button, and as the editor action listener of the keyword field. bindListeners wires all of
 * these, and onClick and onEditorAction dispatch on the view id.
 */
public class Search extends BaseCalendarActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Tapping this bar opens a CategoryPopup anchored to it (see onClick); the chosen category's
     * icon appears in categoryIcon.
     */
    LinearLayout categoryLayout;
    /**
     * Each result kind has its own scroll view. In the tabbed "all" search only the selected
     * kind's scroll is visible. A single-category search shows the scroll of the searched kind,
     * and other kinds only when their count is non-zero (updateLayoutForCategory).
     */
    ScrollView scheduleScroll;
    ScrollView objectiveScroll;
    ScrollView valueScroll;
    ScrollView memoScroll;
    ScrollView anniversaryScroll;
    LinearLayout searchBarLayout;
    /**
     * Holds every schedule row, date header, sort-switch header and date navigation row. Each
     * rebuild detaches it from scheduleScroll and empties it before adding it back. The check box
     * listeners in createResultRow walk its children to reach the other rows of one instance.
     */
    LinearLayout scheduleContainer;
    LinearLayout objectiveContainer;
    LinearLayout valueContainer;
    LinearLayout memoContainer;
    LinearLayout anniversaryContainer;
    /**
     * Second container for each non-schedule kind. The matching ...Primary flag says which one of
     * the pair the next add...Rows call fills, while the other can stay attached and on screen
     * until the swap in refreshViews or the refresh...List methods.
     */
    LinearLayout objectiveContainerAlt;
    LinearLayout valueContainerAlt;
    LinearLayout memoContainerAlt;
    LinearLayout anniversaryContainerAlt;
    RelativeLayout rootLayout;
    /**
     * Tab bars used only by the "all" category: updateLayoutForCategory shows the horizontal one
     * in portrait and the vertical one in any other orientation.
     */
    RelativeLayout horizontalTabBar;
    RelativeLayout verticalTabBar;
    /**
     * Source of the keyword. Its text is read only when a search starts with fromInput true
     * (updateCounts); refreshes reuse the stored keyword field instead.
     */
    EditText keywordEdit;
    ImageView categoryIcon;
    ImageView deleteKeywordButton;
    ImageView searchButton;
    ImageView voiceButton;
    TextView scheduleTab;
    TextView objectiveTab;
    View verticalDividerMemoAnniversary;
    View verticalDividerBottom;
    View verticalTabRightLine;
    View searchBarBottomLine;
    View buttonBarTopLine;
    View buttonBarBottomLine;
    /**
     * Icons shared by every button bar that createButtonBar builds. loadIcons sets their bounds
     * and, in the light theme, a tint, which then shows on every row at once.
     */
    Drawable editIcon;
    Drawable deleteIcon;
    Resources res;
    /**
     * Theme colours chosen by loadIcons from the widgetTheme preference. Rows read them when they
     * are built and again when their check boxes animate between the normal and checked looks.
     */
    int textColor;
    int subTextColor;
    /**
     * Colour that replaces every text and icon colour of a checked row, in all row kinds that have
     * check boxes.
     */
    int checkedTextColor;
    int headerTextColor;
    int detailTextColor;
    int headerLineColor;
    int dividerColor;
    int navigationTextColor;
    TextView valueTab;
    TextView memoTab;
    TextView anniversaryTab;
    TextView dummyTab;
    TextView scheduleVerticalTab;
    TextView objectiveVerticalTab;
    TextView valueVerticalTab;
    TextView memoVerticalTab;
    TextView anniversaryVerticalTab;
    Button backButton;
    /**
     * Shown by startSearch and dismissed at the end of refreshViews. loadPreferences makes both
     * dialogs non-cancelable, so the screen stays blocked until the worker's message arrives.
     */
    ProgressDialog searchingDialog;
    /**
     * Shown before every SearchThread start (sort switch, date navigation) and dismissed by
     * refreshHandler once the schedule rows are rebuilt.
     */
    ProgressDialog refreshingDialog;
    MyHorizontalScrollView tabScrollView;
    /**
     * Tab scroll arrows. These fields are public; in this class only their images (by theme, in
     * loadIcons) and the right and down arrows' visibility (updateLayoutForCategory) change.
     */
    public ImageView tabLeftArrow;
    public ImageView tabRightArrow;
    public ImageView tabUpArrow;
    public ImageView tabDownArrow;
    ImageView extendCategoryIcon;
    View dividerScheduleObjective;
    View dividerObjectiveValue;
    View dividerValueMemo;
    View dividerMemoAnniversary;
    View dividerAnniversaryDummy;
    View verticalDividerScheduleObjective;
    View verticalDividerObjectiveValue;
    View verticalDividerValueMemo;
    /**
     * Colour of the underlined location text of a schedule row while it is unchecked.
     */
    int locationColor;
    /**
     * Drawable resource ids picked by theme in loadIcons. createResultRow builds mutated inset
     * drawables from them for the inline summary icons and also uses them for the detail row
     * icons.
     */
    int memoIconRes;
    int syncIconRes;
    int reminderIconRes;
    /**
     * Compound drawables of the two date navigation rows built by addDateNavigation; the light
     * theme tints both.
     */
    Drawable arrowUpIcon;
    Drawable arrowDownIcon;
    Drawable shortcutIcon;
    String memoImgHtml;
    String syncImgHtml;
    String reminderImgHtml;
    String memoCheckedImgHtml;
    String syncCheckedImgHtml;
    String reminderCheckedImgHtml;
    /**
     * Built the first time searchOrAskFirst finds calendar access missing and reused after that.
     * onResume dismisses it and searches once the permission has been granted.
     */
    com.rey.material.app.DialogFragment permissionDialog;
    /**
     * Display density read in loadPreferences. Every dp size of the code-built views is multiplied
     * by it and cast to int, which truncates: 6 dp at density 2.625 gives 15 px.
     */
    private float density;
    /**
     * Formats dates, times, recurrences and reminder offsets, converts dates to Julian days and
     * supplies priority colours. onCreate creates it before anything else.
     */
    DateTextFormatter calendarHelper;
    AnimationHelper animationHelper;
    EventColorResolver eventColorResolver;
    ThemeColors themeColors;
    LayoutInflater inflater;
    ArrayList<Integer> spareIds;
    ArrayList<Integer> spareIndexes;
    /**
     * Schedule entries of the last searchKeyword call, refilled from scratch on each call and read
     * by renderResults. searchKeyword is synchronized, so two worker threads cannot interleave
     * their writes to it.
     */
    ArrayList<SearchResult> results = new ArrayList<>();
    /**
     * The result returned to the main screen: the needToRefresh* flags of the lists this screen changed.
     */
    Intent resultIntent = new Intent();
    /**
     * true means the next add...Rows call fills the main container (objectiveContainer and the
     * like); false means the Alt one. refreshViews and the refresh...List methods attach the
     * container just filled, empty its twin and flip the flag. The same rule holds for the value,
     * memo and anniversary flags below.
     */
    boolean objectivePrimary = true;
    boolean valuePrimary = true;
    boolean memoPrimary = true;
    boolean anniversaryPrimary = true;
    boolean useGoogleCalendarColor = false;
    /**
     * Cursor position saved when the voice button is tapped; onActivityResult inserts the
     * recognized text there.
     */
    int voiceInsertPosition = 0;
    /**
     * Category chosen in the popup: 11 schedule, 12 objective, 13 value, 14 memo, 15 anniversary,
     * 16 all. Stays 16 when the settings table has no row; otherwise loadPreferences loads the
     * saved value.
     */
    int searchCategory = 16;
    String keyword = "";
    /**
     * Category of the last search actually run, copied from searchCategory by updateCounts; -1
     * before any search. Layout and refresh code reads this one, so picking another category in
     * the popup does not change results already shown.
     */
    int searchedCategory = -1;
    /**
     * Number of checked memo rows in the current list. When it is above one and the memo being
     * deleted is checked, the delete dialog also offers to delete every checked memo matching the
     * keyword.
     */
    int checkedMemoCount = 0;
    int checkedObjectiveCount = 0;
    /**
     * 0 lists calendar instances inside rangeStart..rangeEnd, one entry per day, sorted and
     * grouped under date headers; 1 lists each matching event, holiday group and anniversary once,
     * with no range, sort or headers. Persisted in settings and re-read by every searchKeyword
     * call.
     */
    int scheduleSortWay = 0;
    /**
     * Local-midnight bounds of the date-sorted search, -1 until initDateRange sets them. The
     * navigation rows from addDateNavigation move them outward by three months per tap.
     */
    long rangeStart = -1L;
    long rangeEnd = -1L;
    /**
     * Per-kind counts of the last search. They decide which tabs and scroll views are shown and
     * add up to the total in the search toast.
     */
    private int scheduleCount = 0;
    private int objectiveCount = 0;
    private int valueCount = 0;
    private int memoCount = 0;
    private int anniversaryCount = 0;
    private int spareCount = 0;
    /**
     * Set when the sort way is switched, so refreshHandler announces the new mode once;
     * refreshHandler clears it right away.
     */
    private boolean showSortToast = false;
    /**
     * Tab text colours. The light theme branch of loadIcons overwrites both, setting the selected
     * one to a dark grey.
     */
    int selectedTabTextColor = Color.parseColor("#eeeeee");
    int unselectedTabTextColor = Color.parseColor("#8d8d8d");

    // Called when a full search has finished in the background
    Handler searchHandler = new Handler() {
        // A Handler built with no Looper binds to the thread that creates it, here the thread that
        // constructs the activity, its UI thread; so these view changes run there although
        // updateCounts ran on a worker. Old views come off all five scrolls first, then
        // refreshViews attaches fresh ones and dismisses the search dialog, then refreshByCategory
        // adds the date navigation rows.
        @Override
        public void handleMessage(Message message) {
            Search.this.clearResultViews();
            Search.this.refreshViews(Search.this.scheduleCount, Search.this.objectiveCount, Search.this.valueCount,
                    Search.this.memoCount, Search.this.anniversaryCount);
            Search.this.refreshByCategory(Search.this.results.size());
            // In sort way 1 scheduleCount is taken from raw cursor sizes before holidays are
            // grouped, so this total can be larger than the number of schedule rows shown.
            Toast.makeText(Search.this,
                    Search.this.res.getString(R.string.x_results,
                            Integer.valueOf(Search.this.scheduleCount + Search.this.objectiveCount
                                    + Search.this.valueCount + Search.this.memoCount + Search.this.anniversaryCount)),
                    Toast.LENGTH_SHORT).show();
        }
    };

    // Called when the schedule list has been reloaded in the background
    private Handler refreshHandler = new Handler() {
        // Rebuilds only the schedule list; objective, value, memo and anniversary rows are left as
        // they are.
        @Override
        public void handleMessage(Message message) {
            // The container is emptied and detached first, then refilled and attached again at the
            // end, so the scroll never holds two copies of it.
            Search.this.scheduleContainer.removeAllViews();
            Search.this.scheduleScroll.removeAllViews();
            // A schedule-only search puts the sort-switch header at index 0 ahead of the rows;
            // addDateNavigation relies on that when it places the earlier-range row at index 1.
            if (Search.this.searchedCategory == 11) {
                Search.this.addCategorySwitcher(Search.this.keyword);
            }
            Search.this.renderResults(Search.this.scheduleSortWay);
            Search.this.refreshByCategory(Search.this.results.size());
            Search.this.scheduleScroll.addView(Search.this.scheduleContainer);
            // Every caller that starts a SearchThread shows this dialog first, so it is closed
            // here once the new rows are in place.
            if (Search.this.refreshingDialog.isShowing()) {
                Search.this.refreshingDialog.dismiss();
            }
            // The message names the mode just switched to, with results.size() as the count; 0 is
            // the date-sorted message and 1 the full-search one.
            if (Search.this.showSortToast) {
                Search.this.showSortToast = false;
                switch (Search.this.scheduleSortWay) {
                    case 0:
                        Toast.makeText(Search.this,
                                Search.this.res.getString(R.string.search_by_date_with_result_msg,
                                        Integer.valueOf(Search.this.results.size())), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(Search.this,
                                Search.this.res.getString(R.string.full_search_with_result_msg,
                                        Integer.valueOf(Search.this.results.size())), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sets the default range if none is set, blocks the screen with the search dialog and starts a
     * worker with fromInput true, so updateCounts takes the keyword and category from the screen.
     * searchHandler finishes the job on the UI thread.
     */
    private void startSearch() {
        initDateRange();
        searchingDialog.show();
        new ScheduleLoadThread(searchHandler, true).start();
    }

    /**
     * Shows the small icon of the chosen category; values outside 11..16 leave the current icon
     * unchanged.
     */
    private void updateCategoryIcon() {
        switch (searchCategory) {
            case 11:
                categoryIcon.setImageResource(R.drawable.summary_small);
                break;
            case 12:
                categoryIcon.setImageResource(R.drawable.safariblue_small);
                break;
            case 13:
                categoryIcon.setImageResource(R.drawable.psivory_small);
                break;
            case 14:
                categoryIcon.setImageResource(R.drawable.stickies_small);
                break;
            case 15:
                categoryIcon.setImageResource(R.drawable.image_ready_couleur_small);
                break;
            case 16:
                categoryIcon.setImageResource(R.drawable.minibooksicon_small);
                break;
            default:
                break;
        }
    }

    /**
     * Only detaches the containers from the five scrolls; the containers keep their children until
     * refreshViews or an add...Rows call replaces or empties them.
     */
    private void clearResultViews() {
        scheduleScroll.removeAllViews();
        objectiveScroll.removeAllViews();
        valueScroll.removeAllViews();
        memoScroll.removeAllViews();
        anniversaryScroll.removeAllViews();
    }

    // Default range: three months before and after today
    private void initDateRange() {
        // Today at local midnight is the starting point, so both bounds land on the start of a
        // day. Each bound is written only while it is still -1, so a range already widened through
        // the navigation rows is kept by later searches.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar.add clamps the day of the month, and the second add starts from the clamped
        // date. On 31 May the range is therefore 28 or 29 Feb to 28 or 29 Aug, not to 31 Aug.
        calendar.add(Calendar.MONTH, -3);
        if (rangeStart == -1L) {
            rangeStart = calendar.getTimeInMillis();
        }
        calendar.add(Calendar.MONTH, 6);
        if (rangeEnd == -1L) {
            rangeEnd = calendar.getTimeInMillis();
        }
    }

    /**
     * Each row gets its own ImageView, but all of them share the one shortcutIcon drawable, so the
     * light theme's tint from loadIcons shows on every row. The padding is 3 dp on the left and 7
     * dp on the right.
     */
    private ImageView createShortcutIcon() {
        ImageView shortcutButton = new ImageView(this);
        shortcutButton.setImageDrawable(shortcutIcon);
        shortcutButton.setPadding((int) (3.0F * density), 0, (int) (7.0F * density), 0);
        return shortcutButton;
    }

    /**
     * Inflates the bar shown under an expanded row. Callers rely on child 0 being the delete
     * button and child 1 the edit button. setCompoundDrawables needs bounds already set on its
     * drawables, which loadIcons provides for the shared icons.
     */
    private LinearLayout createButtonBar() {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.button_bar_for_list_view, null, false);
        CenteredIconButton deleteButton = (CenteredIconButton) layout.getChildAt(0);
        deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
        deleteButton.setCompoundDrawablePadding((int) (density * 10.0F));
        deleteButton.setText(res.getString(R.string.delete));
        deleteButton.setTextColor(themeColors.buttonTextColor);
        CenteredIconButton editButton = (CenteredIconButton) layout.getChildAt(1);
        editButton.setCompoundDrawables(editIcon, null, null, null);
        editButton.setCompoundDrawablePadding((int) (density * 10.0F));
        editButton.setText(res.getString(R.string.edit));
        editButton.setTextColor(themeColors.buttonTextColor);
        return layout;
    }

    /**
     * Each row gets a freshly inflated box. It is made non-focusable, while the row behind it is
     * clickable and focusable on its own.
     */
    private CheckBox createCheckBox() {
        CheckBox box = (CheckBox) inflater.inflate(R.layout.check_box_material, null, false);
        box.setFocusable(false);
        return box;
    }

    /**
     * Refills results for the schedule kind and returns a count. Only currentCalendar 1 adds
     * anything; with any other value, or with no settings row, the list is cleared and 0 returned.
     * Sort way 0 reads provider instances in the date range plus the app's holidays and
     * anniversaries inside that range, then sorts by sortTime. Sort way 1 reads matching events,
     * holidays grouped by country and title, and anniversaries, once each and in query order.
     */
    private synchronized int searchKeyword(String keyword) {
        results.clear();
        int count = 0;
        int currentCalendar = 0;
        Cursor settings = SettingDatabase.getInstance(this).getSettings();
        if (settings.getCount() > 0) {
            // The sort way is re-read on every call, so a switch saved by the sort toggles applies
            // to the SearchThread run that follows.
            currentCalendar = getSharedPreferences("preference", MODE_PRIVATE).getInt("currentCalendar", 0);
            scheduleSortWay = settings.getInt(settings.getColumnIndexOrThrow("searchScheduleSortWay"));
        }
        settings.close();
        // Makes sure both bounds exist before the date-sorted branch converts them to Julian days
        // and date strings.
        if (scheduleSortWay == 0 && (rangeStart == -1L || rangeEnd == -1L)) {
            initDateRange();
        }
        switch (currentCalendar) {
            case 1:
                switch (scheduleSortWay) {
                    case 0: {
                        ContentResolver contentResolver = getContentResolver();
                        String[] projection = {"_id", "event_id", "calendar_id", "title", "startDay", "endDay",
                                "begin", "end", "allDay", "eventColor", "eventColor_index"};
                        String baseUri;
                        // API level 7 (ECLAIR_MR1) uses the older provider authority; every other
                        // level uses com.android.calendar.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
                            baseUri = "content://calendar";
                        } else {
                            baseUri = "content://com.android.calendar";
                        }
                        // The instances-by-day path takes a start and an end Julian day appended
                        // as two path segments; events and reminders are later looked up
                        // separately for each entry.
                        Uri.Builder builder = Uri.parse(baseUri + "/instances/whenbyday").buildUpon();
                        Uri eventsUri = Uri.parse(baseUri + "/events").buildUpon().build();
                        Uri remindersUri = Uri.parse(baseUri + "/reminders").buildUpon().build();
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.setTimeInMillis(rangeStart);
                        // Calendar months are zero-based, hence the + 1 before the Julian day
                        // conversion.
                        ContentUris.appendId(builder, calendarHelper.toJulianDayNumber(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH)));
                        calendar.setTimeInMillis(rangeEnd);
                        ContentUris.appendId(builder, calendarHelper.toJulianDayNumber(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH)));
                        // The selection drops one fixed placeholder title, keeps only calendars
                        // chosen by loadCalendarSelection and matches the keyword as a LIKE
                        // substring. The keyword is bound as an argument, so quotes in it stay
                        // text. An empty keyword gives "%%", which matches every non-null title.
                        Cursor instances = contentResolver.query(builder.build(), projection,
                                "title != 'Fake event to work around a calendar issue.' and ("
                                        + BaseCalendarActivity.Companion.loadCalendarSelection(this) + ") and title like ?",
                                new String[]{"%" + keyword + "%"}, "begin ASC");
                        // The same bounds formatted as dash dates query the app's holiday and
                        // anniversary tables, so all three sources cover one range.
                        calendar.setTimeInMillis(rangeStart);
                        String startDate = calendarHelper.formatDashDateCalendar(calendar);
                        calendar.setTimeInMillis(rangeEnd);
                        String endDate = calendarHelper.formatDashDateCalendar(calendar);
                        Cursor holidays = CalendarDatabase.Companion.getInstance(this).searchHolidays(startDate, endDate, keyword);
                        Cursor anniversaries = CalendarDatabase.Companion.getInstance(this)
                                .queryInstances(startDate, endDate, keyword, this);
                        // Holiday entries keep sortTime at the date's local midnight, which puts
                        // them ahead of anniversaries (+1 ms) and calendar entries (+3 ms or more)
                        // of the same day. Their instance id is -1 and accessLevel -1, and the
                        // rank comes from holidayTypeCode.
                        if (holidays.getCount() > 0) {
                            do {
                                String rank = holidayTypeCode(holidays.getInt(holidays.getColumnIndexOrThrow("holidayType")));
                                results.add(new SearchResult(holidays.getInt(holidays.getColumnIndexOrThrow("id")), -1,
                                        holidays.getString(holidays.getColumnIndexOrThrow("title")), rank,
                                        calendarHelper.holidayTypeName(rank), null, null, null, null, currentCalendar,
                                        holidays.getString(holidays.getColumnIndexOrThrow("date")),
                                        parseDateMillis(holidays.getString(holidays.getColumnIndexOrThrow("date"))),
                                        -1L, -1L, 1, -1, 0));
                            } while (holidays.moveToNext());
                        }
                        holidays.close();
                        // Rank "S" marks anniversary entries: editing them opens the anniversary
                        // editor and checking them writes to the anniversary check list. beginTime
                        // is the date's midnight and sortTime one millisecond after it.
                        if (anniversaries.getCount() > 0) {
                            do {
                                results.add(new SearchResult(
                                        anniversaries.getInt(anniversaries.getColumnIndexOrThrow("anniversaryId")), -1,
                                        anniversaries.getString(anniversaries.getColumnIndexOrThrow("title")), "S",
                                        res.getString(R.string.anniversary),
                                        anniversaries.getString(anniversaries.getColumnIndexOrThrow("repeatText")),
                                        anniversaries.getString(anniversaries.getColumnIndexOrThrow("alarmText")), null,
                                        null, currentCalendar,
                                        anniversaries.getString(anniversaries.getColumnIndexOrThrow("date")),
                                        parseDateMillis(anniversaries.getString(anniversaries.getColumnIndexOrThrow("date"))) + 1L,
                                        parseDateMillis(anniversaries.getString(anniversaries.getColumnIndexOrThrow("date"))),
                                        -1L, 1, -1, 0));
                            } while (anniversaries.moveToNext());
                        }
                        anniversaries.close();
                        // day walks through the days of one instance; lastDay holds the day on
                        // which the walk stops.
                        Calendar day = Calendar.getInstance();
                        Calendar lastDay = Calendar.getInstance();
                        if (instances != null && instances.getCount() > 0) {
                            instances.moveToFirst();
                            do {
                                day.setTimeInMillis(instances.getLong(instances.getColumnIndexOrThrow("begin")));
                                // startDay and endDay are Julian day numbers, so unequal values
                                // mean the instance covers more than one day and gets one entry
                                // per covered day.
                                if (instances.getLong(instances.getColumnIndexOrThrow("startDay"))
                                        != instances.getLong(instances.getColumnIndexOrThrow("endDay"))) {
                                    lastDay.setTimeInMillis(instances.getLong(instances.getColumnIndexOrThrow("end")));
                                    // An all-day instance's end is viewed in GMT and moved back
                                    // one day, so lastDay names the last day the instance covers
                                    // rather than the day after it; timed instances keep their end
                                    // in the default zone.
                                    if (instances.getInt(instances.getColumnIndexOrThrow("allDay")) == 1) {
                                        lastDay.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        lastDay.add(Calendar.DAY_OF_MONTH, -1);
                                    } else {
                                        lastDay.setTimeZone(TimeZone.getDefault());
                                    }
                                    // A multi-day event gets one entry per day inside the range
                                    while (true) {
                                        // Days before rangeStart are skipped one day at a time,
                                        // keeping begin's time of day, until the walk enters the
                                        // range.
                                        if (day.getTimeInMillis() < rangeStart) {
                                            day.add(Calendar.DAY_OF_MONTH, 1);
                                            continue;
                                        }
                                        // rangeEnd is the midnight that starts the last day of the
                                        // range, so adding 86400000 ms (one day) still lets
                                        // entries dated on that day through.
                                        if (day.getTimeInMillis() >= rangeEnd + 86400000L) {
                                            break;
                                        }
                                        // Within a day, all-day entries sort at +3 ms and timed
                                        // ones at +4 ms. On the first day, day still holds begin,
                                        // so a timed entry sorts by its start time; for example a
                                        // 09:00 start sorts at 09:00 plus 4 ms.
                                        long sortTime = instances.getInt(instances.getColumnIndexOrThrow("allDay")) == 1
                                                ? day.getTimeInMillis() + 3L
                                                : day.getTimeInMillis() + 4L;
                                        // The time text describes the whole instance and is the
                                        // same on every day's entry.
                                        String timeText = calendarHelper.formatTimeRange(
                                                instances.getLong(instances.getColumnIndexOrThrow("begin")),
                                                instances.getLong(instances.getColumnIndexOrThrow("end")),
                                                instances.getInt(instances.getColumnIndexOrThrow("allDay")));
                                        int eventId = instances.getInt(instances.getColumnIndexOrThrow("event_id"));
                                        int calendarId = instances.getInt(instances.getColumnIndexOrThrow("calendar_id"));
                                        // Each covered day becomes a separate SearchResult with
                                        // the same instance id, so checking one day's row also
                                        // checks the rows of the other days.
                                        addEventWithDetails(eventId, instances.getInt(instances.getColumnIndexOrThrow("_id")),
                                                instances.getString(instances.getColumnIndexOrThrow("title")), null,
                                                timeText, currentCalendar, eventId, eventsUri, remindersUri,
                                                calendarHelper.formatDashDateCalendar(day), sortTime,
                                                instances.getLong(instances.getColumnIndexOrThrow("begin")),
                                                instances.getLong(instances.getColumnIndexOrThrow("end")),
                                                queryAccessLevel(calendarId),
                                                eventColorResolver.resolveColor(calendarId, eventId,
                                                        instances.getInt(instances.getColumnIndexOrThrow("eventColor")),
                                                        instances.getInt(instances.getColumnIndexOrThrow("eventColor_index"))));
                                        // Days are compared as date strings rather than millis
                                        // because day and lastDay hold different times of day.
                                        if (calendarHelper.formatDashDateCalendar(day).compareTo(calendarHelper.formatDashDateCalendar(lastDay)) == 0) {
                                            break;
                                        }
                                        // Later days restart at local midnight plus 2 ms, so their
                                        // keys become midnight +5 (all-day) or +6 (timed): after
                                        // that day's holidays and anniversaries and before events
                                        // starting later that day.
                                        day.add(Calendar.DAY_OF_MONTH, 1);
                                        day.set(Calendar.HOUR_OF_DAY, 0);
                                        day.set(Calendar.MINUTE, 0);
                                        day.set(Calendar.SECOND, 0);
                                        day.set(Calendar.MILLISECOND, 2);
                                    }
                                } else {
                                    // A single-day instance adds exactly one entry, dated by the
                                    // day of its begin time, with the same +3 or +4 ms ranking.
                                    long sortTime = instances.getInt(instances.getColumnIndexOrThrow("allDay")) == 1
                                            ? day.getTimeInMillis() + 3L : day.getTimeInMillis() + 4L;
                                    String timeText = calendarHelper.formatTimeRange(
                                            instances.getLong(instances.getColumnIndexOrThrow("begin")),
                                            instances.getLong(instances.getColumnIndexOrThrow("end")),
                                            instances.getInt(instances.getColumnIndexOrThrow("allDay")));
                                    int eventId = instances.getInt(instances.getColumnIndexOrThrow("event_id"));
                                    int calendarId = instances.getInt(instances.getColumnIndexOrThrow("calendar_id"));
                                    addEventWithDetails(eventId, instances.getInt(instances.getColumnIndexOrThrow("_id")),
                                            instances.getString(instances.getColumnIndexOrThrow("title")), null, timeText,
                                            currentCalendar, eventId, eventsUri, remindersUri,
                                            calendarHelper.formatDashDateCalendar(day), sortTime,
                                            instances.getLong(instances.getColumnIndexOrThrow("begin")),
                                            instances.getLong(instances.getColumnIndexOrThrow("end")),
                                            queryAccessLevel(calendarId),
                                            eventColorResolver.resolveColor(calendarId, eventId,
                                                    instances.getInt(instances.getColumnIndexOrThrow("eventColor")),
                                                    instances.getInt(instances.getColumnIndexOrThrow("eventColor_index"))));
                                }
                            } while (instances.moveToNext());
                        }
                        if (instances != null) {
                            instances.close();
                        }
                        // Only this branch sorts. With no entries right is -1, so sortResults
                        // returns at once.
                        sortResults(0, results.size() - 1);
                        count = results.size();
                        Log.d("searchResult", "======================================================");
                        for (int i = 0; i < results.size(); i++) {
                            Log.d("searchResult", results.get(i).title + " \t" + results.get(i).sortTime + "\t"
                                    + results.get(i).rank);
                        }
                        return count;
                    }
                    case 1: {
                        // Full-search mode: no date range. Holidays are matched by title,
                        // anniversaries through AnniversaryList, and events from the events table.
                        Cursor holidays = CalendarDatabase.Companion.getInstance(this).queryHolidaysByTitle(keyword);
                        AnniversaryList anniversaryItems = new AnniversaryList(this);
                        anniversaryItems.load(keyword);
                        ContentResolver resolver = getContentResolver();
                        String[] projection = {"_id", "calendar_id", "title", "eventLocation", "description",
                                "eventStatus", "selfAttendeeStatus", "dtstart", "dtend", "eventTimezone", "duration",
                                "allDay", "hasAlarm", "rrule", "originalInstanceTime", "originalAllDay", "lastDate",
                                "organizer", "deleted", "accessLevel", "eventColor", "eventColor_index"};
                        String baseUri;
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
                            baseUri = "content://calendar";
                        } else {
                            baseUri = "content://com.android.calendar";
                        }
                        Uri eventsUri = Uri.parse(baseUri + "/events").buildUpon().build();
                        Uri remindersUri = Uri.parse(baseUri + "/reminders").buildUpon().build();
                        // Besides the same title and calendar filters, this skips events whose
                        // status is 2 and events flagged deleted, and orders by dtstart.
                        Cursor events = resolver.query(eventsUri, projection,
                                "title != 'Fake event to work around a calendar issue.' and ("
                                        + BaseCalendarActivity.Companion.loadCalendarSelection(this)
                                        + ") and title like ? and (eventStatus is null or eventStatus != 2) and deleted != 1",
                                new String[]{"%" + keyword + "%"}, "dtstart ASC");
                        // The count is added up from raw cursor sizes before holidays are grouped,
                        // so it can exceed the number of entries actually added.
                        count = holidays.getCount() + anniversaryItems.ids.size()
                                + (events != null ? events.getCount() : 0);
                        if (holidays.getCount() > 0) {
                            ArrayList<HolidayGroup> holidayGroups = new ArrayList<>();
                            ArrayList<String> dates = new ArrayList<>();
                            // Holidays with the same country and title are grouped together
                            do {
                                int id = holidays.getInt(holidays.getColumnIndexOrThrow("id"));
                                String date = holidays.getString(holidays.getColumnIndexOrThrow("date"));
                                // date is "yyyy-MM-dd"; substring(5) keeps "MM-dd", the part
                                // compared across years below.
                                String monthDay = date.substring(5);
                                String type = holidayTypeCode(holidays.getInt(holidays.getColumnIndexOrThrow("holidayType")));
                                String title = holidays.getString(holidays.getColumnIndexOrThrow("title"));
                                int countryId = holidays.getInt(holidays.getColumnIndexOrThrow("holidayCountryId"));
                                // Linear scan of the groups: the date joins the first group with
                                // the same country id and title; on reaching the last group
                                // without a match, a new group is appended seeded with a copy of
                                // the scratch list. For example, one holiday title found in three
                                // different years gives one group with three dates.
                                if (holidayGroups.size() != 0) {
                                    for (int i = 0; i < holidayGroups.size(); i++) {
                                        if (holidayGroups.get(i).countryId == countryId
                                                && holidayGroups.get(i).title.equals(title)) {
                                            holidayGroups.get(i).dates.add(date);
                                            break;
                                        }
                                        if (i == holidayGroups.size() - 1) {
                                            dates.add(date);
                                            holidayGroups.add(new HolidayGroup(id, countryId, title, type, monthDay,
                                                    (ArrayList<String>) dates.clone()));
                                            break;
                                        }
                                    }
                                } else {
                                    dates.add(date);
                                    holidayGroups.add(new HolidayGroup(id, countryId, title, type, monthDay,
                                            (ArrayList<String>) dates.clone()));
                                }
                                // dates is only scratch space. Cloning it into each new group and
                                // clearing it here keeps the groups from sharing one list.
                                dates.clear();
                            } while (holidays.moveToNext());
                            // differs becomes 1 as soon as any date's month-day differs from the
                            // first date's. If every date shares one month-day, the subtitle is
                            // the type name plus that month and day (formatHolidayRange);
                            // otherwise each date is listed by formatGroupedDates.
                            for (int i = 0; i < holidayGroups.size(); i++) {
                                int differs = 0;
                                for (int j = 0; j < holidayGroups.get(i).dates.size(); j++) {
                                    if (!holidayGroups.get(i).dates.get(j).substring(5)
                                            .equals(holidayGroups.get(i).dates.get(0).substring(5))) {
                                        differs = 1;
                                        break;
                                    }
                                }
                                String subtitle = differs != 0
                                        ? formatGroupedDates(holidayGroups.get(i).rank, holidayGroups.get(i).dates)
                                        : formatHolidayRange(holidayGroups.get(i).rank, holidayGroups.get(i).monthDay);
                                // Grouped holiday entries carry no date or times (date null,
                                // sortTime -1), which is why the shortcut looks the holiday's date
                                // up by id.
                                results.add(new SearchResult(holidayGroups.get(i).id, -1, holidayGroups.get(i).title,
                                        holidayGroups.get(i).rank, subtitle, null, null, null, null, currentCalendar,
                                        null, -1L, -1L, -1L, 1, -1, 0));
                            }
                        }
                        holidays.close();
                        // ids and items of AnniversaryList are parallel lists indexed together;
                        // each entry shows the item's summary under its title.
                        if (anniversaryItems.ids.size() > 0) {
                            for (int i = 0; i < anniversaryItems.ids.size(); i++) {
                                results.add(new SearchResult(anniversaryItems.ids.get(i).intValue(), -1,
                                        anniversaryItems.items.get(i).title, "S", anniversaryItems.items.get(i).summary,
                                        null, null, null, null, currentCalendar, null, -1L, -1L, -1L, 1, -1, 0));
                            }
                        }
                        if (events != null && events.getCount() > 0) {
                            events.moveToFirst();
                            do {
                                // dtend may be null; end then stays -1 for formatEventRange, which
                                // also receives the duration column, and the entry stores begin as
                                // its end time.
                                long begin = events.getLong(events.getColumnIndexOrThrow("dtstart"));
                                long end;
                                if (events.getString(events.getColumnIndexOrThrow("dtend")) != null) {
                                    end = events.getLong(events.getColumnIndexOrThrow("dtend"));
                                } else {
                                    end = -1L;
                                }
                                String rrule = events.getString(events.getColumnIndexOrThrow("rrule"));
                                String timeText = calendarHelper.formatEventRange(begin, end,
                                        events.getInt(events.getColumnIndexOrThrow("allDay")),
                                        events.getString(events.getColumnIndexOrThrow("duration")));
                                int eventId = events.getInt(events.getColumnIndexOrThrow("_id"));
                                int calendarId = events.getInt(events.getColumnIndexOrThrow("calendar_id"));
                                addGoogleEvent(eventId, events.getString(events.getColumnIndexOrThrow("title")), null,
                                        timeText, density, currentCalendar, rrule,
                                        events.getString(events.getColumnIndexOrThrow("eventLocation")),
                                        events.getString(events.getColumnIndexOrThrow("description")), begin,
                                        end == -1L ? begin : end, remindersUri, queryAccessLevel(calendarId),
                                        eventColorResolver.resolveColor(calendarId, eventId,
                                                events.getInt(events.getColumnIndexOrThrow("eventColor")),
                                                events.getInt(events.getColumnIndexOrThrow("eventColor_index"))));
                            } while (events.moveToNext());
                        }
                        if (events != null) {
                            events.close();
                        }
                        return count;
                    }
                    default:
                        return count;
                }
            default:
                break;
        }
        return count;
    }

    /**
     * Builds one schedule row and appends it, followed by a one-pixel divider, to
     * scheduleContainer, then returns that container. The row holds a content line (rank letter,
     * text column, then for sort way 0 a check box and shortcut icon, then the hidden id view
     * last), a spacer, the edit and delete bar and another spacer. Each listener closes over this
     * row's own views and arguments; only the check box also touches other rows.
     */
    private LinearLayout createResultRow(int id, int instanceId, String title, String rank, String timeText,
            String repeatText, String alarmText, String location, String description, int currentCalendar,
            String date, long beginTime, long endTime, int accessLevel, int color) {
        LinearLayout rowLayout = new LinearLayout(this);
        LinearLayout contentLayout = new LinearLayout(this);
        LinearLayout textColumn = new LinearLayout(this);
        LinearLayout descriptionRow = new LinearLayout(this);
        LinearLayout repeatRow = new LinearLayout(this);
        LinearLayout alarmRow = new LinearLayout(this);
        LinearLayout buttonBar = createButtonBar();
        TextView locationText = new TextView(this);
        TextView rankText = new TextView(this);
        TextView titleText = new TextView(this);
        TextView fullTitleText = new TextView(this);
        TextView detailText = new TextView(this);
        TextView descriptionLabel = new TextView(this);
        TextView repeatLabel = new TextView(this);
        TextView alarmLabel = new TextView(this);
        ImageView descriptionIcon = new ImageView(this);
        ImageView repeatIcon = new ImageView(this);
        ImageView alarmIcon = new ImageView(this);
        ImageView divider = new ImageView(this);
        View separatorTop = new View(this);
        View separatorBottom = new View(this);
        // Each row gets mutated copies of the three summary icons, so colour filters applied when
        // this row is checked do not tint other rows' icons. The negative top and positive bottom
        // inset move each icon up by the density value in pixels.
        InsetDrawable memoInset = new InsetDrawable(res.getDrawable(memoIconRes).mutate(), 0,
                -(int) res.getDisplayMetrics().density, 0, (int) res.getDisplayMetrics().density);
        memoInset.setBounds(0, 0, memoInset.getIntrinsicWidth(), memoInset.getIntrinsicHeight());
        InsetDrawable syncInset = new InsetDrawable(res.getDrawable(syncIconRes).mutate(), 0,
                -(int) res.getDisplayMetrics().density, 0, (int) res.getDisplayMetrics().density);
        syncInset.setBounds(0, 0, syncInset.getIntrinsicWidth(), syncInset.getIntrinsicHeight());
        InsetDrawable reminderInset = new InsetDrawable(res.getDrawable(reminderIconRes).mutate(), 0,
                -(int) res.getDisplayMetrics().density, 0, (int) res.getDisplayMetrics().density);
        reminderInset.setBounds(0, 0, reminderInset.getIntrinsicWidth(), reminderInset.getIntrinsicHeight());
        InsetDrawable dummyInset = new InsetDrawable(res.getDrawable(R.drawable.ic_popup_dummy).mutate(), 0,
                -(int) res.getDisplayMetrics().density, 0, (int) res.getDisplayMetrics().density);
        dummyInset.setBounds(0, 0, dummyInset.getIntrinsicWidth(), dummyInset.getIntrinsicHeight());
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rowLayout.setClickable(true);
        rowLayout.setFocusable(true);
        rowLayout.setPadding(0, (int) (6.0F * density), (int) (6.0F * density), 0);
        rowLayout.setBackgroundResource(android.R.drawable.list_selector_background);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setClickable(false);
        contentLayout.setFocusable(false);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        textColumn.setClickable(false);
        textColumn.setFocusable(false);
        // The location line is set up only when a location exists, and is added to the text column
        // only then.
        if (location != null && !location.equals("")) {
            locationText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            locationText.setText(Html.fromHtml("<u>" + location + "</u>"));
            locationText.setTextColor(locationColor);
            locationText.setTextSize(15.0F);
            locationText.setGravity(Gravity.CENTER_VERTICAL);
        }
        // A fixed 42 dp column keeps titles aligned whichever rank letter, or none, is shown.
        rankText.setWidth((int) (42.0F * density));
        rankText.setTextSize(30.0F);
        rankText.setClickable(false);
        rankText.setFocusable(false);
        rankText.setGravity(Gravity.CENTER);
        titleText.setTextSize(17.0F);
        titleText.setTextColor(textColor);
        titleText.setClickable(false);
        titleText.setFocusable(false);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // The normal and dark map icons are swapped by the row's checked state in the colour setup
        // below.
        Drawable mapIcon = res.getDrawable(R.drawable.map_app);
        mapIcon.setBounds(0, 0, mapIcon.getIntrinsicWidth(), mapIcon.getIntrinsicHeight());
        Drawable mapIconDark = res.getDrawable(R.drawable.map_app_dark);
        mapIconDark.setBounds(0, 0, mapIconDark.getIntrinsicWidth(), mapIconDark.getIntrinsicHeight());
        separatorTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * density)));
        separatorBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * density)));
        if (currentCalendar == 1) {
            // A rank marker such as "[A][!]" or "[A][!/C]" at the end of the title sets the rank
            if (title != null && !title.equals("")
                    && (rank == null || rank != null && !rank.equals("V") && !rank.equals("S") && !rank.equals("N"))) {
                char[] chars = title.toCharArray();
                // Only titles ending in ']' are parsed. The length guard before each substring
                // keeps the start index non-negative: "[!/C]" needs more than 7 characters before
                // a marker is read, and "[!]" needs more than 5.
                if (chars[chars.length - 1] == ']' && chars.length > 1) {
                    // Example: "Report[C][!/C]" (14 characters) reads the three characters before
                    // "[!/C]", which are "[C]", so rank becomes C. When that slot holds no letter
                    // marker, the slot one character further left is tried, and failing both the
                    // rank is A. split then keeps only the text before the first "[", leaving
                    // "Report"; a bracket earlier in a title also cuts it there.
                    if (title.length() > 4
                            && title.substring(title.toCharArray().length - 5, title.toCharArray().length).equals("[!/C]")) {
                        if (title.length() > 7) {
                            String marker = title.substring(title.toCharArray().length - 8, title.toCharArray().length - 5);
                            if (marker.equals("[A]")) {
                                rank = "A";
                            } else if (marker.equals("[B]")) {
                                rank = "B";
                            } else if (marker.equals("[C]")) {
                                rank = "C";
                            } else if (marker.equals("[D]")) {
                                rank = "D";
                            } else if (marker.equals("[E]")) {
                                rank = "E";
                            } else if (title.length() > 8) {
                                String innerMarker = title.substring(title.toCharArray().length - 9,
                                        title.toCharArray().length - 6);
                                if (innerMarker.equals("[A]")) {
                                    rank = "A";
                                } else if (innerMarker.equals("[B]")) {
                                    rank = "B";
                                } else if (innerMarker.equals("[C]")) {
                                    rank = "C";
                                } else if (innerMarker.equals("[D]")) {
                                    rank = "D";
                                } else if (innerMarker.equals("[E]")) {
                                    rank = "E";
                                } else {
                                    rank = "A";
                                }
                            }
                        } else {
                            rank = "A";
                        }
                        title = title.split("\\[")[0];
                    } else if (title.length() > 2
                            && title.substring(title.toCharArray().length - 3, title.toCharArray().length).equals("[!]")) {
                        if (title.length() > 5) {
                            String marker = title.substring(title.toCharArray().length - 6, title.toCharArray().length - 3);
                            if (marker.equals("[A]")) {
                                rank = "A";
                            } else if (marker.equals("[B]")) {
                                rank = "B";
                            } else if (marker.equals("[C]")) {
                                rank = "C";
                            } else if (marker.equals("[D]")) {
                                rank = "D";
                            } else if (marker.equals("[E]")) {
                                rank = "E";
                            } else if (title.length() > 6) {
                                String innerMarker = title.substring(title.toCharArray().length - 7,
                                        title.toCharArray().length - 4);
                                if (innerMarker.equals("[A]")) {
                                    rank = "A";
                                } else if (innerMarker.equals("[B]")) {
                                    rank = "B";
                                } else if (innerMarker.equals("[C]")) {
                                    rank = "C";
                                } else if (innerMarker.equals("[D]")) {
                                    rank = "D";
                                } else if (innerMarker.equals("[E]")) {
                                    rank = "E";
                                } else {
                                    rank = "A";
                                }
                            }
                        } else {
                            rank = "A";
                        }
                        title = title.split("\\[")[0];
                    }
                }
            }
            // Rows without a marker get an empty rank, which shows no letter and no priority
            // colour.
            if (rank == null) {
                rank = "";
            }
        }
        CheckBox box = createCheckBox();
        // Empty, null and single-space titles show the localized no-title placeholder.
        if (title == null || title.equals("") || title.equals(" ")) {
            title = res.getString(R.string.no_title_with_parentheses);
        }
        rankText.setText(rank);
        // Holiday ranks V, R and N hide the rank letter and remove the check box from the layout;
        // a letter rank is coloured by priority and its box is made visible.
        if (!rank.equals("V") && !rank.equals("R") && !rank.equals("N")) {
            if (!rank.equals("")) {
                rankText.setTextColor(calendarHelper.priorityColor(rank));
                box.setVisibility(View.VISIBLE);
            }
        } else {
            rankText.setVisibility(View.INVISIBLE);
            box.setVisibility(View.GONE);
        }
        applyCheckTint(box, color);
        titleText.setTextColor(Color.parseColor("#ff3535"));
        if (rank.equals("V")) {
            titleText.setText(Html.fromHtml("<font color='#ff3535'>" + title + "</font>"));
        } else {
            titleText.setText(title);
        }
        fullTitleText.setTextColor(Color.parseColor("#ff3535"));
        if (rank.equals("V")) {
            fullTitleText.setText(Html.fromHtml("<font color='#ff3535'>" + title + "</font>"));
        } else {
            fullTitleText.setText(title);
        }
        fullTitleText.setTextSize(17.0F);
        fullTitleText.setTextColor(textColor);
        fullTitleText.setClickable(false);
        fullTitleText.setFocusable(false);
        fullTitleText.setVisibility(View.GONE);
        if (description != null && !description.equals("")) {
            descriptionRow.setOrientation(LinearLayout.HORIZONTAL);
            descriptionRow.setVisibility(View.GONE);
            descriptionIcon.setPadding(0, (int) (2.5F * density), 0, 0);
            descriptionLabel.setText(description);
            descriptionLabel.setClickable(false);
            descriptionLabel.setFocusable(false);
        }
        if (repeatText != null && !repeatText.equals("")) {
            repeatRow.setOrientation(LinearLayout.HORIZONTAL);
            repeatRow.setVisibility(View.GONE);
            repeatIcon.setPadding(0, (int) (2.5F * density), 0, 0);
            repeatLabel.setText(repeatText);
            repeatLabel.setClickable(false);
            repeatLabel.setFocusable(false);
        }
        if (alarmText != null && !alarmText.equals("")) {
            alarmRow.setOrientation(LinearLayout.HORIZONTAL);
            alarmRow.setVisibility(View.GONE);
            alarmIcon.setPadding(0, (int) (2.5F * density), 0, 0);
            alarmLabel.setText(alarmText);
            alarmLabel.setClickable(false);
            alarmLabel.setFocusable(false);
        }
        detailText.setClickable(false);
        detailText.setFocusable(false);
        // Animates the row between its normal and checked colours. Views currently on screen are
        // animated while their hidden twins are set directly: title against full title, and the
        // detail rows, which show only with the button bar. That way both twins already have the
        // right colour when the row is toggled.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    Search.this.animationHelper.animateTextColor(rankText,
                            Search.this.calendarHelper.priorityColor(rankText.getText().toString()),
                            Search.this.checkedTextColor);
                    if (buttonBar.getVisibility() == View.VISIBLE) {
                        Search.this.animationHelper.animateTextColor(fullTitleText, Search.this.textColor,
                                Search.this.checkedTextColor);
                        titleText.setTextColor(Search.this.checkedTextColor);
                    } else {
                        Search.this.animationHelper.animateTextColor(titleText, Search.this.textColor,
                                Search.this.checkedTextColor);
                        fullTitleText.setTextColor(Search.this.checkedTextColor);
                    }
                    if (location != null && !location.equals("")) {
                        Search.this.animationHelper.animateDrawableAndTextColor(Search.this.locationColor,
                                Search.this.checkedTextColor, Search.this.locationColor, Search.this.checkedTextColor, locationText, mapIcon);
                    }
                    if (buttonBar.getVisibility() == View.VISIBLE) {
                        Search.this.animationHelper.animateTextColor(descriptionLabel, Search.this.detailTextColor,
                                Search.this.checkedTextColor);
                        Search.this.animationHelper.animateTextColor(repeatLabel, Search.this.detailTextColor,
                                Search.this.checkedTextColor);
                        Search.this.animationHelper.animateTextColor(alarmLabel, Search.this.detailTextColor,
                                Search.this.checkedTextColor);
                        Search.this.animationHelper.animateImageTint(descriptionIcon, Search.this.textColor,
                                Search.this.checkedTextColor);
                        Search.this.animationHelper.animateImageTint(repeatIcon, Search.this.textColor,
                                Search.this.checkedTextColor);
                        Search.this.animationHelper.animateImageTint(alarmIcon, Search.this.textColor,
                                Search.this.checkedTextColor);
                    } else {
                        descriptionLabel.setTextColor(Search.this.checkedTextColor);
                        repeatLabel.setTextColor(Search.this.checkedTextColor);
                        alarmLabel.setTextColor(Search.this.checkedTextColor);
                        descriptionIcon.setColorFilter(Search.this.checkedTextColor, PorterDuff.Mode.SRC_ATOP);
                        repeatIcon.setColorFilter(Search.this.checkedTextColor, PorterDuff.Mode.SRC_ATOP);
                        alarmIcon.setColorFilter(Search.this.checkedTextColor, PorterDuff.Mode.SRC_ATOP);
                    }
                    // The time and summary text and its three inline icons animate together,
                    // between subTextColor and textColor for text and icons respectively.
                    Search.this.animationHelper.animateDrawableAndTextColor(Search.this.subTextColor,
                            Search.this.checkedTextColor, Search.this.textColor, Search.this.checkedTextColor,
                            detailText, memoInset, syncInset, reminderInset);
                } else {
                    Search.this.animationHelper.animateTextColor(rankText, Search.this.checkedTextColor,
                            Search.this.calendarHelper.priorityColor(rankText.getText().toString()));
                    if (buttonBar.getVisibility() == View.VISIBLE) {
                        Search.this.animationHelper.animateTextColor(fullTitleText, Search.this.checkedTextColor,
                                Search.this.textColor);
                        titleText.setTextColor(Search.this.textColor);
                    } else {
                        Search.this.animationHelper.animateTextColor(titleText, Search.this.checkedTextColor,
                                Search.this.textColor);
                        fullTitleText.setTextColor(Search.this.textColor);
                    }
                    if (location != null && !location.equals("")) {
                        Search.this.animationHelper.animateDrawableAndTextColor(Search.this.checkedTextColor,
                                Search.this.locationColor, Search.this.checkedTextColor, Search.this.locationColor, locationText, mapIcon);
                    }
                    if (buttonBar.getVisibility() == View.VISIBLE) {
                        Search.this.animationHelper.animateTextColor(descriptionLabel, Search.this.checkedTextColor,
                                Search.this.detailTextColor);
                        Search.this.animationHelper.animateTextColor(repeatLabel, Search.this.checkedTextColor,
                                Search.this.detailTextColor);
                        Search.this.animationHelper.animateTextColor(alarmLabel, Search.this.checkedTextColor,
                                Search.this.detailTextColor);
                        Search.this.animationHelper.animateImageTint(descriptionIcon, Search.this.checkedTextColor,
                                Search.this.textColor);
                        Search.this.animationHelper.animateImageTint(repeatIcon, Search.this.checkedTextColor,
                                Search.this.textColor);
                        Search.this.animationHelper.animateImageTint(alarmIcon, Search.this.checkedTextColor,
                                Search.this.textColor);
                    } else {
                        descriptionLabel.setTextColor(Search.this.detailTextColor);
                        repeatLabel.setTextColor(Search.this.detailTextColor);
                        alarmLabel.setTextColor(Search.this.detailTextColor);
                        descriptionIcon.setColorFilter(Search.this.textColor, PorterDuff.Mode.SRC_ATOP);
                        repeatIcon.setColorFilter(Search.this.textColor, PorterDuff.Mode.SRC_ATOP);
                        alarmIcon.setColorFilter(Search.this.textColor, PorterDuff.Mode.SRC_ATOP);
                    }
                    Search.this.animationHelper.animateDrawableAndTextColor(Search.this.checkedTextColor,
                            Search.this.subTextColor, Search.this.checkedTextColor, Search.this.textColor,
                            detailText, memoInset, syncInset, reminderInset);
                }
            }
        };
        // Check state is stored per event id and instance begin time, so each occurrence of a
        // repeating event keeps its own state.
        TaskCheckedListForGoogleCalendar checkedEvent = RoomDatabaseNonBackupData.Companion.getDatabase(this).getTaskCheckedListDao().findByEventAndStart(id, beginTime);
        if (checkedEvent != null && checkedEvent.getChecked() == 1) {
            // The listener is removed before the stored state is applied, so the initial check
            // runs no colour animations; the static colours set below cover that case.
            box.setOnCheckedChangeListener(null);
            box.setCheckedImmediately(true);
        }
        box.setOnCheckedChangeListener(checkedChangeListener);
        descriptionIcon.setImageResource(memoIconRes);
        repeatIcon.setImageResource(syncIconRes);
        alarmIcon.setImageResource(reminderIconRes);
        if (box.isChecked()) {
            if (!rank.equals("")) {
                rankText.setTextColor(checkedTextColor);
            }
            titleText.setTextColor(checkedTextColor);
            fullTitleText.setTextColor(checkedTextColor);
            detailText.setTextColor(checkedTextColor);
            descriptionLabel.setTextColor(checkedTextColor);
            repeatLabel.setTextColor(checkedTextColor);
            alarmLabel.setTextColor(checkedTextColor);
            locationText.setTextColor(checkedTextColor);
            locationText.setCompoundDrawables(mapIconDark, null, null, null);
            descriptionIcon.setColorFilter(checkedTextColor, PorterDuff.Mode.SRC_ATOP);
            repeatIcon.setColorFilter(checkedTextColor, PorterDuff.Mode.SRC_ATOP);
            alarmIcon.setColorFilter(checkedTextColor, PorterDuff.Mode.SRC_ATOP);
            memoInset.setColorFilter(checkedTextColor, PorterDuff.Mode.SRC_ATOP);
            syncInset.setColorFilter(checkedTextColor, PorterDuff.Mode.SRC_ATOP);
            reminderInset.setColorFilter(checkedTextColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (!rank.equals("")) {
                rankText.setTextColor(calendarHelper.priorityColor(rank));
            }
            titleText.setTextColor(textColor);
            fullTitleText.setTextColor(textColor);
            detailText.setTextColor(subTextColor);
            descriptionLabel.setTextColor(detailTextColor);
            repeatLabel.setTextColor(detailTextColor);
            alarmLabel.setTextColor(detailTextColor);
            locationText.setTextColor(locationColor);
            locationText.setCompoundDrawables(mapIcon, null, null, null);
        }
        // While collapsed, the description, repeat and alarm texts follow the time inline;
        // expanding the row moves them into separate rows (see the row click listener).
        SpannableString spanned = calendarHelper.buildTitleSpannable("", description, repeatText, alarmText, null, memoInset,
                syncInset, reminderInset, dummyInset, dummyInset);
        // timeText is HTML from the formatter, so it goes through Html.fromHtml before the summary
        // is appended.
        detailText.setText(Html.fromHtml(timeText));
        detailText.setIncludeFontPadding(false);
        detailText.append(spanned);
        // Hidden view holding the instance id; used to find rows of the same event
        TextView idText = new TextView(this);
        idText.setWidth(0);
        idText.setHeight(0);
        idText.setText(Integer.toString(instanceId));
        ImageView shortcutButton = createShortcutIcon();
        CenteredIconButton deleteButton = (CenteredIconButton) buttonBar.getChildAt(0);
        CenteredIconButton editButton = (CenteredIconButton) buttonBar.getChildAt(1);
        // Calendars reported with access level 200 get a details button in place of edit and lose
        // the delete button. queryAccessLevel also returns 200 when it finds no calendar row.
        if (accessLevel == 200) {
            Drawable detailIcon = res.getDrawable(R.drawable.detail);
            detailIcon.setBounds(0, 0, detailIcon.getIntrinsicWidth(), detailIcon.getIntrinsicHeight());
            detailIcon.setColorFilter(this.themeColors.buttonTextColor, PorterDuff.Mode.SRC_ATOP);
            editButton.setCompoundDrawables(detailIcon, null, null, null);
            editButton.setText(res.getString(R.string.details));
            deleteButton.setVisibility(View.GONE);
        }
        divider.setBackgroundColor(dividerColor);
        divider.setMinimumHeight(1);
        if (location != null && !location.equals("")) {
            locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse("geo:0,0?q=" + Uri.encode(location.toString())));
                        Search.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Search.this, "Cannot find map app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            textColumn.addView(locationText);
        }
        textColumn.addView(titleText);
        textColumn.addView(fullTitleText);
        textColumn.addView(detailText);
        if (description != null && !description.equals("")) {
            descriptionRow.addView(descriptionIcon);
            descriptionRow.addView(descriptionLabel);
            textColumn.addView(descriptionRow);
        }
        if (repeatText != null && !repeatText.equals("")) {
            repeatRow.addView(repeatIcon);
            repeatRow.addView(repeatLabel);
            textColumn.addView(repeatRow);
        }
        if (alarmText != null && !alarmText.equals("")) {
            alarmRow.addView(alarmIcon);
            alarmRow.addView(alarmLabel);
            textColumn.addView(alarmRow);
        }
        contentLayout.addView(rankText);
        contentLayout.addView(textColumn);
        // The check box and shortcut are added only when sorting by date; full-search rows show
        // neither.
        if (scheduleSortWay == 0) {
            contentLayout.addView(box);
            contentLayout.addView(shortcutButton);
        }
        // idText must stay the last child of contentLayout, because the check box listeners read
        // the last child of each row's content line to compare instance ids.
        contentLayout.addView(idText);
        rowLayout.addView(contentLayout);
        rowLayout.addView(separatorTop);
        rowLayout.addView(buttonBar);
        rowLayout.addView(separatorBottom);
        scheduleContainer.addView(rowLayout);
        scheduleContainer.addView(divider);
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holiday rows only switch between their single-line and full title; other rows
                // also toggle the button bar and the description, repeat and alarm rows.
                if (!rankText.getText().toString().equals("V") && !rankText.getText().toString().equals("R")
                        && !rankText.getText().toString().equals("N")) {
                    SpannableString summary;
                    if (buttonBar.getVisibility() == View.VISIBLE) {
                        buttonBar.setVisibility(View.GONE);
                        alarmRow.setVisibility(View.GONE);
                        repeatRow.setVisibility(View.GONE);
                        descriptionRow.setVisibility(View.GONE);
                        // Collapsing moves the icons back into the summary, so a checked row
                        // reapplies the checked tint to them first.
                        if (box.isChecked()) {
                            memoInset.setColorFilter(Search.this.checkedTextColor, PorterDuff.Mode.SRC_ATOP);
                            syncInset.setColorFilter(Search.this.checkedTextColor, PorterDuff.Mode.SRC_ATOP);
                            reminderInset.setColorFilter(Search.this.checkedTextColor, PorterDuff.Mode.SRC_ATOP);
                        }
                        summary = Search.this.calendarHelper.buildTitleSpannable("", description, repeatText, alarmText, null,
                                memoInset, syncInset, reminderInset, dummyInset, dummyInset);
                    } else {
                        buttonBar.setVisibility(View.VISIBLE);
                        // A detail row is shown only when its label has text; rows never set up
                        // keep empty labels and stay hidden.
                        if (!descriptionLabel.getText().toString().equals("")) {
                            descriptionRow.setVisibility(View.VISIBLE);
                        } else {
                            descriptionRow.setVisibility(View.GONE);
                        }
                        if (!repeatLabel.getText().toString().equals("")) {
                            repeatRow.setVisibility(View.VISIBLE);
                        } else {
                            repeatRow.setVisibility(View.GONE);
                        }
                        if (!alarmLabel.getText().toString().equals("")) {
                            alarmRow.setVisibility(View.VISIBLE);
                        } else {
                            alarmRow.setVisibility(View.GONE);
                        }
                        summary = Search.this.calendarHelper.buildTitleSpannable("", "", "", "", null, memoInset, syncInset,
                                reminderInset, dummyInset, dummyInset);
                    }
                    detailText.setText(Html.fromHtml(timeText));
                    detailText.append(summary);
                }
                if (titleText.getVisibility() == View.VISIBLE) {
                    titleText.setVisibility(View.GONE);
                    fullTitleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.VISIBLE);
                    fullTitleText.setVisibility(View.GONE);
                }
            }
        });
        // A copy is needed because rank was reassigned above, and anonymous classes can only
        // capture effectively final locals.
        String finalRank = rank;
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving, on every path, so the base activity treats this switch as a
                // move inside the app.
                BaseCalendarActivity.isNavigatingInternally = true;
                // Request code 4 (anniversary editor) and 5 (schedule editor) lead
                // onActivityResult to reload the matching lists.
                if (finalRank.equals("S")) {
                    Intent intent = new Intent(Search.this, AddAnniversaryMaterial.class);
                    intent.putExtra("addState", false);
                    intent.putExtra("anniversaryId", id);
                    Search.this.startActivityForResult(intent, 4);
                } else {
                    Intent intent = new Intent(Search.this, AddScheduleForGoogleCalendarLab.class);
                    intent.putExtra("isModify", true);
                    intent.putExtra("eventId", id);
                    intent.putExtra("savedTaskDate", Search.this.calendarHelper.formatDashDateMillis(beginTime));
                    intent.putExtra("eventDateTimeDtstartInMillis", beginTime);
                    intent.putExtra("eventDateTimeDtendInMillis", endTime);
                    intent.putExtra("accessLevel", accessLevel);
                    Search.this.startActivityForResult(intent, 5);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the row's id, rank, repeat text and date; its last argument is
                // false for date-sorted rows and true for full-search rows.
                ScheduleDeleteDialog deleteDialog = new ScheduleDeleteDialog(Search.this, 1);
                switch (Search.this.scheduleSortWay) {
                    case 0:
                        deleteDialog.confirmDelete(Search.this, id, finalRank, repeatText, date, false);
                        break;
                    case 1:
                        deleteDialog.confirmDelete(Search.this, id, finalRank, repeatText, date, true);
                        break;
                    default:
                        break;
                }
            }
        });
        shortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sort way 0 rows carry their own date and open the main screen at it directly.
                switch (Search.this.scheduleSortWay) {
                    case 0:
                        Search.this.openShortcutSchedule(id, date, finalRank);
                        break;
                    case 1: {
                        if (repeatText != null && !repeatText.equals("")) {
                            new AlertDialog.Builder(Search.this)
                                    .setTitle("\ubc14\ub85c\uac00\uae30 \ud560 \ub0a0\uc9dc \uc120\ud0dd")
                                    .setSingleChoiceItems(new String[]{"2013\ub144 12\uc6d4 1\uc77c", "2014\ub144 1\uc6d4 3\uc77c",
                                            "2014\ub144 1\uc6d4 19\uc77c(\uc624\ub298)", "2014\ub144 3\uc6d4 2\uc77c"}, 3,
                                            null)
                                    .setPositiveButton(Search.this.res.getString(R.string.shortcut),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {}
                                            }).setNegativeButton(Search.this.res.getString(R.string.cancel), null).show();
                            break;
                        }
                        // In full-search mode holidays and anniversaries carry no date, so it is
                        // looked up: an anniversary's through getDisplayDate, a holiday's from its
                        // stored row by id. Other rows use the date of their begin time. An empty
                        // string remains when no holiday row is found.
                        String shortcutDate = "";
                        if (!finalRank.equals("V") && !finalRank.equals("R") && !finalRank.equals("N")) {
                            shortcutDate = finalRank.equals("S") ? Search.this.getDisplayDate(id) : date;
                        } else {
                            Cursor holiday = CalendarDatabase.Companion.getInstance(Search.this).getHoliday(id);
                            if (holiday.getCount() > 0) {
                                shortcutDate = holiday.getString(holiday.getColumnIndexOrThrow("date"));
                            }
                            holiday.close();
                        }
                        Search.this.openShortcutSchedule(id, shortcutDate, finalRank);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // Storage is written by this click listener, not by the change listener, so the setChecked
        // calls on sibling rows below animate those rows without writing again. Anniversaries are
        // stored by id and the date's midnight; events by id and begin time, with a new record
        // inserted the first time.
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (box.isChecked()) {
                    if (finalRank.equals("S")) {
                        CalendarDatabase.Companion.getInstance(Search.this).insertAnniversaryCheckedList(id, Search.this.parseDateMillis(date));
                    } else {
                        TaskCheckedListDao checkedDao = RoomDatabaseNonBackupData.Companion.getDatabase(Search.this).getTaskCheckedListDao();
                        if (checkedDao.findByEventAndStart(id, beginTime) != null) {
                            checkedDao.updateChecked(id, beginTime, 1);
                        } else {
                            checkedDao.insertEvent(new TaskCheckedListForGoogleCalendar(id, 1, null, beginTime, 0, 0));
                        }
                        // Check every other row showing the same event instance
                        for (int i = 0; i < Search.this.scheduleContainer.getChildCount(); i++) {
                            View child = Search.this.scheduleContainer.getChildAt(i);
                            if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof LinearLayout) {
                                LinearLayout rowContent = (LinearLayout) ((LinearLayout) child).getChildAt(0);
                                TextView rowIdText = (TextView) rowContent.getChildAt(rowContent.getChildCount() - 1);
                                // "-1" marks rows with no instance id (holidays and
                                // anniversaries), which are never matched here.
                                if (!rowIdText.getText().toString().equals("-1")
                                        && Integer.parseInt(rowIdText.getText().toString()) == instanceId) {
                                    for (int j = 0; j < rowContent.getChildCount(); j++) {
                                        View rowChild = rowContent.getChildAt(j);
                                        if (rowChild instanceof CheckBox) {
                                            ((CheckBox) rowChild).setChecked(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (finalRank.equals("S")) {
                    CalendarDatabase.Companion.getInstance(Search.this).deleteAnniversaryCheckedListByDate(id, Search.this.parseDateMillis(date));
                } else {
                    RoomDatabaseNonBackupData.Companion.getDatabase(Search.this).getTaskCheckedListDao().updateChecked(id, beginTime, 0);
                    for (int i = 0; i < Search.this.scheduleContainer.getChildCount(); i++) {
                        View child = Search.this.scheduleContainer.getChildAt(i);
                        if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof LinearLayout) {
                            LinearLayout rowContent = (LinearLayout) ((LinearLayout) child).getChildAt(0);
                            TextView rowIdText = (TextView) rowContent.getChildAt(rowContent.getChildCount() - 1);
                            if (!rowIdText.getText().toString().equals("-1")
                                    && Integer.parseInt(rowIdText.getText().toString()) == instanceId) {
                                for (int j = 0; j < rowContent.getChildCount(); j++) {
                                    View rowChild = rowContent.getChildAt(j);
                                    if (rowChild instanceof CheckBox) {
                                        ((CheckBox) rowChild).setChecked(false);
                                    }
                                }
                            }
                        }
                    }
                }
                // After either direction, the shared line state is marked dirty, widgets refresh
                // if flagged, and the result tells the caller the schedule needs reloading.
                EventLinePrefs.INSTANCE.setDirty(true);
                AppWidgetRefreshKt.refreshWidgetsIfFlagged(Search.this);
                BaseCalendarActivity.dataChanged = true;
                Search.this.resultIntent.putExtra("needToRefreshSchedule", true);
                Search.this.setResult(RESULT_OK, Search.this.resultIntent);
                EventLinePrefs.INSTANCE.setDirty(true);
            }
        });
        return scheduleContainer;
    }

    /**
     * monthDay is "MM-dd"; splitting on "-" yields the month and day numbers, formatted after the
     * type name and " | ".
     */
    private String formatHolidayRange(String rank, String monthDay) {
        return calendarHelper.holidayTypeName(rank) + " | " + calendarHelper.formatMonthDay(Integer.parseInt(monthDay.split("-")[0]),
                Integer.parseInt(monthDay.split("-")[1]));
    }

    /**
     * Dates are joined with ", " inside one year and "<br>" where the year changes; dates in the
     * current year are wrapped in a grey font tag. For three dates where the first is last year
     * and the other two this year, the text reads first, a break, then the second and third in
     * grey separated by a comma.
     */
    private String formatGroupedDates(String rank, ArrayList<String> dates) {
        String text = "";
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < dates.size(); i++) {
            String date = dates.get(i);
            if (i != 0 && Integer.parseInt(dates.get(i - 1).split("-")[0]) != Integer.parseInt(date.split("-")[0])) {
                text = text + "<br>";
            } else if (i != 0) {
                text = text + ", ";
            }
            text = currentYear == Integer.parseInt(date.split("-")[0])
                    ? text + "<font color='#BBBBBB'>" + calendarHelper.formatDate(Integer.parseInt(date.split("-")[0]),
                    Integer.parseInt(date.split("-")[1]), Integer.parseInt(date.split("-")[2])) + "</font>"
                    : text + calendarHelper.formatDate(Integer.parseInt(date.split("-")[0]),
                    Integer.parseInt(date.split("-")[1]), Integer.parseInt(date.split("-")[2]));
        }
        // The type name and a blank line come first, so the subtitle shows the kind of holiday
        // above the date list.
        return calendarHelper.holidayTypeName(rank) + "<br><br>" + text;
    }

    // Quicksort of the results by sort time
    private void sortResults(int left, int right) {
        // Hoare-style partition around the middle element's sortTime: l moves past smaller keys, r
        // past larger ones, out-of-place pairs swap until the indices cross, then both halves
        // recurse. Because the scans stop at keys equal to the pivot, they never run past the
        // range. Entries with equal sortTime may swap, so their final order is not fixed.
        if (left <= right) {
            long pivot = results.get((left + right) / 2).sortTime;
            long pivotBegin = results.get((left + right) / 2).beginTime;
            String pivotRank = results.get((left + right) / 2).rank;
            int pivotAllDay = results.get((left + right) / 2).allDay;
            Log.d("quick", "l:" + left + " r:" + right);
            Log.d("quickSort", "" + pivot);
            int r = right;
            int l = left;
            while (l <= r) {
                for (; results.get(l).sortTime < pivot; l++) {}
                for (; results.get(r).sortTime > pivot; r--) {}
                if (l <= r) {
                    SearchResult swap = results.get(l);
                    results.set(l, results.get(r));
                    results.set(r, swap);
                    l++;
                    r--;
                }
            }
            sortResults(left, r);
            sortResults(l, right);
        }
    }

    /**
     * Attaches the freshly built containers after a search and sets up tabs. Schedule rows are
     * drawn from results here on the UI thread. The other kinds were built by their add...Rows
     * calls on the worker, into the container their flag named; that container is attached, its
     * twin emptied and the flag flipped. A kind with no results changes nothing. The search dialog
     * is closed last.
     */
    private void refreshViews(int schedules, int objectives, int values, int memos, int anniversaries) {
        scheduleContainer.removeAllViews();
        if (searchCategory == 11) {
            addCategorySwitcher(keyword);
        }
        renderResults(scheduleSortWay);
        // resetSelection true: a new search always opens on the schedule tab.
        updateLayoutForCategory(true);
        if (searchCategory == 16 || searchCategory == 11) {
            scheduleScroll.addView(scheduleContainer);
        }
        if (objectives != 0) {
            if (objectivePrimary) {
                objectiveContainerAlt.removeAllViews();
                objectiveScroll.addView(objectiveContainer);
                objectivePrimary = false;
            } else {
                objectiveContainer.removeAllViews();
                objectiveScroll.addView(objectiveContainerAlt);
                objectivePrimary = true;
            }
        }
        if (values != 0) {
            if (valuePrimary) {
                valueContainerAlt.removeAllViews();
                valueScroll.addView(valueContainer);
                valuePrimary = false;
            } else {
                valueContainer.removeAllViews();
                valueScroll.addView(valueContainerAlt);
                valuePrimary = true;
            }
        }
        if (memos != 0) {
            if (memoPrimary) {
                memoContainerAlt.removeAllViews();
                memoScroll.addView(memoContainer);
                memoPrimary = false;
            } else {
                memoContainer.removeAllViews();
                memoScroll.addView(memoContainerAlt);
                memoPrimary = true;
            }
        }
        if (anniversaries != 0) {
            if (anniversaryPrimary) {
                anniversaryContainerAlt.removeAllViews();
                anniversaryScroll.addView(anniversaryContainer);
                anniversaryPrimary = false;
            } else {
                anniversaryContainer.removeAllViews();
                anniversaryScroll.addView(anniversaryContainerAlt);
                anniversaryPrimary = true;
            }
        }
        if (searchingDialog.isShowing()) {
            searchingDialog.dismiss();
        }
    }

    /**
     * Completes one instance with fields the instances query lacks: location, description, all-day
     * flag and recurrence from the event row, and reminders from the reminders table, both looked
     * up by event id. Two provider queries run per entry, so a multi-day instance is queried again
     * for each of its days.
     */
    private void addEventWithDetails(int id, int instanceId, String title, String rank, String timeText,
            int currentCalendar, int eventId, Uri eventsUri, Uri remindersUri, String date, long sortTime,
            long beginTime, long endTime, int accessLevel, int color) {
        String location = null;
        String description = null;
        String reminders = null;
        String repeat = null;
        int allDay = 0;
        ContentResolver contentResolver = getContentResolver();
        String[] eventProjection = {"_id", "eventLocation", "description", "rrule", "dtstart", "allDay", "accessLevel"};
        String[] reminderProjection = {"event_id", "minutes", "method"};
        Cursor event = contentResolver.query(eventsUri, eventProjection, "_id = " + eventId, null, null);
        Cursor reminderCursor = contentResolver.query(remindersUri, reminderProjection, "event_id = " + eventId, null,
                "minutes asc");
        if (event != null && event.getCount() > 0) {
            event.moveToFirst();
            String rrule = event.getString(event.getColumnIndexOrThrow("rrule"));
            location = event.getString(event.getColumnIndexOrThrow("eventLocation"));
            description = event.getString(event.getColumnIndexOrThrow("description"));
            allDay = event.getInt(event.getColumnIndexOrThrow("allDay"));
            if (rrule != null) {
                // A rule such as "FREQ=YEARLY;..." splits into "FREQ=YEARLY" and then "YEARLY".
                // Yearly rules pass dtstart to describeRecurrence; others pass -1. This reads the
                // first part of the rule as its frequency.
                repeat = rrule.split(";")[0].split("=")[1].equals("YEARLY")
                        ? calendarHelper.describeRecurrence(rrule, event.getLong(event.getColumnIndexOrThrow("dtstart")), 0)
                        : calendarHelper.describeRecurrence(rrule, -1L, 0);
            }
        }
        if (event != null) {
            event.close();
        }
        // Reminders are listed in ascending minutes, one per line with no newline after the last;
        // rows whose method is 2 get "(e)". With no reminder rows the text stays null and the
        // alarm row is never built.
        if (reminderCursor != null && reminderCursor.getCount() > 0) {
            reminderCursor.moveToFirst();
            reminders = "";
            do {
                reminders = reminders + calendarHelper.formatNotificationOffsets(
                        String.valueOf(reminderCursor.getInt(reminderCursor.getColumnIndexOrThrow("minutes"))));
                if (reminderCursor.getInt(reminderCursor.getColumnIndexOrThrow("method")) == 2) {
                    reminders = reminders + "(e)";
                }
                if (!reminderCursor.isLast()) {
                    reminders = reminders + "\n";
                }
            } while (reminderCursor.moveToNext());
        }
        if (reminderCursor != null) {
            reminderCursor.close();
        }
        // allDay here is the event's own flag, and date is the day this entry is shown on, not
        // necessarily the day the instance began.
        results.add(new SearchResult(id, instanceId, title, rank, timeText, repeat, reminders, location, description,
                currentCalendar, date, sortTime, beginTime, endTime, allDay, accessLevel, color));
    }

    /**
     * Hands the row to the main screen and closes search: the same intent with category 6, id,
     * rank and date is both set as this activity's result and started.
     */
    private void openShortcutSchedule(int id, String date, String rank) {
        // Sets the static flag from BaseCalendarActivity before leaving.
        dataChanged = true;
        Intent intent = new Intent(this, Frank.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the main
        // screen forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("shortcut", true);
        intent.putExtra("category", 6);
        intent.putExtra("id", id);
        intent.putExtra("rank", rank);
        intent.putExtra("date", date);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    /**
     * Full-search counterpart of addEventWithDetails. Location, description and rule already come
     * from the event query, so only reminders are queried here. instanceId and sortTime are -1
     * because this mode neither links instances nor sorts, and the date is the day of begin.
     */
    private void addGoogleEvent(int id, String title, String rank, String timeText, float scale, int currentCalendar,
            String rrule, String location, String description, long beginTime, long endTime, Uri remindersUri,
            int accessLevel, int color) {
        String reminders = null;
        String repeat = null;
        Cursor cursor = getContentResolver()
                .query(remindersUri, new String[]{"event_id", "minutes", "method"}, "event_id = " + id, null,
                        "minutes asc");
        if (rrule != null) {
            // Same rule parsing as in addEventWithDetails, with the event's begin passed for
            // yearly rules.
            repeat = rrule.split(";")[0].split("=")[1].equals("YEARLY")
                    ? calendarHelper.describeRecurrence(rrule, beginTime, 0) : calendarHelper.describeRecurrence(rrule, -1L, 0);
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            reminders = "";
            do {
                reminders = reminders + calendarHelper.formatNotificationOffsets(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("minutes"))));
                if (cursor.getInt(cursor.getColumnIndexOrThrow("method")) == 2) {
                    reminders = reminders + "(e)";
                }
                if (!cursor.isLast()) {
                    reminders = reminders + "\n";
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        results.add(new SearchResult(id, -1, title, rank, timeText, repeat, reminders, location, description,
                currentCalendar, calendarHelper.formatDashDateMillis(beginTime), -1L, beginTime, endTime, 0, accessLevel, color));
    }

    /**
     * Reads calendar_access_level of the calendar by id and returns 200 when the cursor is null or
     * empty. It runs once per entry, without caching.
     */
    private int queryAccessLevel(int calendarId) {
        int accessLevel = 200;
        Cursor accessLevelCursor = getContentResolver().query(android.provider.CalendarContract.Calendars.CONTENT_URI,
                new String[]{"calendar_access_level"}, "_id = ?", new String[]{String.valueOf(calendarId)}, null);
        if (accessLevelCursor != null) {
            if (accessLevelCursor.moveToFirst()) {
                accessLevel = accessLevelCursor.getInt(accessLevelCursor.getColumnIndexOrThrow("calendar_access_level"));
            }
            accessLevelCursor.close();
        }
        return accessLevel;
    }

    private void applyCheckTint(CheckBox box, int color) {
        // The tick is opaque white or opaque black, chosen by the boolean result
        // of the colour check on the row colour. The box takes the row colour, checked or not.
        box.setButtonDrawable(new CheckBoxDrawable.Builder(box.getContext(), null, 0, 0)
                .tickColor(com.thebluealliance.spectrum.internal.ColorUtil.isColorDark(color) ? Color.WHITE : Color.BLACK)
                .strokeColor(color).build());
    }

    /**
     * Hands an anniversary to the main screen as category 10 with its id and a fromSearch flag,
     * sets it as the result and closes search.
     */
    private void openShortcutCategory(String title, int id, int type) {
        dataChanged = true;
        Intent intent = new Intent(this, Frank.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("shortcut", true);
        intent.putExtra("category", 10);
        intent.putExtra("id", id);
        intent.putExtra("fromSearch", true);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    /**
     * Adds a bold date heading indented by two non-breaking spaces and a 2-pixel line under it.
     * The formatter gets isHoliday so holiday dates can be shown differently.
     */
    private void addDateHeader(String date, boolean isHoliday, boolean isFirst) {
        TextView header = new TextView(this);
        header.setTextColor(headerTextColor);
        header.setText(Html.fromHtml("<b>&nbsp;&nbsp;" + calendarHelper.formatDateWithWeekday(this, date, isHoliday) + "</b>"));
        header.setPadding(0, (int) (9.0F * res.getDisplayMetrics().density), 0, 0);
        ImageView line = new ImageView(this);
        line.setBackgroundColor(headerLineColor);
        line.setMinimumHeight(2);
        scheduleContainer.addView(header);
        scheduleContainer.addView(line);
    }

    /**
     * Selects the flagged kind's tab in both bars and shows only that kind's scroll; callers pass
     * exactly one true flag. Updating both bars keeps the selection when a rotation switches
     * between them.
     */
    private void updateTabSelection(boolean schedule, boolean objective, boolean value, boolean memo,
            boolean anniversary) {
        if (schedule) {
            scheduleTab.setSelected(true);
            scheduleVerticalTab.setSelected(true);
            scheduleTab.setTextColor(selectedTabTextColor);
            scheduleVerticalTab.setTextColor(selectedTabTextColor);
            scheduleScroll.setVisibility(View.VISIBLE);
        } else {
            scheduleTab.setSelected(false);
            scheduleVerticalTab.setSelected(false);
            scheduleTab.setTextColor(selectedTabTextColor);
            scheduleVerticalTab.setTextColor(unselectedTabTextColor);
            scheduleScroll.setVisibility(View.GONE);
        }
        if (objective) {
            objectiveTab.setSelected(true);
            objectiveVerticalTab.setSelected(true);
            objectiveTab.setTextColor(selectedTabTextColor);
            objectiveVerticalTab.setTextColor(selectedTabTextColor);
            objectiveScroll.setVisibility(View.VISIBLE);
        } else {
            objectiveTab.setSelected(false);
            objectiveVerticalTab.setSelected(false);
            objectiveTab.setTextColor(selectedTabTextColor);
            objectiveVerticalTab.setTextColor(unselectedTabTextColor);
            objectiveScroll.setVisibility(View.GONE);
        }
        if (value) {
            valueTab.setSelected(true);
            valueVerticalTab.setSelected(true);
            valueTab.setTextColor(selectedTabTextColor);
            valueVerticalTab.setTextColor(selectedTabTextColor);
            valueScroll.setVisibility(View.VISIBLE);
        } else {
            valueTab.setSelected(false);
            valueVerticalTab.setSelected(false);
            valueTab.setTextColor(selectedTabTextColor);
            valueVerticalTab.setTextColor(unselectedTabTextColor);
            valueScroll.setVisibility(View.GONE);
        }
        if (memo) {
            memoTab.setSelected(true);
            memoVerticalTab.setSelected(true);
            memoTab.setTextColor(selectedTabTextColor);
            memoVerticalTab.setTextColor(selectedTabTextColor);
            memoScroll.setVisibility(View.VISIBLE);
        } else {
            memoTab.setSelected(false);
            memoVerticalTab.setSelected(false);
            memoTab.setTextColor(selectedTabTextColor);
            memoVerticalTab.setTextColor(unselectedTabTextColor);
            memoScroll.setVisibility(View.GONE);
        }
        if (anniversary) {
            anniversaryTab.setSelected(true);
            anniversaryVerticalTab.setSelected(true);
            anniversaryTab.setTextColor(selectedTabTextColor);
            anniversaryVerticalTab.setTextColor(selectedTabTextColor);
            anniversaryScroll.setVisibility(View.VISIBLE);
        } else {
            anniversaryTab.setSelected(false);
            anniversaryVerticalTab.setSelected(false);
            anniversaryTab.setTextColor(selectedTabTextColor);
            anniversaryVerticalTab.setTextColor(unselectedTabTextColor);
            anniversaryScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Parses "yyyy-MM-dd" into local midnight millis. clear() zeroes every field first, so no time
     * of day is left over; the month becomes zero-based, so "-03-" maps to index 2.
     */
    private long parseDateMillis(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1,
                Integer.parseInt(date.split("-")[2]));
        return calendar.getTimeInMillis();
    }

    /**
     * Runs the search for the chosen category on the calling thread, which is the
     * ScheduleLoadThread worker, and stores per-kind counts. All counts are zeroed first, so kinds
     * outside the category show no tabs. With fromInput the keyword and category come from the
     * screen; otherwise the last searched ones are reused.
     */
    private void updateCounts(boolean fromInput) {
        scheduleCount = 0;
        objectiveCount = 0;
        valueCount = 0;
        memoCount = 0;
        anniversaryCount = 0;
        if (fromInput) {
            keyword = keywordEdit.getText().toString();
            searchedCategory = searchCategory;
        }
        switch (searchedCategory) {
            case 11:
                scheduleCount = searchKeyword(keyword);
                break;
            case 12:
                objectiveCount = addObjectiveRows(keyword);
                break;
            case 13:
                valueCount = addValueRows(keyword);
                break;
            case 14:
                memoCount = addMemoRows(keyword);
                break;
            case 15:
                anniversaryCount = addAnniversaryRows(keyword);
                break;
            // "All" runs every kind with the same keyword, schedules first.
            case 16:
                scheduleCount = searchKeyword(keyword);
                objectiveCount = addObjectiveRows(keyword);
                valueCount = addValueRows(keyword);
                memoCount = addMemoRows(keyword);
                anniversaryCount = addAnniversaryRows(keyword);
                break;
            default:
                break;
        }
    }

    /**
     * Returns an anniversary's solar date string. calendarCategory 0 stores a solar date and
     * returns it as is; 1 stores a lunar date, converted with its leap month flag. Other
     * categories, or no row, return "".
     */
    private String getDisplayDate(int id) {
        String date = "";
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).getAnniversaryById(id);
        if (cursor.getCount() > 0) {
            switch (cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory"))) {
                case 0:
                    date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                    break;
                case 1: {
                    LunarCalendar converter = new LunarCalendar();
                    String storedDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                    boolean leapMonth = cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth")) == 1;
                    date = converter.toSolarString(Integer.parseInt(storedDate.split("-")[0]),
                            Integer.parseInt(storedDate.split("-")[1]), Integer.parseInt(storedDate.split("-")[2]),
                            leapMonth);
                    break;
                }
                default:
                    break;
            }
        }
        cursor.close();
        return date;
    }

    /**
     * Adds the header that switches the sort way. searchKeyword is captured, so the refresh it
     * starts uses the keyword of the search that built the header.
     */
    private void addCategorySwitcher(String searchKeyword) {
        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Search.this.showSortToast = true;
                // Toggles between 0 and 1, saves the choice and reruns the schedule search;
                // refreshHandler then redraws and shows the mode toast.
                switch (Search.this.scheduleSortWay) {
                    case 0:
                        Search.this.scheduleSortWay = 1;
                        break;
                    case 1:
                        Search.this.scheduleSortWay = 0;
                        break;
                    default:
                        break;
                }
                SettingDatabase.getInstance(Search.this).setSearchScheduleSortWay(Search.this.scheduleSortWay);
                Search.this.refreshingDialog.show();
                new SearchThread(Search.this.refreshHandler, searchKeyword).start();
            }
        };
        Drawable swapIcon = getResources().getDrawable(R.drawable.swap);
        swapIcon.setBounds(0, 0, swapIcon.getIntrinsicWidth(), swapIcon.getIntrinsicHeight());
        LinearLayout layout = new LinearLayout(this);
        // For "all" the header shows the schedule label next to a swap icon. Otherwise a
        // right-aligned swap label is shown.
        if (searchedCategory == 16) {
            TextView label = new TextView(this);
            ImageView swapButton = new ImageView(this);
            ImageView line = new ImageView(this);
            LinearLayout wrapper = new LinearLayout(this);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Drawable summaryIcon = getResources().getDrawable(R.drawable.summary);
            summaryIcon.setBounds(0, 0, summaryIcon.getIntrinsicWidth(), summaryIcon.getIntrinsicHeight());
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            labelParams.gravity = Gravity.CENTER_VERTICAL;
            labelParams.setMargins((int) (2.0F * density), (int) (8.0F * density), 0, (int) (3.0F * density));
            label.setCompoundDrawables(summaryIcon, null, null, null);
            label.setText(res.getString(R.string.schedule));
            label.setTextSize(18.0F);
            label.setTextColor(Color.parseColor("#EEEEEE"));
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setMinWidth(label.getWidth());
            label.setLayoutParams(labelParams);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.CENTER_VERTICAL;
            buttonParams.setMargins(0, (int) (8.0F * density), 0, (int) (3.0F * density));
            swapButton.setImageResource(R.drawable.swap);
            swapButton.setLayoutParams(buttonParams);
            swapButton.setOnClickListener(switchListener);
            swapButton.setPadding((int) (5.0F * density), 0, (int) (3.0F * density), 0);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.5F * density)));
            line.setBackgroundColor(Color.parseColor("#33b5e5"));
            layout.addView(label);
            layout.addView(swapButton);
            wrapper.addView(layout);
            wrapper.addView(line);
            scheduleContainer.addView(wrapper);
        } else {
            TextView label = new TextView(this);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            labelParams.setMargins(0, (int) (6.0F * density), 0, 0);
            label.setCompoundDrawables(null, null, swapIcon, null);
            label.setText(res.getString(R.string.swap_views));
            label.setTextSize(18.0F);
            label.setTextColor(Color.parseColor("#EEEEEE"));
            label.setLayoutParams(labelParams);
            label.setMinWidth(label.getWidth());
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(switchListener);
            label.setPadding(0, 0, (int) (3.0F * density), 0);
            // The light theme (widgetTheme 2) darkens the swap label.
            switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)) {
                case 2:
                    label.setTextColor(Color.parseColor("#3b3b3b"));
                    break;
                default:
                    break;
            }
            ImageView line = new ImageView(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.5F * density)));
            line.setBackgroundColor(Color.parseColor("#33b5e5"));
            layout.addView(label);
            layout.setGravity(Gravity.RIGHT);
            layout.addView(line);
            scheduleContainer.addView(layout);
        }
    }

    /**
     * Sets tab bars and scroll visibility from the searched category and the counts. For "all",
     * the schedule tab is always shown and other tabs only when their kind has results; a selected
     * tab that gets hidden passes the selection to schedule. resetSelection true, after a new
     * search, selects schedule; false keeps the current tab.
     */
    private void updateLayoutForCategory(boolean resetSelection) {
        if (searchedCategory == 16) {
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                horizontalTabBar.setVisibility(View.VISIBLE);
                verticalTabBar.setVisibility(View.GONE);
                verticalTabRightLine.setVisibility(View.GONE);
                scheduleTab.setVisibility(View.VISIBLE);
                if (resetSelection) {
                    scheduleTab.setSelected(true);
                    objectiveTab.setSelected(false);
                    valueTab.setSelected(false);
                    memoTab.setSelected(false);
                    anniversaryTab.setSelected(false);
                    scheduleVerticalTab.setSelected(true);
                    objectiveVerticalTab.setSelected(false);
                    valueVerticalTab.setSelected(false);
                    memoVerticalTab.setSelected(false);
                    anniversaryVerticalTab.setSelected(false);
                    scheduleVerticalTab.setTextColor(selectedTabTextColor);
                    objectiveVerticalTab.setTextColor(unselectedTabTextColor);
                    valueVerticalTab.setTextColor(unselectedTabTextColor);
                    memoVerticalTab.setTextColor(unselectedTabTextColor);
                    anniversaryVerticalTab.setTextColor(unselectedTabTextColor);
                    scheduleScroll.setVisibility(View.VISIBLE);
                    objectiveScroll.setVisibility(View.GONE);
                    valueScroll.setVisibility(View.GONE);
                    memoScroll.setVisibility(View.GONE);
                    anniversaryScroll.setVisibility(View.GONE);
                }
                // Example at density 2: tabWidth 160 px and lineWidth 1 px. With objective and
                // value results, totalWidth = 160 + 1 + 160 + 161 = 482; on a 1080 px screen the
                // dummy tab gets 1080 - 482 - 1 = 597 px and the right arrow is hidden.
                int tabWidth = (int) (80.0F * density);
                int lineWidth = (int) Math.ceil(density * 0.5F);
                int totalWidth;
                if (objectiveCount != 0) {
                    objectiveTab.setVisibility(View.VISIBLE);
                    dividerScheduleObjective.setVisibility(View.VISIBLE);
                    totalWidth = tabWidth + lineWidth + tabWidth;
                } else {
                    objectiveTab.setVisibility(View.GONE);
                    dividerScheduleObjective.setVisibility(View.GONE);
                    if (objectiveTab.isSelected()) {
                        objectiveTab.setSelected(false);
                        scheduleTab.setSelected(true);
                        objectiveScroll.setVisibility(View.GONE);
                        scheduleScroll.setVisibility(View.VISIBLE);
                    }
                    totalWidth = tabWidth;
                }
                if (valueCount != 0) {
                    valueTab.setVisibility(View.VISIBLE);
                    dividerObjectiveValue.setVisibility(View.VISIBLE);
                    totalWidth += tabWidth + lineWidth;
                } else {
                    valueTab.setVisibility(View.GONE);
                    dividerObjectiveValue.setVisibility(View.GONE);
                    if (valueTab.isSelected()) {
                        valueTab.setSelected(false);
                        scheduleTab.setSelected(true);
                        valueScroll.setVisibility(View.GONE);
                        scheduleScroll.setVisibility(View.VISIBLE);
                    }
                }
                if (memoCount != 0) {
                    memoTab.setVisibility(View.VISIBLE);
                    dividerValueMemo.setVisibility(View.VISIBLE);
                    totalWidth += tabWidth + lineWidth;
                } else {
                    memoTab.setVisibility(View.GONE);
                    dividerValueMemo.setVisibility(View.GONE);
                    if (memoTab.isSelected()) {
                        memoTab.setSelected(false);
                        scheduleTab.setSelected(true);
                        memoScroll.setVisibility(View.GONE);
                        scheduleScroll.setVisibility(View.VISIBLE);
                    }
                }
                if (anniversaryCount != 0) {
                    anniversaryTab.setVisibility(View.VISIBLE);
                    dividerMemoAnniversary.setVisibility(View.VISIBLE);
                    totalWidth += tabWidth + lineWidth;
                } else {
                    anniversaryTab.setVisibility(View.GONE);
                    dividerMemoAnniversary.setVisibility(View.GONE);
                    if (anniversaryTab.isSelected()) {
                        anniversaryTab.setSelected(false);
                        scheduleTab.setSelected(true);
                        anniversaryScroll.setVisibility(View.GONE);
                        scheduleScroll.setVisibility(View.VISIBLE);
                    }
                }
                // A dummy tab fills the space left of a bar that fits the screen; when the tabs
                // are wider, the right arrow shows that they scroll. With an exact fit the arrow
                // is left as it was.
                if (res.getDisplayMetrics().widthPixels > totalWidth) {
                    dividerAnniversaryDummy.setVisibility(View.VISIBLE);
                    dummyTab.setWidth(res.getDisplayMetrics().widthPixels - totalWidth - lineWidth);
                    dummyTab.setVisibility(View.VISIBLE);
                    tabRightArrow.setVisibility(View.GONE);
                } else {
                    dividerAnniversaryDummy.setVisibility(View.GONE);
                    dummyTab.setVisibility(View.GONE);
                    if (res.getDisplayMetrics().widthPixels != totalWidth) {
                        tabRightArrow.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                verticalTabBar.setVisibility(View.VISIBLE);
                horizontalTabBar.setVisibility(View.GONE);
                verticalTabRightLine.setVisibility(View.VISIBLE);
                scheduleVerticalTab.setVisibility(View.VISIBLE);
                verticalDividerScheduleObjective.setVisibility(View.VISIBLE);
                if (resetSelection) {
                    scheduleTab.setSelected(true);
                    objectiveTab.setSelected(false);
                    valueTab.setSelected(false);
                    memoTab.setSelected(false);
                    anniversaryTab.setSelected(false);
                    scheduleVerticalTab.setSelected(true);
                    objectiveVerticalTab.setSelected(false);
                    valueVerticalTab.setSelected(false);
                    memoVerticalTab.setSelected(false);
                    anniversaryVerticalTab.setSelected(false);
                    scheduleScroll.setVisibility(View.VISIBLE);
                    objectiveScroll.setVisibility(View.GONE);
                    valueScroll.setVisibility(View.GONE);
                    memoScroll.setVisibility(View.GONE);
                    anniversaryScroll.setVisibility(View.GONE);
                }
                // The vertical bar measures 100 dp per tab against the screen height; the down
                // arrow follows the same rules as the right arrow in portrait.
                int tabHeight = (int) (100.0F * density);
                int lineWidth = (int) Math.ceil(density * 0.5F);
                int totalHeight;
                if (objectiveCount != 0) {
                    objectiveVerticalTab.setVisibility(View.VISIBLE);
                    verticalDividerObjectiveValue.setVisibility(View.VISIBLE);
                    totalHeight = tabHeight + lineWidth + tabHeight;
                } else {
                    objectiveVerticalTab.setVisibility(View.GONE);
                    verticalDividerObjectiveValue.setVisibility(View.GONE);
                    if (objectiveVerticalTab.isSelected()) {
                        objectiveVerticalTab.setSelected(false);
                        scheduleVerticalTab.setSelected(true);
                        objectiveScroll.setVisibility(View.GONE);
                        scheduleScroll.setVisibility(View.VISIBLE);
                    }
                    totalHeight = tabHeight;
                }
                if (valueCount != 0) {
                    valueVerticalTab.setVisibility(View.VISIBLE);
                    verticalDividerValueMemo.setVisibility(View.VISIBLE);
                    totalHeight += tabHeight + lineWidth;
                } else {
                    valueVerticalTab.setVisibility(View.GONE);
                    verticalDividerValueMemo.setVisibility(View.GONE);
                    if (valueVerticalTab.isSelected()) {
                        valueVerticalTab.setSelected(false);
                        scheduleVerticalTab.setSelected(true);
                        valueScroll.setVisibility(View.GONE);
                        scheduleScroll.setVisibility(View.VISIBLE);
                    }
                }
                if (memoCount != 0) {
                    memoVerticalTab.setVisibility(View.VISIBLE);
                    verticalDividerMemoAnniversary.setVisibility(View.VISIBLE);
                    totalHeight += tabHeight + lineWidth;
                } else {
                    memoVerticalTab.setVisibility(View.GONE);
                    verticalDividerMemoAnniversary.setVisibility(View.GONE);
                    if (memoVerticalTab.isSelected()) {
                        memoVerticalTab.setSelected(false);
                        scheduleVerticalTab.setSelected(true);
                        memoScroll.setVisibility(View.GONE);
                        scheduleScroll.setVisibility(View.VISIBLE);
                    }
                }
                if (anniversaryCount != 0) {
                    anniversaryVerticalTab.setVisibility(View.VISIBLE);
                    verticalDividerBottom.setVisibility(View.VISIBLE);
                    totalHeight += tabHeight + lineWidth;
                } else {
                    anniversaryVerticalTab.setVisibility(View.GONE);
                    verticalDividerBottom.setVisibility(View.GONE);
                    if (anniversaryVerticalTab.isSelected()) {
                        anniversaryVerticalTab.setSelected(false);
                        scheduleVerticalTab.setSelected(true);
                        anniversaryScroll.setVisibility(View.GONE);
                        scheduleScroll.setVisibility(View.VISIBLE);
                    }
                }
                if (res.getDisplayMetrics().heightPixels > totalHeight) {
                    tabDownArrow.setVisibility(View.GONE);
                } else if (res.getDisplayMetrics().heightPixels != totalHeight) {
                    tabDownArrow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A single-category search has no tabs: the searched kind's scroll is shown, and other
            // kinds show only if their count is non-zero, which updateCounts has already zeroed.
            horizontalTabBar.setVisibility(View.GONE);
            verticalTabBar.setVisibility(View.GONE);
            if (searchedCategory == 11) {
                scheduleScroll.setVisibility(View.VISIBLE);
            } else {
                scheduleScroll.setVisibility(View.GONE);
            }
            if (objectiveCount != 0) {
                objectiveScroll.setVisibility(View.VISIBLE);
            } else {
                objectiveScroll.setVisibility(View.GONE);
            }
            if (valueCount != 0) {
                valueScroll.setVisibility(View.VISIBLE);
            } else {
                valueScroll.setVisibility(View.GONE);
            }
            if (memoCount != 0) {
                memoScroll.setVisibility(View.VISIBLE);
            } else {
                memoScroll.setVisibility(View.GONE);
            }
            if (anniversaryCount != 0) {
                anniversaryScroll.setVisibility(View.VISIBLE);
            } else {
                anniversaryScroll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one row per matching objective into the container objectivePrimary names and returns
     * the cursor count. Called from updateCounts on the search worker and from
     * refreshObjectiveList on the UI thread. checkedObjectiveCount is recounted from the stored
     * flags, and a tap on a row toggles its full title and button bar.
     */
    private int addObjectiveRows(String searchKeyword) {
        checkedObjectiveCount = 0;
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).searchPurpose(searchKeyword);
        int count = cursor.getCount();
        if (count > 0) {
            float scale = getResources().getDisplayMetrics().density;
            Drawable editBoxIcon = getResources().getDrawable(R.drawable.edit_box);
            editBoxIcon.setBounds(0, 0, editBoxIcon.getIntrinsicWidth(), editBoxIcon.getIntrinsicHeight());
            Drawable closeIcon = getResources().getDrawable(R.drawable.x);
            closeIcon.setBounds(0, 0, closeIcon.getIntrinsicWidth(), closeIcon.getIntrinsicHeight());
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String rank = cursor.getString(cursor.getColumnIndexOrThrow("rank"));
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                // Empty objective texts show the no-title placeholder, as schedule rows do.
                if (text.equals("")) {
                    text = res.getString(R.string.no_title_with_parentheses);
                }
                LinearLayout layoutRoot = new LinearLayout(this);
                layoutRoot.setOrientation(LinearLayout.VERTICAL);
                layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutRoot.setClickable(true);
                layoutRoot.setFocusable(true);
                layoutRoot.setPadding(0, (int) (6.0F * scale), (int) (6.0F * scale), 0);
                layoutRoot.setBackgroundResource(android.R.drawable.list_selector_background);
                LinearLayout layoutTextParent = new LinearLayout(this);
                layoutTextParent.setOrientation(LinearLayout.HORIZONTAL);
                layoutTextParent.setGravity(Gravity.CENTER_VERTICAL);
                layoutTextParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutTextParent.setClickable(false);
                layoutTextParent.setFocusable(false);
                LinearLayout layoutText = new LinearLayout(this);
                layoutText.setOrientation(LinearLayout.VERTICAL);
                layoutText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                layoutText.setClickable(false);
                layoutTextParent.setFocusable(false);
                LinearLayout buttonBar = createButtonBar();
                TextView textRank = new TextView(this);
                textRank.setText(rank);
                if (!rank.equals("")) {
                    textRank.setTextColor(calendarHelper.priorityColor(rank));
                }
                textRank.setWidth((int) (42.0F * scale));
                textRank.setTextSize(30.0F);
                textRank.setClickable(false);
                textRank.setFocusable(false);
                textRank.setGravity(Gravity.CENTER);
                TextView textTitle = new TextView(this);
                textTitle.setText(text);
                textTitle.setTextSize(17.0F);
                textTitle.setClickable(false);
                textTitle.setFocusable(false);
                textTitle.setSingleLine(true);
                textTitle.setEllipsize(TextUtils.TruncateAt.END);
                TextView fullTitle = new TextView(this);
                fullTitle.setText(text);
                fullTitle.setTextSize(17.0F);
                fullTitle.setClickable(false);
                fullTitle.setFocusable(false);
                fullTitle.setVisibility(View.GONE);
                TextView textDate = new TextView(this);
                textDate.setText(calendarHelper.formatDateString(cursor.getString(cursor.getColumnIndexOrThrow("date"))));
                textDate.setTextColor(subTextColor);
                textDate.setClickable(false);
                textDate.setFocusable(false);
                CheckBox box = createCheckBox();
                ImageView shortcutButton = createShortcutIcon();
                CenteredIconButton editButton = (CenteredIconButton) buttonBar.getChildAt(1);
                CenteredIconButton deleteButton = (CenteredIconButton) buttonBar.getChildAt(0);
                ImageView divider = new ImageView(this);
                divider.setBackgroundColor(dividerColor);
                divider.setMinimumHeight(1);
                View separatorTop = new View(this);
                separatorTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * scale)));
                View separatorBottom = new View(this);
                separatorBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * scale)));
                layoutText.addView(textTitle);
                layoutText.addView(fullTitle);
                layoutText.addView(textDate);
                layoutTextParent.addView(textRank);
                layoutTextParent.addView(layoutText);
                layoutTextParent.addView(box);
                layoutTextParent.addView(shortcutButton);
                layoutRoot.addView(layoutTextParent);
                layoutRoot.addView(separatorTop);
                layoutRoot.addView(buttonBar);
                layoutRoot.addView(separatorBottom);
                if (objectivePrimary) {
                    objectiveContainer.addView(layoutRoot);
                    objectiveContainer.addView(divider);
                } else {
                    objectiveContainerAlt.addView(layoutRoot);
                    objectiveContainerAlt.addView(divider);
                }
                // setCheckedImmediately applies the stored state. No change listener is attached
                // to this box, and its click listener runs only on taps, so nothing is written
                // back here.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1) {
                    checkedObjectiveCount++;
                    box.setCheckedImmediately(true);
                }
                if (box.isChecked()) {
                    textRank.setTextColor(checkedTextColor);
                    textTitle.setTextColor(checkedTextColor);
                    fullTitle.setTextColor(checkedTextColor);
                    textDate.setTextColor(checkedTextColor);
                } else {
                    textRank.setTextColor(calendarHelper.priorityColor(rank));
                    textTitle.setTextColor(textColor);
                    fullTitle.setTextColor(textColor);
                    textDate.setTextColor(subTextColor);
                }
                layoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (buttonBar.getVisibility() == View.GONE) {
                            fullTitle.setVisibility(View.VISIBLE);
                            buttonBar.setVisibility(View.VISIBLE);
                            textTitle.setVisibility(View.GONE);
                        } else {
                            fullTitle.setVisibility(View.GONE);
                            buttonBar.setVisibility(View.GONE);
                            textTitle.setVisibility(View.VISIBLE);
                        }
                    }
                });
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Search.this, AddObjectiveMaterial.class);
                        intent.putExtra("addOrModify", "modify");
                        intent.putExtra("purposeId", id);
                        BaseCalendarActivity.isNavigatingInternally = true;
                        Search.this.startActivityForResult(intent, 3);
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With more than one checked objective and this one checked, the dialog
                        // also offers to delete all checked objectives matching the current
                        // keyword; otherwise it only confirms a single delete.
                        if (Search.this.checkedObjectiveCount > 1 && box.isChecked()) {
                            new AlertDialog.Builder(Search.this)
                                    .setTitle(Search.this.res.getString(R.string.delete_objective))
                                    .setSingleChoiceItems(new String[]{Search.this.res.getString(R.string.delete_this_objective_only),
                                            Search.this.res.getString(R.string.delete_all_checked_objectives_of_searched_list)},
                                            0, null)
                                    .setPositiveButton(Search.this.res.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The choice is read from the dialog's list view when
                                            // OK is tapped; item 0 is preselected. Both choices
                                            // reload the list through refreshObjectiveList, which
                                            // also sets the result flags.
                                            if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 0) {
                                                CalendarDatabase.Companion.getInstance(Search.this).deletePurpose(id);
                                                Toast.makeText(Search.this,
                                                        Search.this.res.getString(R.string.objective_has_been_deleted),
                                                        Toast.LENGTH_SHORT).show();
                                                Search.this.refreshObjectiveList();
                                            } else if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1) {
                                                CalendarDatabase.Companion.getInstance(Search.this)
                                                        .deleteCheckedPurposes(Search.this.keyword);
                                                Toast.makeText(Search.this,
                                                        Search.this.res.getString(R.string.all_checked_objectives_of_searched_list_have_been_deleted),
                                                        Toast.LENGTH_SHORT).show();
                                                Search.this.refreshObjectiveList();
                                            }
                                        }
                                    }).setNegativeButton(Search.this.res.getString(R.string.cancel), null).show();
                        } else {
                            new AlertDialog.Builder(Search.this)
                                    .setTitle(Search.this.res.getString(R.string.delete_confirmation))
                                    .setPositiveButton(Search.this.res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CalendarDatabase.Companion.getInstance(Search.this).deletePurpose(id);
                                            Toast.makeText(Search.this,
                                                    Search.this.res.getString(R.string.objective_has_been_deleted),
                                                    Toast.LENGTH_SHORT).show();
                                            Search.this.refreshObjectiveList();
                                            BaseCalendarActivity.dataChanged = true;
                                            Search.this.resultIntent.putExtra("needToRefreshPurpose", true);
                                            Search.this.setResult(RESULT_OK, Search.this.resultIntent);
                                        }
                                    }).setNegativeButton(Search.this.res.getString(R.string.no), null).show();
                        }
                    }
                });
                // Category 7 opens the objective on the main screen. This intent replaces
                // resultIntent as the result, so it copies the needToRefreshPurpose flag over.
                shortcutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseCalendarActivity.dataChanged = true;
                        Intent intent = new Intent(Search.this, Frank.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("shortcut", true);
                        intent.putExtra("category", 7);
                        intent.putExtra("id", id);
                        intent.putExtra("needToRefreshPurpose",
                                Search.this.resultIntent.getBooleanExtra("needToRefreshPurpose", false));
                        Search.this.setResult(RESULT_OK, intent);
                        Search.this.startActivity(intent);
                        Search.this.finish();
                    }
                });
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storage is updated first, then the count and the colours follow the
                        // box's new state.
                        CalendarDatabase.Companion.getInstance(Search.this).updatePurposeChecked(id, box.isChecked());
                        BaseCalendarActivity.dataChanged = true;
                        Search.this.resultIntent.putExtra("needToRefreshPurpose", true);
                        Search.this.setResult(RESULT_OK, Search.this.resultIntent);
                        if (box.isChecked()) {
                            Search.this.checkedObjectiveCount++;
                            Search.this.animationHelper.animateTextColor(textRank,
                                    Search.this.calendarHelper.priorityColor(textRank.getText().toString()),
                                    Search.this.checkedTextColor);
                            if (buttonBar.getVisibility() == View.VISIBLE) {
                                Search.this.animationHelper.animateTextColor(fullTitle, Search.this.textColor,
                                        Search.this.checkedTextColor);
                                textTitle.setTextColor(Search.this.checkedTextColor);
                            } else {
                                Search.this.animationHelper.animateTextColor(textTitle, Search.this.textColor,
                                        Search.this.checkedTextColor);
                                fullTitle.setTextColor(Search.this.checkedTextColor);
                            }
                            Search.this.animationHelper.animateTextColor(textDate, Search.this.headerTextColor,
                                    Search.this.checkedTextColor);
                        } else {
                            Search.this.checkedObjectiveCount--;
                            Search.this.animationHelper.animateTextColor(textRank, Search.this.checkedTextColor,
                                    Search.this.calendarHelper.priorityColor(textRank.getText().toString()));
                            if (buttonBar.getVisibility() == View.VISIBLE) {
                                Search.this.animationHelper.animateTextColor(fullTitle, Search.this.checkedTextColor,
                                        Search.this.textColor);
                                textTitle.setTextColor(Search.this.textColor);
                            } else {
                                Search.this.animationHelper.animateTextColor(textTitle, Search.this.checkedTextColor,
                                        Search.this.textColor);
                                fullTitle.setTextColor(Search.this.textColor);
                            }
                            Search.this.animationHelper.animateTextColor(textDate, Search.this.checkedTextColor,
                                    Search.this.headerTextColor);
                        }
                    }
                });
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    /**
     * Maps holiday type 0 to "V", 1 to "N", 2 to "R" and any other value to "V". Rows treat all
     * three codes as holidays: hidden rank letter, no check box, and a tap that only toggles the
     * title.
     */
    private String holidayTypeCode(int type) {
        String code;
        switch (type) {
            case 0:
                code = "V";
                break;
            case 1:
                code = "N";
                break;
            case 2:
                code = "R";
                break;
            default:
                code = "V";
                break;
        }
        return code;
    }

    /**
     * Same row shape as objectives without a rank letter or check box; the date line starts with a
     * registered-date label. Deleting asks once, then reloads the list through refreshValueList,
     * which sets the result flags.
     */
    private int addValueRows(String searchKeyword) {
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).searchWorth(searchKeyword);
        int count = cursor.getCount();
        if (count > 0) {
            float scale = getResources().getDisplayMetrics().density;
            Drawable editBoxIcon = getResources().getDrawable(R.drawable.edit_box);
            editBoxIcon.setBounds(0, 0, editBoxIcon.getIntrinsicWidth(), editBoxIcon.getIntrinsicHeight());
            Drawable closeIcon = getResources().getDrawable(R.drawable.x);
            closeIcon.setBounds(0, 0, closeIcon.getIntrinsicWidth(), closeIcon.getIntrinsicHeight());
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                if (text.equals("")) {
                    text = res.getString(R.string.no_title_with_parentheses);
                }
                LinearLayout layoutRoot = new LinearLayout(this);
                layoutRoot.setOrientation(LinearLayout.VERTICAL);
                layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutRoot.setClickable(true);
                layoutRoot.setFocusable(true);
                layoutRoot.setPadding((int) (6.0F * scale), (int) (6.0F * scale), (int) (6.0F * scale), 0);
                layoutRoot.setBackgroundResource(android.R.drawable.list_selector_background);
                LinearLayout layoutTextParent = new LinearLayout(this);
                layoutTextParent.setOrientation(LinearLayout.HORIZONTAL);
                layoutTextParent.setGravity(Gravity.CENTER_VERTICAL);
                layoutTextParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutTextParent.setClickable(false);
                layoutTextParent.setFocusable(false);
                LinearLayout layoutText = new LinearLayout(this);
                layoutText.setOrientation(LinearLayout.VERTICAL);
                layoutText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                layoutText.setClickable(false);
                layoutText.setFocusable(false);
                LinearLayout buttonBar = createButtonBar();
                TextView textTitle = new TextView(this);
                textTitle.setText(text);
                textTitle.setTextSize(17.0F);
                textTitle.setTextColor(textColor);
                textTitle.setClickable(false);
                textTitle.setFocusable(false);
                textTitle.setSingleLine(true);
                textTitle.setEllipsize(TextUtils.TruncateAt.END);
                TextView fullTitle = new TextView(this);
                fullTitle.setText(text);
                fullTitle.setTextSize(17.0F);
                fullTitle.setTextColor(textColor);
                fullTitle.setClickable(false);
                fullTitle.setFocusable(false);
                fullTitle.setVisibility(View.GONE);
                TextView textDate = new TextView(this);
                textDate.setText(res.getString(R.string.registered_date)
                        + calendarHelper.formatDateString(cursor.getString(cursor.getColumnIndexOrThrow("date"))));
                textDate.setTextColor(subTextColor);
                textDate.setClickable(false);
                textDate.setFocusable(false);
                ImageView shortcutButton = createShortcutIcon();
                CenteredIconButton editButton = (CenteredIconButton) buttonBar.getChildAt(1);
                CenteredIconButton deleteButton = (CenteredIconButton) buttonBar.getChildAt(0);
                ImageView divider = new ImageView(this);
                divider.setBackgroundColor(dividerColor);
                divider.setMinimumHeight(1);
                View separatorTop = new View(this);
                separatorTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * scale)));
                View separatorBottom = new View(this);
                separatorBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * scale)));
                layoutText.addView(textTitle);
                layoutText.addView(fullTitle);
                layoutText.addView(textDate);
                layoutTextParent.addView(layoutText);
                layoutTextParent.addView(shortcutButton);
                layoutRoot.addView(layoutTextParent);
                layoutRoot.addView(separatorTop);
                layoutRoot.addView(buttonBar);
                layoutRoot.addView(separatorBottom);
                // Fills whichever container valuePrimary names; refreshViews or refreshValueList
                // attaches it afterwards.
                if (valuePrimary) {
                    valueContainer.addView(layoutRoot);
                    valueContainer.addView(divider);
                } else {
                    valueContainerAlt.addView(layoutRoot);
                    valueContainerAlt.addView(divider);
                }
                layoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (buttonBar.getVisibility() == View.GONE) {
                            fullTitle.setVisibility(View.VISIBLE);
                            buttonBar.setVisibility(View.VISIBLE);
                            textTitle.setVisibility(View.GONE);
                        } else {
                            fullTitle.setVisibility(View.GONE);
                            buttonBar.setVisibility(View.GONE);
                            textTitle.setVisibility(View.VISIBLE);
                        }
                    }
                });
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Search.this, AddValueMaterial.class);
                        intent.putExtra("addOrModify", "modify");
                        intent.putExtra("worthId", id);
                        BaseCalendarActivity.isNavigatingInternally = true;
                        Search.this.startActivityForResult(intent, 2);
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(Search.this)
                                .setTitle(Search.this.res.getString(R.string.delete_confirmation))
                                .setPositiveButton(Search.this.res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CalendarDatabase.Companion.getInstance(Search.this).deleteWorth(id);
                                        Toast.makeText(Search.this,
                                                Search.this.res.getString(R.string.value_has_been_deleted),
                                                Toast.LENGTH_LONG).show();
                                        Search.this.refreshValueList();
                                    }
                                }).setNegativeButton(Search.this.res.getString(R.string.no), null).show();
                    }
                });
                // Category 8 opens the value on the main screen, carrying over the
                // needToRefreshWorth flag because this intent becomes the result.
                shortcutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseCalendarActivity.dataChanged = true;
                        Intent intent = new Intent(Search.this, Frank.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("shortcut", true);
                        intent.putExtra("category", 8);
                        intent.putExtra("id", id);
                        intent.putExtra("needToRefreshWorth",
                                Search.this.resultIntent.getBooleanExtra("needToRefreshWorth", false));
                        Search.this.setResult(RESULT_OK, intent);
                        Search.this.startActivity(intent);
                        Search.this.finish();
                    }
                });
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    // Adds the rows that extend the searched date range backwards and forwards
    private void addDateNavigation(int resultCount) {
        // Each row shows the bound a tap would reach: three months before rangeStart or three
        // months after rangeEnd. A tap moves only that bound by three months and reruns the
        // schedule search on a SearchThread, so the range grows each time.
        Calendar calendar = Calendar.getInstance();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView earlierText = new TextView(this);
        earlierText.setCompoundDrawables(arrowUpIcon, null, null, null);
        calendar.setTimeInMillis(rangeStart);
        calendar.add(Calendar.MONTH, -3);
        earlierText.setText(res.getString(R.string.showing_events_since_nDate,
                calendarHelper.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))));
        earlierText.setLayoutParams(params);
        earlierText.setGravity(Gravity.CENTER_VERTICAL);
        earlierText.setMinHeight((int) (46.0F * density));
        earlierText.setTextColor(navigationTextColor);
        TextView laterText = new TextView(this);
        laterText.setCompoundDrawables(arrowDownIcon, null, null, null);
        calendar.setTimeInMillis(rangeEnd);
        calendar.add(Calendar.MONTH, 3);
        laterText.setText(res.getString(R.string.showing_events_until_nDate,
                calendarHelper.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))));
        laterText.setLayoutParams(params);
        laterText.setGravity(Gravity.CENTER_VERTICAL);
        laterText.setMinHeight((int) (46.0F * density));
        laterText.setTextColor(navigationTextColor);
        ImageView line1 = new ImageView(this);
        line1.setBackgroundColor(dividerColor);
        line1.setMinimumHeight(1);
        ImageView line2 = new ImageView(this);
        line2.setBackgroundColor(dividerColor);
        line2.setMinimumHeight(1);
        ImageView line3 = new ImageView(this);
        line3.setBackgroundColor(dividerColor);
        line3.setMinimumHeight(1);
        ImageView line4 = new ImageView(this);
        line4.setBackgroundColor(dividerColor);
        line4.setMinimumHeight(1);
        earlierText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(Search.this.rangeStart);
                start.add(Calendar.MONTH, -3);
                Search.this.rangeStart = start.getTimeInMillis();
                Search.this.refreshingDialog.show();
                new SearchThread(Search.this.refreshHandler, Search.this.keyword).start();
            }
        });
        laterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(Search.this.rangeEnd);
                end.add(Calendar.MONTH, 3);
                Search.this.rangeEnd = end.getTimeInMillis();
                Search.this.refreshingDialog.show();
                new SearchThread(Search.this.refreshHandler, Search.this.keyword).start();
            }
        });
        // With results, the earlier row goes above them: index 0 for "all", index 1 below the
        // sort-switch header of a schedule-only search. With none it is appended. The later row
        // always goes last.
        if (searchedCategory == 16) {
            if (resultCount > 0) {
                scheduleContainer.addView(earlierText, 0);
                scheduleContainer.addView(line2, 1);
            } else {
                scheduleContainer.addView(earlierText, scheduleContainer.getChildCount());
                scheduleContainer.addView(line2, scheduleContainer.getChildCount());
            }
        } else if (resultCount > 0) {
            scheduleContainer.addView(earlierText, 1);
            scheduleContainer.addView(line2, 2);
        } else {
            scheduleContainer.addView(earlierText, scheduleContainer.getChildCount());
            scheduleContainer.addView(line2, scheduleContainer.getChildCount());
        }
        scheduleContainer.addView(laterText, scheduleContainer.getChildCount());
        scheduleContainer.addView(line4);
    }

    /**
     * Like addObjectiveRows without a rank letter, with the date and time on the second line;
     * checkedMemoCount is recounted from the stored flags. Memo changes also mark EventLinePrefs
     * dirty.
     */
    private int addMemoRows(String searchKeyword) {
        checkedMemoCount = 0;
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).searchMemo(searchKeyword);
        int count = cursor.getCount();
        if (count > 0) {
            float scale = getResources().getDisplayMetrics().density;
            Drawable editBoxIcon = getResources().getDrawable(R.drawable.edit_box);
            editBoxIcon.setBounds(0, 0, editBoxIcon.getIntrinsicWidth(), editBoxIcon.getIntrinsicHeight());
            Drawable closeIcon = getResources().getDrawable(R.drawable.x);
            closeIcon.setBounds(0, 0, closeIcon.getIntrinsicWidth(), closeIcon.getIntrinsicHeight());
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                if (text.equals("")) {
                    text = res.getString(R.string.no_title_with_parentheses);
                }
                LinearLayout layoutRoot = new LinearLayout(this);
                layoutRoot.setOrientation(LinearLayout.VERTICAL);
                layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutRoot.setClickable(true);
                layoutRoot.setFocusable(true);
                layoutRoot.setPadding((int) (6.0F * scale), (int) (6.0F * scale), (int) (6.0F * scale),
                        (int) (6.0F * scale));
                layoutRoot.setBackgroundResource(android.R.drawable.list_selector_background);
                LinearLayout layoutTextParent = new LinearLayout(this);
                layoutTextParent.setOrientation(LinearLayout.HORIZONTAL);
                layoutTextParent.setGravity(Gravity.CENTER_VERTICAL);
                layoutTextParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutTextParent.setClickable(false);
                layoutTextParent.setFocusable(false);
                LinearLayout layoutText = new LinearLayout(this);
                layoutText.setOrientation(LinearLayout.VERTICAL);
                layoutText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                layoutText.setClickable(false);
                layoutTextParent.setFocusable(false);
                LinearLayout buttonBar = createButtonBar();
                TextView textTitle = new TextView(this);
                textTitle.setText(text);
                textTitle.setTextSize(17.0F);
                textTitle.setClickable(false);
                textTitle.setFocusable(false);
                textTitle.setSingleLine(true);
                textTitle.setEllipsize(TextUtils.TruncateAt.END);
                TextView fullTitle = new TextView(this);
                fullTitle.setText(text);
                fullTitle.setTextSize(17.0F);
                fullTitle.setClickable(false);
                fullTitle.setFocusable(false);
                fullTitle.setVisibility(View.GONE);
                TextView textDate = new TextView(this);
                textDate.setText(calendarHelper.formatDateString(cursor.getString(cursor.getColumnIndexOrThrow("date"))) + " "
                        + calendarHelper.formatTimeString(cursor.getString(cursor.getColumnIndexOrThrow("time"))));
                textDate.setClickable(false);
                textDate.setFocusable(false);
                CheckBox box = createCheckBox();
                ImageView shortcutButton = createShortcutIcon();
                CenteredIconButton editButton = (CenteredIconButton) buttonBar.getChildAt(1);
                CenteredIconButton deleteButton = (CenteredIconButton) buttonBar.getChildAt(0);
                ImageView divider = new ImageView(this);
                divider.setBackgroundColor(dividerColor);
                divider.setMinimumHeight(1);
                View separatorTop = new View(this);
                separatorTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * scale)));
                View separatorBottom = new View(this);
                separatorBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * scale)));
                layoutText.addView(textTitle);
                layoutText.addView(fullTitle);
                layoutText.addView(textDate);
                layoutTextParent.addView(layoutText);
                layoutTextParent.addView(box);
                layoutTextParent.addView(shortcutButton);
                layoutRoot.addView(layoutTextParent);
                layoutRoot.addView(separatorTop);
                layoutRoot.addView(buttonBar);
                layoutRoot.addView(separatorBottom);
                if (memoPrimary) {
                    memoContainer.addView(layoutRoot);
                    memoContainer.addView(divider);
                } else {
                    memoContainerAlt.addView(layoutRoot);
                    memoContainerAlt.addView(divider);
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1) {
                    checkedMemoCount++;
                    box.setCheckedImmediately(true);
                }
                if (box.isChecked()) {
                    textTitle.setTextColor(checkedTextColor);
                    fullTitle.setTextColor(checkedTextColor);
                    textDate.setTextColor(checkedTextColor);
                } else {
                    textTitle.setTextColor(textColor);
                    fullTitle.setTextColor(textColor);
                    textDate.setTextColor(subTextColor);
                }
                layoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (buttonBar.getVisibility() == View.GONE) {
                            fullTitle.setVisibility(View.VISIBLE);
                            buttonBar.setVisibility(View.VISIBLE);
                            textTitle.setVisibility(View.GONE);
                        } else {
                            fullTitle.setVisibility(View.GONE);
                            buttonBar.setVisibility(View.GONE);
                            textTitle.setVisibility(View.VISIBLE);
                        }
                    }
                });
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Search.this, AddMemo2.class);
                        intent.putExtra("addOrModify", "modify");
                        intent.putExtra("memoId", id);
                        BaseCalendarActivity.isNavigatingInternally = true;
                        Search.this.startActivityForResult(intent, 1);
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same rule as for objectives: more than one checked memo, with this one
                        // checked, adds the option to delete all checked memos matching the
                        // keyword.
                        if (Search.this.checkedMemoCount > 1 && box.isChecked()) {
                            new AlertDialog.Builder(Search.this)
                                    .setTitle(Search.this.res.getString(R.string.delete_memo))
                                    .setSingleChoiceItems(new String[]{Search.this.res.getString(R.string.delete_this_memo_only),
                                            Search.this.res.getString(R.string.delete_all_checked_memos_of_searched_list)},
                                            0, null)
                                    .setPositiveButton(Search.this.res.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 0) {
                                                CalendarDatabase.Companion.getInstance(Search.this).deleteMemo(id);
                                                Toast.makeText(Search.this,
                                                        Search.this.res.getString(R.string.memo_has_been_deleted),
                                                        Toast.LENGTH_SHORT).show();
                                                Search.this.refreshMemoList();
                                                EventLinePrefs.INSTANCE.setDirty(true);
                                            } else if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1) {
                                                CalendarDatabase.Companion.getInstance(Search.this)
                                                        .deleteCheckedMemos(Search.this.keyword);
                                                Toast.makeText(Search.this,
                                                        Search.this.res.getString(R.string.all_checked_memos_of_searched_list_have_been_deleted),
                                                        Toast.LENGTH_SHORT).show();
                                                Search.this.refreshMemoList();
                                                EventLinePrefs.INSTANCE.setDirty(true);
                                            }
                                        }
                                    }).setNegativeButton(Search.this.res.getString(R.string.cancel), null).show();
                        } else {
                            new AlertDialog.Builder(Search.this)
                                    .setTitle(Search.this.res.getString(R.string.delete_confirmation))
                                    .setPositiveButton(Search.this.res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CalendarDatabase.Companion.getInstance(Search.this).deleteMemo(id);
                                            Toast.makeText(Search.this,
                                                    Search.this.res.getString(R.string.memo_has_been_deleted),
                                                    Toast.LENGTH_SHORT).show();
                                            Search.this.refreshMemoList();
                                            BaseCalendarActivity.dataChanged = true;
                                            Search.this.resultIntent.putExtra("needToRefreshMemo", true);
                                            Search.this.setResult(RESULT_OK, Search.this.resultIntent);
                                            EventLinePrefs.INSTANCE.setDirty(true);
                                        }
                                    }).setNegativeButton(Search.this.res.getString(R.string.no), null).show();
                        }
                    }
                });
                // Category 9 opens the memo on the main screen, carrying over the
                // needToRefreshMemo flag because this intent becomes the result.
                shortcutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseCalendarActivity.dataChanged = true;
                        Intent intent = new Intent(Search.this, Frank.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("shortcut", true);
                        intent.putExtra("category", 9);
                        intent.putExtra("id", id);
                        intent.putExtra("needToRefreshMemo",
                                Search.this.resultIntent.getBooleanExtra("needToRefreshMemo", false));
                        Search.this.setResult(RESULT_OK, intent);
                        Search.this.startActivity(intent);
                        Search.this.finish();
                    }
                });
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The memo is read back by id first, and the stored flag is updated only
                        // if it still exists; the result flags are set either way.
                        Cursor memoCursor = CalendarDatabase.Companion.getInstance(Search.this).getMemoById(id);
                        if (memoCursor.getCount() > 0) {
                            CalendarDatabase.Companion.getInstance(Search.this)
                                    .updateMemoChecked(memoCursor.getInt(memoCursor.getColumnIndexOrThrow("id")), box.isChecked());
                        }
                        memoCursor.close();
                        BaseCalendarActivity.dataChanged = true;
                        Search.this.resultIntent.putExtra("needToRefreshMemo", true);
                        Search.this.setResult(RESULT_OK, Search.this.resultIntent);
                        EventLinePrefs.INSTANCE.setDirty(true);
                        if (box.isChecked()) {
                            if (buttonBar.getVisibility() == View.GONE) {
                                Search.this.animationHelper.animateTextColor(textTitle, Search.this.textColor,
                                        Search.this.checkedTextColor);
                                fullTitle.setTextColor(Search.this.checkedTextColor);
                            } else {
                                Search.this.animationHelper.animateTextColor(fullTitle, Search.this.textColor,
                                        Search.this.checkedTextColor);
                                textTitle.setTextColor(Search.this.checkedTextColor);
                            }
                            Search.this.animationHelper.animateTextColor(textDate, Search.this.subTextColor,
                                    Search.this.checkedTextColor);
                        } else {
                            if (buttonBar.getVisibility() == View.GONE) {
                                Search.this.animationHelper.animateTextColor(textTitle, Search.this.checkedTextColor,
                                        Search.this.textColor);
                                fullTitle.setTextColor(Search.this.textColor);
                            } else {
                                Search.this.animationHelper.animateTextColor(fullTitle, Search.this.checkedTextColor,
                                        Search.this.textColor);
                                textTitle.setTextColor(Search.this.textColor);
                            }
                            Search.this.animationHelper.animateTextColor(textDate, Search.this.checkedTextColor,
                                    Search.this.subTextColor);
                        }
                    }
                });
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    /**
     * Only date-sorted mode has a range to extend. resultCount decides whether the earlier-range
     * row goes above the entries or at the end.
     */
    private void refreshByCategory(int resultCount) {
        switch (scheduleSortWay) {
            case 0:
                addDateNavigation(resultCount);
                break;
            default:
                break;
        }
    }

    /**
     * The cursor decides whether any rows are built and supplies the returned count, but the rows
     * themselves come from an AnniversaryList loaded with the same keyword, whose ids and items
     * are parallel lists. The summary is HTML and is right-aligned under the title.
     */
    private int addAnniversaryRows(String searchKeyword) {
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).searchAnniversaries(searchKeyword);
        int count = cursor.getCount();
        if (count > 0) {
            float scale = getResources().getDisplayMetrics().density;
            Drawable editBoxIcon = getResources().getDrawable(R.drawable.edit_box);
            editBoxIcon.setBounds(0, 0, editBoxIcon.getIntrinsicWidth(), editBoxIcon.getIntrinsicHeight());
            Drawable closeIcon = getResources().getDrawable(R.drawable.x);
            closeIcon.setBounds(0, 0, closeIcon.getIntrinsicWidth(), closeIcon.getIntrinsicHeight());
            AnniversaryList anniversaryItems = new AnniversaryList(this);
            anniversaryItems.load(searchKeyword);
            for (int i = 0; i < anniversaryItems.ids.size(); i++) {
                int id = anniversaryItems.ids.get(i).intValue();
                String title = anniversaryItems.items.get(i).title;
                String summary = anniversaryItems.items.get(i).summary;
                LinearLayout layoutRoot = new LinearLayout(this);
                layoutRoot.setOrientation(LinearLayout.VERTICAL);
                layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutRoot.setClickable(true);
                layoutRoot.setFocusable(true);
                layoutRoot.setPadding((int) (6.0F * scale), (int) (6.0F * scale), (int) (6.0F * scale), 0);
                layoutRoot.setBackgroundResource(android.R.drawable.list_selector_background);
                LinearLayout layoutTextParent = new LinearLayout(this);
                layoutTextParent.setOrientation(LinearLayout.HORIZONTAL);
                layoutTextParent.setGravity(Gravity.CENTER_VERTICAL);
                layoutTextParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutTextParent.setClickable(false);
                layoutTextParent.setFocusable(false);
                LinearLayout layoutText = new LinearLayout(this);
                layoutText.setOrientation(LinearLayout.VERTICAL);
                layoutText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                layoutText.setClickable(false);
                layoutTextParent.setFocusable(false);
                LinearLayout buttonBar = createButtonBar();
                TextView textTitle = new TextView(this);
                textTitle.setText(title);
                textTitle.setTextSize(17.0F);
                textTitle.setTextColor(textColor);
                textTitle.setClickable(false);
                textTitle.setFocusable(false);
                textTitle.setSingleLine(true);
                textTitle.setEllipsize(TextUtils.TruncateAt.END);
                TextView fullTitle = new TextView(this);
                fullTitle.setText(title);
                fullTitle.setTextSize(17.0F);
                fullTitle.setTextColor(textColor);
                fullTitle.setClickable(false);
                fullTitle.setFocusable(false);
                fullTitle.setVisibility(View.GONE);
                TextView textDate = new TextView(this);
                textDate.setText(Html.fromHtml(summary));
                textDate.setTextColor(subTextColor);
                textDate.setClickable(false);
                textDate.setFocusable(false);
                textDate.setGravity(Gravity.RIGHT);
                ImageView shortcutButton = createShortcutIcon();
                CenteredIconButton editButton = (CenteredIconButton) buttonBar.getChildAt(1);
                CenteredIconButton deleteButton = (CenteredIconButton) buttonBar.getChildAt(0);
                ImageView divider = new ImageView(this);
                divider.setBackgroundColor(dividerColor);
                divider.setMinimumHeight(1);
                View separatorTop = new View(this);
                separatorTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * scale)));
                View separatorBottom = new View(this);
                separatorBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3.0F * scale)));
                layoutText.addView(textTitle);
                layoutText.addView(fullTitle);
                layoutText.addView(textDate);
                layoutTextParent.addView(layoutText);
                layoutTextParent.addView(shortcutButton);
                layoutRoot.addView(layoutTextParent);
                layoutRoot.addView(separatorTop);
                layoutRoot.addView(buttonBar);
                layoutRoot.addView(separatorBottom);
                if (anniversaryPrimary) {
                    anniversaryContainer.addView(layoutRoot);
                    anniversaryContainer.addView(divider);
                } else {
                    anniversaryContainerAlt.addView(layoutRoot);
                    anniversaryContainerAlt.addView(divider);
                }
                layoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (buttonBar.getVisibility() == View.GONE) {
                            fullTitle.setVisibility(View.VISIBLE);
                            buttonBar.setVisibility(View.VISIBLE);
                            textTitle.setVisibility(View.GONE);
                        } else {
                            fullTitle.setVisibility(View.GONE);
                            buttonBar.setVisibility(View.GONE);
                            textTitle.setVisibility(View.VISIBLE);
                        }
                    }
                });
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Search.this, AddAnniversaryMaterial.class);
                        intent.putExtra("addState", false);
                        intent.putExtra("anniversaryId", id);
                        BaseCalendarActivity.isNavigatingInternally = true;
                        Search.this.startActivityForResult(intent, 4);
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(Search.this)
                                .setTitle(Search.this.res.getString(R.string.delete_confirmation))
                                .setPositiveButton(Search.this.res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CalendarDatabase.Companion.getInstance(Search.this).deleteAnniversary(id);
                                        Toast.makeText(Search.this,
                                                Search.this.res.getString(R.string.anniversary_has_been_deleted),
                                                Toast.LENGTH_LONG).show();
                                        // Anniversaries also appear among schedule results, so
                                        // both lists reload after a delete.
                                        Search.this.refreshAnniversary();
                                        Search.this.refreshSchedule();
                                        EventLinePrefs.INSTANCE.setDirty(true);
                                        Search.this.setResult(RESULT_OK, Search.this.resultIntent);
                                    }
                                }).setNegativeButton(Search.this.res.getString(R.string.no), null).show();
                    }
                });
                // The anniversary's type is captured for the shortcut call, which opens it as
                // category 10.
                int type = anniversaryItems.items.get(i).type;
                shortcutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Search.this.openShortcutCategory(title, id, type);
                    }
                });
            }
        }
        cursor.close();
        return count;
    }

    /**
     * Turns results into rows in list order. With sort way 0 a date header comes before the first
     * entry and before each entry whose date differs from the last header's; entries with a null
     * date never start a header. A header is marked as a holiday when its first entry has a
     * holiday rank or the holiday table has a row for that date.
     */
    private void renderResults(int sortWay) {
        String date = null;
        for (int i = 0; i < results.size(); i++) {
            // When sorted by date, a header precedes each new day
            if (sortWay == 0 && (i == 0 || date != null && results.get(i).date != null
                    && date.compareTo(results.get(i).date) != 0)) {
                date = results.get(i).date;
                boolean isHoliday;
                if (results.get(i).rank != null
                        && (results.get(i).rank.equals("V") || results.get(i).rank.equals("R")
                        || results.get(i).rank.equals("N"))) {
                    isHoliday = true;
                } else {
                    isHoliday = false;
                }
                if (!isHoliday) {
                    // For non-holiday entries, the holiday table is checked by date so a day that
                    // has an event and also a holiday outside the results is still marked.
                    Cursor cursor = CalendarDatabase.Companion.getInstance(this).queryHolidaysByDate(date);
                    if (cursor.getCount() > 0) {
                        isHoliday = true;
                    }
                    cursor.close();
                }
                if (i == 0) {
                    addDateHeader(date, isHoliday, true);
                } else {
                    addDateHeader(date, isHoliday, false);
                }
            }
            createResultRow(results.get(i).id, results.get(i).instanceId, results.get(i).title, results.get(i).rank,
                    results.get(i).timeText, results.get(i).repeatText, results.get(i).alarmText,
                    results.get(i).location, results.get(i).description, results.get(i).calendarType,
                    results.get(i).date, results.get(i).beginTime, results.get(i).endTime,
                    results.get(i).accessLevel, results.get(i).color);
        }
    }

    /**
     * Finds the layout's views and creates the nine code-built containers and both progress
     * dialogs. It must run before loadIcons and loadPreferences, which style and configure these
     * objects.
     */
    private void bindViews() {
        scheduleScroll = (ScrollView) findViewById(R.id.scrollViewSchedule);
        objectiveScroll = (ScrollView) findViewById(R.id.scrollViewObjective);
        valueScroll = (ScrollView) findViewById(R.id.scrollViewValue);
        memoScroll = (ScrollView) findViewById(R.id.scrollViewMemo);
        anniversaryScroll = (ScrollView) findViewById(R.id.scrollViewAnniversary);
        searchBarLayout = (LinearLayout) findViewById(R.id.linearLayoutSearchBar);
        categoryLayout = (LinearLayout) findViewById(R.id.linearLayoutCategory);
        scheduleContainer = new LinearLayout(this);
        objectiveContainer = new LinearLayout(this);
        valueContainer = new LinearLayout(this);
        memoContainer = new LinearLayout(this);
        anniversaryContainer = new LinearLayout(this);
        objectiveContainerAlt = new LinearLayout(this);
        valueContainerAlt = new LinearLayout(this);
        memoContainerAlt = new LinearLayout(this);
        anniversaryContainerAlt = new LinearLayout(this);
        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRoot);
        horizontalTabBar = (RelativeLayout) findViewById(R.id.relativeLayoutCategoryTabForSearchAll);
        verticalTabBar = (RelativeLayout) findViewById(R.id.relativeLayoutVerticalCategoryTabForSearchAll);
        keywordEdit = (EditText) findViewById(R.id.EditTextKeyword);
        categoryIcon = (ImageView) findViewById(R.id.imageViewCategory);
        deleteKeywordButton = (ImageView) findViewById(R.id.imageViewDeleteKeyword);
        searchButton = (ImageView) findViewById(R.id.imageViewSearch);
        voiceButton = (ImageView) findViewById(R.id.imageViewVoice);
        extendCategoryIcon = (ImageView) findViewById(R.id.imageViewExtendSearchCategory);
        scheduleTab = (TextView) findViewById(R.id.textViewSearchResultTabSchedule);
        objectiveTab = (TextView) findViewById(R.id.textViewSearchResultTabObjective);
        valueTab = (TextView) findViewById(R.id.textViewSearchResultTabValue);
        memoTab = (TextView) findViewById(R.id.textViewSearchResultTabMemo);
        anniversaryTab = (TextView) findViewById(R.id.textViewSearchResultTabAnniversary);
        dummyTab = (TextView) findViewById(R.id.textViewSearchResultTabDummy);
        scheduleVerticalTab = (TextView) findViewById(R.id.textViewSearchResultVerticalTabSchedule);
        objectiveVerticalTab = (TextView) findViewById(R.id.textViewSearchResultVerticalTabObjective);
        valueVerticalTab = (TextView) findViewById(R.id.textViewSearchResultVerticalTabValue);
        memoVerticalTab = (TextView) findViewById(R.id.textViewSearchResultVerticalTabMemo);
        anniversaryVerticalTab = (TextView) findViewById(R.id.textViewSearchResultVerticalTabAnniversary);
        backButton = (Button) findViewById(R.id.buttonBack);
        tabScrollView = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollViewCategoryTabForSearchAll);
        tabLeftArrow = (ImageView) findViewById(R.id.imageViewCategoryTabLeftForSearchAll);
        tabRightArrow = (ImageView) findViewById(R.id.imageViewCategoryTabRightForSearchAll);
        tabUpArrow = (ImageView) findViewById(R.id.imageViewCategoryVerticalTabUpForSearchAll);
        tabDownArrow = (ImageView) findViewById(R.id.imageViewCategoryVerticalTabDownForSearchAll);
        searchingDialog = new ProgressDialog(this);
        refreshingDialog = new ProgressDialog(this);
        dividerScheduleObjective = findViewById(R.id.viewBetweenScheduleAndObjective);
        dividerObjectiveValue = findViewById(R.id.viewBetweenObjectiveAndValue);
        dividerValueMemo = findViewById(R.id.viewBetweenValueAndMemo);
        dividerMemoAnniversary = findViewById(R.id.viewBetweenMemoAndAnniversary);
        dividerAnniversaryDummy = findViewById(R.id.viewBetweenAnniversaryAndDummy);
        verticalDividerScheduleObjective = findViewById(R.id.viewBetweenScheduleAndObjectiveForVerticalTab);
        verticalDividerObjectiveValue = findViewById(R.id.viewBetweenObjectiveAndValueForVerticalTab);
        verticalDividerValueMemo = findViewById(R.id.viewBetweenValueAndMemoForVerticalTab);
        verticalDividerMemoAnniversary = findViewById(R.id.viewBetweenMemoAndAnniversaryForVerticalTab);
        verticalDividerBottom = findViewById(R.id.viewBottomOfAnniversaryForVerticalTab);
        verticalTabRightLine = findViewById(R.id.viewRightOfVerticalTab);
        searchBarBottomLine = findViewById(R.id.viewBottomOfSearchBar);
        buttonBarTopLine = findViewById(R.id.viewTopOfButtonBar);
        buttonBarBottomLine = findViewById(R.id.viewBottomOfButtonBar);
    }

    private void setLabels() {
        keywordEdit.setHint(res.getString(R.string.keyword));
        backButton.setText(res.getString(R.string.back));
    }

    /**
     * Reads density and the saved category, sets the dialog messages, gives all nine containers
     * vertical orientation and picks how the keyboard starts.
     */
    private void loadPreferences() {
        density = getResources().getDisplayMetrics().density;
        Cursor settings = SettingDatabase.getInstance(this).getSettings();
        if (settings.getCount() > 0) {
            searchCategory = settings.getInt(settings.getColumnIndexOrThrow("searchCategory"));
            useGoogleCalendarColor = settings.getInt(settings.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1;
            updateCategoryIcon();
        }
        settings.close();
        searchingDialog.setMessage(res.getString(R.string.searching) + "...");
        refreshingDialog.setMessage(res.getString(R.string.refreshing_the_list) + "...");
        scheduleContainer.setOrientation(LinearLayout.VERTICAL);
        objectiveContainer.setOrientation(LinearLayout.VERTICAL);
        valueContainer.setOrientation(LinearLayout.VERTICAL);
        memoContainer.setOrientation(LinearLayout.VERTICAL);
        anniversaryContainer.setOrientation(LinearLayout.VERTICAL);
        objectiveContainerAlt.setOrientation(LinearLayout.VERTICAL);
        valueContainerAlt.setOrientation(LinearLayout.VERTICAL);
        memoContainerAlt.setOrientation(LinearLayout.VERTICAL);
        anniversaryContainerAlt.setOrientation(LinearLayout.VERTICAL);
        searchingDialog.setCancelable(false);
        refreshingDialog.setCancelable(false);
        // Value 1 opens the keyboard with the screen and resizes the window around it; any other
        // value starts with the keyboard hidden.
        if (getAutoPopupAddOrSearch() == 1) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Registers this activity for every tab, button and editor action, and keeps the clear button
     * in step with the keyword text.
     */
    private void bindListeners() {
        categoryLayout.setOnClickListener(this);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The clear button shows only while the field has text.
                if (Search.this.keywordEdit.isFocusable()) {
                    if (Search.this.keywordEdit.getText().length() == 0) {
                        Search.this.deleteKeywordButton.setVisibility(View.GONE);
                    } else {
                        Search.this.deleteKeywordButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        keywordEdit.addTextChangedListener(textWatcher);
        keywordEdit.setOnEditorActionListener(this);
        scheduleTab.setOnClickListener(this);
        objectiveTab.setOnClickListener(this);
        valueTab.setOnClickListener(this);
        memoTab.setOnClickListener(this);
        anniversaryTab.setOnClickListener(this);
        scheduleVerticalTab.setOnClickListener(this);
        objectiveVerticalTab.setOnClickListener(this);
        valueVerticalTab.setOnClickListener(this);
        memoVerticalTab.setOnClickListener(this);
        anniversaryVerticalTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteKeywordButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // IME_ACTION_SEARCH turns the keyboard's action key into a search key, handled in
        // onEditorAction; IME_FLAG_NO_FULLSCREEN keeps the keyboard from taking the whole screen
        // in landscape.
        keywordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Loads the shared icons and applies the theme from the widgetTheme preference, which defaults
     * to 1. Values 0 and 1 set the dark palette and images; 2 sets the light palette, a white
     * background and light images for the bar, tabs and arrows, and tints the shared icons.
     */
    private void loadIcons() {
        arrowUpIcon = res.getDrawable(R.drawable.dotted_arrow_up);
        arrowDownIcon = res.getDrawable(R.drawable.dotted_arrow_down);
        // API 21 and later use the getDrawable overload that takes a theme, passing null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shortcutIcon = res.getDrawable(R.drawable.shortcut, null);
            editIcon = getResources().getDrawable(R.drawable.edit, null);
            deleteIcon = getResources().getDrawable(R.drawable.delete, null);
        } else {
            shortcutIcon = res.getDrawable(R.drawable.shortcut);
            editIcon = getResources().getDrawable(R.drawable.edit);
            deleteIcon = getResources().getDrawable(R.drawable.delete);
        }
        shortcutIcon.setBounds(0, 0, shortcutIcon.getIntrinsicWidth(), shortcutIcon.getIntrinsicHeight());
        editIcon.setBounds(0, 0, editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)) {
            case 0:
            case 1:
                textColor = Color.parseColor("#EEEEEE");
                subTextColor = Color.parseColor("#7c7c7c");
                checkedTextColor = Color.parseColor("#4c4c4c");
                headerTextColor = Color.parseColor("#aaaaaa");
                headerLineColor = Color.parseColor("#3b3b3b");
                dividerColor = Color.parseColor("#2c2c2c");
                navigationTextColor = Color.parseColor("#DFDFDF");
                locationColor = Color.parseColor("#00dd50");
                detailTextColor = Color.parseColor("#c0c0c0");
                tabLeftArrow.setImageResource(R.drawable.numberpicker_left_normal_holo_dark);
                tabRightArrow.setImageResource(R.drawable.numberpicker_right_normal_holo_dark);
                tabUpArrow.setImageResource(R.drawable.numberpicker_up_normal_holo_dark);
                tabDownArrow.setImageResource(R.drawable.numberpicker_down_normal_holo_dark);
                memoIconRes = R.drawable.ic_popup_memo_small;
                syncIconRes = R.drawable.ic_popup_sync_small;
                reminderIconRes = R.drawable.ic_popup_reminder_small;
                syncCheckedImgHtml = "<img src='ic_popup_sync_small_checked'>";
                reminderCheckedImgHtml = "<img src='ic_popup_reminder_small_checked'>";
                memoCheckedImgHtml = "<img src='ic_popup_memo_small_checked'>";
                syncImgHtml = "<img src='ic_popup_sync_small'>";
                reminderImgHtml = "<img src='ic_popup_reminder_small'>";
                memoImgHtml = "<img src='ic_popup_memo_small'>";
                break;
            case 2:
                rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                textColor = Color.parseColor("#3b3b3b");
                subTextColor = Color.parseColor("#6c6c6c");
                checkedTextColor = Color.parseColor("#a0a0a0");
                headerTextColor = Color.parseColor("#3f3f3f");
                headerLineColor = Color.parseColor("#b0b0b0");
                dividerColor = Color.parseColor("#d0d0d0");
                navigationTextColor = Color.parseColor("#4b4b4b");
                locationColor = Color.parseColor("#00af27");
                detailTextColor = Color.parseColor("#4c4c4c");
                selectedTabTextColor = Color.parseColor("#3b3b3b");
                unselectedTabTextColor = Color.parseColor("#8d8d8d");
                backButton.setTextColor(Color.parseColor("#3b3b3b"));
                scheduleTab.setTextColor(Color.parseColor("#3b3b3b"));
                objectiveTab.setTextColor(Color.parseColor("#3b3b3b"));
                valueTab.setTextColor(Color.parseColor("#3b3b3b"));
                memoTab.setTextColor(Color.parseColor("#3b3b3b"));
                anniversaryTab.setTextColor(Color.parseColor("#3b3b3b"));
                scheduleVerticalTab.setTextColor(Color.parseColor("#3b3b3b"));
                objectiveVerticalTab.setTextColor(Color.parseColor("#3b3b3b"));
                valueVerticalTab.setTextColor(Color.parseColor("#3b3b3b"));
                memoVerticalTab.setTextColor(Color.parseColor("#3b3b3b"));
                anniversaryVerticalTab.setTextColor(Color.parseColor("#3b3b3b"));
                scheduleVerticalTab.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.schedule_for_horizontal_search_tab, 0, 0);
                objectiveVerticalTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.safariblue_small, 0, 0);
                valueVerticalTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.psivory_small, 0, 0);
                memoVerticalTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stickies_small, 0, 0);
                anniversaryVerticalTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.image_ready_couleur_small,
                        0, 0);
                searchButton.setImageResource(R.drawable.ic_menu_search_holo_light);
                voiceButton.setImageResource(R.drawable.perm_group_microphone_light);
                extendCategoryIcon.setImageResource(R.drawable.extend_search_category_light);
                deleteKeywordButton.setImageResource(R.drawable.ic_menu_cancel_holo_light);
                tabLeftArrow.setImageResource(R.drawable.numberpicker_left_normal_holo_light);
                tabRightArrow.setImageResource(R.drawable.numberpicker_right_normal_holo_light);
                tabUpArrow.setImageResource(R.drawable.numberpicker_up_normal_holo_light);
                tabDownArrow.setImageResource(R.drawable.numberpicker_down_normal_holo_light);
                searchBarBottomLine.setBackgroundColor(Color.parseColor("#d0d0d0"));
                buttonBarTopLine.setBackgroundColor(Color.parseColor("#d0d0d0"));
                buttonBarBottomLine.setBackgroundColor(Color.parseColor("#d0d0d0"));
                verticalTabRightLine.setBackgroundColor(Color.parseColor("#d0d0d0"));
                dividerScheduleObjective.setBackgroundColor(Color.parseColor("#d0d0d0"));
                dividerObjectiveValue.setBackgroundColor(Color.parseColor("#d0d0d0"));
                dividerValueMemo.setBackgroundColor(Color.parseColor("#d0d0d0"));
                dividerMemoAnniversary.setBackgroundColor(Color.parseColor("#d0d0d0"));
                dividerAnniversaryDummy.setBackgroundColor(Color.parseColor("#d0d0d0"));
                verticalDividerScheduleObjective.setBackgroundColor(Color.parseColor("#d0d0d0"));
                verticalDividerObjectiveValue.setBackgroundColor(Color.parseColor("#d0d0d0"));
                verticalDividerValueMemo.setBackgroundColor(Color.parseColor("#d0d0d0"));
                verticalDividerMemoAnniversary.setBackgroundColor(Color.parseColor("#d0d0d0"));
                memoIconRes = R.drawable.ic_popup_memo_small_light;
                syncIconRes = R.drawable.ic_popup_sync_small_light;
                reminderIconRes = R.drawable.ic_popup_reminder_small_light;
                shortcutIcon.setColorFilter(Color.parseColor("#33b5e5"), PorterDuff.Mode.SRC_ATOP);
                arrowUpIcon.setColorFilter(Color.parseColor("#33b5e5"), PorterDuff.Mode.SRC_ATOP);
                arrowDownIcon.setColorFilter(Color.parseColor("#33b5e5"), PorterDuff.Mode.SRC_ATOP);
                syncCheckedImgHtml = "<img src='ic_popup_sync_small_checked_light'>";
                reminderCheckedImgHtml = "<img src='ic_popup_reminder_small_checked_light'>";
                memoCheckedImgHtml = "<img src='ic_popup_memo_small_checked_light'>";
                syncImgHtml = "<img src='ic_popup_sync_small_light'>";
                reminderImgHtml = "<img src='ic_popup_reminder_small_light'>";
                memoImgHtml = "<img src='ic_popup_memo_small_light'>";
                editIcon.setColorFilter(res.getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                deleteIcon.setColorFilter(res.getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                break;
        }
        // The arrow bounds are set after the theme switch, so the tinted drawables are ready
        // before addDateNavigation uses them as compound drawables.
        arrowUpIcon.setBounds(0, 0, arrowUpIcon.getIntrinsicWidth(), arrowUpIcon.getIntrinsicHeight());
        arrowDownIcon.setBounds(0, 0, arrowDownIcon.getIntrinsicWidth(), arrowDownIcon.getIntrinsicHeight());
    }

    private void refreshObjectiveList() {
        // The change is recorded in dataChanged and in the result before the list is rebuilt.
        dataChanged = true;
        resultIntent.putExtra("needToRefreshPurpose", true);
        setResult(RESULT_OK, resultIntent);
        // The list is rebuilt into the container the flag names and that container is attached.
        // As in refreshViews, the flag then flips and the other container is emptied. The tabs are
        // updated while the current selection is kept.
        if (objectivePrimary) {
            objectiveContainer.removeAllViews();
        } else {
            objectiveContainerAlt.removeAllViews();
        }
        objectiveScroll.removeAllViews();
        objectiveCount = addObjectiveRows(keyword);
        if (objectivePrimary) {
            objectiveScroll.addView(objectiveContainer);
            objectiveContainerAlt.removeAllViews();
            objectivePrimary = false;
        } else {
            objectiveScroll.addView(objectiveContainerAlt);
            objectiveContainer.removeAllViews();
            objectivePrimary = true;
        }
        // resetSelection false keeps the current tab, unless the objective tab has just lost its
        // last row, in which case updateLayoutForCategory passes the selection to schedule.
        updateLayoutForCategory(false);
    }

    /**
     * Same rebuild-and-swap as refreshObjectiveList, for values, recording needToRefreshWorth.
     */
    private void refreshValueList() {
        dataChanged = true;
        resultIntent.putExtra("needToRefreshWorth", true);
        setResult(RESULT_OK, resultIntent);
        if (valuePrimary) {
            valueContainer.removeAllViews();
        } else {
            valueContainerAlt.removeAllViews();
        }
        valueScroll.removeAllViews();
        valueCount = addValueRows(keyword);
        if (valuePrimary) {
            valueScroll.addView(valueContainer);
            valueContainerAlt.removeAllViews();
            valuePrimary = false;
        } else {
            valueScroll.addView(valueContainerAlt);
            valueContainer.removeAllViews();
            valuePrimary = true;
        }
        updateLayoutForCategory(false);
    }

    /**
     * Same rebuild-and-swap as refreshObjectiveList, for memos, recording needToRefreshMemo.
     */
    private void refreshMemoList() {
        dataChanged = true;
        resultIntent.putExtra("needToRefreshMemo", true);
        setResult(RESULT_OK, resultIntent);
        if (memoPrimary) {
            memoContainer.removeAllViews();
        } else {
            memoContainerAlt.removeAllViews();
        }
        memoScroll.removeAllViews();
        memoCount = addMemoRows(keyword);
        if (memoPrimary) {
            memoScroll.addView(memoContainer);
            memoContainerAlt.removeAllViews();
            memoPrimary = false;
        } else {
            memoScroll.addView(memoContainerAlt);
            memoContainer.removeAllViews();
            memoPrimary = true;
        }
        updateLayoutForCategory(false);
    }

    /**
     * Runs before every search. A device calendar search (currentCalendar 1) that includes
     * schedules needs READ_CALENDAR; without it a dialog offers the app settings and no search
     * starts. An empty keyword asks first, because it matches every item. Otherwise the search
     * starts at once.
     */
    private void searchOrAskFirst() {
        if (getSharedPreferences("preference", MODE_PRIVATE).getInt("currentCalendar", 0) == 1
                && (searchCategory == 11 || searchCategory == 16)
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
            if (permissionDialog == null) {
                // The dialog is built once and kept in permissionDialog. Its positive action opens
                // this app's system settings page and its negative action just closes it.
                com.rey.material.app.SimpleDialog.Builder builder = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogTheme) {
                    @Override
                    public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                        Search.this.startActivity(ViewUnitsKt.createAppSettingsIntent(Search.this));
                    }

                    @Override
                    public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                        super.onNegativeActionClicked(dialog);
                    }
                };
                builder.message(res.getString(R.string.cannot_access_google_calendar_content,
                        res.getString(R.string.permission),
                        res.getString(R.string.permission_name_calendar)))
                        .title(res.getString(R.string.cannot_access_google_calendar_title))
                        .positiveAction(res.getString(R.string.app_setting)).negativeAction(res.getString(R.string.close));
                permissionDialog = com.rey.material.app.DialogFragment.newInstance(builder);
            }
            permissionDialog.show(getSupportFragmentManager(), null);
        } else if (keywordEdit.getText().toString().equals("")) {
            new AlertDialog.Builder(this).setTitle(res.getString(R.string.do_you_want_to_search_all_items))
                    .setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Search.this.startSearch();
                        }
                    }).setNegativeButton(res.getString(R.string.cancel), null).show();
        } else {
            startSearch();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful returns update the keyword or reload a list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    // Splices the first recognition result into the text at voiceInsertPosition
                    // and puts the cursor after it: "abcd" with position 2 and result "xy" becomes
                    // "abxycd" with the cursor at 4.
                    InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                    keywordEdit.setText(keywordEdit.getText().toString().substring(0, voiceInsertPosition)
                            + intent.getStringArrayListExtra("android.speech.extra.RESULTS").get(0).toString()
                            + keywordEdit.getText().toString().substring(voiceInsertPosition));
                    keywordEdit.setSelection(intent.getStringArrayListExtra("android.speech.extra.RESULTS").get(0)
                            .toString().length() + voiceInsertPosition);
                    imm.showSoftInput(keywordEdit, 0);
                    break;
                }
                // Request codes match the editors started from rows: 1 memo, 2 value, 3 objective,
                // 4 anniversary (which also appears among schedules), 5 schedule.
                case 1:
                    refreshMemoList();
                    break;
                case 2:
                    refreshValueList();
                    break;
                case 3:
                    refreshObjectiveList();
                    break;
                case 4:
                    refreshAnniversary();
                    refreshSchedule();
                    break;
                case 5:
                    refreshSchedule();
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
        // The base class also sees every result, after the lists have been reloaded.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Dispatches clicks for the views registered in bindListeners and for the category bar.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonBack:
                // With no data changed the result becomes RESULT_CANCELED; otherwise the RESULT_OK
                // result already set by the change handlers is returned.
                isNavigatingInternally = true;
                if (!dataChanged) {
                    setResult(RESULT_CANCELED, resultIntent);
                }
                finish();
                break;
            case R.id.linearLayoutCategory:
                new CategoryPopup(view).show();
                break;
            case R.id.imageViewDeleteKeyword:
                keywordEdit.setText("");
                deleteKeywordButton.setVisibility(View.GONE);
                break;
            case R.id.imageViewSearch: {
                ((InputMethodManager) getSystemService("input_method"))
                        .hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
                // The keyboard is hidden first, so the search dialog and results are not covered.
                searchOrAskFirst();
                break;
            }
            case R.id.imageViewVoice: {
                // Saves the cursor position, then starts speech recognition only if some activity
                // can handle it, with a free-form model and a prompt; the result arrives as
                // request 0.
                voiceInsertPosition = keywordEdit.getSelectionStart();
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                if (getPackageManager().queryIntentActivities(intent, 0).size() != 0) {
                    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    intent.putExtra("android.speech.extra.PROMPT", res.getString(R.string.input_keyword));
                    startActivityForResult(intent, 0);
                    break;
                }
                Toast.makeText(this, "Recognizer not present", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.textViewSearchResultTabSchedule:
            case R.id.textViewSearchResultVerticalTabSchedule:
                // Tapping the already selected schedule tab switches the sort way
                if (scheduleTab.isSelected()) {
                    showSortToast = true;
                    switch (scheduleSortWay) {
                        case 0:
                            scheduleSortWay = 1;
                            break;
                        case 1:
                            scheduleSortWay = 0;
                            break;
                        default:
                            break;
                    }
                    SettingDatabase.getInstance(this).setSearchScheduleSortWay(scheduleSortWay);
                    refreshingDialog.show();
                    new SearchThread(refreshHandler, keyword).start();
                    break;
                }
                // A first tap on an unselected schedule tab only selects it.
                updateTabSelection(true, false, false, false, false);
                break;
            case R.id.textViewSearchResultTabObjective:
            case R.id.textViewSearchResultVerticalTabObjective:
                updateTabSelection(false, true, false, false, false);
                break;
            case R.id.textViewSearchResultTabValue:
            case R.id.textViewSearchResultVerticalTabValue:
                updateTabSelection(false, false, true, false, false);
                break;
            case R.id.textViewSearchResultTabMemo:
            case R.id.textViewSearchResultVerticalTabMemo:
                updateTabSelection(false, false, false, true, false);
                break;
            case R.id.textViewSearchResultTabAnniversary:
            case R.id.textViewSearchResultVerticalTabAnniversary:
                updateTabSelection(false, false, false, false, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the "all" search uses tab bars;
        // the current tab is kept because resetSelection is false.
        if ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE || configuration.orientation == Configuration.ORIENTATION_PORTRAIT) && searchedCategory == 16) {
            updateLayoutForCategory(false);
        }
    }

    /**
     * calendarHelper is created before super.onCreate, and the rest after setContentView. The
     * helpers then run in the order views, icons and theme, labels, settings, listeners; each one
     * relies on views bound first.
     */
    @Override
    public void onCreate(Bundle bundle) {
        calendarHelper = new DateTextFormatter(this);
        super.onCreate(bundle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.search);
        res = getResources();
        if (resultIntent.getBooleanExtra("endThis", false)) {
            finish();
        }
        animationHelper = new AnimationHelper();
        eventColorResolver = new EventColorResolver(this);
        themeColors = new ThemeColors(this);
        // The inflater is used by createButtonBar and createCheckBox for every row.
        inflater = (LayoutInflater) getSystemService("layout_inflater");
        spareIds = new ArrayList<>();
        spareIndexes = new ArrayList<>();
        bindViews();
        loadIcons();
        setLabels();
        loadPreferences();
        bindListeners();
    }

    /**
     * After the base teardown, drawables are released from the whole view tree.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.unbindDrawables(getWindow().getDecorView());
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (view.getId()) {
            case R.id.EditTextKeyword:
                // IME_ACTION_SEARCH matches the IME options set in
                // bindListeners. Returning false also lets the editor run its own handling of the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOrAskFirst();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Covers the return from the app settings page: if calendar access is now granted while the
     * permission dialog still shows, the dialog is dismissed and the search runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED && permissionDialog != null
                && permissionDialog.getDialog().isShowing()) {
            Log.d("isACtivty", "here");
            permissionDialog.getDialog().dismiss();
            searchOrAskFirst();
        }
    }

    /**
     * Reruns the schedule search on the calling thread with the last keyword and rebuilds the
     * schedule list as refreshHandler does, without a dialog or toast. Called after an editor
     * returns and after an anniversary is deleted.
     */
    public void refreshSchedule() {
        dataChanged = true;
        resultIntent.putExtra("needToRefreshSchedule", true);
        setResult(RESULT_OK, resultIntent);
        scheduleCount = searchKeyword(keyword);
        scheduleContainer.removeAllViews();
        scheduleScroll.removeAllViews();
        if (searchedCategory == 11) {
            addCategorySwitcher(keyword);
        }
        renderResults(scheduleSortWay);
        refreshByCategory(results.size());
        scheduleScroll.addView(scheduleContainer);
    }

    /**
     * Same rebuild-and-swap as refreshObjectiveList, for anniversaries; it records
     * needToRefreshSchedule because anniversaries also show among schedule results.
     */
    public void refreshAnniversary() {
        dataChanged = true;
        resultIntent.putExtra("needToRefreshSchedule", true);
        setResult(RESULT_OK, resultIntent);
        if (anniversaryPrimary) {
            anniversaryContainer.removeAllViews();
        } else {
            anniversaryContainerAlt.removeAllViews();
        }
        anniversaryScroll.removeAllViews();
        anniversaryCount = addAnniversaryRows(keyword);
        if (anniversaryPrimary) {
            anniversaryScroll.addView(anniversaryContainer);
            anniversaryContainerAlt.removeAllViews();
            anniversaryPrimary = false;
        } else {
            anniversaryScroll.addView(anniversaryContainerAlt);
            anniversaryContainer.removeAllViews();
            anniversaryPrimary = true;
        }
        updateLayoutForCategory(false);
    }

    /**
     * One schedule entry as collected by searchKeyword and drawn by renderResults. instanceId is
     * -1 for entries that are not provider instances, and for all entries in full-search mode;
     * date is "yyyy-MM-dd" or null for full-search holidays and anniversaries; sortTime is -1
     * where the list is not sorted.
     */
    private class SearchResult {
        int id;
        int instanceId;
        String title;
        String rank;
        String timeText;
        String repeatText;
        String alarmText;
        String location;
        String description;
        int calendarType;
        String date;
        long sortTime;
        long beginTime;
        long endTime;
        int allDay;
        int accessLevel;
        int color;

        public SearchResult(int id, int instanceId, String title, String rank, String timeText, String repeatText,
                String alarmText, String location, String description, int calendarType, String date, long sortTime,
                long beginTime, long endTime, int allDay, int accessLevel, int color) {
            this.id = id;
            this.instanceId = instanceId;
            this.title = title;
            this.rank = rank;
            this.timeText = timeText;
            this.repeatText = repeatText;
            this.alarmText = alarmText;
            this.location = location;
            this.description = description;
            this.calendarType = calendarType;
            this.date = date;
            this.sortTime = sortTime;
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.allDay = allDay;
            this.accessLevel = accessLevel;
            this.color = color;
        }
    }

    /**
     * Worker for schedule-only reruns after a sort switch or range change: it calls searchKeyword,
     * which is synchronized, then posts to the given handler so the rows are drawn on the UI
     * thread.
     */
    private class SearchThread extends Thread {
        Handler handler;
        String keyword;

        public SearchThread(Handler handler, String keyword) {
            this.handler = handler;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            Search.this.searchKeyword(keyword);
            bundle.putString("keywords", keyword);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Worker for a new search: updateCounts runs every search the category needs, builds the
     * non-schedule rows, then posts to searchHandler.
     */
    private class ScheduleLoadThread extends Thread {
        Handler handler;
        boolean fromInput;

        public ScheduleLoadThread(Handler handler, boolean fromInput) {
            this.handler = handler;
            this.fromInput = fromInput;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            Search.this.updateCounts(fromInput);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Popup listing the categories. onCreateContent gives every TextView found one level inside
     * the inflated layout's LinearLayout children this click listener.
     */
    private class CategoryPopup extends AnchoredPopup implements View.OnClickListener {
        public CategoryPopup(View view) {
            super(view);
        }

        @Override
        protected void onCreateContent() {
            ViewGroup group = (ViewGroup) ((LayoutInflater) anchor.getContext().getSystemService("layout_inflater"))
                    .inflate(R.layout.popup_for_search, null);
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (child instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) child;
                    int innerCount = layout.getChildCount();
                    for (int j = 0; j < innerCount; j++) {
                        View innerChild = layout.getChildAt(j);
                        if (innerChild instanceof TextView) {
                            ((TextView) innerChild).setOnClickListener(this);
                        }
                    }
                }
            }
            setContent(group);
        }

        /**
         * The category is chosen by comparing the tapped label with string resources, so labels in
         * the popup layout must use exactly those strings. An unmatched label keeps the old
         * category, which is still saved before the popup closes.
         */
        @Override
        public void onClick(View view) {
            TextView clicked = (TextView) view;
            if (clicked.getText().toString().equals(Search.this.res.getString(R.string.schedule))) {
                Search.this.searchCategory = 11;
            } else if (clicked.getText().toString().equals(Search.this.res.getString(R.string.objective))) {
                Search.this.searchCategory = 12;
            } else if (clicked.getText().toString().equals(Search.this.res.getString(R.string.value))) {
                Search.this.searchCategory = 13;
            } else if (clicked.getText().toString().equals(Search.this.res.getString(R.string.memo))) {
                Search.this.searchCategory = 14;
            } else if (clicked.getText().toString().equals(Search.this.res.getString(R.string.anniversary))) {
                Search.this.searchCategory = 15;
            } else if (clicked.getText().toString().equals(Search.this.res.getString(R.string.all))) {
                Search.this.searchCategory = 16;
            }
            SettingDatabase.getInstance(Search.this).setSearchCategory(Search.this.searchCategory);
            Search.this.updateCategoryIcon();
            dismiss();
        }
    }

    /**
     * Collects the dates of holidays that share a country and title in full-search mode; id, rank
     * and monthDay come from the first row seen.
     */
    private class HolidayGroup {
        int id;
        int countryId;
        String title;
        String rank;
        String monthDay;
        ArrayList<String> dates;

        private HolidayGroup(int id, int countryId, String title, String rank, String monthDay,
                ArrayList<String> dates) {
            this.id = id;
            this.countryId = countryId;
            this.title = title;
            this.rank = rank;
            this.monthDay = monthDay;
            this.dates = dates;
        }
    }
}
