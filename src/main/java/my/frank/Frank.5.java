package my.Frank;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorio.material_library.widget.Button;
import com.rentanix.adlib.AdlibAdViewContainer;
import java.util.ArrayList;
import java.util.Calendar;
import my.Frank.util.AnimationHelper;
import my.Frank.util.CalendarHelper;
import my.database.AnniversaryDatabase;
import my.memo.FolderPagerAdapter;
import my.memo.MemoFragment;
import my.model.Memo;
import my.pager.CustomViewPager;
import my.pager.DailyPagerAdapter;
import my.pager.InfiniteViewPager;
import my.pager.MonthlyPagerAdapter;
import my.pager.MonthlyPagerAdapter2;

/**
 * Main screen: monthly and daily calendar pagers on infinite pagers, memo folder tabs, and a
 * selection toolbar that swaps in for the main toolbar.
 */
public class Frank extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    View drawerMemoSplitBottom;
    CustomViewPager memoPager;
    public boolean allowTabSwitch = true;
    public boolean inSearchMode = false;

    // 0 = monthly view, 1 = daily view
    private int viewMode = 0;

    Toolbar toolbar;
    Toolbar selectionToolbar;

    /**
     * 일간보기의 외부페이저 객체
     */
    InfiniteViewPager dailyPager;
    Calendar dailyBaseDate;

    DailyPagerAdapter dailyAdapter;
    InfiniteViewPager weeklyPager;
    MonthlyPagerAdapter2 monthlyAdapter2;
    /**
     * 월간보기의 외부페이저 객체
     */
    InfiniteViewPager monthlyPager;
    Calendar monthlyBaseDate;
    MonthlyPagerAdapter monthlyAdapter;

    /**
     * Current page of the daily pager. Its distance from 10000 is the day offset from
     * dailyBaseDate, so 10002 means two days after it.
     */
    int dailyHeightLimit = 10000;

    /**
     * Highest monthly page whose month has already been set while swiping forward. It starts at
     * the centre page, so the first forward swipe loads 10001.
     */
    int memoHeightLimit = 10000;

    /**
     * Current monthly page. Page 10000 shows monthlyBaseDate, so 10003 shows three months after it
     * and 9998 two months before.
     */
    int centerPageIndex = 10000;
    int monthlyRightPage = 10000;
    /**
     * dailyLeftPage is the highest daily page already loaded going forward, and dailyRightPage the
     * lowest one loaded going backward. Both start at the centre page.
     */
    int dailyRightPage = 10000, dailyLeftPage = 10000;

    LinearLayout layoutMain;

    private int currentYear = 2012;
    private int currentMonth = 5;

    /**
     * Records which menu the selection toolbar holds: 1 for calendar/color, 0 for move, -1 before
     * either is built.
     */
    int lastTab = -1;


    DrawerLayout drawerLayout;
    LinearLayout drawerParentLayout;
    View leftPanelView;
    View rightPanelView;
    TabLayout tabLayout;
    View layoutColor;
    LinearLayout designLayout;
    View designSplit;
    boolean calendarColorMode = false;
    private CalendarHelper activityHelper;

    // Runs the second half of the flip animation
    private final class FlipRunnable implements Runnable {
        private final int position;

        public FlipRunnable(int inPosition) {
            position = inPosition;
        }

        @Override
        public void run() {
            // The rotation pivots on the container's centre.
            final float centerX = flipContainer.getWidth() / 2.0f;
            final float centerY = flipContainer.getHeight() / 2.0f;
            FlipAnimation rotation = null;


            // A non-negative position brings in the daily view and a negative one the calendar.
            // The layouts are swapped before the rotation starts, so the newly shown layout is the
            // one that turns in.
            if (position > -1) {
                calendarLayout.setVisibility(View.GONE);

                dailyLayout.setVisibility(View.VISIBLE);
                dailyLayout.requestFocus();
                rotation = new FlipAnimation(90, 180, centerX, centerY, 310.0f,
                        false, true
                );
            } else {
                dailyLayout.setVisibility(View.GONE);

                calendarLayout.setVisibility(View.VISIBLE);
                calendarLayout.requestFocus();
                rotation = new FlipAnimation(90, 180, centerX, centerY, 310.0f,
                        false, true
                );
            }

            // The duration comes to 450 ms.
            rotation.setDuration(500 - 50);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            flipContainer.startAnimation(rotation);
        }
    }

    // Starts the second half of the flip when the first half ends
    private final class FlipAnimationListener implements
            Animation.AnimationListener {
        private final int position;

        private FlipAnimationListener(int inPosition) {
            this.position = inPosition;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // post the runnable that will kick-off the animation to the message queue
            flipContainer.post(new FlipRunnable(position));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }


    public static boolean launchedFromIntent = false;


    LinearLayout headerContainer;
    LinearLayout footerContainer;
    LinearLayout adLayout;
    LinearLayout adsRootLayout;
    AdlibAdViewContainer adContainer;
    TextView titleText;
    TextView itemText;
    TextView footerLabel;
    FloatingActionButton addButton;
    Calendar dateCalendar;
    Resources resources;

    Button actionButton;
    View dividerView, objectiveListBottom, bottomPanelView, objectiveButtonBarBottom;
    int textColor, iconColor;


    protected class StringPair {
        public String first;
        public String second;

        public StringPair(String x, String y) {
            first = x;
            second = y;
        }
    }


    private void resetActionBar() {
        showMainActionBar();
    }

    /**
     * Leaving selection also clears search mode and turns memo paging back on.
     */
    private void exitSelectionMode() {
        inSearchMode = false;
        showMainActionBar();
        memoPager.setPagingEnabled(true);

        AnimationHelper animationHelper = new AnimationHelper();
        animationHelper.animate(layoutMain, 0, 200, null);
    }

    // Show the main toolbar and hide the selection toolbar with animation
    private void showMainActionBar() {
        toolbar.setVisibility(View.VISIBLE);
        selectionToolbar.setVisibility(View.GONE);

        AlphaAnimation rout = new AlphaAnimation(1, 0);
        rout.setDuration(200);

        AlphaAnimation rin = new AlphaAnimation(0, 1);
        rin.setDuration(200);

        toolbar.startAnimation(rin);
        selectionToolbar.startAnimation(rout);

        // Restore drawer state
        SharedPreferences prefReader = getSharedPreferences("preference", MODE_PRIVATE);
        // With no stored value the drawer is left unlocked.
        if (prefReader.getBoolean("lockDrawerSlideToOpen", false)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    // Show the selection toolbar and hide the main toolbar with animation
    private void enterSelectionMode() {
        addButton.setVisibility(View.GONE);

        // The menu is rebuilt only when it is not already the calendar/color one.
        if (lastTab != 1) {
            setupShowCalendarMenu();
        }

        toolbar.setVisibility(View.GONE);
        selectionToolbar.setVisibility(View.VISIBLE);

        AlphaAnimation rout = new AlphaAnimation(1, 0);
        rout.setDuration(200);

        AlphaAnimation rin = new AlphaAnimation(0, 1);
        rin.setDuration(200);

        toolbar.startAnimation(rout);
        selectionToolbar.startAnimation(rin);

        // Lock the drawer
        drawerLayout.b(Gravity.LEFT, false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // This is set before the refresh so the redrawn page uses color mode.
        calendarColorMode = true;

        refreshCurrentPage(false);
    }

    private void setupShowCalendarMenu() {
        selectionToolbar.getMenu().clear();

        applyBackArrowIcon();
        selectionToolbar.setTitle(resources.getString(R.string.set_show_calendar_and_color));

        selectionToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the activity was opened only for this layout, back closes the activity
                // instead of returning to the calendar.
                if (intent.getBooleanExtra("openShowCalendarAndColorLayout", false)) {
                    finish();
                    return;
                }
                exitCalendarColorLayout();
            }
        });

        selectionToolbar.getMenu().add(0, 2, 0, resources.getString(R.string.swap_calendar))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        toggleViewMode();
                        return false;
                    }
                })
                .setIcon(R.drawable.swap_calendar_mode)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        lastTab = 1;
    }

    private void exitCalendarColorLayout() {
        resetActionBar();
        this.addButton.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams ad = (LinearLayout.LayoutParams) designLayout.getLayoutParams();
        // Weight 0 collapses the design panel. applyOrientationLayout reuses the current weight,
        // so the panel stays collapsed after rotation.
        ad.weight = 0;
        designLayout.setLayoutParams(ad);
        designLayout.setVisibility(View.GONE);
        designSplit.setVisibility(View.GONE);

        calendarColorMode = false;
        refreshCurrentPage(false);

        // Pins the ad area to the bottom of its parent again.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adsRootLayout.setLayoutParams(rl);
    }


    private void setupMoveMenu() {
        selectionToolbar.getMenu().clear();
        applyBackArrowIcon();

        selectionToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectionMode();
                addButton.a();
                MemoFragment current = ((FolderPagerAdapter) memoPager.getAdapter())
                        .getFragment(memoPager.getCurrentItem());

                current.clearChecks();
                current.refreshList();
            }
        });

        selectionToolbar.getMenu().add(0, 5, 0, resources.getString(R.string.move))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final MemoFragment current = ((FolderPagerAdapter) memoPager.getAdapter())
                                .getFragment(memoPager.getCurrentItem());
                        // Each item is a Pair whose second element is a Memo. The cast fails on
                        // anything else.
                        final ArrayList checkedItems = current.getItems();
                        boolean hasMemoToMove = false;

                        // There is no early exit. One checked memo is enough to allow the move.
                        for (int i = 0; i < checkedItems.size(); i++) {
                            if (((Memo) ((Pair) checkedItems.get(i)).second).checked) {
                                hasMemoToMove = true;
                            }
                        }

                        if (hasMemoToMove) {
                            final ArrayList<Long> keys = new ArrayList<Long>();
                            final ArrayList<String> titles = new ArrayList<String>();
                            // A key of -1 stands for the general folder.
                            long currentKey = ((FolderPagerAdapter) memoPager.getAdapter())
                                    .getFolderId(tabLayout.getSelectedTabPosition());
                            // Add general
                            if (currentKey != -1) {
                                // General is offered as a destination only when the memos are not
                                // already in it.
                                keys.add(-1L);
                                titles.add(resources.getString(R.string.general));
                            }
                            // Add folders
                            Cursor cursor = AnniversaryDatabase.getInstance(Frank.this).getFolders();
                            // The loop reads the current row before advancing, so it relies on the
                            // cursor already sitting on its first row. With zero rows nothing is
                            // added.
                            if (cursor.getCount() > 0) {
                                do {
                                    // Skip the current key
                                    if (currentKey != cursor.getLong(cursor
                                            .getColumnIndexOrThrow("id"))) {
                                        keys.add(cursor.getLong(cursor
                                                .getColumnIndexOrThrow("id")));
                                        String title = cursor.getString(cursor
                                                .getColumnIndexOrThrow("title"));

                                        // A folder with an empty title is listed under a
                                        // placeholder, so the dialog never shows a blank entry.
                                        if (title.equals("")) {
                                            title = resources
                                                    .getString(R.string.no_title_with_parentheses);
                                        }

                                        titles.add(title);
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();

                            // keys and titles are filled in lockstep, so the dialog's index
                            // `which` selects both the target folder and its toast title.
                            new AlertDialog.Builder(Frank.this)
                                    .a(resources.getString(R.string.select_to_moving_folder))
                                    .setItems(titles.toArray(new String[titles.size()]),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Only checked memos are moved, and all go to the
                                                    // same chosen folder.
                                                    for (int i = 0; i < checkedItems
                                                            .size(); i++) {
                                                        Memo memo = (Memo) ((Pair) checkedItems.get(i)).second;
                                                        if (memo.checked) {
                                                            AnniversaryDatabase
                                                                    .getInstance(Frank.this)
                                                                    .moveMemoToFolder(
                                                                            (long) memo.id,
                                                                            keys.get(which));
                                                        }
                                                    }

                                                    Toast
                                                            .makeText(
                                                                    Frank.this,
                                                                    resources
                                                                            .getString(
                                                                                    R.string.memo_has_been_moved_to_x_folder,
                                                                                    titles
                                                                                            .get(which)),
                                                                    Toast.LENGTH_SHORT)
                                                            .show();
                                                    exitSelectionMode();
                                                    reloadMemoTabs(true);
                                                    addButton.a();
                                                }
                                            }).b(resources.getString(R.string.cancel), null).c();
                        } else {
                            Toast
                                    .makeText(
                                            Frank.this,
                                            resources
                                                    .getString(R.string.there_is_no_checked_memo_for_move_to_another_folder),
                                            Toast.LENGTH_SHORT).show();
                        }

                        // True marks the click as handled.
                        return true;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        lastTab = 0;
    }

    private void applyBackArrowIcon() {
        Drawable backArrowDrawable = resources.getDrawable(R.drawable.ic_arrow_back_black_48dp);
        backArrowDrawable.setBounds(0, 0, backArrowDrawable.getIntrinsicWidth(), backArrowDrawable
                .getIntrinsicHeight());
        backArrowDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        selectionToolbar.setNavigationIcon(backArrowDrawable);
    }

    /**
     * Each view is given size 1 on the weighted axis, and the weights split the space. Portrait
     * stacks the views vertically and landscape puts them side by side. designLayout keeps
     * whatever weight it had, so a collapsed panel stays collapsed.
     */
    private void applyOrientationLayout(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            drawerParentLayout.setOrientation(LinearLayout.VERTICAL);
            drawerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, 1.5f));
            designLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, ((LinearLayout.LayoutParams) designLayout.getLayoutParams()).weight));
            designSplit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            drawerParentLayout.setOrientation(LinearLayout.HORIZONTAL);
            drawerLayout.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f));
            designLayout.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, ((LinearLayout.LayoutParams) designLayout.getLayoutParams()).weight));
            designSplit.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setupScheduleMenu(Menu menu) {
        Log.d("setMenuFo", "setMenuForSchedule");
        // Monthly mode uses day 1 because only the year and month select the page.
        int year = 0, month = 0, day = 1;

        switch (viewMode) {
            case 1:
                // The daily date is dailyBaseDate shifted by the current page's distance from
                // 10000. Page 9999 gives the day before the base date.
                Calendar cal = (Calendar) dailyBaseDate.clone();
                cal.add(Calendar.DATE, dailyHeightLimit - 10000);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DATE);
                break;

            default:
                cal = (Calendar) monthlyBaseDate.clone();
                cal.add(Calendar.MONTH, centerPageIndex - 10000);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = 1;
                break;
        }

        updateMenuForDate(menu, year, month, day);
    }

    private void tintCompoundDrawable(TextView tv) {
        // Only the left compound drawable is tinted. setCompoundDrawables uses the bounds it is
        // given, so they are set to the intrinsic size first.
        Drawable drawable = tv.getCompoundDrawables()[0];
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setTextColor(textColor);
    }


    private void handleSearch(String query) {
        // launchedFromIntent is consumed once. Both it and an empty query refresh the view without
        // the password dialog.
        if (launchedFromIntent || query.equals("")) {
            launchedFromIntent = false;
            allowTabSwitch = false;
            refreshCurrentView();
        } else
            showPasswordDialog();

    }

    private void setupDailyPager(Calendar inCal) {

        dailyAdapter = new DailyPagerAdapter(e(), this, 1, inCal);

        dailyPager.setAdapter(dailyAdapter);
        dailyPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        dailyPager.setOnPageChangeListener(new ViewPager.f() {

            @Override
            public void a(int position) {

                if (position == 0)
                    DailyPageFragment.scrollOffset = 0;
                else
                    DailyPageFragment.scrollOffset = 30;
            }

            @Override
            public void a(int position, float arg1, int arg2) {
                Log.d("onPageScrolled2", "onPageScrolled    pos: " + position + " arg1: " + arg1 + " arg2: " + arg2);

                // While moving forward with the offset between 0 and 0.5, the next page gets its
                // date only once, when it passes the highest page already loaded.
                if (dailyLeftPage < (position + 1) && (arg1 > 0 && arg1 < 0.5f)) {
                    dailyLeftPage = position + 1;
                    DailyPageFragment page = (DailyPageFragment) e().a(
                            activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleDaily, (position + 1)));


                    Calendar cal = (Calendar) dailyBaseDate.clone();
                    cal.add(Calendar.DATE, position + 1 - 10000);

                    // Dates past 2100 wrap to 1800. The base date is shifted back by the same page
                    // offset, so this page keeps mapping to the wrapped date. For example, a day
                    // in January 2101 becomes the same day in January 1800.
                    if (cal.get(Calendar.YEAR) > 2100) {
                        cal.set(1800, Calendar.JANUARY, cal.get(Calendar.DATE));

                        dailyBaseDate.set(1800, Calendar.JANUARY, cal.get(Calendar.DATE));
                        dailyBaseDate.add(Calendar.DATE, -(position + 1 - 10000));
                    }

                    page.setCalendar(cal);
                    page.update(true, -1, allowTabSwitch);
                } else if (dailyRightPage > position && (arg1 > 0.5f && arg1 < 1f)) {
                    dailyRightPage = position;
                    DailyPageFragment page = (DailyPageFragment) e().a(
                            activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleDaily, position));


                    Calendar cal = (Calendar) dailyBaseDate.clone();
                    cal.add(Calendar.DATE, position - 10000);

                    // Dates before 1800 wrap to December 2100, and the base date is shifted the
                    // same way as in the forward case.
                    if (cal.get(Calendar.YEAR) < 1800) {
                        cal.set(2100, Calendar.DECEMBER, cal.get(Calendar.DATE));
                        dailyBaseDate.set(2100, Calendar.DECEMBER, cal.get(Calendar.DATE));
                        dailyBaseDate.add(Calendar.DATE, -(position - 10000));
                    }

                    page.setCalendar(cal);
                    page.update(true, -1, allowTabSwitch);
                }
            }

            @Override
            public void b(int position) {

                Log.d("onPageScrolled", "onPageSelected " + position);

                // The marker on the side just left is reset next to the new page, so that
                // neighbour is reloaded if it is swiped back to.
                if (position > dailyHeightLimit) {
                    Log.d("onPageSelected", "to next " + position);
                    dailyRightPage = position - 1;
                } else if (position < dailyHeightLimit) {

                    Log.d("onPageSelected", "to prv " + position);
                    dailyLeftPage = position + 1;
                }

                dailyHeightLimit = position;

                final Calendar cal = (Calendar) dailyBaseDate.clone();
                cal.add(Calendar.DATE, dailyHeightLimit - 10000);

                updateMenuForDate(toolbar.getMenu(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
        });


    }

    /**
     * month is 0-based, as in Calendar. Monthly mode hides "Today" when the year and month match
     * the current date, and daily mode also requires the day to match. The item is added and
     * removed under id 3.
     */
    private void updateTodayMenuItem(int year, int month, int day) {
        final Calendar todayCalendar = Calendar.getInstance();
        switch (viewMode) {
            case 0:
                if (todayCalendar.get(Calendar.YEAR) == year
                        && todayCalendar.get(Calendar.MONTH) == month) {
                    // Remove "Today" item
                    toolbar.getMenu().removeItem(3);
                } else {
                    if (toolbar.getMenu().findItem(R.id.action_today) == null) {
                        toolbar.getMenu()
                                .add(0, 3, 0, resources.getString(R.string.go_to_today))
                                .setIcon(R.drawable.calendar_today)
                                .setShowAsAction(
                                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }
                break;
            case 1:
                if (todayCalendar.get(Calendar.YEAR) == year
                        && todayCalendar.get(Calendar.MONTH) == month
                        && todayCalendar.get(Calendar.DAY_OF_MONTH) == day) {
                    // Remove "Today" item
                    toolbar.getMenu().removeItem(3);
                } else {
                    if (toolbar.getMenu().findItem(R.id.action_today) == null) {
                        toolbar.getMenu()
                                .add(0, 3, 0, resources.getString(R.string.go_to_today))
                                .setIcon(R.drawable.calendar_today)
                                .setShowAsAction(
                                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateAdVisibility(Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // A locale string starting with "ko" shows adContainer and any other locale shows
                // adLayout. Landscape hides the same view that portrait shows.
                if (AppUtils.getConfiguration(this) != null && AppUtils.getConfiguration(this).locale.toString().substring(0, 2).equals("ko")) {
                    adContainer.setVisibility(View.VISIBLE);
                } else {
                    adLayout.setVisibility(View.VISIBLE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (AppUtils.getConfiguration(this) != null && AppUtils.getConfiguration(this).locale.toString().substring(0, 2).equals("ko")) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void setupMemoMenu(Menu menu) {
        menu.clear();
        removeToolbarView();

        SharedPreferences sharedPreference = getSharedPreferences("preference", MODE_PRIVATE);
        // The delete-all item is shown unless the preference turns it off.
        if (sharedPreference.getBoolean("showDeleteAllButton", true)) {
            menu.add(0, 1, 0, R.string.delete_all).setIcon(R.drawable.trashcan)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }


    private void setupMonthlyPager(Calendar inCal) {

        monthlyAdapter = new MonthlyPagerAdapter(e(), this, (Calendar) inCal.clone());
        monthlyPager.setAdapter(monthlyAdapter);
        monthlyPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        monthlyPager.a(new ViewPager.f() {

            @Override
            public void a(int position) {

                if (position == 0)
                    MonthlyPageFragment.scrollOffset = 0;
                else {
                    // Any non-zero value clears the schedule animation before the offset is set to
                    // 30.
                    clearScheduleAnimation();
                    MonthlyPageFragment.scrollOffset = 30;
                }

            }

            @Override
            public void a(int position, float arg1, int arg2) {

                // These rules match the daily pager, with memoHeightLimit as the forward marker
                // and monthlyRightPage as the backward one.
                if (memoHeightLimit < (position + 1) && (arg1 > 0 && arg1 < 0.5f)) {
                    memoHeightLimit = position + 1;
                    MonthlyPageFragment page = (MonthlyPageFragment) e().a(
                            activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleMonthly, (position + 1)));


                    Calendar cal = (Calendar) monthlyBaseDate.clone();
                    cal.add(Calendar.MONTH, position + 1 - 10000);

                    // The month is kept, the year wraps to 1800, and the day is 1. The base month
                    // is shifted so this page's offset still lands on it. For example, 1068 pages
                    // ahead in January 2101 moves the base to January 1711, and 1711 plus 1068
                    // months gives January 1800.
                    if (cal.get(Calendar.YEAR) > 2100) {
                        cal.set(1800, cal.get(Calendar.MONTH), 1);
                        monthlyBaseDate.set(1800, cal.get(Calendar.MONTH), 1);
                        monthlyBaseDate.add(Calendar.MONTH, -(position + 1 - 10000));
                    }

                    Log.d("MODE_YEAR_MONTH", currentYear + "-" + currentMonth);

                    currentYear = cal.get(Calendar.YEAR);
                    // currentMonth is 1-based, unlike Calendar.MONTH.
                    currentMonth = cal.get(Calendar.MONTH) + 1;


                    page.setCalendar(cal);
                    page.resetPage();
                    page.loadSchedules();
                    page.update(true, allowTabSwitch);
                } else if (monthlyRightPage > position && (arg1 > 0.5f && arg1 < 1f)) {
                    monthlyRightPage = position;
                    MonthlyPageFragment page = (MonthlyPageFragment) e().a(
                            activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleMonthly, position));


                    Calendar cal = (Calendar) monthlyBaseDate.clone();
                    cal.add(Calendar.MONTH, position - 10000);

                    if (cal.get(Calendar.YEAR) < 1800) {
                        cal.set(2100, cal.get(Calendar.MONTH), 1);
                        monthlyBaseDate.set(2100, cal.get(Calendar.MONTH), 1);
                        monthlyBaseDate.add(Calendar.MONTH, -(position - 10000));
                    }

                    Log.d("MODE_YEAR_MONTH", currentYear + "-" + currentMonth);

                    currentYear = cal.get(Calendar.YEAR);
                    currentMonth = cal.get(Calendar.MONTH) + 1;


                    page.setCalendar(cal);
                    page.resetPage();
                    page.loadSchedules();
                    page.update(true, allowTabSwitch);
                }

                // The centre page's selection is refreshed on every scroll callback, whether or
                // not a neighbour was reloaded.
                MonthlyPageFragment page = (MonthlyPageFragment) e().a(
                        activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleMonthly, centerPageIndex));

                page.refreshSelection();

            }

            @Override
            public void b(int position) {
                if (position > centerPageIndex) {

                    Log.d("toN", "next pivotDate:" + monthlyBaseDate.get(Calendar.YEAR) + "-"
                            + (monthlyBaseDate.get(Calendar.MONTH) + 1) + "-"
                            + monthlyBaseDate.get(Calendar.DAY_OF_MONTH));

                    monthlyRightPage = position - 1;
                } else if (position < centerPageIndex) {

                    Log.d("toN", "pre pivotDate:" + monthlyBaseDate.get(Calendar.YEAR) + "-"
                            + (monthlyBaseDate.get(Calendar.MONTH) + 1) + "-"
                            + monthlyBaseDate.get(Calendar.DAY_OF_MONTH));

                    // After moving back, the page just left counts as loaded, so a forward swipe
                    // from here does not reload it.
                    memoHeightLimit = position + 1;
                }

                centerPageIndex = position;

                final Calendar cal = (Calendar) monthlyBaseDate.clone();
                cal.add(Calendar.MONTH, centerPageIndex - 10000);

                updateMenuForDate(toolbar.getMenu(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
            }
        });
    }

    private void setupFolderMenu(Menu menu) {
        menu.clear();
        removeToolbarView();

        // Item id 4 starts the move-to-folder flow. Id 1 is delete-all, as in setupMemoMenu.
        menu.add(0, 4, 0, resources.getString(R.string.move_memo_to_another_folder))
                .setIcon(R.drawable.folder_swap)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        SharedPreferences sharedPreference = getSharedPreferences("preference", MODE_PRIVATE);
        if (sharedPreference.getBoolean("showDeleteAllButton", true)) {
            menu.add(0, 1, 0, R.string.delete_all).setIcon(R.drawable.trashcan)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private void setupWeeklyPager(Calendar inCal) {

        monthlyAdapter2 = new MonthlyPagerAdapter2(e(), this, 1, (Calendar) inCal.clone());
        weeklyPager.setAdapter(monthlyAdapter2);
        weeklyPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

}
