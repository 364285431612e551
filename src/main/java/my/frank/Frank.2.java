package my.Frank;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinorio.material_library.widget.Button;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rentanix.adlib.AdlibAdViewContainer;
import java.util.Calendar;
import my.Frank.util.CalendarHelper;
import my.theme.ThemeColors;

public class Frank extends BaseActivity
	implements View.OnClickListener, View.OnTouchListener{

	TabLayout tabLayout;
	FloatingActionButton addButton;
	ActionBarDrawerToggle drawerToggle;
	DrawerLayout drawerLayout;
	/**
	 * -1 means no action is waiting for the drawer to close.
	 */
	private int pendingAction = -1;

	LinearLayout layoutMain;
	View layoutSearch, layoutOverlay, layoutColor;

	Toolbar toolbar;
	int textColor;
	private ThemeColors themeColors;

	TextView labelS, labelT;
	TextView headerTextTwo, headerTextThree;

	TextView headerTextFour, anniversaryItem;

	TextView footerLabel, backupItem, settingItem, creditsItem, extraItem;
	TextView calendarErrorTitleText;

	FrameLayout firstFrame, secondFrame;

	View toolbarOverlay;

	AdlibAdViewContainer adContainer;
	LinearLayout adLayout;

	Resources resources;

	LinearLayout headerLayout2,
		designLayout;
	View designSplit;
	ListViewMemo memoList;

	private CalendarHelper activityHelper;

	Button actionButton;
	Button actionButtonG;
	Button actionButtonI;
	Button footerButton2;

	ActionBar actionBar;
	ListView firstListView;
	ListView listNotes;

	View drawerMemoSplitBottom, bottomPanelView, objectiveListBottom,
		dividerView, leftPanelView, rightPanelView,
		objectiveButtonBarBottom;

	TextView itemTextM, headerText, itemTextO, itemTextP, itemTextQ, itemTextR;
	TextView accentText;

	public boolean allowTabSwitch = true;
	public int calendarMode = 0;
	Calendar monthlyBaseDate;
	ImageView iconImage;

	int bgColor = Color.parseColor("#eeeeee");
	int grayColor = Color.parseColor("#8d8d8d");
	int iconColor;
	/**
	 * Current index of the monthly pager. It starts at 10000 so the pager can move both backwards
	 * and forwards, and 10000 maps to monthlyBaseDate.
	 */
	int centerPageIndex = 10000;

	/**
	 * Second half of the flip. It swaps which layout is visible, then turns the container from 90
	 * to 180 degrees so the new face rotates into view.
	 */
	private final class FlipRunnable implements Runnable {
		private final int position;

		public FlipRunnable(final int position) {
			this.position = position;
		}

		public void run() {
			final float centerX = flipContainer.getWidth() / 2.0f;
			final float centerY = flipContainer.getHeight() / 2.0f;
			FlipAnimation rotation;
			// Any position of 0 or more shows the daily colour layout. -1 or below returns to the
			// calendar. Both branches use the same rotation.
			if (position > -1) {
				calendarLayout.setVisibility(View.GONE);
				dailyColorLayout.setVisibility(View.VISIBLE);
				dailyColorLayout.requestFocus();

				rotation = new FlipAnimation(90, 180, centerX, centerY,
					310.0f, false, true);
			} else {
				dailyColorLayout.setVisibility(View.GONE);
				calendarLayout.setVisibility(View.VISIBLE);
				calendarLayout.requestFocus();

				rotation = new FlipAnimation(90, 180, centerX, centerY,
					310.0f, false, true);
			}

			rotation.setDuration(450);
			// fillAfter keeps the final rotation applied after the 450 ms animation ends, instead
			// of snapping back.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			flipContainer.startAnimation(rotation);
		}
	}

	private final class FlipAnimationListener implements
		Animation.AnimationListener {
		private final int position;

		private FlipAnimationListener(final int position) {
			this.position = position;
		}

		public void onAnimationEnd(final Animation animation) {

			// The layout swap is posted rather than run inside onAnimationEnd, so it happens on a
			// later pass of the UI thread once the first half has finished.
			flipContainer.post(new FlipRunnable(position));
		}

		public void onAnimationRepeat(final Animation animation) {
		}

		public void onAnimationStart(final Animation animation) {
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

	private void applyWidgetTheme() {
		// A missing preference counts as 1. Values other than 0, 1 and 2 leave the theme
		// untouched. Case 2 is last and has no break, so any case added after it needs one.
		switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)) {
			case 0:
			case 1:
				// Themes 0 and 1 share everything except these two backgrounds, which are darker
				// for 0.
				if (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1) == 0) {
					objectiveListBottom.setBackgroundColor(Color.parseColor("#3c3c3c"));
					dividerView.setBackgroundColor(Color.parseColor("#3c3c3c"));
				} else {
					objectiveListBottom.setBackgroundColor(Color.parseColor("#5c5c5c"));
					dividerView.setBackgroundColor(Color.parseColor("#5c5c5c"));
				}

				footerButton2.setTextColor(themeColors.buttonTextColor);
				actionButtonG.setTextColor(themeColors.buttonTextColor);
				actionButton.setTextColor(themeColors.buttonTextColor);
				actionButtonI.setTextColor(themeColors.buttonTextColor);

				headerLayout2.setBackgroundColor(Color.parseColor("#262626"));
				int color = Color.parseColor("#f2f2f2");
				anniversaryItem.setTextColor(color);
				footerLabel.setTextColor(color);
				headerTextFour.setTextColor(color);
				backupItem.setTextColor(color);
				settingItem.setTextColor(color);
				creditsItem.setTextColor(color);

				// Index 0 is the left compound drawable. Every one of these views must have one,
				// or this dereference throws. setBounds is needed because setCompoundDrawables
				// uses the drawable's current bounds as given.
				Drawable icDrawable = labelS.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				labelS.setCompoundDrawables(icDrawable, null, null, null);

				icDrawable = labelT.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				labelT.setCompoundDrawables(icDrawable, null, null, null);

				icDrawable = headerTextTwo.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				headerTextTwo.setCompoundDrawables(icDrawable, null, null, null);

				icDrawable = headerTextThree.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				headerTextThree.setCompoundDrawables(icDrawable, null,
					null, null);

				icDrawable = anniversaryItem.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				anniversaryItem.setCompoundDrawables(icDrawable, null,
					null, null);

				icDrawable = footerLabel.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				footerLabel.setCompoundDrawables(icDrawable, null, null, null);

				icDrawable = headerTextFour.getCompoundDrawables()[0];
				icDrawable.setBounds(0, 0, icDrawable.getIntrinsicWidth(),
					icDrawable.getIntrinsicHeight());
				icDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				headerTextFour.setCompoundDrawables(icDrawable, null, null,
					null);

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

				// Both states map to the same colour, so the button tint does not change with
				// selection.
				ColorStateList csl = new ColorStateList(new int[][]{
					new int[]{-android.R.attr.state_selected},
					new int[]{android.R.attr.state_selected}
				}, new int[]{Color.parseColor("#F4A500"),
					Color.parseColor("#F4A500")
				});
				addButton.setBackgroundTintList(csl);

				layoutMain.setBackgroundColor(Color.parseColor("#3b5998"));

				tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

				listNotes.getDivider().setColorFilter(Color.parseColor("#212121"),
					PorterDuff.Mode.SRC_ATOP);

				Drawable drawable = firstListView.getDivider();
				drawable.setColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.SRC_ATOP);
				firstListView.setDivider(drawable);
				break;
			case 2:
				bgColor = Color.parseColor("#323232");
				grayColor = Color.parseColor("#8b8b8b");
				calendarErrorTitleText.setTextColor(Color.parseColor("#101010"));
				accentText.setTextColor(resources.getColor(R.color.primary));
				adLayout.setBackgroundColor(Color.TRANSPARENT);
				adContainer.setBackgroundColor(Color.TRANSPARENT);

				textColor = Color.parseColor("#222222");
				iconColor = Color.parseColor("#555555");

				headerLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
				labelS.setTextColor(textColor);
				labelT.setTextColor(textColor);
				headerTextTwo.setTextColor(textColor);
				headerTextThree.setTextColor(textColor);
				anniversaryItem.setTextColor(textColor);
				footerLabel.setTextColor(textColor);
				headerTextFour.setTextColor(textColor);
				backupItem.setTextColor(textColor);
				settingItem.setTextColor(textColor);
				creditsItem.setTextColor(textColor);

				Drawable iconDrawable = labelS.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				labelS.setCompoundDrawables(iconDrawable, null, null, null);

				iconDrawable = labelT.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				labelT.setCompoundDrawables(iconDrawable, null, null, null);

				iconDrawable = headerTextTwo.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				headerTextTwo.setCompoundDrawables(iconDrawable, null, null, null);

				iconDrawable = headerTextThree.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				headerTextThree.setCompoundDrawables(iconDrawable, null,
					null, null);

				iconDrawable = anniversaryItem.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				anniversaryItem.setCompoundDrawables(iconDrawable, null,
					null, null);

				iconDrawable = footerLabel.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				footerLabel.setCompoundDrawables(iconDrawable, null, null, null);

				iconDrawable = headerTextFour.getCompoundDrawables()[0];
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
				iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				headerTextFour.setCompoundDrawables(iconDrawable, null, null,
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

				footerButton2.setTextColor(Color.parseColor("#3b3b3b"));
				actionButtonG.setTextColor(Color.parseColor("#3b3b3b"));
				actionButton.setTextColor(Color.parseColor("#3b3b3b"));
				actionButtonI.setTextColor(Color.parseColor("#3b3b3b"));

				ColorStateList csl2 = new ColorStateList(new int[][]{
					new int[]{-android.R.attr.state_selected},
					new int[]{android.R.attr.state_selected}
				}, new int[]{Color.parseColor("#ffbb33"),
					Color.parseColor("#ffbb33")
				});
				addButton.setBackgroundTintList(csl2);

				layoutMain.setBackgroundColor(resources.getColor(R.color.colorPrimary));

				tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
				// Unselected tabs use white with alpha 0xc9, and the selected tab uses opaque
				// white.
				tabLayout.setTabTextColors(
					Color.parseColor("#c9ffffff"),
					Color.parseColor("#ffffffff"));

				listNotes.getDivider().setColorFilter(Color.parseColor("#ececec"), PorterDuff.Mode.SRC_ATOP);
				// Setting the divider again after changing its filter makes the list pick up the
				// filtered drawable.
				listNotes.setDivider(listNotes.getDivider());

				Drawable divider = firstListView.getDivider();
				divider.setColorFilter(Color.parseColor("#ececec"), PorterDuff.Mode.SRC_ATOP);
				firstListView.setDivider(divider);

				itemTextM.setTextColor(Color.parseColor("#4D4D4D"));
				headerText.setTextColor(Color.parseColor("#4D4D4D"));
				itemTextO.setTextColor(Color.parseColor("#4D4D4D"));
				itemTextP.setTextColor(Color.parseColor("#4D4D4D"));
				itemTextQ.setTextColor(Color.parseColor("#4D4D4D"));
				itemTextR.setTextColor(Color.parseColor("#4D4D4D"));

				designLayout.setBackgroundColor(Color.WHITE);
				designSplit.setBackgroundColor(Color.parseColor("#c1c1c1"));

				toolbar.setPopupTheme(R.style.toolbarPopupLight);
		}
	}

	/**
	 * Re-points the already created pages on either side of the centre month. A neighbour whose
	 * fragment is not found by tag is skipped.
	 */
	private void updateMonthPagers() {
		MonthlyPageFragment prev = (MonthlyPageFragment) getSupportFragmentManager().findFragmentByTag(
			activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleMonthly, centerPageIndex - 1)
		);

		MonthlyPageFragment next = (MonthlyPageFragment) getSupportFragmentManager().findFragmentByTag(
			activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleMonthly, centerPageIndex + 1)
		);

		// Work on a clone so that the month arithmetic below never moves monthlyBaseDate itself.
		Calendar calendar = (Calendar) monthlyBaseDate.clone();

		// The pager index is measured from 10000, the starting value of centerPageIndex, so page
		// 10000 shows monthlyBaseDate. Example: centerPageIndex 10003 puts the centre at base plus
		// 3 months, prev at plus 2 and next at plus 4.
		calendar.add(Calendar.MONTH, centerPageIndex - 10000);

		// The neighbour pages are refreshed only while tab switching is disallowed, so each of
		// them receives false here.
		if (!allowTabSwitch) {
			calendar.add(Calendar.MONTH, -1);

			if (prev != null) {
				prev.setCalendar(calendar);
				prev.refreshData();
				prev.refreshViews();
				prev.setTabSwitchAllowed(allowTabSwitch);
			}

			// This is plus 2, not plus 1, because the calendar was first moved back one month for
			// prev. The same Calendar instance is handed to both fragments.
			calendar.add(Calendar.MONTH, 2);

			if (next != null) {
				next.setCalendar(calendar);
				next.refreshData();
				next.refreshViews();
				next.setTabSwitchAllowed(allowTabSwitch);
			}
		}
	}

	private void setListeners() {
		footerButton2.setOnClickListener(this);
		actionButtonG.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		actionButtonI.setOnClickListener(this);
		iconImage.setOnClickListener(this);
		accentText.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// Touches on both lists go to this activity's onTouch.
		firstListView.setOnTouchListener(this);
		listNotes.setOnTouchListener(this);
	}

	private void loadAds() {
		// Korean locale shows the Adlib container, other locales load an AdMob banner
		if (BaseActivity2.getConfiguration(this) != null && BaseActivity2.getConfiguration(this).locale.toString()
			.substring(0, 2).equals("ko")) {
			adLayout.setVisibility(View.GONE);
			adContainer.setVisibility(View.VISIBLE);
		} else {
			AdView adView = new AdView(Frank.this);
			adView.setAdSize(AdSize.g);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			adContainer.setVisibility(View.GONE);
			adLayout.setVisibility(View.VISIBLE);

			adLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder()
										   .build();
			adView.loadAd(adRequest);
		}
	}

	private void setMenuLabels() {
		// The search entry is hidden in calendar mode 0 and shown in every other mode.
		if (calendarMode == 0) {
			footerLabel.setVisibility(View.GONE);
		} else {
			footerLabel.setVisibility(View.VISIBLE);
		}

		labelS.setText(resources.getString(R.string.schedule));
		labelT.setText(resources.getString(R.string.objective));
		headerTextTwo.setText(resources.getString(R.string.value));
		headerTextThree.setText(resources.getString(R.string.memo));
		anniversaryItem.setText(resources.getString(R.string.anniversary));
		footerLabel.setText(resources.getString(R.string.search));
		headerTextFour.setText(resources.getString(R.string.holidays));
		backupItem.setText(resources.getString(R.string.backup));
		settingItem.setText(resources.getString(R.string.setting));
		creditsItem.setText(resources.getString(R.string.credits));
	}

	private void setupDrawerListener() {
		// With this preference set, swiping cannot open the drawer. The toolbar button still opens
		// it through openDrawer.
		if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("lockDrawerSlideToOpen", false)) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		drawerLayout.a(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				// Only the centre month page is told about drawer movement. If that fragment is
				// not attached yet, nothing happens.
				if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
					MonthlyPageFragment month = (MonthlyPageFragment) getSupportFragmentManager().findFragmentByTag(activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleMonthly, centerPageIndex));
					if (month != null) {
						clearScheduleAnimation();
						month.onDrawerMoved();
					}
				}

				// Once the drawer has settled open, any earlier pending choice is dropped. Only an
				// action picked while it stays open runs on close.
				if (newState == DrawerLayout.STATE_IDLE && drawerLayout.isDrawerOpen(Gravity.LEFT) && pendingAction != -1) {
					pendingAction = -1;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Unlocked while open so that the drawer can be dragged closed. onDrawerClosed
				// locks it again if the preference is still set.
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
				pendingAction = -1;
			}
		});

		labelS.setOnClickListener(this);
		labelT.setOnClickListener(this);
		headerTextTwo.setOnClickListener(this);
		headerTextThree.setOnClickListener(this);
		anniversaryItem.setOnClickListener(this);
		footerLabel.setOnClickListener(this);
		headerTextFour.setOnClickListener(this);
		backupItem.setOnClickListener(this);
		settingItem.setOnClickListener(this);
		creditsItem.setOnClickListener(this);
		extraItem.setOnClickListener(this);
	}

	private void setupActionBar() {
		setSupportActionBar(toolbar);
		// The action bar is looked up only once. A value set earlier is kept.
		if (actionBar == null) {
			actionBar = getSupportActionBar();
		}

		// This repeats the drawer logic of setupDrawerListener. The super calls keep the toggle's
		// navigation icon in step with the drawer.
		drawerToggle = new ActionBarDrawerToggle(this,
			drawerLayout, toolbar, 0,
			0  ) {

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
					MonthlyPageFragment month = (MonthlyPageFragment) getSupportFragmentManager().findFragmentByTag(activityHelper.getFragmentTag(R.id.infiniteViewPagerScheduleMonthly, centerPageIndex));
					if (month != null) {
						clearScheduleAnimation();
						month.onDrawerMoved();
					}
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
		drawerLayout.a(drawerToggle);

		// Replaces the toggle's own navigation click, so the button opens or closes the left
		// drawer depending on its current state.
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
		// Syncs the icon with the drawer's current state after the toggle is attached.
		drawerToggle.syncState();
	}

	private void removeToolbarView() {
		// The field is cleared, so calling this again does nothing.
		if (toolbarOverlay != null) {
			toolbar.removeView(toolbarOverlay);
			toolbarOverlay = null;
		}
	}
}
