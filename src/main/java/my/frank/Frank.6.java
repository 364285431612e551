package my.Frank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Calendar;
import my.Frank.util.ActivityHelper;
import my.Frank.util.RefreshFlags;
import my.database.AnniversaryDatabase;
import my.model.Memo;
import my.model.ScheduleDate;
import my.pager.DailyPagerAdapter;
import my.pager.InfiniteViewPager;
import my.pager.MonthlyPagerAdapter;

public class Frank extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	LinearLayout adsRootLayout;
	FrameLayout anniversaryFrame, frameContainer;
	ListViewMemo memoList;
	TextView headerTextOne, labelS, labelT, headerTextTwo, headerTextThree, anniversaryItem, footerLabel, headerTextFour, backupItem;
	DailyPagerAdapter dailyAdapter;
	MonthlyPagerAdapter monthlyAdapter;
	Resources resources;
	Calendar dailyBaseDate;
	InfiniteViewPager dailyPager;
	InfiniteViewPager monthlyPager;
	/**
	 * Indexed by list position, in step with purposeIds, and must be at least as long as the
	 * objective list.
	 */
	private boolean[] checkedObjectives;
	/**
	 * Indexed by list position, in step with memoIds.
	 */
	private boolean[] checkedMemos;
	Calendar monthlyBaseDate;
	Toolbar toolbar;
	private ActivityHelper activityHelper;
	LinearLayout layoutToggleButton;
	LinearLayout layoutObjectives, layoutValues, headerLayout, footerContainer;
	private ArrayList<Integer> worthIds = new ArrayList<>();
	private ArrayList<Integer> purposeIds = new ArrayList<>();
	private ArrayList<Integer> memoIds = new ArrayList<>();
	public boolean allowTabSwitch = true;
	private int viewMode = 0;
	public int currentCalendar = 0;
	private int currentTab = 0;
	/**
	 * 10000 is the reference pager position: at that position the base date and the shown date
	 * coincide.
	 */
	int dailyHeightLimit = 10000;
	int monthlyHeight = 10000;

	// Second half of the flip: swaps the visible layout and rotates it into view.
	private final class FlipRunnable implements Runnable {
		private final int position;

		public FlipRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			// The pivot is the container's centre, read at run time so it uses the current size.
			final float centerX = flipContainer.getWidth() / 2.0f;
			final float centerY = flipContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			// A non-negative position flips to the daily layout, and -1 or lower flips back to the
			// calendar.
			if (position > -1) {
				calendarLayout.setVisibility(View.GONE);
				dailyLayout.setVisibility(View.VISIBLE);
				dailyLayout.requestFocus();
				// Starting at 90 degrees means the new layout begins edge-on, continuing the turn
				// from where the first half ended.
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
			} else {
				dailyLayout.setVisibility(View.GONE);
				calendarLayout.setVisibility(View.VISIBLE);
				calendarLayout.requestFocus();
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
			}

			rotation.setDuration(450);
			// Keeps the final transform after the animation ends, so the view does not snap back.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			flipContainer.startAnimation(rotation);
		}
	}

	private final class FlipAnimationListener implements Animation.AnimationListener {

		private final int position;

		private FlipAnimationListener(int position) {
			this.position = position;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posted rather than run directly, so the layout swap and the new animation start
			// after the current animation callback has returned.
			flipContainer.post(new FlipRunnable(position));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	protected class TextPair{
		public String first;
		public String second;

		public TextPair(String first, String second){
			this.first = first;
			this.second = second;
		}
	}

	// Saves the current tab of the main page.
	private void saveLastTab(int tabPosition){
		// currentTab is updated together with the stored value so the menu and the preference
		// agree.
		currentTab = tabPosition;
		SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		final String tabPositionKeyOfTheMainActivity = "lastTabPositionOfMainActivity";
		prefEditor.putInt(tabPositionKeyOfTheMainActivity, tabPosition);
		// commit writes synchronously, so the saved tab is on disk before this returns.
		prefEditor.commit();
	}

	private void addCalendarMenuItem(Menu menu){
		MenuItem menuItem6 = menu.add(0, 7, 0, resources.getString(R.string.show_calendar_and_color));
		menuItem6.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	private void addDeleteAllMenuItem(Menu menu){
		// Delete all is offered only in the daily view (viewMode 1), and only while the preference
		// allows it. The preference defaults to shown.
		if (viewMode==1 && getSharedPreferences("preference", Context.MODE_PRIVATE).getBoolean("showDeleteAllButton", true)){
			MenuItem menuItem3 = menu.add(0, 1, 0, R.string.delete_all);
			menuItem3.setIcon(R.drawable.trashcan).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
	}

	private void loadMemos(boolean reload){
		// memoIds is rebuilt in the same order as the adapter rows. showItemOptions looks up a
		// memo by list position in this list.
		memoIds.clear();
		ArrayList array = new ArrayList<>();
		AnniversaryDatabase anniversaryDatabase = AnniversaryDatabase.getInstance(Frank.this);
		Cursor cursor = anniversaryDatabase.getMemos();
		int count = cursor.getCount();
		boolean anythingThere = count>0;
		// The loop reads the current row before moving, so getMemos must return a cursor already
		// on its first row. When the cursor is empty, nothing is read and the list is cleared.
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
				if (!cursor.moveToNext())break;
			}
		}
		cursor.close();
		initSelectionStates();
		MemoAdapter adapter = new MemoAdapter(Frank.this, R.layout.listview_memo, array);
		// The view is looked up lazily because this can run before memoList has been assigned.
		if (memoList==null){
			memoList = (ListViewMemo)findViewById(R.id.ListViewMemo);
		}
		memoList.setAdapter(adapter);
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
		// Only set when the caller changed memos, so other screens refresh just after a real
		// change.
		if (reload){
			RefreshFlags.memoChanged=true;
		}
	}

	private void showMainPanel(boolean savingTabPosition){
		setupScheduleMenu(toolbar.getMenu());
		tintDrawable(labelS);
		tintCompoundDrawable(labelT);
		tintCompoundDrawable(headerTextTwo);
		tintCompoundDrawable(headerTextThree);
		tintCompoundDrawable(anniversaryItem);
		tintCompoundDrawable(footerLabel);
		layoutObjectives.setVisibility(View.VISIBLE);
		layoutValues.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		footerContainer.setVisibility(View.GONE);
		anniversaryFrame.setVisibility(View.GONE);

		frameContainer.setVisibility(View.GONE);
		// Tab 0 is saved only when the argument is false.
		if (!savingTabPosition) saveLastTab(0);
	}

	public void refreshCurrentView(){
		// Mode 0 is the monthly view and mode 1 is the daily view. Any other mode refreshes
		// nothing.
		switch (viewMode){
			case 0:
				refreshMonthlyPage(false);
				refreshRequested = true;
				break;
			case 1:
				refreshDailyPage(false);
				refreshRequested = true;
				break;
			default:
				break;
		}
	}

	void goToMonth(int year, int month){
		// The base month is offset by 10000 - monthlyHeight and the shown month adds it back. With
		// monthlyHeight 10002 and a request for March, the base is January and calendar returns to
		// March.
		final MonthlyPageFragment pageFragment=(MonthlyPageFragment)e().a(activityHelper.getPagerTag(R.id.infiniteViewPagerScheduleMonthly, monthlyHeight));
		monthlyBaseDate=(Calendar)Calendar.getInstance().clone();
		monthlyBaseDate.set(Calendar.YEAR, year);
		monthlyBaseDate.set(Calendar.MONTH, month);
		monthlyBaseDate.add(Calendar.MONTH, 10000-monthlyHeight);
		{
			final MonthlyPagerAdapter pagerAdapter = (MonthlyPagerAdapter) monthlyPager.getAdapter();
			pagerAdapter.setBaseDate(monthlyBaseDate);
		}
		// Derived from the base so it always matches what the adapter will place at position
		// monthlyHeight.
		Calendar calendar=(Calendar)monthlyBaseDate.clone();
		calendar.add(Calendar.MONTH, monthlyHeight-10000);

		// The position is saved before the fragment is rebuilt, so it already matches the new base
		// date.
		saveMonthlyPosition();
		pageFragment.setMonth(calendar);
		pageFragment.buildCalendar();
		pageFragment.refreshEvents();
		pageFragment.refresh(true, allowTabSwitch);

		updateMenuForDate(toolbar.getMenu(), year, month, 1);
		updateMonthPagers();
	}

	// Opens the daily schedule dialog for the given date (years 1800 to 2100 only).
	public void openScheduleDialog(int year, int month, int day){
		// Dates outside 1800 to 2100 are ignored and no dialog opens.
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
			// Builds a yyyy-MM-dd string with zero-padded month and day. The month is used as
			// given, with no shift, so 2024, 3, 7 gives "2024-03-07".
			intent.putExtra("savedTaskDate", yearText + "-"
					+ (month<10 ? "0" + month : String.valueOf(month)) + "-"
					+ (day<10 ? "0" + day : String.valueOf(day)));
			intent.putExtra("accessLevel700String", CommonActivity.getAccessLevelString(this));
			intent.putExtra("currentCalendar", currentCalendar);
			// Set before starting the activity so the flag is already true when this activity
			// pauses.
			launchingActivity = true;
			startActivityForResult(intent, 1);
		}
	}

	void goToDay(int year, int month, int day, int selectedItem){
		// Pager positions are offset from 10000: the base date is moved back by (dailyHeightLimit
		// - 10000) days, and the page at dailyHeightLimit adds it back, so that page shows the
		// requested day. For example, with dailyHeightLimit 10004 the base is four days earlier
		// than the requested day.
		DailyPageFragment pageFragment = (DailyPageFragment) e().a(activityHelper.getPagerTag(R.id.infiniteViewPagerScheduleDaily, dailyHeightLimit));
		// If no daily page fragment is found, a new adapter is built around the date. Otherwise
		// the existing fragment is moved to the date and refreshed in place.
		if (pageFragment==null){
			dailyBaseDate=(Calendar)Calendar.getInstance().clone();
			// Calendar.set takes a zero-based month here.
			dailyBaseDate.set(year, month, day);
			dailyBaseDate.add(Calendar.DAY_OF_MONTH, 10000-dailyHeightLimit);
			((DailyPagerAdapter) dailyPager.getAdapter()).setBaseDate(dailyBaseDate);
			Calendar calendar=(Calendar)dailyBaseDate.clone();
			calendar.add(Calendar.DAY_OF_MONTH, dailyHeightLimit-10000);
			saveDailyPosition();
			dailyAdapter = new DailyPagerAdapter(e(), this, 1, calendar, true, selectedItem, false);
			dailyPager.setAdapter(dailyAdapter);
			dailyPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			updateMenuForDate(toolbar.getMenu(), year, month, day);
		}else{
			dailyBaseDate=(Calendar)Calendar.getInstance().clone();
			dailyBaseDate.set(year, month, day);
			dailyBaseDate.add(Calendar.DAY_OF_MONTH, 10000-dailyHeightLimit);
			((DailyPagerAdapter) dailyPager.getAdapter()).setBaseDate(dailyBaseDate);
			Calendar calendar=(Calendar)dailyBaseDate.clone();
			calendar.add(Calendar.DAY_OF_MONTH, dailyHeightLimit-10000);
			saveDailyPosition();
			pageFragment.setDate(calendar);
			pageFragment.refresh(true, selectedItem, allowTabSwitch);
			updateMenuForDate(toolbar.getMenu(), year, month, day);
		}
	}

	public void selectMonthlyDate(int year, int month, int day, boolean select){
		((MonthlyPageFragment) e().a(activityHelper.getPagerTag(R.id.infiniteViewPagerScheduleMonthly, monthlyHeight))).selectDate(year, month, day, select);
	}

	public void setMenuForTab(Menu menu){
		Log.d("currentTab", "setMenu: " + currentTab);
		// Tab 0 gets the schedule menu and tab 3 the folder menu. Tabs 1, 2 and 4 share the
		// default menu, and unknown tabs leave the menu untouched.
		switch (currentTab){
			case 0:
				setupScheduleMenu(menu);
				break;
			case 1:
				setupDefaultMenu(menu);
				break;
			case 2:
				setupDefaultMenu(menu);
				break;
			case 3:
				setupFolderMenu(menu);
				break;
			case 4:
				setupDefaultMenu(menu);
				break;
			default:
				break;
		}
	}

	/**
	 * Only moves the daily base date and saves the position. No page is refreshed here.
	 */
	void goToDate(Calendar calendar){
		dailyBaseDate=(Calendar)calendar.clone();
		dailyBaseDate.add(Calendar.DAY_OF_MONTH, 10000-dailyHeightLimit);
		{
			final DailyPagerAdapter pagerAdapter = (DailyPagerAdapter) dailyPager.getAdapter();
			pagerAdapter.setBaseDate(dailyBaseDate);
		}
		saveDailyPosition();
	}

	// Shows the edit/delete options for a value (9), an objective (10) or a memo (12).
	public void showItemOptions(final int type, final int position){
		switch (type){
		case 9:
			AlertDialog.Builder builder=new AlertDialog.Builder(Frank.this);
			builder.a(resources.getString(R.string.value_info));
			builder.setItems(new String[]{resources.getString(R.string.edit), resources.getString(R.string.delete)}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int position2) {
					if (position2==0){
						final Intent intent=new Intent(Frank.this, AddWorthMaterial.class);
						intent.putExtra("addOrModify", "modify");
						intent.putExtra("worthId", worthIds.get(position));
						CommonActivity.launchingActivity = true;
						startActivityForResult(intent, 3);
					}else if (position2==1){
						final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
						builder2.a(resources.getString(R.string.delete_confirmation));
						builder2.a(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								final AnniversaryDatabase anniversaryDatabase = AnniversaryDatabase.getInstance(Frank.this);
								anniversaryDatabase.deleteWorth(worthIds.get(position));
								Toast.makeText(Frank.this, resources.getString(R.string.value_has_been_deleted), Toast.LENGTH_LONG).show();
								loadWorthList();
							}
						});
						builder2.b(resources.getString(R.string.no), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Choosing No returns to the edit/delete options for the same item
								// instead of just closing.
								showItemOptions(9, position);
							}
						});
						// Dismissing the confirmation without a choice also returns to the item
						// options.
						builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showItemOptions(9, position);
							}
						});
						builder2.c();
					}
				}
			});
			builder.b(resources.getString(R.string.cancel), null);
			builder.c();
			break;
		case 10:
			builder=new AlertDialog.Builder(Frank.this);
			builder.a(resources.getString(R.string.objective_info));
			builder.setItems(new String[]{resources.getString(R.string.edit), resources.getString(R.string.delete)}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int position2) {
					if (position2==0){
						final Intent intent=new Intent(Frank.this, AddPurposeMaterial.class);
						intent.putExtra("addOrModify", "modify");
						intent.putExtra("purposeId", purposeIds.get(position));
						CommonActivity.launchingActivity = true;
						startActivityForResult(intent, 4);
					}else if (position2==1){
						// Counts checked objectives. The two-way choice is offered only when the
						// tapped objective is checked and at least one other is checked too.
						int count = 0;
						for (int x=0;x<checkedObjectives.length;x++)if (checkedObjectives[x])count++;
						if (checkedObjectives[position] && count>1){
							final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
							final String deleteObjective = resources.getString(R.string.delete_objective);
							builder2.a(deleteObjective);
							String deleteThisObjectiveOnly = resources.getString(R.string.delete_this_objective_only);
							String deleteAllCheckedObjectives = resources.getString(R.string.delete_all_checked_objectives);
							final String[] items = new String[]{deleteThisObjectiveOnly,deleteAllCheckedObjectives};
							// Option 0, "this only", is preselected, so pressing OK without
							// touching the list deletes just the tapped objective.
							builder2.setSingleChoiceItems(items,0,null);
							builder2.a(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									AlertDialog dialog = (AlertDialog)arg0;
									final int itemPosition = dialog.a().getCheckedItemPosition();
									if (itemPosition==0){
										final AnniversaryDatabase anniversaryDatabase = AnniversaryDatabase.getInstance(Frank.this);
										anniversaryDatabase.deleteObjective(purposeIds.get(position));
										Toast.makeText(Frank.this, resources.getString(R.string.objective_has_been_deleted), Toast.LENGTH_LONG).show();
										loadPurposeList();
									}else if (itemPosition==1){
										final AnniversaryDatabase db = AnniversaryDatabase.getInstance(Frank.this);
										// The cursor is read before moving, so it must arrive on
										// its first row. Each checked objective is deleted by id,
										// and an empty result deletes nothing.
										final Cursor cursor = db.getCheckedObjectives(1);
										int count = cursor.getCount();
										if (count>0){
											while (true){
												final int objectiveIdToBeDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
												db.deleteObjective(objectiveIdToBeDeleted);
												if (!cursor.moveToNext())break;
											}
										}
										cursor.close();
										Toast.makeText(Frank.this, resources.getString(R.string.all_checked_objectives_have_been_deleted), Toast.LENGTH_SHORT).show();
										loadPurposeList();
									}
								}
							});
							builder2.b(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {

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
							builder2.c();
						}else{
							final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
							builder2.a(resources.getString(R.string.delete_confirmation));
							final String yes = resources.getString(R.string.yes);
							builder2.a(yes, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									final AnniversaryDatabase anniversaryDatabase = AnniversaryDatabase.getInstance(Frank.this);
									anniversaryDatabase.deleteObjective(purposeIds.get(position));
									Toast.makeText(Frank.this, resources.getString(R.string.objective_has_been_deleted), Toast.LENGTH_LONG).show();
									loadPurposeList();
								}
							});
							builder2.b(resources.getString(R.string.no), new DialogInterface.OnClickListener() {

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
							builder2.c();
						}
					}
				}
			});
			builder.b(resources.getString(R.string.cancel), null);
			builder.c();
			break;
		case 12:
			builder=new AlertDialog.Builder(Frank.this);
			builder.a(resources.getString(R.string.memo_info));
			final String editItemName = resources.getString(R.string.edit);
			final String deleteItemName = resources.getString(R.string.delete);
			builder.setItems(new String[]{editItemName, deleteItemName}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int whichOption) {
					if (whichOption==0){
						// The memo is looked up again before editing, so a memo deleted since the
						// list was loaded does not open the editor.
						final Cursor cursor = AnniversaryDatabase.getInstance(Frank.this).getMemo(memoIds.get(position));
						if (cursor.getCount()>0){
							final Intent intent=new Intent(Frank.this, AddMemoMaterial.class);
							intent.putExtra("addOrModify", "modify");
							intent.putExtra("memoId", memoIds.get(position));
							CommonActivity.launchingActivity = true;
							startActivityForResult(intent, 5);
						}
						cursor.close();
					}else if (whichOption==1){
						int count = 0;
						for (int x=0;x<checkedMemos.length;x++)if (checkedMemos[x])count++;
						// Same rule as objectives: the bulk-delete choice appears only when the
						// tapped memo is checked along with at least one other.
						if (checkedMemos[position] && count>1){
							final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
							final String deleteObjective = resources.getString(R.string.delete_memo);
							builder2.a(deleteObjective);
							String deleteThisObjectiveOnly = resources.getString(R.string.delete_this_memo_only);
							String deleteAllCheckedObjectives = resources.getString(R.string.delete_all_checked_memos);
							final String[] items = new String[]{deleteThisObjectiveOnly,deleteAllCheckedObjectives};
							builder2.setSingleChoiceItems(items,0,null);
							builder2.a(resources.getString(R.string.ok),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									AlertDialog dialog = (AlertDialog)arg0;
									final int itemPosition = dialog.a().getCheckedItemPosition();
									if (itemPosition==0){
										final AnniversaryDatabase anniversaryDatabase = AnniversaryDatabase.getInstance(Frank.this);
										anniversaryDatabase.deleteMemo(memoIds.get(position));
										Toast.makeText(Frank.this, resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_SHORT).show();
										// Passing true flags the memo change so other views
										// refresh.
										loadMemos(true);
									}else if (itemPosition==1){
										final AnniversaryDatabase anniversaryDatabase = AnniversaryDatabase.getInstance(Frank.this);
										anniversaryDatabase.deleteCheckedMemos();
										Toast.makeText(Frank.this, resources.getString(R.string.all_checked_memos_have_been_deleted), Toast.LENGTH_SHORT).show();
										loadMemos(true);
									}
								}
							});
							builder2.b(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {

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
							builder2.c();
						}else{
	                        final AlertDialog.Builder builder2=new AlertDialog.Builder(Frank.this);
	                        builder2.a(resources.getString(R.string.delete_confirmation));
	                        final String yes = resources.getString(R.string.yes);
	                        builder2.a(yes, new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface arg0, int arg1) {
	                            	final AnniversaryDatabase anniversaryDatabase = AnniversaryDatabase.getInstance(Frank.this);
	                            	anniversaryDatabase.deleteMemo(memoIds.get(position));
									Toast.makeText(Frank.this, resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_LONG).show();
									loadMemos(true);
	                            }
	                        });
							builder2.b(resources.getString(R.string.no), new DialogInterface.OnClickListener() {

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
							builder2.c();
						}
					}
				}
			});
			builder.b(resources.getString(R.string.cancel), null);
			builder.c();
	        break;
		default:
			break;
		}
	}

    /**
     * Unlike goToMonth, this replaces the whole adapter so the new pages are built around the
     * given day as the selected date.
     */
    public void goToMonthPage(int year, int month, int day){
        monthlyBaseDate=(Calendar)Calendar.getInstance().clone();
        monthlyBaseDate.set(Calendar.YEAR, year);
        monthlyBaseDate.set(Calendar.MONTH, month);
        monthlyBaseDate.add(Calendar.MONTH, 10000-monthlyHeight);
        {
            final MonthlyPagerAdapter pagerAdapter = (MonthlyPagerAdapter) monthlyPager.getAdapter();
            pagerAdapter.setBaseDate(monthlyBaseDate);
        }
        final Calendar centerCalendar=(Calendar)monthlyBaseDate.clone();
        centerCalendar.add(Calendar.MONTH, monthlyHeight-10000);
        saveMonthlyPosition();

        // A clone is passed so the adapter's calendar and centerCalendar do not share state.
        monthlyAdapter = new MonthlyPagerAdapter(e(), this, (Calendar)centerCalendar.clone(),
                true, new ScheduleDate(year, month, day));
        monthlyPager.setAdapter(monthlyAdapter);
        monthlyPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        updateMenuForDate(toolbar.getMenu(), year, month, 1);
        updateMonthPagers();
    }
}
