/*
 * Shows every stored anniversary as a list sorted by how many days remain until its next
 * solar-calendar occurrence, and lets the user add, edit or delete entries. reloadItems reads all
 * rows from AnniversaryDatabase, works out the next date for solar and lunar, yearly, monthly and
 * one-time entries, wraps each in an AnniversaryItem, sorts them, and installs a fresh
 * AnniversaryAdapter. items and itemIds are parallel lists indexed by list position, and
 * expandedItems and blinkItems are recreated to the same size on each reload, so every path that
 * changes data ends by calling reloadItems. onCreate binds views before reloadItems, because
 * reloadItems needs listView, and calls initListeners last, because a search jump needs the
 * adapter to exist. Deleting one entry removes its event alarms, references, records, events,
 * alarms and the row itself, in that order.
 */
package my.Frank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;

import my.Frank.c.AnimationHelper;
import my.Frank.c.CalendarHelper;
import my.Frank.c.RefreshFlags;
import my.a.AnniversaryItem;
import my.c.AnniversaryDatabase;
import my.g.ThemeColors;
import my.widget.CenteredIconButton;

public class Anniversary extends BaseActivity2 implements View.OnClickListener{
	
	CalendarHelper calendarHelper;
	CalendarConverter lunarConverter;
	ThemeColors themeColors;
	Resources resources;
	
	LinearLayout layoutRoot;
	TextView titleText, noDataText;
	Button addButton, deleteAllButton, backButton;
	ListViewAnniversary listView;
	View titleBottomView, buttonBarTopView, deleteAllDividerView, backDividerView;
	
	/**
	 * Database ids of the anniversaries, in the same order as items; itemIds.get(i) is the row for
	 * list position i, and sortItems swaps both lists together to keep them aligned.
	 */
	ArrayList<Integer> itemIds = new ArrayList<Integer>();
	ArrayList<AnniversaryItem> items = new ArrayList<AnniversaryItem>();
	/**
	 * Both arrays are sized to itemIds in resetSelectionArrays, so indexing them with a list
	 * position is only valid after the latest reload.
	 */
	boolean[] expandedItems, blinkItems;	// index에 따라 펼침상태 or 깜빡임 여부
	boolean itemClicked = false;
	
