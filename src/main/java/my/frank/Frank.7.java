package my.Frank;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prinorio.material_library.widget.Button;
import java.util.Calendar;

import my.Frank.util.AppRefresher;
import my.Frank.util.CalendarHelper;
import my.Frank.util.RefreshFlags;
import my.Frank.util.SelectedDate;
import my.database.AnniversaryDatabase;
import my.lab.LabActivity2;
import my.memo.FolderPagerAdapter;
import my.memo.folder.DialogFolderMemo;
import my.pager.CustomViewPager;
import my.pager.InfiniteViewPager;
import my.picker.DatePickerDialog;
import my.theme.ThemeColors;

public class Frank extends BaseActivity  implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set to true just before AppRefresher.restart after a settings change.
     */
    public static boolean launchedFromIntent = false;

    LinearLayout calendarLayout;
    FrameLayout contentFrame;

    TextView calendarErrorContentText;
    TextView headerTextTwo;
    TextView foldingAnimationDirectionCalendarText;
    TextView foldingAnimationDirectionTimelyPurposeText;
    TextView headerTextOne;

    TabLayout tabLayout;
    CustomViewPager memoPager;
    String savedTaskDate;
    Resources resources;
    Calendar dailyBaseDate;

    TextView headerTextFour;
    TextView headerTextThree;

    Button actionButton;
    Button actionButtonG;
    Button actionButtonI;

    DrawerLayout drawerLayout;
    InfiniteViewPager monthlyPager;
    private ThemeColors themeColors;
    Calendar monthlyBaseDate;
    Toolbar toolbar;
    private CalendarHelper activityHelper;

    LinearLayout headerContainer;
    LinearLayout footerContainer;
    LinearLayout headerContainer2;
    LinearLayout footerContainer2;

    // set before closing the drawer: 1 search, 2 settings
    private int pendingAction = -1;
    public boolean allowTabSwitch = true;
    int savedLanguage = 0;
    int currentLanguage = 0;
    // 0: monthly, 1: daily
    private int viewMode = 0;
    /**
     * 0 adds through AddTaskMaterial, 1 through AddTaskForGoogleCalendarMaterial. For any other
     * value the add button does nothing on the schedule tab.
     */
    public int calendarMode = 0;
    // 0 schedule, 1 objective, 2 value, 3 memo, 4 anniversary
    private int currentTab = 0;
    /**
     * Both start at 10000, the page that maps to the base date. Code subtracts 10000 to get the
     * offset in days or months.
     */
    int dailyHeightLimit = 10000;
    int centerPageIndex = 10000;

    /**
     * Posted when the first flip animation ends. A position above -1 shows the front layout, any
     * other value shows the back. The visible layout is swapped before the 90 to 180 degree
     * rotation starts, so the newly shown layout is the one seen turning in.
     */
    private final class FlipViewsRunnable implements Runnable {
        private final int position;

        public FlipViewsRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // The center is read when the runnable runs, so it follows the container's current
            // size.
            float centerX = Frank.this.flipContainer.getWidth() / 2.0F;
            float centerY = Frank.this.flipContainer.getHeight() / 2.0F;
            Rotate3dAnimation rotation;
            if (position > -1) {
                Frank.this.backLayout.setVisibility(View.GONE);
                Frank.this.frontLayout.setVisibility(View.VISIBLE);
                Frank.this.frontLayout.requestFocus();
                rotation = new Rotate3dAnimation(90.0F, 180.0F, centerX, centerY, 310.0F, false, true);
            } else {
                Frank.this.frontLayout.setVisibility(View.GONE);
                Frank.this.backLayout.setVisibility(View.VISIBLE);
                Frank.this.backLayout.requestFocus();
                rotation = new Rotate3dAnimation(90.0F, 180.0F, centerX, centerY, 310.0F, false, true);
            }
            rotation.setDuration(450L);
            // Keeps the final transform once the animation ends, so the container does not jump
            // back to its start position.
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            Frank.this.flipContainer.startAnimation(rotation);
        }
    }

    private final class FlipAnimationListener implements Animation.AnimationListener {
        private final int position;

        private FlipAnimationListener(int position) {
            this.position = position;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted rather than run inline, so the visibility swap and the next animation run on
            // a later pass of the message loop, outside the ending animation's callback.
            Frank.this.flipContainer.post(new FlipViewsRunnable(position));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    }

    protected class StringPair {
        public String first;
        public String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Builds a fresh adapter each time, then reselects the folder id saved under
     * "selectedFolderMemoId". With the default -1, or an id no tab has, no tab is reselected. Only
     * the first matching tab is used.
     */
    public void reloadMemoTabs(boolean refreshFlag) {
        tabLayout.b(tabSelectedListener);
        memoPager.setAdapter(new FolderPagerAdapter(this, e()));
        tabLayout.setupWithViewPager(memoPager, false);
        long selectedFolderId = getSharedPreferences("preference", 0).getLong("selectedFolderMemoId", -1L);
        Log.d("selectedMemoTabId", "" + selectedFolderId);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (selectedFolderId == ((FolderPagerAdapter) memoPager.getAdapter()).getFolderId(i)) {
                tabLayout.setScrollPosition(i, 0.0F, true);
                memoPager.setCurrentItem(i);
                break;
            }
        }
        tabLayout.a(tabSelectedListener);
        // Only callers passing true raise the global refresh flag. The tab rebuild above always
        // happens.
        if (refreshFlag) {
            RefreshFlags.needsRefresh = true;
        }
    }

    /**
     * month is 0-based, as in Calendar. The day is forced to 1, and Calendar normalizes overflow,
     * so month 12 opens January of year + 1. The logged values show that result.
     */
    public void showYearMonthPicker(int year, int month) {
        resetCalendarState();
        Log.d("MODE_YEAR_MONTH", "mMonth:" + month);
        // Set before the dialog is shown.
        BaseActivity2.isNavigatingInternally = true;
        Calendar instance = Calendar.getInstance();
        instance.set(year, month, 1);
        Log.d("MODE_YEAR_MONTH", "year:" + instance.get(Calendar.YEAR) + " month: " + (instance.get(Calendar.MONTH) + 1));
        com.prinorio.material_library.a.b.a builder = new DatePickerDialog.Builder(themeColors.datePickerStyle,
                instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DATE), 5, false) {
            @Override
            public void a(com.prinorio.material_library.a.c fragment) {
                DatePickerDialog dialog = (DatePickerDialog) fragment.a();
                SelectedDate selectedDate = dialog.getSelectedDate();
                // For non-type-3 calendars, selectedMonth is kept 1-based. moveToMonth takes a
                // 0-based month, hence the - 1 below.
                if (dialog.getCalendarType() != 3) {
                    selectedYear = selectedDate.getYear();
                    selectedMonth = selectedDate.getMonth() + 1;
                } else {
                    // type 3 dates are converted and come back as "year-month-day"
                    String converted = new DateConverter().convert(selectedDate.getYear(), selectedDate.getMonth() + 1,
                            selectedDate.getDay(), selectedDate.isLeapMonth());
                    // The converted string must have three numeric parts split by "-". Otherwise
                    // parseInt or the index throws out of this callback. Its month is treated as
                    // 1-based, like the other branch.
                    selectedYear = Integer.parseInt(converted.split("-")[0]);
                    selectedMonth = Integer.parseInt(converted.split("-")[1]);
                    selectedDay = Integer.parseInt(converted.split("-")[2]);
                }
                Log.d("MODE_YEAR_MONTH", "in positive year:" + selectedYear + " month: " + selectedMonth);
                Frank.this.resetCalendarState();
                Frank.this.moveToMonth(selectedYear, selectedMonth - 1);
                // Only type 3 also moves to a day, because selectedDay is set only in that branch.
                if (dialog.getCalendarType() == 3) {
                    Frank.this.moveToDate(selectedYear, selectedMonth, selectedDay, true);
                }
                super.a(fragment);
            }

            @Override
            public void b(com.prinorio.material_library.a.c fragment) {
                super.b(fragment);
            }
        };
        builder.b(resources.getString(R.string.ok)).c(resources.getString(R.string.cancel));
        com.prinorio.material_library.a.c.a(builder).show(e(), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.textViewGoToAppSetting:
                this.startActivity(activityHelper.getAppSettingsIntent());
                break;

            // Each content option switches the view before f is called on the drawer.
            case R.id.textViewOptionSchedule:
                showMainPanel(false);
                drawerLayout.f(Gravity.LEFT);
                break;
            case R.id.textViewOptionObjective:
                showObjectiveTab();
                drawerLayout.f(Gravity.LEFT);
                break;
            case R.id.textViewOptionValue:
                showValueTab();
                drawerLayout.f(Gravity.LEFT);
                break;
            case R.id.textViewOptionMemo:
                showMemoTab();
                drawerLayout.f(Gravity.LEFT);
                break;
            case R.id.textViewOptionAnniversary:
                showAnniversaryTab();
                drawerLayout.f(Gravity.LEFT);
                break;
            // Search and settings only record pendingAction here. The action itself is left to
            // whatever handles pendingAction after the drawer closes.
            case R.id.textViewOptionSearch:
                pendingAction = 1;
                drawerLayout.b();
                break;
            case R.id.textViewOptionHoliday:
                showHolidayDialog();
                break;
            case R.id.textViewOptionBackup:
                handleMenuAction(4);
                    break;
            case R.id.textViewOptionSetting:
                pendingAction = 2;
                drawerLayout.b();
                break;
            case R.id.textViewOptionCredits:

                com.prinorio.material_library.a.b.a mBuilderAlertOptionCredit = new com.prinorio.material_library.a.d.a(themeColors.dialogStyle) {
                    @Override
                    protected void a(com.prinorio.material_library.a.b dialog) {
                        ViewFlipper viewFlipperCredit = (ViewFlipper) dialog.findViewById(R.id.ViewFlipperCredit);
                        viewFlipperCredit.startFlipping();
                        viewFlipperCredit.setInAnimation(AnimationUtils.loadAnimation(Frank.this, R.anim.push_left_in));
                        viewFlipperCredit.setOutAnimation(AnimationUtils.loadAnimation(Frank.this, R.anim.push_left_out));
                    }

                    @Override
                    public void b(com.prinorio.material_library.a.c dialog) {
                        super.b(dialog);
                    }
                };

                // If the package lookup throws, the credits title stays without a version suffix.
                String versionName = "AA Task";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = "AA Task" + " (" + pInfo.versionName + ")";
                } catch (PackageManager.NameNotFoundException e1) {
                }

                mBuilderAlertOptionCredit
                        .a(R.layout.credit)
                        .a(versionName)
                        .c(resources.getString(R.string.close));

                com.prinorio.material_library.a.c mMaterialDialogAlertOptionCredit = com.prinorio.material_library.a.c.a(mBuilderAlertOptionCredit);

                mMaterialDialogAlertOptionCredit.show(e(), null);
                break;
            case R.id.textViewOptionLab:
                Intent iLab = new Intent(this, LabActivity2.class);
                startActivity(iLab);
                break;

            //objective item
            case R.id.buttonObjectiveDeleteAll: {
                handleMenuAction(14);
                break;
            }

            //value item
            case R.id.buttonValueDeleteAll: {
                handleMenuAction(15);
                break;
            }

            //memo item
            case R.id.imageViewMemoFolder: {
                Intent iFileMemo= new Intent(this,DialogFolderMemo.class);
                isNavigatingInternally=true;
                // Request 15's result rebuilds the memo tabs.
                startActivityForResult(iFileMemo, 15);
                break;
            }

            case R.id.floatingActionButtonAdd: {
                switch (currentTab) {
                    case 0: {
                        Calendar currentSysDate = Calendar.getInstance();
                        switch (viewMode) {
                            case 0: {
                                // The clone keeps monthlyBaseDate unchanged. Page 10000 is the
                                // base month, so the shown month is the base plus (centerPageIndex
                                // - 10000) months, e.g. 10003 gives three months later.
                                Calendar tempDate = (Calendar) monthlyBaseDate.clone();
                                tempDate.add(Calendar.MONTH, centerPageIndex - 10000);
                                switch (calendarMode){
                                    case 0:{
                                        Intent iSchedule = new Intent(this, AddTaskMaterial.class);
                                        // If the shown month is the current month, the new task
                                        // gets today's day and no savedDateTime extra. Otherwise
                                        // it starts on day 1 at the current hour with minute 0,
                                        // e.g. at 14:37 it starts at 14:00.
                                        if (currentSysDate.get(Calendar.YEAR)==tempDate.get(Calendar.YEAR)&&currentSysDate.get(Calendar.MONTH)==tempDate.get(Calendar.MONTH)) {
                                            tempDate.set(Calendar.DAY_OF_MONTH, currentSysDate.get(Calendar.DAY_OF_MONTH));
                                        } else {
                                            tempDate.set(Calendar.DAY_OF_MONTH, 1);
                                            tempDate.set(Calendar.HOUR_OF_DAY, currentSysDate.get(Calendar.HOUR_OF_DAY));
                                            tempDate.set(Calendar.MINUTE, 0);
                                            iSchedule.putExtra("savedDateTime", tempDate.getTimeInMillis());
                                        }
                                        iSchedule.putExtra("addOrModify", "add");
                                        // formatDate here takes a 1-based month, hence the + 1 on
                                        // the Calendar field.
                                        iSchedule.putExtra("savedTaskDate", activityHelper.formatDate(tempDate.get(Calendar.YEAR),  tempDate.get(Calendar.MONTH) + 1, tempDate.get(Calendar.DATE)));
                                        isNavigatingInternally=true;
                                        startActivityForResult(iSchedule, 14);
                                        break;
                                    }case 1:{
                                        Intent iSchedule = new Intent(this, AddTaskForGoogleCalendarMaterial.class);
                                        if (currentSysDate.get(Calendar.YEAR)==tempDate.get(Calendar.YEAR)&&currentSysDate.get(Calendar.MONTH)==tempDate.get(Calendar.MONTH)) {
                                            tempDate.set(Calendar.DAY_OF_MONTH, currentSysDate.get(Calendar.DAY_OF_MONTH));
                                        } else {
                                            tempDate.set(Calendar.DAY_OF_MONTH, 1);
                                            tempDate.set(Calendar.HOUR_OF_DAY, currentSysDate.get(Calendar.HOUR_OF_DAY));
                                            tempDate.set(Calendar.MINUTE, 0);
                                            iSchedule.putExtra("savedDateTime", tempDate.getTimeInMillis());
                                        }
                                        iSchedule.putExtra("isModify", false);
                                        iSchedule.putExtra("savedTaskDate", activityHelper.formatDate(tempDate.get(Calendar.YEAR),  tempDate.get(Calendar.MONTH) + 1, tempDate.get(Calendar.DATE)));
                                        isNavigatingInternally=true;
                                        startActivityForResult(iSchedule, 14);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Like the monthly pager, page 10000 is the base day, so this adds
                                // (dailyHeightLimit - 10000) days.
                                Calendar tempDate = (Calendar) dailyBaseDate.clone();
                                tempDate.add(Calendar.DATE, dailyHeightLimit - 10000);
                                switch (calendarMode){
                                    case 0:{
                                        if (viewMode == 1) {
                                            Intent iSchedule = new Intent(this, AddTaskMaterial.class);
                                            iSchedule.putExtra("addOrModify", "add");
                                            iSchedule.putExtra("savedTaskDate", activityHelper.formatDate(tempDate.getTimeInMillis()));

                                            // savedDateTime is sent only when the shown day is not
                                            // today. It is then set to the current hour with
                                            // minute 0.
                                            if (currentSysDate.get(Calendar.YEAR)!=tempDate.get(Calendar.YEAR)||currentSysDate.get(Calendar.MONTH)!=tempDate.get(Calendar.MONTH)||currentSysDate.get(Calendar.DAY_OF_MONTH)!=tempDate.get(Calendar.DAY_OF_MONTH)) {
                                                tempDate.set(Calendar.HOUR_OF_DAY, currentSysDate.get(Calendar.HOUR_OF_DAY));
                                                tempDate.set(Calendar.MINUTE, 0);
                                                iSchedule.putExtra("savedDateTime", tempDate.getTimeInMillis());
                                            }
                                            isNavigatingInternally=true;
                                            startActivityForResult(iSchedule, 1);
                                        }
                                        break;
                                    }case 1:{
                                        if (viewMode == 1) {
                                            getScheduleDailyFragment().clearAnimation();
                                            Intent iSchedule = new Intent(this, AddTaskForGoogleCalendarMaterial.class);
                                            iSchedule.putExtra("isModify", false);
                                            iSchedule.putExtra("savedTaskDate", savedTaskDate);
                                            iSchedule.putExtra("savedTaskDate", activityHelper.formatDate(tempDate.getTimeInMillis()));
                                            if (currentSysDate.get(Calendar.YEAR)!=tempDate.get(Calendar.YEAR)||currentSysDate.get(Calendar.MONTH)!=tempDate.get(Calendar.MONTH)||currentSysDate.get(Calendar.DAY_OF_MONTH)!=tempDate.get(Calendar.DAY_OF_MONTH)) {
                                                tempDate.set(Calendar.HOUR_OF_DAY, currentSysDate.get(Calendar.HOUR_OF_DAY));
                                                tempDate.set(Calendar.MINUTE, 0);
                                                iSchedule.putExtra("savedDateTime", tempDate.getTimeInMillis());
                                            }
                                            isNavigatingInternally=true;
                                            startActivityForResult(iSchedule, 1);
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        Intent iTimelyPurpose = new Intent(this, AddPurposeMaterial.class);
                        iTimelyPurpose.putExtra("addOrModify", "add");
                        isNavigatingInternally=true;
                        startActivityForResult(iTimelyPurpose, 4);
                        break;
                    }
                    case 2: {
                        Intent iTimelyPurposeVe = new Intent(this, AddWorthMaterial.class);
                        iTimelyPurposeVe.putExtra("addOrModify", "add");
                        isNavigatingInternally=true;
                        startActivityForResult(iTimelyPurposeVe, 3);
                        break;
                    }
                    case 3: {
                        Intent addActivity = new Intent(this, AddMemoMaterial.class);
                        addActivity.putExtra("addOrModify", "add");
                        // The folder id comes from the tab selected when the button is pressed.
                        addActivity.putExtra("selectedFolderId",((FolderPagerAdapter) memoPager.getAdapter()).getFolderId(tabLayout.getSelectedTabPosition()));
                        isNavigatingInternally=true;
                        startActivityForResult(addActivity, 5);
                        break;
                    }
                    case 4: {
                        Intent iAnniversary = new Intent(this, AddAnniversaryMaterial.class);
                        iAnniversary.putExtra("addState", true);
                        isNavigatingInternally=true;
                        startActivityForResult(iAnniversary, 16);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 4 starts the backup permission check. 14 to 17 ask for confirmation before deleting all
     * objectives, values, memos of the selected folder, or anniversaries. Any other id does
     * nothing.
     */
    public void handleMenuAction(int menuID){
        switch (menuID){
            case 4:{
                checkBackupPermission();
                break;
            }
            case 14:{
                clearShortcutAnimation();
                new AlertDialog
                        .Builder(this)
                        .a(resources.getString(R.string.delete_all_objectives))
                        .b(resources.getString(R.string.do_you_really_want_to_delete_all_Objectives))
                        .a(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Deletion happens only in the yes listener. The no button has a
                                // null listener and deletes nothing.
                                AnniversaryDatabase.getInstance(Frank.this).deleteAllObjectives();
                                Toast.makeText(Frank.this, resources.getString(R.string.all_objectives_have_been_deleted), Toast.LENGTH_SHORT).show();
                                loadPurposeList();
                            }
                        }).b(resources.getString(R.string.no), null).c();
                break;
            }
            case 15: {
                clearShortcutAnimation();
                new AlertDialog
                        .Builder(this)
                        .a(resources.getString(R.string.delete_all_values))
                        .b(resources.getString(R.string.do_you_really_want_to_delete_all_values))
                        .a(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AnniversaryDatabase.getInstance(Frank.this).deleteAllValues();
                                Toast.makeText(Frank.this, resources.getString(R.string.all_values_have_been_deleted), Toast.LENGTH_SHORT).show();
                                loadWorthList();
                            }
                        }).b(resources.getString(R.string.no), null).c();
                break;
            }
            case 16: {
                clearShortcutAnimation();
                new AlertDialog.Builder(this).a(resources.getString(R.string.confirmation_delete_all_memos_of_the_folder)).a(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The folder id is read when yes is pressed, not when the dialog is built.
                        long clickedTabId = ((FolderPagerAdapter) memoPager.getAdapter()).getFolderId(tabLayout.getSelectedTabPosition());

                        AnniversaryDatabase.getInstance(Frank.this).deleteAllMemos(clickedTabId);
                        Toast.makeText(Frank.this, resources.getString(R.string.all_memos_of_the_folder_have_been_deleted), Toast.LENGTH_SHORT).show();
                        //memo tab 강제로 refresh
                        reloadMemoTabs(true);
                    }
                }).b(resources.getString(R.string.no), null).c();
                break;
            }
            case 17: {
                new AlertDialog.Builder(this).a(resources.getString(R.string.delete_all_anniversaries))
                        .b(resources.getString(R.string.do_you_really_want_to_delete_all_anniversaries))
                        .a(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AnniversaryDatabase.getInstance(Frank.this).deleteAllOfType(3);
                                AnniversaryDatabase.getInstance(Frank.this).resetAnniversaryTable();
                                AnniversaryDatabase.getInstance(Frank.this).deleteAllAnniversaries();
                                AnniversaryDatabase.getInstance(Frank.this).resetAllOfType(3);

                                // The four database calls run before the reload, the view refresh
                                // and the global flag, so those come after the changes.
                                BaseActivity2.dataChanged = true;
                                getAnniversaryFragment().reload();

                                refreshView();
                                RefreshFlags.needsRefresh = true;

                                Toast.makeText(Frank.this, resources.getString(R.string.all_anniversaries_have_been_deleted), Toast.LENGTH_SHORT).show();
                            }
                        }).b(resources.getString(R.string.no), null).c();
                break;
            }
            default:
                break;
        }
    }


    /**
     * The fragment is looked up by the tag for page dailyHeightLimit. If no such fragment exists,
     * nothing is refreshed and the position is not saved.
     */
    void refreshDailyPage(boolean forceNoti) {
        DailyPageFragment dailyFragment = (DailyPageFragment) e().a(activityHelper.makeFragmentTag(R.id.infiniteViewPagerScheduleDaily,dailyHeightLimit));
        if (dailyFragment != null) {
            dailyFragment.refresh(forceNoti, -1,allowTabSwitch);
            savePagerPosition();
        }
    }

    /**
     * Only the monthly view also calls updateMonthPagers.
     */
    public void refreshCurrentPage(boolean forceNoti) {
        switch (viewMode) {
            case 0:
                refreshMonthlyPage(forceNoti);
                updateMonthPagers();
                break;
            case 1:
                refreshDailyPage(forceNoti);
                break;
        }
    }

    void refreshMonthlyPage(boolean forceNoti){
        Log.d("sdfsdf","refreshCurrentPageForMonthly");
        // Unlike the daily lookup, the tag uses the pager's current item, not centerPageIndex.
        MonthlyPageFragment monthlyPage = (MonthlyPageFragment) e().a(activityHelper.makeFragmentTag(R.id.infiniteViewPagerScheduleMonthly, monthlyPager.getCurrentItem()));
        if(monthlyPage!=null) {
            monthlyPage.refresh(forceNoti, allowTabSwitch);
            saveMonthlyPosition();
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled or failed child changes nothing here.
     * Each request code must match the one passed to startActivityForResult: 14 for monthly add, 1
     * for daily add, 4 for objectives, 3 for values, 5 for memos, 15 for the folder dialog and 16
     * for anniversaries.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d("onactivityResultm","requestCode: " + req + " resultCode: "+ res);
        if (res == RESULT_OK) {
            switch (req) {
                case 1:{
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(false);
                            dataChanged =true;
                            break;
                        }
                        case 1: {
                            refreshDailyPage(false);
                            dataChanged =true;
                            break;
                        }
                    }
                    break;
                } case 7:{
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(false);
                            dataChanged =true;
                            break;
                        }
                        case 1: {
                            refreshDailyPage(false);
                            dataChanged =true;
                            break;
                        }
                    }
                    break;
                } case 9:{
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(false);
                            dataChanged =true;
                            break;
                        }
                        case 1: {
                            refreshDailyPage(false);
                            dataChanged =true;
                            break;
                        }
                    }
                    break;
                } case 4:{
                        loadPurposeList();
                        break;
                    } case 3:{
                        loadWorthList();
                        break;
                    } case 8:{
                    // Cases 8 and 12 read extras from data without a null check, so those callers
                    // must return an Intent along with RESULT_OK.
                    if (data.getBooleanExtra("changedCalendar", false)
                            ||data.getBooleanExtra("changedShowCalendar", false)
                            ||data.getBooleanExtra("useGoogleCalendarColor", false ) ) {

                        switch (viewMode) {
                            case 0: {
                                refreshMonthlyPage(true);
                                updateMonthPagers();
                                break;
                            }
                            case 1: {
                                refreshDailyPage(true);
                                break;
                            }
                        }

                        RefreshFlags.needsRefresh = true;
                    }
                    // This is separate from the restart below: any changedLanguage still restarts
                    // the app, and this flag is raised only when the two stored language values
                    // are equal.
                    if (data.getBooleanExtra("changedLanguage", false) && (savedLanguage == currentLanguage)){
                        RefreshFlags.needsRefresh = true;
                    }
                    if(data.getBooleanExtra("changedShowDeleteAllButton", false)){
                        setMenuForTab(toolbar.getMenu());
                    }
                    if(data.getBooleanExtra("changedWidgetTheme", false)
                            ||data.getBooleanExtra("changedLanguage", false)
                            ||data.getBooleanExtra("changedTimeFormat", false)
                            ||data.getBooleanExtra("resultAnimationForItemExpand", false)
                            ||data.getBooleanExtra("changedCalendar", false)){
                        // Set before the restart so the restarted activity can tell it was
                        // relaunched from here.
                        launchedFromIntent = true;
                        AppRefresher.restart(this);
                    }
                    Log.d("settingC", "canceled");

                    // The drawer lock preference is reapplied after every OK settings result,
                    // whether or not it changed.
                    if (getSharedPreferences("preference", 0).getBoolean("lockDrawerSlideToOpen", false)) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                    break;
                } case 5:{
                    loadMemos(false);
                    refreshViewPager();
                    break;
                } case 10: {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    }
                    break;
                }case 15:{
                    reloadMemoTabs(true);
                    break;
                } case 12:{
                    Log.d("onactivityResultm","here");
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(true);
                            updateMonthPagers();
                            break;
                        }
                        case 1: {
                            refreshDailyPage(true);
                            break;
                        }
                    }
                    if (data.getBooleanExtra("needToRefreshPurpose", false)) {
                        loadPurposeList();
                    }
                    if (data.getBooleanExtra("needToRefreshMemo", false)) {
                        loadMemos(false);
                    }
                    if (data.getBooleanExtra("needToRefreshWorth", false)) {
                        loadWorthList();
                    }
                    break;
                }case 16:{
                    getAnniversaryFragment().reload();
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(false);
                            dataChanged =true;
                            break;
                        }
                        case 1: {
                            refreshDailyPage(false);
                            dataChanged =true;
                            break;
                        }
                    }
                    break;
                }case 14: {
                refreshMonthlyPage(false);
                dataChanged = true;
                break;
            }case 2:{
                finish();
                break;
            }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateAdVisibility(newConfig);
        Log.d("hoiewthweot", newConfig.orientation + " port: " + Configuration.ORIENTATION_PORTRAIT);
        applyOrientationLayout(newConfig);
    }
}
