/*
 * Drives a swipeable date picker in which each ViewPager page inflates a month view and fills its
 * GridView with an inner MonthDayAdapter of day labels, and page 125000 stands for baseDate so the
 * user can swipe far in both directions. instantiateItem binds the new page's views into shared
 * fields, loads theme colours, computes the page's date and builds its labels and title. All pages
 * share one selectedDate and selectedPosition. A cell click updates them, unchecks the previous
 * cell in the same grid, flags a move when the selection came from another month and notifies the
 * OnDateSelectedListener, while getView re-syncs every cell's checked state against selectedDate
 * so later pages show the current selection.
 */
package app.datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.rey.material.widget.CircleCheckedTextView;

import app.calendar3.CalendarUtils;
import app.calendar3.DateTextFormatter;
import app.calendar3.DateUtilsKt;
import app.calendar3.LunarDate;
import app.schedule.model.LunarCalendar;

import my.Frank.R;

/**
 * calendarMode picks the grid: 0 and unknown values use a 42-cell month grid from buildMonthGrid,
 * 1 uses getMonthDayLabels for one month pinned to year 2000, 2 uses getAllDayNumbers on a single
 * page, and 3 uses LunarCalendar grids that step through leap months.
 */
public class LunarPagerAdapter extends PagerAdapter {

    /**
     * Set by a click on a day when the selection lay in another month, according to whether the
     * month comparison returned 1 or -1; only the constructor clears them.
     */
    public boolean movedForward, movedBackward;
    /**
     * Stays true until the first cell matching selectedDate is bound anywhere in the adapter,
     * which is then checked without animation.
     */
    private boolean firstBind = true;
    private Context context;
    private Resources resources;
    /**
     * baseDate is the date shown at page 125000 and is changed in place by setYearMonth,
     * setYearMonthLeap and clampDate; selectedDate is mutated by clicks and setDayOfMonth and is
     * shared by every page; minDate replaces todayDate for the today highlight in mode 3.
     */
    private LunarDate baseDate, todayDate, selectedDate, minDate;
    private CalendarUtils lunarMonthDays;
    private LunarCalendar lunarCalendar;
    /**
     * These views belong to the most recently instantiated page and are overwritten by each
     * instantiateItem call.
     */
    private LinearLayout gridContainer;
    private GridView dayGrid;
    private TextView yearMonthText;
    private DateTextFormatter titleFormatter;
    private OnDateSelectedListener dateListener;
    /**
     * selectedPosition is a cell index inside one grid, not a pager position.
     */
    private int selectedPosition, calendarMode, selectedTextColor;
    /**
     * defaultTextColor also marks the colours as not yet loaded: applyThemeColors fills them only
     * while it is 0, so they are read once per adapter.
     */
    private int defaultTextColor, todayTextColor, festivalTextColor, selectedLunarColor;
    private int accentColor, normalTextColor;
    /**
     * Page count is Integer.MAX_VALUE so that paging around 125000 never reaches an end, except in
     * mode 2.
     */
    private int pageCount;

    public LunarPagerAdapter(Context context, LunarDate baseDate, int calendarMode) {
        movedForward = movedBackward = false;
        this.defaultTextColor = 0;
        this.pageCount = Integer.MAX_VALUE;
        this.context = context;
        // baseDate and selectedDate get separate clones because both are later changed in place.
        this.baseDate = (LunarDate) baseDate.clone();
        this.calendarMode = calendarMode;
        this.titleFormatter = new DateTextFormatter(context);
        this.lunarMonthDays = new CalendarUtils();
        this.lunarCalendar = new LunarCalendar();
        this.resources = context.getResources();
        this.todayDate = (LunarDate) LunarDate.now().clone();
        // Today's year, one-based month and day go through LunarCalendar.fromSolarYmd; the
        // result's month is shifted back by one to the zero-based numbering LunarDate uses here,
        // and its leap flag is kept.
        LunarCalendar today = LunarCalendar.fromSolarYmd(
                this.todayDate.getYear(),
                this.todayDate.getMonth() + 1,
                this.todayDate.getDay()
        );
        this.minDate = new LunarDate(today.getYear(), today.getMonth() - 1, today.getDay(), today.isLeap());
        this.selectedDate = (LunarDate) baseDate.clone();
        limitPagesForMode(this.calendarMode);
    }

