package my.Frank;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ah;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorio.material_library.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import my.Frank.fragment.MemoFolderAdapter;
import my.Frank.util.AnimationHelper;
import my.Frank.util.CalendarDate;
import my.Frank.util.CalendarHelper;
import my.Frank.util.ToolbarTextHelper;
import my.database.AnniversaryDatabase;
import my.database.WidgetDatabase;
import my.dialog.CalendarItem;
import my.model.Purpose;
import my.pager.CustomViewPager;
import my.preference.Preference;
import my.search.Search;
import my.theme.ThemeColors;

public class Frank
extends BaseActivity
implements View.OnClickListener, View.OnTouchListener {
    public static boolean pendingExternalOpen = false;

    LinearLayout contentContainer;
    FrameLayout anniversaryFrame;
    FrameLayout frameContainer;
    ListView firstListView;
    ListView listNotes;
    TextView itemTextO;
    TextView creditsItem;
    TextView itemTextR;
    TextView labelS;
    TextView labelT;
    TextView headerTextTwo;
    TextView headerTextThree;
    TextView anniversaryItem;
    TextView footerLabel;
    TextView settingItem;
    TextView extraItem;
    FloatingActionButton addButton;
    TabLayout tabLayout;
    CustomViewPager memoPager;
    MemoFolderAdapter anniversaryFragment;
    String savedTaskDate;
    Resources resources;
    Calendar dailyBaseDate;
    TextView headerTextFour;
    TextView backupItem;
    TextView actionButton;
    TextView calendarErrorTitleText;
    TextView calendarErrorContentText;
    TextView summaryText;
    Button actionButtonG;
    Button actionButtonI;
    Button actionButtonK;
    ImageView iconView;
    View dividerView;
    View dividerView2;
    View moveTargetsDialog;
    View separatorView;
    View spacerView;
    View designSplit;
    DrawerLayout drawerLayout;
    private ThemeColors themeColors;
    Calendar monthlyBaseDate;
    android.support.v7.app.a_2 actionBar;
    Toolbar toolbar;
    Toolbar selectionToolbar;
    float touchStartPosition;
    private CalendarHelper activityHelper;
    LinearLayout flipContainer;
    LinearLayout layoutObjectives;
    LinearLayout layoutValues;
    LinearLayout headerLayout;
    LinearLayout footerContainer;
    LinearLayout layoutMain;
    LinearLayout designLayout;
	private ArrayList<Integer> worthIds = new ArrayList<Integer>();
	private ArrayList<Integer> purposeIds = new ArrayList<Integer>();
    public boolean allowTabSwitch = true;
    private int viewMode = 0; // 0: Monthly view, 1: Daily view
	public boolean inSearchMode = false;
	public int calendarMode = 0;
	private int currentTab = 0;
    int dailyHeightLimit = 10000;
    int centerPageIndex = 10000;
    boolean firstPageShown = true;
    int lastTab = -1;

    private final class FlipRunnable
    implements Runnable {
        private final int position;

        public FlipRunnable(int n) {
            this.position = n;
        }

        @Override
        public void run() {
            float f = (float)Frank.this.flipContainer.getWidth() / 2.0f;
            float f2 = (float)Frank.this.flipContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotate3dAnimation;
            if (this.position > -1) {
                Frank.this.calendarLayout.setVisibility(8);
                Frank.this.dailyLayout.setVisibility(0);
                Frank.this.dailyLayout.requestFocus();
                rotate3dAnimation = new Rotate3dAnimation(90.0f, 180.0f, f, f2, 310.0f, false, true);
            } else {
                Frank.this.dailyLayout.setVisibility(8);
                Frank.this.calendarLayout.setVisibility(0);
                Frank.this.calendarLayout.requestFocus();
				rotate3dAnimation = new Rotate3dAnimation(90.0f, 180.0f, f, f2, 310.0f, false, true);
            }
            rotate3dAnimation.setDuration(450);
            rotate3dAnimation.setFillAfter(true);
            rotate3dAnimation.setInterpolator(new DecelerateInterpolator());
            Frank.this.flipContainer.startAnimation(rotate3dAnimation);
        }
    }

    private final class FlipAnimationListener
    implements Animation.AnimationListener {
        private final int position;

        private FlipAnimationListener(int n) {
            this.position = n;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Frank.this.flipContainer.post(new FlipRunnable(this.position));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    protected class StringPair {
        public String first;
        public String second;

        public StringPair(String string, String string2) {
            this.first = string;
            this.second = string2;
        }
    }

    private void loadPurposeList() {
        this.purposeIds.clear();
        ArrayList arrayList = new ArrayList<>();
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.LinearLayoutPurposeDeclaration);
        Cursor cursor = AnniversaryDatabase.getInstance(this).getPurposes();
        if (cursor.getCount() > 0) {
            linearLayout.setVisibility(8);
            for (int i = 0; i < 2; ++i) {
                if (i == 0) {
                    do {
                        if (cursor.getString(cursor.getColumnIndexOrThrow("rank")).equals("") || cursor.getInt(cursor.getColumnIndexOrThrow("checked")) != 0) continue;
                        arrayList.add(new Purpose(cursor.getString(cursor.getColumnIndexOrThrow("rank")), cursor.getString(cursor.getColumnIndexOrThrow("text")), cursor.getString(cursor.getColumnIndexOrThrow("date")), cursor.getString(cursor.getColumnIndexOrThrow("checked"))));
                        this.purposeIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    } while (cursor.moveToNext());
                    cursor.moveToFirst();
                    do {
                        if (!cursor.getString(cursor.getColumnIndexOrThrow("rank")).equals("") || cursor.getInt(cursor.getColumnIndexOrThrow("checked")) != 0) continue;
                        arrayList.add(new Purpose(cursor.getString(cursor.getColumnIndexOrThrow("rank")), cursor.getString(cursor.getColumnIndexOrThrow("text")), cursor.getString(cursor.getColumnIndexOrThrow("date")), cursor.getString(cursor.getColumnIndexOrThrow("checked"))));
                        this.purposeIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    } while (cursor.moveToNext());
                    cursor.moveToFirst();
                    continue;
                }
                do {
                    if (cursor.getString(cursor.getColumnIndexOrThrow("rank")).equals("") || cursor.getInt(cursor.getColumnIndexOrThrow("checked")) != 1) continue;
                    arrayList.add(new Purpose(cursor.getString(cursor.getColumnIndexOrThrow("rank")), cursor.getString(cursor.getColumnIndexOrThrow("text")), cursor.getString(cursor.getColumnIndexOrThrow("date")), cursor.getString(cursor.getColumnIndexOrThrow("checked"))));
                    this.purposeIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                } while (cursor.moveToNext());
                cursor.moveToFirst();
                do {
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("rank")).equals("") || cursor.getInt(cursor.getColumnIndexOrThrow("checked")) != 1) continue;
                    arrayList.add(new Purpose(cursor.getString(cursor.getColumnIndexOrThrow("rank")), cursor.getString(cursor.getColumnIndexOrThrow("text")), cursor.getString(cursor.getColumnIndexOrThrow("date")), cursor.getString(cursor.getColumnIndexOrThrow("checked"))));
                    this.purposeIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                } while (cursor.moveToNext());
            }
        } else {
            linearLayout.setVisibility(0);
        }
        cursor.close();
        this.initCheckedStates();
        PurposeAdapter purposeAdapter = new PurposeAdapter(this, R.layout.listview_purpose, arrayList);
		firstListView.setAdapter(purposeAdapter);
    }

    private void loadWorthList() {
        this.worthIds.clear();
        ArrayList arrayList = new ArrayList<>();
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.LinearLayoutWorthDeclaration);
        Cursor cursor = AnniversaryDatabase.getInstance(this).getWorths();
        if (cursor.getCount() > 0) {
            linearLayout.setVisibility(8);
            do {
                arrayList.add(new StringPair(cursor.getString(cursor.getColumnIndexOrThrow("text")), this.activityHelper.formatStoredDate(cursor.getString(cursor.getColumnIndexOrThrow("date")))));
                this.worthIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            } while (cursor.moveToNext());
        } else {
            linearLayout.setVisibility(0);
        }
        cursor.close();
        this.initWorthStates();
        listNotes = (ListView)this.findViewById(R.id.ListViewWorth);
        WorthAdapter worthAdapter = new WorthAdapter(this, R.layout.listview_worth, arrayList);
        listNotes.setAdapter(worthAdapter);
    }

    private void animateFlip(int mode, float start, float end) {
        float f = (float)this.flipContainer.getWidth() / 2.0f;
        float f2 = (float)this.flipContainer.getHeight() / 2.0f;
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(start, end, f, f2, 310.0f, true);
        rotate3dAnimation.setDuration(450);
        rotate3dAnimation.setFillAfter(true);
        rotate3dAnimation.setInterpolator(new AccelerateInterpolator());
        rotate3dAnimation.setAnimationListener(new FlipAnimationListener(mode));
        this.flipContainer.startAnimation(rotate3dAnimation);
    }

    private void updateMenuForDate(final Menu menu, final int year, final int month, final int day) {
        this.toolbar.getMenu().clear();
        this.removeToolbarView();
        switch (this.viewMode) {
            case 0: {
                this.actionBar.a(this.activityHelper.formatYearMonth(year, month + 1));
                this.actionBar.b(null);
                this.toolbar.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View view) {
                        Frank.this.showYearMonthPicker(year, month);
                    }
                });
                break;
            }
            case 1: {
                this.actionBar.a(this.activityHelper.formatDate(year, month + 1, day));
                int type = 0;
                if(BaseActivity2.currentConfiguration(this)!=null && BaseActivity2.currentConfiguration(this).locale.toString().substring(0, 2).equals("ko")) {
					type = 4;
				}
				int color = Color.parseColor("#ffffff");
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                this.actionBar.b(this.activityHelper.dayOfWeekName(calendar.get(Calendar.DAY_OF_WEEK)));
                TextView textView = ToolbarTextHelper.findTitleView(this.toolbar);
                textView.setText(this.activityHelper.dayOfWeekName(calendar.get(Calendar.DAY_OF_WEEK)));
                textView.setTextColor(color);
                if (type == 4) {
                    CalendarConverter calendarConverter = CalendarConverter.fromSolar(year, month + 1, day);
                    textView.setText(textView.getText().toString() + ", " + this.activityHelper.formatDate(calendarConverter.getYear(), calendarConverter.getMonth(), calendarConverter.getDay()));
                }
                final int finalType = type;
                this.toolbar.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View view) {
                        com.prinorio.material_library.a.b_2.a_2 ab = new CalendarItem.CalendarDayItem(Frank.this.themeColors.dialogColor,year,month,day, finalType,false)
                        {
                            @Override
                            public void a(com.prinorio.material_library.a.c fragment) {
                                CalendarItem calendarItem = (CalendarItem)fragment.a();
                                CalendarDate calendarDate = calendarItem.getSelectedDate();
                                boolean bl2 = calendarDate.isLeapMonth();
                                int year = 0;
                                int month = 0;
                                int day = 0;
                                if (calendarItem.getCalendarType() == 3) {
                                    String string2 = new CalendarConverter().toLunarString(calendarDate.getYear(), calendarDate.getMonth() + 1, calendarDate.getDay(), bl2);
                                    year = Integer.parseInt(string2.split("-")[0]);
                                    month = Integer.parseInt(string2.split("-")[1]) - 1;
                                    day = Integer.parseInt(string2.split("-")[2]);
                                } else {
                                    year = calendarDate.getYear();
                                    month = calendarDate.getMonth();
                                    day = calendarDate.getDay();
                                }
                                Frank.this.goToDay(year, month, day, -1);
                                super.a(fragment);
                            }

                            @Override
                            public void b(com.prinorio.material_library.a.c fragment) {
                                super.b(fragment);
                            }
                        };
                        ab.b(Frank.this.resources.getString(R.string.ok)).c(Frank.this.resources.getString(R.string.cancel));
                        com.prinorio.material_library.a.c.a(ab).show(Frank.this.e(), null);
                    }
                });
                break;
            }
        }
        this.updateTodayMenuItem(year, month, day);
        menu.add(0, 2, 0, this.resources.getString(R.string.swap_calendar)).setIcon(R.drawable.swap_calendar_mode).setShowAsAction(2);
        if (this.calendarMode == 1 && android.support.v4.content.b_2.b(this, "android.permission.READ_CALENDAR") == 0) {
            this.addCalendarMenuItem(menu);
        }
        this.addDeleteAllMenuItem(menu);
    }

    private void tintDrawable(TextView tv) {
        Drawable drawable = tv.getCompoundDrawables()[0];
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setTextColor(themeColors.accentColor);
    }

    private void handleInitialResult(String orderByColumn) {
        boolean hasPassword = !orderByColumn.equals("");
        if (!pendingExternalOpen && hasPassword) {
            showPasswordDialog();
        }
        else {
            pendingExternalOpen = false;
            if (launchIntent.getBooleanExtra("openShowCalendarAndColorLayout", false)) {
                SharedPreferences sharedPreferences = getSharedPreferences("preference", 0);
                int n = sharedPreferences.getInt("lastTabPositionOfMainActivity", 0);
                if (n != 0) {
                    showMainPanel(true);
                }
                showScheduleView();
            } else {
                this.loadMemos(false);
            }
            allowTabSwitch = false;
        }
    }

    private void exportBackup() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            String absoluteSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File destDir = new File(absoluteSDCardPath + "/AATask");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File destFile = new File(absoluteSDCardPath + "/AATask/data.backup");
            try {
                String dbPath = "data/data/my.Frank/databases/data.db";
                FileInputStream fis = new FileInputStream(dbPath);
                FileOutputStream fos = new FileOutputStream(destFile);
                try {
                    byte[] buf = new byte[fis.available()];
                    while (-1 != fis.read(buf)) {
                        fos.write(buf);
                    }
                    fis.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MediaScannerConnection.scanFile(this, new String[]{destFile.toString()}, null, null);
                Toast.makeText(this, this.resources.getString(R.string.export_has_completed) + "\n'" + absoluteSDCardPath + "/AATask/data.backup'", 1).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, this.resources.getString(R.string.sd_card_does_not_connected), 0).show();
        }
    }

    private void importBackup() {
        String state = Environment.getExternalStorageState();
        Log.d("newFile", state);
        if (state.equals("mounted")) {
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(basePath + "/AATask/data.backup");
            if (dir.exists()) {
                String newFilePath = "data/data/my.Frank/databases/data.db";
                File destDir = new File(newFilePath);
                try {
                    FileInputStream fis = new FileInputStream(dir);
                    FileOutputStream fos = new FileOutputStream(destDir);
                    try {
                        byte[] buf = new byte[fis.available()];
                        while (-1 != fis.read(buf)) {
                            fos.write(buf);
                        }
                        fis.close();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    AnniversaryDatabase.refreshDatabase(this);
                    switch (this.viewMode) {
                        case 0: {
                            this.refreshMonthlyPage(false);
                            this.reloadRequested = true;
                            break;
                        }
                        case 1: {
                            this.refreshDailyPage(false);
                            this.reloadRequested = true;
                            break;
                        }
                    }
                    this.loadPurposeList();
                    this.loadWorthList();
                    this.loadMemos(true);
                    this.activityHelper.updateWidgets(this, false);
                    Toast.makeText(this, this.resources.getString(R.string.import_has_completed), 0).show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "'" + basePath + "/AATask'\n" + this.resources.getString(R.string.backed_up_data_on_that_path_does_not_exist_), 0).show();
            }
        } else {
            Toast.makeText(this, this.resources.getString(R.string.sd_card_does_not_connected), 0).show();
        }
    }

    private void openPreference() {
        Intent i = new Intent(this, Preference.class);
        i.putExtra("savedTaskDate", this.savedTaskDate);
        this.isActivityForResult = true;
        this.startActivityForResult(i, 8);
    }

    private void openSearch() {
        Intent i = new Intent(this, Search.class);
        this.isActivityForResult = true;
        this.startActivityForResult(i, 12);
    }

    private void showObjectiveTab() {
        this.clearScheduleAnimation();
        this.actionBar.a(this.resources.getString(R.string.objective));
        this.actionBar.b(null);
        this.toolbar.getMenu().clear();
        this.toolbar.setOnClickListener(null);
        this.setupMemoMenu(this.toolbar.getMenu());
        this.tintCompoundDrawable(this.labelS);
        this.tintDrawable(this.labelT);
        this.tintCompoundDrawable(this.headerTextTwo);
        this.tintCompoundDrawable(this.headerTextThree);
        this.tintCompoundDrawable(this.anniversaryItem);
        this.tintCompoundDrawable(this.footerLabel);
        this.layoutObjectives.setVisibility(8);
        this.layoutValues.setVisibility(0);
        this.headerLayout.setVisibility(8);
        this.footerContainer.setVisibility(8);
        this.anniversaryFrame.setVisibility(8);
        this.frameContainer.setVisibility(8);
        this.saveLastTab(1);
    }

    private void showValueTab() {
        this.clearScheduleAnimation();
        this.actionBar.a(this.resources.getString(R.string.value));
        this.actionBar.b(null);
        this.toolbar.getMenu().clear();
        this.toolbar.setOnClickListener(null);
        this.setupMemoMenu(this.toolbar.getMenu());
        this.tintCompoundDrawable(this.labelS);
        this.tintCompoundDrawable(this.labelT);
        this.tintDrawable(this.headerTextTwo);
        this.tintCompoundDrawable(this.headerTextThree);
        this.tintCompoundDrawable(this.anniversaryItem);
        this.tintCompoundDrawable(this.footerLabel);
        this.layoutObjectives.setVisibility(8);
        this.layoutValues.setVisibility(8);
        this.headerLayout.setVisibility(0);
        this.footerContainer.setVisibility(8);
        this.anniversaryFrame.setVisibility(8);
        this.frameContainer.setVisibility(8);
        this.saveLastTab(2);
    }

    private void showMemoTab() {
        this.clearScheduleAnimation();
        this.actionBar.a(this.resources.getString(R.string.memo));
        this.actionBar.b(null);
        this.toolbar.getMenu().clear();
        this.toolbar.setOnClickListener(null);
        if (this.hasMultipleSelection()) {
            this.setupFolderMenu(this.toolbar.getMenu());
        } else {
            this.setupFolderMenu(this.toolbar.getMenu());
        }
        this.tintCompoundDrawable(this.labelS);
        this.tintCompoundDrawable(this.labelT);
        this.tintCompoundDrawable(this.headerTextTwo);
        this.tintDrawable(this.headerTextThree);
        this.tintCompoundDrawable(this.anniversaryItem);
        this.tintCompoundDrawable(this.footerLabel);
        this.layoutObjectives.setVisibility(8);
        this.layoutValues.setVisibility(8);
        this.headerLayout.setVisibility(8);
        this.footerContainer.setVisibility(0);
        this.anniversaryFrame.setVisibility(8);
        this.frameContainer.setVisibility(8);
        this.saveLastTab(3);
        ah.d(this.layoutMain, 1.0f * this.resources.getDisplayMetrics().density);
    }

    private void showAnniversaryTab() {
        this.clearScheduleAnimation();
        this.actionBar.a(this.resources.getString(R.string.anniversary));
        this.actionBar.b(null);
        this.toolbar.getMenu().clear();
        this.toolbar.setOnClickListener(null);
        this.setupMemoMenu(this.toolbar.getMenu());
        this.tintCompoundDrawable(this.labelS);
        this.tintCompoundDrawable(this.labelT);
        this.tintCompoundDrawable(this.headerTextTwo);
        this.tintCompoundDrawable(this.headerTextThree);
        this.tintDrawable(this.anniversaryItem);
        this.tintCompoundDrawable(this.footerLabel);
        this.layoutObjectives.setVisibility(8);
        this.layoutValues.setVisibility(8);
        this.headerLayout.setVisibility(8);
        this.footerContainer.setVisibility(8);
        this.anniversaryFrame.setVisibility(0);
        this.frameContainer.setVisibility(8);
        this.getAnniversaryFragment();
        this.saveLastTab(4);
    }

    private MemoFolderAdapter getAnniversaryFragment() {
        if (this.anniversaryFragment == null) {
            android.support.v4.b.y y2 = this.e().a();
            this.anniversaryFragment = new MemoFolderAdapter();
            y2.b(R.id.frameLayoutAnniversary, this.anniversaryFragment);
            y2.c();
        }
        return this.anniversaryFragment;
    }

    private void clearScheduleAnimation() {
        MonthlyPageFragment monthlyPageFragment = (MonthlyPageFragment)this.e().a(this.activityHelper.fragmentTag(R.id.infiniteViewPagerScheduleMonthly, this.centerPageIndex));
        if (monthlyPageFragment != null && monthlyPageFragment.pageView != null && monthlyPageFragment.pageView.getAnimation() != null) {
            monthlyPageFragment.pageView.clearAnimation();
            monthlyPageFragment.pageView.setAnimation(null);
        }
    }

    private void showCannotAccessGoogle() {
        ((LinearLayout)this.findViewById(R.id.linearLayoutCannotAccessGoogleCalendarView)).setVisibility(0);
        ((LinearLayout)this.findViewById(R.id.linearLayoutScheduleContainer)).setVisibility(8);
    }

    private void showScheduleView() {
        if (this.currentTab != 0) {
            this.showMainPanel(false);
        }
        this.designLayout.removeAllViews();
        CalendarSummaryFragment calendarSummaryFragment = new CalendarSummaryFragment();
        this.e().a().a(this.designLayout.getId(), calendarSummaryFragment).c();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.designLayout.getLayoutParams();
        layoutParams.weight = 1.0f;
        this.designLayout.setLayoutParams(layoutParams);
        this.designLayout.setVisibility(0);
        this.designSplit.setVisibility(0);
        this.enterSelectionMode();
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, 0);
        layoutParams2.addRule(12);
        this.contentContainer.setLayoutParams(layoutParams2);
    }

    private void toggleViewMode() {
        switch (this.viewMode) {
            case 0: {
                this.clearScheduleAnimation();
                this.viewMode = 1;
                WidgetDatabase.getInstance(this).saveViewMode(this.viewMode);
                this.animateFlip(0, 0.0f, 90.0f);
                this.refreshDailyPage(true);
                Calendar calendar = (Calendar)this.dailyBaseDate.clone();
                calendar.add(5, this.dailyHeightLimit - 10000);
                this.updateMenuForDate(this.toolbar.getMenu(), calendar.get(1), calendar.get(2), calendar.get(5));
                break;
            }
            case 1: {
                this.viewMode = 0;
                WidgetDatabase.getInstance(this).saveViewMode(this.viewMode);
                this.animateFlip(-1, 0.0f, 90.0f);
                if (!this.firstPageShown) {
                    this.refreshMonthlyPage(false);
                }
                Calendar calendar = (Calendar)this.monthlyBaseDate.clone();
                calendar.add(2, this.centerPageIndex - 10000);
                this.updateMenuForDate(this.toolbar.getMenu(), calendar.get(1), calendar.get(2), 1);
            }
        }
    }

    private void showSearchBar() {
        this.inSearchMode = true;
        if (this.lastTab != 0) {
            this.resetLastTab();
        }
        this.selectionToolbar.setTitle(this.tabLayout.a(this.tabLayout.getSelectedTabPosition()).d());
        this.addButton.b();
        this.toolbar.setVisibility(8);
        this.selectionToolbar.setVisibility(0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation2.setDuration(200);
        this.toolbar.startAnimation(alphaAnimation);
        this.selectionToolbar.startAnimation(alphaAnimation2);
        this.memoPager.setPagingEnabled(false);
        new AnimationHelper().animate(this.layoutMain, 0, 200, null);
        this.drawerLayout.b(3, false);
        this.drawerLayout.setDrawerLockMode(1);
    }
}