	@Override public void onCreate(Bundle savedInstanceState){
		
		// Settings are applied to the helper before super.onCreate runs.
		calendarHelper = new CalendarHelper(this);
		calendarHelper.applySettings();
		
		super.onCreate(savedInstanceState);
		
		android.support.v7.app.a_2 actionBar = g();
		if(actionBar != null) actionBar.c();
		
		setContentView(R.layout.anniversary);
		resources = getResources();
		
		lunarConverter = new CalendarConverter();
		themeColors = new ThemeColors(this);
		
		// Views must be bound first, because reloadItems writes to listView and noDataText.
		bindViews();
		reloadItems();
		setTexts();
		applyDeleteAllVisibility();
		applyWidgetTheme();
		
		// A long press opens the edit/delete menu for that row after refreshAll has cleared a
		// pending row animation.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int index, long id){
				
				((AnniversaryAdapter)listView.getAdapter()).refreshAll();
				
				showItemMenu(2, index);
				
				return true;
			}
		});
		
		// A tap expands or collapses the row's edit/delete buttons; the state goes into
		// expandedItems so a recycled row shows the same state the next time getView binds it.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index, long id){
				itemClicked = true;
				
				// 버튼이 나타나는 동안 애니메이션을 중지
				for(int i = 0; i < adapter.getChildCount(); i++){
					View childView = adapter.getChildAt(i);
					
					if(childView.getAnimation() != null)
						childView.clearAnimation();
				}
				
				((AnniversaryAdapter)listView.getAdapter()).toggleExpanded(index);
				
				LinearLayout buttonsLayout = (LinearLayout)view.findViewById(R.id.LinearLayoutButtons);
				
				//애니메이션
				AnimationHelper animationHelper = new AnimationHelper();
				// The clicked view is updated directly here, because toggleExpanded flips the
				// stored state without calling notifyDataSetChanged.
				if(buttonsLayout.getVisibility() == View.GONE)
					buttonsLayout.setVisibility(View.VISIBLE);
									
				else buttonsLayout.setVisibility(View.GONE);
			}
		});
		
		initListeners();
	}
	
	/**
	 * Clears any animation still pending on the list when the screen is left.
	 */
	@Override public void onPause(){
		super.onPause();
		if(listView != null)
			((AnniversaryAdapter)listView.getAdapter()).refreshAll();
	}
	
	@Override protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	
	/**
	 * Only purpose 2 is handled; any other value shows nothing. index is a list position and is
	 * turned into a database id through itemIds.
	 */
	private void showItemMenu(final int schedule_purpose_worth_memo0_anniversary1, final int index){
		switch(schedule_purpose_worth_memo0_anniversary1){
		case 2:
			new android.support.v7.app.d.a_2(this)
			.a(resources.getString(R.string.anniversary_info))
			.a(new String[] {
				resources.getString(R.string.edit),
				resources.getString(R.string.delete)
			}, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					// which is 0 for the edit entry and 1 for the delete entry, matching the order
					// of the string array above.
					if(which == 0){
						Intent intent = new Intent(Anniversary.this, AddAnniversaryMaterial.class);
						// addState false together with the id opens the editor for an existing
						// entry; the result comes back through onActivityResult.
						intent.putExtra("anniversaryId", itemIds.get(index));
						intent.putExtra("addState", false);
						
						startingInnerActivity = true;
						startActivityForResult(intent, 0);
					}
					else if(which == 1){
						new android.support.v7.app.d.a_2(Anniversary.this)
						.b(resources.getString(R.string.delete_confirmation))
						.a(resources.getString(R.string.yes), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								
								// The row is looked up again by id so that nothing is deleted if
								// it no longer exists.
								Cursor anniversary = AnniversaryDatabase.getInstance(Anniversary.this)
										.getAnniversary(itemIds.get(index));
								
								if(anniversary.getCount() > 0){
									
									// 기념일 관련 알림 삭제
									Cursor cursorEvent = AnniversaryDatabase.getInstance(Anniversary.this)
											.getAnniversaryEvents(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
							
									if(cursorEvent.getCount() > 0){
										do{
											Cursor cursorAlarm = AnniversaryDatabase.getInstance(Anniversary.this)
													.getAlarms(3, cursorEvent.getInt(cursorEvent.getColumnIndexOrThrow("id")));
											
											if(cursorAlarm.getCount() > 0){
												// Only the id in the alarm cursor's current row is
												// deleted for each event.
												AnniversaryDatabase.getInstance(Anniversary.this)
														.deleteAlarm((long)cursorAlarm.getInt(cursorAlarm.getColumnIndexOrThrow("id")));
											}
											
											cursorAlarm.close();
										} while(cursorEvent.moveToNext());
									}
									
									cursorEvent.close();
									
									// The remaining rows tied to this anniversary are removed
									// before the anniversary row itself.
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAnniversaryReferences(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAnniversaryRecords(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAnniversaryEvents(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAlarms(3, anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAnniversary(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
								
									dataChanged = true;
									// reloadItems rebuilds the lists, the state arrays and the
									// adapter, so stale positions from before the delete are no
									// longer used.
									reloadItems();
									
									RefreshFlags.needsRefresh = true;
									// launchIntent is passed back as the result data so the caller
									// sees that data changed.
									Anniversary.this.setResult(android.app.Activity.RESULT_OK, launchIntent);
								
									Toast.makeText(Anniversary.this, resources.getString(R.string.anniversary_has_been_deleted), Toast.LENGTH_SHORT).show();
								}
								
								anniversary.close();
							}
						}).b(resources.getString(R.string.no), new DialogInterface.OnClickListener(){
							// Answering no reopens the same item menu instead of closing
							// everything.
							public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt){
								showItemMenu(2, index);
							}
						}).c();
					}
				}
			}).b(resources.getString(R.string.cancel), null).c();
			break;
		}
	}
	
	/**
	 * Only purpose 3 is handled. On confirmation it clears every type-3 alarm, all anniversaries,
	 * all anniversary events and type-3 records, then rebuilds the empty list.
	 */
	private void confirmDeleteAll(final int schedule_purpose_worth_memo0_anniversary1){
		switch(schedule_purpose_worth_memo0_anniversary1){
		case 3:
			new android.support.v7.app.d.a_2(this)
			.a(resources.getString(R.string.delete_all_anniversaries))
			.b(resources.getString(R.string.do_you_really_want_to_delete_all_anniversaries))
			.a(resources.getString(R.string.yes), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					AnniversaryDatabase.getInstance(Anniversary.this)
							.deleteAlarmsOfType(3);
					
					AnniversaryDatabase.getInstance(Anniversary.this)
							.deleteAllAnniversaries();
					
					AnniversaryDatabase.getInstance(Anniversary.this)
							.deleteAllAnniversaryEvents();
					
					AnniversaryDatabase.getInstance(Anniversary.this)
							.deleteRecordsOfType(3);
					
					dataChanged = true;
					reloadItems();
					
					RefreshFlags.needsRefresh = true;
					setResult(-1, launchIntent);
					
					Toast.makeText(Anniversary.this, resources.getString(R.string.all_anniversaries_have_been_deleted), Toast.LENGTH_SHORT).show();
				}
			}).b(resources.getString(R.string.no), null).c();
			break;
		}
	}
	
	/**
	 * Binds each AnniversaryItem to a row with its title, its date text and hidden edit and delete
	 * buttons, and applies the expand and blink state kept in the activity's arrays.
	 */
	public class AnniversaryAdapter extends ArrayAdapter<Object>{
		
		/**
		 * Set by refreshAll and toggleExpanded. getView clears the running animation of the first
		 * bound row it finds that has one, then resets the flag.
		 */
		boolean animationPending = false;
		
		int itemTextColor, buttonTextColor;
		int accentColor;
		/**
		 * One pair of drawables is shared by every row, so tinting them once in applyTheme colors
		 * all buttons.
		 */
		Drawable editIcon = resources.getDrawable(R.drawable.edit),
				deleteIcon = resources.getDrawable(R.drawable.delete);
		
		/**
		 * The same list object the activity fills in reloadItems, so sortItems' in-place changes
		 * are what getView displays.
		 */
		private ArrayList<AnniversaryItem> items;
		
		public class ViewHolder{
			TextView contentsText;		// 内容
			TextView dateText;			// 日付
			LinearLayout rootLayout;
			LinearLayout buttonsLayout;
			CenteredIconButton editButton;
			CenteredIconButton deleteButton;
		}
		
		/**
		 * objects must hold AnniversaryItem entries, because getView reads them back as that type.
		 */
		public AnniversaryAdapter(Context context, int textViewResourceId, ArrayList objects){
			super(context, textViewResourceId, objects);
			this.items = objects;
			
			applyTheme();
		}
		
		private void applyTheme(){
			// widgetTheme 0 and 1 give light text for a dark background and 2 gives dark text; any
			// other value leaves itemTextColor at its int default of 0.
			int widgetTheme = getSharedPreferences("preference", 0).getInt("widgetTheme",
					1);
			
			switch(widgetTheme){
			case 0:
			case 1:	// dark theme
				itemTextColor = Color.parseColor("#dddddd");
				break;
			case 2: // light theme
				itemTextColor = Color.parseColor("#343434");
				break;
			}
			
			buttonTextColor = themeColors.primaryColor;
			accentColor = themeColors.accentColor;
			
			// setCompoundDrawables draws with the bounds set here, so the icons need their
			// intrinsic size as bounds or they would not show.
			editIcon.setBounds(0, 0, editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
			editIcon.setColorFilter(themeColors.primaryColor,
					PorterDuff.Mode.SRC_ATOP);
			
			deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
			deleteIcon.setColorFilter(themeColors.primaryColor,
					PorterDuff.Mode.SRC_ATOP);
		}
		
		/**
		 * Marks an animation to be cleared and forces every visible row to be rebound.
		 */
		public void refreshAll(){
			animationPending = true;
			notifyDataSetChanged();
		}
		
		/**
		 * Flips only the stored state; the caller updates the visible row itself.
		 */
		public void toggleExpanded(int index){
			animationPending = true;
			expandedItems[index] = !expandedItems[index];
		}
		
		/**
		 * The flag is read and cleared in getView, so the row blinks once after the next rebind
		 * and not on later scrolls.
		 */
		public void startBlink(int index){
			blinkItems[index] = true;
			notifyDataSetChanged();
		}
		
		boolean blinkStarted = false;

		@Override public View getView(final int position, View convertView, ViewGroup parent){
			Log.d("getViewRoot", "here");
			ViewHolder holder;
			
			// With no recycled view the layout is inflated and its children are looked up once and
			// kept in a ViewHolder tag; recycled views reuse that holder.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.listview_anniversary, null);
				
				holder = new ViewHolder();
				holder.contentsText = (TextView)convertView.findViewById(R.id.TextViewContents);
				holder.dateText = (TextView)convertView.findViewById(R.id.TextViewDate);
				
				holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.linearLayoutRoot);
				holder.buttonsLayout = (LinearLayout)convertView.findViewById(R.id.LinearLayoutButtons);
				holder.editButton = (CenteredIconButton)convertView.findViewById(R.id.buttonEdit);
				holder.deleteButton = (CenteredIconButton)convertView.findViewById(R.id.buttonDelete);
			
				convertView.setTag(holder);
			}// first invocation
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			AnniversaryItem item = items.get(position);
			// Colors, icons and listeners are set again on every bind, because a recycled view may
			// last have shown a different item.
			if(item != null){
				holder.contentsText.setTextColor(itemTextColor);
				holder.editButton.setCompoundDrawables(editIcon, null, null, null);
				holder.deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
				holder.editButton.setTextColor(buttonTextColor);
				holder.deleteButton.setTextColor(buttonTextColor);

				holder.contentsText.setText(item.title);
				holder.dateText.setText(Html.fromHtml(item.dateText));
				
				holder.editButton.setText(resources.getString(R.string.edit));
				holder.deleteButton.setText(resources.getString(R.string.delete));
				
				holder.editButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent intent = new Intent(Anniversary.this, AddAnniversaryMaterial.class);
						// position is captured for this bind; because of the shared ordering,
						// itemIds.get(position) is the database id of the item shown.
						intent.putExtra("anniversaryId", itemIds.get(position));
						intent.putExtra("addState", false);
						
						startingInnerActivity = true;
						startActivityForResult(intent, 0);
					}
				});
				
				holder.deleteButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						new android.support.v7.app.d.a_2(Anniversary.this)
						.a(resources.getString(R.string.delete_confirmation))
						.a(resources.getString(R.string.yes), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								
								Cursor anniversary = AnniversaryDatabase.getInstance(Anniversary.this)
										.getAnniversary(itemIds.get(position));
								
								// Same deletion order as the long-press menu: event alarms first,
								// then references, records, events, alarms and finally the
								// anniversary row.
								if(anniversary.getCount() > 0){
									
									// 이벤트 관련 알람 삭제
									Cursor cursorEvent = AnniversaryDatabase.getInstance(Anniversary.this)
											.getAnniversaryEvents(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
							
									if(cursorEvent.getCount() > 0){
										do{
											Cursor cursorAlarm = AnniversaryDatabase.getInstance(Anniversary.this)
													.getAlarms(3, cursorEvent.getInt(cursorEvent.getColumnIndexOrThrow("id")));
											
											if(cursorAlarm.getCount() > 0){
												AnniversaryDatabase.getInstance(Anniversary.this)
														.deleteAlarm((long)cursorAlarm.getInt(cursorAlarm.getColumnIndexOrThrow("id")));
											}
											
											cursorAlarm.close();
										} while(cursorEvent.moveToNext());
									}
									
									cursorEvent.close();
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAnniversaryReferences(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAnniversaryRecords(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAnniversaryEvents(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAlarms(3, anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
									
									AnniversaryDatabase.getInstance(Anniversary.this)
											.deleteAnniversary(anniversary.getInt(anniversary.getColumnIndexOrThrow("id")));
								
									dataChanged = true;
									reloadItems();
									
									RefreshFlags.needsRefresh = true;
									Anniversary.this.setResult(android.app.Activity.RESULT_OK, launchIntent);
								
									Toast.makeText(Anniversary.this, resources.getString(R.string.anniversary_has_been_deleted), Toast.LENGTH_SHORT).show();
								}
								
								anniversary.close();
							}
						}).b(resources.getString(R.string.no), null).c();
					}
				});

				// Read on every bind so a recycled view never keeps another row's expanded state.
				if(expandedItems[position]){
					holder.buttonsLayout.setVisibility(View.VISIBLE);
				}
				else
					holder.buttonsLayout.setVisibility(View.GONE);
				
				
				if(holder.rootLayout != null){
					if(holder.rootLayout.getAnimation() != null){
						// Because animationPending is reset here, at most one row's animation is
						// cleared per refreshAll or toggleExpanded.
						if(animationPending){
							animationPending = false;
							holder.rootLayout.clearAnimation();
						}
					}
				}	// refreshAll()
				
				if(blinkItems[position]){
					blinkItems[position] = false;
					blinkStarted = true;
					
					// Fades between full and 10% opacity, 850 ms each way; with 3 repeats in
					// reverse mode that is 4 runs, about 3.4 s in all, ending at full opacity.
					Animation anim = new AlphaAnimation(1f, 0.1f);
					anim.setDuration(850);
					anim.setRepeatCount(3);
					anim.setRepeatMode(Animation.REVERSE);
					
					if(holder.rootLayout != null)
						holder.rootLayout.startAnimation(anim);
				}
			} // has item
			
			return convertView;
		}
	} // AnniversaryAdapter class

	/**
	 * Looks up every view this activity changes; the ids come from R.layout.anniversary.
	 */
	private void bindViews(){
		titleText = (TextView)findViewById(R.id.TextViewTitle);
		noDataText = (TextView)findViewById(R.id.TextViewNoData);
		
		addButton = (Button)findViewById(R.id.buttonAdd);
		deleteAllButton = (Button)findViewById(R.id.buttonDeleteAll);
		backButton = (Button)findViewById(R.id.buttonBack);
		
		layoutRoot = (LinearLayout)findViewById(R.id.linearLayoutRoot);
		listView = (ListViewAnniversary)findViewById(R.id.ListViewAnniversary);
		
		titleBottomView = findViewById(R.id.viewBottomOfTitle);
		buttonBarTopView = findViewById(R.id.ViewTopOfButtonBar);
		deleteAllDividerView = findViewById(R.id.viewLeftOfTextViewDeleteAll);
		backDividerView = findViewById(R.id.viewLeftOfTextViewBack);
	}
	
	private void setTexts(){
		titleText.setText(resources.getString(R.string.anniversary));
		noDataText.setText(resources.getString(R.string.there_is_no_registered_anniversary));

		addButton.setText(resources.getString(R.string.add));
		backButton.setText(resources.getString(R.string.back));
		deleteAllButton.setText(resources.getString(R.string.delete_all));
	}
	
	/**
	 * The delete-all button and its divider are shown or hidden together; with no stored
	 * preference they are shown.
	 */
	private void applyDeleteAllVisibility(){
		SharedPreferences pref = getSharedPreferences("preference", Context.MODE_PRIVATE);
		final boolean showDeleteAllButton = pref.getBoolean("showDeleteAllButton", true);
		
		if(showDeleteAllButton){
			deleteAllButton.setVisibility(View.VISIBLE);
			deleteAllDividerView.setVisibility(View.VISIBLE);
		}
		else{
			deleteAllButton.setVisibility(View.GONE);
			deleteAllDividerView.setVisibility(View.GONE);
		}
	}
	
	private void initListeners(){
		// When opened from a search result, the list scrolls to the matching id and that row
		// blinks; a result of -1 is treated as not found, and then nothing happens.
		if(launchIntent.getBooleanExtra("fromSearch", false)){
			int result = calendarHelper.findIndex(launchIntent.getIntExtra("id", -1), itemIds);
			if(result != -1){
				listView.setSelection(result);
				((AnniversaryAdapter)listView.getAdapter()).startBlink(result);
			}
		}
	
		addButton.setOnClickListener(this);
		deleteAllButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * Themes 0 and 1 only change the title underline; theme 2 also recolors the text, background
	 * and dividers for a light look.
	 */
	private void applyWidgetTheme(){
		SharedPreferences pref = getSharedPreferences("preference",
				Context.MODE_PRIVATE);
		int widgetTheme = pref.getInt("widgetTheme", 1);
		
		switch(widgetTheme){
		case 1: // dark
		case 0:
			titleBottomView.setBackgroundColor(resources.getColor(R.color.primary_dark));
			break;
		case 2:	// light
			titleText.setTextColor(Color.parseColor("#3b3b3b"));
			addButton.setTextColor(Color.parseColor("#3b3b3b"));
			deleteAllButton.setTextColor(Color.parseColor("#3b3b3b"));
			backButton.setTextColor(Color.parseColor("#3b3b3b"));
			layoutRoot.setBackgroundColor(Color.parseColor("#fdfdfd"));
			titleBottomView.setBackgroundColor(resources.getColor(R.color.primary));
			buttonBarTopView.setBackgroundColor(Color.parseColor("#d0d0d0"));
			
			deleteAllDividerView.setBackgroundColor(Color.parseColor("#d0d0d0"));
			backDividerView.setBackgroundColor(Color.parseColor("#d0d0d0"));
			
			break;
		}
	}
	
	/**
	 * Rebuilds items and itemIds from the database, sorts them, resets the per-row state arrays
	 * and installs a new adapter. days ends up as the days from today to the next date, negative
	 * when a one-time date has passed.
	 */
	private void reloadItems(){
		itemIds.clear();
		items.clear();
		
		TextView noDataText = (TextView)findViewById(R.id.TextViewNoData);
		
		Cursor anniversaries = AnniversaryDatabase.getInstance(this)
				.getAllAnniversaries();
		
		CalendarHelper calHelper = new CalendarHelper(this);
		
		// With no rows the list is hidden and the no-data text is shown, but an empty adapter is
		// still installed below.
		if(anniversaries.getCount() > 0){
			listView.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			
			int days = -1;
			
			Calendar now = Calendar.getInstance();
			int nowYear = now.get(Calendar.YEAR);
			// Calendar months are 0 to 11, so 1 is added to match the 1 to 12 months stored in the
			// date strings.
			int nowMonth = now.get(Calendar.MONTH) + 1;		// 0~11
			int nowDate = now.get(Calendar.DAY_OF_MONTH);	// 1~31
			
			// solar date of the next occurrence; values carry over between rows
			int targetYear = 0;
			int targetMonth = 0;
			int targetDay = 0;
			String convertedDateText = "";
			
			do{
				int calendarCategory = anniversaries.getInt(anniversaries
						.getColumnIndexOrThrow("calendarCategory"));
				int dateState = anniversaries.getInt(anniversaries
						.getColumnIndexOrThrow("dateState"));
				// Set only by the leap-month search when no year up to 2100 has a usable date.
				boolean noNextDate = false;
				
				if(calendarCategory == 0){	// solar
					
					// A solar yearly date is stored as "month-day". The search starts this year
					// and moves forward a year while the date is already past; for example, "3-15"
					// on 2024-05-01 gives a negative count for 2024 and is retried as 2025-03-15.
					if(dateState == 0){	// every year, "month-day"
						
						targetMonth = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[0]);
						targetDay = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[1]);
						
						boolean alarmDenied = false;
						targetYear = nowYear;
						
						while(true){
							days = calHelper.daysBetween(nowYear, nowMonth, nowDate, targetYear, targetMonth, targetDay);
							if(days < 0){
								targetYear++;
								continue;
							}
							
							String datetext = calHelper.toDateKey(targetYear, targetMonth, targetDay);
							
							// If this anniversary has an alarm on the found date, each of its
							// events is checked for a type-3 alarm on that date; when none is
							// found, or there are no events, the year is skipped and the search
							// goes on.
							Cursor cursorAlarm = AnniversaryDatabase.getInstance(Anniversary.this)
									.getAlarmsOnDate(3, anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")), datetext);
							
							if(cursorAlarm.getCount() > 0){
								cursorAlarm.close();
								
								Cursor cursorEvent = AnniversaryDatabase.getInstance(Anniversary.this)
										.getAnniversaryEvents(anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")));
								
								if(cursorEvent.getCount() == 0){
									alarmDenied = true;
								}
								else{
									do{
										Cursor cursorAlarmTemp = AnniversaryDatabase.getInstance(Anniversary.this)
												.getAlarmsByDateAndType(datetext, 3);
										
										if(cursorAlarmTemp.getCount() == 0){
											alarmDenied = true;
										}
										cursorAlarmTemp.close();
									} while(cursorEvent.moveToNext());
								}
								
								cursorEvent.close();
								
								if(alarmDenied){
									targetYear++;
									alarmDenied = false;
									continue;
								}
								// An alarm was found and no event check failed, so this date is
								// kept.
								break;
							}
							
							// No alarm on this date, so the found date is used as is.
							cursorAlarm.close();
							break;
						}
					}
					else if(dateState == 1){	// every month, "day"
						
						targetDay = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date")));
						
						boolean alarmDenied = false;
						targetMonth = nowMonth;
						targetYear = nowYear;
						
						while(true){
							days = calHelper.daysBetween(nowYear, nowMonth, nowDate, targetYear, targetMonth, targetDay);
							if(days < 0){
								if(++targetMonth > 12){
									targetMonth = 1;
									targetYear++;
								}
								continue;
							}
							
							String datetext = calHelper.toDateKey(targetYear, targetMonth, targetDay);
							
							Cursor cursorAlarm = AnniversaryDatabase.getInstance(Anniversary.this)
									.getAlarmsOnDate(3, anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")), datetext);
							
							if(cursorAlarm.getCount() <= 0){
								cursorAlarm.close();
								break;
							}
							
							cursorAlarm.close();
							
							Cursor cursorEvent = AnniversaryDatabase.getInstance(Anniversary.this)
									.getAnniversaryEvents(anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")));
							
							if(cursorEvent.getCount() == 0){
								alarmDenied = true;
							}
							else{
								do{
									Cursor cursorAlarmTemp = AnniversaryDatabase.getInstance(Anniversary.this)
											.getAlarmsByDateAndType(datetext, 3);
									
									if(cursorAlarmTemp.getCount() == 0){
										alarmDenied = true;
									}
									cursorAlarmTemp.close();
								} while(cursorEvent.moveToNext());
							}
							
							cursorEvent.close();
							
							if(!alarmDenied){
								break;
							}
							
							if(++targetMonth > 12){
								targetMonth = 1;
								targetYear++;
							}
							alarmDenied = false;
						}
					}
					else if(dateState == 2){	// once, "year-month-day"
						
						targetYear = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[0]);
						targetMonth = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[1]);
						targetDay = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[2]);
						
						days = calHelper.daysBetween(nowYear, nowMonth, nowDate, targetYear, targetMonth, targetDay);
					}
				}
				else if(calendarCategory == 1){	// lunar
					
					// A lunar yearly date is stored as "year-month-day" and the search starts from
					// the stored lunar year. Each candidate year is converted to a solar date
					// without the leap-month flag and kept once it is not in the past and passes
					// the same alarm checks.
					if(dateState == 0){	// every year
						
						int lunarYear = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[0]);
						int lunarMonth = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[1]);
						int lunarDay = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[2]);
						
						boolean alarmDenied = false;
						
						while(true){
							// skip years whose lunar month is too short for this day
							if(CalendarConverter.daysInLunarMonth(lunarYear, lunarMonth, false) < lunarDay){
								lunarYear++;
								continue;
							}
							
							String solarDate = lunarConverter.lunarToSolar(lunarYear, lunarMonth, lunarDay, false);
							targetYear = Integer.parseInt(solarDate.split("-")[0]);
							targetMonth = Integer.parseInt(solarDate.split("-")[1]);
							targetDay = Integer.parseInt(solarDate.split("-")[2]);
							
							days = calHelper.daysBetween(nowYear, nowMonth, nowDate, targetYear, targetMonth, targetDay);
							if(days < 0){
								lunarYear++;
								continue;
							}
							
							String datetext = calHelper.toDateKey(targetYear, targetMonth, targetDay);
							
							Cursor cursorAlarm = AnniversaryDatabase.getInstance(Anniversary.this)
									.getAlarmsOnDate(3, anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")), datetext);
							
							if(cursorAlarm.getCount() <= 0){
								cursorAlarm.close();
								break;
							}
							
							cursorAlarm.close();
							
							Cursor cursorEvent = AnniversaryDatabase.getInstance(Anniversary.this)
									.getAnniversaryEvents(anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")));
							
							if(cursorEvent.getCount() == 0){
								alarmDenied = true;
							}
							else{
								do{
									Cursor cursorAlarmTemp = AnniversaryDatabase.getInstance(Anniversary.this)
											.getAlarmsByDateAndType(datetext, 3);
									
									if(cursorAlarmTemp.getCount() == 0){
										alarmDenied = true;
									}
									cursorAlarmTemp.close();
								} while(cursorEvent.moveToNext());
							}
							
							cursorEvent.close();
							
							if(!alarmDenied){
								break;
							}
							
							alarmDenied = false;
							lunarYear++;
						}
						
						// For lunar entries the converted solar date is passed on so the row can
						// show it next to the lunar one.
						convertedDateText = calHelper.formatDate(targetYear, targetMonth, targetDay);
					}
					else if(dateState == 2){	// once
						
						// A one-time lunar date is converted once, using the stored leap-month
						// flag.
						boolean lunarLeapMonth = anniversaries.getInt(anniversaries.getColumnIndexOrThrow("leapMonth")) == 1;
						
						String solarDate = lunarConverter.lunarToSolar(
								Integer.parseInt(anniversaries.getString(anniversaries.getColumnIndexOrThrow("date")).split("-")[0]),
								Integer.parseInt(anniversaries.getString(anniversaries.getColumnIndexOrThrow("date")).split("-")[1]),
								Integer.parseInt(anniversaries.getString(anniversaries.getColumnIndexOrThrow("date")).split("-")[2]),
								lunarLeapMonth);
						
						targetYear = Integer.parseInt(solarDate.split("-")[0]);
						targetMonth = Integer.parseInt(solarDate.split("-")[1]);
						targetDay = Integer.parseInt(solarDate.split("-")[2]);
						
						days = calHelper.daysBetween(nowYear, nowMonth, nowDate, targetYear, targetMonth, targetDay);
						convertedDateText = calHelper.formatDate(targetYear, targetMonth, targetDay);
					}
					else if(dateState == 3){	// every year in the leap month
						
						int lunarYear = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[0]);
						int lunarMonth = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[1]);
						int lunarDay = Integer.parseInt(anniversaries.getString(
								anniversaries.getColumnIndexOrThrow("date"))
								.split("-")[2]);
					
						Log.d("compare", lunarYear + "-" + lunarMonth);
						
						boolean alarmDenied = false;
						
						while(true){
							// The search stops once lunarYear exceeds 2100. The row is then marked
							// noNextDate with days -1, which places it among the past rows when
							// sorting.
							if(lunarYear > 2100){
								noNextDate = true;
								days = -1;
								break;
							}
							
							// Years with no leap month for this lunar month are skipped.
							if(!CalendarConverter.hasLeapMonth(lunarYear, lunarMonth)){
								lunarYear++;
								continue;
							}
							
							if(CalendarConverter.daysInLunarMonth(lunarYear, lunarMonth, true) < lunarDay){
								lunarYear++;
								continue;
							}
							
							String solarDate = lunarConverter.lunarToSolar(lunarYear, lunarMonth, lunarDay, true);
							targetYear = Integer.parseInt(solarDate.split("-")[0]);
							targetMonth = Integer.parseInt(solarDate.split("-")[1]);
							targetDay = Integer.parseInt(solarDate.split("-")[2]);
							
							days = calHelper.daysBetween(nowYear, nowMonth, nowDate, targetYear, targetMonth, targetDay);
							if(days < 0){
								lunarYear++;
								continue;
							}
							
							String datetext = calHelper.toDateKey(targetYear, targetMonth, targetDay);
							
							Cursor cursorAlarm = AnniversaryDatabase.getInstance(Anniversary.this)
									.getAlarmsOnDate(3, anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")), datetext);
							
							if(cursorAlarm.getCount() <= 0){
								cursorAlarm.close();
								break;
							}
							
							cursorAlarm.close();
							
							Cursor cursorEvent = AnniversaryDatabase.getInstance(Anniversary.this)
									.getAnniversaryEvents(anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")));
							
							if(cursorEvent.getCount() == 0){
								alarmDenied = true;
							}
							else{
								do{
									Cursor cursorAlarmTemp = AnniversaryDatabase.getInstance(Anniversary.this)
											.getAlarmsByDateAndType(datetext, 3);
									
									if(cursorAlarmTemp.getCount() == 0){
										alarmDenied = true;
									}
									cursorAlarmTemp.close();
								} while(cursorEvent.moveToNext());
							}
							
							cursorEvent.close();
							
							if(!alarmDenied){
								break;
							}
							
							alarmDenied = false;
							lunarYear++;
						}
						
						convertedDateText = calHelper.formatDate(targetYear, targetMonth, targetDay);
					}
				}
				
				String text = anniversaries.getString(anniversaries.getColumnIndexOrThrow("text"));
				// A missing or empty text falls back to a placeholder title.
				String title = text != null && !text.equals("")
						? text
						: resources.getString(R.string.no_title_with_parentheses);
					
				// buildDateText gets both the stored date fields and the computed days, converted
				// text and noNextDate, so the row's label can show the original date, the
				// converted date and the remaining days.
				AnniversaryItem item = new AnniversaryItem(
						title,
						calHelper.buildDateText(this,
								anniversaries.getInt(anniversaries.getColumnIndexOrThrow("calendarCategory")),
								anniversaries.getInt(anniversaries.getColumnIndexOrThrow("leapMonth")),
								anniversaries.getInt(anniversaries.getColumnIndexOrThrow("dateState")),
								anniversaries.getString(anniversaries.getColumnIndexOrThrow("date")),
								anniversaries.getInt(anniversaries.getColumnIndexOrThrow("alarmDay")),
								anniversaries.getString(anniversaries.getColumnIndexOrThrow("alarm")),
								days, convertedDateText, noNextDate),
						days, noNextDate);
				
				items.add(item);
				itemIds.add(anniversaries.getInt(anniversaries.getColumnIndexOrThrow("id")));
				// Reset after every row, because the solar branches never set it and would
				// otherwise show the previous lunar row's converted date.
				convertedDateText = "";
			} while(anniversaries.moveToNext());
		}
		else{
			noDataText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
		anniversaries.close();
			
		// Sorting must come before resetSelectionArrays and the adapter, so positions used in
		// listeners match the sorted order.
		sortItems();
		
		resetSelectionArrays();
		final AnniversaryAdapter adapter = new AnniversaryAdapter(this,
				R.layout.listview_anniversary, items);
		listView.setAdapter(adapter);
	}

	/**
	 * Recreated on every reload, so all rows start folded and not blinking, and the arrays always
	 * match the current item count.
	 */
	private void resetSelectionArrays(){
		expandedItems = new boolean[itemIds.size()];
		blinkItems = new boolean[itemIds.size()];
		for(int i = 0; i < itemIds.size(); i++){
			expandedItems[i] = false;	// default: folded
			blinkItems[i] = false;		// default: not blinking
		}
	}
	
	/**
	 * Orders upcoming items (days 0 or more) first, soonest first, and past items after them. Each
	 * outer pass runs two bubble passes. The first pushes negative entries behind non-negative
	 * ones and orders negatives among themselves, putting noNextDate rows after the others. The
	 * second orders the non-negative ones. For example days [-3, 5, 2] becomes [5, 2, -3] after
	 * the first pass and [2, 5, -3] after the second.
	 */
	private void sortItems(){
		// The item objects stay where they are; their dateText, days, title and noNextDate values
		// are exchanged through this scratch object.
		AnniversaryItem swap = new AnniversaryItem();
		boolean sorted = false;
		
		for(int a = 0; a < items.size() - 1; a++){
			
			for(int b = 0; b < items.size() - (a + 1); b++){
				// A past entry in front of an upcoming one is always swapped, so past entries
				// drift to the end.
				if(items.get(b).days < 0 &&
						items.get(b + 1).days >= 0){
					sorted = true;
				}
				else if(items.get(b).days < 0 &&
						items.get(b + 1).days < 0){
					// Among past entries the smaller days value comes first, and an entry with
					// noNextDate moves behind one without it.
					if((items.get(b).days > items.get(b + 1).days)
							|| (items.get(b).noNextDate && !items.get(b + 1).noNextDate)){
						sorted = true;
					}
				}
				else continue;
				
				if(sorted){
					swap.dateText = items.get(b).dateText;
					items.get(b).dateText
					= items.get(b + 1).dateText;
					items.get(b + 1).dateText
						= swap.dateText;
						
					swap.days
							= items.get(b).days;
					items.get(b).days
						= items.get(b + 1).days;
					items.get(b + 1).days
							= swap.days;
					
					swap.title
							= items.get(b).title;
					items.get(b).title
						= items.get(b + 1).title;
					items.get(b + 1).title
							= swap.title;
					
					swap.noNextDate
							= items.get(b).noNextDate;
					items.get(b).noNextDate
							= items.get(b + 1).noNextDate;
					items.get(b + 1).noNextDate
							= swap.noNextDate;
					
					// The ids are swapped together with the item fields so itemIds.get(i) still
					// matches items.get(i).
					int swapId = itemIds.get(b);
					itemIds.set(b, itemIds.get(b + 1));
					itemIds.set(b + 1, swapId);
					
					sorted = false;
				}
			}
			
			for(int b = 0; b < items.size() - (a + 1); b++){
				// Only pairs whose second entry is upcoming are compared; a past entry never moves
				// forward here, because a negative days value is never greater than a non-negative
				// one.
				if(items.get(b + 1).days >= 0){
					if(items.get(b).days
						> items.get(b + 1).days) sorted = true;
				}
				else{
					continue;
				}
				
				if(sorted){
					swap.dateText = items.get(b).dateText;
					items.get(b).dateText
						= items.get(b + 1).dateText;
					items.get(b + 1).dateText
						= swap.dateText;
					
					swap.days
						= items.get(b).days;
					items.get(b).days
						= items.get(b + 1).days;
					items.get(b + 1).days
						= swap.days;
					
					swap.title
						= items.get(b).title;
					items.get(b).title
						= items.get(b + 1).title;
					items.get(b + 1).title
						= swap.title;
					
					swap.noNextDate
						= items.get(b).noNextDate;
					items.get(b).noNextDate
						= items.get(b + 1).noNextDate;
					items.get(b + 1).noNextDate
						= swap.noNextDate;
					
					int swapId = itemIds.get(b);
					itemIds.set(b, itemIds.get(b + 1));
					itemIds.set(b + 1, swapId);
					
					sorted = false;
				}
			}
		}
	}
	
	/**
	 * Returns to Frank with the five refresh flags copied from the launching intent. Because of
	 * REORDER_TO_FRONT an existing Frank instance is brought forward and given the flags, and this
	 * activity then finishes.
	 */
	private void goBack(){
		Intent intent = new Intent(this, Frank.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("needToRefreshSchedule", launchIntent.getBooleanExtra("needToRefreshSchedule", false));
		intent.putExtra("needToRefreshPurpose", launchIntent.getBooleanExtra("needToRefreshPurpose", false));
		intent.putExtra("needToRefreshWorth", launchIntent.getBooleanExtra("needToRefreshWorth", false));
		intent.putExtra("needToRefreshMemo", launchIntent.getBooleanExtra("needToRefreshMemo", false));
		intent.putExtra("needToRefreshAnniversary", launchIntent.getBooleanExtra("needToRefreshAnniversary", false));

		startingInnerActivity = true;
		startActivity(intent);
		finish();
	}
	
	/**
	 * Any result code -1 (RESULT_OK) from the add or edit screen triggers a reload and passes the
	 * change on to this activity's caller; other results leave the list as it is.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == -1){
			dataChanged = true;
			reloadItems();
			setResult(-1, launchIntent);
		}
	}
	
	/**
	 * Back is handled by goBack. This method returns false on every path, for Back and for all
	 * other keys alike.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event){
		if((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)){
			goBack();
			return false;
		}
		
		return false;
	}

	@Override public void onClick(View v){
		
		switch(v.getId()){
		case R.id.buttonDeleteAll:
			((AnniversaryAdapter)listView.getAdapter()).refreshAll();
			confirmDeleteAll(3);
			break;
		case R.id.buttonAdd:
			Intent intent = new Intent(this, AddAnniversaryMaterial.class);
			// addState true with no id opens the editor for a new anniversary.
			intent.putExtra("addState", true);
			startingInnerActivity = true;
			startActivityForResult(intent, 0);
			break;
		case R.id.buttonBack:
			goBack();
			break;
		}
	}

}
