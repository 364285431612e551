package my.Frank;
import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorio.material_library.widget.Button;
import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibConfig;
import java.util.ArrayList;
import java.util.Calendar;
import my.Frank.util.AnimationHelper;
import my.Frank.util.RefreshFlags;
import my.Frank.util.ViewUtils;
import my.db.WidgetDatabase;
import my.memo.FolderPagerAdapter;
import my.pager.CustomViewPager;
import my.theme.ThemeColors;

/**
 * Main activity. It switches between the monthly and daily schedule and the list tabs, and handles
 * widget and shortcut launches and the calendar and storage permission results.
 */
public class Frank extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    com.prinorio.material_library.a.c colorTheme;
    float densityScale;
    LinearLayout monthlyLayout;
    RelativeLayout dailyLayout;
    RelativeLayout calendarLayout;
    RelativeLayout scheduleLayout;
    View animatingView;

    Calendar dailyBaseDate;
    Calendar monthlyBaseDate;
    Calendar copiedCalendar;
    Resources resources;
    LinearLayout memoLayout;
    private AnimationHelper colorAnimator;
    private ThemeColors themeColors;
    LinearLayout layoutMain;
    LinearLayout headerContainer;
    LinearLayout headerLayout;
    LinearLayout adLayout;
    LinearLayout footerContainer;
    /**
     * Holds the last READ_CALENDAR check result that onResume acted on, or -2 to force a new
     * check.
     */
    int calendarPermissionState;
    LinearLayout drawerParentLayout;
    private my.Frank.util.CalendarHelper activityHelper;
    ListViewMemo listMemo;
    ListView firstListView;

    ListView listNotes;

    /**
     * Used as the page index in the daily pager's fragment tag. getScheduleDailyFragment finds the
     * current daily page only through this value.
     */
    int dailyHeightLimit = 10000;

    AdlibAdViewContainer adContainer;
    TextView headerText;
    TextView subtitleText;
    TextView anniversaryItem;
    TabLayout tabLayout;
    CustomViewPager memoPager;
    DrawerLayout drawerLayout;

    Button leftButton;
    Button rightButton;
    Button actionButton;
    ImageView iconImage;
    View headerDivider;
    View footerDivider;
    View overlayView;

    LinearLayout flipContainer;
    /**
     * Page indices start at 10000. savePagerPosition and saveMonthlyPosition copy a current index
     * into the side positions.
     */
    int centerPageIndex = 10000;
    int dailyRightPage = 10000;
    int dailyLeftPage = 10000;
    int monthlyRightPage = 10000;
    int memoHeightLimit = 10000;
    FrameLayout frameContainer;
    TextView calendarErrorContentText;
    TextView accentText;
    String savedTaskDate;
    boolean isRestoring = false;
    boolean isBackupRunning = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this flag is true or absent, widget theme 2 is written before the helper applies
        // settings below.
        if (getSharedPreferences("preference", 0).getBoolean("firstOpenedAATask", true)) {
            SharedPreferences.Editor editor = getSharedPreferences("preference", 0).edit();
            editor.putInt("widgetTheme", 2);
            editor.commit();
        }
        // This runs before super.onCreate and setContentView, so whatever applySettings changes is
        // in place before the layout is inflated.
        activityHelper = new my.Frank.util.CalendarHelper(this);
        activityHelper.applySettings();
        super.onCreate(savedInstanceState);

        resources = getResources();
        colorAnimator = new my.Frank.util.AnimationHelper();
        themeColors = new my.theme.ThemeColors(this);
        setContentView(R.layout.main);

        densityScale = resources.getDisplayMetrics().density;

        dailyBaseDate = Calendar.getInstance();
        currentYear = dailyBaseDate.get(Calendar.YEAR);
        // currentMonth is 1-based (Calendar.MONTH + 1). The months passed to goToDay and goToMonth
        // are 0-based.
        currentMonth = dailyBaseDate.get(Calendar.MONTH) + 1;
        currentDay = dailyBaseDate.get(Calendar.DATE);

        monthlyBaseDate = (Calendar) dailyBaseDate.clone();
        copiedCalendar = (Calendar) dailyBaseDate.clone();

        String sYear = "";
        int nStep = 10;
        // Years below 1000 get leading zeros
        if (currentYear < 1000) {
            while (nStep <= 1000) {
                // Worked examples: 50 gives "0050" (a zero is added at nStep 100 and at 1000), and
                // 500 gives "0500" (a zero is added only at 1000). Years of 1000 and above are
                // used as they are.
                if (nStep - currentYear > 10) {
                    sYear += "0";
                }
                nStep = nStep * 10;
            }
            sYear += currentYear;
        } else {
            sYear = Integer.toString(currentYear);
        }

        // Month and day are zero-padded to two digits, so month 3 and day 7 end in "-03-07".
        savedTaskDate = sYear + "-" + ((currentMonth < 10) ? "0" + currentMonth : currentMonth) + "-" + ((currentDay < 10) ? "0" + currentDay : currentDay);

        Bundle bundle = launchIntent.getExtras();
        // The launch source decides the starting tab. Memo opens tab 3 and sets dirty, the daily
        // and monthly widgets open tab 0, and anything else restores the last saved tab.
        if (bundle != null && bundle.containsKey("whereFrom")) {
            switch (bundle.getString("whereFrom")) {


                case "fromMemo":
                    Log.d("memoselected", "fromMemo true");
                    dirty = true;
                    saveLastTab(3);
                    break;


                case "fromDaily":
                    saveLastTab(0);
                    break;
                case "fromMonthly":
                    saveLastTab(0);
                    break;
                default:
                    loadLastTabPosition();
                    break;
            }
        } else {
            loadLastTabPosition();
        }

        if (android.support.v4.content.b_2.b(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            if (getSharedPreferences("preference", 0).getInt("currentCalendar", 0) == 1) {
                showCannotAccessGoogle();
                // -2 matches neither PERMISSION_GRANTED (0) nor PERMISSION_DENIED (-1), so the
                // check in onResume always sees a change on the next resume and looks at calendar
                // access again.
                calendarPermissionState = -2;
            }
        }

        bindViews();
        setupActionBar();

        Cursor cursor = WidgetDatabase.getInstance(this).getSettings();

        if (cursor.getCount() > 0) {
            viewMode = cursor.getInt(cursor.getColumnIndexOrThrow("taskPosition"));
            // The widget's timestamp extras override the dates set above. A missing extra falls
            // back to the calendar's own time, so the date stays unchanged.
            if (launchIntent.getStringExtra("whereFrom") != null) {
                if (launchIntent.getStringExtra("whereFrom").equals("fromDaily")) {
                    monthlyBaseDate.setTimeInMillis(launchIntent.getLongExtra("appWidgetDate", monthlyBaseDate.getTimeInMillis()));
                    dailyBaseDate = (Calendar) monthlyBaseDate.clone();

                    currentYear = dailyBaseDate.get(Calendar.YEAR);
                    currentMonth = dailyBaseDate.get(Calendar.MONTH) + 1;
                    currentDay = dailyBaseDate.get(Calendar.DATE);

                    savedTaskDate = sYear + "-" + ((currentMonth < 10) ? "0" + currentMonth : currentMonth) + "-" + ((currentDay < 10) ? "0" + currentDay : currentDay);
                } else if (launchIntent.getStringExtra("whereFrom").equals("fromMonthly")) {
                    // In mode 0 the selected date becomes the current day; in mode 1 the widget's
                    // current date does. Both calendars are updated either way.
                    switch (viewMode) {
                        case 0:
                            monthlyBaseDate.setTimeInMillis(launchIntent.getLongExtra("appWidgetSelectedDate", monthlyBaseDate.getTimeInMillis()));
                            dailyBaseDate.setTimeInMillis(launchIntent.getLongExtra("appWidgetCurrentDate", dailyBaseDate.getTimeInMillis()));

                            currentYear = monthlyBaseDate.get(Calendar.YEAR);
                            currentMonth = monthlyBaseDate.get(Calendar.MONTH) + 1;
                            currentDay = monthlyBaseDate.get(Calendar.DATE);

                            savedTaskDate = sYear + "-" + ((currentMonth < 10) ? "0" + currentMonth : currentMonth) + "-" + ((currentDay < 10) ? "0" + currentDay : currentDay);
                            break;

                        case 1:
                            monthlyBaseDate.setTimeInMillis(launchIntent.getLongExtra("appWidgetSelectedDate", monthlyBaseDate.getTimeInMillis()));
                            dailyBaseDate.setTimeInMillis(launchIntent.getLongExtra("appWidgetCurrentDate", dailyBaseDate.getTimeInMillis()));

                            currentYear = dailyBaseDate.get(Calendar.YEAR);
                            currentMonth = dailyBaseDate.get(Calendar.MONTH) + 1;
                            currentDay = dailyBaseDate.get(Calendar.DATE);

                            savedTaskDate = sYear + "-" + ((currentMonth < 10) ? "0" + currentMonth : currentMonth) + "-" + ((currentDay < 10) ? "0" + currentDay : currentDay);
                            break;
                    }
                    Log.d("fromMonthly", savedTaskDate);
                }
            }

            // calendarMode is read only when a settings row exists. Otherwise it stays 0 and the
            // sync below is skipped.
            calendarMode = getSharedPreferences("preference", 0).getInt("currentCalendar", 0);

            handleInitialResult(cursor.getString(cursor.getColumnIndexOrThrow("password")));
        }

        cursor.close();
        loadHolidayCountries();

        setUpViews();
        initialized = true;

        new AlarmRescheduler().reschedule(this);
        if (calendarMode == 1) {
            new CalendarSyncer().sync(this);
        }

        // This must come after setUpViews, because it needs the memo pager's adapter. A missing
        // folderId is looked up as -1.
        if (launchIntent.getStringExtra("whereFrom") != null) {
            if (launchIntent.getStringExtra("whereFrom").equals("fromMemo")) {
                int position = ((FolderPagerAdapter) memoPager.getAdapter()).getFolderPosition(launchIntent.getLongExtra("folderId", -1));
                tabLayout.a(position).e();
            }
        }
    }

    /**
     * These are placeholders. onCreate overwrites all three from the current or widget-supplied
     * date.
     */
    private int currentYear = 2012;
    private int currentMonth = 5;
    private int currentDay = 1;

    private ArrayList<Integer> worthIds = new ArrayList<Integer>();
    private ArrayList<Integer> purposeIds = new ArrayList<Integer>();
    private ArrayList<Integer> memoIds = new ArrayList<>();

    private boolean dirty = false;
    public boolean allowTabSwitch = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setMenuForTab(menu);

        return true;
    }

    private int viewMode = 0;

    private boolean isDrawerClosing = false;

    boolean initialized = false;

    public int calendarMode = 0;

    private int currentTab = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("lifecycle", "onDestroy()");
        RefreshFlags.release(this);

        ViewUtils.unbindViews(getWindow().getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            drawerLayout.e(Gravity.LEFT);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("shortcut", false)) {
            switch (intent.getIntExtra("category", 0)) {
                case 6:
                    showMainPanel(false);
                    int year, month, day;
                    String date;

                    // The date extra must be year-month-day joined by '-' with numeric parts. A
                    // missing extra or a non-numeric part throws here.
                    date = intent.getStringExtra("date");
                    year = Integer.parseInt(date.split("-")[0]);
                    month = Integer.parseInt(date.split("-")[1]);
                    day = Integer.parseInt(date.split("-")[2]);

                    // A view mode other than 0 or 1 parses the date but does not navigate.
                    switch (viewMode) {
                        case 0:
                            currentYear = year;
                            currentMonth = month;
                            // The date string carries a 1-based month. currentMonth and moveToDate
                            // take it as is, while goToMonthPage and goToDay get it after
                            // subtracting 1.
                            month -= 1;
                            goToMonthPage(year, month, day);
                            break;

                        case 1:
                            activityHelper.moveToDate(year, month, day);
                            month -= 1;
                            goToDay(year, month, day, intent.getIntExtra("id", -1));
                            break;
                    }
                    break;

                case 7: // GO to Objective Tab
                    showObjectiveTab();

                    int position;

                    position = activityHelper.indexOfId(intent.getIntExtra("id", -1), purposeIds);

                    // A position of -1 is skipped, so an unknown id only switches the tab.
                    if (position != -1) {
                        PurposeAdapter adapter = (PurposeAdapter) firstListView.getAdapter();
                        adapter.animateItem(position);
                        firstListView.setSelection(position);
                    }
                    break;

                case 8:
                    showValueTab();

                    position = activityHelper.indexOfId(intent.getIntExtra("id", -1), worthIds);
                    if (position != -1) {
                        WorthAdapter adapter = (WorthAdapter) listNotes.getAdapter();
                        adapter.animateItem(position);
                        listNotes.setSelection(position);
                    }
                    break;

                case 9:
                    showMemoTab();

                    position = activityHelper.indexOfId(intent.getIntExtra("id", -1), memoIds);

                    if (position != -1) {
                        MemoAdapter adapter = (MemoAdapter) listMemo.getAdapter();
                        adapter.flagAnimation(position);
                        // Selecting the row above leaves one item showing before the highlighted
                        // one. The first and last rows are selected directly. With 10 rows,
                        // position 5 selects 4, position 0 selects 0 and position 9 selects 9.
                        if (position < listMemo.getCount() - 1 && position != 0)
                            listMemo.setSelection(position - 1);
                        else
                            listMemo.setSelection(position);
                    }
                    break;

                case 10:
                    showAnniversaryTab();

                    position = activityHelper.indexOfId(intent.getIntExtra("id", -1), getAnniversaryFragment().getIds());
                    Log.d("listViewSelection", "" + position);

                    if (position != -1) {
                        this.getAnniversaryFragment().selectItem(position);
                    }
                    break;
            }
        }
        // This is handled even when the intent is not a shortcut.
        if (intent.getBooleanExtra("openShowCalendarAndColorLayout", false)) {
            isRestoring = true;
            showScheduleView();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 4:
                showSearchBar();

                ((FolderPagerAdapter) memoPager.getAdapter()).getPage(memoPager.getCurrentItem()).startSearch();
                break;

            case 1:
                // Tabs 1 to 4 map to actions 14 to 17 in order. Tab 0 acts only in daily mode (1).
                switch (currentTab) {
                    case 4:
                        handleMenuAction(17);
                        break;

                    case 2:
                        handleMenuAction(15);
                        break;

                    case 3:
                        handleMenuAction(16);
                        break;

                    case 1:
                        handleMenuAction(14);
                        break;

                    case 0:
                        if (viewMode == 1) {
                            DailyPageFragment future = this.getScheduleDailyFragment();
                            future.setPendingAction(3);
                            future.runPendingAction();
                        }
                        break;
                }
                break;

            case 2:
                toggleViewMode();
                break;

            case 3:
                switch (viewMode) {
                    case 0:
                        goToCurrentMonth();
                        break;

                    case 1:
                        // Clears any shortcut highlight before jumping, so it does not stay on the
                        // new page.
                        clearShortcutAnimation();
                        goToToday();
                        break;
                }
                break;

            case 7:
                showScheduleView();
                break;

            case 0:
                // This only flips the flag and redraws the memo list through its adapter.
                isDrawerClosing = !isDrawerClosing;

                MemoAdapter adapter = (MemoAdapter) listMemo.getAdapter();
                adapter.notifyDataSetChanged();
                break;

            case 6:
                item.setChecked(!item.isChecked());
                android.support.v4.view.q.a(item, new android.support.v4.view.q.e() {
                    @Override
                    public boolean a(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean b(MenuItem item) {
                        return false;
                    }
                });

                // The new checked state is stored as 1 or 0 before the pages below are redrawn.
                WidgetDatabase.getInstance(this).setShortcutEnabled((item.isChecked() ? 1 : 0));

                switch (viewMode) {
                    case 0:
                        refreshMonthlyPage(true);
                        updateMonthPagers();
                        break;
                    case 1:
                        refreshDailyPage(true);
                        break;
                }
                my.Frank.util.RefreshFlags.needsRefresh = true;
                break;

            default:

                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("lifecycle", "onPause()");

        clearScheduleAnimation();
        clearShortcutAnimation();

        if (listMemo != null && listMemo.getAdapter() != null)
            ((MemoAdapter) listMemo.getAdapter()).requestRefresh();
    }

    @Override
    public void onRequestPermissionsResult(int nRequestCode, String[] permissions, int[] grantResults){
        switch(nRequestCode){
            case 0:
                int nLength = grantResults.length;
                // An empty result array means the request was interrupted. In that case the
                // preference is left unchanged and handleSearch is skipped.
                if(nLength > 0){
                    // Every requested permission must be granted. A single denial sets the stored
                    // calendar preference back to 0.
                    boolean bDenied = false;
                    for(int nStep = 0; nStep < nLength; nStep++){
                        if(grantResults[nStep] == PackageManager.PERMISSION_DENIED){
                            bDenied = true;
                            break;
                        }
                    }
                    if(!bDenied){
                        String URL;
                        if (Build.VERSION.SDK_INT != 7) {
                            URL = "content://com.android.calendar";
                        } else {
                            URL = "content://calendar";
                        }
                        URL += "/calendars";
                        // The display-name column has a different name from API 14 on, so the
                        // projection picks the one the running level has.
                        String[] COLS= new String[]{"_id", (android.os.Build.VERSION.SDK_INT >= 14) ? "calendar_displayName": "displayName"};
                        Cursor cursor = getContentResolver().query(Uri.parse(URL),
                                COLS, "ownerAccount not like '%holiday%'", null, null);

                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            do {
                                WidgetDatabase.getInstance(this).addCalendar(
                                        cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
                            } while (cursor.moveToNext());
                            // Calendar mode switches to 1 only when at least one calendar was
                            // found. With none, the preference keeps its previous value.
                            calendarMode = 1;
                            SharedPreferences.Editor editor = getSharedPreferences("preference", 0).edit();
                            editor.putInt("currentCalendar", 1);
                            editor.commit();
                        }
                        if(cursor != null) cursor.close();
                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences("preference", 0).edit();
                        // Only the preference is reset here. The calendarMode field keeps whatever
                        // it held.
                        editor.putInt("currentCalendar", 0);
                        editor.commit();
                    }
                    Cursor cursor = WidgetDatabase.getInstance(this).getSettings();
                    // Without a settings row, the search runs with an empty password.
                    String password = cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndexOrThrow("password")) : "";
                    cursor.close();

                    handleSearch(password);
                }
                break;
            case 1:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // This only records the grant. The backup dialog is opened from onResume,
                    // which runs after this callback once the permission dialog closes.
                    isBackupRunning = true;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("sdfsdf", "onResume() oldCalendarPermission:" + calendarPermissionState);

        // The field defaults to 0, which equals PERMISSION_GRANTED. So a missing permission is
        // only noticed here when calendar mode 1 is stored under currentCalendar.
        if(calendarPermissionState != android.support.v4.content.b_2.b(this, Manifest.permission.READ_CALENDAR)
                && getSharedPreferences("preference", 0).getInt("currentCalendar", 0) == 1){
            if (android.support.v4.content.b_2.b(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                showCannotAccessGoogle();
            } else {
                // Storing 0 (granted) keeps this block from running on later resumes while access
                // stays granted. After a denial the field is left alone, so the warning is shown
                // again on every resume.
                calendarPermissionState = 0;
                Log.d("sdfsdf", "onResume()");
                ((LinearLayout) findViewById(R.id.linearLayoutCannotAccessGoogleCalendarView)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.linearLayoutScheduleContainer)).setVisibility(View.VISIBLE);
                switch (viewMode) {
                    case 0:

                        refreshMonthlyPage(true);
                        break;
                    case 1:
                        refreshDailyPage(true);
                        break;
                }
                if (currentTab == 0)
                    showMainPanel(false);
            }
            my.Frank.util.RefreshFlags.needsRefresh = true;
        }

        if(android.support.v4.content.b_2.b(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            if(colorTheme != null && colorTheme.a().isShowing()) {
                colorTheme.a().z(0);
                colorTheme.a().dismiss();
                showBackupDialog();
            }
        }

        if(!getSharedPreferences("preference", 0).getBoolean("lockDrawerSlideToOpen", false)){
            // Unless the lockDrawerSlideToOpen preference is set, a left drawer reporting lock
            // mode 1 is unlocked again on resume.
            if(drawerLayout.a(Gravity.LEFT) == 1){
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }

        // This opens the backup dialog deferred from the storage permission grant. The flag is
        // cleared first so the dialog opens once.
        if(isBackupRunning){
            isBackupRunning = false;
            showBackupDialog();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.listViewObjective:
            // Touching either list ends the shortcut highlight. Returning false lets the list
            // still handle scrolling and clicks.
            case R.id.ListViewWorth:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    clearShortcutAnimation();
                return false;
            default:
                return false;
        }
    }

    private final class FlipAnimationListener implements Animation.AnimationListener {

        private final int position;

        private FlipAnimationListener(int position) {
            this.position = position;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {
            // Posting defers the second half until the current animation callback has returned, so
            // the layout swap and the new animation start on a later frame.
            flipContainer.post(new FlipRunnable(position));
        }
    }

    private final class FlipRunnable implements Runnable {

        private final int position;

        public FlipRunnable(int position) {
            this.position = position;
        }

        public void run() {
            // The center is measured when the runnable runs, so it follows the container's size at
            // that moment.
            final float centerX = flipContainer.getWidth() / 2.0f;
            final float centerY = flipContainer.getHeight() / 2.0f;

            Rotate3dAnimation rotation;

            // Any position of 0 or more shows the daily layout; -1 or below returns to the
            // calendar layout. The swap happens between the two animations.
            if (position > -1) {
                rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.VISIBLE);
                dailyLayout.requestFocus();
            } else {
                rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
                dailyLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.VISIBLE);
                calendarLayout.requestFocus();
            }

            rotation.setDuration(450);
            // fillAfter keeps the rotation's end state applied after the animation finishes.
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            flipContainer.startAnimation(rotation);
        }
    }

    protected class StringPair {
        public String first;
        public String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    public void refreshViewPager() {
        memoPager.getAdapter().c();
        my.Frank.util.RefreshFlags.needsRefresh = true;
    }

    public void savePagerPosition() {
        dailyRightPage = dailyHeightLimit;
        dailyLeftPage = dailyHeightLimit;
    }

    public void saveMonthlyPosition() {
        monthlyRightPage = centerPageIndex;
        memoHeightLimit = centerPageIndex;
    }

    /**
     * Calendar.MONTH is already 0-based, which is what goToDay takes. -1 is the same id a shortcut
     * without an id passes.
     */
    void goToToday() {
        Calendar today = Calendar.getInstance();
        goToDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar
                .DAY_OF_MONTH), -1);
    }
    public void setViewListViewShortcutAnimating(View v) {
        animatingView = v;
    }

    void goToCurrentMonth() {
        clearScheduleAnimation();
        Calendar today = Calendar.getInstance();
        goToMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
    }

    DailyPageFragment getScheduleDailyFragment() {
        return (DailyPageFragment) e().a(activityHelper
                .makeFragmentTag(my.Frank.R.id
                        .infiniteViewPagerScheduleDaily, dailyHeightLimit));
    }

    protected void bindAdPlatforms() {
        // The class names are plain strings, so the compiler does not catch a renamed ad view
        // class.
        AdlibConfig.getInstance().bindPlatform("ADAM", "my.ads.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "my.ads.SubAdlibAdViewAdmob");
    }

    public ListViewAnniversary getAnniversaryList() {
        return this.getAnniversaryFragment().getListView();
    }

    public void onTabChanged() {
        allowTabSwitch = false;
        Log.d("currentTab", "currentTab: " + currentTab);
        refreshCurrentView();
    }

    public void refreshCurrentView() {
        // Any other view mode reloads only the memos.
        switch (viewMode) {
            case 0:
                refreshMonthlyPage(true);
                break;
            case 1:
                refreshDailyPage(true);
                break;
        }
        loadMemos(false);
    }

    public void clearShortcutAnimation() {
        // Does nothing when no view was registered or its animation is already gone.
        if (animatingView != null)
            if (animatingView.getAnimation() != null)
                animatingView.clearAnimation();
    }
}
