package my.Frank;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorio.material_library.widget.Button;
import com.rentanix.adlib.AdlibAdViewContainer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import my.c.AnniversaryDatabase;
import my.e.HolidayDownloadTask;
import my.Frank.a.MemoFolderAdapter;
import my.Frank.c.AnimationHelper;
import my.Frank.c.CalendarHelper;
import my.g.ThemeColors;
import my.memo.FolderPagerAdapter;
import my.memo.MemoListFragment;
import my.pager.CustomViewPager;
import my.pager.DailyPagerAdapter;
import my.pager.InfiniteViewPager;
import my.pager.MonthlyPagerAdapter;
import my.pager.WeeklyPagerAdapter;

public class Frank extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Static, so the value is shared by every instance of this activity and lasts as long as the
	 * process.
	 */
	public static boolean launchedFromIntent = false;
	protected class StringPair {
	    public String first;
	    public String second;

	    public StringPair(String first, String second) {
	        this.first = first;
	        this.second = second;
	    }
	}

	private final class FlipAnimationListener implements Animation.AnimationListener {
		private final int position;

		private FlipAnimationListener(final int position) {
			this.position = position;
		}

		/**
		 * The flip is posted to the container instead of run here, so the second half starts on a
		 * later pass of the UI message loop, after this animation has fully ended.
		 */
		public void onAnimationEnd(final Animation animation) {
            flipContainer.post(new FlipRunnable(position));
        }

		public void onAnimationRepeat(final Animation animation) {
            // requires implementation but not used
        }

		public void onAnimationStart(final Animation animation) {
            // requires implementation but not used
        }
	}

	private final class FlipRunnable implements Runnable {
		private final int position;

		public FlipRunnable(final int position) {
			this.position = position;
		}

		/**
		 * The pivot is read when the runnable runs, so it matches the container's size at that
		 * moment.
		 */
		public void run() {
            final float centerX = flipContainer.getWidth() / 2.0f;
            final float centerY = flipContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            // Any position of 0 or more swaps to the daily layout. -1 or less swaps back to the
            // calendar. The visibility swap comes before the second rotation starts, so the newly
            // shown layout is the one turning into view.
            if (position > -1) {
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

            rotation.setDuration(450);
            // Fill-after keeps the end state of the rotation on the container once the animation
            // stops.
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
	DailyPagerAdapter dailyAdapter;
	MonthlyPagerAdapter monthlyAdapter;
	WeeklyPagerAdapter weeklyAdapter;
	ProgressDialog progressDialog;
	FloatingActionButton addButton;
	TabLayout tabLayout;
	CustomViewPager memoPager;
	MemoFolderAdapter anniversaryFragment;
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
	InfiniteViewPager dailyPager;
	InfiniteViewPager monthlyPager;
	InfiniteViewPager weeklyPager;
	private CalendarHelper activityHelper;
	private ThemeColors themeColors;
	private boolean[] checkedObjectives;
	private boolean[] monthLoadedFlags;
	private boolean[] dayRefreshFlags;
	private boolean[] removeFlags;
	private int[] eventCounts;
	private boolean[] doneFlags;
	private boolean[] memoFavoriteSelections;
	private boolean[] bookmarkStates;
	Calendar monthlyBaseDate;
	Calendar copiedCalendar;
	com.prinorio.material_library.a.c colorTheme;
	android.support.v7.app.a_2 actionBar;
	Toolbar toolbar;
	Toolbar selectionToolbar;
	int screenWidth;
	int screenHeight;
	android.support.v7.app.b_2 drawerToggle;
	float densityScale;
	View selectedView;
	View previousView;
	int selectedIndex;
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
	private int pendingAction = -1;
	private int currentYear = 2012;
	private int currentMonth = 5;
	private int currentDay = 01;
	private ArrayList<Integer> worthIds = new ArrayList<Integer>();
	private ArrayList<Integer> purposeIds = new ArrayList<Integer>();
	private ArrayList<Integer> memoIds = new ArrayList<Integer>();
	private boolean dirty = false;
	public boolean allowTabSwitch = true;
	int savedLanguage = 0;
	int currentLanguage = 0;
	private int viewMode = 0;
	boolean initialized = false;
	private boolean isDrawerOpening = false;
	private boolean isDrawerClosing = false;
	public boolean inSearchMode = false;
	public int calendarMode = 0;
	private int currentTab = 0;

	int bgColor = Color.parseColor("#eeeeee");

	int grayColor = Color.parseColor("#8d8d8d");

	int dailyHeightLimit = 10000;
	int centerPageIndex = 10000;
    int dailyRightPage = 10000;
    int dailyLeftPage = 10000;
    int monthlyRightPage = 10000;
    int memoHeightLimit = 10000;

	boolean shouldRefreshDaily = true;
	boolean firstPageShown = true;
	int lastTab = -1;

	boolean isBackupRunning = false;

	boolean isRestoring = false;

    /**
     * Folder-tab callbacks. Only the first one does any work.
     */
    TabLayout.b_2 folderTabListener = new TabLayout.b_2() {
        @Override
        public void a(TabLayout.e tab) {
            // Removing id 4 before adding it keeps a single "move to another folder" item, however
            // often a tab gets selected.
            toolbar.getMenu().removeItem(4);
            toolbar.getMenu().add(0, 4, 0, resources.getString(R.string.move_memo_to_another_folder))
					.setIcon(R.drawable.folder_swap).setShowAsAction(2);
            
            SharedPreferences.Editor pref = getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
            // The id of the folder under the selected tab is saved so it can be read back later.
            // commit() writes synchronously on the UI thread.
            pref.putLong("selectedFolderMemoId", ((FolderPagerAdapter)memoPager.getAdapter()).getFolderId(tabLayout.getSelectedTabPosition()));
            pref.commit();
		}

		@Override
		public void b(TabLayout.e tab) {

		}

		@Override
		public void c(TabLayout.e tab) {

		}
    };

	boolean pendingRefresh = false;

	private void loadLastTabPosition() {
		SharedPreferences pref = getSharedPreferences("preference", Context.MODE_PRIVATE);
		// With no saved value this falls back to 0, which setUpViews treats as the main panel.
		currentTab = pref.getInt("lastTabPositionOfMainActivity", 0);
	}

	// Once January 3rd (UTC) of the current year has passed, re-downloads holidays for the stored countries
	private void loadHolidayCountries() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Without an active, available and connecting network the method returns silently, and no
		// download task is created.
		if (activeNetwork == null
				|| !activeNetwork.isAvailable()
				|| !activeNetwork.isConnectedOrConnecting()
				) {
			return;
		}

		// Only SECOND and MILLISECOND are zeroed, so the clone keeps today's UTC hour and minute.
		// At 14:05 UTC, for example, the cutoff is January 3rd of this year at 14:05:00.000 UTC.
		Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar thirdDayOfJanuary = (Calendar) utcCalendar.clone();
		thirdDayOfJanuary.set(Calendar.MONTH, Calendar.JANUARY);
		thirdDayOfJanuary.set(Calendar.DAY_OF_MONTH, 3);
		thirdDayOfJanuary.set(Calendar.SECOND, 0);
		thirdDayOfJanuary.set(Calendar.MILLISECOND, 0);

		// Before the cutoff the method returns without touching the database, so no holiday
		// download starts in the first days of a year.
		if (thirdDayOfJanuary.getTimeInMillis() > utcCalendar.getTimeInMillis()) {
			return;
		}
		AnniversaryDatabase db = AnniversaryDatabase.getInstance(this);
		// The cutoff in milliseconds is passed to the country query. The same instant decides both
		// whether to query at all and what the query is given.
		Cursor cursor = db.queryCountries(thirdDayOfJanuary.getTimeInMillis());
		int rowCount = cursor.getCount();
		// An empty result skips the download. The cursor is still closed below.
		if (rowCount > 0) {
			String[] countryArray = new String[rowCount];
			int i = 0;
			do {
				// Each entry is the countryCode column, a '.', then the country column, in row
				// order. One array element per row, so the array never overflows while the row
				// count and the loop agree.
				countryArray[i++] = cursor.getString(cursor.getColumnIndexOrThrow("countryCode")) +
						'.' +
						cursor.getString(cursor.getColumnIndexOrThrow("country"));
			} while (cursor.moveToNext());

			if (countryArray.length > 0) {
				HolidayDownloadTask task = new HolidayDownloadTask(this, true);
				task.execute(countryArray);
			}
		}
		// Reached on both the empty and non-empty paths, so the cursor is released unless a column
		// lookup throws.
		cursor.close();
	}

	/**
	 * bindViews must have run first, because every step here dereferences the bound views and the
	 * resources field.
	 */
	private void setUpViews() {
		setTexts();

		applyWidgetTheme();
		showMemoFragment();
		setListeners();

		// Each pager gets its own base date. The weekly pager uses copiedCalendar, not the daily
		// or monthly one.
		setupMonthlyPager(monthlyBaseDate);
		setupDailyPager(dailyBaseDate);
		setupWeeklyPager(copiedCalendar);

		setMenuLabels();
		initDrawer();
		// Ad platforms are bound only when the configured locale string starts with "ko". loadAds
		// below still runs for every locale.
		if (LocaleHelper.getConfiguration(this) != null && LocaleHelper.getConfiguration(this).locale.toString().substring(0, 2).equals("ko")) {//애드립 광고
			bindAdPlatforms();
			bindAdView(R.id.ads);
		}
		loadAds();

		Configuration config = resources.getConfiguration();
		updateAdVisibility(config);

		Log.d("memoselected", "currentTab: " + currentTab);
		// A stored tab outside 0..4 matches no case. Nothing is shown for it, but showActiveTab
		// still runs.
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

		loadPurposeList();
		loadWorthList();

		memoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				((MemoAdapter) memoList.getAdapter()).requestRefresh();
				showItemOptions(12, position);
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
		memoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				((MemoAdapter) memoList.getAdapter()).requestRefresh();
				((MemoAdapter) memoList.getAdapter()).toggleState(position);
			}
		});

		// Memos are loaded here only on a second or later setup when tab switching is disallowed.
		// Otherwise loading is left to other paths.
		if (initialized && !allowTabSwitch) {
			loadMemos(false);
		}
		// Orientation layout is applied last, after the pagers, tabs and lists exist.
		applyOrientationLayout(getResources().getConfiguration());
	}

	/**
	 * Must run before setTexts, setUpViews and anything else that reads these view fields.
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
		// An already assigned memo list is kept, so calling this again does not replace that
		// reference.
		if (memoList == null) {
			memoList = (ListViewMemo) findViewById(R.id.ListViewMemo);
		}

		rootRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRoot);
		calendarLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutCalendar);
		dailyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDaily);
		scheduleAreaLayout = (RelativeLayout) findViewById(R.id.relativeLayoutScheduleArea);
		weeklyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWeekly);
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
		dailyPager = (InfiniteViewPager) findViewById(R.id.infiniteViewPagerScheduleDaily);
		monthlyPager = (InfiniteViewPager) findViewById(R.id.infiniteViewPagerScheduleMonthly);
		weeklyPager = (InfiniteViewPager) findViewById(R.id.infiniteViewPagerScheduleWeekly);
		addButton = (FloatingActionButton) findViewById(R.id.floatingActionButtonAdd);
		tabLayout = (TabLayout) findViewById(R.id.tabLayoutMemoFolder);
		memoPager = (CustomViewPager) findViewById(R.id.viewPagerMemo);
		anniversaryFrame = (FrameLayout) findViewById(R.id.frameLayoutAnniversary);
		frameContainer = (FrameLayout) findViewById(R.id.frameLayoutSearch);
	}

	private void setTexts() {
		purposeQuoteText.setText(resources.getString(R.string.quote_of_theodore_isaac_rubin));
        headerText.setText(resources.getString(R.string.theodore_isaac_rubin));
        purposeContentsText.setText(resources.getString(R.string.put_your_long_or_short_term_goal_here_based_on_your_view_of_value));
        worthQuoteText.setText(resources.getString(R.string.quote_of_thales));//가치:탈레스 명언
        // A trailing space is appended to the author name.
        worthAuthorText.setText(resources.getString(R.string.thales) + " ");//가치:탈레스 명언
        worthDeclarationContents.setText(resources.getString(R.string.here_you_can_write_your_own_world_view_and_goals_of_your_life));
		
		calendarErrorTitleText.setText(resources.getString(R.string.cannot_access_google_calendar_title));//에러:제목
		// The error text is formatted with two arguments, the permission label and the calendar
		// permission name, in that order.
		calendarErrorContentText.setText(resources.getString(R.string.cannot_access_google_calendar_content, resources.getString(R.string.permission), resources.getString(R.string.permission_name_calendar)));//에러:설명
		goToAppSettingText.setText(resources.getString(R.string.go_to_app_setting));//에러:설정

		objectiveAddButton.setText(resources.getString(R.string.add));
		objectiveDeleteAllButton.setText(resources.getString(R.string.delete_all));
		valueAddButton.setText(resources.getString(R.string.add));
		valueDeleteAllButton.setText(resources.getString(R.string.delete_all));
	}

	/**
	 * The memo folder tabs are reloaded before the memo list fragment is created into
	 * R.id.container.
	 */
	private void showMemoFragment() {
		reloadMemoTabs(false);

		e().a().b(R.id.container, MemoListFragment.newInstance(), "fragment").c();
	}
}
