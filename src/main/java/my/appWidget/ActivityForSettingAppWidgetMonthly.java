/*
 * Runs the configuration screen for a monthly calendar home-screen widget. It loads the widget's
 * saved look from WidgetDatabase into a WidgetConfig, draws a live preview of the current month,
 * lets the tab pages (built by MonthPagerAdapter and calling the public methods below) change that
 * look, and writes the result back. Start-up runs onCreate, an optional READ_CALENDAR request,
 * then initWidget, which binds views, loads config and theme, themes the chrome, draws the preview
 * and hides week rows to fit the space. applyWidgetColors turns WidgetConfig values into colors,
 * alphas and text sizes for drawItemArea, which draws the grid from the app's own events or from
 * device calendar events. updateCalendarVisibility runs after each redraw, because it reads the
 * freshly built weekRows and horizontalSplitters.
 */
package my.appWidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import my.Frank.BaseActivity2;
import my.Frank.CalendarConverter;
import my.Frank.MonthCalendarData;
import my.Frank.MonthDayMap;
import my.Frank.R;
import my.Frank.WidgetCalendar_44;
import my.Frank.util.CalendarHelper;
import my.config.WidgetConfig;
import my.database.WidgetDatabase;

/**
 * Implements View.OnClickListener so the preview form, the close icon and the add/save text share
 * one click handler. The tab fragments call back into the public methods below to read and change
 * the shared WidgetConfig and to refresh their pages.
 */
public class ActivityForSettingAppWidgetMonthly extends BaseActivity2 implements View.OnClickListener {

	/**
	 * Launch intent, kept so updateSaveButtonText can read its "setting_mode" extra; initWidget
	 * assigns it before that method runs.
	 */
	Intent intent;
	/**
	 * Id of the widget being configured, read from the "appWidgetId" extra with 0 as the fallback;
	 * every WidgetDatabase lookup and save below is keyed by it.
	 */
	int widgetId;
	ViewPager viewPager;
	TabLayout tabLayout;
	View tabLineView;
	View previewView;
	LinearLayout menuLayout;
	LinearLayout previewForm;
	LinearLayout bottomBar;
	LinearLayout contentBody;
	TextView calendarWarningView;
	LinearLayout rootLayout;
	ImageView closeImage;
	TextView addButton;

	/**
	 * Display density, used to turn dp sizes into pixels: 1 * density for split lines and 80 *
	 * density for preview padding, so at density 2.0 a split line is 2 px wide.
	 */
	float density;
	Resources res;
	CalendarHelper calendarHelper;
	/**
	 * Helper that derives the adjusted colors used throughout drawing; onCreate creates it before
	 * anything is drawn.
	 */
	ColorUtil colorHelper;

	/**
	 * Rank colors for cells outside the displayed month. applyWidgetColors fills them and
	 * getRankColor reads them, so until the first applyWidgetColors call they hold 0.
	 */
	int colorA;
	int colorB;
	int colorC;
	int colorD;
	int colorE;
	/**
	 * Rank color for "S" events in other-month cells; applyWidgetColors sets it together with
	 * colorA to colorE.
	 */
	int holidayColor;
	/**
	 * Text and panel colors set by the default branch of applyTheme; theme 2 leaves them at 0.
	 */
	int primaryTextColor;
	int secondaryTextColor;
	int highlightColor;
	int panelColor;

	/**
	 * Read from the global settings row in initWidget. When true, the device-calendar grid tints
	 * each event's text with the event's own color instead of the configured item color.
	 */
	protected boolean useGoogleCalendarColor = false;

	/**
	 * The six week rows built by the last grid draw. updateCalendarVisibility hides and restyles
	 * entries here, so it only works after drawMonthGrid or drawGoogleMonthGrid has filled all
	 * six.
	 */
	LinearLayout[] weekRows = new LinearLayout[6];
	/**
	 * The five lines between consecutive week rows: splitter i sits below row i, and row 5 has
	 * none below it.
	 */
	LinearLayout[] horizontalSplitters = new LinearLayout[5];

	/**
	 * How many week rows the preview shows: 6, 3 or 2. updatePreviewLayout sets it from
	 * orientation and menu visibility, and updateCalendarVisibility reads it.
	 */
	int visibleRows = 6;
	/**
	 * Set by onColorChanged; confirmAndFinish asks whether to save only when it is true.
	 */
	boolean settingsChanged = false;
	/**
	 * Holds the colors loaded from the widget's saved color row. After applySettings it holds a
	 * copy of the current config plus the latest change. resetConfig(0) rebuilds widgetConfig from
	 * it.
	 */
	private WidgetConfig draftConfig;
	/**
	 * Config the preview is drawn from and that saveWidgetSettings writes. getWidgetConfig loads
	 * it lazily and resetConfig replaces it.
	 */
	private WidgetConfig widgetConfig;
	/**
	 * Cached per-widget item limit, loaded lazily by getItemsCountSetting. setItemsCount changes
	 * it only in memory until saveWidgetSettings stores it.
	 */
	private ItemsCountSetting itemsCountSetting;
	private int cachedTheme = -1000; // -1000 means not loaded yet

