/*
 * Main screen: it hosts four schedule views (month, day list, week, year) as fragments and four
 * list tabs (objectives, values, memo folders, anniversaries), and routes drawer choices, toolbar
 * items, the floating add button, shortcut intents and child-activity results to them. onCreate
 * reads preferences, the settings row and the launching intent's extras into the base dates,
 * viewMode and currentTab. It then runs bindViews, setupActionBar, handleInitialResult and
 * setUpViews in that order, because each step reads fields the one before set. The schedule
 * fragments share one ScheduleEditViewModel, which carries the shown date, the date filter and
 * reload requests; they report back through onDateSelected, syncCurrentDate and syncQuarterlyView
 * so the base dates and toolbar title stay in step. The objective, value and memo lists are read
 * straight from CalendarDatabase into three inner adapters, whose per-row state lives in arrays
 * kept index for index with purposeIds, worthIds and memoIds.
 */
package my.Frank;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import my.db.CalendarDatabase;
import my.db.SettingDatabase;
import my.frank.BaseCalendarActivity;
import my.frank.AddObjectiveMaterial;
import my.frank.value.AddValueMaterial;
import my.frank.AddTaskMaterial;
import my.lab.AddScheduleForGoogleCalendarLab;
import my.lab.LabActivity2;
import my.frank.schedule.day.ScheduleDailyDialog;
import android.util.SparseBooleanArray;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import app.calendar3.ActivityRestarter;
import app.calendar3.AnimationHelper;
import app.calendar3.LunarDate;
import app.schedule.model.LunarCalendar;
import my.frank.pickers.DatePickerDialogMaterial;
import my.frank.pager.CustomViewPager;
import app.model.ScheduleUpdateBy;
import my.frank.main.view.ScheduleViewModelFactorySupplier;
import my.frank.main.view.CreationExtrasSupplier;
import my.frank.main.view.ViewModelStoreSupplier;
import app.calendar3.AppWidgetRefreshKt;
import app.calendar3.DateTextFormatter;
import app.calendar3.EventLinePrefs;
import app.calendar3.ThemeColors;
import app.calendar3.ViewUnitsKt;
import app.reminder.EventAlarmScheduler;
import app.model.ShortcutInfo;
import app.schedule.viewmodel.ScheduleEditViewModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import android.widget.CheckBox;
import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibConfig;
import dayList.DayListFragment;
import dialog.PasswordInputDialogFragment;
import my.frank.schedule.monthly.view.ScheduleMonthlyFragment;
import my.frank.schedule.weekly.view.WeeklyViewFragment2;
import app.calendar2.QuarterCalendarFragment;
import app.anniversary.AnniversaryFragment;
import my.frank.anniversary.view.AddAnniversaryMaterial;
import calendarutil.PeriodsKt;
import my.model.Memo;
import my.model.Purpose;

/**
 * Main activity. It switches between the monthly and daily schedule and the list tabs, and handles
 * widget and shortcut launches and the calendar and storage permission results.
 * The month, day, week and year views are the newer fragments, hosted in the calendar, daily,
 * weekly and yearly layouts; the calendar and daily layouts share flipContainer and are swapped by a
 * two-stage flip animation. A selection toolbar swaps in for the main toolbar.
 */
public class Frank extends BaseCalendarActivity implements View.OnClickListener, View.OnTouchListener, app.holiday.dialog.ImportCompleteCallback {

	/**
	 * Static, so it outlives the activity instance that ActivityRestarter replaces within the same
	 * process. onActivityResult sets it just before restarting after a settings change, and
	 * handleSearch reads it: while it is set the password prompt is skipped once, and handleSearch
	 * clears it on that path, so it spares a single prompt only.
	 */
	public static boolean launchedFromIntent = false;
	/**
	 * Row model of the value list: first is the value's text and second its date, already
	 * formatted by formatDateString in loadWorthList. The fields are public and mutable because
	 * WorthAdapter.getView writes the no-title string into first when the text is empty.
	 */
	protected class StringPair {
	    public String first;
	    public String second;

	    public StringPair(String first, String second) {
	        this.first = first;
	        this.second = second;
	    }
	}

	/**
	 * Listener of the first half of the flip that animateFlip starts. It does nothing until that
	 * half ends, then hands its position on to FlipRunnable, which swaps the layouts and plays the
	 * second half.
	 */
	private final class FlipAnimationListener implements Animation.AnimationListener {
		private final int position;

		private FlipAnimationListener(final int position) {
			this.position = position;
		}

		public void onAnimationEnd(final Animation animation) {
            // Posted to flipContainer's message queue instead of run inline, so the layout swap
            // and the next animation only start after this end callback has returned.
            flipContainer.post(new FlipRunnable(position));
        }

		public void onAnimationRepeat(final Animation animation) {
            // requires implementation but not used
        }

		public void onAnimationStart(final Animation animation) {
            // requires implementation but not used
        }
	}

	/**
	 * Second half of the flip between the month and day layouts. A position above -1 reveals the
	 * day list and -1 or below reveals the month layout; toggleViewMode, the only caller of
	 * animateFlip here, passes 0, so the flip lands on the day list.
	 */
	private final class FlipRunnable implements Runnable {
		private final int position;

		public FlipRunnable(final int position) {
			this.position = position;
		}

		public void run() {
            // The pivot is read when the runnable runs, from flipContainer's size at that moment.
            final float centerX = flipContainer.getWidth() / 2.0f;
            final float centerY = flipContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            if (position > -1) {
                // The visibility swap happens between the halves: the first half stopped at 90
                // degrees and this one starts there, so the layouts change at the midpoint of the
                // turn.
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.VISIBLE);
                dailyLayout.requestFocus();

                rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
            } else {
                dailyLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.VISIBLE);
                calendarLayout.requestFocus();

                rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
            }