    /**
     * Drops the alpha byte and prints six uppercase hex digits for Html font tags, e.g. 0xFFFA6545
     * becomes "#FA6545".
     */
    private String toHexColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    private void applyThemeColors() {
        // The widgetTheme preference defaults to 1, which selects the fixed light palette; any
        // other value takes the dark resource colours.
        int theme = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1);
        if (theme != 1) {
            if (defaultTextColor == 0) {
                defaultTextColor = resources.getColor(R.color.normalText_dark);
                selectedTextColor = resources.getColor(R.color.normalText_dark);
                todayTextColor = resources.getColor(R.color.dialogAction_dark);
                festivalTextColor = Color.parseColor("#FA6545");
                selectedLunarColor = Color.parseColor("#FAE26D");
                accentColor = resources.getColor(R.color.primary_black);
                normalTextColor = defaultTextColor;
            }
            // Runs on every call, outside the once-only block, because each page has its own title
            // view.
            yearMonthText.setTextColor(resources.getColor(R.color.normalText_dark));
        } else if (defaultTextColor == 0) {
            defaultTextColor = Color.parseColor("#101010");
            selectedTextColor = Color.parseColor("#f0f0f0");
            todayTextColor = Color.parseColor("#03A9F4");
            festivalTextColor = Color.parseColor("#FA6545");
            selectedLunarColor = Color.parseColor("#FAE26D");
            accentColor = Color.parseColor("#03A9F4");
            normalTextColor = defaultTextColor;
        }
    }

    private void initExtras() {
    }

    private void bindViews(View view) {
        gridContainer = (LinearLayout) view.findViewById(R.id.linearLayoutGridView);
        dayGrid = (GridView) view.findViewById(R.id.gridViewMonthDay);
        yearMonthText = (TextView) view.findViewById(R.id.textViewYearMonth);
    }

    /**
     * Modes other than 3 get the page date from getDateForPage, while mode 3 uses shiftDateByPage
     * so that leap months count as pages; the clone keeps the edits below off the returned object.
     */
    private void bindGridDays(int position) {
        CalendarUtils utils = new CalendarUtils();
        LunarDate pageDate;
        String[] labels;
        if (calendarMode != 3) {
            pageDate = (LunarDate) getDateForPage(position).clone();
        } else {
            pageDate = (LunarDate) shiftDateByPage(position).clone();
        }

        switch (calendarMode) {
            case 0:
                // buildMonthGrid takes a one-based month.
                labels = utils.buildMonthGrid(context, pageDate.getYear(), pageDate.getMonth() + 1);
                break;
            case 1:
                labels = utils.getMonthDayLabels(pageDate.getMonth());
                // The fixed grid height and margin scale with density, e.g. at density 2.0 the
                // grid is 320 px tall with a 6 px top margin.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (160F * (resources.getDisplayMetrics().density))
                );
                params1.topMargin = (int) (3F * (resources.getDisplayMetrics().density));
                dayGrid.setLayoutParams(params1);
                // The year is pinned to 2000 and the day to 1, so this page's title and its today
                // and selection comparisons all use year 2000 and the paged month.
                pageDate.setDate(2000, pageDate.getMonth(), 1);
                break;
            case 2:
                labels = utils.getAllDayNumbers();
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (160F * (resources.getDisplayMetrics().density))
                );
                params2.topMargin = (int) (3F * (resources.getDisplayMetrics().density));
                dayGrid.setLayoutParams(params2);
                // Mode 2 pins the single page to January 2000.
                pageDate.setDate(2000, 0, 1);
                break;
            case 3:
                // Mode 3 passes the zero-based month and the leap flag so a leap month gets its
                // own grid.
                labels = lunarCalendar.buildMonthGrid(pageDate.getYear(), pageDate.getMonth(), pageDate.isLeapMonth());
                break;
            default:
                labels = utils.buildMonthGrid(context, pageDate.getYear(), pageDate.getMonth() + 1);
                break;
        }

        MonthDayAdapter adapter = new MonthDayAdapter(labels, pageDate);
        dayGrid.setAdapter(adapter);
        // The title takes a one-based month, so zero-based month 0 is shown as month 1.
        yearMonthText.setText(titleFormatter.formatLunarYearMonth(
                pageDate.getYear(),
                pageDate.getMonth() + 1,
                pageDate.isLeapMonth()
        ));
    }

    private void limitPagesForMode(int calendarMode) {
        // Mode 2 has one page only; this runs in the constructor and is not rerun by
        // setCalendarMode.
        if (calendarMode == 2) {
            pageCount = 1;
        }
    }

    private void tagViews(int position) {
        // Suffixing the position makes each page's tags unique, e.g. page 125001 tags its grid
        // "gridViewMonthDay125001".
        gridContainer.setTag("linearLayoutGridView" + position);
        yearMonthText.setTag("textViewYearMonth" + position);
        dayGrid.setTag("gridViewMonthDay" + position);
    }

    // Wraps years outside 1800..2100 around to the other end of the range.
    private LunarDate clampDate(LunarDate date, int page) {
        if (date.getYear() < 1800) {
            date.setDate(2100, 11, 31);
        } else if (date.getYear() > 2100) {
            date.setDate(1800, 0, 1);
        }

        // Rebases the shared baseDate so that stepping it by the page's delta lands on the wrapped
        // date: for page 125010 whose date passed 2100, base becomes 1 January 1800 minus 10
        // steps. The return is baseDate itself, so callers clone it, and all later pages count
        // from the new base.
        baseDate.setDate(date.getYear(), date.getMonth(), date.getDay());
        baseDate.addAmount(2, -(page - 125000), calendarMode);
        return baseDate;
    }

    // Steps lunar months from the base date; a half step marks a leap month.
    public LunarDate shiftDateByPage(int page) {
        LunarDate shifted = (LunarDate) baseDate.clone();
        int year = shifted.getYear();
        // A month value of m.5 means the leap month after zero-based month m; only steps of 0.5
        // and 1.0 are applied, so the exact comparisons with 0.5 below stay valid.
        double month = shifted.getMonth();
        if (shifted.isLeapMonth()) {
            month += 0.5;
        }

        // The loops run once per page away from 125000, so cost grows with the distance, and page
        // 125000 returns the base month unchanged.
        int delta = page - 125000;
        int i;
        if (delta >= 0) {
            for (i = 0; i < delta; i++) {
                // Converts to the one-based month asked about; if that month has a leap month, the
                // next step lands on it (3.0 to 3.5), and from 3.5 the same test moves on to 4.0.
                int beforeMonth = (int) Math.floor(month) + 1;
                if (LunarCalendar.hasLeapMonth(year, beforeMonth)) {
                    month += 0.5;
                } else {
                    month += 1.0;
                }
                // Reaching 12.0 from 11.0 or 11.5 starts the next year at month 0.
                if (month >= 12.0) {
                    year++;
                    month = 0.0;
                }
            }
        } else {
            delta = -delta;
            for (i = 0; i < delta; i++) {
                // Stepping back from a leap month reaches its ordinary month of the same number.
                if (month % 1.0 == 0.5) {
                    month -= 0.5;
                } else {
                    // Stepping back from an ordinary month lands on the previous month's leap
                    // month when it has one, e.g. 4.0 goes to 3.5 if one-based month 4 is leap;
                    // the same check applies to month 11 when wrapping into the previous year.
                    month -= 1.0;
                    if (month < 0.0) {
                        year--;
                        double decMonth = 11.0;
                        if (LunarCalendar.hasLeapMonth(year, (int) Math.floor(decMonth) + 1)) {
                            decMonth += 0.5;
                        }
                        month = decMonth;
                    } else if (LunarCalendar.hasLeapMonth(year, (int) Math.floor(month) + 1)) {
                        month += 0.5;
                    }
                }
            }
        }

        // Only year, month and leap flag change; the day and the 1800 to 2100 range are left as
        // they were.
        shifted.setYear(year);
        shifted.setMonth((int) Math.floor(month));
        boolean isLeap = false;
        if (month % 1.0 == 0.5) {
            isLeap = true;
        }
        shifted.setLeapMonth(isLeap);
        return shifted;
    }

    public LunarDate getSelectedDate() {
        // Returns the adapter's own selectedDate object, so later selections change what the
        // caller holds.
        return (selectedDate != null) ? selectedDate : null;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setCalendarMode(int mode) {
        // Inner adapters read calendarMode live, so existing grids use the new mode on their next
        // getCount or getView while keeping their labels and the page count.
        calendarMode = mode;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setYearMonth(int year, int month, int position) {
        // Moves the base back by the position's offset so that page position shows this month,
        // e.g. position 125003 puts the base three steps earlier.
        baseDate.setDate(year, month, 1);
        baseDate.addAmount(2, 125000 - position, calendarMode);
    }

    public void setYearMonthLeap(int year, int month, boolean isLeap, int position) {
        baseDate.setDate(year, month, 1, isLeap);
        baseDate.addAmount(2, 125000 - position, calendarMode);
    }

    /**
     * Caps the day at the month's length, e.g. day 31 in a 30-day month becomes 30; mode 3 asks
     * LunarCalendar with a one-based month and the leap flag. Only selectedDate changes; no view
     * or listener is updated.
     */
    public void setDayOfMonth(int year, int month, int day, boolean isLeap) {
        int maxDay;
        if (calendarMode != 3) {
            maxDay = lunarMonthDays.getDaysInMonth(year, month);
        } else {
            maxDay = LunarCalendar.getDaysInMonth(year, month + 1, isLeap);
        }

        if (maxDay < day) {
            day = maxDay;
        }
        selectedDate.setDate(year, month, day, isLeap);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageView = inflater.inflate(R.layout.date_picker_pager_view_month_day, null);
        bindViews(pageView);
        applyThemeColors();
        bindGridDays(position);
        initExtras();
        tagViews(position);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Steps a clone of baseDate by the page offset; a result outside 1800 to 2100 goes through
     * clampDate, which rebases baseDate, and the same step is replayed on the new base to reach
     * the wrapped date.
     */
    public LunarDate getDateForPage(int page) {
        LunarDate date = (LunarDate) baseDate.clone();
        int delta = page - 125000;
        date.addAmount(2, delta, calendarMode);
        if (date.getYear() < 1800 || date.getYear() > 2100) {
            date = (LunarDate) clampDate(date, page).clone();
            date.addAmount(2, delta, calendarMode);
        }
        return date;
    }

    public interface OnDateSelectedListener {
        /**
         * The month argument uses the same zero-based numbering as selectedDate.
         */
        void onDateSelected(int year, int month, int day, boolean isLeapMonth);
    }

    /**
     * Holds one page's labels and a clone of its date; updateDate can later switch it to another
     * month.
     */
    public class MonthDayAdapter extends BaseAdapter {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LunarDate date;
        boolean animate;
        String[] dayLabels;
        /**
         * Captured at construction, because the outer field is overwritten once the next page is
         * instantiated; this keeps updateDate writing to this page's title.
         */
        TextView titleView = yearMonthText;

        MonthDayAdapter(String[] dayLabels, LunarDate date) {
            this.dayLabels = dayLabels;
            this.date = (LunarDate) date.clone();
        }

        /**
         * Renders the cell labelled "1" as two lines, a bold short month name over the day,
         * underlined for a leap month; checked cells show the name in selectedLunarColor and
         * unchecked ones in festivalTextColor.
         */
        private void updateTextStyle(CircleCheckedTextView dayView, int position, boolean isChecked, boolean isLeap) {
            if (calendarMode != 2) {
                String underlineStart = isLeap ? "<u>" : "";
                String underlineEnd = isLeap ? "</u>" : "";
                if (isChecked) {
                    dayView.setTextColor(selectedTextColor);
                    dayView.setText(Html.fromHtml(
                            underlineStart
                                    + "<b><font color='"
                                    + toHexColor(selectedLunarColor)
                                    + "'>"
                                    + DateUtilsKt.getShortMonthName(context.getResources(), date.getMonth())
                                    + "</font></b>"
                                    + underlineEnd
                                    + "<br>1"
                    ));
                } else {
                    // Called only for cells labelled "1", so parseInt here always sees "1"; the
                    // today match uses minDate in mode 3 and todayDate elsewhere.
                    if (calendarMode != 3) {
                        if (todayDate.getYear() != date.getYear()
                                || todayDate.getMonth() != date.getMonth()
                                || todayDate.getDay() != Integer.parseInt(dayLabels[position])
                                || todayDate.isLeapMonth() != date.isLeapMonth()) {
                            dayView.setTextColor(normalTextColor);
                        } else {
                            dayView.setTextColor(todayTextColor);
                        }
                    } else if (minDate.getYear() != date.getYear()
                            || minDate.getMonth() != date.getMonth()
                            || minDate.getDay() != Integer.parseInt(dayLabels[position])
                            || minDate.isLeapMonth() != date.isLeapMonth()) {
                        dayView.setTextColor(normalTextColor);
                    } else {
                        dayView.setTextColor(todayTextColor);
                    }

                    dayView.setText(Html.fromHtml(
                            underlineStart
                                    + "<b><font color='"
                                    + toHexColor(festivalTextColor)
                                    + "'>"
                                    + DateUtilsKt.getShortMonthName(context.getResources(), date.getMonth())
                                    + "</font></b>"
                                    + underlineEnd
                                    + "<br>1"
                    ));
                }
            } else {
                // Mode 2 has no month to show, so the first cell is a plain number like the
                // others.
                dayView.setText("1");
                dayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
                if (isChecked) {
                    dayView.setTextColor(selectedTextColor);
                } else {
                    dayView.setTextColor(normalTextColor);
                }
            }
        }

        /**
         * Chooses whether getView's selection sync animates the check change or applies it at
         * once.
         */
        public void setAnimate(boolean animate) {
            this.animate = animate;
        }

        /**
         * Rebuilds labels like bindGridDays but without resizing the grid or pinning the year; the
         * new labels reach the cells when getView next runs.
         */
        public void updateDate(int year, int month, boolean isLeap) {
            date.setDate(year, month, 1, isLeap);
            switch (calendarMode) {
                case 0:
                    dayLabels = lunarMonthDays.buildMonthGrid(context, date.getYear(), date.getMonth() + 1);
                    break;
                case 1:
                    dayLabels = lunarMonthDays.getMonthDayLabels(date.getMonth());
                    break;
                case 2:
                    dayLabels = lunarMonthDays.getAllDayNumbers();
                    break;
                case 3:
                    dayLabels = lunarCalendar.buildMonthGrid(date.getYear(), date.getMonth(), date.isLeapMonth());
                    break;
                default:
                    dayLabels = lunarMonthDays.buildMonthGrid(context, date.getYear(), date.getMonth() + 1);
                    break;
            }

            titleView.setText(titleFormatter.formatLunarYearMonth(date.getYear(), date.getMonth() + 1, date.isLeapMonth()));
        }

        @Override
        public final int getCount() {
            // Month grids need 42 cells (six weeks of seven days); modes 1 and 2 show 31 day
            // cells, so labels must have at least that many entries.
            return (calendarMode != 1 && calendarMode != 2) ? 42 : 31;
        }

        @Override
        public final Object getItem(int position) {
            return dayLabels[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            DayViewHolder holder;
            // Reuses a recycled cell and its holder when possible, so the checked state of a
            // reused cell may belong to another day until the sync at the end.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_view_month_day_item, parent, false);
                holder = new DayViewHolder();
                holder.dayView = (CircleCheckedTextView) convertView.findViewById(R.id.textViewDate);
                convertView.setTag(holder);
            } else {
                holder = (DayViewHolder) convertView.getTag();
            }

            if (holder.dayView.isChecked()) {
                holder.dayView.setTextColor(selectedTextColor);
            } else if (calendarMode != 3) {
                // The empty-label test comes first so parseInt never sees an empty string.
                if (!dayLabels[position].equals("")
                        && todayDate.getYear() == date.getYear()
                        && todayDate.getMonth() == date.getMonth()
                        && todayDate.getDay() == Integer.parseInt(dayLabels[position])
                        && todayDate.isLeapMonth() == date.isLeapMonth()) {
                    holder.dayView.setTextColor(todayTextColor);
                } else {
                    holder.dayView.setTextColor(normalTextColor);
                }
            } else if (!dayLabels[position].equals("")
                    && minDate.getYear() == date.getYear()
                    && minDate.getMonth() == date.getMonth()
                    && minDate.getDay() == Integer.parseInt(dayLabels[position])
                    && minDate.isLeapMonth() == date.isLeapMonth()) {
                holder.dayView.setTextColor(todayTextColor);
            } else {
                holder.dayView.setTextColor(normalTextColor);
            }

            // Empty labels are blank, transparent padding cells; "1" gets the smaller two-line
            // month label; other days show their number at 15 dp.
            switch (dayLabels[position]) {
                case "":
                    holder.dayView.setBackgroundColor(Color.TRANSPARENT);
                    holder.dayView.setText("");
                    break;
                case "1":
                    holder.dayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
                    updateTextStyle(holder.dayView, position, holder.dayView.isChecked(), date.isLeapMonth());
                    break;
                default:
                    holder.dayView.setText(dayLabels[position]);
                    holder.dayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
                    break;
            }

            // Only real day cells get the accent background and listeners.
            if (!dayLabels[position].equals("")) {
                holder.dayView.setBackgroundColor(accentColor);
                holder.dayView.setAnimDuration(200);

                final DayViewHolder finalHolder = holder;
                holder.dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleCheckedTextView clicked = (CircleCheckedTextView) v;
                        // Clicks on a checked cell or a padding cell are ignored.
                        if (!clicked.isChecked() && !dayLabels[position].equals("")) {
                            if (selectedDate.getYear() == date.getYear()
                                    && selectedDate.getMonth() == date.getMonth()
                                    && selectedDate.isLeapMonth() == date.isLeapMonth()) {
                                if (selectedDate.getDay() != Integer.parseInt(dayLabels[position])) {
                                    finalHolder.dayView.setChecked(false);
                                }
                            } else {
                                // The selection lay in another month, so the page month is
                                // compared with it by calendar months, or by lunar offsets in mode
                                // 3.
                                CalendarUtils utils = new CalendarUtils();
                                int direction;
                                if (calendarMode != 3) {
                                    direction = utils.monthsBetween(
                                            date.getYear(),
                                            date.getMonth(),
                                            selectedDate.getYear(),
                                            selectedDate.getMonth()
                                    );
                                } else {
                                    direction = lunarCalendar.compareOffsets((LunarDate) date.clone(), (LunarDate) selectedDate.clone());
                                }

                                if (direction == 1) {
                                    movedForward = true;
                                } else if (direction == -1) {
                                    movedBackward = true;
                                }
                            }

                            // Unchecks the previously selected cell using selectedPosition as a
                            // child index of this grid; a missing child is skipped.
                            if (parent.getChildAt(selectedPosition) != null) {
                                ((CircleCheckedTextView) parent.getChildAt(selectedPosition)).setChecked(false);
                            }

                            clicked.setChecked(true);
                            // The new selection is stored before the listener runs, so the
                            // listener receives the clicked day.
                            selectedDate.setDate(
                                    date.getYear(),
                                    date.getMonth(),
                                    Integer.parseInt(dayLabels[position]),
                                    date.isLeapMonth()
                            );
                            if (dateListener != null) {
                                dateListener.onDateSelected(
                                        selectedDate.getYear(),
                                        selectedDate.getMonth(),
                                        selectedDate.getDay(),
                                        selectedDate.isLeapMonth()
                                );
                            }

                            // Recorded last so that the next click unchecks this cell.
                            selectedPosition = position;
                        }
                    }
                });

                holder.dayView.setOnCheckedChangeListener(new CircleCheckedTextView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CircleCheckedTextView view, boolean isChecked) {
                        // Keeps text colour in step with the checked state: "1" cells re-render
                        // their month label, today's cell returns to the today colour when
                        // unchecked and other cells to the normal colour.
                        if (dayLabels[position].equals("1")) {
                            updateTextStyle(view, position, isChecked, date.isLeapMonth());
                        } else if (calendarMode != 3) {
                            if (!dayLabels[position].equals("")
                                    && todayDate.getYear() == date.getYear()
                                    && todayDate.getMonth() == date.getMonth()
                                    && todayDate.getDay() == Integer.parseInt(dayLabels[position])
                                    && todayDate.isLeapMonth() == date.isLeapMonth()) {
                                if (isChecked) {
                                    view.setTextColor(selectedTextColor);
                                } else {
                                    view.setTextColor(todayTextColor);
                                }
                            } else if (isChecked) {
                                view.setTextColor(selectedTextColor);
                            } else {
                                view.setTextColor(normalTextColor);
                            }
                        } else if (!dayLabels[position].equals("")
                                && minDate.getYear() == date.getYear()
                                && minDate.getMonth() == date.getMonth()
                                && minDate.getDay() == Integer.parseInt(dayLabels[position])
                                && minDate.isLeapMonth() == date.isLeapMonth()) {
                            if (isChecked) {
                                view.setTextColor(selectedTextColor);
                            } else {
                                view.setTextColor(todayTextColor);
                            }
                        } else if (isChecked) {
                            view.setTextColor(selectedTextColor);
                        } else {
                            view.setTextColor(normalTextColor);
                        }
                    }
                });
            }

            // Only the very first matching bind takes this path; it checks without animation and
            // records the position.
            if (!dayLabels[position].equals("")
                    && selectedDate.getYear() == date.getYear()
                    && selectedDate.getMonth() == date.getMonth()
                    && selectedDate.getDay() == Integer.parseInt(dayLabels[position])
                    && selectedDate.isLeapMonth() == date.isLeapMonth()
                    && firstBind) {
                holder.dayView.setCheckedImmediately(true);
                selectedDate.setDate(
                        date.getYear(),
                        date.getMonth(),
                        Integer.parseInt(dayLabels[position]),
                        date.isLeapMonth()
                );
                selectedPosition = position;
                firstBind = false;
            }

            // Brings a cell's checked state in line with selectedDate, which also clears state
            // left over on a recycled view.
            if (!dayLabels[position].equals("")
                    && selectedDate.getYear() == date.getYear()
                    && selectedDate.getMonth() == date.getMonth()
                    && selectedDate.getDay() == Integer.parseInt(dayLabels[position])
                    && selectedDate.isLeapMonth() == date.isLeapMonth()
                    && !holder.dayView.isChecked()) {
                if (animate) {
                    holder.dayView.setChecked(true);
                } else {
                    holder.dayView.setCheckedImmediately(true);
                }
                selectedPosition = position;
            } else if (dayLabels[position].equals("")
                    || (selectedDate.getYear() != date.getYear()
                    || selectedDate.getMonth() != date.getMonth()
                    || selectedDate.getDay() != Integer.parseInt(dayLabels[position])
                    || selectedDate.isLeapMonth() != date.isLeapMonth())
                    && holder.dayView.isChecked()) {
                // Reached for every empty cell whatever its state, since && binds tighter than ||;
                // numbered cells get here only when they are checked and do not match the
                // selection.
                if (animate) {
                    holder.dayView.setChecked(false);
                } else {
                    holder.dayView.setCheckedImmediately(false);
                }
            }

            return convertView;
        }

        /**
         * Caches the day view of an inflated item so recycled cells skip findViewById.
         */
        class DayViewHolder {
            CircleCheckedTextView dayView;
        }
    }
}