	/**
	 * Loads the config and the cached theme before creating the adapter, so pages built by
	 * MonthPagerAdapter can read them through getWidgetConfig and getCachedTheme. tabLayout then
	 * mirrors the pager's pages as tabs.
	 */
	private void setupViewPager() {
		getWidgetConfig(widgetId);
		getCachedTheme();
		final MonthPagerAdapter pagerAdapter = new MonthPagerAdapter(this, getSupportFragmentManager(), widgetId);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Routes all three clickable views to onClick, which tells them apart by view id.
	 */
	private void setupClickListeners() {
		previewForm.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	/**
	 * Picks the chrome colors from the "widgetTheme" preference, whose default is 1. Theme 2 keeps
	 * the layout's own colors; any other value applies the dark palette.
	 */
	private void applyTheme() {
		switch (getSharedPreferences("preference", Context.MODE_PRIVATE)
				.getInt("widgetTheme", 1)) {
		case 2:
			break;
		default:
			menuLayout.setBackgroundColor(Color.parseColor("#303030"));
			tabLineView.setBackgroundColor(res.getColor(R.color.primary_dark));
			bottomBar.setBackgroundColor(res.getColor(R.color.primary_dark));
			tabLayout.setSelectedTabIndicatorColor(res
					.getColor(R.color.primary_dark));

			primaryTextColor = Color.parseColor("#ffffff");
			secondaryTextColor = Color.parseColor("#c1c1c1");
			highlightColor = res.getColor(R.color.colorHighlightActive);
			panelColor = Color.parseColor("#494949");
		}
		// Index 2 of getCompoundDrawables is the right-hand drawable of the add/save text. It is
		// tinted white in every theme, so the layout must give that text a right drawable.
		addButton.getCompoundDrawables()[2].setColorFilter(Color.WHITE,
				Mode.SRC_ATOP);
	}

	/**
	 * Portrait shows 3 rows with the menu open and 6 with it closed; landscape shows 2 and 6. Only
	 * portrait with a closed menu pads the preview, by 80 dp above and below. Every other case
	 * resets the padding to 0, so an earlier padding does not linger after a rotation or a menu
	 * toggle.
	 */
	private void updatePreviewLayout() {
		int orientation = res.getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				previewView.setPadding(0, 0, 0, 0);
				visibleRows = 3;
			} else {
				visibleRows = 6;
				previewView.setPadding(0, (int) (80 * density), 0,
						(int) (80 * density));
			}
		} else {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				visibleRows = 2;
			} else {
				visibleRows = 6;
			}
			previewView.setPadding(0, 0, 0, 0);
		}
	}

	// While the menu is open only the rows around the current week stay visible
	private void updateCalendarVisibility() {
		// Every row and splitter is made visible first, so the hiding below starts from a clean
		// state whatever a previous call hid.
		for (int i = 0; i < weekRows.length; i++) {
			weekRows[i].setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < horizontalSplitters.length; i++) {
			horizontalSplitters[i].setVisibility(View.VISIBLE);
		}

		// c2 starts as today. Some branches move it to the 1st or the last day of the month to
		// learn which weekday the month starts or ends on.
		Calendar c2 = Calendar.getInstance();
		int todayOfWeekInMonth = c2.get(Calendar.WEEK_OF_MONTH);
		int lastWeekOfMonth;
		// Compared directly with Calendar.DAY_OF_WEEK values below, so it uses the same numbering,
		// 1 for Sunday through 7 for Saturday.
		int firstDayOfWeek = calendarHelper.getFirstDayOfWeek();
		// Three-row mode, used in portrait while the menu is open.
		if (visibleRows == 3) {
			// Today falls in one of the month's first three weeks.
			if (todayOfWeekInMonth <= 3) {
				c2.set(Calendar.DATE, 1);
				int dayOfWeek = c2.get(Calendar.DAY_OF_WEEK);
				// When the 1st is not on the first weekday, rows 0 to 2 are kept. Rows 3 to 5 are
				// hidden, along with the splitters below rows 2 to 4.
				if (dayOfWeek != firstDayOfWeek) {
					weekRows[3].setVisibility(View.GONE);
					weekRows[4].setVisibility(View.GONE);
					weekRows[5].setVisibility(View.GONE);
					horizontalSplitters[2].setVisibility(View.GONE);
					horizontalSplitters[3].setVisibility(View.GONE);
					horizontalSplitters[4].setVisibility(View.GONE);
				} else {
					c2.set(Calendar.DATE, c2.getActualMaximum(Calendar.DATE));
					// The week's last weekday is the day before firstDayOfWeek, with 0 wrapped to
					// 7. With Sunday (1) first it is Saturday (7); with Monday (2) first it is
					// Sunday (1).
					int lastWeek = firstDayOfWeek - 1;
					if (lastWeek <= 0) {
						lastWeek = 7;
					}
					if (c2.get(Calendar.DAY_OF_WEEK) != lastWeek) {
						// Hides the rows before the week preceding today. With today in week 3,
						// the loop runs once and hides only row 0.
						for (int i = 0; i < todayOfWeekInMonth - 1 - 1; i++) {
							weekRows[i].setVisibility(View.GONE);
							horizontalSplitters[i].setVisibility(View.GONE);
						}
						// Rows after today's row are hidden, except the row at index
						// getActualMaximum(WEEK_OF_MONTH) - 1. That value is taken from c2, which
						// now holds the month's last day.
						for (int i = todayOfWeekInMonth; i < 6; i++) {
							if (i != c2.getActualMaximum(Calendar.WEEK_OF_MONTH) - 1) {
								weekRows[i].setVisibility(View.GONE);
								// Rows 0 to 4 hide the splitter below them. Row 5 has none, so it
								// hides splitter 4 above it instead. The same pair of guards
								// recurs in the loops below.
								if (i < horizontalSplitters.length)
									horizontalSplitters[i]
											.setVisibility(View.GONE);
								if (i == horizontalSplitters.length)
									horizontalSplitters[i - 1]
											.setVisibility(View.GONE);
							}
						}
					} else {
						// c2 now holds the month's last day. If that day lies in week 6, the first
						// three rows are hidden, leaving rows 3 to 5.
						if (c2.get(Calendar.WEEK_OF_MONTH) == weekRows.length) {
							for (int i = 0; i < weekRows.length / 2; i++) {
								weekRows[i].setVisibility(View.GONE);
								horizontalSplitters[i].setVisibility(View.GONE);
							}
						} else {
							for (int i = 0; i < todayOfWeekInMonth - 1 - 1; i++) {
								weekRows[i].setVisibility(View.GONE);
								horizontalSplitters[i].setVisibility(View.GONE);
							}
							// Otherwise the rows after today's row are hidden, except row 5.
							for (int i = todayOfWeekInMonth; i < 6; i++) {
								if (i != 5) {
									weekRows[i].setVisibility(View.GONE);
									if (i < horizontalSplitters.length)
										horizontalSplitters[i]
												.setVisibility(View.GONE);
									if (i == horizontalSplitters.length)
										horizontalSplitters[i - 1]
												.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			} else {
				// Today is in week 4 or later, and c2 is still today here. If today is in week 6,
				// rows 3 to 5 stay.
				if (c2.get(Calendar.WEEK_OF_MONTH) == weekRows.length) {
					for (int i = 0; i < weekRows.length / 2; i++) {
						weekRows[i].setVisibility(View.GONE);
						horizontalSplitters[i].setVisibility(View.GONE);
					}
				} else {
					// Today is in the month's last week. Only the row before, today's row and the
					// row after stay: 0-based indices todayOfWeekInMonth - 2 to
					// todayOfWeekInMonth. For today in week 5 of a five-week month, that keeps
					// rows 3, 4 and 5.
					if (todayOfWeekInMonth == c2
							.getActualMaximum(Calendar.WEEK_OF_MONTH)) {
						for (int i = 0; i < 6; i++) {
							if (i != todayOfWeekInMonth - 2
									&& i != todayOfWeekInMonth - 1
									&& i != todayOfWeekInMonth) {
								Log.d("werqerds", "gone: " + i);
								weekRows[i].setVisibility(View.GONE);
								if (i < horizontalSplitters.length)
									horizontalSplitters[i]
											.setVisibility(View.GONE);
								if (i == horizontalSplitters.length)
									horizontalSplitters[i - 1]
											.setVisibility(View.GONE);
							}
						}
					} else {
						c2.set(Calendar.DATE, c2.getActualMaximum(Calendar.DATE));
						int lastWeek = firstDayOfWeek - 1;
						if (lastWeek <= 0) {
							lastWeek = 7;
						}
						Log.d("werqerds", "actual max day: "
								+ c2.getActualMaximum(Calendar.DATE)
								+ " dayOfWeek: " + c2.get(Calendar.DAY_OF_WEEK)
								+ " lastWeek: " + lastWeek);
						// The month ends mid-week, so the three rows ending at the month's last
						// week stay. For example, a last day in week 5 keeps rows 2, 3 and 4.
						if (c2.get(Calendar.DAY_OF_WEEK) != lastWeek) {
							lastWeekOfMonth = c2.get(Calendar.WEEK_OF_MONTH);
							for (int i = 0; i < 6; i++) {
								if (i != lastWeekOfMonth - 1
										&& i != lastWeekOfMonth - 2
										&& i != lastWeekOfMonth - 3) {
									weekRows[i].setVisibility(View.GONE);
									if (i < horizontalSplitters.length)
										horizontalSplitters[i]
												.setVisibility(View.GONE);
									if (i == horizontalSplitters.length)
										horizontalSplitters[i - 1]
												.setVisibility(View.GONE);
								}
							}
						} else {
							// The month ends on the week's last day; rows 0 to 2 are hidden and
							// rows 3 to 5 remain.
							for (int i = 0; i < weekRows.length / 2; i++) {
								weekRows[i].setVisibility(View.GONE);
								horizontalSplitters[i].setVisibility(View.GONE);
							}
						}
					}
				}
			}
		} else {
			// Two-row mode, used in landscape while the menu is open. With 6 rows, nothing in this
			// method hides anything.
			if (visibleRows == 2) {
				// Today is in week 6. Rows 4 and 5 stay, and of the splitters only splitter 4, the
				// one between them, stays.
				if (todayOfWeekInMonth == weekRows.length) {
					for (int i = 0; i < weekRows.length; i++) {
						if (i < weekRows.length - 2)
							weekRows[i].setVisibility(View.GONE);
						if (i != horizontalSplitters.length - 1) {
							if (i < horizontalSplitters.length)
								horizontalSplitters[i].setVisibility(View.GONE);
						}
					}
				} else if (todayOfWeekInMonth == 1 || todayOfWeekInMonth == 2) {
					c2.set(Calendar.DATE, 1);
					int dayOfWeek = c2.get(Calendar.DAY_OF_WEEK);
					// A month starting mid-week keeps only rows 0 and 1.
					if (dayOfWeek != firstDayOfWeek) {
						weekRows[2].setVisibility(View.GONE);
						weekRows[3].setVisibility(View.GONE);
						weekRows[4].setVisibility(View.GONE);
						weekRows[5].setVisibility(View.GONE);
						horizontalSplitters[2].setVisibility(View.GONE);
						horizontalSplitters[3].setVisibility(View.GONE);
						horizontalSplitters[4].setVisibility(View.GONE);
					} else {
						c2.set(Calendar.DATE, c2.getActualMaximum(Calendar.DATE));
						int lastWeek = firstDayOfWeek - 1;
						if (lastWeek <= 0) {
							lastWeek = 7;
						}
						// The month starts on the first weekday but ends mid-week. Today's row and
						// the row holding the month's last day stay, and only the splitter below
						// today's row stays.
						if (c2.get(Calendar.DAY_OF_WEEK) != lastWeek) {
							for (int i = 0; i < weekRows.length; i++) {
								if (i != todayOfWeekInMonth - 1
										&& i != c2.get(Calendar.WEEK_OF_MONTH) - 1) {
									weekRows[i].setVisibility(View.GONE);
								}
								if (i != todayOfWeekInMonth - 1) {
									if (i < horizontalSplitters.length)
										horizontalSplitters[i]
												.setVisibility(View.GONE);
								}
							}
						}
					}
				} else if (todayOfWeekInMonth == c2
						.getActualMaximum(Calendar.WEEK_OF_MONTH)
						|| todayOfWeekInMonth == c2
								.getActualMaximum(Calendar.WEEK_OF_MONTH) - 1) {
					// Today is in the month's last week or the week before it.
					c2.set(Calendar.DATE, c2.getActualMaximum(Calendar.DATE));
					int lastWeek = firstDayOfWeek - 1;
					if (lastWeek <= 0) {
						lastWeek = 7;
					}
					// The month ends mid-week, so the two rows ending at the month's last week
					// stay, with only the splitter between them. For a last day in week 5 these
					// are rows 3 and 4 and splitter 3.
					if (c2.get(Calendar.DAY_OF_WEEK) != lastWeek) {
						for (int i = 0; i < weekRows.length; i++) {
							if (i != c2.get(Calendar.WEEK_OF_MONTH) - 1
									&& i != c2.get(Calendar.WEEK_OF_MONTH) - 2) {
								weekRows[i].setVisibility(View.GONE);
							}
							if (i != c2.get(Calendar.WEEK_OF_MONTH) - 2) {
								if (i < horizontalSplitters.length)
									horizontalSplitters[i]
											.setVisibility(View.GONE);
							}
						}
					} else {
						for (int i = 0; i < weekRows.length; i++) {
							if (i != todayOfWeekInMonth - 1
									&& i != c2.get(Calendar.WEEK_OF_MONTH)) {
								weekRows[i].setVisibility(View.GONE);
							}
							if (i != todayOfWeekInMonth - 1) {
								if (i < horizontalSplitters.length)
									horizontalSplitters[i]
											.setVisibility(View.GONE);
							}
						}
					}
				} else {
					// Any other week: when the month ends mid-week, today's row and the row with
					// the month's last day stay, with only the splitter below today's row.
					c2.set(Calendar.DATE, c2.getActualMaximum(Calendar.DATE));
					int lastWeek = firstDayOfWeek - 1;
					if (lastWeek <= 0) {
						lastWeek = 7;
					}
					if (c2.get(Calendar.DAY_OF_WEEK) != lastWeek) {
						for (int i = 0; i < weekRows.length; i++) {
							if (i != todayOfWeekInMonth - 1
									&& i != c2.get(Calendar.WEEK_OF_MONTH) - 1) {
								weekRows[i].setVisibility(View.GONE);
							}
							if (i != todayOfWeekInMonth - 1) {
								if (i < horizontalSplitters.length)
									horizontalSplitters[i]
											.setVisibility(View.GONE);
							}
						}
					} else {
						for (int i = 0; i < weekRows.length; i++) {
							if (i != todayOfWeekInMonth - 1
									&& i != c2.get(Calendar.WEEK_OF_MONTH)) {
								weekRows[i].setVisibility(View.GONE);
							}
							if (i != todayOfWeekInMonth - 1) {
								if (i < horizontalSplitters.length)
									horizontalSplitters[i]
											.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
		// After hiding, corners are fixed from the bottom up. In independent-cell mode the lowest
		// visible row gets rounded bottom corners on its first and last cells, and every higher
		// visible row gets square ones. This way the rounding follows whichever row currently
		// forms the bottom edge.
		if (widgetConfig.independenceCell) {
			boolean setBackground = false;
			for (int weekRow = weekRows.length - 1; weekRow >= 0; weekRow--) {
				if (weekRows[weekRow].getVisibility() == View.VISIBLE) {
					// Children 0 and 12 are the first and seventh cells. Each row interleaves its
					// seven cells with six vertical splits: cell, split, cell, and so on up to the
					// last cell.
					RelativeLayout cell = (RelativeLayout) weekRows[weekRow]
							.getChildAt(0);
					RelativeLayout sCell = (RelativeLayout) weekRows[weekRow]
							.getChildAt(12);
					ImageView imageViewCell = (ImageView) cell
							.findViewById(R.id.imageViewCell);
					ImageView sImageViewCell = (ImageView) sCell
							.findViewById(R.id.imageViewCell);
					// The first visible row met while walking upward is the bottom one.
					if (!setBackground) {
						setBackground = true;
						applyLeftCornerBackground(imageViewCell);
						applyRightCornerBackground(sImageViewCell);
					} else {
						// The tag holds the color a draw method stored; it is needed to retint the
						// square drawable that replaces the rounded one. In this mode every cell
						// has been tagged.
						int color = (int) imageViewCell.getTag();
						float alpha = imageViewCell.getAlpha();
						imageViewCell
								.setImageResource(R.drawable.widget_area_corner_radius_0);
						imageViewCell.setColorFilter(color);
						imageViewCell.setAlpha(alpha);

						color = (int) sImageViewCell.getTag();
						alpha = sImageViewCell.getAlpha();
						sImageViewCell
								.setImageResource(R.drawable.widget_area_corner_radius_0);
						sImageViewCell.setColorFilter(color);
						sImageViewCell.setAlpha(alpha);
					}
				}
			}
		} else { // not independence cell
			// Without independent cells, only today's cell has its own background, so only it
			// needs a corner fix. It is rounded when today's row is the lowest visible row and
			// today sits in the first or last column; otherwise it is made square.
			Calendar c = Calendar.getInstance();
			boolean todayCellSetBackground = false;
			for (int weekRow = weekRows.length - 1; weekRow >= 0; weekRow--) {
				if (weekRows[weekRow].getVisibility() == View.VISIBLE) {
					// weekRow is compared with today's 0-based week, so this relies on grid row r
					// holding week r + 1 of the current month.
					if (weekRow == c.get(Calendar.WEEK_OF_MONTH) - 1) {
						RelativeLayout cell = (RelativeLayout) weekRows[weekRow]
								.getChildAt(0);
						RelativeLayout sCell = (RelativeLayout) weekRows[weekRow]
								.getChildAt(12);
						TextView day = (TextView) cell
								.findViewById(R.id.textViewDay);
						TextView sDay = (TextView) sCell
								.findViewById(R.id.textViewDay);
						ImageView imageViewCell = (ImageView) cell
								.findViewById(R.id.imageViewCell);
						ImageView sImageViewCell = (ImageView) sCell
								.findViewById(R.id.imageViewCell);
						if (!todayCellSetBackground) {
							// Day labels hold plain numbers, so parsing gives back the day for
							// comparison with today's date. For example, today in column 0 of the
							// lowest visible row gets the left corner.
							if (Integer.parseInt(day.getText().toString()) == c
									.get(Calendar.DATE)) {
								applyLeftCornerBackground(imageViewCell);
							} else {
								if (Integer.parseInt(sDay.getText().toString()) == c
										.get(Calendar.DATE)) {
									applyRightCornerBackground(sImageViewCell);
								}
							}
						} else {
							if (Integer.parseInt(day.getText().toString()) == c
									.get(Calendar.DATE)) {
								int color = (int) imageViewCell.getTag();
								float alpha = imageViewCell.getAlpha();
								imageViewCell
										.setImageResource(R.drawable.widget_area_corner_radius_0);
								imageViewCell.setColorFilter(color);
								imageViewCell.setAlpha(alpha);
							} else {
								if (Integer.parseInt(sDay.getText().toString()) == c
										.get(Calendar.DATE)) {
									int color = (int) sImageViewCell.getTag();
									float alpha = sImageViewCell.getAlpha();
									sImageViewCell
											.setImageResource(R.drawable.widget_area_corner_radius_0);
									sImageViewCell.setColorFilter(color);
									sImageViewCell.setAlpha(alpha);
								}
							}
						}
					}
					// Set for every visible row, not only today's. Once the lowest visible row has
					// been passed, a today cell higher up gets a square background.
					todayCellSetBackground = true;
				}
			}
		}
	}

	/**
	 * Callers follow this with updatePreviewLayout and updateCalendarVisibility, because
	 * visibleRows depends on whether the menu is visible.
	 */
	private void toggleMenu() {
		if (menuLayout.getVisibility() == View.VISIBLE) {
			menuLayout.setVisibility(View.GONE);
		} else {
			menuLayout.setVisibility(View.VISIBLE);
		}
	}

	// mode 1: Sunday colors, mode 2: Saturday colors, otherwise weekday colors
	private int selectColorByMode(int mode, int colorSaturday,
			int colorSaturdaySelected, int colorSunday,
			int colorSundaySelected, int colorDay, int colorDaySelected,
			boolean anotherMonth) {
		// The Selected variant is returned for cells outside the displayed month. For example,
		// mode 2 with anotherMonth true returns colorSaturdaySelected. Reassigning the parameters
		// only changes local copies.
		switch (mode) {
		case 1:
			colorDay = colorSunday;
			colorDaySelected = colorSundaySelected;
			break;
		case 2:
			colorDay = colorSaturday;
			colorDaySelected = colorSaturdaySelected;
			break;
		default:
			break;
		}
		return anotherMonth ? colorDaySelected : colorDay;
	}

	// mode 1: Sunday colors, otherwise item colors
	private int selectColor(int mode, int colorSunday,
			int colorSundaySelected, int colorItem, int colorItemSelected,
			boolean anotherMonth) {
		// Same selection as selectColorByMode without a Saturday case. Mode 1 with anotherMonth
		// false returns colorSunday; any other mode returns colorItem or colorItemSelected.
		switch (mode) {
		case 1:
			colorItem = colorSunday;
			colorItemSelected = colorSundaySelected;
			break;
		default:
			break;
		}
		return anotherMonth ? colorItemSelected : colorItem;
	}

	/**
	 * Swaps the cell's drawable for the bottom-left rounded shape matching
	 * widgetConfig.cornerRadius: 0 gives the square drawable, 1 to 4 their own shapes, and any
	 * other value the radius-5 shape. The color comes from the view's tag, so a draw method must
	 * have tagged the cell with an Integer. Color and alpha are captured first and re-applied, so
	 * the new shape keeps the cell's tint and transparency.
	 */
	private void applyLeftCornerBackground(ImageView imageViewCell) {
		int color = (int) imageViewCell.getTag();
		float alpha = imageViewCell.getAlpha();
		int radius = widgetConfig.cornerRadius;
		switch (radius) {
		case 0:
			imageViewCell
					.setImageResource(R.drawable.widget_area_corner_radius_0);
			break;
		case 1:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_1);
			break;
		case 2:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_2);
			break;
		case 3:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_3);
			break;
		case 4:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_4);
			break;
		default:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_5);
			break;
		}
		// ImageView.setColorFilter(int) tints with SRC_ATOP, the same mode the draw methods pass
		// explicitly.
		imageViewCell.setColorFilter(color);
		imageViewCell.setAlpha(alpha);
	}

	/**
	 * Mirror of applyLeftCornerBackground for the bottom-right cell, using the right-corner
	 * drawables with the same radius mapping and the same tag precondition.
	 */
	private void applyRightCornerBackground(ImageView imageViewCell) {
		int color = (int) imageViewCell.getTag();
		float alpha = imageViewCell.getAlpha();
		switch (widgetConfig.cornerRadius) {
		case 0:
			imageViewCell
					.setImageResource(R.drawable.widget_area_corner_radius_0);
			break;
		case 1:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_1);
			break;
		case 2:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_2);
			break;
		case 3:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_3);
			break;
		case 4:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_4);
			break;
		default:
			imageViewCell
					.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_5);
			break;
		}
		imageViewCell.setColorFilter(color);
		imageViewCell.setAlpha(alpha);
	}

	/**
	 * Builds the six-by-seven preview grid from the app's own event rows and appends rows and
	 * splitters to contentBody, filling weekRows and horizontalSplitters. The caller must clear
	 * contentBody first. colorAnothonMontCell receives the other-month alpha, and
	 * colorAnotherMonth the item-area color from applyWidgetColors. The first is used with
	 * setAlpha and the second as a tint.
	 */
	private void drawMonthGrid(Calendar calendarWithOneDay,
			int indexOfSaturday, int indexOfSunday, int colorAnothonMontCell,
			int colorAnotherMonth, int alphaItemArea, int colorToday,
			int alphaToday, int colorLineSplit, int colorDay,
			int colorSaturday, int colorSunday, int colorLunarDate,
			int colorItem, int colorDaySelected, int colorSaturdaySelected,
			int colorSundaySelected, int colorLunarDateSelected,
			int colorItemSelected, float textSizeDay, float textSizeLunarDate,
			float textSizeItem) {
		// Loads the month's event rows. eventRows may be null, which dbDataLength below turns into
		// zero rows.
		MonthCalendarData monthCalendarData = new MonthCalendarData(this,
				calendarWithOneDay);
		int itemCount = 0;
		int currentItemCount = 0;
		// Each row is used as: [0] month number counted from 1, [1] day label, [2] rank letter,
		// [3] item text, [4] a flag; rows whose flag is "1" are skipped.
		String[][] dbData = monthCalendarData.eventRows;
		// index walks eventRows once across the whole grid and never goes back. Rows must
		// therefore come in grid order, by month and then day; a row that does not match the
		// current cell waits for a later cell.
		int index = 0;
		boolean changeColor = false;
		LinearLayout row = null;
		RelativeLayout cell = null;
		LinearLayout itemBody = null;
		ImageView backGround = null;
		ImageView imageViewLeftSplitOfItemsCount = null;
		ImageView imageViewBottomSplitOfItemsCount = null;
		RelativeLayout relativeLayoutItemsCount = null;
		TextView day = null;
		TextView lunarDate = null;
		TextView textViewItemsCount = null;
		int dbDataLength = 0;
		if (dbData != null) {
			dbDataLength = dbData.length;
		} else {
			dbDataLength = 0;
		}
		int realDay = -1;
		MonthDayMap monthDayMap = new MonthDayMap();
		// Starts true because the first cells normally belong to the previous month. It is
		// recomputed each time a day label of 1 is met.
		boolean anotherMonth = true;
		Calendar today = Calendar.getInstance();

		// month of the cell being drawn, starting with the previous month
		Calendar cellCalendar = (Calendar) calendarWithOneDay.clone();
		cellCalendar.add(Calendar.MONTH, -1);

		// Forty-two day labels, one per cell, read row by row at index r * 7 + c. The map's
		// leadingDays and monthDays fields are used below to tell which cells lie in the displayed
		// month.
		String[] dayMaps = monthDayMap.getDayLabels(
				this,
				calendarWithOneDay.get(Calendar.YEAR), calendarWithOneDay.get(Calendar.MONTH) + 1);

		for (int r = 0; r < 6; r++) {
			row = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.calendar_content_row_header, null);
			// Height 10 with weight 1.0 lets the six rows share the body's height equally. The
			// cells below use width 10 and weight 1.0 the same way across a row.
			row.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 10, 1.0f));
			for (int c = 0; c < 7; c++) {
				cell = (RelativeLayout) LayoutInflater.from(this).inflate(
						R.layout.calendar_content_cell, null);
				cell.setLayoutParams(new LinearLayout.LayoutParams(10,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
				relativeLayoutItemsCount = (RelativeLayout) cell
						.findViewById(R.id.relativeLayoutItemsCount);
				itemBody = (LinearLayout) cell
						.findViewById(R.id.linearLayoutItemBody);
				backGround = (ImageView) cell
						.findViewById(R.id.imageViewCell);
				imageViewLeftSplitOfItemsCount = (ImageView) cell
						.findViewById(R.id.imageViewLeftSplitOfItemsCount);
				imageViewBottomSplitOfItemsCount = (ImageView) cell
						.findViewById(R.id.imageViewBottomSplitOfItemsCount);

				day = (TextView) cell
						.findViewById(R.id.textViewDay);
				lunarDate = (TextView) cell
						.findViewById(R.id.textViewLunarDate);
				textViewItemsCount = (TextView) cell
						.findViewById(R.id.textViewItemsCount);

				realDay = Integer.parseInt(dayMaps[r * 7 + c]);

				// For example, labels 29, 30, 31, 1, ... move cellCalendar from the previous month
				// to the displayed one at the 1, making anotherMonth false. The next 1 moves it to
				// the following month and sets anotherMonth back to true. A grid that starts
				// exactly on the 1st also advances straight into the displayed month, which is why
				// cellCalendar starts one month back.
				if (realDay == 1) {
					// the next month starts here
					cellCalendar.add(Calendar.MONTH, 1);
					anotherMonth = cellCalendar.get(Calendar.MONTH) != calendarWithOneDay.get(Calendar.MONTH);
				}
				// Today's cell gets its own background tinted colorToday, whether or not cells are
				// independent.
				if (cellCalendar.get(Calendar.YEAR) == today
						.get(Calendar.YEAR)
						&& cellCalendar.get(Calendar.MONTH) == today
								.get(Calendar.MONTH)
						&& realDay == today.get(Calendar.DATE)) {
					// Cell 35 is row 5, column 0, the grid's bottom-left corner, and cell 41 is
					// its bottom-right corner. These take the rounded drawable for
					// widgetConfig.cornerRadius so the cell follows the widget's outer shape; any
					// radius above 4 uses the radius-5 drawable.
					if ((r * 7 + c) == 35) {
						backGround.setVisibility(View.VISIBLE);
						switch (widgetConfig.cornerRadius) {
						case 0:
							backGround
									.setImageResource(R.drawable.widget_area_corner_radius_0);
							break;
						case 1:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_1);
							break;
						case 2:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_2);
							break;
						case 3:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_3);
							break;
						case 4:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_4);
							break;
						default:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_5);
							break;
						}
						backGround.setColorFilter(colorToday, Mode.SRC_ATOP);
						// The tag stores the tint, so updateCalendarVisibility and the corner
						// helpers can retint the cell after swapping its drawable.
						backGround.setTag(colorToday);
					} else if ((r * 7 + c) == 41) {
						backGround.setVisibility(View.VISIBLE);
						switch (widgetConfig.cornerRadius) {
						case 0:
							backGround
									.setImageResource(R.drawable.widget_area_corner_radius_0);
							break;
						case 1:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_1);
							break;
						case 2:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_2);
							break;
						case 3:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_3);
							break;
						case 4:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_4);
							break;
						default:
							backGround
									.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_5);
							break;
						}
						backGround.setColorFilter(colorToday, Mode.SRC_ATOP);
						backGround.setTag(colorToday);
					} else {
						backGround.setVisibility(View.VISIBLE);
						backGround
								.setImageResource(R.drawable.widget_area_corner_radius_0);
						backGround.setColorFilter(colorToday, Mode.SRC_ATOP);
						backGround.setTag(colorToday);
					}
					// With moreTransparentAnotherMonthItemCell set, a today cell outside the
					// displayed month uses the other-month alpha instead of alphaToday.
					if (anotherMonth) {
						if (widgetConfig.moreTransparentAnotherMonthItemCell)
							backGround.setAlpha(colorAnothonMontCell);
						else
							backGround.setAlpha(alphaToday);
					} else {
						backGround.setAlpha(alphaToday);
					}
				} else {
					// Other cells only get their own background in independent-cell mode.
					// Otherwise the whole item area is drawn once by applyWidgetColors.
					if (widgetConfig.independenceCell) {
						if ((r * 7 + c) == 35) {
							backGround.setVisibility(View.VISIBLE);
							switch (widgetConfig.cornerRadius) {
							case 0:
								backGround
										.setImageResource(R.drawable.widget_area_corner_radius_0);
								break;
							case 1:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_1);
								break;
							case 2:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_2);
								break;
							case 3:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_3);
								break;
							case 4:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_4);
								break;
							default:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_5);
								break;
							}
							backGround.setColorFilter(colorAnotherMonth,
									Mode.SRC_ATOP);
							backGround.setTag(colorAnotherMonth);
						} else if ((r * 7 + c) == 41) {
							backGround.setVisibility(View.VISIBLE);
							switch (widgetConfig.cornerRadius) {
							case 0:
								backGround
										.setImageResource(R.drawable.widget_area_corner_radius_0);
								break;
							case 1:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_1);
								break;
							case 2:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_2);
								break;
							case 3:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_3);
								break;
							case 4:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_4);
								break;
							default:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_5);
								break;
							}
							backGround.setColorFilter(colorAnotherMonth,
									Mode.SRC_ATOP);
							backGround.setTag(colorAnotherMonth);
						} else {
							backGround.setVisibility(View.VISIBLE);
							backGround
									.setImageResource(R.drawable.widget_area_corner_radius_0);
							// setColorFilter(int) tints with SRC_ATOP, so the result matches the
							// explicit mode used on the corner cells.
							backGround.setColorFilter(colorAnotherMonth);
							backGround.setTag(colorAnotherMonth);
						}
						if (anotherMonth) {
							if (widgetConfig.moreTransparentAnotherMonthItemCell)
								backGround.setAlpha(colorAnothonMontCell);
							else
								backGround.setAlpha(alphaItemArea);
						} else {
							backGround.setAlpha(alphaItemArea);
						}
					}
				}

				// Consumes every event row for this cell. The row's month, counted from 1, must
				// equal cellCalendar's 0-based month plus one, and its day text must equal the
				// cell's label exactly, so "5" matches but "05" does not.
				for (; index < dbDataLength
						&& Integer.parseInt(dbData[index][0]) - 1 == cellCalendar.get(Calendar.MONTH)
						&& dayMaps[r * 7 + c].equals(dbData[index][1]); index++) {
					Log.d("contens", "exist");
					// Rows flagged "1" in column 4 are passed over without being drawn or counted.
					if (!"1".equals(dbData[index][4])) {
						Log.d("contens", dbData[index][3]);
						TextView item;
						FrameLayout rank;
						LinearLayout item_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.calendar_content_item, null);
						rank = (FrameLayout) item_layout.findViewById(R.id.frameLayoutRank);
						item = (TextView) item_layout.findViewById(R.id.textView);
						// getRankColor returns 0 for letters other than A to E and S, so a "V" row
						// gets a transparent rank bar. Its text, and this cell's day number
						// through changeColor, use the Sunday colors instead.
						rank.setBackgroundColor(getRankColor(dbData[index][2], anotherMonth));
						if (dbData[index][2].equals("V")) {
							item.setTextColor(selectColor(1, colorSunday, colorSundaySelected, colorItem, colorItemSelected, anotherMonth));
							changeColor = true;
						} else {
							item.setTextColor(selectColor(0, colorSunday, colorSundaySelected, colorItem, colorItemSelected, anotherMonth));
						}
						// At most itemsCount items are added to the cell, but itemCount keeps
						// counting. A cell with 5 events and a limit of 3 shows 3 items and later
						// reports 5.
						if (currentItemCount < getItemsCountSetting().itemsCount) {
							item.setText(dbData[index][3]);
							item.setTextSize(textSizeItem);
							itemBody.addView(item_layout);
							currentItemCount++;
						}
						itemCount++;
					}
				}

				// A "V" event colors the day number like a Sunday even on a weekday. changeColor
				// is reset here, so it affects only this cell.
				if (changeColor) {
					changeColor = false;
					day.setTextColor(selectColorByMode(1, colorSaturday, colorSaturdaySelected, colorSunday, colorSundaySelected, colorDay, colorDaySelected, anotherMonth));
				} else {
					if (c == indexOfSunday) { // 일요일 이면
						day.setTextColor(selectColorByMode(1, colorSaturday, colorSaturdaySelected, colorSunday, colorSundaySelected, colorDay, colorDaySelected, anotherMonth));
					} else {
						if (c == indexOfSaturday) { // 토요일 이면
							day.setTextColor(selectColorByMode(2, colorSaturday, colorSaturdaySelected, colorSunday, colorSundaySelected, colorDay, colorDaySelected, anotherMonth));
						} else {
							day.setTextColor(selectColorByMode(0, colorSaturday, colorSaturdaySelected, colorSunday, colorSundaySelected, colorDay, colorDaySelected, anotherMonth));
						}
					}
				}

				day.setText(Integer.toString(realDay));
				day.setTextSize(textSizeDay);
				row.addView(cell);

				// Vertical splits go only between cells, six per row, which is why the seventh
				// cell is child 12 of the row. Their visibility follows visibilityLineVertical ==
				// 1.
				if (c != 6) {
					LinearLayout split = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.calendar_content_split_vertical, null);
					split.setLayoutParams(new LinearLayout.LayoutParams((int) (1 * density), ViewGroup.LayoutParams.MATCH_PARENT));
					split.setBackgroundColor(colorLineSplit);
					split.setVisibility(widgetConfig.visibilityLineVertical == 1 ? View.VISIBLE : View.GONE);
					row.addView(split);
				}

				// When all events fit, a Korean locale gets an optional lunar date. When the cell
				// overflows, the lunar date is replaced by the total event count.
				if (itemCount <= getItemsCountSetting().itemsCount) {
					String language = getResources().getConfiguration().locale.toString();
					// Only locales whose string form starts with "ko" show lunar dates.
					if (language.substring(0, 2).equals("ko")) {
						CalendarConverter calendarConverter = new CalendarConverter();
						boolean needLunarDate = false;
						boolean leapMonth = false;

						Calendar calendarWithLunarDate = (Calendar) calendarWithOneDay.clone();
						// Cells before leadingDays belong to the previous month, and cells from
						// leadingDays + monthDays onward belong to the next one, so the converted
						// solar date uses the right month. For example, with 3 leading days, cell
						// 2 is the previous month's last day.
						if ((r * 7 + c) < monthDayMap.leadingDays) {
							calendarWithLunarDate.add(Calendar.MONTH, -1);
						} else if ((r * 7 + c) >= monthDayMap.leadingDays
								+ monthDayMap.monthDays) {
							calendarWithLunarDate.add(Calendar.MONTH, 1);
						}

						int lunarCurrentMonth = calendarWithLunarDate.get(Calendar.MONTH) + 1;
						calendarConverter = CalendarConverter
								.fromSolar(calendarWithLunarDate.get(Calendar.YEAR),
										lunarCurrentMonth, Integer.parseInt(dayMaps[r * 7 + c]));
						// A lunar date shows on the 1st of a lunar month and on every lunar day
						// divisible by 5 (5, 10, 15 and so on). Leap-month dates are underlined
						// through Html.fromHtml.
						if (calendarConverter.getLunarDay() % 5 == 0) {
							needLunarDate = true;
							if (calendarConverter.isLeapMonth()) {
								leapMonth = true;
							}
						}
						if (calendarConverter.getLunarDay() == 1) {
							needLunarDate = true;
							if (calendarConverter.isLeapMonth()) {
								leapMonth = true;
							}
						}

						if (needLunarDate) {
							lunarDate.setVisibility(View.VISIBLE);
							// In-month cells use colorLunarDate and other cells
							// colorLunarDateSelected; the item count below uses the same split.
							if ((r * 7 + c) >= monthDayMap.leadingDays
									&& (r * 7 + c) < monthDayMap.leadingDays
											+ monthDayMap.monthDays) {
								lunarDate.setTextColor(colorLunarDate);
							} else {
								lunarDate.setTextColor(colorLunarDateSelected);
							}
							if (leapMonth) {
								lunarDate.setText(Html.fromHtml("<u>"
										+ calendarConverter.getLunarMonth()
										+ "."
										+ calendarConverter.getLunarDay()
										+ "</u>"));
								lunarDate.setTextSize(textSizeLunarDate);
							} else {
								lunarDate.setText(calendarConverter
										.getLunarMonth() + "."
										+ calendarConverter.getLunarDay());
								lunarDate.setTextSize(textSizeLunarDate);
							}
						}
					}
				} else {
					// Overflow case: for example, itemsCount 3 and 4 events puts "4" in the count
					// box, whose left and bottom edges take the split-line color.
					lunarDate.setVisibility(View.GONE);
					relativeLayoutItemsCount.setVisibility(View.VISIBLE);
					if ((r * 7 + c) >= monthDayMap.leadingDays
							&& (r * 7 + c) < monthDayMap.leadingDays
									+ monthDayMap.monthDays) {
						textViewItemsCount.setTextColor(colorLunarDate);
					} else {
						textViewItemsCount.setTextColor(colorLunarDateSelected);
					}
					textViewItemsCount.setText(Integer.toString(itemCount));
					textViewItemsCount.setTextSize(textSizeLunarDate);

					imageViewLeftSplitOfItemsCount
							.setBackgroundColor(colorLineSplit);
					imageViewBottomSplitOfItemsCount
							.setBackgroundColor(colorLineSplit);
				}

				// Keeps cellCalendar's day in step with the label. Calendar.add(MONTH, 1) clamps a
				// day such as 31 to the next month's length, so the month still advances by
				// exactly one at the next label 1.
				cellCalendar.set(Calendar.DATE, realDay);
				// Per-cell counters are reset after the overflow check, so that check sees only
				// this cell's totals.
				itemCount = 0;
				currentItemCount = 0;
			}
			// weekRows[r] and the splitter below it are replaced on every draw, so
			// updateCalendarVisibility works on the views currently in contentBody.
			weekRows[r] = row;
			contentBody.addView(weekRows[r]);
			// Five horizontal splitters, none after row 5; their visibility follows
			// visibilityLineHorizontal == 1.
			if (r != 5) {
				LinearLayout split = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.calendar_content_split_horizontal,
								null);
				// Full width and 1 dp tall, that is 1 * density pixels.
				split.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * density)));
				split.setBackgroundColor(colorLineSplit);
				split.setVisibility(widgetConfig.visibilityLineHorizontal == 1 ? View.VISIBLE : View.GONE);
				horizontalSplitters[r] = split;
				contentBody.addView(horizontalSplitters[r]);
			}
		}
	}

	/**
	 * Draws the same six-by-seven grid as drawMonthGrid, but places events by julian day instead
	 * of by day label, using MonthCalendarData's rankEvents and googleEvents lists. Parameters
	 * arrive in drawItemArea's order, which differs from drawMonthGrid's. alphaAnotherMonth is the
	 * other-month alpha, and colorAnotherMonth is the item-area color.
	 */
	private void drawGoogleMonthGrid(Calendar calendarWithOneDay,
									 int indexOfSaturday, int indexOfSunday, int alphaItemArea,
									 int alphaAnotherMonth, int alphaToday, int colorLineSplit,
									 int colorDay, int colorSaturday, int colorSunday,
									 int colorLunarDate, int colorItem, int colorAnotherMonth,
									 int colorToday, int colorDaySelected, int colorSaturdaySelected,
									 int colorSundaySelected, int colorLunarDateSelected,
									 int colorItemSelected, float textSizeDay, float textSizeLunarDate,
									 float textSizeItem, int colorOpacityFontAndIcon) {

		Log.d("colorAnotherMont","drawAppWIdgetForGoogleClaendar() : "+colorLunarDateSelected);

		// Passing a clone means nothing MonthCalendarData does to its argument can shift
		// calendarWithOneDay, which the loop below still reads.
		MonthCalendarData monthCalendarData = new MonthCalendarData(this, (Calendar) calendarWithOneDay.clone());

		int itemCount = 0;
		int currentItemCount = 0;
		int index = 0;
		// Start index for the googleEvents scan of each cell.
		int googleCalendarItemIndex = 0;
		boolean changeColor = false;
		LinearLayout row = null;
		RelativeLayout cell = null;
		LinearLayout itemBody = null;
		ImageView backGround = null;
		ImageView imageViewLeftSplitOfItemsCount = null;
		ImageView imageViewBottomSplitOfItemsCount = null;
		RelativeLayout relativeLayoutItemsCount = null;
		TextView day = null;
		TextView lunarDate = null;
		TextView textViewItemsCount = null;
		int realDay = -1;
		MonthDayMap monthDayMap = new MonthDayMap();
		boolean anotherMonth = true;
		Calendar today = Calendar.getInstance();
		// Julian day number of the cell. The times-ten form matches the scale of the rank events'
		// start and end columns.
		int currentJulianDay;
		int currentJulianDayX10;

		// month of the cell being drawn, starting with the previous month
		Calendar cellCalendar = (Calendar) calendarWithOneDay.clone();
		cellCalendar.add(Calendar.MONTH, -1);

		String[] dayMaps = monthDayMap.getDayLabels(this, calendarWithOneDay.get(Calendar.YEAR), calendarWithOneDay.get(Calendar.MONTH) + 1);

		for (int r = 0; r < 6; r++) {
			row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.calendar_content_row_header, null);
			row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 1.0f));
			for (int c = 0; c < 7; c++) {
				cell = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.calendar_content_cell, null);
				cell.setLayoutParams(new LinearLayout.LayoutParams(10, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
				relativeLayoutItemsCount = (RelativeLayout) cell.findViewById(R.id.relativeLayoutItemsCount);
				itemBody = (LinearLayout) cell.findViewById(R.id.linearLayoutItemBody);
				backGround = (ImageView) cell.findViewById(R.id.imageViewCell);
				imageViewLeftSplitOfItemsCount = (ImageView) cell.findViewById(R.id.imageViewLeftSplitOfItemsCount);
				imageViewBottomSplitOfItemsCount = (ImageView) cell.findViewById(R.id.imageViewBottomSplitOfItemsCount);
				day = (TextView) cell.findViewById(R.id.textViewDay);
				lunarDate = (TextView) cell.findViewById(R.id.textViewLunarDate);
				textViewItemsCount = (TextView) cell.findViewById(R.id.textViewItemsCount);

				realDay = Integer.parseInt(dayMaps[r * 7 + c]);

				if (realDay == 1) {
					// the next month starts here
					cellCalendar.add(Calendar.MONTH, 1);
					anotherMonth = cellCalendar.get(Calendar.MONTH) != calendarWithOneDay.get(Calendar.MONTH);
				}

				// cellCalendar holds the cell's year and month and realDay holds its day, so this
				// is the julian day of the date the cell shows.
				currentJulianDay = calendarHelper.getJulianDay(cellCalendar.get(Calendar.YEAR), cellCalendar.get(Calendar.MONTH) + 1, realDay);
				currentJulianDayX10 = currentJulianDay * 10;

				Log.d("currentJulianDayX10","currentJulianDayX10: " + currentJulianDayX10+" date: "+cellCalendar.get(Calendar.YEAR)+"-"+(cellCalendar.get(Calendar.MONTH) + 1)+"-"+realDay);
				day.setText(Integer.toString(realDay));
				day.setTextSize(textSizeDay);

				// rank events: the next cell starts after the leading events that end here
				int nextIndex = index;
				// A rank event appears in this cell when its start is before the next day (X10 +
				// 10) and its end is not before this day (X10). With X10 = 24600000, an event
				// stored as 24599995 to 24600004 appears, while one ending at 24599999 does not.
				for (; index < monthCalendarData.rankEvents.size(); index++) {
					Log.d("currentJulianDayX10", "text: " + monthCalendarData.rankEvents.get(index)[1] + " start julian: " + monthCalendarData.rankEvents.get(index)[3] + " end julian: " + monthCalendarData.rankEvents.get(index)[4]);

					if(Integer.parseInt(monthCalendarData.rankEvents.get(index)[3]) < currentJulianDayX10 + 10 && Integer.parseInt(monthCalendarData.rankEvents.get(index)[4]) >= currentJulianDayX10){
						TextView item;
						FrameLayout rank;
						LinearLayout item_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.calendar_content_item, null);
						rank = (FrameLayout) item_layout.findViewById(R.id.frameLayoutRank);
						item = (TextView) item_layout.findViewById(R.id.textView);

						// Column 0 is the rank. "S" gets its rank color. "V" colors the text and
						// the day number like Sunday. Both "V" and any other rank leave the rank
						// bar as inflated.
						switch (monthCalendarData.rankEvents.get(index)[0]) {
							case "S":
								rank.setBackgroundColor(getRankColor("S", anotherMonth));
								item.setTextColor(selectColor(0,
										colorSunday, colorSundaySelected,
										colorItem, colorItemSelected,
										anotherMonth));
								break;
							case "V":
								changeColor = true;
								item.setTextColor(selectColor(1,
										colorSunday, colorSundaySelected,
										colorItem, colorItemSelected,
										anotherMonth));
								break;
							default:
								item.setTextColor(selectColor(0,
										colorSunday, colorSundaySelected,
										colorItem, colorItemSelected,
										anotherMonth));
								break;
						}
						// Same limit as drawMonthGrid: only itemsCount texts are added, while
						// itemCount counts every overlapping event.
						if (currentItemCount < getItemsCountSetting().itemsCount) {
							item.setText(monthCalendarData.rankEvents.get(index)[1]);
							item.setTextSize(textSizeItem);
							itemBody.addView(item_layout);
							currentItemCount++;
						}
						// nextIndex advances only over the run of events at the front of the scan
						// that end within this day, so the next cell starts its scan after them.
						// An event still running the next day, or a non-matching event in between,
						// stops the advance.
						if (nextIndex == index && Integer.parseInt(monthCalendarData.rankEvents.get(index)[4]) < currentJulianDayX10 + 10) {
							nextIndex++;
						}
						itemCount++;
					}
				}

				if (changeColor) {
					changeColor = false;
					day.setTextColor(selectColorByMode(1,
							colorSaturday, colorSaturdaySelected,
							colorSunday, colorSundaySelected,
							colorDay, colorDaySelected,
							anotherMonth));
				} else {
					if (c == indexOfSunday) { // 일요일 이면
						day.setTextColor(selectColorByMode(1,
								colorSaturday, colorSaturdaySelected,
								colorSunday, colorSundaySelected,
								colorDay, colorDaySelected,
								anotherMonth));
					} else {
						if (c == indexOfSaturday) { // 토요일 이면
							day.setTextColor(selectColorByMode(2,
									colorSaturday, colorSaturdaySelected,
									colorSunday, colorSundaySelected,
									colorDay, colorDaySelected,
									anotherMonth));
						} else {
							day.setTextColor(selectColorByMode(0,
									colorSaturday, colorSaturdaySelected,
									colorSunday, colorSundaySelected,
									colorDay, colorDaySelected,
									anotherMonth));
						}
					}
				}

				// Background rules are identical to drawMonthGrid; here they run after the day
				// text and rank events instead of before them.
				if (cellCalendar.get(Calendar.YEAR) == today
						.get(Calendar.YEAR)
						&& cellCalendar.get(Calendar.MONTH) == today
						.get(Calendar.MONTH)
						&& realDay == today.get(Calendar.DATE)) {
					if ((r * 7 + c) == 35) {
						backGround.setVisibility(View.VISIBLE);
						switch (widgetConfig.cornerRadius) {
							case 0:
								backGround
										.setImageResource(R.drawable.widget_area_corner_radius_0);
								break;
							case 1:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_1);
								break;
							case 2:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_2);
								break;
							case 3:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_3);
								break;
							case 4:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_4);
								break;
							default:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_5);
								break;
						}
						backGround.setColorFilter(colorToday, Mode.SRC_ATOP);
						backGround.setTag(colorToday);
					} else if ((r * 7 + c) == 41) {
						backGround.setVisibility(View.VISIBLE);
						switch (widgetConfig.cornerRadius) {
							case 0:
								backGround
										.setImageResource(R.drawable.widget_area_corner_radius_0);
								break;
							case 1:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_1);
								break;
							case 2:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_2);
								break;
							case 3:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_3);
								break;
							case 4:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_4);
								break;
							default:
								backGround
										.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_5);
								break;
						}
						backGround.setColorFilter(colorToday, Mode.SRC_ATOP);
						backGround.setTag(colorToday);
					} else {
						backGround.setVisibility(View.VISIBLE);
						backGround
								.setImageResource(R.drawable.widget_area_corner_radius_0);
						backGround.setColorFilter(colorToday, Mode.SRC_ATOP);
						backGround.setTag(colorToday);
					}
					if (anotherMonth) {
						if (widgetConfig.moreTransparentAnotherMonthItemCell)
							backGround.setAlpha(alphaAnotherMonth);
						else
							backGround.setAlpha(alphaToday);
					} else {
						backGround.setAlpha(alphaToday);
					}
				} else {
					if (widgetConfig.independenceCell) {
						if ((r * 7 + c) == 35) {
							backGround.setVisibility(View.VISIBLE);
							switch (widgetConfig.cornerRadius) {
								case 0:
									backGround
											.setImageResource(R.drawable.widget_area_corner_radius_0);
									break;
								case 1:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_1);
									break;
								case 2:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_2);
									break;
								case 3:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_3);
									break;
								case 4:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_4);
									break;
								default:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_left_corner_radius_5);
									break;
							}
							backGround.setColorFilter(colorAnotherMonth,
									Mode.SRC_ATOP);
							backGround.setTag(colorAnotherMonth);
						} else if ((r * 7 + c) == 41) {
							backGround.setVisibility(View.VISIBLE);
							switch (widgetConfig.cornerRadius) {
								case 0:
									backGround
											.setImageResource(R.drawable.widget_area_corner_radius_0);
									break;
								case 1:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_1);
									break;
								case 2:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_2);
									break;
								case 3:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_3);
									break;
								case 4:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_4);
									break;
								default:
									backGround
											.setImageResource(R.drawable.widget_item_cell_bottom_right_corner_radius_5);
									break;
							}
							backGround.setColorFilter(colorAnotherMonth,
									Mode.SRC_ATOP);
							backGround.setTag(colorAnotherMonth);
						} else {
							backGround.setVisibility(View.VISIBLE);
							backGround
									.setImageResource(R.drawable.widget_area_corner_radius_0);
							backGround.setColorFilter(colorAnotherMonth);
							backGround.setTag(colorAnotherMonth);
						}
						if (anotherMonth) {
							if (widgetConfig.moreTransparentAnotherMonthItemCell)
								backGround.setAlpha(alphaAnotherMonth);
							else
								backGround.setAlpha(alphaItemArea);
						} else {
							backGround.setAlpha(alphaItemArea);
						}
					}
				}
				// Device-calendar events whose column 2 equals "0" appear on every cell whose
				// julian day lies between columns 3 and 4 inclusive. Each cell scans the list from
				// googleCalendarItemIndex to the end.
				for (int evetRow = googleCalendarItemIndex; evetRow < monthCalendarData.googleEvents.size(); evetRow++) {
					if(Integer.parseInt(monthCalendarData.googleEvents.get(evetRow)[3]) <= currentJulianDay && Integer.parseInt(monthCalendarData.googleEvents.get(evetRow)[4]) >= currentJulianDay && monthCalendarData.googleEvents.get(evetRow)[2].equals("0")){
						TextView item;
						FrameLayout rank;
						LinearLayout item_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.calendar_content_item, null);
						rank = (FrameLayout) item_layout.findViewById(R.id.frameLayoutRank);
						item = (TextView) item_layout.findViewById(R.id.textView);
						// The rank bar color comes from column 0 through getRankColor.
						rank.setBackgroundColor(getRankColor(monthCalendarData.googleEvents.get(evetRow)[0], anotherMonth));
						// With useGoogleCalendarColor, the text takes the event's own color from
						// column 5, adjusted by colorHelper with colorOpacityFontAndIcon.
						// Otherwise the usual item colors apply.
						if(useGoogleCalendarColor){
							if(!anotherMonth){
								item.setTextColor(colorHelper.applyOpacity(Integer.parseInt(monthCalendarData.googleEvents.get(evetRow)[5]),
										colorOpacityFontAndIcon));
							}
							else{
								item.setTextColor(colorHelper.applyOpacity(
										colorHelper.withAlpha(Integer.parseInt(monthCalendarData.googleEvents.get(evetRow)[5]),
												Color.alpha(Integer.parseInt(monthCalendarData.googleEvents.get(evetRow)[5]))), colorOpacityFontAndIcon));
							}
						}
						else{
							item.setTextColor(selectColor(0, colorSunday, colorSundaySelected,
									colorItem, colorItemSelected, anotherMonth));
						}
						if (currentItemCount < getItemsCountSetting().itemsCount) {
							item.setText(monthCalendarData.googleEvents.get(evetRow)[1]);
							item.setTextSize(textSizeItem);
							itemBody.addView(item_layout);
							currentItemCount++;
						}
						if(Integer.parseInt(monthCalendarData.googleEvents.get(evetRow)[4]) < currentJulianDay){
							googleCalendarItemIndex++;
						}
						itemCount++;
					}
				}

				row.addView(cell);

				if (c != 6) {
					LinearLayout split = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.calendar_content_split_vertical, null);
					split.setLayoutParams(new LinearLayout.LayoutParams((int) (1 * density), ViewGroup.LayoutParams.MATCH_PARENT));
					split.setBackgroundColor(colorLineSplit);
					split.setVisibility(widgetConfig.visibilityLineVertical == 1 ? View.VISIBLE : View.GONE);
					row.addView(split);
				}

				// Lunar date and overflow count follow the same rules as in drawMonthGrid.
				if (itemCount <= getItemsCountSetting().itemsCount) {
					String language = getResources().getConfiguration().locale.toString();
					if (language.substring(0, 2).equals("ko")) {
						CalendarConverter calendarConverter;
						boolean needLunarDate = false;
						boolean leapMonth = false;

						Calendar calendarWithLunarDate = (Calendar) calendarWithOneDay.clone();
						if ((r * 7 + c) < monthDayMap.leadingDays) {
							calendarWithLunarDate.add(Calendar.MONTH, -1);
						} else if ((r * 7 + c) >= monthDayMap.leadingDays
								+ monthDayMap.monthDays) {
							calendarWithLunarDate.add(Calendar.MONTH, 1);
						}

						int lunarCurrentMonth = calendarWithLunarDate.get(Calendar.MONTH) + 1;
						calendarConverter = CalendarConverter
								.fromSolar(calendarWithLunarDate.get(Calendar.YEAR), lunarCurrentMonth, Integer.parseInt(dayMaps[r * 7 + c]));
						if (calendarConverter.getLunarDay() % 5 == 0) {
							needLunarDate = true;
							if (calendarConverter.isLeapMonth()) {
								leapMonth = true;
							}
						}
						if (calendarConverter.getLunarDay() == 1) {
							needLunarDate = true;
							if (calendarConverter.isLeapMonth()) {
								leapMonth = true;
							}
						}

						if (needLunarDate) {
							lunarDate.setVisibility(View.VISIBLE);
							if ((r * 7 + c) >= monthDayMap.leadingDays
									&& (r * 7 + c) < monthDayMap.leadingDays + monthDayMap.monthDays) {
								lunarDate.setTextColor(colorLunarDate);
							} else {
								lunarDate.setTextColor(colorLunarDateSelected);
							}
							if (leapMonth) {
								lunarDate.setText(Html.fromHtml("<u>"
										+ calendarConverter.getLunarMonth()
										+ "."
										+ calendarConverter.getLunarDay()
										+ "</u>"));
								lunarDate.setTextSize(textSizeLunarDate);
							} else {
								lunarDate.setText(calendarConverter
										.getLunarMonth() + "."
										+ calendarConverter.getLunarDay());
								lunarDate.setTextSize(textSizeLunarDate);
							}
						}
					}
				} else {
					lunarDate.setVisibility(View.GONE);
					relativeLayoutItemsCount.setVisibility(View.VISIBLE);
					if ((r * 7 + c) >= monthDayMap.leadingDays
							&& (r * 7 + c) < monthDayMap.leadingDays
							+ monthDayMap.monthDays) {
						textViewItemsCount.setTextColor(colorLunarDate);
					} else {
						textViewItemsCount
								.setTextColor(colorLunarDateSelected);
					}
					textViewItemsCount.setText(Integer.toString(itemCount));
					textViewItemsCount.setTextSize(textSizeLunarDate);

					imageViewLeftSplitOfItemsCount
							.setBackgroundColor(colorLineSplit);
					imageViewBottomSplitOfItemsCount
							.setBackgroundColor(colorLineSplit);
				}

				cellCalendar.set(Calendar.DATE, realDay);
				itemCount = 0;
				currentItemCount = 0;
				// The next cell's rank-event scan starts after the leading events that ended here.
				index = nextIndex;
			}
			weekRows[r] = row;
			contentBody.addView(weekRows[r]);
			if (r != 5) {
				LinearLayout split = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.calendar_content_split_horizontal, null);
				split.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * density)));
				split.setBackgroundColor(colorLineSplit);
				split.setVisibility(widgetConfig.visibilityLineHorizontal == 1 ? View.VISIBLE : View.GONE);
				horizontalSplitters[r] = split;
				contentBody.addView(horizontalSplitters[r]);
			}
		}
	}

	/**
	 * Dispatches on the "currentCalendar" preference: 1 draws from device calendar events, and any
	 * other value, including the default 0, draws from the app's own events. The two grid methods
	 * take the same values in different parameter orders, so the calls below reorder them. Each
	 * grid method receives a clone of the calendar.
	 */
	private void drawItemArea(Calendar calendarWithOneDay,
			int indexOfSaturday, int indexOfSunday, int alphaItemArea,
			int alphaAnotherMonth, int alphaToday, int colorLineSplit,
			int colorDay, int colorSaturday, int colorSunday,
			int colorLunarDate, int colorItem, int colorAnotherMonth,
			int colorToday, int colorDaySelected, int colorSaturdaySelected,
			int colorSundaySelected, int colorLunarDateSelected,
			int colorItemSelected, float textSizeDay, float textSizeLunarDate,
			float textSizeItem, int id, int colorOpacityFontAndIcon) {

		Log.d("colorAnotherMont","drawItemARea() : "+colorLunarDateSelected);

		// Read afresh on each draw, so a changed preference switches the event source at the next
		// redraw.
		int currentCalendar = getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0);

		Log.i("vcurrentCalendar", currentCalendar+"");
		if(currentCalendar == 1){
			drawGoogleMonthGrid((Calendar)calendarWithOneDay.clone(),
					indexOfSaturday, indexOfSunday, alphaItemArea,
					alphaAnotherMonth, alphaToday, colorLineSplit,
					colorDay, colorSaturday, colorSunday,
					colorLunarDate, colorItem, colorAnotherMonth,
					colorToday, colorDaySelected, colorSaturdaySelected,
					colorSundaySelected, colorLunarDateSelected,
					colorItemSelected, textSizeDay, textSizeLunarDate,
					textSizeItem, colorOpacityFontAndIcon);
		}
		else{
			drawMonthGrid((Calendar)calendarWithOneDay.clone(),
					indexOfSaturday, indexOfSunday, alphaAnotherMonth,
					colorAnotherMonth, alphaItemArea, colorToday,
					alphaToday, colorLineSplit, colorDay,
					colorSaturday, colorSunday, colorLunarDate,
					colorItem, colorDaySelected, colorSaturdaySelected,
					colorSundaySelected, colorLunarDateSelected,
					colorItemSelected, textSizeDay, textSizeLunarDate,
					textSizeItem);
		}
		// Shows a warning, tinted with the configured item color, when device-calendar mode is
		// selected but READ_CALENDAR is not granted. Any other case hides it, so a permission
		// granted later clears it on the next redraw.
		if(getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0) == 1 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
			calendarWarningView.setVisibility(View.VISIBLE);
			calendarWarningView.setTextColor(widgetConfig.colorItem);
			calendarWarningView.setText(res.getString(R.string.cannot_access_google_calendar_title));
		}
		else{
			calendarWarningView.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns widgetConfig into the values the preview needs and redraws the chrome images, the
	 * title, the weekday header and, through drawItemArea, the grid. Because it clears contentBody
	 * before drawing, it can be called again after each change. updateCalendarVisibility must
	 * follow, since the new rows all start visible.
	 */
	private void applyWidgetColors(int widgetId) {
		// Other-month alpha derived from the item-area color's alpha and the
		// moreTransparentAnotherMonthItemCell flag; colorAnothonMontCell below scales it by
		// opacityBackground.
		int removeAlphaColorAnotherMonth = colorHelper.anotherMonthAlpha(
				widgetConfig.moreTransparentAnotherMonthItemCell, Color
						.alpha(widgetConfig.colorItemArea));
		// Alphas for the item, title and today areas come from each configured color's alpha
		// scaled by opacityBackground. The colors passed through colorHelper.opaque are applied as
		// tints, with alpha set separately through setAlpha.
		int alphaItemArea = colorHelper
				.scaleAlpha(Color.alpha(widgetConfig.colorItemArea),
						widgetConfig.opacityBackground);
		int alphaTitleArea = colorHelper
				.scaleAlpha(Color.alpha(widgetConfig.colorTitleArea),
						widgetConfig.opacityBackground);
		int alphaToday = colorHelper.scaleAlpha(
				Color.alpha(widgetConfig.colorTodayArea),
				widgetConfig.opacityBackground);
		// Tint colors paired with the alphas above; drawing combines each tint with its alpha.
		int colorTitleArea = colorHelper.opaque(widgetConfig.colorTitleArea);
		int colorItemArea = colorHelper.opaque(widgetConfig.colorItemArea);
		int colorToday = colorHelper.opaque(widgetConfig.colorTodayArea);
		// The week header's background is a single color with the background opacity already
		// applied, rather than a tint plus a separate alpha.
		int colorTitleAreaApplyOpacity = colorHelper.applyOpacity(
				widgetConfig.colorTitleArea, widgetConfig.opacityBackground);
		int colorLineBottomOfWeekApplyOpacity = colorHelper.applyOpacity(
				widgetConfig.colorLineBottomOfWeek, widgetConfig.opacityLine);
		int colorLineSplitApplyOpacity = colorHelper.applyOpacity(
				widgetConfig.colorLineSplit, widgetConfig.opacityLine);
		// Other-month alpha passed down to the grid, where it replaces the normal alpha when
		// moreTransparentAnotherMonthItemCell is set.
		int colorAnothonMontCell = colorHelper.scaleAlpha(
				removeAlphaColorAnotherMonth, widgetConfig.opacityBackground);
		float textSizeTitle = widgetConfig.textSizeTitle;
		float textSizeWeek = widgetConfig.textSizeWeek;
		float textSizeDay = widgetConfig.textSizeDay;
		float textSizeLunarDate = widgetConfig.textSizeLunarDate;
		float textSizeItem = widgetConfig.textSizeItem;
		// Font-size settings are percentages. The menu setting scales the title, weekday, day and
		// lunar sizes, and the item setting scales event text, so a day size of 12 with
		// fontSizeOfMenu 150 becomes 18.
		textSizeTitle = textSizeTitle * widgetConfig.fontSizeOfMenu / 100.0f;
		textSizeWeek = widgetConfig.fontSizeOfMenu * textSizeWeek / 100.0f;
		textSizeDay = widgetConfig.fontSizeOfMenu * textSizeDay / 100.0f;
		textSizeLunarDate = widgetConfig.fontSizeOfMenu * textSizeLunarDate
				/ 100.0f;
		textSizeItem = widgetConfig.fontSizeOfItem * textSizeItem / 100.0f;

		int colorTitleStyle = colorHelper.applyOpacity(widgetConfig.colorTitle,
				widgetConfig.opacityFontAndIcon);
		int colorTitleIcon = colorHelper.applyOpacity(
				widgetConfig.colorTitleIcon, widgetConfig.opacityFontAndIcon);
		int colorWeekTitle = colorHelper.applyOpacity(
				widgetConfig.colorWeekTitle, widgetConfig.opacityFontAndIcon);
		int colorWeekTitleSunday = colorHelper.applyOpacity(
				widgetConfig.colorWeekTitleSunday,
				widgetConfig.opacityFontAndIcon);
		int colorWeekTitleSaturday = colorHelper.applyOpacity(
				widgetConfig.colorWeekTitleSaturday,
				widgetConfig.opacityFontAndIcon);
		int colorDaySelected, colorSaturdaySelected, colorSundaySelected, colorLunarDateSelected;
		// With useComputedColors, the other-month Selected variants and the rank colors are
		// rebuilt through withAlpha and then applyOpacity. Without it they take the configured
		// colors: opacity is applied to the day, weekend and lunar variants but not to the rank
		// colors.
		if (widgetConfig.useComputedColors) {
			colorDaySelected = colorHelper.withAlpha(widgetConfig.colorDay,
					Color.alpha(widgetConfig.colorDay));
			Log.d("colorAnotherMonthDay","in config before: "+Color.alpha(colorDaySelected));
			colorDaySelected = colorHelper.applyOpacity(colorDaySelected,
					widgetConfig.opacityFontAndIcon);

			colorSaturdaySelected = colorHelper.withAlpha(widgetConfig.colorSaturday,
					Color.alpha(widgetConfig.colorSaturday));
			colorSaturdaySelected = colorHelper.applyOpacity(colorSaturdaySelected,
					widgetConfig.opacityFontAndIcon);

			colorSundaySelected = colorHelper.withAlpha(widgetConfig.colorSunday,
					Color.alpha(widgetConfig.colorSunday));
			colorSundaySelected = colorHelper.applyOpacity(colorSundaySelected,
					widgetConfig.opacityFontAndIcon);

			colorLunarDateSelected = colorHelper.withAlpha(widgetConfig.colorLunarDate,
					Color.alpha(widgetConfig.colorLunarDate));
			colorLunarDateSelected = colorHelper.applyOpacity(colorLunarDateSelected,
					widgetConfig.opacityFontAndIcon);

			// holidayColor and colorA to colorE are stored in fields because getRankColor reads
			// them for other-month events.
			holidayColor = colorHelper
					.applyOpacity(
							colorHelper
									.withAlpha(widgetConfig.defaultColorS,
											Color.alpha(widgetConfig.defaultColorS)),
							widgetConfig.opacityFontAndIcon);
			colorA = colorHelper.applyOpacity(colorHelper.withAlpha(
					widgetConfig.defaultColorA,
					Color.alpha(widgetConfig.defaultColorA)),
					widgetConfig.opacityFontAndIcon);
			colorB = colorHelper.applyOpacity(colorHelper.withAlpha(
					widgetConfig.defaultColorB,
					Color.alpha(widgetConfig.defaultColorB)),
					widgetConfig.opacityFontAndIcon);
			colorC = colorHelper.applyOpacity(colorHelper.withAlpha(
					widgetConfig.defaultColorC,
					Color.alpha(widgetConfig.defaultColorC)),
					widgetConfig.opacityFontAndIcon);
			colorD = colorHelper.applyOpacity(colorHelper.withAlpha(
					widgetConfig.defaultColorD,
					Color.alpha(widgetConfig.defaultColorD)),
					widgetConfig.opacityFontAndIcon);
			colorE = colorHelper.applyOpacity(colorHelper.withAlpha(
					widgetConfig.defaultColorE,
					Color.alpha(widgetConfig.defaultColorE)),
					widgetConfig.opacityFontAndIcon);
		} else {
			colorDaySelected = widgetConfig.colorDay;
			colorDaySelected = colorHelper.applyOpacity(colorDaySelected,
					widgetConfig.opacityFontAndIcon);

			colorSaturdaySelected = widgetConfig.colorSaturday;
			colorSaturdaySelected = colorHelper.applyOpacity(colorSaturdaySelected,
					widgetConfig.opacityFontAndIcon);

			colorSundaySelected = widgetConfig.colorSunday;
			colorSundaySelected = colorHelper.applyOpacity(colorSundaySelected,
					widgetConfig.opacityFontAndIcon);

			colorLunarDateSelected = widgetConfig.colorLunarDate;
			colorLunarDateSelected = colorHelper.applyOpacity(colorLunarDateSelected,
					widgetConfig.opacityFontAndIcon);

			holidayColor = widgetConfig.defaultColorS;
			colorA = widgetConfig.defaultColorA;
			colorB = widgetConfig.defaultColorB;
			colorC = widgetConfig.defaultColorC;
			colorD = widgetConfig.defaultColorD;
			colorE = widgetConfig.defaultColorE;
		}
		Log.d("colorAnotherMonthDay","in config: "+Color.alpha(colorDaySelected));
		int colorBottomButton = colorHelper.applyOpacity(
				widgetConfig.colorBottomButton, widgetConfig.opacityFontAndIcon);
		// In-month text colors: each configured color with opacityFontAndIcon applied.
		int colorDay = colorHelper.applyOpacity(
				widgetConfig.colorDay, widgetConfig.opacityFontAndIcon);
		int colorSaturday = colorHelper.applyOpacity(
				widgetConfig.colorSaturday, widgetConfig.opacityFontAndIcon);
		int colorSunday = colorHelper.applyOpacity(
				widgetConfig.colorSunday, widgetConfig.opacityFontAndIcon);
		int colorItem = colorHelper.applyOpacity(widgetConfig.colorItem,
				widgetConfig.opacityFontAndIcon);
		int colorLunarDate = colorHelper.applyOpacity(
				widgetConfig.colorLunarDate, widgetConfig.opacityFontAndIcon);
		int colorItemSelected = colorHelper.applyOpacity(
				colorHelper.withAlpha(widgetConfig.colorItem,
						Color.alpha(widgetConfig.colorItem)),
				widgetConfig.opacityFontAndIcon);

		// The preview shows the current month: today's date moved to the 1st.
		Calendar calendarWithOneDay = Calendar.getInstance();
		int indexOfSaturday, indexOfSunday;
		calendarWithOneDay.set(Calendar.DATE, 1);

		ImageView imageViewItemArea = (ImageView) previewView
				.findViewById(R.id.imageViewItemArea);
		ImageView imageViewToday = (ImageView) previewView
				.findViewById(R.id.imageViewToday);
		ImageView imageViewSetting = (ImageView) previewView
				.findViewById(R.id.imageViewSetting);
		ImageView imageViewAdd = (ImageView) previewView
				.findViewById(R.id.imageViewAdd);
		ImageView imageViewLineBottomOfLinearLayoutWeek = (ImageView) previewView
				.findViewById(R.id.imageViewLineBottomOfLinearLayoutWeek);
		ImageView imageViewBackgroundLineBottomOfLinearLayoutWeek = (ImageView) previewView
				.findViewById(R.id.imageViewBackgroundOfImageViewLineBottomOfLinearLayoutWeek);

		ImageView imageViewTitleForTitleStyleCenteredTitle = (ImageView) previewView
				.findViewById(R.id.imageViewTitleForTitleStyleCenteredTitle);
		ImageView imageButtonPreviousMonthForTitleStyleCenteredTitle = (ImageView) previewView
				.findViewById(R.id.imageButtonPreviousMonthForTitleStyleCenteredTitle);
		ImageView imageButtonNextMonthForTitleStyleCenteredTitle = (ImageView) previewView
				.findViewById(R.id.imageButtonNextMonthForTitleStyleCenteredTitle);
		ImageView imageViewTitle = (ImageView) previewView
				.findViewById(R.id.imageViewTitle);
		ImageView imageButtonPreviousMonth = (ImageView) previewView
				.findViewById(R.id.imageButtonPreviousMonth);
		ImageView imageButtonNextMonth = (ImageView) previewView
				.findViewById(R.id.imageButtonNextMonth);

		LinearLayout linearLayoutWeek = (LinearLayout) previewView
				.findViewById(R.id.linearLayoutWeek);
		LinearLayout linearLayoutTitleStyleCenteredTitle = (LinearLayout) previewView
				.findViewById(R.id.linearLayoutTitleForTitleStyleCenteredTitle);
		LinearLayout linearLayoutTitleStyleDefault = (LinearLayout) previewView
				.findViewById(R.id.linearLayoutTitleForTitleStyleDefault);

		TextView textViewTitleForTitleStyleCenteredTitle = (TextView) previewView
				.findViewById(R.id.textViewTitleForTitleStyleCenteredTitle);
		TextView textViewTitle = (TextView) previewView
				.findViewById(R.id.textViewTitle);

		// Title text and buttons are made non-clickable and lose their backgrounds, so the preview
		// does not respond to taps on them.
		textViewTitle.setClickable(false);
		textViewTitle.setBackgroundDrawable(null);
		textViewTitleForTitleStyleCenteredTitle.setClickable(false);
		textViewTitleForTitleStyleCenteredTitle.setBackgroundDrawable(null);
		imageButtonPreviousMonth.setClickable(false);
		imageButtonPreviousMonth.setBackgroundDrawable(null);
		imageButtonNextMonth.setClickable(false);
		imageButtonNextMonth.setBackgroundDrawable(null);
		imageButtonPreviousMonthForTitleStyleCenteredTitle.setClickable(false);
		imageButtonPreviousMonthForTitleStyleCenteredTitle
				.setBackgroundDrawable(null);
		imageButtonNextMonthForTitleStyleCenteredTitle.setClickable(false);
		imageButtonNextMonthForTitleStyleCenteredTitle
				.setBackgroundDrawable(null);
		imageViewToday.setClickable(false);
		imageViewToday.setBackgroundDrawable(null);
		imageViewSetting.setClickable(false);
		imageViewSetting.setBackgroundDrawable(null);
		imageViewAdd.setClickable(false);
		imageViewAdd.setBackgroundDrawable(null);

		// Both grid methods append to contentBody, so it must be emptied first; otherwise each
		// redraw would stack another six rows under the old ones.
		contentBody.removeAllViews();

		// Without independent cells, one rounded image covers the whole item area. In
		// independent-cell mode it is hidden and each cell draws its own background.
		if (!widgetConfig.independenceCell) {
			imageViewItemArea.setVisibility(View.VISIBLE);
			switch (widgetConfig.cornerRadius) {
			case 0:
				imageViewItemArea
						.setImageResource(R.drawable.widget_area_corner_radius_0);
				break;
			case 1:
				imageViewItemArea
						.setImageResource(R.drawable.widget_item_area_corner_radius_1);
				break;
			case 2:
				imageViewItemArea
						.setImageResource(R.drawable.widget_item_area_corner_radius_2);
				break;
			case 3:
				imageViewItemArea
						.setImageResource(R.drawable.widget_item_area_corner_radius_3);
				break;
			case 4:
				imageViewItemArea
						.setImageResource(R.drawable.widget_item_area_corner_radius_4);
				break;
			default:
				imageViewItemArea
						.setImageResource(R.drawable.widget_item_area_corner_radius_5);
				break;
			}
			imageViewItemArea.setColorFilter(colorItemArea, Mode.SRC_ATOP);
			imageViewItemArea.setAlpha(alphaItemArea);
		} else {
			imageViewItemArea.setVisibility(View.GONE);
		}

		linearLayoutWeek.setBackgroundColor(colorTitleAreaApplyOpacity);
		imageViewToday.setImageResource(R.drawable.today_for_app_widget);
		imageViewToday.setColorFilter(colorBottomButton, Mode.SRC_ATOP);
		// The icon alpha comes from colorBottomButton's alpha, so transparency in that color
		// carries over to the icons.
		imageViewToday.setAlpha(Color.alpha(colorBottomButton));
		imageViewSetting.setImageResource(R.drawable.setting_for_app_widget);
		imageViewSetting.setColorFilter(colorBottomButton);
		imageViewSetting.setAlpha(Color.alpha(colorBottomButton));
		imageViewAdd.setImageResource(R.drawable.add_for_app_widget);
		imageViewAdd.setColorFilter(colorBottomButton);
		imageViewAdd.setAlpha(Color.alpha(colorBottomButton));
		imageViewLineBottomOfLinearLayoutWeek
				.setVisibility(widgetConfig.visibilityLineBottomOfWeek == 1 ? View.VISIBLE
						: View.GONE);
		imageViewBackgroundLineBottomOfLinearLayoutWeek
				.setVisibility(widgetConfig.visibilityLineBottomOfWeek == 1 ? View.VISIBLE
						: View.GONE);

		imageViewLineBottomOfLinearLayoutWeek
				.setBackgroundColor(colorLineBottomOfWeekApplyOpacity);
		// The strip behind the week's bottom line is painted in the item-area color only when
		// cells are joined and the line is shown; otherwise it is made fully transparent.
		if (!widgetConfig.independenceCell
				&& widgetConfig.visibilityLineBottomOfWeek == 1) {
			imageViewBackgroundLineBottomOfLinearLayoutWeek
					.setImageResource(R.drawable.widget_area_corner_radius_0);
			imageViewBackgroundLineBottomOfLinearLayoutWeek.setColorFilter(
					colorItemArea, Mode.SRC_ATOP);
			imageViewBackgroundLineBottomOfLinearLayoutWeek
					.setAlpha(alphaItemArea);
		} else {
			imageViewBackgroundLineBottomOfLinearLayoutWeek.setAlpha(0);
		}

		Calendar today = Calendar.getInstance();
		// The today button is shown only when the previewed month's year and month equal today's.
		if (calendarWithOneDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& calendarWithOneDay.get(Calendar.MONTH) == today
						.get(Calendar.MONTH)) {
			imageViewToday.setVisibility(View.VISIBLE);
		} else {
			imageViewToday.setVisibility(View.GONE);
		}
		if (widgetConfig.titleStyle == 1) { // 가운데 정렬
			// The centered title style puts left and right arrows beside the title; the default
			// style uses up and down arrows. Each style shows its own layout and title image and
			// hides the other's.
			switch (widgetConfig.cornerRadius) {
			case 0:
				imageViewTitleForTitleStyleCenteredTitle
						.setImageResource(R.drawable.widget_area_corner_radius_0);
				break;
			case 1:
				imageViewTitleForTitleStyleCenteredTitle
						.setImageResource(R.drawable.widget_title_corner_radius_1);
				break;
			case 2:
				imageViewTitleForTitleStyleCenteredTitle
						.setImageResource(R.drawable.widget_title_corner_radius_2);
				break;
			case 3:
				imageViewTitleForTitleStyleCenteredTitle
						.setImageResource(R.drawable.widget_title_corner_radius_3);
				break;
			case 4:
				imageViewTitleForTitleStyleCenteredTitle
						.setImageResource(R.drawable.widget_title_corner_radius_4);
				break;
			default:
				imageViewTitleForTitleStyleCenteredTitle
						.setImageResource(R.drawable.widget_title_corner_radius_5);
				break;
			}
			imageViewTitleForTitleStyleCenteredTitle.setColorFilter(
					colorTitleArea, Mode.SRC_ATOP);
			imageViewTitleForTitleStyleCenteredTitle.setAlpha(alphaTitleArea);

			textViewTitleForTitleStyleCenteredTitle
					.setText(calendarHelper.getMonthTitle(calendarWithOneDay
							.get(Calendar.YEAR), calendarWithOneDay.get(Calendar.MONTH) + 1));
			textViewTitleForTitleStyleCenteredTitle.setTextColor(colorTitleStyle);
			imageButtonPreviousMonthForTitleStyleCenteredTitle
					.setImageResource(R.drawable.left_arrow_for_app_widget_schedule);
			imageButtonPreviousMonthForTitleStyleCenteredTitle.setColorFilter(
					colorTitleIcon, Mode.SRC_ATOP);
			imageButtonPreviousMonthForTitleStyleCenteredTitle.setAlpha(Color
					.alpha(colorTitleIcon));

			imageButtonNextMonthForTitleStyleCenteredTitle
					.setImageResource(R.drawable.right_arrow_for_app_widget_schedule);
			imageButtonNextMonthForTitleStyleCenteredTitle.setColorFilter(
					colorTitleIcon, Mode.SRC_ATOP);
			imageButtonNextMonthForTitleStyleCenteredTitle.setAlpha(Color
					.alpha(colorTitleIcon));

			imageViewTitle.setVisibility(View.GONE);
			imageViewTitleForTitleStyleCenteredTitle
					.setVisibility(View.VISIBLE);
			linearLayoutTitleStyleCenteredTitle.setVisibility(View.VISIBLE);
			linearLayoutTitleStyleDefault.setVisibility(View.GONE);
		} else { // default
			switch (widgetConfig.cornerRadius) {
			case 0:
				imageViewTitle
						.setImageResource(R.drawable.widget_area_corner_radius_0);
				break;
			case 1:
				imageViewTitle
						.setImageResource(R.drawable.widget_title_corner_radius_1);
				break;
			case 2:
				imageViewTitle
						.setImageResource(R.drawable.widget_title_corner_radius_2);
				break;
			case 3:
				imageViewTitle
						.setImageResource(R.drawable.widget_title_corner_radius_3);
				break;
			case 4:
				imageViewTitle
						.setImageResource(R.drawable.widget_title_corner_radius_4);
				break;
			default:
				imageViewTitle
						.setImageResource(R.drawable.widget_title_corner_radius_5);
				break;
			}
			imageViewTitle.setColorFilter(colorTitleArea, Mode.SRC_ATOP);
			imageViewTitle.setAlpha(alphaTitleArea);

			textViewTitle
					.setText(calendarHelper.getMonthTitle(calendarWithOneDay
							.get(Calendar.YEAR), calendarWithOneDay.get(Calendar.MONTH) + 1));
			textViewTitle.setTextColor(colorTitleStyle);
			Log.d("colorTitle", colorTitleStyle + "");
			Log.d("colorTitle", "text: " + textViewTitle.getText().toString());
			imageButtonPreviousMonth
					.setImageResource(R.drawable.up_arrow_for_app_widget_schedule);
			imageButtonPreviousMonth.setColorFilter(colorTitleIcon,
					Mode.SRC_ATOP);
			imageButtonPreviousMonth
					.setAlpha(Color.alpha(colorTitleIcon));

			imageButtonNextMonth
					.setImageResource(R.drawable.down_arrow_for_app_widget_schedule);
			imageButtonNextMonth.setColorFilter(colorTitleIcon, Mode.SRC_ATOP);
			imageButtonNextMonth.setAlpha(Color.alpha(colorTitleIcon));

			imageViewTitle.setVisibility(View.VISIBLE);
			imageViewTitleForTitleStyleCenteredTitle.setVisibility(View.GONE);
			linearLayoutTitleStyleCenteredTitle.setVisibility(View.GONE);
			linearLayoutTitleStyleDefault.setVisibility(View.VISIBLE);
		}
		textViewTitle.setTextSize(textSizeTitle);
		textViewTitleForTitleStyleCenteredTitle.setTextSize(textSizeTitle);

		// Column positions of Sunday and Saturday for the configured first weekday, in Calendar
		// numbering where 1 is Sunday. With Monday (2) first, Sunday is 1 - 2 = -1, wrapped to 6,
		// and Saturday is 7 - 2 = 5. With Sunday first they are 0 and 6.
		int firstDay = calendarHelper.getFirstDayOfWeek();
		indexOfSunday = Calendar.SUNDAY - firstDay;
		if (indexOfSunday < 0) {
			indexOfSunday = 7 + indexOfSunday;
		}
		indexOfSaturday = Calendar.SATURDAY - firstDay;

		linearLayoutWeek.removeAllViews();
		// Seven labels starting from firstDay, so label i lines up with grid column i.
		String[] weekDayLabels = calendarHelper.getWeekDayNames(firstDay);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView textViewWeekDay;

		for (int i = 0; i < 7; i++) {
			textViewWeekDay = (TextView) inflater.inflate(
					R.layout.text_view_for_app_widget_schedule_monthly_week,
					null);
			// Width 10 with weight 1.0 gives each label an equal seventh of the header, matching
			// the grid's columns.
			textViewWeekDay.setLayoutParams(new LinearLayout.LayoutParams(10,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			if (i == indexOfSunday) {
				textViewWeekDay.setTextColor(colorWeekTitleSunday);
			} else {
				if (i == indexOfSaturday) {
					textViewWeekDay.setTextColor(colorWeekTitleSaturday);
				} else {
					textViewWeekDay.setTextColor(colorWeekTitle);
				}
			}
			textViewWeekDay.setText(weekDayLabels[i]);
			textViewWeekDay.setTextSize(textSizeWeek);
			linearLayoutWeek.addView(textViewWeekDay);
		}

		// colorItemArea goes where drawItemArea expects colorAnotherMonth, so per-cell backgrounds
		// in independent mode use the item-area color.
		drawItemArea(((Calendar) calendarWithOneDay.clone()), indexOfSaturday,
				indexOfSunday, alphaItemArea, colorAnothonMontCell, alphaToday,
				colorLineSplitApplyOpacity, colorDay, colorSaturday,
				colorSunday, colorLunarDate, colorItem, colorItemArea,
				colorToday, colorDaySelected,
				colorSaturdaySelected, colorSundaySelected,
				colorLunarDateSelected, colorItemSelected, textSizeDay, textSizeLunarDate,
				textSizeItem, widgetId, widgetConfig.opacityFontAndIcon);
	}

	/**
	 * Builds the whole screen. It is called from onCreate, or from onRequestPermissionsResult
	 * after the permission dialog answers. The steps run in dependency order: the intent before
	 * updateSaveButtonText, views before anything touches them, config loading inside
	 * setupViewPager before applyWidgetColors, and drawing before updateCalendarVisibility, which
	 * reads the rows drawing created.
	 */
	private void initWidget() {
		setContentView(R.layout.setting_app_widget_monthly);

		// Falls back to 0 when the extra is missing.
		widgetId = getIntent().getIntExtra("appWidgetId", 0);

		density = res.getDisplayMetrics().density;

		intent = getIntent();

		// Global settings decide whether device-calendar events keep their own colors; without a
		// row, useGoogleCalendarColor stays false.
		Cursor cGlobalSettings = WidgetDatabase.getInstance(this).getGlobalSettings();
		if(cGlobalSettings.getCount() > 0){
			useGoogleCalendarColor = cGlobalSettings.getInt(cGlobalSettings.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1 ? true:false;
		}
		cGlobalSettings.close();

		bindViews();
		updateSaveButtonText();
		setupViewPager();
		setupClickListeners();
		applyTheme();
		applyWidgetColors(widgetId);
		updatePreviewLayout();
		updateCalendarVisibility();
	}

	private void bindViews() {
		previewView = findViewById(R.id.includeAppWidgetPreview);
		tabLineView = findViewById(R.id.viewLineBottomOfTab);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		menuLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		// contentBody and calendarWarningView are looked up inside previewView, so previewView
		// must be found first.
		contentBody = (LinearLayout) previewView.findViewById(R.id.linearLayoutContentBody);
		previewForm = (LinearLayout) findViewById(R.id.linearLayoutFormOfPreview);
		bottomBar = (LinearLayout) findViewById(R.id.linearLayoutBottomBar);
		calendarWarningView = (TextView) previewView.findViewById(R.id.textViewCannotAccessGoogleCalendarTitle);
		rootLayout = (LinearLayout) findViewById(R.id.linearLayoutRoot);
		closeImage = (ImageView) findViewById(R.id.imageViewClose);
		addButton = (TextView) findViewById(R.id.textViewAdd);
	}

	/**
	 * A setting_mode of 1, also the default, labels the button with R.string.create.
	 * saveWidgetSettings later compares against that label to decide whether to return RESULT_OK.
	 */
	private void updateSaveButtonText() {
		if (intent.getIntExtra("setting_mode", 1) == 1) {
			addButton.setText(res.getString(R.string.create));
		} else {
			addButton.setText(res.getString(R.string.save));
		}
	}

	/**
	 * Maps a rank's first letter to a rank-bar color. A to E and S use the configured defaults for
	 * in-month cells and the fields prepared by applyWidgetColors for other-month cells, and both
	 * go through applyOpacity with opacityFontAndIcon. An empty rank or any other letter, such as
	 * "V", yields 0, a fully transparent color. Only the first character counts, so "AB" maps like
	 * "A".
	 */
	public int getRankColor(String rank, boolean anotherMonth) {
		int parsingColor = 0;
		if (!rank.equals("")) {
			switch (rank.toCharArray()[0]) {
				case 'A' :
					if(!anotherMonth)
						parsingColor = colorHelper.applyOpacity(widgetConfig.defaultColorA, widgetConfig.opacityFontAndIcon);
					else
						parsingColor = colorHelper.applyOpacity(colorA, widgetConfig.opacityFontAndIcon);
					break;
				case 'B' :
					if(!anotherMonth)
						parsingColor = colorHelper.applyOpacity(widgetConfig.defaultColorB, widgetConfig.opacityFontAndIcon);
					else
						parsingColor = colorHelper.applyOpacity(colorB, widgetConfig.opacityFontAndIcon);
					break;
				case 'C' :
					if(!anotherMonth)
						parsingColor = colorHelper.applyOpacity(widgetConfig.defaultColorC, widgetConfig.opacityFontAndIcon);
					else
						parsingColor = colorHelper.applyOpacity(colorC, widgetConfig.opacityFontAndIcon);
					break;
				case 'D' :
					if(!anotherMonth)
						parsingColor = colorHelper.applyOpacity(widgetConfig.defaultColorD, widgetConfig.opacityFontAndIcon);
					else
						parsingColor = colorHelper.applyOpacity(colorD, widgetConfig.opacityFontAndIcon);
					break;
				case 'E' :
					if(!anotherMonth)
						parsingColor = colorHelper.applyOpacity(widgetConfig.defaultColorE, widgetConfig.opacityFontAndIcon);
					else
						parsingColor = colorHelper.applyOpacity(colorE, widgetConfig.opacityFontAndIcon);
					break;
				case 'S' :
					if(!anotherMonth)
						parsingColor = colorHelper.applyOpacity(widgetConfig.defaultColorS, widgetConfig.opacityFontAndIcon);
					else
						parsingColor = colorHelper.applyOpacity(holidayColor, widgetConfig.opacityFontAndIcon);
					break;
			}
		}
		return parsingColor;
	}

	/**
	 * Rebuilds draftConfig as a copy of every current widgetConfig field, then applies the same
	 * change to both, so the draft ends up matching the updated config. The two boolean fields are
	 * converted to 0 or 1 because the constructor takes ints.
	 */
	public void applySettings(String color, int chosenColor) {
		draftConfig = new WidgetConfig(this, widgetConfig.colorTitleArea,
				widgetConfig.colorTodayArea, widgetConfig.colorItemArea, widgetConfig.independenceCell ? 1 : 0,
				widgetConfig.moreTransparentAnotherMonthItemCell ? 1 : 0, widgetConfig.opacityBackground,
				widgetConfig.cornerRadius, widgetConfig.colorTitle, widgetConfig.colorTitleIcon,
				widgetConfig.colorWeekTitle, widgetConfig.colorWeekTitleSaturday,
				widgetConfig.colorWeekTitleSunday, widgetConfig.colorDay, widgetConfig.colorSaturday,
				widgetConfig.colorSunday, widgetConfig.colorItem, widgetConfig.colorLunarDate,
				widgetConfig.colorBottomButton, widgetConfig.titleStyle, widgetConfig.opacityFontAndIcon,
				widgetConfig.fontSizeOfMenu, widgetConfig.fontSizeOfItem, widgetConfig.colorLineSplit,
				widgetConfig.visibilityLineVertical, widgetConfig.visibilityLineHorizontal,
				widgetConfig.colorLineBottomOfWeek, widgetConfig.visibilityLineBottomOfWeek,
				widgetConfig.opacityLine);
		widgetConfig.applySettings(color, chosenColor);
		draftConfig.applySettings(color, chosenColor);
	}

	/**
	 * Redraws the preview from the current widgetConfig, hides rows again for the current layout,
	 * and marks the screen as changed so closing asks before discarding. id is passed on as the
	 * widget id argument of applyWidgetColors.
	 */
	public void onColorChanged(int id) {
		applyWidgetColors(id);
		updateCalendarVisibility();
		settingsChanged = true;
	}

	/**
	 * Loads the config on the first call only; later calls return the cached object whatever
	 * widgetId is passed. A saved color row goes into draftConfig. The theme comes from the
	 * widget-info row; when that row is missing, one is inserted with today's midnight timestamp,
	 * theme -2 and 16 as the items count. Theme 0 copies draftConfig into widgetConfig, so it
	 * relies on a saved color row; any other theme builds a preset WidgetConfig from its number.
	 */
	public WidgetConfig getWidgetConfig(int widgetId) {
		if (widgetConfig == null) {
			Cursor cursorForColor = WidgetDatabase.getInstance(this)
					.getWidgetColors(widgetId);
			if (cursorForColor.getCount() > 0) {
				draftConfig = new WidgetConfig(
						this,
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorTitleArea")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorTodayArea")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorIteamArea")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("independenceCell")),
						cursorForColor
								.getInt(cursorForColor
										.getColumnIndexOrThrow("moreTransparentAnotherMonthItemCell")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("opacityBackground")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("cornerRadius")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorTitle")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorTitleIcon")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorWeekTitle")),
						cursorForColor
								.getInt(cursorForColor
										.getColumnIndexOrThrow("colorWeekTitleSaturday")),
						cursorForColor
								.getInt(cursorForColor
										.getColumnIndexOrThrow("colorWeekTitleSunday")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorDay")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorSaturday")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorSunday")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorItem")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorLunarDate")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorBottomButton")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("titleStyle")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("opacityFontAndIcon")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("fontSizeOfMenu")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("fontSizeOfItem")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("colorLineSplit")),
						cursorForColor
								.getInt(cursorForColor
										.getColumnIndexOrThrow("visibilityLineVertical")),
						cursorForColor
								.getInt(cursorForColor
										.getColumnIndexOrThrow("visibilityLineHorizontal")),
						cursorForColor
								.getInt(cursorForColor
										.getColumnIndexOrThrow("colorLineBottomOfWeek")),
						cursorForColor
								.getInt(cursorForColor
										.getColumnIndexOrThrow("visibilityLineBottomOfWeek")),
						cursorForColor.getInt(cursorForColor
								.getColumnIndexOrThrow("opacityLine")));
			}
			cursorForColor.close();

			Cursor cursorForTheme = WidgetDatabase.getInstance(this)
					.getWidgetInfo(widgetId);
			int theme = -2; // default
			if (cursorForTheme.getCount() > 0) {
				theme = cursorForTheme.getInt(cursorForTheme
						.getColumnIndexOrThrow("theme"));
			} else {
				Calendar calendar = Calendar
						.getInstance();
				// Midnight of today becomes the row's timestamp, the same truncation
				// saveWidgetSettings uses when it inserts a row.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				WidgetDatabase.getInstance(this)
						.insertWidgetInfo(
								widgetId,
								calendar.getTimeInMillis(),
								theme,
								16, 1);
			}
			cursorForTheme.close();

			if (theme == 0) {
				widgetConfig = new WidgetConfig(this,
						draftConfig.colorTitleArea, draftConfig.colorTodayArea,
						draftConfig.colorItemArea,
						draftConfig.independenceCell ? 1 : 0,
						draftConfig.moreTransparentAnotherMonthItemCell ? 1
								: 0, draftConfig.opacityBackground,
						draftConfig.cornerRadius, draftConfig.colorTitle,
						draftConfig.colorTitleIcon, draftConfig.colorWeekTitle,
						draftConfig.colorWeekTitleSaturday,
						draftConfig.colorWeekTitleSunday, draftConfig.colorDay,
						draftConfig.colorSaturday, draftConfig.colorSunday,
						draftConfig.colorItem, draftConfig.colorLunarDate,
						draftConfig.colorBottomButton, draftConfig.titleStyle,
						draftConfig.opacityFontAndIcon,
						draftConfig.fontSizeOfMenu, draftConfig.fontSizeOfItem,
						draftConfig.colorLineSplit,
						draftConfig.visibilityLineVertical,
						draftConfig.visibilityLineHorizontal,
						draftConfig.colorLineBottomOfWeek,
						draftConfig.visibilityLineBottomOfWeek,
						draftConfig.opacityLine);
			} else {
				widgetConfig = new WidgetConfig(this, theme);
			}
		}
		return widgetConfig;
	}

	/**
	 * Replaces widgetConfig without touching the database. Theme 0 rebuilds it from draftConfig,
	 * so draftConfig must be set first; any other value loads that preset.
	 */
	public void resetConfig(int theme) {
		if (theme == 0) {
			widgetConfig = new WidgetConfig(
					this,
					draftConfig.colorTitleArea,
					draftConfig.colorTodayArea,
					draftConfig.colorItemArea,
					draftConfig.independenceCell ? 1 : 0,
					draftConfig.moreTransparentAnotherMonthItemCell ? 1
							: 0,
					draftConfig.opacityBackground,
					draftConfig.cornerRadius, draftConfig.colorTitle,
					draftConfig.colorTitleIcon, draftConfig.colorWeekTitle,
					draftConfig.colorWeekTitleSaturday,
					draftConfig.colorWeekTitleSunday, draftConfig.colorDay,
					draftConfig.colorSaturday, draftConfig.colorSunday,
					draftConfig.colorItem, draftConfig.colorLunarDate,
					draftConfig.colorBottomButton, draftConfig.titleStyle,
					draftConfig.opacityFontAndIcon,
					draftConfig.fontSizeOfMenu, draftConfig.fontSizeOfItem,
					draftConfig.colorLineSplit,
					draftConfig.visibilityLineVertical,
					draftConfig.visibilityLineHorizontal,
					draftConfig.colorLineBottomOfWeek,
					draftConfig.visibilityLineBottomOfWeek,
					draftConfig.opacityLine);
		} else {
			widgetConfig = new WidgetConfig(this, theme);
		}
	}

	/**
	 * Changes only the in-memory value; saveWidgetSettings persists it.
	 */
	public void setCachedTheme(int theme) {
		cachedTheme = theme;
	}

	/**
	 * Loads the stored value first when needed, so later saves use this cached object, then
	 * overrides the count in memory. The new count reaches the database only through
	 * saveWidgetSettings.
	 */
	public void setItemsCount(int count) {
		if (itemsCountSetting == null) {
			itemsCountSetting = getItemsCountSetting();
		}
		itemsCountSetting.itemsCount = count;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageViewClose:
			confirmAndFinish();
			break;
		// Saving through the add button never prompts and finishes right away.
		case R.id.textViewAdd:
			saveWidgetSettings();
			finish();
			break;
		// Tapping the preview toggles the menu. The row count depends on menu visibility, so
		// layout and visibility are recomputed.
		case R.id.linearLayoutFormOfPreview:
			toggleMenu();
			updatePreviewLayout();
			updateCalendarVisibility();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation changes the row budget (3 or 2 rows with the menu open), so both layout
		// steps run again.
		updatePreviewLayout();
		updateCalendarVisibility();
	}

	/**
	 * res, calendarHelper and colorHelper are set before super.onCreate and before any drawing,
	 * since initWidget uses them. Without READ_CALENDAR, the screen is built at once only if the
	 * system would show a rationale. Otherwise a request with code 0 is made, and
	 * onRequestPermissionsResult builds the screen when the answer arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		res = getResources();
		calendarHelper = new CalendarHelper(this);
		colorHelper = new ColorUtil();
		calendarHelper.initialize();

		super.onCreate(savedInstanceState);

		int hasReadCalendarPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR);
		if(hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED){
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CALENDAR)) {
				initWidget();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CALENDAR}, 0);
			}
		}
		else{
			initWidget();
		}

	}

	/**
	 * Back first reopens the menu when it is hidden; otherwise it goes through confirmAndFinish.
	 * The method returns true for every key code, so no key, back included, gets the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuLayout.getVisibility() == View.GONE) {
				toggleMenu();
				updatePreviewLayout();
				updateCalendarVisibility();
			} else {
				confirmAndFinish();
			}
		}
		return true;
	}

	/**
	 * Handles the answer to onCreate's request code 0 and always ends by building the screen with
	 * initWidget, whether the permission was granted or not.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 0: {
				for(int i = 0; i < permissions.length; i++){
					if(permissions[i].equals(android.Manifest.permission.READ_CALENDAR) && grantResults[i] == PackageManager.PERMISSION_DENIED){
						// A denial stores 0 for "currentCalendar" only when the preference has
						// never been set (-1), so an earlier choice survives.
						if(getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", -1) == -1){
							SharedPreferences.Editor editor = getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
							editor.putInt("currentCalendar", 0);
							editor.commit();
							// Each break leaves the loop over permissions after the first entry it
							// handles.
							break;
						}
					}
					else if(permissions[i].equals(android.Manifest.permission.READ_CALENDAR) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
						// A grant switches the preview to device calendars (1).
						SharedPreferences.Editor editor = getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
						editor.putInt("currentCalendar", 1);
						editor.commit();

						String[] NAME = { "_id", Build.VERSION.SDK_INT >= 14 ? "calendar_displayName" : "displayName" };
						String uriString = (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1 ? "content://calendar" : "content://com.android.calendar") + "/calendars";
						ContentResolver cr = getContentResolver();
						// Every calendar whose owner account does not contain "holiday" is passed
						// by id to WidgetDatabase.removeCalendar.
						String selection = "ownerAccount not like '%holiday%'";
						try {
							// A null cursor makes c.getCount() throw NullPointerException, and an
							// unknown URI or column throws IllegalArgumentException. The catch
							// below absorbs both, leaving the preference at 1.
							Cursor c = cr.query(Uri.parse(uriString), NAME, selection, null, null);
							ContentValues cv = new ContentValues();
							if (c.getCount() > 0) {
								c.moveToFirst();
								do {
									WidgetDatabase.getInstance(this).removeCalendar((long) c.getInt(c.getColumnIndexOrThrow("_id")));
								} while (c.moveToNext());
							}
							c.close();
						} catch (NullPointerException | IllegalArgumentException e) {
						}

						Log.i("vcurrentCalendar", "granted");
						break;
					}
				}
				initWidget();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Null until getWidgetConfig finds a saved color row or applySettings runs.
	 */
	public WidgetConfig getDraftConfig() {
		return draftConfig;
	}

	/**
	 * Finds the first tab page by the tag calendarHelper builds from the pager id and position 0.
	 * findFragmentByTag returns null if that page has not been created, so call this only after
	 * the pager has created it.
	 */
	public void refreshFirstPage() {
		FirstPage firstPage = (FirstPage) getSupportFragmentManager().findFragmentByTag(
				calendarHelper.getFragmentTag(R.id.viewPager, 0));
		firstPage.refresh();
	}

	/**
	 * Same lookup as refreshFirstPage, but calls reload on the page.
	 */
	public void reloadFirstPage() {
		FirstPage firstPage = (FirstPage) getSupportFragmentManager().findFragmentByTag(
				calendarHelper.getFragmentTag(R.id.viewPager, 0));
		firstPage.reload();
	}

	/**
	 * Reads the theme from the widget-info row once; a missing row gives -2, the same default
	 * getWidgetConfig uses. Unlike getWidgetConfig, it does not insert a row.
	 */
	public int getCachedTheme() {
		if (cachedTheme == -1000) {
			Cursor cursor = WidgetDatabase.getInstance(this).getWidgetInfo(
					widgetId);
			if (cursor.getCount() > 0) {
				setCachedTheme(cursor.getInt(cursor
						.getColumnIndexOrThrow("theme")));
			} else {
				setCachedTheme(-2);
			}
			cursor.close();
		}
		return cachedTheme;
	}

	/**
	 * Same lookup for the page at position 1.
	 */
	public void refreshSecondPage() {
		SecondPage secondPage = (SecondPage) getSupportFragmentManager()
				.findFragmentByTag(calendarHelper.getFragmentTag(R.id.viewPager, 1));
		secondPage.refresh();
	}

	/**
	 * Without changes it finishes at once. Otherwise a dialog offers to save first, and either
	 * answer finishes the activity.
	 */
	public void confirmAndFinish() {
		if (settingsChanged) {
			new AlertDialog.Builder(this)
					.setTitle(res.getString(R.string.confirm_save))
					.setPositiveButton(res.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									saveWidgetSettings();
									finish();
								}
							}) // positive button
					.setNegativeButton(res.getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}) // negativeButton
					.show();
		} else {
			finish();
		}
	}

	/**
	 * Writes the theme and items count to the widget-info row, updating it or inserting one
	 * stamped with today's midnight. Only theme 0 also writes every widgetConfig field to the
	 * color row, since preset themes are rebuilt from their number. Afterwards it runs
	 * WidgetCalendar_44.onUpdate directly for this widget so the placed widget is redrawn.
	 */
	public void saveWidgetSettings() {
		int theme = getCachedTheme();
		if (theme == 0) {
			Cursor theme_c = WidgetDatabase.getInstance(this).getWidgetInfo(
					widgetId);
			if (theme_c.getCount() > 0) {
				WidgetDatabase.getInstance(this).updateTheme(widgetId, theme);
				WidgetDatabase.getInstance(this).updateItemsCount(widgetId, itemsCountSetting.itemsCount);
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				WidgetDatabase.getInstance(this)
						.insertWidgetInfo(widgetId, calendar.getTimeInMillis(),
								theme, getItemsCountSetting().itemsCount, 1);
			}
			theme_c.close();

			Cursor color_c = WidgetDatabase.getInstance(this).getWidgetColors(
					widgetId);
			if (color_c.getCount() > 0) {
				WidgetDatabase.getInstance(this).updateWidgetColors(widgetId,
						widgetConfig.colorTitleArea,
						widgetConfig.colorTodayArea, widgetConfig.colorItemArea,
						widgetConfig.independenceCell ? 1 : 0,
						widgetConfig.moreTransparentAnotherMonthItemCell ? 1
								: 0, widgetConfig.opacityBackground,
						widgetConfig.cornerRadius, widgetConfig.colorTitle,
						widgetConfig.colorTitleIcon,
						widgetConfig.colorWeekTitle,
						widgetConfig.colorWeekTitleSaturday,
						widgetConfig.colorWeekTitleSunday,
						widgetConfig.colorDay, widgetConfig.colorSaturday,
						widgetConfig.colorSunday, widgetConfig.colorItem,
						widgetConfig.colorLunarDate,
						widgetConfig.colorBottomButton,
						widgetConfig.titleStyle,
						widgetConfig.opacityFontAndIcon,
						widgetConfig.fontSizeOfMenu,
						widgetConfig.fontSizeOfItem,
						widgetConfig.colorLineSplit,
						widgetConfig.visibilityLineVertical,
						widgetConfig.visibilityLineHorizontal,
						widgetConfig.colorLineBottomOfWeek,
						widgetConfig.visibilityLineBottomOfWeek,
						widgetConfig.opacityLine);
			} else {
				WidgetDatabase.getInstance(this).insertWidgetColors(
						widgetId,
						widgetConfig.colorTitleArea,
						widgetConfig.colorTodayArea, widgetConfig.colorItemArea,
						widgetConfig.independenceCell ? 1 : 0,
						widgetConfig.moreTransparentAnotherMonthItemCell ? 1
								: 0, widgetConfig.opacityBackground,
						widgetConfig.cornerRadius, widgetConfig.colorTitle,
						widgetConfig.colorTitleIcon,
						widgetConfig.colorWeekTitle,
						widgetConfig.colorWeekTitleSaturday,
						widgetConfig.colorWeekTitleSunday,
						widgetConfig.colorDay, widgetConfig.colorSaturday,
						widgetConfig.colorSunday, widgetConfig.colorItem,
						widgetConfig.colorLunarDate,
						widgetConfig.colorBottomButton,
						widgetConfig.titleStyle,
						widgetConfig.opacityFontAndIcon,
						widgetConfig.fontSizeOfMenu,
						widgetConfig.fontSizeOfItem,
						widgetConfig.colorLineSplit,
						widgetConfig.visibilityLineVertical,
						widgetConfig.visibilityLineHorizontal,
						widgetConfig.colorLineBottomOfWeek,
						widgetConfig.visibilityLineBottomOfWeek,
						widgetConfig.opacityLine);
			}
			color_c.close();
		} else {
			Cursor theme_c = WidgetDatabase.getInstance(this).getWidgetInfo(
					widgetId);
			if (theme_c.getCount() > 0) {
				WidgetDatabase.getInstance(this).updateTheme(widgetId, theme);
				WidgetDatabase.getInstance(this).updateItemsCount(widgetId, itemsCountSetting.itemsCount);
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				WidgetDatabase.getInstance(this)
						.insertWidgetInfo(widgetId, calendar.getTimeInMillis(),
								theme, getItemsCountSetting().itemsCount, 1);
			}
			theme_c.close();
		}

		// The provider's onUpdate is called directly with this single id rather than through a
		// broadcast.
		int[] appWidgetIds = { widgetId };
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		WidgetCalendar_44 widgetCalendar = new WidgetCalendar_44();
		widgetCalendar.onUpdate(this, appWidgetManager, appWidgetIds);

		// When the screen was opened to create a widget, the result must be RESULT_OK carrying
		// EXTRA_APPWIDGET_ID for the host to keep the widget. Saving in edit mode sets no result.
		if (addButton.getText().toString().equals(res.getString(R.string.create))) {
			Intent i = new Intent();
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, i);
		}

	}

	/**
	 * Loads once from the "showItemsCount" column of the widget-info row; without a row, the
	 * ItemsCountSetting keeps its own default. Both grid methods call this for every cell, so
	 * after the first call it is only a field read.
	 */
	public ItemsCountSetting getItemsCountSetting() {
		if (itemsCountSetting == null) {
			itemsCountSetting = new ItemsCountSetting();
			Cursor cursor = WidgetDatabase.getInstance(this).getWidgetInfo(widgetId);
			if (cursor.getCount() > 0) {
				itemsCountSetting.setItemsCount(cursor.getInt(cursor.getColumnIndexOrThrow("showItemsCount")));
			}
			cursor.close();
		}
		return itemsCountSetting;
	}

}