            // Same 450 ms as the first half in animateFlip, so the whole flip lasts 900 ms.
            // setFillAfter keeps the final rotation state after the end, and the decelerating
            // interpolator mirrors the first half's accelerating one.
            rotation.setDuration(450);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            flipContainer.startAnimation(rotation);
        }
	}

	LinearLayout contentContainer;
	AdlibAdViewContainer adContainer;
	RelativeLayout dailyLayout;
	RelativeLayout calendarLayout;
	RelativeLayout weeklyLayout;
	RelativeLayout yearlyLayout;
	RelativeLayout rootRelativeLayout;
	RelativeLayout scheduleAreaLayout;
	FrameLayout anniversaryFrame;
	FrameLayout frameContainer;
	ListViewMemo memoList;
	ListView firstListView;
	ListView listNotes;
	TextView purposeQuoteText;
	TextView headerText;
	TextView purposeContentsText;
	TextView worthQuoteText;
	TextView worthAuthorText;
	TextView worthDeclarationContents;
	TextView scheduleOptionText;
	TextView objectiveOptionText;
	TextView valueOptionText;
	TextView memoOptionText;
	TextView anniversaryItem;
	TextView searchItem;
	TextView holidayItem;
	TextView backupItem;
	/**
	 * The four schedule fragments are assigned by the setup methods in setUpViews. Refresh methods
	 * check them for null because handleInitialResult can reach them from onCreate before
	 * setUpViews has run.
	 */
	public DayListFragment dayListFragment;
	public ScheduleMonthlyFragment monthlyFragment;
	public WeeklyViewFragment2 weeklyFragment;
	public QuarterCalendarFragment quarterlyFragment;
	ProgressDialog progressDialog;
	FloatingActionButton addButton;
	TabLayout tabLayout;
	CustomViewPager memoPager;
	AnniversaryFragment anniversaryFragment;
	String savedText;
	Resources resources;
	Calendar dailyBaseDate;
	TextView settingItem;
	TextView creditsItem;
	TextView labItem;
	TextView calendarErrorTitleText;
	TextView calendarErrorContentText;
	TextView goToAppSettingText;
	Button objectiveDeleteAllButton;
	Button objectiveAddButton;
	Button valueDeleteAllButton;
	Button valueAddButton;
	ImageView iconImage;
	View layoutOverlay;
	View layoutColor;
	View layoutSearch;
	View objectiveButtonBarBottom;
	View leftPanelView;
	View rightPanelView;
	View drawerMemoSplitBottom;
	View bottomPanelView;
	View objectiveListBottom;
	View dividerView;
	View designSplit;
	DrawerLayout drawerLayout;
	/**
	 * Created in onCreate before super.onCreate, so every date and time string on this screen, the
	 * adapters' rows included, goes through this one formatter.
	 */
	private DateTextFormatter activityHelper;
	/**
	 * Built once in onCreate; supplies the dialog styles, accentColor and buttonTextColor used by
	 * the dialogs and tints on this screen.
	 */
	private ThemeColors themeColors;
	/**
	 * Checked state of each objective row, index for index with purposeIds; initCheckedStates
	 * fills it from the database and PurposeAdapter's check box keeps it in step with its own
	 * database writes.
	 */
	private boolean[] checkedObjectives;
	/**
	 * Whether objective row i has its edit and delete bar open; PurposeAdapter flips it on a row
	 * tap and initCheckedStates clears it on every reload.
	 */
	private boolean[] monthLoadedFlags;
	/**
	 * Memo row i should blink on its next bind; flagAnimation sets it and MemoAdapter.getView
	 * clears it when it starts the animation.
	 */
	private boolean[] dayRefreshFlags;
	/**
	 * Value row i should blink on its next bind; WorthAdapter.animateItem sets it and the end of
	 * the animation clears it.
	 */
	private boolean[] removeFlags;
	/**
	 * Expand state of each memo row, index for index with memoIds: 0 and 2 show the one-line text,
	 * 1 shows the full text and the edit and delete buttons.
	 */
	private int[] eventCounts;
	/**
	 * Objective row i should blink on its next bind; PurposeAdapter.animateItem sets it and the
	 * animation's end clears it.
	 */
	private boolean[] doneFlags;
	private boolean[] memoFavoriteSelections;
	/**
	 * Whether value row i shows its edit and delete bar; WorthAdapter flips it on a row tap.
	 */
	private boolean[] bookmarkStates;
	/**
	 * Base of the month view's date: the shown month is this date moved by centerPageIndex - 10000
	 * months. onDateSelected resets the index to 10000, so in practice this is the shown month
	 * itself.
	 */
	Calendar monthlyBaseDate;
	/**
	 * Start-up date handed to the week and year setups; it is cloned before any widget date from
	 * the launching intent is applied, so it stays today.
	 */
	Calendar copiedCalendar;
	/**
	 * The storage-permission explanation dialog from checkBackupPermission. It is built on first
	 * need and reused; onResume closes it once the permission has been granted and opens the
	 * backup dialog instead.
	 */
	com.rey.material.app.DialogFragment colorTheme;
	ActionBar actionBar;
	Toolbar toolbar;
	Toolbar selectionToolbar;
	int screenWidth;
	int screenHeight;
	ActionBarDrawerToggle drawerToggle;
	float densityScale;
	View selectedView;
	View previousView;
	int selectedIndex;
	/**
	 * Animates row text between normal and checked colours when a memo or objective check box is
	 * tapped.
	 */
	private AnimationHelper colorAnimator;
	LinearLayout flipContainer;
	LinearLayout listPanelTop;
	LinearLayout upperLayout;
	LinearLayout lowerLayout;
	LinearLayout layoutObjectives;
	LinearLayout layoutValues;
	LinearLayout headerLayout;
	LinearLayout footerContainer;
	LinearLayout optionRootLayout;
	LinearLayout adLayout;
	LinearLayout layoutMain;
	LinearLayout designLayout;
	LinearLayout drawerParentLayout;
	/**
	 * Drawer choice waiting for the drawer to finish closing: 1 opens search, 2 opens the
	 * settings, -1 means none. onClick sets it and closes the drawer; the drawer listeners run it
	 * from onDrawerClosed, so the next screen does not start while the drawer is still moving.
	 */
	private int pendingAction = -1;
	/**
	 * Placeholders only: onCreate replaces all three with today or a widget's date before anything
	 * reads them. currentMonth is 1-based, unlike Calendar.MONTH.
	 */
	private int currentYear = 2012;
	private int currentMonth = 5;
	private int currentDay = 01;
	/**
	 * Database ids of the value, objective and memo rows, in the order their adapters show them.
	 * Index i here and index i of each matching state array describe the same row, so each list is
	 * refilled together with its arrays.
	 */
	private ArrayList<Integer> worthIds = new ArrayList<Integer>();
	private ArrayList<Integer> purposeIds = new ArrayList<Integer>();
	private ArrayList<Integer> memoIds = new ArrayList<Integer>();
	/**
	 * Set when the activity is opened with whereFrom "fromMemo" or through setDirty; showActiveTab
	 * reads it together with allowTabSwitch.
	 */
	private boolean dirty = false;
	/**
	 * True until the launch has been handled; handleInitialResult, handleSearch and onTabChanged
	 * clear it.
	 */
	public boolean allowTabSwitch = true;
	int savedLanguage = 0;
	int currentLanguage = 0;
	/**
	 * Which schedule view is shown: 0 month, 1 day list, 2 week, 3 year. onCreate restores it from
	 * the "taskPosition" settings column and toggleViewMode saves every change with saveViewMode.
	 */
	private int viewMode = 0;
	boolean initialized = false;
	private boolean isDrawerOpening = false;
	/**
	 * Flipped by menu item 0: while true every memo row shows its sort handle. MemoAdapter's
	 * check-box click turns it off and hides the visible handles when the selection stops counting
	 * as multiple.
	 */
	private boolean isDrawerClosing = false;
	/**
	 * Set while the selection toolbar is up for a memo folder search (showSearchBar) and cleared
	 * by exitSelectionMode.
	 */
	public boolean inSearchMode = false;
	/**
	 * 0 adds through AddTaskMaterial, 1 through AddScheduleForGoogleCalendarLab. For any other
	 * value the add button does nothing on the schedule tab.
	 */
	public int calendarMode = 0;
	/**
	 * Main tab: 0 schedule, 1 objectives, 2 values, 3 memos, 4 anniversaries. saveLastTab writes
	 * it to "lastTabPositionOfMainActivity", which loadLastTabPosition reads at the next start.
	 */
	private int currentTab = 0;

	/**
	 * Theme 2 replaces both with darker greys in applyWidgetTheme.
	 */
	int bgColor = Color.parseColor("#eeeeee");

	int grayColor = Color.parseColor("#8d8d8d");

	/**
	 * Pager indexes centred on 10000: a pager date is its base date moved by (index - 10000) days
	 * or months, so 10000 means the base date itself. dailyHeightLimit is the day index and
	 * centerPageIndex the month index; savePagerPosition and saveMonthlyPosition copy them into
	 * the right, left and memoHeightLimit fields.
	 */
	int dailyHeightLimit = 10000;
	int centerPageIndex = 10000;
    int dailyRightPage = 10000;
    int dailyLeftPage = 10000;
    int monthlyRightPage = 10000;
    int memoHeightLimit = 10000;

	boolean shouldRefreshDaily = true;
	/**
	 * While true, returning from the year view to the month view skips refreshMonthlyPage.
	 */
	boolean firstPageShown = true;
	/**
	 * Which menu the selection toolbar holds: 0 the memo move menu, 1 the calendar-settings menu,
	 * -1 none yet. showSearchBar and enterSelectionMode rebuild the menu only when the other one
	 * is in place.
	 */
	int lastTab = -1;

	/**
	 * Set when the storage permission is granted for a backup; onResume clears it and opens the
	 * backup dialog.
	 */
	boolean isBackupRunning = false;

	/**
	 * Set when a new intent asks for the calendar-settings layout.
	 */
	boolean isRestoring = false;

    /**
     * Folder tab listener of the memo tab; reloadMemoTabs removes it while rebuilding the tabs and
     * adds it back afterwards.
     */
    TabLayout.OnTabSelectedListener folderTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Removing before adding keeps a single item 4 in the menu however often the tab
            // changes.
            toolbar.getMenu().removeItem(4);
            toolbar.getMenu().add(0, 4, 0, resources.getString(R.string.move_memo_to_another_folder))
					.setIcon(R.drawable.folder_swap).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            
            // The chosen folder's id is written at once with commit, so reloadMemoTabs and the
            // next start reopen the same folder.
            SharedPreferences.Editor pref = getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
            pref.putLong("selectedFolderMemoId", ((app.folder.FolderPagerAdapter)memoPager.getAdapter()).getFolderId(tabLayout.getSelectedTabPosition()));
            pref.commit();
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}
    };

	boolean pendingRefresh = false;

	/**
	 * With no stored value the schedule tab (0) opens.
	 */
	private void loadLastTabPosition() {
		SharedPreferences pref = getSharedPreferences("preference", Context.MODE_PRIVATE);
		currentTab = pref.getInt("lastTabPositionOfMainActivity", 0);
	}

	// Once January 3rd (UTC) of the current year has passed, re-downloads holidays for the stored countries
	private void loadHolidayCountries() {
		// Without an active network, available and connected or connecting, nothing is queried.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null
				|| !activeNetwork.isAvailable()
				|| !activeNetwork.isConnectedOrConnecting()
				) {
			return;
		}

		// The cut-off is taken in UTC, so it does not shift with the device's time zone.
		Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar thirdDayOfJanuary = (Calendar) utcCalendar.clone();
		thirdDayOfJanuary.set(Calendar.MONTH, Calendar.JANUARY);
		thirdDayOfJanuary.set(Calendar.DAY_OF_MONTH, 3);
		// Only seconds and milliseconds are cleared, so the cut-off is January 3rd of the current
		// year at the current UTC hour and minute.
		thirdDayOfJanuary.set(Calendar.SECOND, 0);
		thirdDayOfJanuary.set(Calendar.MILLISECOND, 0);

		// Before the cut-off the method stops; on January 2nd nothing is queried, while from the
		// cut-off to the end of the year every start runs the query.
		if (thirdDayOfJanuary.getTimeInMillis() > utcCalendar.getTimeInMillis()) {
			return;
		}
		CalendarDatabase db = CalendarDatabase.Companion.getInstance(this);
		// Countries are chosen by CalendarDatabase.queryOutdatedCountries with the cut-off in
		// milliseconds.
		Cursor cursor = db.queryOutdatedCountries(thirdDayOfJanuary.getTimeInMillis());
		int rowCount = cursor.getCount();
		if (rowCount > 0) {
			String[] countryArray = new String[rowCount];
			int i = 0;
			// The loop reads the current row before moving, so it relies on the cursor arriving on
			// its first row. Each entry joins the two columns with a dot, code first: countryCode
			// "a" and country "b" give "a.b".
			do {
				countryArray[i++] = cursor.getString(cursor.getColumnIndexOrThrow("countryCode")) +
						'.' +
						cursor.getString(cursor.getColumnIndexOrThrow("country"));
			} while (cursor.moveToNext());

			// HolidayDownloadTask (the older holiday re-download) exists nowhere; the holiday dialog app/holiday/dialog/HolidayImportDialog imports and deletes holidays:
			//~ if (countryArray.length > 0) {
				//~ HolidayDownloadTask task = new HolidayDownloadTask(this, true);
				//~ task.execute(countryArray);
			//~ }
		}
		cursor.close();
	}

	/**
	 * Builds the screen after bindViews and setupActionBar. Texts and theme colours come first,
	 * because the tab methods below tint the drawer labels with textColor and iconColor, which
	 * applyWidgetTheme sets; the four schedule fragments are created before showActiveTab picks
	 * the visible layout, and the lists load last.
	 */
	private void setUpViews() {
		setTexts();

		applyWidgetTheme();
		showMemoFragment();
		setListeners();

		// monthlyBaseDate and dailyBaseDate may already hold a widget's date from onCreate, while
		// the week and year views start from copiedCalendar.
		setupMonthlyPager(monthlyBaseDate);
		setupDailyPager(dailyBaseDate);
		setupWeeklyPager(copiedCalendar);
		setupQuarterlyPager(copiedCalendar);

		setMenuLabels();
		setupDrawerListener();
		// Only a Korean locale registers the ad platforms, because only there does loadAds show
		// adContainer; other locales get an AdView banner in adLayout.
		if (getResources().getConfiguration() != null && getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko")) {//애드립 광고
			bindAdPlatforms();
			loadAds();
		}
		loadAds();

		// The ad row is shown in portrait and hidden in landscape.
		Configuration config = resources.getConfiguration();
		updateAdVisibility(config);

		Log.d("memoselected", "currentTab: " + currentTab);
		// Restores the tab stored by saveLastTab; each tab method stores its own number again.
		switch (currentTab) {
		//프랭크플래너(기본)
		case 0:
			showMainPanel(false);
			break;
			// 목표
		case 1:
			showObjectiveTab();
			break;
			//가치관
		case 2:
			showValueTab();
			break;
			// 성찰기록(메모)
		case 3:
			showMemoTab();
			break;
			// 오늘의 이벤트
		case 4:
			showAnniversaryTab();
			break;
		default:
			break;
		}
		showActiveTab();
		firstListView.setVisibility(View.VISIBLE);

		// These read the database directly; the adapters they build are what showItemOptions and
		// the shortcut branches of onNewIntent index into.
		loadPurposeList();
		loadWorthList();

		// A long press opens the memo options dialog (type 12) for the pressed row; requestRefresh
		// first lets the next bind clear a running row animation.
		memoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				((MemoAdapter) memoList.getAdapter()).requestRefresh();
				showItemOptions(12, position);
				return false;
			}
		});
		// A tap cycles the row's expand state through toggleState; requestRefresh first lets the
		// next bind clear a running row highlight.
		memoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				((MemoAdapter) memoList.getAdapter()).requestRefresh();
				((MemoAdapter) memoList.getAdapter()).toggleState(position);
			}
		});

		if (initialized && !allowTabSwitch) {
			loadMemos(false);
		}
		// Arranges the drawer and settings panes for the current orientation;
		// onConfigurationChanged repeats this on a change.
		applyOrientationLayout(getResources().getConfiguration());
	}

	/**
	 * Looks up every view field in R.layout.main; it must run after setContentView and before any
	 * method that touches these fields.
	 */
	private void bindViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		selectionToolbar = (Toolbar) findViewById(R.id.toolbarSubmenu);

		purposeQuoteText = (TextView) findViewById(R.id.TextViewPurposeDeclarationQuote);
        headerText = (TextView) findViewById(R.id.TextViewPurposeDeclarationGreatManName);
        purposeContentsText = (TextView) findViewById(R.id.TextViewPurposeDeclarationContents);
        worthQuoteText = (TextView) findViewById(R.id.TextViewWorthDeclarationQuote);//가치:탈레스 명언
        worthAuthorText = (TextView) findViewById(R.id.TextViewWorthDeclarationGreatManName);//가치:탈레스 명언
        worthDeclarationContents = (TextView) findViewById(R.id.TextViewWorthDeclarationContents);
		
		scheduleOptionText = (TextView) findViewById(R.id.textViewOptionSchedule);//일정 라벨
		objectiveOptionText = (TextView) findViewById(R.id.textViewOptionObjective);//목표 라벨
		valueOptionText = (TextView) findViewById(R.id.textViewOptionValue);//가치관 라벨
		memoOptionText = (TextView) findViewById(R.id.textViewOptionMemo);//+성찰기록 라벨
		anniversaryItem = (TextView) findViewById(R.id.textViewOptionAnniversary);//오늘의이벤트 라벨
		searchItem = (TextView) findViewById(R.id.textViewOptionSearch);
		holidayItem = (TextView) findViewById(R.id.textViewOptionHoliday);
		backupItem = (TextView) findViewById(R.id.textViewOptionBackup);//옵션:백업 라벨
		settingItem = (TextView) findViewById(R.id.textViewOptionSetting);//옵션:설정 라벨
		creditsItem = (TextView) findViewById(R.id.textViewOptionCredits);//옵션:크레딧 라벨
		labItem = (TextView) findViewById(R.id.textViewOptionLab);//실험실 라벨
		calendarErrorTitleText = (TextView) findViewById(R.id.textViewCannotAccessGoogleCalendarTitle);//에러:제목
		calendarErrorContentText = (TextView) findViewById(R.id.textViewCannotAccessGoogleCalendarContent);//에러:설명
		goToAppSettingText = (TextView) findViewById(R.id.textViewGoToAppSetting);//에러:설정

		objectiveDeleteAllButton = (Button) findViewById(R.id.buttonObjectiveDeleteAll);
		objectiveAddButton = (Button) findViewById(R.id.buttonObjectiveAdd);
		valueDeleteAllButton = (Button) findViewById(R.id.buttonValueDeleteAll);
		valueAddButton = (Button) findViewById(R.id.buttonValueAdd);
		firstListView = (ListView) findViewById(R.id.listViewObjective);
		listNotes = (ListView) findViewById(R.id.ListViewWorth);
		// Kept if an earlier call already found it; loadMemos does the same lookup.
		if (memoList == null) {
			memoList = (ListViewMemo) findViewById(R.id.ListViewMemo);
		}

		rootRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRoot);
		calendarLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutCalendar);
		dailyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDaily);
		scheduleAreaLayout = (RelativeLayout) findViewById(R.id.relativeLayoutScheduleArea);
		weeklyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWeekly);
		yearlyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutYearly);
		flipContainer = (LinearLayout) findViewById(R.id.linearLayoutScheduleContainer);
		listPanelTop = (LinearLayout) findViewById(R.id.root);
		layoutObjectives = (LinearLayout) findViewById(R.id.LinearLayoutTask);//목표
		layoutValues = (LinearLayout) findViewById(R.id.LinearLayoutPurpose);
		headerLayout = (LinearLayout) findViewById(R.id.LinearLayoutWorth);//가치관
		footerContainer = (LinearLayout) findViewById(R.id.LinearLayoutMemo);
		optionRootLayout = (LinearLayout) findViewById(R.id.linearLayoutOptionRoot);
		adLayout = (LinearLayout) findViewById(R.id.LinearLayoutAds);
		layoutMain = (LinearLayout) findViewById(R.id.linearLayoutFormOfTabMemo);
		designLayout = (LinearLayout) findViewById(R.id.linearLayoutForDesign);
		drawerParentLayout = (LinearLayout) findViewById(R.id.linearLayoutParentOfDrawerLayout);
		contentContainer = (LinearLayout) findViewById(R.id.linearLayoutRootOfAds);
		adContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
		iconImage = (ImageView) findViewById(R.id.imageViewMemoFolder);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		layoutOverlay = findViewById(R.id.viewLeftOfTextViewPurposeDeleteAll);
		layoutColor = findViewById(R.id.viewLeftOfTextViewWorthDeleteAll);
		layoutSearch = findViewById(R.id.viewTopOfObjectiveButtonBar);
		objectiveButtonBarBottom = findViewById(R.id.viewBottomOfObjectiveButtonBar);
		leftPanelView = findViewById(R.id.viewTopOfValueButtonBar);
		rightPanelView = findViewById(R.id.ViewBottomOfValueButtonBar);
		drawerMemoSplitBottom = findViewById(R.id.viewDrawerOptionSplitBottomOfMemo);
		bottomPanelView = findViewById(R.id.viewDrawerOptionSplit);
		objectiveListBottom = findViewById(R.id.viewBottomOfListViewObjective);
		dividerView = findViewById(R.id.viewBottomOfListViewValue);
		designSplit = findViewById(R.id.viewSplitForLayoutDesign);
		addButton = (FloatingActionButton) findViewById(R.id.floatingActionButtonAdd);
		tabLayout = (TabLayout) findViewById(R.id.tabLayoutMemoFolder);
		memoPager = (CustomViewPager) findViewById(R.id.viewPagerMemo);
		anniversaryFrame = (FrameLayout) findViewById(R.id.frameLayoutAnniversary);
		frameContainer = (FrameLayout) findViewById(R.id.frameLayoutSearch);
	}

	/**
	 * Fills the fixed texts from resources, so they follow the active locale.
	 */
	private void setTexts() {
		purposeQuoteText.setText(resources.getString(R.string.quote_of_theodore_isaac_rubin));
        headerText.setText(resources.getString(R.string.theodore_isaac_rubin));
        purposeContentsText.setText(resources.getString(R.string.put_your_long_or_short_term_goal_here_based_on_your_view_of_value));
        worthQuoteText.setText(resources.getString(R.string.quote_of_thales));//가치:탈레스 명언
        worthAuthorText.setText(resources.getString(R.string.thales) + " ");//가치:탈레스 명언
        worthDeclarationContents.setText(resources.getString(R.string.here_you_can_write_your_own_world_view_and_goals_of_your_life));
		
		calendarErrorTitleText.setText(resources.getString(R.string.cannot_access_google_calendar_title));//에러:제목
		// The message takes two arguments, the word for permission and the calendar permission's
		// name.
		calendarErrorContentText.setText(resources.getString(R.string.cannot_access_google_calendar_content, resources.getString(R.string.permission), resources.getString(R.string.permission_name_calendar)));//에러:설명
		goToAppSettingText.setText(resources.getString(R.string.go_to_app_setting));//에러:설정

		objectiveAddButton.setText(resources.getString(R.string.add));
		objectiveDeleteAllButton.setText(resources.getString(R.string.delete_all));
		valueAddButton.setText(resources.getString(R.string.add));
		valueDeleteAllButton.setText(resources.getString(R.string.delete_all));
	}

	/**
	 * Builds the folder pager and its tabs first, then puts a MemoListFragment into R.id.container
	 * under the tag "fragment".
	 */
	private void showMemoFragment() {
		reloadMemoTabs(false);

		getSupportFragmentManager().beginTransaction().replace(R.id.container, app.folder.MemoListFragment.newInstance(), "fragment").commit();
	}

	int textColor;


	FrameLayout firstFrame, secondFrame;

	View toolbarOverlay;

	int iconColor;

	/**
	 * Colours the drawer, buttons, dividers and memo tab for the stored "widgetTheme", default 1.
	 * Themes 0 and 1 share the dark branch and differ only in the two divider colours; theme 2 is
	 * the light branch; any other value leaves the layout's own colours.
	 */
	private void applyWidgetTheme() {
		switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)) {
			case 0:
			case 1:
				if (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1) == 0) {
					objectiveListBottom.setBackgroundColor(Color.parseColor("#3c3c3c"));
					dividerView.setBackgroundColor(Color.parseColor("#3c3c3c"));
				} else {
					objectiveListBottom.setBackgroundColor(Color.parseColor("#5c5c5c"));
					dividerView.setBackgroundColor(Color.parseColor("#5c5c5c"));
				}

				objectiveDeleteAllButton.setTextColor(themeColors.buttonTextColor);
				objectiveAddButton.setTextColor(themeColors.buttonTextColor);
				valueDeleteAllButton.setTextColor(themeColors.buttonTextColor);
				valueAddButton.setTextColor(themeColors.buttonTextColor);

				optionRootLayout.setBackgroundColor(Color.parseColor("#262626"));
				int color = Color.parseColor("#f2f2f2");
				anniversaryItem.setTextColor(color);
				searchItem.setTextColor(color);
				holidayItem.setTextColor(color);
				backupItem.setTextColor(color);
				settingItem.setTextColor(color);
				creditsItem.setTextColor(color);

				// Index 0 of getCompoundDrawables is the left drawable, so each drawer label needs
				// a left icon in the layout. setBounds is needed because setCompoundDrawables uses
				// a drawable's bounds as they are; the same three steps repeat for every label
				// below.
				Drawable icDrawable = scheduleOptionText.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				scheduleOptionText.setCompoundDrawables(icDrawable, null, null, null);

				icDrawable = objectiveOptionText.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				objectiveOptionText.setCompoundDrawables(icDrawable, null, null, null);

				icDrawable = valueOptionText.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				valueOptionText.setCompoundDrawables(icDrawable, null, null, null);

				icDrawable = memoOptionText.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				memoOptionText.setCompoundDrawables(icDrawable, null,
					null, null);

				icDrawable = anniversaryItem.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				anniversaryItem.setCompoundDrawables(icDrawable, null,
					null, null);

				icDrawable = searchItem.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				searchItem.setCompoundDrawables(icDrawable, null, null, null);

				icDrawable = holidayItem.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				holidayItem.setCompoundDrawables(icDrawable, null, null,
					null);

				// Stored for tintCompoundDrawable, which recolours the labels of the unselected
				// tabs.
				textColor = color;

				icDrawable = backupItem.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				backupItem.setCompoundDrawables(icDrawable, null, null,
					null);

				drawerMemoSplitBottom.setBackgroundColor(Color
					.parseColor("#404040"));
				bottomPanelView.setBackgroundColor(Color
					.parseColor("#404040"));

				// Both states get the same colour, so the add button keeps one tint whether or not
				// it is selected.
				ColorStateList csl = new ColorStateList(new int[][]{
					new int[]{-android.R.attr.state_selected},
					new int[]{android.R.attr.state_selected}
				}, new int[]{Color.parseColor("#F4A500"),
					Color.parseColor("#F4A500")
				});
				addButton.setBackgroundTintList(csl);

				layoutMain.setBackgroundColor(Color.parseColor("#3b5998"));

				tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

				// The dividers are darkened in place through a colour filter on the drawable each
				// list already holds.
				listNotes.getDivider().setColorFilter(Color.parseColor("#212121"),
					PorterDuff.Mode.SRC_ATOP);

				Drawable drawable = firstListView.getDivider();
				drawable.setColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.SRC_ATOP);
				firstListView.setDivider(drawable);
				break;
			case 2:
				// Theme 2 is the light set: dark text on white panels and light grey dividers.
				bgColor = Color.parseColor("#323232");
				grayColor = Color.parseColor("#8b8b8b");
				calendarErrorTitleText.setTextColor(Color.parseColor("#101010"));
				goToAppSettingText.setTextColor(resources.getColor(R.color.primary));
				adLayout.setBackgroundColor(Color.TRANSPARENT);
				adContainer.setBackgroundColor(Color.TRANSPARENT);

				// tintCompoundDrawable applies these two to unselected drawer labels, text and
				// icon; the selected label gets accentColor from tintDrawable.
				textColor = Color.parseColor("#222222");
				iconColor = Color.parseColor("#555555");

				optionRootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				scheduleOptionText.setTextColor(textColor);
				objectiveOptionText.setTextColor(textColor);
				valueOptionText.setTextColor(textColor);
				memoOptionText.setTextColor(textColor);
				anniversaryItem.setTextColor(textColor);
				searchItem.setTextColor(textColor);
				holidayItem.setTextColor(textColor);
				backupItem.setTextColor(textColor);
				settingItem.setTextColor(textColor);
				creditsItem.setTextColor(textColor);

				Drawable iconDrawable = scheduleOptionText.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				scheduleOptionText.setCompoundDrawables(iconDrawable, null, null, null);

				iconDrawable = objectiveOptionText.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				objectiveOptionText.setCompoundDrawables(iconDrawable, null, null, null);

				iconDrawable = valueOptionText.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				valueOptionText.setCompoundDrawables(iconDrawable, null, null, null);

				iconDrawable = memoOptionText.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				memoOptionText.setCompoundDrawables(iconDrawable, null,
					null, null);

				iconDrawable = anniversaryItem.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				anniversaryItem.setCompoundDrawables(iconDrawable, null,
					null, null);

				iconDrawable = searchItem.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				searchItem.setCompoundDrawables(iconDrawable, null, null, null);

				iconDrawable = holidayItem.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				holidayItem.setCompoundDrawables(iconDrawable, null, null,
					null);

				iconDrawable = backupItem.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				backupItem.setCompoundDrawables(iconDrawable, null, null,
					null);

				drawerMemoSplitBottom.setBackgroundColor(Color
					.parseColor("#d6d6d6"));
				bottomPanelView.setBackgroundColor(Color
					.parseColor("#d6d6d6"));
				rightPanelView.setBackgroundColor(Color
					.parseColor("#d0d0d0"));
				objectiveButtonBarBottom.setBackgroundColor(Color
					.parseColor("#d0d0d0"));
				leftPanelView.setBackgroundColor(Color
					.parseColor("#d0d0d0"));
				layoutSearch.setBackgroundColor(Color
					.parseColor("#d0d0d0"));

				layoutOverlay.setBackgroundColor(Color
					.parseColor("#d0d0d0"));
				layoutColor.setBackgroundColor(Color
					.parseColor("#d0d0d0"));
				objectiveListBottom.setBackgroundColor(Color
					.parseColor("#d0d0d0"));
				dividerView.setBackgroundColor(Color
					.parseColor("#d0d0d0"));

				objectiveDeleteAllButton.setTextColor(Color.parseColor("#3b3b3b"));
				objectiveAddButton.setTextColor(Color.parseColor("#3b3b3b"));
				valueDeleteAllButton.setTextColor(Color.parseColor("#3b3b3b"));
				valueAddButton.setTextColor(Color.parseColor("#3b3b3b"));

				ColorStateList csl2 = new ColorStateList(new int[][]{
					new int[]{-android.R.attr.state_selected},
					new int[]{android.R.attr.state_selected}
				}, new int[]{Color.parseColor("#ffbb33"),
					Color.parseColor("#ffbb33")
				});
				addButton.setBackgroundTintList(csl2);

				layoutMain.setBackgroundColor(resources.getColor(R.color.colorPrimary));

				tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
				// First the unselected tab text colour, then the selected one.
				tabLayout.setTabTextColors(
					Color.parseColor("#c9ffffff"),
					Color.parseColor("#ffffffff"));

				listNotes.getDivider().setColorFilter(Color.parseColor("#ececec"), PorterDuff.Mode.SRC_ATOP);
				// Handing the same drawable back to setDivider makes the list lay out and draw it
				// again with the filter.
				listNotes.setDivider(listNotes.getDivider());

				Drawable divider = firstListView.getDivider();
				divider.setColorFilter(Color.parseColor("#ececec"), PorterDuff.Mode.SRC_ATOP);
				firstListView.setDivider(divider);

				purposeQuoteText.setTextColor(Color.parseColor("#4D4D4D"));
				headerText.setTextColor(Color.parseColor("#4D4D4D"));
				purposeContentsText.setTextColor(Color.parseColor("#4D4D4D"));
				worthQuoteText.setTextColor(Color.parseColor("#4D4D4D"));
				worthAuthorText.setTextColor(Color.parseColor("#4D4D4D"));
				worthDeclarationContents.setTextColor(Color.parseColor("#4D4D4D"));

				designLayout.setBackgroundColor(Color.WHITE);
				designSplit.setBackgroundColor(Color.parseColor("#c1c1c1"));

				// Menus opened from the toolbar use the light popup style in this theme.
				toolbar.setPopupTheme(R.style.toolbarPopupLight);
		}
	}

		/**
		 * The activity is the click listener of every button here and dispatches on the view id in
		 * onClick; the two lists get the touch listener so a touch stops a running shortcut
		 * highlight.
		 */
		private void setListeners() {
		objectiveDeleteAllButton.setOnClickListener(this);
		objectiveAddButton.setOnClickListener(this);
		valueDeleteAllButton.setOnClickListener(this);
		valueAddButton.setOnClickListener(this);
		iconImage.setOnClickListener(this);
		goToAppSettingText.setOnClickListener(this);
		addButton.setOnClickListener(this);
		firstListView.setOnTouchListener(this);
		listNotes.setOnTouchListener(this);
	}

	/**
	 * substring(0, 2) takes the language part of the locale string, so "ko_KR" counts as Korean.
	 */
	private void loadAds() {
		// Korean locale shows the Adlib container, other locales load an AdMob banner
		if (getResources().getConfiguration() != null && getResources().getConfiguration().locale.toString()
			.substring(0, 2).equals("ko")) {
			adLayout.setVisibility(View.GONE);
			adContainer.setVisibility(View.VISIBLE);
		} else {
			// The banner is built in code with SMART_BANNER size and added to adLayout; the
			// request carries no extra targeting.
			AdView adView = new AdView(Frank.this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			adContainer.setVisibility(View.GONE);
			adLayout.setVisibility(View.VISIBLE);

			adLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder()
										   .build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * The search label is offered only when calendarMode is not 0.
	 */
	private void setMenuLabels() {
		if (calendarMode == 0) {
			searchItem.setVisibility(View.GONE);
		} else {
			searchItem.setVisibility(View.VISIBLE);
		}

		scheduleOptionText.setText(resources.getString(R.string.schedule));
		objectiveOptionText.setText(resources.getString(R.string.objective));
		valueOptionText.setText(resources.getString(R.string.value));
		memoOptionText.setText(resources.getString(R.string.memo));
		anniversaryItem.setText(resources.getString(R.string.anniversary));
		searchItem.setText(resources.getString(R.string.search));
		holidayItem.setText(resources.getString(R.string.holidays));
		backupItem.setText(resources.getString(R.string.backup));
		settingItem.setText(resources.getString(R.string.setting));
		creditsItem.setText(resources.getString(R.string.credits));
	}

	/**
	 * Adds a drawer listener of its own and hooks every drawer label up to onClick.
	 */
	private void setupDrawerListener() {
		// With "lockDrawerSlideToOpen" set, the drawer starts locked closed, so an edge swipe
		// cannot open it; the toolbar button and the menu key still can.
		if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("lockDrawerSlideToOpen", false)) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				// The hosted views are told about drawer movement through drawerOpenPending. If the
				// month view is not attached yet, nothing happens.
				if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
					if (monthlyFragment != null) {
						clearScheduleAnimation();
						drawerOpenPending = true;
					}
				}
				if (newState == DrawerLayout.STATE_IDLE) {
					drawerOpenPending = false;
				}

				// A choice still pending when the drawer settles open again is dropped, so it does
				// not fire on some later close.
				if (newState == DrawerLayout.STATE_IDLE && drawerLayout.isDrawerOpen(Gravity.LEFT) && pendingAction != -1) {
					pendingAction = -1;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Once the drawer is open it is unlocked, so the user can drag it shut;
				// onDrawerClosed locks it again when the preference asks for it.
				if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {

				// Restores the lock that onDrawerOpened and onDrawerSlide lifted.
				if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("lockDrawerSlideToOpen", false)) {
					if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
				}

				// run the action chosen while the drawer was open
				switch (pendingAction) {
					case 1:
						openSearch();
						break;
					case 2:
						openPreference();
						break;
				}
				// This listener and the toggle's both handle the same close. Whichever runs first
				// starts the chosen screen and resets the choice, so the other finds -1 and does
				// nothing.
				pendingAction = -1;
			}
		});

		// Every label is handled in onClick by its view id.
		scheduleOptionText.setOnClickListener(this);
		objectiveOptionText.setOnClickListener(this);
		valueOptionText.setOnClickListener(this);
		memoOptionText.setOnClickListener(this);
		anniversaryItem.setOnClickListener(this);
		searchItem.setOnClickListener(this);
		holidayItem.setOnClickListener(this);
		backupItem.setOnClickListener(this);
		settingItem.setOnClickListener(this);
		creditsItem.setOnClickListener(this);
		labItem.setOnClickListener(this);
		findViewById(R.id.textViewOptionPurchase).setOnClickListener(this);
	}

	/**
	 * Makes the toolbar the action bar and attaches the drawer toggle; it runs in onCreate, before
	 * setUpViews adds the second drawer listener.
	 */
	private void setupActionBar() {
		setSupportActionBar(toolbar);
		if (actionBar == null) {
			actionBar = getSupportActionBar();
		}

		// The overrides call the base class first, then repeat the lock and pending-action steps
		// of setupDrawerListener's listener.
		drawerToggle = new ActionBarDrawerToggle(this,
			drawerLayout, toolbar, 0,
			0  ) {

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				// While the drawer moves, a running month-page animation is cleared and
				// drawerOpenPending tells the hosted views to leave touches to the drawer.
				if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
					if (monthlyFragment != null) {
						clearScheduleAnimation();
						drawerOpenPending = true;
					}
				}

				if (newState == DrawerLayout.STATE_IDLE) {
					drawerOpenPending = false;
				}

				if (newState == DrawerLayout.STATE_IDLE && drawerLayout.isDrawerOpen(Gravity.LEFT) && pendingAction != -1) {
					pendingAction = -1;
				}
			}

			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			}

			@Override
			public void onDrawerSlide(View view, float slideOffset) {
				super.onDrawerSlide(view, slideOffset);

				if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			}

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("lockDrawerSlideToOpen", false)) {
					if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
				}

				// Same pending-action handling as setupDrawerListener; the reset keeps one close
				// from running the action twice.
				switch (pendingAction) {
					case 1:
						openSearch();
						break;
					case 2:
						openPreference();
						break;
				}
				pendingAction = -1;
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);

		// Set after the toggle is built, so this listener replaces the one the toggle installed;
		// openDrawer and closeDrawer work even while the drawer is locked closed.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});
		// Matches the navigation icon to the drawer's current state.
		drawerToggle.syncState();
	}

	/**
	 * Drops a view placed inside the toolbar, if there is one; the menu setups call this before
	 * rebuilding their items.
	 */
	private void removeToolbarView() {
		if (toolbarOverlay != null) {
			toolbar.removeView(toolbarOverlay);
			toolbarOverlay = null;
		}
	}


    LinearLayout headerContainer;

    LinearLayout extraLayout;
    ProgressDialog importProgressDialog;
    private boolean[] checkedMemos;


    /**
     * Shows exactly one of the four layouts for viewMode 0, 1, 2 or 3; any other value leaves
     * visibility unchanged.
     */
    private void showActiveTab() {
        switch(viewMode){
            case 0:
                calendarLayout.setVisibility(View.VISIBLE);
                dailyLayout.setVisibility(View.GONE);
                weeklyLayout.setVisibility(View.GONE);
                yearlyLayout.setVisibility(View.GONE);
                if (isDrawerOpening) {
                    headerContainer.setVisibility(View.GONE);
                    extraLayout.setVisibility(View.VISIBLE);
                }

                if(!dirty && !allowTabSwitch) {
                }

                break;
            case 1:
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.VISIBLE);
                weeklyLayout.setVisibility(View.GONE);
                yearlyLayout.setVisibility(View.GONE);
                break;
            case 2:
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.GONE);
                weeklyLayout.setVisibility(View.VISIBLE);
                yearlyLayout.setVisibility(View.GONE);
                break;
            case 3:
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.GONE);
                weeklyLayout.setVisibility(View.GONE);
                yearlyLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sizes the three objective arrays to purposeIds and fills the checked flags from the
     * database, one query per id. An id with no row stays unchecked, and expand and highlight
     * states are reset to false on every reload.
     */
    private void initCheckedStates() {
        this.checkedObjectives = new boolean[this.purposeIds.size()];
        this.monthLoadedFlags = new boolean[this.purposeIds.size()];
        this.doneFlags = new boolean[this.purposeIds.size()];
        if (this.purposeIds.size() > 0) {
            for (int i = 0; i < this.purposeIds.size(); i++) {
                Cursor localCursor = CalendarDatabase.Companion.getInstance(this).getPurposeById(this.purposeIds.get(i).intValue());
                if (localCursor.getCount() > 0) {
                    if (localCursor.getInt(localCursor.getColumnIndexOrThrow("checked")) == 1) {
                        this.checkedObjectives[i] = true;
                    }
                    else {
                        this.checkedObjectives[i] = false;
                    }
                }
                localCursor.close();
                this.monthLoadedFlags[i] = false;
                this.doneFlags[i] = false;
            }
        }
    }

    /**
     * Resets the value rows' expand and highlight states to match worthIds; value rows have no
     * checked state.
     */
    private void initWorthStates() {
        this.bookmarkStates = new boolean[this.worthIds.size()];
        this.removeFlags = new boolean[this.worthIds.size()];
        for (int i = 0; i < this.worthIds.size(); i++) {
            this.bookmarkStates[i] = false;
            this.removeFlags[i] = false;
        }
    }

    /**
     * Same as initCheckedStates for memos: checkedMemos from the database, eventCounts 0
     * (collapsed) and no highlight for every row.
     */
    private void initSelectionStates() {
        this.checkedMemos = new boolean[memoIds.size()];
        this.eventCounts = new int[memoIds.size()];
        this.dayRefreshFlags = new boolean[memoIds.size()];
        if (memoIds.size() > 0) {
            for (int i = 0; i < memoIds.size(); i++) {
                Cursor localCursor = CalendarDatabase.Companion.getInstance(this).getMemoById(memoIds.get(i).intValue());
                if (localCursor.getCount() > 0) {
                    if (localCursor.getInt(localCursor.getColumnIndexOrThrow("checked")) == 1) {
                        this.checkedMemos[i] = true;
                    }
                    else {
                        this.checkedMemos[i] = false;
                    }
                }
                localCursor.close();
                this.eventCounts[i] = 0;
                this.dayRefreshFlags[i] = false;
            }
        }
    }

    /**
     * Returns true as soon as two checked or two unchecked memos have been counted. Examples:
     * {true, false} gives false, {true, false, false} gives true at the third entry, and null or
     * an empty array gives false.
     */
    private boolean hasMultipleSelection() {
        if (checkedMemos != null) {
            int j = 0;
            int k = 0;
            for (int i=0;i<checkedMemos.length;i++) {
                if (checkedMemos[i]) {
                    j++;
                }
                else {
                    k++;
                }
                if (j>1 || k>1) {
                    return true;
                }
            }

        }
        return false;
    }

    private void downloadSelectHolidayDialog() {
        // The activity implements ImportCompleteCallback, and its onImportComplete refreshes the
        // shown view after an import or deletion.
        new app.holiday.dialog.HolidayImportDialog().show(getSupportFragmentManager(), null);
        // The older dialog of this version (HolidayDialogItem and HolidayDownloadTask, which stand
        // nowhere in the tree); app/holiday/dialog/HolidayImportDialog is the one built:
        //~ com.rey.material.app.Dialog.Builder builder = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogTheme){
            //~ @Override
            //~ protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                //~ dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //~ }
        //~
            //~ @Override
            //~ public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                //~ final HolidayDialogItem holidayDialog = (HolidayDialogItem) dialog;
                //~ MaterialSpinner spinner = holidayDialog.getSpinner();
                //~ // The positive button's label doubles as the dialog's state: it is compared with
                //~ // the import and delete strings to choose the branch, so those resource strings
                //~ // must stay distinct.
                //~ if(holidayDialog.getActionText().equals(resources.getString(R.string.import_holidays))){
                    //~ // The last three spinner entries count as religious holidays and all earlier
                    //~ // ones as national. With 10 entries, positions 0 to 6 are national and 7 to 9
                    //~ // are religious.
                    //~ String title = spinner.getSelectedItemPosition()<spinner.getAdapter().getCount()-3? resources.getString(R.string.import_national_holidays) : resources.getString(R.string.import_religious_holidays);
                    //~ // The "mauritius" country gets its own confirmation message; every other
                    //~ // country uses the online import message.
                    //~ String message = holidayDialog.getCountry().equals("mauritius")? resources.getString(R.string.importing_holidays_infomation_continue) : resources.getString(R.string.importing_holidays_information_from_google_online_continue);
                    //~ com.rey.material.app.SimpleDialog.Builder confirmBuilder = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogTheme){
                        //~ @Override
                        //~ public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                            //~ ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                                    //~ Context.CONNECTIVITY_SERVICE);
                            //~ NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                            //~ // The progress dialog, the download task and super.onPositiveActionClicked(dialog) are only
                            //~ // reached with an active network; otherwise only the toast is shown.
                            //~ if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                                //~ importProgressDialog = new ProgressDialog(Frank.this);
                                //~ importProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                //~ importProgressDialog.setMessage(resources.getString(R.string.importing_holidays));
                                //~ importProgressDialog.setMax(1);
                                //~ // The user cannot cancel the progress dialog, so the work in the
                                //~ // dismiss listener (label switch, page refresh, toast) runs only
                                //~ // when the dialog is dismissed by code.
                                //~ importProgressDialog.setCancelable(false);
                                //~ importProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    //~ @Override
                                    //~ public void onDismiss(DialogInterface dialogInterface) {
                                        //~ // Flipping the label to delete means the next press in the
                                        //~ // same holiday dialog takes the delete branch.
                                        //~ holidayDialog.setActionText(resources.getString(R.string.delete));
                                        //~ // Only month (0) and day (1) views are refreshed here. In
                                        //~ // week view neither reloadRequested nor
                                        //~ // RefreshFlags.dataChanged is set by this listener.
                                        //~ switch (viewMode){
                                            //~ case 0:
                                                //~ refreshMonthlyPage(false);
                                                //~ reloadRequested = true;
                                                //~ EventLinePrefs.INSTANCE.setDirty(true);
                                                //~ break;
                                            //~ case 1:
                                                //~ refreshDailyPage(false);
                                                //~ reloadRequested = true;
                                                //~ EventLinePrefs.INSTANCE.setDirty(true);
                                                //~ break;
                                            //~ default:
                                                //~ break;
                                        //~ }
                                        //~ holidayDialog.updateSelection(holidayDialog.getSpinner().getSelectedItemPosition());
                                        //~ Toast.makeText(Frank.this, resources.getString(R.string.import_complete), Toast.LENGTH_SHORT).show();
                                    //~ }
                                //~ });
                                //~ importProgressDialog.show();
                                //~ // The task argument joins locale prefix and country with a dot,
                                //~ // e.g. prefix "en" and country "mauritius" give "en.mauritius".
                                //~ new HolidayDownloadTask(Frank.this, importProgressDialog).execute(holidayDialog.getLocalePrefix()+"."+holidayDialog.getCountry());
                                //~ super.onPositiveActionClicked(dialog);
                            //~ } else {
                                //~ Toast.makeText(Frank.this,resources.getString(R.string.device_is_not_connected_to_the_network),Toast.LENGTH_SHORT).show();
                            //~ }
                        //~ }
        //~
                        //~ @Override
                        //~ public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                            //~ super.onNegativeActionClicked(dialog);
                        //~ }
                    //~ };
                    //~ confirmBuilder
                            //~ .message(message)
                            //~ .title(title)
                            //~ .positiveAction(resources.getString(R.string.yes))
                            //~ .negativeAction(resources.getString(R.string.no));
                    //~ com.rey.material.app.DialogFragment.newInstance(confirmBuilder).show(getSupportFragmentManager(),null);
                //~ } else if(holidayDialog.getActionText().equals(resources.getString(R.string.delete))){
                    //~ String title,message;
                    //~ if(spinner.getSelectedItemPosition()<spinner.getAdapter().getCount()-3){
                        //~ title = resources.getString(R.string.delete_national_holidays);
                        //~ message = resources.getString(R.string.are_you_sure_you_want_to_delete_national_holidays);
                    //~ } else {
                        //~ title = resources.getString(R.string.delete_religious_holidays);
                        //~ message = resources.getString(R.string.are_you_sure_you_want_to_delete_religious_holidays);
                    //~ }
                    //~ com.rey.material.app.SimpleDialog.Builder confirmBuilder = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogTheme){
                        //~ @Override
                        //~ public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                            //~ Cursor cursor = CalendarDatabase.Companion.getInstance(Frank.this).getHolidays(holidayDialog.getCountry());
                            //~ // With no holidays stored for the country, nothing is deleted, the
                            //~ // label, flags and toast are left alone, and the cursor is still
                            //~ // closed and super.onPositiveActionClicked(dialog) still called.
                            //~ if(cursor.getCount()>0){
                                //~ do {
                                    //~ long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                                    //~ // Each holiday's alarms are removed before the holiday row
                                    //~ // with the same id.
                                    //~ CalendarDatabase.Companion.getInstance(Frank.this).deleteHolidayAlarms(id);
                                    //~ CalendarDatabase.Companion.getInstance(Frank.this).deleteHoliday(id);
                                //~ } while (cursor.moveToNext());
                                //~ // Switching the label back to import makes the next press take the
                                //~ // import branch.
                                //~ holidayDialog.setActionText(resources.getString(R.string.import_holidays));
                                //~ reloadRequested = true;
                                //~ EventLinePrefs.INSTANCE.setDirty(true);
                                //~ switch (viewMode){
                                    //~ case 0:
                                        //~ refreshMonthlyPage(false);
                                        //~ reloadRequested = true;
                                        //~ break;
                                    //~ case 1:
                                        //~ refreshDailyPage(false);
                                        //~ reloadRequested = true;
                                        //~ break;
                                    //~ default:
                                        //~ break;
                                //~ }
                                //~ Toast.makeText(Frank.this, resources.getString(R.string.delete_complete), Toast.LENGTH_SHORT).show();
                            //~ }
                            //~ cursor.close();
                            //~ super.onPositiveActionClicked(dialog);
                        //~ }
        //~
                        //~ @Override
                        //~ public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                            //~ super.onNegativeActionClicked(dialog);
                        //~ }
                    //~ };
                    //~ confirmBuilder
                            //~ .message(message)
                            //~ .title(title)
                            //~ .positiveAction(resources.getString(R.string.yes))
                            //~ .negativeAction(resources.getString(R.string.no));
                    //~ com.rey.material.app.DialogFragment.newInstance(confirmBuilder).show(getSupportFragmentManager(),null);
                //~ }
            //~ }
        //~
            //~ @Override
            //~ public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                //~ super.onNegativeActionClicked(dialog);
            //~ }
        //~ };
        //~ builder
                //~ .contentView(R.layout.holiday_material)
                //~ .title(this.resources.getString(R.string.holidays))
                //~ .negativeAction(this.resources.getString(R.string.cancel));
        //~ String country = calendarHelper.getHolidayCountry(this);
        //~ Cursor localCursor = CalendarDatabase.Companion.getInstance(this).getHolidays(country);
        //~ // The initial button label reflects whether any holidays are already stored for the
        //~ // current holiday country: delete if so, import if not.
        //~ if (localCursor.getCount() > 0)
        //~ {
            //~ builder.positiveAction(this.resources.getString(R.string.delete));
        //~ }
        //~ else
        //~ {
            //~ builder.positiveAction(this.resources.getString(R.string.import_holidays));
        //~ }
        //~ localCursor.close();
        //~ HolidayDialogItem.newInstance(builder).show(getSupportFragmentManager(), null);
    }


    /**
     * Checking the backup permission
     */
    private void checkBackupPermission () {
        Log.d("checkDialogBackup", "checkDialogBackupPermission()");
        // Below API level M runtime permissions do not exist, so the backup dialog opens directly
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // After an earlier denial the user is told why and offered the app's settings page
                // instead of being asked again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Built once and reused, so repeated taps show the same instance; onResume
                    // checks this instance to close it after a grant.
                    if(colorTheme==null){
                        com.rey.material.app.SimpleDialog.Builder settingsBuilder = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogTheme){
                            @Override
                            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                                startActivity(ViewUnitsKt.createAppSettingsIntent(Frank.this));
                            }

                            @Override
                            public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                                super.onNegativeActionClicked(dialog);
                            }
                        };
                        settingsBuilder.message(resources.getString(R.string.cannot_access_external_storage_content,
                                resources.getString(R.string.permission),
                                resources.getString(R.string.permission_name_external_storage)))
                                .title(resources.getString(R.string.cannot_access_external_storage_title))
                                .positiveAction(resources.getString(R.string.app_setting))
                                .negativeAction(resources.getString(R.string.close));
                        colorTheme = com.rey.material.app.DialogFragment.newInstance(settingsBuilder);
                    }
                    colorTheme.show(getSupportFragmentManager(),null);

                } else {
                    // Request code 1: onRequestPermissionsResult sets isBackupRunning on a grant,
                    // and onResume then opens the backup dialog.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                }
            } else {
            showBackupDialog();
            }
        } else {
            showBackupDialog();
        }
    }

    /**
     * Showing the dialog to backup data.
     */
    private void showBackupDialog () {
        Log.d("checkDialogBackup",
                "openDialogBackup()");

        // The list dialog wraps its content; its rows report their index through onActionSelected.
        com.rey.material.app.Dialog.Builder builder = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogTheme) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                super.onNegativeActionClicked(dialog);
            }
        };
        builder
                .contentView(R.layout.dialog_list_form)
                .title(resources.getString(R.string.backup))
                .negativeAction(resources.getString(R.string.cancel));
        Bundle bundle = new Bundle();
        // The order fixes the tags: Export is 0 and Import is 1.
        bundle.putStringArray("items",new String[]{resources.getString(R.string.Export),resources.getString(R.string.Import)});
        final BackupListDialog backupDialog = BackupListDialog.newInstance(builder);
        backupDialog.setArguments(bundle);
        backupDialog.setOnActionListener(new BackupListDialog.OnActionListener() {
            @Override
            public void onActionSelected(int tag) {
                // The list closes before a confirmation opens; No or a cancel on the confirmation
                // reopens it through showBackupDialog.
                backupDialog.dismiss();
                switch (tag) {
                    case 0: {
                        com.rey.material.app.SimpleDialog.Builder confirmBuilder = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogTheme){
                            @Override
                            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showBackupDialog();
                                        dialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                                // Exports first, then lets the base class close the confirmation.
                                exportBackup();
                                super.onPositiveActionClicked(dialog);
                            }

                            @Override
                            public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                                showBackupDialog();
                                super.onNegativeActionClicked(dialog);
                            }
                        };
                        confirmBuilder.message(resources.getString(R.string.are_you_sure_you_want_to_export_data))
                                .title(resources.getString(R.string.Export))
                                .positiveAction(resources.getString(R.string.yes))
                                .negativeAction(resources.getString(R.string.no));
                        com.rey.material.app.DialogFragment.newInstance(confirmBuilder).show(getSupportFragmentManager(),null);
                        break;
                    }
                    case 1: {
                        com.rey.material.app.SimpleDialog.Builder confirmBuilder = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogTheme){
                            @Override
                            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showBackupDialog();
                                        dialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                                // The import replaces the database file, so it is only reached
                                // after this second confirmation.
                                importBackup();
                                super.onPositiveActionClicked(dialog);
                            }

                            @Override
                            public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                                showBackupDialog();
                                super.onNegativeActionClicked(dialog);
                            }
                        };
                        confirmBuilder.message(resources.getString(R.string.are_you_sure_you_want_to_import_backed_up_data))
                                .title(resources.getString(R.string.Import))
                                .positiveAction(resources.getString(R.string.yes))
                                .negativeAction(resources.getString(R.string.no));
                        com.rey.material.app.DialogFragment.newInstance(confirmBuilder).show(getSupportFragmentManager(),null);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        backupDialog.show(getSupportFragmentManager(),null);
    }

    private void showPasswordDialog() {
        // The app lock's password prompt (the one the launcher shows): OK checks the password,
        // quit finishes the activity.
        PasswordInputDialogFragment passwordDialog = new PasswordInputDialogFragment();
        // The dialog cannot be cancelled, so the only ways out are OK, which checks the password,
        // or quit, which finishes the activity.
        passwordDialog.setCancelable(false);
        passwordDialog.show(getSupportFragmentManager(),null);
    }

    public static boolean pendingExternalOpen = false;
    String savedTaskDate;
    TextView summaryText;
    Button actionButtonK;
    ImageView iconView;
    View dividerView2;
    View moveTargetsDialog;
    View separatorView;
    View spacerView;
    float touchStartPosition;

    /**
     * Lists the objectives in four scans of one cursor: unchecked ranked, unchecked unranked,
     * checked ranked, checked unranked, where ranked means a non-empty "rank". For rows A (rank
     * "1", unchecked), B (rank "", unchecked) and C (rank "2", checked) the order is A, B, C.
     * purposeIds is filled in the same order, so row i and id i match.
     */
    private void loadPurposeList() {
        this.purposeIds.clear();
        ArrayList arrayList = new ArrayList<>();
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.LinearLayoutPurposeDeclaration);
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).getAllPurposes();
        if (cursor.getCount() > 0) {
            linearLayout.setVisibility(View.GONE);
            // Pass 0 runs the two unchecked scans and then continues to pass 1, which runs the two
            // checked scans.
            for (int i = 0; i < 2; ++i) {
                if (i == 0) {
                    do {
                        // continue inside a do-while jumps to the loop condition, so a skipped row
                        // still advances the cursor. The scans read before moving, so they rely on
                        // getAllPurposes returning a cursor already on its first row.
                        if (cursor.getString(cursor.getColumnIndexOrThrow("rank")).equals("") || cursor.getInt(cursor.getColumnIndexOrThrow("checked")) != 0) continue;
                        arrayList.add(new Purpose(cursor.getString(cursor.getColumnIndexOrThrow("rank")), cursor.getString(cursor.getColumnIndexOrThrow("text")), cursor.getString(cursor.getColumnIndexOrThrow("date")), cursor.getString(cursor.getColumnIndexOrThrow("checked"))));
                        this.purposeIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    } while (cursor.moveToNext());
                    // Rewinds for the next scan over the same rows.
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
            // With no objectives the declaration panel shows in place of the list.
            linearLayout.setVisibility(View.VISIBLE);
        }
        cursor.close();
        // Must follow the id fill, because the state arrays are sized from purposeIds.
        this.initCheckedStates();
        PurposeAdapter purposeAdapter = new PurposeAdapter(this, R.layout.listview_purpose, arrayList);
		firstListView.setAdapter(purposeAdapter);
    }

    /**
     * Values keep the cursor's order; each row holds its text and its formatted date, and worthIds
     * is filled alongside.
     */
    private void loadWorthList() {
        this.worthIds.clear();
        ArrayList arrayList = new ArrayList<>();
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.LinearLayoutWorthDeclaration);
        Cursor cursor = CalendarDatabase.Companion.getInstance(this).getAllWorth();
        if (cursor.getCount() > 0) {
            linearLayout.setVisibility(View.GONE);
            do {
                arrayList.add(new StringPair(cursor.getString(cursor.getColumnIndexOrThrow("text")), this.activityHelper.formatDateString(cursor.getString(cursor.getColumnIndexOrThrow("date")))));
                this.worthIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            } while (cursor.moveToNext());
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
        cursor.close();
        this.initWorthStates();
        // Looked up again so the adapter goes to the list in the current content view.
        listNotes = (ListView)this.findViewById(R.id.ListViewWorth);
        WorthAdapter worthAdapter = new WorthAdapter(this, R.layout.listview_worth, arrayList);
        listNotes.setAdapter(worthAdapter);
    }

    /**
     * First half of the month-to-day flip: it turns flipContainer from start to end degrees in 450
     * ms, speeding up, and ends in FlipAnimationListener, which carries mode on to the second
     * half.
     */
    private void animateFlip(int mode, float start, float end) {
        float centerX = (float)this.flipContainer.getWidth() / 2.0f;
        float centerY = (float)this.flipContainer.getHeight() / 2.0f;
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotate3dAnimation.setDuration(450);
        rotate3dAnimation.setFillAfter(true);
        rotate3dAnimation.setInterpolator(new AccelerateInterpolator());
        rotate3dAnimation.setAnimationListener(new FlipAnimationListener(mode));
        this.flipContainer.startAnimation(rotate3dAnimation);
    }

    /**
     * Rebuilds the toolbar for the shown date; month is 0-based. It sets the title, subtitle and
     * title-tap action for the view mode, then the Today, swap, calendar and delete-all items.
     */
    private void updateMenuForDate(final Menu menu, final int year, final int month, final int day) {
        this.toolbar.getMenu().clear();
        this.removeToolbarView();
        switch (this.viewMode) {
            case 0: {
                // The title takes a 1-based month, hence the + 1.
                this.actionBar.setTitle(this.activityHelper.formatYearMonth(year, month + 1));
                this.actionBar.setSubtitle(null);
                // In the month view a tap on the toolbar opens the year-month picker.
                this.toolbar.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View view) {
                        Frank.this.showYearMonthPicker(year, month);
                    }
                });
                break;
            }
            // The week view shows the date it reports, like the day list, and takes the same day
            // picker.
            case 1:
            case 2: {
                // Day list and week view share this branch: the title is the full date.
                this.actionBar.setTitle(this.activityHelper.formatDate(year, month + 1, day));
                // type is 0, or 4 in a Korean locale; it is passed to the day picker below and
                // also adds the lunar date to the subtitle.
                int type = 0;
                if(getResources().getConfiguration()!=null && getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko")) {
					type = 4;
				}
				int color = Color.parseColor("#ffffff");
                Calendar calendar = Calendar.getInstance();
                // set changes only the date fields; only the weekday is read from this calendar.
                calendar.set(year, month, day);
                // The subtitle is the weekday, in white; in Korean the lunar date follows it.
                String subtitle = this.activityHelper.weekdayNameByIndex(calendar.get(Calendar.DAY_OF_WEEK));
                this.toolbar.setSubtitleTextColor(color);
                if (type == 4) {
                    // The lunar conversion takes a 1-based month.
                    LunarCalendar calendarConverter = LunarCalendar.fromSolarYmd(year, month + 1, day);
                    subtitle = subtitle + ", " + this.activityHelper.formatDate(calendarConverter.getYear(), calendarConverter.getMonth(), calendarConverter.getDay());
                }
                this.actionBar.setSubtitle(subtitle);
                final int finalType = type;
                this.toolbar.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View view) {
                        com.rey.material.app.Dialog.Builder ab = new DatePickerDialogMaterial.Builder(Frank.this.themeColors.dialogColor,year,month,day, finalType,false, null, 0)
                        {
                            @Override
                            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                                DatePickerDialogMaterial calendarItem = (DatePickerDialogMaterial)fragment.getDialog();
                                LunarDate calendarDate = calendarItem.getCurrentDate();
                                boolean isLeapMonth = calendarDate.isLeapMonth();
                                int year = 0;
                                int month = 0;
                                int day = 0;
                                // Picker mode 3 returns a lunar date: it is converted to a solar
                                // "year-month-day" string, whose 1-based month is lowered here and
                                // raised again for moveToDate. Other modes return the solar date
                                // with a 0-based month.
                                if (calendarItem.getPickerMode() == 3) {
                                    String solarDate = new LunarCalendar().toSolarString(calendarDate.getYear(), calendarDate.getMonth() + 1, calendarDate.getDay(), isLeapMonth);
                                    year = Integer.parseInt(solarDate.split("-")[0]);
                                    month = Integer.parseInt(solarDate.split("-")[1]) - 1;
                                    day = Integer.parseInt(solarDate.split("-")[2]);
                                } else {
                                    year = calendarDate.getYear();
                                    month = calendarDate.getMonth();
                                    day = calendarDate.getDay();
                                }
                                // moveToDate takes a 1-based month and routes to the shown view.
                                Frank.this.moveToDate(year, month + 1, day);
                                super.onPositiveActionClicked(fragment);
                            }

                            @Override
                            public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                                super.onNegativeActionClicked(fragment);
                            }
                        };
                        ab.positiveAction(Frank.this.resources.getString(R.string.ok)).negativeAction(Frank.this.resources.getString(R.string.cancel));
                        com.rey.material.app.DialogFragment.newInstance(ab).show(getSupportFragmentManager(), null);
                    }
                });
                break;
            }
            case 3: {
                // The year view shows the year of its period. The year and quarter picker (mode 6)
                // opens on that period and moves the view to the picked one.
                this.actionBar.setTitle(String.valueOf(year));
                this.actionBar.setSubtitle(null);
                this.toolbar.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View view) {
                        // quarterMode, default 0, picks the period the picker starts on through
                        // getPeriodMonths.
                        int quarterMode = getSharedPreferences("preference", MODE_PRIVATE).getInt("quarterMode", 0);
                        com.rey.material.app.Dialog.Builder ab = new DatePickerDialogMaterial.Builder(Frank.this.themeColors.datePickerStyle, year, month, day, 6, false, null, PeriodsKt.getPeriodMonths(month, quarterMode))
                        {
                            @Override
                            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                                // The picked year and the first month (0-based) of the picked period.
                                kotlin.Pair<Integer, Integer> yearMonth = ((DatePickerDialogMaterial) fragment.getDialog()).getDatePickerPreferences();
                                // Without a pick the view stays where it is.
                                if (yearMonth != null) {
                                    Frank.this.moveToDate(yearMonth.getFirst(), yearMonth.getSecond() + 1, 1);
                                }
                                super.onPositiveActionClicked(fragment);
                            }

                            @Override
                            public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                                super.onNegativeActionClicked(fragment);
                            }
                        };
                        ab.positiveAction(Frank.this.resources.getString(R.string.ok)).negativeAction(Frank.this.resources.getString(R.string.cancel));
                        com.rey.material.app.DialogFragment.newInstance(ab).show(getSupportFragmentManager(), null);
                    }
                });
                break;
            }
        }
        // Today is added or removed once the title is set; the swap item (id 2) is added every
        // time.
        this.updateTodayMenuItem(year, month, day);
        menu.add(0, 2, 0, this.resources.getString(R.string.swap_calendar)).setIcon(R.drawable.swap_calendar_mode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The calendar-settings item (id 7) is offered only in calendarMode 1 with READ_CALENDAR
        // granted.
        if (this.calendarMode == 1 && ContextCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            this.addCalendarMenuItem(menu);
        }
        this.addDeleteAllMenuItem(menu);
    }

    /**
     * Marks the selected tab's drawer label, icon and text, in accentColor; tintCompoundDrawable
     * is its counterpart for the other labels.
     */
    private void tintDrawable(TextView tv) {
        Drawable drawable = tv.getCompoundDrawables()[0];
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setTextColor(themeColors.accentColor);
    }

    /**
     * Runs once the settings row is read in onCreate; its argument is the stored password from
     * that row. A non-empty password shows the prompt unless pendingExternalOpen is set; otherwise
     * the flag is cleared and the screen opens either the calendar-settings layout, when the
     * intent asks for it, or the memo list.
     */
    private void handleInitialResult(String orderByColumn) {
        boolean hasPassword = !orderByColumn.equals("");
        if (!pendingExternalOpen && hasPassword) {
            showPasswordDialog();
        }
        else {
            pendingExternalOpen = false;
            if (getIntent().getBooleanExtra("openShowCalendarAndColorLayout", false)) {
                // showMainPanel(true) shows the schedule panel without storing tab 0, so the tab
                // the user left on stays stored.
                if (getSharedPreferences("preference", MODE_PRIVATE).getInt("lastTabPositionOfMainActivity", 0) != 0) {
                    showMainPanel(true);
                }
                showScheduleView();
            } else {
                this.loadMemos(false);
            }
            // Only this path clears allowTabSwitch; with a password prompt it stays true.
            allowTabSwitch = false;
        }
    }

    /**
     * Copies the database file "data.db" to the backup file under the external storage root.
     * "mounted" is the value of Environment.MEDIA_MOUNTED, so nothing is written when storage is
     * not mounted for writing.
     */
    private void exportBackup() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            String absoluteSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File destDir = new File(absoluteSDCardPath + "/AATask");
            // mkdirs creates missing parent folders too; an existing backup file is overwritten by
            // copyFile.
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File destFile = new File(absoluteSDCardPath + "/AATask/data.backup");
            try {
                String dbPath = getDatabasePath("data.db").getPath();
                copyFile(new File(dbPath), destFile);
                // Registers the new file with the media scanner so apps that browse media storage
                // list it.
                MediaScannerConnection.scanFile(this, new String[]{destFile.toString()}, null, null);
                Toast.makeText(this, this.resources.getString(R.string.export_has_completed) + "\n'" + absoluteSDCardPath + "/AATask/data.backup'", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, this.resources.getString(R.string.sd_card_does_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    // Copies the file whole, writing only the bytes each read returns; both streams are closed,
    // also when a read or write throws.
    private static void copyFile(File from, File to) throws IOException {
        // The buffer is sized to what available() reports, at least 1 byte: a 0-byte source gets a
        // 1-byte buffer, the first read returns -1 and the copy ends empty.
        FileInputStream fis = new FileInputStream(from);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(to);
            byte[] buf = new byte[Math.max(fis.available(), 1)];
            int len;
            while (-1 != (len = fis.read(buf))) {
                fos.write(buf, 0, len);
            }
        } finally {
            try {
                fis.close();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }
    }

    /**
     * Copies the backup file over the live database file, then refreshes everything that shows its
     * data.
     */
    private void importBackup() {
        String state = Environment.getExternalStorageState();
        Log.d("newFile", state);
        if (state.equals("mounted")) {
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(basePath + "/AATask/data.backup");
            if (dir.exists()) {
                String newFilePath = getDatabasePath("data.db").getPath();
                File destDir = new File(newFilePath);
                try {
                    copyFile(dir, destDir);
                    // Called right after the copy, before any view reads the database again.
                    CalendarDatabase.Companion.upgrade(this);
                    // Only the shown schedule view is refreshed, and a reload is marked.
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
                        case 2: {
                            this.refreshWeeklyPage(false);
                            this.reloadRequested = true;
                            break;
                        }
                        case 3: {
                            this.refreshQuarterlyPage(false);
                            this.reloadRequested = true;
                            break;
                        }
                    }
                    // The three list tabs and the home-screen widgets read the same data, so all
                    // of them reload.
                    this.loadPurposeList();
                    this.loadWorthList();
                    this.loadMemos(true);
                    AppWidgetRefreshKt.updateAllWidgets(this);
                    Toast.makeText(this, this.resources.getString(R.string.import_has_completed), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Neither unmounted storage nor a missing backup throws; both only show a toast.
                Toast.makeText(this, "'" + basePath + "/AATask'\n" + this.resources.getString(R.string.backed_up_data_on_that_path_does_not_exist_), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, this.resources.getString(R.string.sd_card_does_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 8: onActivityResult reads the changed-setting extras and may restart the
     * activity. isNavigatingInternally marks the start as a move inside the app.
     */
    private void openPreference() {
        Intent i = new Intent(this, my.frank.preference.view.MyPreferenceActivity.class);
        i.putExtra("savedTaskDate", this.savedTaskDate);
        this.isNavigatingInternally = true;
        this.startActivityForResult(i, 8);
    }

    /**
     * Request code 12: the result can ask for the objective, memo and value lists to be reloaded.
     */
    private void openSearch() {
        Intent i = new Intent(this, my.search.Search.class);
        this.isNavigatingInternally = true;
        this.startActivityForResult(i, 12);
    }

    /**
     * Shows the objective list, which lives in layoutValues (R.id.LinearLayoutPurpose), and hides
     * the other tab panels. The toolbar keeps only delete-all, and a title tap does nothing.
     */
    private void showObjectiveTab() {
        this.clearScheduleAnimation();
        this.actionBar.setTitle(this.resources.getString(R.string.objective));
        this.actionBar.setSubtitle(null);
        this.toolbar.getMenu().clear();
        this.toolbar.setOnClickListener(null);
        this.setupMemoMenu(this.toolbar.getMenu());
        this.tintCompoundDrawable(this.scheduleOptionText);
        this.tintDrawable(this.objectiveOptionText);
        this.tintCompoundDrawable(this.valueOptionText);
        this.tintCompoundDrawable(this.memoOptionText);
        this.tintCompoundDrawable(this.anniversaryItem);
        this.tintCompoundDrawable(this.searchItem);
        this.layoutObjectives.setVisibility(View.GONE);
        this.layoutValues.setVisibility(View.VISIBLE);
        this.headerLayout.setVisibility(View.GONE);
        this.footerContainer.setVisibility(View.GONE);
        this.anniversaryFrame.setVisibility(View.GONE);
        this.frameContainer.setVisibility(View.GONE);
        this.saveLastTab(1);
    }

    /**
     * Shows the value list in headerLayout (R.id.LinearLayoutWorth) in the same way.
     */
    private void showValueTab() {
        this.clearScheduleAnimation();
        this.actionBar.setTitle(this.resources.getString(R.string.value));
        this.actionBar.setSubtitle(null);
        this.toolbar.getMenu().clear();
        this.toolbar.setOnClickListener(null);
        this.setupMemoMenu(this.toolbar.getMenu());
        this.tintCompoundDrawable(this.scheduleOptionText);
        this.tintCompoundDrawable(this.objectiveOptionText);
        this.tintDrawable(this.valueOptionText);
        this.tintCompoundDrawable(this.memoOptionText);
        this.tintCompoundDrawable(this.anniversaryItem);
        this.tintCompoundDrawable(this.searchItem);
        this.layoutObjectives.setVisibility(View.GONE);
        this.layoutValues.setVisibility(View.GONE);
        this.headerLayout.setVisibility(View.VISIBLE);
        this.footerContainer.setVisibility(View.GONE);
        this.anniversaryFrame.setVisibility(View.GONE);
        this.frameContainer.setVisibility(View.GONE);
        this.saveLastTab(2);
    }

    /**
     * Shows the memo tab in footerContainer; its toolbar carries move-to-another-folder and
     * delete-all.
     */
    private void showMemoTab() {
        this.clearScheduleAnimation();
        this.actionBar.setTitle(this.resources.getString(R.string.memo));
        this.actionBar.setSubtitle(null);
        this.toolbar.getMenu().clear();
        this.toolbar.setOnClickListener(null);
        if (this.hasMultipleSelection()) {
            this.setupFolderMenu(this.toolbar.getMenu());
        } else {
            this.setupFolderMenu(this.toolbar.getMenu());
        }
        this.tintCompoundDrawable(this.scheduleOptionText);
        this.tintCompoundDrawable(this.objectiveOptionText);
        this.tintCompoundDrawable(this.valueOptionText);
        this.tintDrawable(this.memoOptionText);
        this.tintCompoundDrawable(this.anniversaryItem);
        this.tintCompoundDrawable(this.searchItem);
        this.layoutObjectives.setVisibility(View.GONE);
        this.layoutValues.setVisibility(View.GONE);
        this.headerLayout.setVisibility(View.GONE);
        this.footerContainer.setVisibility(View.VISIBLE);
        this.anniversaryFrame.setVisibility(View.GONE);
        this.frameContainer.setVisibility(View.GONE);
        this.saveLastTab(3);
        // 1 dp of elevation converted to pixels with the screen density; at density 2 this is 2
        // px.
        ViewCompat.setElevation(this.layoutMain, 1.0f * this.resources.getDisplayMetrics().density);
    }

    /**
     * Shows the anniversary panel and creates its fragment on first use.
     */
    private void showAnniversaryTab() {
        this.clearScheduleAnimation();
        this.actionBar.setTitle(this.resources.getString(R.string.anniversary));
        this.actionBar.setSubtitle(null);
        this.toolbar.getMenu().clear();
        this.toolbar.setOnClickListener(null);
        this.setupMemoMenu(this.toolbar.getMenu());
        this.tintCompoundDrawable(this.scheduleOptionText);
        this.tintCompoundDrawable(this.objectiveOptionText);
        this.tintCompoundDrawable(this.valueOptionText);
        this.tintCompoundDrawable(this.memoOptionText);
        this.tintDrawable(this.anniversaryItem);
        this.tintCompoundDrawable(this.searchItem);
        this.layoutObjectives.setVisibility(View.GONE);
        this.layoutValues.setVisibility(View.GONE);
        this.headerLayout.setVisibility(View.GONE);
        this.footerContainer.setVisibility(View.GONE);
        this.anniversaryFrame.setVisibility(View.VISIBLE);
        this.frameContainer.setVisibility(View.GONE);
        this.getAnniversaryFragment();
        this.saveLastTab(4);
    }

    /**
     * Creates the fragment on the first call only; commit is not immediate, so its view may not
     * exist right after that first call.
     */
    private AnniversaryFragment getAnniversaryFragment() {
        if (this.anniversaryFragment == null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            this.anniversaryFragment = new AnniversaryFragment();
            transaction.replace(R.id.frameLayoutAnniversary, this.anniversaryFragment);
            transaction.commit();
        }
        return this.anniversaryFragment;
    }

    /**
     * Stops a running animation on the month fragment's view; before that fragment has a view it
     * does nothing.
     */
    private void clearScheduleAnimation() {
        View monthlyPageView = monthlyFragment != null ? monthlyFragment.getView() : null;
        if (monthlyPageView != null && monthlyPageView.getAnimation() != null) {
            monthlyPageView.clearAnimation();
            monthlyPageView.setAnimation(null);
        }
    }

    /**
     * Swaps the schedule container for the calendar-access error panel, which carries the link to
     * the app settings.
     */
    private void showCannotAccessGoogle() {
        ((LinearLayout)this.findViewById(R.id.linearLayoutCannotAccessGoogleCalendarView)).setVisibility(View.VISIBLE);
        ((LinearLayout)this.findViewById(R.id.linearLayoutScheduleContainer)).setVisibility(View.GONE);
    }

    /**
     * Opens the calendar-settings layout: a CalendarSettingsFragment fills designLayout beside the
     * schedule, the selection toolbar replaces the main one and the ad row collapses.
     * exitCalendarColorLayout undoes each step.
     */
    private void showScheduleView() {
        if (this.currentTab != 0) {
            this.showMainPanel(false);
        }
        // Views of an earlier settings fragment are removed before the new one is added.
        this.designLayout.removeAllViews();
        app.calendarsettings.CalendarSettingsFragment calendarSummaryFragment = new app.calendarsettings.CalendarSettingsFragment();
        getSupportFragmentManager().beginTransaction().add(this.designLayout.getId(), calendarSummaryFragment).commit();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.designLayout.getLayoutParams();
        // Weight 1 against the drawer pane's 1.5 gives the settings pane 40 percent of the row or
        // column.
        layoutParams.weight = 1.0f;
        this.designLayout.setLayoutParams(layoutParams);
        this.designLayout.setVisibility(View.VISIBLE);
        this.designSplit.setVisibility(View.VISIBLE);
        this.enterSelectionMode();
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Height 0 hides the ad row while the settings pane is open; exitCalendarColorLayout sets
        // it back to WRAP_CONTENT.
        this.contentContainer.setLayoutParams(layoutParams2);
    }

    /**
     * Steps through the schedule views: month (0), day list (1), week (2), year (3), and back to
     * the month. The month flips over to the day list; the other steps swap the layouts at once.
     */
    private void toggleViewMode() {
        switch (this.viewMode) {
            case 0: {
                // Month to day list is the only step with the flip animation.
                this.clearScheduleAnimation();
                this.viewMode = 1;
                // Saved before any view changes, so a restart comes back in the new mode.
                SettingDatabase.getInstance(this).saveViewMode(this.viewMode);
                this.animateFlip(0, 0.0f, 90.0f);
                this.refreshDailyPage(true);
                Calendar calendar = (Calendar)this.dailyBaseDate.clone();
                // The toolbar date is the day at the day pager's centre; with dailyHeightLimit at
                // 10000 that is dailyBaseDate itself.
                calendar.add(Calendar.DAY_OF_MONTH, this.dailyHeightLimit - 10000);
                this.updateMenuForDate(this.toolbar.getMenu(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case 1: {
                this.viewMode = 2;
                SettingDatabase.getInstance(this).saveViewMode(this.viewMode);
                this.showActiveTab();
                this.refreshWeeklyPage(true);
                // The week view's date is the daily base date at the centre page (syncCurrentDate).
                Calendar calendar = (Calendar)this.dailyBaseDate.clone();
                calendar.add(Calendar.DAY_OF_MONTH, this.dailyHeightLimit - 10000);
                this.updateMenuForDate(this.toolbar.getMenu(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case 2: {
                this.viewMode = 3;
                SettingDatabase.getInstance(this).saveViewMode(this.viewMode);
                this.showActiveTab();
                this.refreshQuarterlyPage(true);
                // The year view's toolbar date is the first day of the period it shows, or today
                // before its pages exist.
                Calendar calendar = this.getQuarterlyDate();
                this.updateMenuForDate(this.toolbar.getMenu(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case 3: {
                this.viewMode = 0;
                SettingDatabase.getInstance(this).saveViewMode(this.viewMode);
                this.showActiveTab();
                // The month view is refreshed on return only while firstPageShown is false.
                if (!this.firstPageShown) {
                    this.refreshMonthlyPage(false);
                }
                Calendar calendar = (Calendar)this.monthlyBaseDate.clone();
                // Toolbar date of the month view: monthlyBaseDate moved by the month pager's
                // offset from 10000, on day 1.
                calendar.add(Calendar.MONTH, this.centerPageIndex - 10000);
                this.updateMenuForDate(this.toolbar.getMenu(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
            }
        }
    }

    /**
     * Swaps in the selection toolbar for a memo search: the move menu is built unless already in
     * place, the folder tab's name becomes the title, the add button hides, the folder pages stop
     * paging and collapse, and the drawer closes without animation and is locked.
     */
    private void showSearchBar() {
        this.inSearchMode = true;
        if (this.lastTab != 0) {
            this.setupMoveMenu();
        }
        this.selectionToolbar.setTitle(this.tabLayout.getTabAt(this.tabLayout.getSelectedTabPosition()).getText());
        this.addButton.hide();
        this.toolbar.setVisibility(View.GONE);
        this.selectionToolbar.setVisibility(View.VISIBLE);
        // A 200 ms cross-fade: the main toolbar fades out while the selection toolbar fades in.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation2.setDuration(200);
        this.toolbar.startAnimation(alphaAnimation);
        this.selectionToolbar.startAnimation(alphaAnimation2);
        this.memoPager.setPagingEnabled(false);
        new AnimationHelper().animateCollapse(this.layoutMain, 0, 200, null);
        this.drawerLayout.closeDrawer(Gravity.LEFT, false);
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    boolean calendarColorMode = false;
    TextView titleText;
    TextView itemText;
    Calendar dateCalendar;


    /**
     * Shows the main toolbar again; exitCalendarColorLayout uses it to leave the settings layout.
     */
    private void resetActionBar() {
        showMainActionBar();
    }

    /**
     * Leaves the memo search: the main toolbar returns, the folder pages can page again and the
     * tab strip expands back over 200 ms.
     */
    private void exitSelectionMode() {
        inSearchMode = false;
        showMainActionBar();
        memoPager.setPagingEnabled(true);

        AnimationHelper animationHelper = new AnimationHelper();
        animationHelper.animateExpand(layoutMain, 0, 200, null);
    }

    // Show the main toolbar and hide the selection toolbar with animation
    private void showMainActionBar() {
        // Visibility is set first and the fades then play over the new state, 200 ms each.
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
        // The drawer lock follows the preference again, lifting the lock set when the selection
        // toolbar came up.
        if (prefReader.getBoolean("lockDrawerSlideToOpen", false)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    // Show the selection toolbar and hide the main toolbar with animation
    private void enterSelectionMode() {
        // Used by showScheduleView for the calendar-settings layout: hides the add button, builds
        // the settings menu unless in place, and locks the drawer closed.
        addButton.setVisibility(View.GONE);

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
        drawerLayout.closeDrawer(Gravity.LEFT, false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // calendarColorMode is set before the refresh, so the shown page redraws with it.
        calendarColorMode = true;

        refreshCurrentPage(false);
    }

    /**
     * Menu of the calendar-settings layout: a white back arrow and a swap item that cycles the
     * view modes while the settings pane stays open.
     */
    private void setupShowCalendarMenu() {
        selectionToolbar.getMenu().clear();

        applyBackArrowIcon();
        selectionToolbar.setTitle(resources.getString(R.string.set_show_calendar_and_color));

        selectionToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the activity was started only for this layout, the back arrow finishes it
                // instead of returning to the normal screen.
                if (getIntent().getBooleanExtra("openShowCalendarAndColorLayout", false)) {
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
        // Records that the selection toolbar now holds this menu.
        lastTab = 1;
    }

    /**
     * Undoes showScheduleView: the main toolbar and add button return, the settings pane shrinks
     * to weight 0 and hides, calendarColorMode is cleared and the page redrawn, and the ad row
     * gets its height back.
     */
    private void exitCalendarColorLayout() {
        resetActionBar();
        this.addButton.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams ad = (LinearLayout.LayoutParams) designLayout.getLayoutParams();
        ad.weight = 0;
        designLayout.setLayoutParams(ad);
        designLayout.setVisibility(View.GONE);
        designSplit.setVisibility(View.GONE);

        calendarColorMode = false;
        refreshCurrentPage(false);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentContainer.setLayoutParams(rl);
    }


    /**
     * Builds the selection toolbar's menu for the memo search: the back arrow ends the search and
     * clears the current folder's checks, and Move sends the picked memos of the current folder to
     * another folder.
     */
    private void setupMoveMenu() {
        selectionToolbar.getMenu().clear();
        applyBackArrowIcon();

        selectionToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the search unchecks every memo of the current folder page and redraws its
                // list.
                exitSelectionMode();
                addButton.show();
                app.folder.MemoListFragment current = ((app.folder.FolderPagerAdapter) memoPager.getAdapter())
                        .getFragmentAt(memoPager.getCurrentItem());

                current.clearChecks();
                current.updateListView2();
            }
        });

        selectionToolbar.getMenu().add(0, 5, 0, resources.getString(R.string.move))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final app.folder.MemoListFragment current = ((app.folder.FolderPagerAdapter) memoPager.getAdapter())
                                .getFragmentAt(memoPager.getCurrentItem());
                        // Pairs whose second element is a ListItemMemo; its done flag marks a memo
                        // picked for the move.
                        final ArrayList checkedItems = current.getItems();
                        boolean hasMemoToMove = false;

                        for (int i = 0; i < checkedItems.size(); i++) {
                            if (((my.frank.model.ListItemMemo) ((kotlin.Pair) checkedItems.get(i)).getSecond()).done) {
                                hasMemoToMove = true;
                            }
                        }

                        // Without a picked memo only a toast is shown.
                        if (hasMemoToMove) {
                            final ArrayList<Long> keys = new ArrayList<Long>();
                            final ArrayList<String> titles = new ArrayList<String>();
                            // -1 is the id of the general folder, which is offered unless it is
                            // the current one.
                            long currentKey = ((app.folder.FolderPagerAdapter) memoPager.getAdapter())
                                    .getFolderId(tabLayout.getSelectedTabPosition());
                            // Add general
                            if (currentKey != -1) {
                                keys.add(-1L);
                                titles.add(resources.getString(R.string.general));
                            }
                            // Add folders
                            Cursor cursor = CalendarDatabase.Companion.getInstance(Frank.this).getAllMemoFolders();
                            // Every stored folder except the current one is listed, an empty title
                            // shown as the no-title string. keys and titles grow together, so the
                            // dialog's index which addresses both.
                            if (cursor.getCount() > 0) {
                                do {
                                    // Skip the current key
                                    if (currentKey != cursor.getLong(cursor
                                            .getColumnIndexOrThrow("id"))) {
                                        keys.add(cursor.getLong(cursor
                                                .getColumnIndexOrThrow("id")));
                                        String title = cursor.getString(cursor
                                                .getColumnIndexOrThrow("title"));

                                        if (title.equals("")) {
                                            title = resources
                                                    .getString(R.string.no_title_with_parentheses);
                                        }

                                        titles.add(title);
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();

                            new AlertDialog.Builder(Frank.this)
                                    .setTitle(resources.getString(R.string.select_to_moving_folder))
                                    .setItems(titles.toArray(new String[titles.size()]),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Each picked memo is moved, identified to
                                                    // moveMemoToFolder by its sortOrder.
                                                    for (int i = 0; i < checkedItems
                                                            .size(); i++) {
                                                        my.frank.model.ListItemMemo memo = (my.frank.model.ListItemMemo) ((kotlin.Pair) checkedItems.get(i)).getSecond();
                                                        if (memo.done) {
                                                            CalendarDatabase.Companion
                                                                    .getInstance(Frank.this)
                                                                    .moveMemoToFolder(
                                                                            memo.sortOrder,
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
                                                    // After the move the search ends, the folder tabs
                                                    // are rebuilt and the add button returns.
                                                    exitSelectionMode();
                                                    reloadMemoTabs(true);
                                                    addButton.show();
                                                }
                                            }).setNegativeButton(resources.getString(R.string.cancel), null).show();
                        } else {
                            Toast
                                    .makeText(
                                            Frank.this,
                                            resources
                                                    .getString(R.string.there_is_no_checked_memo_for_move_to_another_folder),
                                            Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        lastTab = 0;
    }

    /**
     * The selection toolbar's back arrow, tinted white; bounds are set because the drawable is
     * used as loaded.
     */
    private void applyBackArrowIcon() {
        Drawable backArrowDrawable = resources.getDrawable(R.drawable.ic_arrow_back_black_48dp);
        backArrowDrawable.setBounds(0, 0, backArrowDrawable.getIntrinsicWidth(), backArrowDrawable
                .getIntrinsicHeight());
        backArrowDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        selectionToolbar.setNavigationIcon(backArrowDrawable);
    }

    /**
     * In portrait the drawer pane and settings pane are stacked, in landscape placed side by side.
     * Each gets 1 px along the shared axis and the rest by weight: the drawer pane 1.5, the
     * settings pane its current weight, 0 while closed, so the drawer pane then takes everything.
     * With weight 1 the split is 60 to 40 percent.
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

    /**
     * Derives the toolbar date from whichever view is shown and passes it to updateMenuForDate;
     * the month view always uses day 1.
     */
    private void setupScheduleMenu(Menu menu) {
        Log.d("setMenuFo", "setMenuForSchedule");
        int year = 0, month = 0, day = 1;

        switch (viewMode) {
            case 1:
            case 2:
                // The daily date is dailyBaseDate shifted by the current page's distance from
                // 10000. Page 9999 gives the day before the base date. The week view keeps its
                // date there too (syncCurrentDate).
                Calendar cal = (Calendar) dailyBaseDate.clone();
                cal.add(Calendar.DATE, dailyHeightLimit - 10000);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DATE);
                break;

            case 3:
                cal = getQuarterlyDate();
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

    /**
     * Marks an unselected drawer label: iconColor for the icon, textColor for the text.
     */
    private void tintCompoundDrawable(TextView tv) {
        Drawable drawable = tv.getCompoundDrawables()[0];
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setTextColor(textColor);
    }


    /**
     * Called after the calendar permission answer with the stored password. With no password, or
     * right after a restart, the flag and allowTabSwitch are cleared and the view refreshed;
     * otherwise the password prompt is shown.
     */
    private void handleSearch(String query) {
        if (launchedFromIntent || query.equals("")) {
            launchedFromIntent = false;
            allowTabSwitch = false;
            refreshCurrentView();
        } else
            showPasswordDialog();

    }

    private void setupDailyPager(Calendar inCal) {

        // The day view is the newer day list, hosted in the daily layout. It opens on the view
        // model's date, so that is set to inCal first.
        getScheduleViewModel().getToday().setTimeInMillis(inCal.getTimeInMillis());
        dayListFragment = new DayListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.relativeLayoutDaily, dayListFragment, "daily").commit();
    }

    /**
     * month is 0-based, as in Calendar. Monthly mode hides "Today" when the year and month match
     * the current date, and daily and weekly mode also require the day to match; the year view
     * hides it on the year and period (half or quarter, by quarterMode) holding today. The item is
     * added and removed under id 3.
     */
    private void updateTodayMenuItem(int year, int month, int day) {
        // Example in the month view: showing the current month removes the item, while any other
        // month adds it if absent.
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
            case 2:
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
            case 3:
                // quarterMode, default 0, is read on every update, so a change in settings takes
                // effect the next time the toolbar is rebuilt.
                int quarterMode = getSharedPreferences("preference", MODE_PRIVATE).getInt("quarterMode", 0);
                if (todayCalendar.get(Calendar.YEAR) == year
                        && PeriodsKt.getPeriodMonths(todayCalendar.get(Calendar.MONTH), quarterMode) == PeriodsKt.getPeriodMonths(month, quarterMode)) {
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

    /**
     * Ads are shown in portrait and hidden in landscape, in adContainer for a Korean locale and
     * adLayout otherwise; other orientation values change nothing.
     */
    private void updateAdVisibility(Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (getResources().getConfiguration() != null && getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko")) {
                    adContainer.setVisibility(View.VISIBLE);
                } else {
                    adLayout.setVisibility(View.VISIBLE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (getResources().getConfiguration() != null && getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko")) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Menu of the objective, value and anniversary tabs: only delete-all (id 1), under
     * "showDeleteAllButton", default true.
     */
    private void setupMemoMenu(Menu menu) {
        menu.clear();
        removeToolbarView();

        SharedPreferences sharedPreference = getSharedPreferences("preference", MODE_PRIVATE);
        if (sharedPreference.getBoolean("showDeleteAllButton", true)) {
            menu.add(0, 1, 0, R.string.delete_all).setIcon(R.drawable.trashcan)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }


    private void setupMonthlyPager(Calendar inCal) {

        // The month view is the newer month pager, hosted in the calendar layout. It opens on
        // inCal's month and reports each month it shows through onDateSelected.
        monthlyFragment = new ScheduleMonthlyFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("scheduledDateInMillisToGo", ((Calendar) inCal.clone()).getTimeInMillis());
        monthlyFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.RelativeLayoutCalendar, monthlyFragment, "monthly").commit();
    }

    /**
     * Menu of the memo tab: move-to-another-folder (id 4) every time, plus delete-all (id 1) under
     * the same preference.
     */
    private void setupFolderMenu(Menu menu) {
        menu.clear();
        removeToolbarView();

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

        // The week view is the newer week pager, hosted in the weekly layout; it opens on the
        // view model's date.
        weeklyFragment = new WeeklyViewFragment2();
        getSupportFragmentManager().beginTransaction().replace(R.id.relativeLayoutWeekly, weeklyFragment, "weekly").commit();
    }

    private void setupQuarterlyPager(Calendar inCal) {

        // The year view is the newer year, half-year or quarter pager, hosted in the yearly layout.
        // It opens on the period holding inCal and reports each period it shows through
        // syncQuarterlyView.
        quarterlyFragment = new QuarterCalendarFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("scheduledDateInMillisToGo", ((Calendar) inCal.clone()).getTimeInMillis());
        quarterlyFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.relativeLayoutYearly, quarterlyFragment, "yearly").commit();
    }

	TextView headerTextOne;
	LinearLayout layoutToggleButton;
	public int currentCalendar = 0;
	int monthlyHeight = 10000;

	// Saves the current tab of the main page.
	private void saveLastTab(int tabPosition){
		currentTab = tabPosition;
		SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		final String tabPositionKeyOfTheMainActivity = "lastTabPositionOfMainActivity";
		prefEditor.putInt(tabPositionKeyOfTheMainActivity, tabPosition);
		// commit writes at once, and currentTab is set too, since setMenuForTab and the add button
		// read it.
		prefEditor.commit();
	}

	/**
	 * Item 7 opens the calendar-settings layout through onOptionsItemSelected.
	 */
	private void addCalendarMenuItem(Menu menu){
		MenuItem menuItem6 = menu.add(0, 7, 0, resources.getString(R.string.show_calendar_and_color));
		menuItem6.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	/**
	 * Delete-all is offered only in the day list, where onOptionsItemSelected runs the day list's
	 * action 3.
	 */
	private void addDeleteAllMenuItem(Menu menu){
		if (viewMode==1 && getSharedPreferences("preference", Context.MODE_PRIVATE).getBoolean("showDeleteAllButton", true)){
			MenuItem menuItem3 = menu.add(0, 1, 0, R.string.delete_all);
			menuItem3.setIcon(R.drawable.trashcan).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
	}

	/**
	 * Reads every memo through fetchMemoByFolderState(null, null, true), fills memoIds in the same
	 * order, resets the row states and gives the list a new MemoAdapter. A true argument also
	 * marks EventLinePrefs dirty.
	 */
	private void loadMemos(boolean reload){
		memoIds.clear();
		ArrayList array = new ArrayList<>();
		CalendarDatabase anniversaryDatabase = CalendarDatabase.Companion.getInstance(Frank.this);
		Cursor cursor = anniversaryDatabase.fetchMemoByFolderState(null, null, true);
		int count = cursor.getCount();
		boolean anythingThere = count>0;
		if (anythingThere){
			while (true){
				array.add(new Memo(
						cursor.getInt(cursor.getColumnIndexOrThrow("id")),
						cursor.getString(cursor.getColumnIndexOrThrow("text")),
						cursor.getString(cursor.getColumnIndexOrThrow("date")),
						cursor.getString(cursor.getColumnIndexOrThrow("time")),
						cursor.getInt(cursor.getColumnIndexOrThrow("checked"))==1,
						false,
						cursor.getLong(cursor.getColumnIndexOrThrow("sequence"))
				));
				memoIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
				// Stops after the last row; reading before moving relies on the cursor arriving on
				// its first row.
				if (!cursor.moveToNext())break;
			}
		}
		cursor.close();
		// Runs after memoIds is filled, since the arrays are sized from it.
		initSelectionStates();
		MemoAdapter adapter = new MemoAdapter(Frank.this, R.layout.listview_memo, array);
		if (memoList==null){
			memoList = (ListViewMemo)findViewById(R.id.ListViewMemo);
		}
		memoList.setAdapter(adapter);
		// On the memo tab the toolbar menu is rebuilt; the toolbar is looked up if this runs
		// before bindViews.
		if (currentTab==3){
			if (toolbar==null){
				toolbar = (Toolbar)findViewById(R.id.toolbar);
			}
			if (hasMultipleSelection()){
				setupFolderMenu(toolbar.getMenu());
			}else{
				setupFolderMenu(toolbar.getMenu());
			}
		}
		if (reload){
			EventLinePrefs.INSTANCE.setDirty(true);
		}
	}

	/**
	 * Shows the schedule panel and its menu. A true argument skips saveLastTab so the stored tab
	 * is kept; false stores 0.
	 */
	private void showMainPanel(boolean savingTabPosition){
		// Rebuilt first, so the menu matches the shown date before the labels and panels change.
		setupScheduleMenu(toolbar.getMenu());
		tintDrawable(scheduleOptionText);
		tintCompoundDrawable(objectiveOptionText);
		tintCompoundDrawable(valueOptionText);
		tintCompoundDrawable(memoOptionText);
		tintCompoundDrawable(anniversaryItem);
		tintCompoundDrawable(searchItem);
		layoutObjectives.setVisibility(View.VISIBLE);
		layoutValues.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		footerContainer.setVisibility(View.GONE);
		anniversaryFrame.setVisibility(View.GONE);

		frameContainer.setVisibility(View.GONE);
		if (!savingTabPosition) saveLastTab(0);
	}

	public void refreshCurrentView(){
		// Mode 0 is the monthly view, 1 the daily, 2 the weekly and 3 the yearly view: that view is
		// refreshed and a reload is marked. Any other mode refreshes no schedule view. The memos are
		// reloaded in every mode.
		switch (viewMode){
			case 0:
				refreshMonthlyPage(true);
				reloadRequested = true;
				break;
			case 1:
				refreshDailyPage(true);
				reloadRequested = true;
				break;
			case 2:
				refreshWeeklyPage(true);
				reloadRequested = true;
				break;
			case 3:
				refreshQuarterlyPage(true);
				reloadRequested = true;
				break;
			default:
				break;
		}
		loadMemos(false);
	}

	// The holiday dialog imported or deleted holidays: the shown view reloads them.
	@Override
	public void onImportComplete(){
		refreshCurrentView();
	}

	/**
	 * Moves the month view to a month (0-based) without selecting a day. The base is moved back by
	 * the pager offset so base plus offset is the target: with monthlyHeight 10000 the base is the
	 * target month itself, and at 10002 the base would sit two months earlier and adding 2 gives
	 * the target again.
	 */
	void goToMonth(int year, int month){
		monthlyBaseDate=(Calendar)Calendar.getInstance().clone();
		monthlyBaseDate.set(Calendar.DAY_OF_MONTH, 1);
		monthlyBaseDate.set(Calendar.YEAR, year);
		monthlyBaseDate.set(Calendar.MONTH, month);
		monthlyBaseDate.add(Calendar.MONTH, 10000-monthlyHeight);
		// Derived from the base so it always matches the month the hosted month view is moved to.
		Calendar calendar=(Calendar)monthlyBaseDate.clone();
		calendar.add(Calendar.MONTH, monthlyHeight-10000);

		// The position is saved before the month view moves, so it already matches the new base
		// date.
		saveMonthlyPosition();
		monthlyFragment.goToYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), false);

		// The title uses the requested year and month.
		updateMenuForDate(toolbar.getMenu(), year, month, 1);
	}

	// Opens the daily schedule dialog for the given date (years 1800 to 2100 only).
	public void openScheduleDialog(int year, int month, int day){
		// Outside 1800 to 2100 nothing opens.
		if (year>=1800 && year<=2100){
			Intent intent = new Intent(this, ScheduleDailyDialog.class);
			String padding = "";
			String yearText;
			if (year<1000){
				for (int x=10;x<=1000;x*=10){
					if (x-year>10){
						padding = padding + "0";
					}
				}
				yearText = padding + year;
			}else{
				yearText = Integer.toString(year);
			}
			// month and day are 1-based here and zero-padded: month 3 and day 7 become "03" and
			// "07".
			intent.putExtra("savedTaskDate", yearText + "-"
					+ (month<10 ? "0" + month : String.valueOf(month)) + "-"
					+ (day<10 ? "0" + day : String.valueOf(day)));
			// The selected calendars and calendarMode go along; request code 1 makes
			// onActivityResult re-arm the alarms and refresh the view.
			intent.putExtra("accessLevel700String", BaseCalendarActivity.Companion.loadCalendarSelection(this));
			intent.putExtra("currentCalendar", calendarMode);
			isNavigatingInternally = true;
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Moves the day list to a day (0-based month) through the shared view model. dailyBaseDate is
	 * moved back by the pager offset, so base plus offset is the day itself.
	 */
	void goToDay(int year, int month, int day, int selectedItem){
		dailyBaseDate=(Calendar)Calendar.getInstance().clone();
		dailyBaseDate.set(year, month, day);
		dailyBaseDate.add(Calendar.DAY_OF_MONTH, 10000-dailyHeightLimit);
		Calendar calendar=(Calendar)dailyBaseDate.clone();
		calendar.add(Calendar.DAY_OF_MONTH, dailyHeightLimit-10000);
		savePagerPosition();
		// The day list scrolls to the day through the shared view model, which also reaches it
		// before its view exists.
		getScheduleViewModel().setDateFilter(new ShortcutInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 1, null, null));
		updateMenuForDate(toolbar.getMenu(), year, month, day);
	}

	public void selectMonthlyDate(int year, int month, int day, boolean select){
		// The month pages draw the shortcut outline of the date filter; null clears it.
		getScheduleViewModel().setDateFilter(select ? new ShortcutInfo(year, month, day, 1, null, null) : null);
	}

	/**
	 * Rebuilds the menu for currentTab: setupScheduleMenu for the schedule, setupFolderMenu for
	 * memos, setupMemoMenu for the other tabs; other values leave the menu as it is.
	 */
	public void setMenuForTab(Menu menu){
		Log.d("currentTab", "setMenu: " + currentTab);
		switch (currentTab){
			case 0:
				setupScheduleMenu(menu);
				break;
			case 1:
				setupMemoMenu(menu);
				break;
			case 2:
				setupMemoMenu(menu);
				break;
			case 3:
				setupFolderMenu(menu);
				break;
			case 4:
				setupMemoMenu(menu);
				break;
			default:
				break;
		}
	}

	/**
	 * Only resets dailyBaseDate, moving no view; openAddTask uses it so the add button reads the
	 * tapped day.
	 */
	void goToDate(Calendar calendar){
		dailyBaseDate=(Calendar)calendar.clone();
		dailyBaseDate.add(Calendar.DAY_OF_MONTH, 10000-dailyHeightLimit);
		savePagerPosition();
	}

	// Shows the edit/delete options for a value (9), an objective (10) or a memo (12).
	public void showItemOptions(final int type, final int position){
		// position indexes worthIds, purposeIds or memoIds as the list stands now; after a
		// deletion the list reloads and the indexes shift.
		switch (type){
		case 9:
			AlertDialog.Builder builder=new AlertDialog.Builder(Frank.this);
			builder.setTitle(resources.getString(R.string.value_info));
			builder.setItems(new String[]{resources.getString(R.string.edit), resources.getString(R.string.delete)}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int position2) {
					if (position2==0){
						final Intent intent=new Intent(Frank.this, AddValueMaterial.class);
						intent.putExtra("addOrModify", "modify");
						intent.putExtra("worthId", worthIds.get(position));
						isNavigatingInternally = true;
						// Request code 3 reloads the value list when the editor returns OK.
						startActivityForResult(intent, 3);
					}else if (position2==1){
						final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
						builder2.setTitle(resources.getString(R.string.delete_confirmation));
						builder2.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								final CalendarDatabase anniversaryDatabase = CalendarDatabase.Companion.getInstance(Frank.this);
								anniversaryDatabase.deleteWorth(worthIds.get(position));
								Toast.makeText(Frank.this, resources.getString(R.string.value_has_been_deleted), Toast.LENGTH_LONG).show();
								loadWorthList();
							}
						});
						builder2.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// No and a cancel both reopen the options for the same row, so the
								// user lands back where Delete was chosen.
								showItemOptions(9, position);
							}
						});
						builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showItemOptions(9, position);
							}
						});
						builder2.show();
					}
				}
			});
			builder.setNegativeButton(resources.getString(R.string.cancel), null);
			builder.show();
			break;
		case 10:
			builder=new AlertDialog.Builder(Frank.this);
			builder.setTitle(resources.getString(R.string.objective_info));
			builder.setItems(new String[]{resources.getString(R.string.edit), resources.getString(R.string.delete)}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int position2) {
					if (position2==0){
						final Intent intent=new Intent(Frank.this, AddObjectiveMaterial.class);
						intent.putExtra("addOrModify", "modify");
						intent.putExtra("purposeId", purposeIds.get(position));
						isNavigatingInternally = true;
						startActivityForResult(intent, 4);
					}else if (position2==1){
						int count = 0;
						// The two-choice dialog appears only when this objective is checked and at
						// least one other is too: with three checked objectives a checked one
						// offers both choices, an unchecked one only the plain confirmation.
						for (int x=0;x<checkedObjectives.length;x++)if (checkedObjectives[x])count++;
						if (checkedObjectives[position] && count>1){
							final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
							final String deleteObjective = resources.getString(R.string.delete_objective);
							builder2.setTitle(deleteObjective);
							String deleteThisObjectiveOnly = resources.getString(R.string.delete_this_objective_only);
							String deleteAllCheckedObjectives = resources.getString(R.string.delete_all_checked_objectives);
							final String[] items = new String[]{deleteThisObjectiveOnly,deleteAllCheckedObjectives};
							builder2.setSingleChoiceItems(items,0,null);
							builder2.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									AlertDialog dialog = (AlertDialog)arg0;
									// The choice selected when OK is pressed; row 0 is
									// preselected.
									final int itemPosition = dialog.getListView().getCheckedItemPosition();
									if (itemPosition==0){
										final CalendarDatabase anniversaryDatabase = CalendarDatabase.Companion.getInstance(Frank.this);
										anniversaryDatabase.deletePurpose(purposeIds.get(position));
										Toast.makeText(Frank.this, resources.getString(R.string.objective_has_been_deleted), Toast.LENGTH_LONG).show();
										loadPurposeList();
									}else if (itemPosition==1){
										final CalendarDatabase db = CalendarDatabase.Companion.getInstance(Frank.this);
										// Deletes every objective the database reports as checked,
										// one row at a time.
										final Cursor cursor = db.queryCheckedPurposes(1);
										int count = cursor.getCount();
										if (count>0){
											while (true){
												final int objectiveIdToBeDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
												db.deletePurpose(objectiveIdToBeDeleted);
												if (!cursor.moveToNext())break;
											}
										}
										cursor.close();
										Toast.makeText(Frank.this, resources.getString(R.string.all_checked_objectives_have_been_deleted), Toast.LENGTH_SHORT).show();
										loadPurposeList();
									}
								}
							});
							builder2.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showItemOptions(10, position);
								}
							});
							builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									showItemOptions(10, position);
								}
							});
							builder2.show();
						}else{
							final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
							builder2.setTitle(resources.getString(R.string.delete_confirmation));
							final String yes = resources.getString(R.string.yes);
							builder2.setPositiveButton(yes, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									final CalendarDatabase anniversaryDatabase = CalendarDatabase.Companion.getInstance(Frank.this);
									anniversaryDatabase.deletePurpose(purposeIds.get(position));
									Toast.makeText(Frank.this, resources.getString(R.string.objective_has_been_deleted), Toast.LENGTH_LONG).show();
									loadPurposeList();
								}
							});
							builder2.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showItemOptions(10, position);
								}
							});
							builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									showItemOptions(10, position);
								}
							});
							builder2.show();
						}
					}
				}
			});
			builder.setNegativeButton(resources.getString(R.string.cancel), null);
			builder.show();
			break;
		case 12:
			builder=new AlertDialog.Builder(Frank.this);
			builder.setTitle(resources.getString(R.string.memo_info));
			final String editItemName = resources.getString(R.string.edit);
			final String deleteItemName = resources.getString(R.string.delete);
			builder.setItems(new String[]{editItemName, deleteItemName}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int whichOption) {
					if (whichOption==0){
						// The editor opens only if the memo still exists.
						final Cursor cursor = CalendarDatabase.Companion.getInstance(Frank.this).getMemoById(memoIds.get(position));
						if (cursor.getCount()>0){
							final Intent intent=new Intent(Frank.this, my.frank.memo.view.AddMemo2.class);
							intent.putExtra("addOrModify", "modify");
							intent.putExtra("memoId", memoIds.get(position));
							isNavigatingInternally = true;
							startActivityForResult(intent, 5);
						}
						cursor.close();
					}else if (whichOption==1){
						int count = 0;
						for (int x=0;x<checkedMemos.length;x++)if (checkedMemos[x])count++;
						if (checkedMemos[position] && count>1){
							final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
							final String deleteObjective = resources.getString(R.string.delete_memo);
							builder2.setTitle(deleteObjective);
							String deleteThisObjectiveOnly = resources.getString(R.string.delete_this_memo_only);
							String deleteAllCheckedObjectives = resources.getString(R.string.delete_all_checked_memos);
							final String[] items = new String[]{deleteThisObjectiveOnly,deleteAllCheckedObjectives};
							builder2.setSingleChoiceItems(items,0,null);
							builder2.setPositiveButton(resources.getString(R.string.ok),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									AlertDialog dialog = (AlertDialog)arg0;
									final int itemPosition = dialog.getListView().getCheckedItemPosition();
									if (itemPosition==0){
										final CalendarDatabase anniversaryDatabase = CalendarDatabase.Companion.getInstance(Frank.this);
										anniversaryDatabase.deleteMemo(memoIds.get(position));
										Toast.makeText(Frank.this, resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_SHORT).show();
										loadMemos(true);
									}else if (itemPosition==1){
										final CalendarDatabase anniversaryDatabase = CalendarDatabase.Companion.getInstance(Frank.this);
										// Deletes all checked memos in one database call.
										anniversaryDatabase.deleteCheckedMemos();
										Toast.makeText(Frank.this, resources.getString(R.string.all_checked_memos_have_been_deleted), Toast.LENGTH_SHORT).show();
										loadMemos(true);
									}
								}
							});
							builder2.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showItemOptions(12, position);
								}
							});
							builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									showItemOptions(12, position);
								}
							});
							builder2.show();
						}else{
	                        final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
	                        builder2.setTitle(resources.getString(R.string.delete_confirmation));
	                        final String yes = resources.getString(R.string.yes);
	                        builder2.setPositiveButton(yes, new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface arg0, int arg1) {
	                            	final CalendarDatabase anniversaryDatabase = CalendarDatabase.Companion.getInstance(Frank.this);
	                            	anniversaryDatabase.deleteMemo(memoIds.get(position));
									Toast.makeText(Frank.this, resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_LONG).show();
									loadMemos(true);
	                            }
	                        });
							builder2.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showItemOptions(12, position);
								}
							});
							builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									showItemOptions(12, position);
								}
							});
							builder2.show();
						}
					}
				}
			});
			builder.setNegativeButton(resources.getString(R.string.cancel), null);
			builder.show();
	        break;
		default:
			break;
		}
	}

    /**
     * Like goToMonth, then marks the given day through the view model's date filter; month is
     * 0-based.
     */
    public void goToMonthPage(int year, int month, int day){
        monthlyBaseDate=(Calendar)Calendar.getInstance().clone();
        monthlyBaseDate.set(Calendar.DAY_OF_MONTH, 1);
        monthlyBaseDate.set(Calendar.YEAR, year);
        monthlyBaseDate.set(Calendar.MONTH, month);
        monthlyBaseDate.add(Calendar.MONTH, 10000-monthlyHeight);
        final Calendar centerCalendar=(Calendar)monthlyBaseDate.clone();
        centerCalendar.add(Calendar.MONTH, monthlyHeight-10000);
        saveMonthlyPosition();

        // The month view moves to the centre month, and the given day is selected there.
        monthlyFragment.goToYearMonth(centerCalendar.get(Calendar.YEAR), centerCalendar.get(Calendar.MONTH), false);
        selectMonthlyDate(year, month, day, true);

        updateMenuForDate(toolbar.getMenu(), year, month, 1);
    }

    FrameLayout contentFrame;
    TextView foldingAnimationDirectionCalendarText;
    TextView foldingAnimationDirectionTimelyPurposeText;
    LinearLayout headerContainer2;
    LinearLayout footerContainer2;

    /**
     * Rebuilds the folder pager and tabs. The tab listener is removed first, because
     * setupWithViewPager selects a tab and the listener would store that tab's folder id over the
     * saved one before it is read below. The loop then selects the saved folder's tab; an id with
     * no tab leaves the first tab selected.
     */
    public void reloadMemoTabs(boolean refreshFlag) {
        tabLayout.removeOnTabSelectedListener(folderTabListener);
        memoPager.setAdapter(new app.folder.FolderPagerAdapter(this, getSupportFragmentManager()));
        tabLayout.setupWithViewPager(memoPager, false);
        long selectedFolderId = getSharedPreferences("preference", MODE_PRIVATE).getLong("selectedFolderMemoId", -1L);
        Log.d("selectedMemoTabId", "" + selectedFolderId);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (selectedFolderId == ((app.folder.FolderPagerAdapter) memoPager.getAdapter()).getFolderId(i)) {
                tabLayout.setScrollPosition(i, 0.0F, true);
                memoPager.setCurrentItem(i);
                break;
            }
        }
        tabLayout.addOnTabSelectedListener(folderTabListener);
        if (refreshFlag) {
            EventLinePrefs.INSTANCE.setDirty(true);
        }
    }

    /**
     * Year-month picker (mode 5) starting on the given month; OK moves the month view there.
     */
    public void showYearMonthPicker(int year, int month) {
        clearScheduleAnimation();
        Log.d("MODE_YEAR_MONTH", "mMonth:" + month);
        isNavigatingInternally = true;
        Calendar instance = Calendar.getInstance();
        instance.set(year, month, 1);
        Log.d("MODE_YEAR_MONTH", "year:" + instance.get(Calendar.YEAR) + " month: " + (instance.get(Calendar.MONTH) + 1));
        com.rey.material.app.Dialog.Builder builder = new DatePickerDialogMaterial.Builder(themeColors.datePickerStyle,
                instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DATE), 5, false, null, 0) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                DatePickerDialogMaterial dialog = (DatePickerDialogMaterial) fragment.getDialog();
                LunarDate selectedDate = dialog.getCurrentDate();
                // Solar picks carry a 0-based month, raised here to 1-based; lunar picks come back
                // converted as "year-month-day" with a 1-based month, and only they set
                // selectedDay.
                if (dialog.getPickerMode() != 3) {
                    selectedYear = selectedDate.getYear();
                    selectedMonth = selectedDate.getMonth() + 1;
                } else {
                    // type 3 dates are converted and come back as "year-month-day"
                    String converted = new LunarCalendar().toSolarString(selectedDate.getYear(), selectedDate.getMonth() + 1,
                            selectedDate.getDay(), selectedDate.isLeapMonth());
                    selectedYear = Integer.parseInt(converted.split("-")[0]);
                    selectedMonth = Integer.parseInt(converted.split("-")[1]);
                    selectedDay = Integer.parseInt(converted.split("-")[2]);
                }
                Log.d("MODE_YEAR_MONTH", "in positive year:" + selectedYear + " month: " + selectedMonth);
                Frank.this.clearScheduleAnimation();
                // goToMonth takes the 0-based month; for a lunar pick moveToDate then marks the
                // day as well.
                Frank.this.goToMonth(selectedYear, selectedMonth - 1);
                if (dialog.getPickerMode() == 3) {
                    Frank.this.moveToDate(selectedYear, selectedMonth, selectedDay);
                }
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.positiveAction(resources.getString(R.string.ok)).negativeAction(resources.getString(R.string.cancel));
        com.rey.material.app.DialogFragment.newInstance(builder).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        // Click dispatcher for the drawer labels, the list tabs' buttons, the error link and the
        // add button.
        switch (v.getId()) {

            case R.id.textViewGoToAppSetting:
                this.startActivity(ViewUnitsKt.createAppSettingsIntent(this));
                break;

            case R.id.textViewOptionSchedule:
                showMainPanel(false);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.textViewOptionObjective:
                showObjectiveTab();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.textViewOptionValue:
                showValueTab();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.textViewOptionMemo:
                showMemoTab();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.textViewOptionAnniversary:
                showAnniversaryTab();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.textViewOptionSearch:
                // Search and settings open only after the drawer has closed, through
                // pendingAction.
                pendingAction = 1;
                drawerLayout.closeDrawers();
                break;
            case R.id.textViewOptionHoliday:
                // The holiday dialog opens at once, over the open drawer.
                downloadSelectHolidayDialog();
                break;
            case R.id.textViewOptionBackup:
                handleMenuAction(4);
                    break;
            case R.id.textViewOptionSetting:
                pendingAction = 2;
                drawerLayout.closeDrawers();
                break;
            case R.id.textViewOptionCredits:

                // Credits dialog: once it is built the flipper cycles its pages with left-push
                // animations.
                com.rey.material.app.Dialog.Builder mBuilderAlertOptionCredit = new com.rey.material.app.SimpleDialog.Builder(themeColors.dialogStyle) {
                    @Override
                    protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                        ViewFlipper viewFlipperCredit = (ViewFlipper) dialog.findViewById(R.id.ViewFlipperCredit);
                        viewFlipperCredit.startFlipping();
                        viewFlipperCredit.setInAnimation(AnimationUtils.loadAnimation(Frank.this, R.anim.push_left_in));
                        viewFlipperCredit.setOutAnimation(AnimationUtils.loadAnimation(Frank.this, R.anim.push_left_out));
                    }

                    @Override
                    public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                        super.onNegativeActionClicked(dialog);
                    }
                };

                // The title falls back to the plain name when the package info cannot be read.
                String versionName = "AA Task";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = "AA Task" + " (" + pInfo.versionName + ")";
                } catch (PackageManager.NameNotFoundException e1) {
                }

                mBuilderAlertOptionCredit
                        .contentView(R.layout.credit)
                        .title(versionName)
                        .negativeAction(resources.getString(R.string.close));

                com.rey.material.app.DialogFragment mMaterialDialogAlertOptionCredit = com.rey.material.app.DialogFragment.newInstance(mBuilderAlertOptionCredit);

                mMaterialDialogAlertOptionCredit.show(getSupportFragmentManager(), null);
                break;
            case R.id.textViewOptionLab:
                // The lab screen opens without a request code, so no result comes back.
                Intent iLab = new Intent(this, LabActivity2.class);
                startActivity(iLab);
                break;
            case R.id.textViewOptionPurchase:
                new app.billing.BillingManager(this).queryNoAdsProduct();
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
                // Request code 15 rebuilds the tabs when the folder dialog returns OK.
                Intent iFileMemo= new Intent(this,my.memo.folder.DialogFolderMemo.class);
                isNavigatingInternally=true;
                startActivityForResult(iFileMemo, 15);
                break;
            }

            // The add button starts the editor that belongs to the current tab.
            case R.id.floatingActionButtonAdd: {
                switch (currentTab) {
                    case 0: {
                        Calendar currentSysDate = Calendar.getInstance();
                        // Only the month (0) and day (1) views start an editor; in the week and
                        // year views the button does nothing.
                        switch (viewMode) {
                            case 0: {
                                // Month view: the target is the shown month. In the current month
                                // it is today; in any other month it is day 1 at the current hour
                                // with minute 0, also sent as "savedDateTime". Example: at 14:35
                                // with another month shown, the editor gets day 1 at 14:00.
                                Calendar tempDate = (Calendar) monthlyBaseDate.clone();
                                tempDate.add(Calendar.MONTH, centerPageIndex - 10000);
                                switch (calendarMode){
                                    case 0:{
                                        Intent iSchedule = new Intent(this, AddTaskMaterial.class);
                                        if (currentSysDate.get(Calendar.YEAR)==tempDate.get(Calendar.YEAR)&&currentSysDate.get(Calendar.MONTH)==tempDate.get(Calendar.MONTH)) {
                                            tempDate.set(Calendar.DAY_OF_MONTH, currentSysDate.get(Calendar.DAY_OF_MONTH));
                                        } else {
                                            tempDate.set(Calendar.DAY_OF_MONTH, 1);
                                            tempDate.set(Calendar.HOUR_OF_DAY, currentSysDate.get(Calendar.HOUR_OF_DAY));
                                            tempDate.set(Calendar.MINUTE, 0);
                                            iSchedule.putExtra("savedDateTime", tempDate.getTimeInMillis());
                                        }
                                        iSchedule.putExtra("addOrModify", "add");
                                        iSchedule.putExtra("savedTaskDate", activityHelper.formatIsoDate(tempDate.get(Calendar.YEAR),  tempDate.get(Calendar.MONTH) + 1, tempDate.get(Calendar.DATE)));
                                        isNavigatingInternally=true;
                                        // Request code 14 re-arms alarms and refreshes the month
                                        // view on OK.
                                        startActivityForResult(iSchedule, 14);
                                        break;
                                    }case 1:{
                                        Intent iSchedule = new Intent(this, AddScheduleForGoogleCalendarLab.class);
                                        if (currentSysDate.get(Calendar.YEAR)==tempDate.get(Calendar.YEAR)&&currentSysDate.get(Calendar.MONTH)==tempDate.get(Calendar.MONTH)) {
                                            tempDate.set(Calendar.DAY_OF_MONTH, currentSysDate.get(Calendar.DAY_OF_MONTH));
                                        } else {
                                            tempDate.set(Calendar.DAY_OF_MONTH, 1);
                                            tempDate.set(Calendar.HOUR_OF_DAY, currentSysDate.get(Calendar.HOUR_OF_DAY));
                                            tempDate.set(Calendar.MINUTE, 0);
                                            iSchedule.putExtra("savedDateTime", tempDate.getTimeInMillis());
                                        }
                                        iSchedule.putExtra("isModify", false);
                                        iSchedule.putExtra("savedTaskDate", activityHelper.formatIsoDate(tempDate.get(Calendar.YEAR),  tempDate.get(Calendar.MONTH) + 1, tempDate.get(Calendar.DATE)));
                                        isNavigatingInternally=true;
                                        startActivityForResult(iSchedule, 14);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Day list: the target is the centre day; "savedDateTime" is sent
                                // only for a day other than today, at the current hour with minute
                                // 0.
                                Calendar tempDate = (Calendar) dailyBaseDate.clone();
                                tempDate.add(Calendar.DATE, dailyHeightLimit - 10000);
                                switch (calendarMode){
                                    case 0:{
                                        if (viewMode == 1) {
                                            Intent iSchedule = new Intent(this, AddTaskMaterial.class);
                                            iSchedule.putExtra("addOrModify", "add");
                                            iSchedule.putExtra("savedTaskDate", activityHelper.formatDashDateMillis(tempDate.getTimeInMillis()));

                                            if (currentSysDate.get(Calendar.YEAR)!=tempDate.get(Calendar.YEAR)||currentSysDate.get(Calendar.MONTH)!=tempDate.get(Calendar.MONTH)||currentSysDate.get(Calendar.DAY_OF_MONTH)!=tempDate.get(Calendar.DAY_OF_MONTH)) {
                                                tempDate.set(Calendar.HOUR_OF_DAY, currentSysDate.get(Calendar.HOUR_OF_DAY));
                                                tempDate.set(Calendar.MINUTE, 0);
                                                iSchedule.putExtra("savedDateTime", tempDate.getTimeInMillis());
                                            }
                                            isNavigatingInternally=true;
                                            // Request code 1 re-arms alarms and refreshes the
                                            // shown view on OK.
                                            startActivityForResult(iSchedule, 1);
                                        }
                                        break;
                                    }case 1:{
                                        if (viewMode == 1) {
                                            // A running animation on the day list's view is
                                            // stopped before leaving.
                                            getScheduleDailyFragment().requireView().clearAnimation();
                                            Intent iSchedule = new Intent(this, AddScheduleForGoogleCalendarLab.class);
                                            iSchedule.putExtra("isModify", false);
                                            iSchedule.putExtra("savedTaskDate", savedTaskDate);
                                            // The later putExtra under "savedTaskDate" is the
                                            // value the editor receives.
                                            iSchedule.putExtra("savedTaskDate", activityHelper.formatDashDateMillis(tempDate.getTimeInMillis()));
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
                        Intent iTimelyPurpose = new Intent(this, AddObjectiveMaterial.class);
                        iTimelyPurpose.putExtra("addOrModify", "add");
                        isNavigatingInternally=true;
                        // Request code 4 reloads the objective list on OK.
                        startActivityForResult(iTimelyPurpose, 4);
                        break;
                    }
                    case 2: {
                        Intent iValue = new Intent(this, AddValueMaterial.class);
                        iValue.putExtra("addOrModify", "add");
                        isNavigatingInternally=true;
                        // Request code 3 reloads the value list on OK.
                        startActivityForResult(iValue, 3);
                        break;
                    }
                    case 3: {
                        Intent addActivity = new Intent(this, my.frank.memo.view.AddMemo2.class);
                        addActivity.putExtra("addOrModify", "add");
                        // The folder title comes from the tab selected when the button is pressed.
                        addActivity.putExtra("folderTitle",((app.folder.FolderPagerAdapter) memoPager.getAdapter()).getFolderTitle(tabLayout.getSelectedTabPosition()));
                        isNavigatingInternally=true;
                        // Request code 5 reloads the memos and folder pages on OK.
                        startActivityForResult(addActivity, 5);
                        break;
                    }
                    // Request code 16 reloads the anniversary list and the schedule view on OK.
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
     * Runs the backup (4) and the delete-all confirmations for objectives (14), values (15), the
     * current folder's memos (16) and anniversaries (17); other ids do nothing.
     */
    public void handleMenuAction(int menuID){
        switch (menuID){
            case 4:{
                checkBackupPermission();
                break;
            }
            case 14:{
                // A running row highlight is stopped before the dialog appears.
                clearShortcutAnimation();
                new AlertDialog
                        .Builder(this)
                        .setTitle(resources.getString(R.string.delete_all_objectives))
                        .setMessage(resources.getString(R.string.do_you_really_want_to_delete_all_Objectives))
                        .setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Every objective is marked deleted in one call, then the list is
                                // read again.
                                CalendarDatabase.Companion.getInstance(Frank.this).markAllPurposesDeleted();
                                Toast.makeText(Frank.this, resources.getString(R.string.all_objectives_have_been_deleted), Toast.LENGTH_SHORT).show();
                                loadPurposeList();
                            }
                        }).setNegativeButton(resources.getString(R.string.no), null).show();
                break;
            }
            case 15: {
                clearShortcutAnimation();
                new AlertDialog
                        .Builder(this)
                        .setTitle(resources.getString(R.string.delete_all_values))
                        .setMessage(resources.getString(R.string.do_you_really_want_to_delete_all_values))
                        .setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                CalendarDatabase.Companion.getInstance(Frank.this).deleteAllWorth();
                                Toast.makeText(Frank.this, resources.getString(R.string.all_values_have_been_deleted), Toast.LENGTH_SHORT).show();
                                loadWorthList();
                            }
                        }).setNegativeButton(resources.getString(R.string.no), null).show();
                break;
            }
            case 16: {
                clearShortcutAnimation();
                new AlertDialog.Builder(this).setTitle(resources.getString(R.string.confirmation_delete_all_memos_of_the_folder)).setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The folder of the selected tab is emptied, then the tabs are rebuilt.
                        long clickedTabId = ((app.folder.FolderPagerAdapter) memoPager.getAdapter()).getFolderId(tabLayout.getSelectedTabPosition());

                        CalendarDatabase.Companion.getInstance(Frank.this).deleteAllMemos(clickedTabId);
                        Toast.makeText(Frank.this, resources.getString(R.string.all_memos_of_the_folder_have_been_deleted), Toast.LENGTH_SHORT).show();
                        //memo tab 강제로 refresh
                        reloadMemoTabs(true);
                    }
                }).setNegativeButton(resources.getString(R.string.no), null).show();
                break;
            }
            case 17: {
                new AlertDialog.Builder(this).setTitle(resources.getString(R.string.delete_all_anniversaries))
                        .setMessage(resources.getString(R.string.do_you_really_want_to_delete_all_anniversaries))
                        .setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Anniversary data goes in four steps: data of kind 3, checked
                                // anniversaries, the anniversaries, and the ignore list of kind 3.
                                CalendarDatabase.Companion.getInstance(Frank.this).deleteDataByKind(3);
                                CalendarDatabase.Companion.getInstance(Frank.this).deleteAllCheckedAnniversaries();
                                CalendarDatabase.Companion.getInstance(Frank.this).deleteAnniversaries();
                                CalendarDatabase.Companion.getInstance(Frank.this).deleteIgnoreListByKind(3);

                                EventLinePrefs.INSTANCE.setDirty(true);
                                // The anniversary fragment reloads before the schedule view, so
                                // both show the emptied data.
                                getAnniversaryFragment().loadEvents();

                                refreshCurrentView();
                                EventLinePrefs.INSTANCE.setDirty(true);

                                Toast.makeText(Frank.this, resources.getString(R.string.all_anniversaries_have_been_deleted), Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(resources.getString(R.string.no), null).show();
                break;
            }
            default:
                break;
        }
    }


    /**
     * Asks the hosted views to reload through the view model, then copies the day pager index.
     */
    void refreshDailyPage(boolean forceNoti) {
        // The day list reloads on the view model's schedule update.
        if (dayListFragment != null) {
            updateSchedule();
            savePagerPosition();
        }
    }

    /**
     * Refreshes only the view of the current mode; other mode values do nothing.
     */
    public void refreshCurrentPage(boolean forceNoti) {
        switch (viewMode) {
            case 0:
                refreshMonthlyPage(forceNoti);
                break;
            case 1:
                refreshDailyPage(forceNoti);
                break;
            case 2:
                refreshWeeklyPage(forceNoti);
                break;
            case 3:
                refreshQuarterlyPage(forceNoti);
                break;
        }
    }

    /**
     * Reload request through the view model, then the month pager index is copied.
     */
    void refreshMonthlyPage(boolean forceNoti){
        Log.d("sdfsdf","refreshCurrentPageForMonthly");
        // The month pages reload on the view model's schedule update.
        if(monthlyFragment!=null) {
            updateSchedule();
            saveMonthlyPosition();
        }
    }

    void refreshWeeklyPage(boolean forceNoti) {
        // The week pages reload on the view model's schedule update.
        if (weeklyFragment != null) {
            updateSchedule();
        }
    }

    void refreshQuarterlyPage(boolean forceNoti) {
        // The year pages reload on the view model's schedule update.
        if (quarterlyFragment != null) {
            updateSchedule();
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled or failed child changes nothing here.
     * Each request code must match the one passed to startActivityForResult: 14 for monthly add, 1
     * for daily add, 27 and 28 for a row's edit (ScheduleDataSource.editSchedule), 4 for objectives,
     * 3 for values, 5 for memos, 15 for the folder dialog and 16 for anniversaries.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d("onactivityResultm","requestCode: " + req + " resultCode: "+ res);
        if (res == RESULT_OK) {
            // Codes sharing a block: 27, 28 and 1 re-arm alarms and refresh the shown view, 7 and
            // 9 only refresh, 25 and 16 also reload anniversaries.
            switch (req) {
                case 27:
                case 28:
                case 1:{
                    // An editor, the day detail or a day-list row's edit (27, 28) saved: the reminder alarms are armed again.
                    new my.frank.RefreshAction(this).invoke();
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 1: {
                            refreshDailyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 2: {
                            refreshWeeklyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 3: {
                            refreshQuarterlyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                    }
                    break;
                } case 7:{
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 1: {
                            refreshDailyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 2: {
                            refreshWeeklyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 3: {
                            refreshQuarterlyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                    }
                    break;
                } case 9:{
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 1: {
                            refreshDailyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 2: {
                            refreshWeeklyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 3: {
                            refreshQuarterlyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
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
                    // Request 8 relies on a result Intent: a change of calendar, shown calendars
                    // or colour redraws the current view.
                    if (data.getBooleanExtra("changedCalendar", false)
                            ||data.getBooleanExtra("changedShowCalendar", false)
                            ||data.getBooleanExtra("useGoogleCalendarColor", false ) ) {

                        switch (viewMode) {
                            case 0: {
                                refreshMonthlyPage(true);
                                break;
                            }
                            case 1: {
                                refreshDailyPage(true);
                                break;
                            }
                            case 2: {
                                refreshWeeklyPage(true);
                                break;
                            }
                            case 3: {
                                refreshQuarterlyPage(true);
                                break;
                            }
                        }

                        EventLinePrefs.INSTANCE.setDirty(true);
                    }
                    // changedLanguage only marks dirty while savedLanguage equals currentLanguage.
                    if (data.getBooleanExtra("changedLanguage", false) && (savedLanguage == currentLanguage)){
                        EventLinePrefs.INSTANCE.setDirty(true);
                    }
                    if(data.getBooleanExtra("changedShowDeleteAllButton", false)){
                        setMenuForTab(toolbar.getMenu());
                    }
                    // These changes need fresh layouts and texts: launchedFromIntent is set so a
                    // later handleSearch skips the password prompt once, then ActivityRestarter
                    // restarts the activity.
                    if(data.getBooleanExtra("changedWidgetTheme", false)
                            ||data.getBooleanExtra("changedLanguage", false)
                            ||data.getBooleanExtra("changedTimeFormat", false)
                            ||data.getBooleanExtra("resultAnimationForItemExpand", false)
                            ||data.getBooleanExtra("changedCalendar", false)){
                        launchedFromIntent = true;
                        ActivityRestarter.INSTANCE.restart(this);
                    }
                    Log.d("settingC", "canceled");

                    // The drawer lock follows the preference, which the settings screen may have
                    // changed.
                    if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("lockDrawerSlideToOpen", false)) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                    break;
                } case 5:{
                    // A memo editor returned: the list and the folder pages are redrawn.
                    loadMemos(false);
                    refreshViewPager();
                    break;
                } case 10: {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    }
                    break;
                }case 15:{
                    // The folder dialog returned: the tabs are rebuilt from the stored folders.
                    reloadMemoTabs(true);
                    break;
                } case 12:{
                    Log.d("onactivityResultm","here");
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(true);
                            break;
                        }
                        case 1: {
                            refreshDailyPage(true);
                            break;
                        }
                        case 2: {
                            refreshWeeklyPage(true);
                            break;
                        }
                        case 3: {
                            refreshQuarterlyPage(true);
                            break;
                        }
                    }
                    // The search screen reports which lists its changes touched.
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
                }case 25:
                case 16:{
                    // An anniversary editor returned: alarms are re-armed, the anniversary list
                    // reloads and the shown schedule view refreshes.
                    new my.frank.RefreshAction(this).invoke();
                    getAnniversaryFragment().loadEvents();
                    switch (viewMode) {
                        case 0: {
                            refreshMonthlyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 1: {
                            refreshDailyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 2: {
                            refreshWeeklyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                        case 3: {
                            refreshQuarterlyPage(false);
                            EventLinePrefs.INSTANCE.setDirty(true);
                            break;
                        }
                    }
                    break;
                }case 14: {
                // The month view's add returned: only the month view is refreshed, whatever the
                // mode.
                new my.frank.RefreshAction(this).invoke();
                refreshMonthlyPage(false);
                EventLinePrefs.INSTANCE.setDirty(true);
                break;
            }case 2:{
                // Request code 2 closes this activity on an OK result.
                finish();
                break;
            }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps the ads and the pane arrangement in step with the new orientation.
        super.onConfigurationChanged(newConfig);
        updateAdVisibility(newConfig);
        Log.d("hoiewthweot", newConfig.orientation + " port: " + Configuration.ORIENTATION_PORTRAIT);
        applyOrientationLayout(newConfig);
    }

    LinearLayout monthlyLayout;
    RelativeLayout scheduleLayout;
    View animatingView;
    LinearLayout memoLayout;
    int calendarPermissionState;
    TextView subtitleText;

    Button leftButton;
    Button rightButton;
    View headerDivider;
    View footerDivider;
    View overlayView;


    /**
     * Start-up: preferences and dates first, then the views, then the launch handling and view
     * building; the order matters because each step reads fields the one before set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While the first-open flag is true, its default, theme 2 is stored before any view reads
        // "widgetTheme".
        if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("firstOpenedAATask", true)) {
            SharedPreferences.Editor editor = getSharedPreferences("preference", MODE_PRIVATE).edit();
            editor.putInt("widgetTheme", 2);
            editor.commit();
        }
        activityHelper = new DateTextFormatter(this);
        // Applying the saved settings (language) belongs with the settings screen; nothing in the
        // build does it yet:
        //~ activityHelper.applySettings();
        super.onCreate(savedInstanceState);

        // Resources, the colour animator and the theme colours are set before setContentView and
        // everything below that reads them.
        resources = getResources();
        colorAnimator = new AnimationHelper();
        themeColors = new ThemeColors(this);
        setContentView(R.layout.main);

        densityScale = resources.getDisplayMetrics().density;

        // All three start as today; a widget launch below may move the first two.
        dailyBaseDate = Calendar.getInstance();
        currentYear = dailyBaseDate.get(Calendar.YEAR);
        currentMonth = dailyBaseDate.get(Calendar.MONTH) + 1;
        currentDay = dailyBaseDate.get(Calendar.DATE);

        monthlyBaseDate = (Calendar) dailyBaseDate.clone();
        copiedCalendar = (Calendar) dailyBaseDate.clone();

        String sYear = "";
        int nStep = 10;
        // Years below 1000 get leading zeros
        if (currentYear < 1000) {
            while (nStep <= 1000) {
                if (nStep - currentYear > 10) {
                    sYear += "0";
                }
                nStep = nStep * 10;
            }
            sYear += currentYear;
        } else {
            sYear = Integer.toString(currentYear);
        }

        // savedTaskDate is "year-month-day" with a zero-padded 1-based month and day;
        // openPreference passes it to the settings screen.
        savedTaskDate = sYear + "-" + ((currentMonth < 10) ? "0" + currentMonth : currentMonth) + "-" + ((currentDay < 10) ? "0" + currentDay : currentDay);

        Bundle bundle = getIntent().getExtras();
        // whereFrom picks the starting tab: "fromMemo" the memo tab, "fromDaily" and "fromMonthly"
        // the schedule, anything else the stored tab.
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

        // In calendarMode 1 without READ_CALENDAR the error panel replaces the schedule. -2
        // matches neither checkSelfPermission result (0 granted, -1 denied), so the first onResume
        // rechecks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            if (getSharedPreferences("preference", MODE_PRIVATE).getInt("currentCalendar", 0) == 1) {
                showCannotAccessGoogle();
                calendarPermissionState = -2;
            }
        }

        bindViews();
        setupActionBar();

        // The settings row is read without moving, so the cursor must arrive on its first row;
        // with no row none of the launch handling below runs.
        Cursor cursor = SettingDatabase.getInstance(this).getSettings();

        if (cursor.getCount() > 0) {
            viewMode = cursor.getInt(cursor.getColumnIndexOrThrow("taskPosition"));
            if (getIntent().getStringExtra("whereFrom") != null) {
                if (getIntent().getStringExtra("whereFrom").equals("fromDaily")) {
                    // A day-widget launch: both dates become "appWidgetDate", or stay today when
                    // it is absent.
                    monthlyBaseDate.setTimeInMillis(getIntent().getLongExtra("appWidgetDate", monthlyBaseDate.getTimeInMillis()));
                    dailyBaseDate = (Calendar) monthlyBaseDate.clone();

                    currentYear = dailyBaseDate.get(Calendar.YEAR);
                    currentMonth = dailyBaseDate.get(Calendar.MONTH) + 1;
                    currentDay = dailyBaseDate.get(Calendar.DATE);

                    // padYear gives the same padded year as the loop above.
                    savedTaskDate = padYear(currentYear) + "-" + ((currentMonth < 10) ? "0" + currentMonth : currentMonth) + "-" + ((currentDay < 10) ? "0" + currentDay : currentDay);
                } else if (getIntent().getStringExtra("whereFrom").equals("fromMonthly")) {
                    // In mode 0 the selected date becomes the current day; in mode 1 (and the week
                    // view, 2, which opens on the daily date) the widget's current date does. Both
                    // calendars are updated either way.
                    switch (viewMode) {
                        case 0:
                            monthlyBaseDate.setTimeInMillis(getIntent().getLongExtra("appWidgetSelectedDate", monthlyBaseDate.getTimeInMillis()));
                            dailyBaseDate.setTimeInMillis(getIntent().getLongExtra("appWidgetCurrentDate", dailyBaseDate.getTimeInMillis()));

                            currentYear = monthlyBaseDate.get(Calendar.YEAR);
                            currentMonth = monthlyBaseDate.get(Calendar.MONTH) + 1;
                            currentDay = monthlyBaseDate.get(Calendar.DATE);

                            savedTaskDate = padYear(currentYear) + "-" + ((currentMonth < 10) ? "0" + currentMonth : currentMonth) + "-" + ((currentDay < 10) ? "0" + currentDay : currentDay);
                            break;

                        case 1:
                        case 2:
                            monthlyBaseDate.setTimeInMillis(getIntent().getLongExtra("appWidgetSelectedDate", monthlyBaseDate.getTimeInMillis()));
                            dailyBaseDate.setTimeInMillis(getIntent().getLongExtra("appWidgetCurrentDate", dailyBaseDate.getTimeInMillis()));

                            currentYear = dailyBaseDate.get(Calendar.YEAR);
                            currentMonth = dailyBaseDate.get(Calendar.MONTH) + 1;
                            currentDay = dailyBaseDate.get(Calendar.DATE);

                            savedTaskDate = padYear(currentYear) + "-" + ((currentMonth < 10) ? "0" + currentMonth : currentMonth) + "-" + ((currentDay < 10) ? "0" + currentDay : currentDay);
                            break;
                    }
                    Log.d("fromMonthly", savedTaskDate);
                }
            }

            // calendarMode comes from "currentCalendar", default 0.
            calendarMode = getSharedPreferences("preference", MODE_PRIVATE).getInt("currentCalendar", 0);

            handleInitialResult(cursor.getString(cursor.getColumnIndexOrThrow("password")));
        }

        cursor.close();
        // Needs a network; the cut-off check is inside.
        loadHolidayCountries();

        setUpViews();
        initialized = true;

        // Reminder alarms are re-armed at every start.
        new EventAlarmScheduler().rescheduleAlarm(this);
        // CalendarSyncer exists nowhere in the tree; its sync of the device calendars is not written yet:
        //~ if (calendarMode == 1) {
            //~ new CalendarSyncer().sync(this);
        //~ }

        if (getIntent().getStringExtra("whereFrom") != null) {
            // A memo-widget launch selects the tab of "folderId", -1 when absent.
            if (getIntent().getStringExtra("whereFrom").equals("fromMemo")) {
                int position = ((app.folder.FolderPagerAdapter) memoPager.getAdapter()).getFolderPosition(getIntent().getLongExtra("folderId", -1));
                tabLayout.getTabAt(position).select();
            }
        }
    }

    // Same zero padding as the year string built in onCreate.
    private String padYear(int year) {
        // Example: year 45 gets a zero at 100 and at 1000, giving "0045"; years from 1000 come
        // back as they are.
        String padding = "";
        if (year < 1000) {
            for (int x = 10; x <= 1000; x *= 10) {
                if (x - year > 10) {
                    padding += "0";
                }
            }
        }
        return padding + year;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu follows the current tab.
        setMenuForTab(menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("lifecycle", "onDestroy()");
        // The old helpers that released the refresh flags and unbound the views exist nowhere:
        //~ RefreshFlags.release(this);
        //~
        //~ ViewUtils.unbindViews(getWindow().getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the drawer.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Shortcut intents: category 6 carries a "date" of "year-month-day" with a 1-based month;
        // 7 to 10 carry the "id" of an objective, value, memo or anniversary.
        if (intent.getBooleanExtra("shortcut", false)) {
            switch (intent.getIntExtra("category", 0)) {
                case 6:
                    showMainPanel(false);
                    int year, month, day;
                    String date;

                    date = intent.getStringExtra("date");
                    year = Integer.parseInt(date.split("-")[0]);
                    month = Integer.parseInt(date.split("-")[1]);
                    day = Integer.parseInt(date.split("-")[2]);

                    // A view mode other than 0 to 3 parses the date but does not navigate.
                    switch (viewMode) {
                        case 0:
                            currentYear = year;
                            currentMonth = month;
                            // goToMonthPage takes a 0-based month, while currentMonth keeps the
                            // 1-based one.
                            month -= 1;
                            goToMonthPage(year, month, day);
                            break;

                        case 1:
                            moveToDate(year, month, day);
                            month -= 1;
                            // moveToDate has already moved the day list; goToDay repeats it with a
                            // 0-based month.
                            goToDay(year, month, day, intent.getIntExtra("id", -1));
                            break;

                        case 2:
                        case 3:
                            moveToDate(year, month, day);
                            break;
                    }
                    break;

                case 7: // GO to Objective Tab
                    showObjectiveTab();

                    int position;

                    // indexOf gives -1 for an id not in the list, and then nothing is highlighted.
                    position = purposeIds.indexOf(intent.getIntExtra("id", -1));

                    if (position != -1) {
                        PurposeAdapter adapter = (PurposeAdapter) firstListView.getAdapter();
                        adapter.animateItem(position);
                        firstListView.setSelection(position);
                    }
                    break;

                case 8:
                    showValueTab();

                    position = worthIds.indexOf(intent.getIntExtra("id", -1));
                    if (position != -1) {
                        WorthAdapter adapter = (WorthAdapter) listNotes.getAdapter();
                        adapter.animateItem(position);
                        listNotes.setSelection(position);
                    }
                    break;

                case 9:
                    showMemoTab();

                    position = memoIds.indexOf(intent.getIntExtra("id", -1));

                    if (position != -1) {
                        MemoAdapter adapter = (MemoAdapter) memoList.getAdapter();
                        adapter.flagAnimation(position);
                        // Selecting the row above keeps a middle row off the list's top edge:
                        // position 5 in 10 rows selects 4, while the first and last rows select
                        // themselves.
                        if (position < memoList.getCount() - 1 && position != 0)
                            memoList.setSelection(position - 1);
                        else
                            memoList.setSelection(position);
                    }
                    break;

                case 10:
                    showAnniversaryTab();

                    // The anniversary fragment keeps its own id list, and scrollToEvent takes that
                    // list's index.
                    position = getAnniversaryFragment().getIds().indexOf(intent.getIntExtra("id", -1));
                    Log.d("listViewSelection", "" + position);

                    if (position != -1) {
                        this.getAnniversaryFragment().scrollToEvent(position);
                    }
                    break;
            }
        }
        if (intent.getBooleanExtra("openShowCalendarAndColorLayout", false)) {
            // Opens the calendar-settings layout, as the launch path does.
            isRestoring = true;
            showScheduleView();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatch by item id: 4 memo search, 1 delete-all for the current tab, 2 swap view, 3
        // today, 7 calendar settings, 0 memo sort handles, 6 a checkable toggle.
        boolean result = true;
        switch (item.getItemId()) {
            case 4:
                showSearchBar();

                ((app.folder.FolderPagerAdapter) memoPager.getAdapter()).getFragmentAt(memoPager.getCurrentItem()).startSearch();
                break;

            case 1:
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
                        // Only the day list has a delete-all action, run by the day list fragment.
                        if (viewMode == 1) {
                            DayListFragment future = this.getScheduleDailyFragment();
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
                // Today jumps in the unit of the shown view.
                switch (viewMode) {
                    case 0:
                        goToCurrentMonth();
                        break;

                    case 1:
                        clearShortcutAnimation();
                        goToToday();
                        break;

                    case 2:
                        goToCurrentWeek();
                        break;

                    case 3:
                        goToCurrentQuarter();
                        break;
                }
                break;

            case 7:
                showScheduleView();
                break;

            case 0:
                // Turns the memo sort handles on or off; notifyDataSetChanged makes every visible
                // row apply the change.
                isDrawerClosing = !isDrawerClosing;

                MemoAdapter adapter = (MemoAdapter) memoList.getAdapter();
                adapter.notifyDataSetChanged();
                break;

            case 6:
                // The checked state flips and the shown view is redrawn.
                item.setChecked(!item.isChecked());
                item.setOnActionExpandListener(new my.frank.SearchViewExpandListener());

                // The new checked state is stored as 1 or 0 before the pages below are redrawn.
                // setting.db has no column for the shortcut flag and nothing reads one, so it is not
                // stored:
                //~ SettingDatabase.getInstance(this).setShortcutEnabled((item.isChecked() ? 1 : 0));

                switch (viewMode) {
                    case 0:
                        refreshMonthlyPage(true);
                        break;
                    case 1:
                        refreshDailyPage(true);
                        break;
                    case 2:
                        refreshWeeklyPage(true);
                        break;
                    case 3:
                        refreshQuarterlyPage(true);
                        break;
                }
                EventLinePrefs.INSTANCE.setDirty(true);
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

        // Running highlights stop when the activity leaves the screen.
        clearScheduleAnimation();
        clearShortcutAnimation();

        // requestRefresh makes the next bind clear a running memo row animation.
        if (memoList != null && memoList.getAdapter() != null)
            ((MemoAdapter) memoList.getAdapter()).requestRefresh();
    }

    @Override
    public void onRequestPermissionsResult(int nRequestCode, String[] permissions, int[] grantResults){
        // Request code 0 is the calendar permission, request code 1 the storage permission for a
        // backup.
        switch(nRequestCode){
            case 0:
                int nLength = grantResults.length;
                if(nLength > 0){
                    boolean bDenied = false;
                    // Any denied permission counts as a refusal.
                    for(int nStep = 0; nStep < nLength; nStep++){
                        if(grantResults[nStep] == PackageManager.PERMISSION_DENIED){
                            bDenied = true;
                            break;
                        }
                    }
                    if(!bDenied){
                        String URL;
                        // Only ECLAIR_MR1 used the older provider authority; the display-name
                        // column changed from ICE_CREAM_SANDWICH on.
                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1) {
                            URL = "content://com.android.calendar";
                        } else {
                            URL = "content://calendar";
                        }
                        URL += "/calendars";
                        String[] COLS= new String[]{"_id", (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? "calendar_displayName": "displayName"};
                        Cursor cursor = getContentResolver().query(Uri.parse(URL),
                                COLS, "ownerAccount not like '%holiday%'", null, null);

                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            do {
                                SettingDatabase.getInstance(this).insertShowCalendarById(
                                        cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
                            } while (cursor.moveToNext());
                            calendarMode = 1;
                            SharedPreferences.Editor editor = getSharedPreferences("preference", MODE_PRIVATE).edit();
                            editor.putInt("currentCalendar", 1);
                            editor.commit();
                        }
                        if(cursor != null) cursor.close();
                    } else {
                        // A refusal stores mode 0.
                        SharedPreferences.Editor editor = getSharedPreferences("preference", MODE_PRIVATE).edit();
                        editor.putInt("currentCalendar", 0);
                        editor.commit();
                    }
                    Cursor cursor = SettingDatabase.getInstance(this).getSettings();
                    // A missing settings row counts as no password.
                    String password = cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndexOrThrow("password")) : "";
                    cursor.close();

                    handleSearch(password);
                }
                break;
            case 1:
                // Only flags the grant; onResume opens the backup dialog.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    isBackupRunning = true;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("sdfsdf", "onResume() oldCalendarPermission:" + calendarPermissionState);

        // Runs in calendarMode 1 when the calendar permission differs from the recorded state.
        // Example: onCreate recorded -2, the user grants access in the settings page and returns;
        // the check gives 0, the error panel hides, the view refreshes and 0 is recorded, so later
        // resumes skip this block.
        if(calendarPermissionState != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                && getSharedPreferences("preference", MODE_PRIVATE).getInt("currentCalendar", 0) == 1){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                showCannotAccessGoogle();
            } else {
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
                    case 2:
                        refreshWeeklyPage(true);
                        break;
                    case 3:
                        refreshQuarterlyPage(true);
                        break;
                }
                if (currentTab == 0)
                    showMainPanel(false);
            }
            EventLinePrefs.INSTANCE.setDirty(true);
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            // The storage explanation is still open though the permission has meanwhile been
            // granted: it closes without its exit animation and the backup dialog opens.
            if(colorTheme != null && colorTheme.getDialog() != null && colorTheme.getDialog().isShowing()) {
                colorTheme.getDialog().getWindow().setWindowAnimations(0);
                colorTheme.getDialog().dismiss();
                showBackupDialog();
            }
        }

        if(!getSharedPreferences("preference", MODE_PRIVATE).getBoolean("lockDrawerSlideToOpen", false)){
            // 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED; the lock is lifted when the preference no
            // longer asks for it.
            if(drawerLayout.getDrawerLockMode(Gravity.LEFT) == 1){
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }

        // Set by onRequestPermissionsResult after a storage grant.
        if(isBackupRunning){
            isBackupRunning = false;
            showBackupDialog();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so the lists still scroll and handle the touch themselves.
        switch (v.getId()) {
            case R.id.listViewObjective:
            case R.id.ListViewWorth:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    clearShortcutAnimation();
                return false;
            default:
                return false;
        }
    }

    public void refreshViewPager() {
        // Rebinds the memo folder pages.
        memoPager.getAdapter().notifyDataSetChanged();
        EventLinePrefs.INSTANCE.setDirty(true);
    }

    /**
     * Copies the day pager index into its right and left copies.
     */
    public void savePagerPosition() {
        dailyRightPage = dailyHeightLimit;
        dailyLeftPage = dailyHeightLimit;
    }

    /**
     * Copies the month pager index into its two copies.
     */
    public void saveMonthlyPosition() {
        monthlyRightPage = centerPageIndex;
        memoHeightLimit = centerPageIndex;
    }

    /**
     * Today with a 0-based month; -1 means no item.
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

    void goToCurrentWeek() {
        Calendar today = Calendar.getInstance();
        goToWeek(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    void goToCurrentQuarter() {
        Calendar today = Calendar.getInstance();
        goToQuarter(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * month is 0-based. The week view goes to the shared date of the view model (the date the
     * week and day views show), so that date is set to the day first; the page change then
     * syncs the daily base date.
     */
    void goToWeek(int year, int month, int day) {
        getScheduleViewModel().getToday().set(year, month, day);
        weeklyFragment.goToCurrentDate2();
        updateMenuForDate(toolbar.getMenu(), year, month, day);
    }

    /**
     * month is 0-based. The year view scrolls to the year, half or quarter (by its quarterMode)
     * holding the day.
     */
    void goToQuarter(int year, int month, int day) {
        quarterlyFragment.scrollToYear(year, PeriodsKt.getPeriodMonths(month, quarterlyFragment.getQuarterMode()), false);
        updateMenuForDate(toolbar.getMenu(), year, month, day);
    }

    /**
     * The first day of the period the year view shows; today while its pages are not set up.
     */
    Calendar getQuarterlyDate() {
        Calendar calendar = quarterlyFragment != null && quarterlyFragment.getBindingOrNull() != null ? quarterlyFragment.getCurrentCalendar() : null;
        return calendar != null ? calendar : Calendar.getInstance();
    }

    DayListFragment getScheduleDailyFragment() {
        return dayListFragment;
    }

    protected void bindAdPlatforms() {
        // Registers a view class name for each platform key with AdlibConfig.
        AdlibConfig.getInstance().bindPlatform("ADAM", "my.ads.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "my.ads.SubAdlibAdViewAdmob");
    }

    public androidx.recyclerview.widget.RecyclerView getAnniversaryList() {
        // Reads the binding directly, so it is only usable once the anniversary fragment has its
        // view.
        return this.getAnniversaryFragment().getBindingOrNull().recyclerView;
    }

    public void onTabChanged() {
        // Clears allowTabSwitch, then refreshes the schedule view and reloads the memos.
        allowTabSwitch = false;
        Log.d("currentTab", "currentTab: " + currentTab);
        refreshCurrentView();
    }

    public void clearShortcutAnimation() {
        // animatingView is the row last given a highlight by the objective or value adapters, or
        // one set through setViewListViewShortcutAnimating.
        if (animatingView != null)
            if (animatingView.getAnimation() != null)
                animatingView.clearAnimation();
    }

	// ---- members the hosted views and the newer callers use ----

	/** Set while a sub-activity or picker opened from here is on its way. */
	boolean isNavigatingInternally = false;
	/** Set after a refresh that also needs the pages reloaded. */
	boolean reloadRequested = false;
	/** The date picked in the year-month picker; the month is 1-based. */
	int selectedYear, selectedMonth, selectedDay;

	/**
	 * Set while the drawer is dragged or settling, so the hosted views leave touches to the
	 * drawer; cleared once it is idle.
	 */
	public boolean drawerOpenPending = false;

	/** Page index of the month view -> whether that page is loading; the month pages post it. */
	public final MutableLiveData<SparseBooleanArray> lifecycleStore = new MutableLiveData<>();

	private ScheduleEditViewModel scheduleViewModel;

	/**
	 * The view model the hosted views share: the shown date (getToday), the date filter and the
	 * schedule updates they reload on. It lives in this activity's store and is made by
	 * ScheduleViewModelFactory.
	 */
	public ScheduleEditViewModel getScheduleViewModel() {
		// Created on first use in this activity's store, so all hosted fragments get the same
		// instance.
		if (scheduleViewModel == null) {
			scheduleViewModel = new ViewModelProvider(new ViewModelStoreSupplier(this).invoke(),
					ScheduleViewModelFactorySupplier.INSTANCE.invoke(),
					new CreationExtrasSupplier(null, this).invoke()).get(ScheduleEditViewModel.class);
		}
		return scheduleViewModel;
	}

	/**
	 * Asks for a runtime permission for the hosted views (the day list's guest rows ask for the
	 * contacts); a grant reloads their events.
	 */
	public final ActivityResultLauncher<String> pickerLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), granted -> {
				// A denial changes nothing.
				if (granted) {
					updateSchedule();
				}
			});

	/** Opens the app's settings page for a denied permission; coming back reloads the events. */
	public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> updateSchedule());

	/** Makes the hosted views reload their events. */
	public void updateSchedule() {
		getScheduleViewModel().updateSchedule(new ScheduleUpdateBy());
	}

	/** Makes the hosted views reload their events, telling them what changed (a checked event's date). */
	public void updateScheduleBy(ScheduleUpdateBy scheduleUpdateBy) {
		getScheduleViewModel().updateSchedule(scheduleUpdateBy);
	}

	/**
	 * The month view reports the first day of each month it shows (or the date it opened on). It
	 * becomes the monthly base date at the centre page, and in the monthly view the toolbar
	 * follows it, as the month pager's page change did.
	 */
	public void onDateSelected(Calendar calendar) {
		// The centre index goes back to 10000 so monthlyBaseDate alone is the shown month.
		monthlyBaseDate = (Calendar) calendar.clone();
		centerPageIndex = 10000;
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		// The toolbar follows only in the month view; other modes keep their own title.
		if (viewMode == 0 && toolbar != null) {
			updateMenuForDate(toolbar.getMenu(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		}
	}

	/**
	 * The week or day view moved to another date: the view model's date becomes the daily base
	 * date at the centre page, and in the day and week views the toolbar follows it.
	 */
	public void syncCurrentDate() {
		// Same centring for the day pager: dailyHeightLimit 10000 makes dailyBaseDate the shown
		// day.
		Calendar calendar = getScheduleViewModel().getToday();
		dailyBaseDate = (Calendar) calendar.clone();
		dailyHeightLimit = 10000;
		if ((viewMode == 1 || viewMode == 2) && toolbar != null) {
			updateMenuForDate(toolbar.getMenu(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	/** The quarter view moved: in the year view the toolbar follows the period it shows. */
	public void syncQuarterlyView() {
		if (viewMode == 3 && toolbar != null) {
			Calendar calendar = getQuarterlyDate();
			updateMenuForDate(toolbar.getMenu(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Shows the given day (month 1-based): the monthly view moves to its month with the day
	 * selected, the week view to its week, the year view to its period, the day list to the day.
	 */
	public void moveToDate(int year, int month, int day) {
		// Mode 1 and any value outside 0 to 3 go to the day list.
		if (viewMode == 0) {
			goToMonthPage(year, month - 1, day);
		} else if (viewMode == 2) {
			goToWeek(year, month - 1, day);
		} else if (viewMode == 3) {
			goToQuarter(year, month - 1, day);
		} else {
			goToDay(year, month - 1, day, -1);
		}
	}

	/** A tap on an event of the week view opens that day's schedule dialog. */
	public void openSchedule(Calendar date, Integer eventId, Long begin) {
		// Calendar.MONTH is 0-based and openScheduleDialog takes a 1-based month, hence the + 1.
		openScheduleDialog(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
	}

	/** The day list's add button: the add button's action, on that day. */
	public void openAddTask(Calendar date) {
		goToDate(date);
		// Runs as if the add button were tapped; in the day list it reads dailyBaseDate, just set
		// to the given day.
		onClick(addButton);
	}

	/**
	 * A search hit's shortcut: shows the item in its tab, as the shortcut intents do. category is
	 * the search category (2 objectives, 3 values, 4 memos, 5 anniversaries), which is the
	 * shortcut category less 5.
	 */
	public void openItem(int category, int id) {
		// Example: a memo hit, search category 4, becomes shortcut category 9 and opens the memo
		// tab at that memo.
		onNewIntent(new Intent().putExtra("shortcut", true).putExtra("category", category + 5).putExtra("id", id));
	}

	/** Set after an item of a list tab was deleted. */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Set after an item of a list tab was deleted, so the pages are reloaded. */
	public void setNeedsRefresh(boolean needsRefresh) {
		reloadRequested = needsRefresh;
	}

    TextView mainLabel;

    /**
     * Memo list adapter. Row state is held in the activity's arrays, index for index with items
     * and memoIds.
     */
    public class MemoAdapter extends ArrayAdapter<Object> {
        /**
         * Each row keeps references to its child views in a MemoViewHolder,
         * so the row layout is inflated only once and then reused.
         */

        private ArrayList<Memo> items;
        /**
         * Colours chosen by setupTheme for normal text, checked rows and the date line.
         */
        int textColor, checkedColor, dateColor;
        Drawable dotsIcon, editIcon, deleteIcon;
        /**
         * Set by requestRefresh and cleared by the first bind that finds a row animation to clear.
         */
        private boolean refreshPending = false;
        /**
         * Set when a row highlight starts.
         */
        public boolean animating = false;

        public MemoAdapter(Context context, int resourceId, ArrayList objects) {
            super(context, resourceId, objects);
            // Keeps the same list the array adapter shows, so swap changes what is displayed.
            items = objects;
            setupTheme();
        }

        /**
         * Theme 2 gets dark text and a dim sort icon, themes 0 and 1 light text on dark; other
         * values leave the colours unset. The edit and delete icons use accentColor in every
         * theme.
         */
        private void setupTheme() {
            int theme = getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1);
            switch (theme) {
                case 2:
                    textColor = Color.parseColor("#343434");
                    checkedColor = Color.parseColor("#a0a0a0");
                    dateColor = Color.parseColor("#6c6c6c");
                    dotsIcon = resources.getDrawable(R.drawable.dots_menu);
                    dotsIcon.setBounds(0, 0, dotsIcon.getIntrinsicWidth(), dotsIcon.getIntrinsicHeight());
                    dotsIcon.setColorFilter(Color.parseColor("#60333333"), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 0:
                case 1:
                    textColor = Color.parseColor("#dddddd");
                    checkedColor = Color.parseColor("#5c5c5c");
                    dateColor = Color.parseColor("#8e8e8e");
                    dotsIcon = resources.getDrawable(R.drawable.dots_menu);
                    dotsIcon.setBounds(0, 0, dotsIcon.getIntrinsicWidth(), dotsIcon.getIntrinsicHeight());
                    dotsIcon.setColorFilter(Color.parseColor("#f0f0f0"), PorterDuff.Mode.SRC_ATOP);
                    break;
                default:
                    break;
            }

            editIcon = resources.getDrawable(R.drawable.edit);
            editIcon.setBounds(0, 0, editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
            editIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);
            deleteIcon = resources.getDrawable(R.drawable.delete);
            deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
            deleteIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);
        }

        public void requestRefresh() {
            // Only one refresh is queued until a bind consumes it.
            if (!refreshPending) {
                refreshPending = true;
                this.notifyDataSetChanged();
            }
        }

        /**
         * 0 becomes 1, and 1 or 2 becomes 0, so a tap opens a collapsed row and collapses an open
         * one.
         */
        public void toggleState(int position) {
            switch (eventCounts[position]) {
                case 0:
                    eventCounts[position] = 1;
                    break;
                case 1:
                    eventCounts[position] = 0;
                    break;
                case 2:
                    eventCounts[position] = 0;
                    break;
                default:
                    break;
            }

            this.notifyDataSetChanged();
        }

        /**
         * Swaps two rows' contents with their expand and checked states. memoIds is not swapped:
         * each id keeps its slot, and saveRange later writes the moved contents under the ids in
         * that range, which is how the new order is stored.
         */
        public void swap(int first, int second) {
            Memo temp = items.get(first);
            items.set(first, items.get(second));
            items.set(second, temp);

            int temp2 = eventCounts[first];
            eventCounts[first] = eventCounts[second];
            eventCounts[second] = temp2;

            boolean temp3 = checkedMemos[first];
            checkedMemos[first] = checkedMemos[second];
            checkedMemos[second] = temp3;

            this.notifyDataSetChanged();
        }

        public void flagAnimation(int position) {
            dayRefreshFlags[position] = true;
            this.notifyDataSetChanged();
        }

        /**
         * Writes rows first to second, in either order, back to the database by slot; example:
         * after dragging row 4 to row 1, rows 1 to 4 are written again. The no-title string shown
         * for an empty memo is turned back into "" first. The cursor only gates the writes on
         * there being any memo.
         */
        public void saveRange(int first, int second) {
            Cursor cursor = CalendarDatabase.Companion.getInstance(Frank.this).fetchMemoByFolderState(null, null, true);
            if (cursor.getCount() > 0) {
                int lowerIndex, upperIndex;
                if (first < second) {
                    lowerIndex = first;
                    upperIndex = second;
                } else {
                    lowerIndex = second;
                    upperIndex = first;
                }

                cursor.moveToPosition(lowerIndex);
                for (int i = lowerIndex; i <= upperIndex; i++) {
                    String to;
                    if (items.get(i).title.equals(resources.getString(R.string.no_title_with_parentheses)))
                        to = "";
                    else
                        to = items.get(i).title;
                    CalendarDatabase.Companion.getInstance(Frank.this).updateMemo(memoIds.get(i),
                            to, items.get(i).date, items.get(i).time, checkedMemos[i]);
                }

                EventLinePrefs.INSTANCE.setDirty(true);
            }
            cursor.close();
        }

        /**
         * Binds a memo row from a reused or newly inflated view; every listener is set again on
         * each bind, because a reused view may have belonged to another position.
         */
        @Override
        public View getView(final int position, View memoLayout, ViewGroup parent) {
            final MemoViewHolder holder;
            final MemoViewHolder boundHolder;

            if (memoLayout == null) {
                memoLayout = getLayoutInflater().inflate(R.layout.listview_memo, null);
                holder = new MemoViewHolder();
                holder.contents = (TextView) memoLayout.findViewById(R.id.TextViewListViewMemoContents);
                holder.expandedContents = (TextView) memoLayout.findViewById(R.id.TextViewExpendedContents);
                holder.dateView = (TextView) memoLayout.findViewById(R.id.TextViewListViewMemoDate);
                holder.checkBox = (CheckBox) memoLayout.findViewById(R.id.CheckBox);
                holder.buttonsLayout = (LinearLayout) memoLayout.findViewById(R.id.LinearLayoutButtons);
                holder.rootLayout = (LinearLayout) memoLayout.findViewById(R.id.linearLayoutRoot);
                holder.editButton = (Button) memoLayout.findViewById(R.id.buttonEdit);
                holder.deleteButton = (Button) memoLayout.findViewById(R.id.buttonDelete);
                holder.sortIcon = (ImageView) memoLayout.findViewById(R.id.ImageViewSort);
                memoLayout.setTag(holder);
            } else {
                holder = (MemoViewHolder) memoLayout.getTag();
            }

            final Memo memo;
            memo = items.get(position);

            if (memo != null) {
                holder.contents.setSelected(true);
                // An empty title is replaced in the model itself, so later binds and saveRange see
                // the no-title string.
                if (memo.title == null || memo.title.equals(""))
                    memo.title = resources.getString(R.string.no_title_with_parentheses);
                holder.contents.setText(memo.title);

                holder.expandedContents.setText(memo.title);
                holder.dateView.setText(activityHelper.formatDateString(memo.date)
                        + " " + activityHelper.formatTimeString(memo.time));

                holder.editButton.setText(resources.getString(R.string.edit));
                holder.deleteButton.setText(resources.getString(R.string.delete));
                holder.sortIcon.setImageDrawable(dotsIcon);
                holder.editButton.setCompoundDrawables(editIcon, null, null, null);
                holder.deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
                holder.editButton.setTextColor(themeColors.accentColor);
                holder.deleteButton.setTextColor(themeColors.accentColor);

                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // notifyDataSetChanged before leaving redraws the list.
                        notifyDataSetChanged();
                        Intent intent = new Intent(Frank.this, my.frank.memo.view.AddMemo2.class);
                        intent.putExtra("addOrModify", "modify");
                        intent.putExtra("memoId", memoIds.get(position));
                        isNavigatingInternally = true;
                        startActivityForResult(intent, 5);
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyDataSetChanged();
                        int count = 0;
                        // Same rule as the options dialog: both choices only when this memo is
                        // checked and another one is too.
                        for (int i = 0; i < checkedMemos.length; i++) {
                            if (checkedMemos[i])
                                count++;
                        }

                        if (checkedMemos[position] && count > 1) {
                            new AlertDialog.Builder(Frank.this)
                                    .setTitle(resources.getString(R.string.delete_memo))
                                    .setSingleChoiceItems(new String[]{resources.getString(R.string.delete_this_memo_only),
                                                    resources.getString(R.string.delete_all_checked_memos)},
                                            0, null)
                                    .setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 0) {
                                                CalendarDatabase.Companion.getInstance(Frank.this).deleteMemo(memoIds.get(position));
                                                Toast.makeText(Frank.this,
                                                        resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_SHORT).show();
                                                loadMemos(true);
                                            } else if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1) {
                                                CalendarDatabase.Companion.getInstance(Frank.this).deleteCheckedMemos();
                                                Toast.makeText(Frank.this,
                                                        resources.getString(R.string.all_checked_memos_have_been_deleted),
                                                        Toast.LENGTH_SHORT).show();
                                                loadMemos(true);
                                            }
                                        }
                                    }).setNegativeButton(resources.getString(R.string.cancel), null).show();
                        } else {
                            new AlertDialog.Builder(Frank.this)
                                    .setTitle(resources.getString(R.string.delete_confirmation))
                                    .setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CalendarDatabase.Companion.getInstance(Frank.this).deleteMemo(memoIds.get(position));
                                            Toast.makeText(Frank.this, resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_SHORT).show();
                                            loadMemos(true);
                                        }
                                    }).setNegativeButton(resources.getString(R.string.no), null).show();
                        }
                    }
                });

                boundHolder = holder;
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database is updated first, then checkedMemos, then the colours
                        // animate toward the new state.
                        Cursor cursor = CalendarDatabase.Companion.getInstance(Frank.this).getMemoById(memoIds.get(position));
                        if (cursor.getCount() > 0)
                            CalendarDatabase.Companion.getInstance(Frank.this).updateMemoChecked(
                                    cursor.getInt(cursor.getColumnIndexOrThrow("id")), boundHolder.checkBox.isChecked());
                        cursor.close();

                        checkedMemos[position] = boundHolder.checkBox.isChecked();

                        // Only the visible text view animates; the hidden one is set at once so
                        // both agree when the row toggles.
                        if (checkedMemos[position]) {
                            if (boundHolder.contents.getVisibility() == View.VISIBLE) {
                                colorAnimator.animateTextColor(boundHolder.contents, textColor, checkedColor);
                                boundHolder.expandedContents.setTextColor(checkedColor);
                            } else {
                                colorAnimator.animateTextColor(boundHolder.expandedContents, textColor, checkedColor);
                                boundHolder.contents.setTextColor(checkedColor);
                            }
                            colorAnimator.animateTextColor(boundHolder.dateView, dateColor, checkedColor);
                        } else {
                            if (boundHolder.contents.getVisibility() == View.VISIBLE) {
                                colorAnimator.animateTextColor(boundHolder.contents, checkedColor, textColor);
                                boundHolder.expandedContents.setTextColor(textColor);
                            } else {
                                colorAnimator.animateTextColor(boundHolder.expandedContents, checkedColor, textColor);
                                boundHolder.contents.setTextColor(textColor);
                            }
                            colorAnimator.animateTextColor(boundHolder.dateView, checkedColor, dateColor);
                        }
                        // The folder menu is rebuilt either way; when the selection no longer
                        // counts as multiple, the sort handles are switched off first.
                        if (hasMultipleSelection()) {
                            setupFolderMenu(toolbar.getMenu());
                        } else {
                            if (isDrawerClosing) {
                                isDrawerClosing = false;
                                // only the rows currently on screen exist as child views
                                for (int i = 0; i < memoList.getChildCount(); i++)
                                    ((ImageView) memoList.getChildAt(i).findViewById(R.id.ImageViewSort)).setVisibility(View.GONE);
                            }
                            setupFolderMenu(toolbar.getMenu());
                        }
                        EventLinePrefs.INSTANCE.setDirty(true);
                    }
                });
                // setChecked does not fire the click listener, so restoring the state here writes
                // nothing.
                holder.checkBox.setChecked(checkedMemos[position]);

                if (isDrawerClosing)
                    holder.sortIcon.setVisibility(View.VISIBLE);
                else
                    holder.sortIcon.setVisibility(View.GONE);

                if (checkedMemos[position]) {
                    holder.contents.setTextColor(checkedColor);
                    holder.expandedContents.setTextColor(checkedColor);
                    holder.dateView.setTextColor(checkedColor);
                } else {
                    holder.contents.setTextColor(textColor);
                    holder.expandedContents.setTextColor(textColor);
                    holder.dateView.setTextColor(dateColor);
                }

                // Case 2 falls through to default, which changes nothing more.
                switch (eventCounts[position]) {
                    case 0:
                        holder.contents.setVisibility(View.VISIBLE);
                        holder.expandedContents.setVisibility(View.GONE);
                        holder.buttonsLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.contents.setVisibility(View.GONE);
                        holder.expandedContents.setVisibility(View.VISIBLE);
                        holder.buttonsLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.contents.setVisibility(View.VISIBLE);
                        holder.expandedContents.setVisibility(View.GONE);
                        holder.buttonsLayout.setVisibility(View.GONE);
                    default:
                        break;
                }

                // A pending refresh clears the first running row animation it meets.
                if (holder.rootLayout != null && holder.rootLayout.getAnimation() != null) {
                    if (refreshPending) {
                        refreshPending = false;
                        holder.rootLayout.clearAnimation();
                    }
                }

                // The highlight fades to 10 percent and back: 850 ms per pass, three reverse
                // repeats, four passes or 3.4 seconds in all.
                if (dayRefreshFlags[position]) {
                    dayRefreshFlags[position] = false;
                    animating = true;
                    AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
                    animation.setDuration(850);
                    animation.setRepeatCount(3);
                    animation.setRepeatMode(Animation.REVERSE);
                    if (holder.rootLayout != null)
                        holder.rootLayout.startAnimation(animation);
                } else if (holder.rootLayout != null && holder.rootLayout.getAnimation() != null) {
                }
            }
            return memoLayout;
        }

        /**
         * View references of a row, kept in its tag so findViewById runs only at inflation.
         */
        public class MemoViewHolder {
            TextView contents;
            TextView expandedContents;
            TextView dateView;
            CheckBox checkBox;
            LinearLayout buttonsLayout;
            LinearLayout rootLayout;
            Button editButton, deleteButton;
            ImageView sortIcon;
        }
    }


	// Request codes
	private static final int ADD_PURPOSE = 4, ADD_WORTH = 3;

	// Text View
	TextView purposeEmptyLabel, worthEmptyLabel;

	/**
	 * Objective list adapter; row state lives in checkedObjectives, monthLoadedFlags and
	 * doneFlags, index for index with purposeIds.
	 */
	public class PurposeAdapter extends ArrayAdapter<Object> {
		int contentColor, checkedColor, dateColor, backgroundColor;
		Drawable editIcon, deleteIcon;

		public boolean animating = false;

		private ArrayList<Purpose> items;

		public PurposeAdapter(Context context, int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;

			applyTheme();
		}

		/**
		 * Theme 2 gets the light set; every other value, 0 and 1 included, gets the dark set.
		 */
		private void applyTheme() {
			switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)) {
				default:
					contentColor = Color.parseColor("#dddddd");
					checkedColor = Color.parseColor("#5c5c5c");
					dateColor = Color.parseColor("#8e8e8e");
					backgroundColor = Color.parseColor("#303030");
					break;

				case 2:
					contentColor = Color.parseColor("#343434");
					checkedColor = Color.parseColor("#a0a0a0");
					dateColor = Color.parseColor("#6c6c6c");
					backgroundColor = Color.parseColor("#ffffff");
					break;
			}

			editIcon = resources.getDrawable(R.drawable.edit);
			editIcon.setBounds(0, 0, editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
			editIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);

			deleteIcon = resources.getDrawable(R.drawable.delete);
			deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
			deleteIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);
		}

		/**
		 * Marks a row to blink on its next bind; onNewIntent uses it for objective shortcuts.
		 */
		public void animateItem(int position) {
			doneFlags[position] = true;
			notifyDataSetChanged();
		}

		/**
		 * Binds an objective row; the rank's colour comes from the formatter by the rank text.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			final PurposeViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = getLayoutInflater();
				view = vi.inflate(R.layout.listview_purpose, null);

				holder = new PurposeViewHolder();
				holder.rankView = (TextView) view.findViewById(R.id.TextViewListViewPurposeRank);
				holder.contentsView = (TextView) view.findViewById(R.id.TextViewListViewPurposeContents);
				holder.dateView = (TextView) view.findViewById(R.id.TextViewListViewPurposeDate);
				holder.checkBox = (CheckBox) view.findViewById(R.id.CheckBoxListViewPurpose);
				holder.rootLayout = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
				holder.buttonsLayout = (LinearLayout) view.findViewById(R.id.LinearLayoutButtons);
				holder.editButton = (Button) view.findViewById(R.id.buttonEdit);
				holder.deleteButton = (Button) view.findViewById(R.id.buttonDelete);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (PurposeViewHolder) convertView.getTag();
			}
			final Purpose purpose = items.get(position);
			if (purpose != null) {
				holder.rootLayout.setBackgroundColor(backgroundColor);

				if (purpose.title == null || purpose.title.equals("")) {
					purpose.title = resources.getString(R.string.no_title_with_parentheses);
				}

				holder.rankView.setText(purpose.rank);
				holder.contentsView.setText(purpose.title);
				holder.dateView.setText(activityHelper.formatDateString(purpose.date));
				holder.editButton.setText(resources.getString(R.string.edit));
				holder.deleteButton.setText(resources.getString(R.string.delete));
				holder.editButton.setCompoundDrawables(editIcon, null, null, null);
				holder.deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
				holder.editButton.setTextColor(themeColors.accentColor);
				holder.deleteButton.setTextColor(themeColors.accentColor);

				final PurposeViewHolder clicked = holder;
				// A row tap slides its button bar open or shut at the configured speed and flips
				// monthLoadedFlags for that row.
				holder.rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (monthLoadedFlags[position])
							new AnimationHelper().animateCollapse(clicked.buttonsLayout, 1, BaseCalendarActivity.Companion.getAnimationSpeedFor(Frank.this), null);
						else
							new AnimationHelper().animateExpand(clicked.buttonsLayout, 1, BaseCalendarActivity.Companion.getAnimationSpeedFor(Frank.this), null);

						monthLoadedFlags[position] = !monthLoadedFlags[position];
					}
				});

				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(Frank.this, AddObjectiveMaterial.class);
						i.putExtra("addOrModify", "modify");
						i.putExtra("purposeId", purposeIds.get(position));
						isNavigatingInternally = true;
						startActivityForResult(i, ADD_PURPOSE);
					}
				});

				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both choices are offered only when this objective is checked and at
						// least one other is.
						int howManySelected = 0;
						for (int i = 0; i < checkedObjectives.length; i++)
							if (checkedObjectives[i])
								howManySelected++;
						if (checkedObjectives[position] && howManySelected > 1) {
							new AlertDialog.Builder(Frank.this).setTitle(resources.getString(R.string.delete_objective)).setSingleChoiceItems(new String[]{resources.getString(R.string.delete_this_objective_only), resources.getString(R.string.delete_all_checked_objectives)}, 0, null).setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 0) {
										CalendarDatabase.Companion.getInstance(Frank.this).deletePurpose(purposeIds.get(position));
										Toast.makeText(Frank.this, resources.getString(R.string.objective_has_been_deleted), Toast.LENGTH_LONG).show();
										loadPurposeList();
									} else if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1) {
										Cursor cursor = CalendarDatabase.Companion.getInstance(Frank.this).queryCheckedPurposes(1);
										if (cursor.getCount() > 0) {
											do {
												CalendarDatabase.Companion.getInstance(Frank.this).deletePurpose(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
											} while (cursor.moveToNext());
										}
										cursor.close();
										Toast.makeText(Frank.this, resources.getString(R.string.all_checked_objectives_have_been_deleted), Toast.LENGTH_SHORT).show();
										loadPurposeList();
									}
								}
							}).setNegativeButton(resources.getString(R.string.cancel), null).show();
						} else {
							new AlertDialog.Builder(Frank.this).setTitle(resources.getString(R.string.delete_confirmation)).setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									CalendarDatabase.Companion.getInstance(Frank.this).deletePurpose(purposeIds.get(position));
									Toast.makeText(Frank.this, resources.getString(R.string.objective_has_been_deleted), Toast.LENGTH_LONG).show();
									loadPurposeList();
								}
							}).setNegativeButton(resources.getString(R.string.no), null).show();
						}

						// The shortcut highlight stops whichever dialog opens.
						clearShortcutAnimation();
					}
				});

				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Writes the new checked state, mirrors it in checkedObjectives and
						// animates the colours; unchecking returns the rank to its priority
						// colour.
						Cursor cursor = CalendarDatabase.Companion.getInstance(Frank.this).getPurposeById(purposeIds.get(position));
						if (cursor.getCount() > 0) {
							CalendarDatabase.Companion.getInstance(Frank.this).updatePurposeChecked(cursor.getInt(cursor.getColumnIndexOrThrow("id")), clicked.checkBox.isChecked());
						}
						cursor.close();

						checkedObjectives[position] = clicked.checkBox.isChecked();

						if (checkedObjectives[position]) {
							colorAnimator.animateTextColor(clicked.rankView, activityHelper.priorityColor(clicked.rankView.getText().toString()), checkedColor);
							colorAnimator.animateTextColor(clicked.contentsView, contentColor, checkedColor);
							colorAnimator.animateTextColor(clicked.dateView, dateColor, checkedColor);
						} else {
							colorAnimator.animateTextColor(clicked.rankView, checkedColor, activityHelper.priorityColor(clicked.rankView.getText().toString()));
							colorAnimator.animateTextColor(clicked.contentsView, checkedColor, contentColor);
							colorAnimator.animateTextColor(clicked.dateView, checkedColor, dateColor);
						}

						clearShortcutAnimation();
					}
				});

				// Restored without the click listener firing.
				holder.checkBox.setChecked(checkedObjectives[position]);
				if (checkedObjectives[position]) {
					holder.rankView.setTextColor(checkedColor);
					holder.contentsView.setTextColor(checkedColor);
					holder.dateView.setTextColor(checkedColor);
				} else {
					activityHelper.setRankTextColor(holder.rankView);
					holder.contentsView.setTextColor(contentColor);
					holder.dateView.setTextColor(dateColor);
				}

				if (monthLoadedFlags[position]) {
					holder.buttonsLayout.setVisibility(View.VISIBLE);
				} else {
					holder.buttonsLayout.setVisibility(View.GONE);
				}

				// Same 3.4 second blink as the memo rows; the listener clears the flag at the end.
				if (doneFlags[position]) {
					Log.d("whatcount", "need to animate " + holder.contentsView.getText().toString() + " pos: " + position);
					AlphaAnimation alpha = new AlphaAnimation(1, 0.1f);
					Animation.AnimationListener al = new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							Log.d("whatcount", "animate ended");
							doneFlags[position] = false;
							animating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							Log.d("whatcount", "animate starting");
							animating = true;
						}
					};
					alpha.setDuration(850);
					alpha.setRepeatCount(3);
					alpha.setRepeatMode(Animation.REVERSE);
					alpha.setAnimationListener(al);

					// animating keeps a second blink from starting while one runs; animatingView
					// lets clearShortcutAnimation stop it.
					if (holder.rootLayout != null && animating == false) {
						holder.rootLayout.startAnimation(alpha);
						animatingView = holder.rootLayout;
						Log.d("animationinwf", "here " + holder.contentsView.getText().toString());
					}
				}

			}
			return view;
		}

		public class PurposeViewHolder {
			TextView rankView, contentsView, dateView;
			CheckBox checkBox;
			LinearLayout rootLayout, buttonsLayout;
			Button editButton, deleteButton;
		}
	}

	/**
	 * Value list adapter; with no check box its row state is only the expand flag and the
	 * highlight flag.
	 */
	public class WorthAdapter extends ArrayAdapter<Object> {
		int contentColor, dateColor, backgroundColor;
		Drawable editIcon, deleteIcon;

		public boolean animating = false;

		private ArrayList<StringPair> items;

		public WorthAdapter(Context context, int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;

			applyTheme();
		}

		/**
		 * Themes 0 and 1 get the dark colours and 2 the light ones; other values leave them at 0.
		 */
		private void applyTheme() {
			switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)) {
				case 2:
					contentColor = Color.parseColor("#343434");
					dateColor = Color.parseColor("#6c6c6c");
					backgroundColor = Color.parseColor("#ffffff");
					break;

				case 0:
				case 1:
					contentColor = Color.parseColor("#dddddd");
					dateColor = Color.parseColor("#8e8e8e");
					backgroundColor = Color.parseColor("#303030");
					break;

				default:
					break;
			}

			editIcon = resources.getDrawable(R.drawable.edit);
			editIcon.setBounds(0, 0, editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
			editIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);

			deleteIcon = resources.getDrawable(R.drawable.delete);
			deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
			deleteIcon.setColorFilter(themeColors.accentColor, PorterDuff.Mode.SRC_ATOP);
		}

		/**
		 * Marks a row to blink on its next bind; onNewIntent uses it for value shortcuts.
		 */
		public void animateItem(int position) {
			removeFlags[position] = true;
			notifyDataSetChanged();
		}

		/**
		 * Binds a value row: text with the no-title fallback, the preformatted date, and expand,
		 * edit and delete handling as for objective rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			final WorthViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = getLayoutInflater();
				view = vi.inflate(R.layout.listview_worth, null);

				holder = new WorthViewHolder();
				holder.contentView = (TextView) view.findViewById(R.id.TextViewListViewWorthContent);
				holder.dateView = (TextView) view.findViewById(R.id.TextViewListViewWorthDate);
				holder.buttonsLayout = (LinearLayout) view.findViewById(R.id.LinearLayoutButtons);
				holder.rootLayout = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
				holder.editButton = (Button) view.findViewById(R.id.buttonEdit);
				holder.deleteButton = (Button) view.findViewById(R.id.buttonDelete);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (WorthViewHolder) convertView.getTag();
			}
			final StringPair pair = items.get(position);

			if (pair != null) {
				holder.rootLayout.setBackgroundColor(backgroundColor);
				holder.contentView.setTextColor(contentColor);
				holder.dateView.setTextColor(dateColor);

				if (pair.first == null || pair.first.equals("")) {
					pair.first = resources.getString(R.string.no_title_with_parentheses);
				}

				holder.contentView.setText(pair.first);
				holder.dateView.setText(pair.second);
				holder.editButton.setText(resources.getString(R.string.edit));
				holder.deleteButton.setText(resources.getString(R.string.delete));
				holder.editButton.setCompoundDrawables(editIcon, null, null, null);
				holder.deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
				holder.editButton.setTextColor(themeColors.accentColor);
				holder.deleteButton.setTextColor(themeColors.accentColor);

				final WorthViewHolder clicked = holder;
				// A row tap slides the button bar and flips bookmarkStates for that row.
				holder.rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bookmarkStates[position])
							new AnimationHelper().animateCollapse(clicked.buttonsLayout, 1, BaseCalendarActivity.Companion.getAnimationSpeedFor(Frank.this), null);

						else
							new AnimationHelper().animateExpand(clicked.buttonsLayout, 1, BaseCalendarActivity.Companion.getAnimationSpeedFor(Frank.this), null);

						bookmarkStates[position] = !bookmarkStates[position];
					}
				});

				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						notifyDataSetChanged();

						Intent i = new Intent(Frank.this, AddValueMaterial.class);
						i.putExtra("addOrModify", "modify");
						i.putExtra("worthId", worthIds.get(position));
						isNavigatingInternally = true;
						startActivityForResult(i, ADD_WORTH);
					}
				});

				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyDataSetChanged();

						// Values have no checked state, so deletion asks a plain yes or no.
						new AlertDialog.Builder(Frank.this).setTitle(resources.getString(R.string.delete_confirmation)).setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								CalendarDatabase.Companion.getInstance(Frank.this).deleteWorth(worthIds.get(position));
								Toast.makeText(Frank.this, resources.getString(R.string.value_has_been_deleted), Toast.LENGTH_LONG).show();
								loadWorthList();
							}
						}).setNegativeButton(resources.getString(R.string.no), null).show();
					}
				});

				if (bookmarkStates[position]) {
					holder.buttonsLayout.setVisibility(View.VISIBLE);
				} else {
					holder.buttonsLayout.setVisibility(View.GONE);
				}

				// Same blink as the other lists, started only while no blink is running.
				if (removeFlags[position]) {
					AlphaAnimation alpha = new AlphaAnimation(1, 0.1f);
					Animation.AnimationListener al = new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							Log.d("whatcount", "animate ended");
							removeFlags[position] = false;
							animating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							Log.d("whatcount", "animate starting");
							animating = true;
						}
					};
					alpha.setDuration(850);
					alpha.setRepeatCount(3);
					alpha.setRepeatMode(Animation.REVERSE);
					alpha.setAnimationListener(al);

					if (holder.rootLayout != null && animating == false) {
						holder.rootLayout.startAnimation(alpha);
						animatingView = holder.rootLayout;
					}
				}
			}
			return view;
		}

		public class WorthViewHolder {
			TextView contentView, dateView;
			LinearLayout buttonsLayout, rootLayout;
			Button editButton, deleteButton;
		}
	}
}
