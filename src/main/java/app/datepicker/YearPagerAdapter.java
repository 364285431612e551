/*
 * Drives an endless year picker in which each pager page holds a nine-cell grid of year labels,
 * and tapping a year moves a lunar selected date to that year. A page position maps to a year by
 * adding nine years per step to pageCalendar, counted from position 125000. Pages that run past
 * 1800 or 2100 wrap to the other end of the range and rebase pageCalendar. Selection state
 * (selectedCalendar, selectedPosition, firstLoad) is shared by every page's grid adapter. The
 * refresh flags are raised when a neighbouring page may still show an outdated check mark.
 */
package app.datepicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.rey.material.widget.CircleCheckedTextView;

import java.util.Calendar;

import app.calendar3.CalendarUtils;
import app.calendar3.DateTextFormatter;
import app.calendar3.LunarDate;
import app.schedule.model.LunarCalendar;
import my.Frank.R;
import app.picker.DatePickerHelper;

public class YearPagerAdapter extends PagerAdapter {

    /**
     * Cleared once the first cell showing the selected year has been checked, so that initial
     * unanimated check happens only once per adapter.
     */
    boolean firstLoad = true;
    /**
     * Raised when a bound page wraps past a range end, or when a tap leaves the old selection
     * visible on a neighbouring page; nothing in this class clears these flags.
     */
    public boolean refreshPreviousPage = false;
    public boolean refreshNextPage = false;
    Context context;
    LinearLayout yearLayout;
    GridView yearGrid;
    /**
     * Zero means the theme colours have not been loaded yet; loadThemeColors uses this as its
     * guard.
     */
    int textColor = 0;
    /**
     * Passed through to the lunar month-length lookup when a tap clamps the day.
     */
    int yearOffset;
    int selectedTextColor;
    int selectedBackgroundColor;
    int actionColor;
    String[] years;

    /**
     * Today's date: its year is drawn in actionColor and anchors the page range in getMinPageYear
     * and getMaxPageYear.
     */
    LunarDate currentCalendar;
    //  Saved Calendar Instances
    LunarDate pageCalendar;
    /**
     * The picked date; a tap changes its year, keeps its month and may clamp its day and leap
     * flag.
     */
    LunarDate selectedCalendar;
    Resources resources;
    DatePickerHelper calendarHelper;

    DateTextFormatter monthLengthCalculator;
    CalendarUtils yearState;
    OnDateChangedListener listener;
    /**
     * Grid cell index (0 to 8) of the checked year, shared by all pages so that a tap can uncheck
     * the previous cell.
     */
    private int selectedPosition;

    /**
     * pageCalendar's year is replaced by findNearestYear(year, 9), and that value is then treated
     * as the year of position 125000.
     */
    public YearPagerAdapter(Context context, LunarDate initCalendar, int yearOffset) {
        this.context = context;
        this.calendarHelper = new DatePickerHelper(context);
        this.resources = context.getResources();
        this.pageCalendar = (LunarDate) initCalendar.clone();

        int nearestYear = calendarHelper.findNearestYear(initCalendar.getYear(),9);
        this.pageCalendar.setYear(nearestYear);

        this.monthLengthCalculator = new DateTextFormatter(context);
        this.yearState = new CalendarUtils();
        this.yearOffset = yearOffset;

        currentCalendar = (LunarDate) LunarDate.now().clone();
        selectedCalendar = (LunarDate) initCalendar.clone();
    }

    /**
     * Reads the widgetTheme preference only while textColor is still zero: 1 (also the default)
     * picks the light colours and any other value the dark ones.
     */
    private void loadThemeColors(Context context) {
        if (textColor == 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
            int currentTheme = sharedPreferences.getInt("widgetTheme", 1);
            if (currentTheme != 1) {
                textColor = resources.getColor(R.color.normalText_dark);
                selectedTextColor = resources.getColor(R.color.normalText_dark);
                selectedBackgroundColor = resources.getColor(R.color.primary_black);
                actionColor = resources.getColor(R.color.dialogAction_dark);

            } else {
                textColor = resources.getColor(R.color.normalText);
                selectedTextColor = Color.parseColor("#f0f0f0");
                selectedBackgroundColor = resources.getColor(R.color.primary);
                actionColor = resources.getColor(R.color.primary);

            }
        }
    }

    private void prepareView() {

    }

    private void findViews(View parent) {
        yearLayout = (LinearLayout) parent.findViewById(R.id.linearLayoutGridView);
        yearGrid = (GridView) parent.findViewById(R.id.gridViewYear);
    }

    /**
     * Each position step is nine years from pageCalendar at base 125000; for example, position
     * 125002 shows pageCalendar's year plus 18.
     */
    private void bindYearGrid(int position) {


        int base = 125000;
        LunarDate calendar = (LunarDate) pageCalendar.clone();
        calendar.addAmount(Calendar.YEAR, (position - base) * 9, 0);

        // Wraps to the top when even the year four above is below 1800. With today in 2024 (min
        // 1799, max 2096), 1790 becomes 2096 - 9 + 9 = 2096. pageCalendar is rebased so this
        // position keeps mapping to the wrapped year.
        if (calendar.getYear()+4 < 1800) {
            calendar.setYear(getMaxPageYear() - (getMinPageYear() - calendar.getYear())+9);
            pageCalendar.setYear(calendar.getYear());
            pageCalendar.addAmount(Calendar.YEAR, (base-position) * 9, 0);

            refreshNextPage = true;

        }else if (calendar.getYear()-4 > 2100) {
            // Mirror case: with the same range, 2105 becomes 1799 + 9 - 9 = 1799.
            calendar.setYear(getMinPageYear() + (calendar.getYear()-getMaxPageYear())-9);
            pageCalendar.setYear(calendar.getYear());
            pageCalendar.addAmount(Calendar.YEAR, (base-position) * 9, 0);

            refreshPreviousPage = true;

        }

         // Labels may include empty strings, which getView draws as blank cells that cannot be
         // selected.
         years = new DatePickerHelper(context).yearLabels(calendar.getYear(), 9);
        YearGridAdapter adapter = new YearGridAdapter(years, calendar);
        yearGrid.setAdapter(adapter);
    }

    /**
     * The tag includes the position, so a page's grid can be found by tag later.
     */
    private void tagYearGrid(int position) {
        yearGrid.setTag("gridViewYear" + position);
    }

    /**
     * Works because instantiateItem returns the page view itself as the key object.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Highest page year reachable from today's year in nine-year steps, rounded to the nearest
     * step. For 2024, 76 % 9 = 4, so 8 steps give 2096; a remainder above 4 adds a step, and the
     * result may then pass 2100.
     */
    public int getMaxPageYear() {
        int maxYear = 2100;
        int yearDiff = (maxYear - currentCalendar.getYear());
        int iterations ;

        if(yearDiff%9>4){
            iterations = yearDiff/9+1;

        }else {
            iterations = yearDiff/9;
        }

        return currentCalendar.getYear() + 9 * iterations;
    }

    /**
     * Same mapping as bindYearGrid but without the wrap, so positions outside the range return the
     * unwrapped year.
     */
    public int getYearForPage(int position) {
        int base = 125000;
        LunarDate calendar = (LunarDate) pageCalendar.clone();
        calendar.addAmount(Calendar.YEAR, (position - base) * 9, 0);
        return calendar.getYear();
    }

    /**
     * Lowest page year reached the same way. For 2024, 224 % 9 = 8, which rounds up to 25 steps
     * and gives 1799.
     */
    public int getMinPageYear() {
        int minYear = 1800;
        int yearDiff = (currentCalendar.getYear() - minYear);
        int iterations ;

        if(yearDiff%9>4){
            iterations = yearDiff/9+1;

        }else {
            iterations = yearDiff/9;
        }

        return currentCalendar.getYear() - 9 * iterations;
    }

    @Override
    public int getCount() {
        // Leaves room to scroll far in both directions from base position 125000.
        return Integer.MAX_VALUE;
    }

    /**
     * Order matters: findViews points yearLayout and yearGrid at this page's views, which
     * bindYearGrid and tagYearGrid then use, and theme colours are loaded before the grid adapter
     * is attached.
     */
    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_picker_pager_view_year, null);
        findViews(view);
        loadThemeColors(context);
        bindYearGrid(position);
        prepareView();
        tagYearGrid(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setYearOffset(int offset) {
        yearOffset = offset;
    }



    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Rebases pageCalendar so that getYearForPage(position) returns findNearestYear(year, 9). At
     * position 125002, for example, it stores that year minus 18.
     */
    public void setCurrentDate(int year, int month, int day, boolean leapMonth, int position) {
        this.pageCalendar.setDate(year, month, day, leapMonth);

        int nearestYear = calendarHelper.findNearestYear(year,9);

        this.pageCalendar.setYear(nearestYear);

        int base = 125000;
        this.pageCalendar.addAmount(Calendar.YEAR, (base - position) * 9, 0);
    }

    public void setSelectedDate(int year, int month, int day, boolean leapMonth) {
        // Changes only the stored selection; cells reflect it the next time getView runs.
        this.selectedCalendar.setDate(year, month, day, leapMonth);
    }

    public interface OnDateChangedListener {
        void onDateChanged(int year, int month, int day, boolean leapMonth);
    }

    /**
     * Binds the nine labels of one page and, on every cell bind, syncs each cell's check state
     * with the outer selectedCalendar.
     */
    public class YearGridAdapter extends BaseAdapter {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String[] years;
        LunarDate calendar;
        //  Vars
        CircleCheckedTextView selectedView;
        boolean animated;


        public YearGridAdapter(String[] years, LunarDate year) {
            this.years = years;
            calendar = (LunarDate) year.clone();
        }


        public void setAnimated(boolean animated) {
            this.animated = animated;
        }

        /**
         * Resets this adapter's calendar to month 0, day 1 of newYear, replaces the year with
         * findNearestYear(newYear, 9) and rebuilds the labels from it; it returns that year and
         * does not notify the grid.
         */
        public int updatePage(int newYear) {
            this.calendar.setDate(newYear, 0, 1);

            DatePickerHelper calendarHelper = new DatePickerHelper(context);

            this.calendar.setYear(calendarHelper.findNearestYear(newYear, 9));
            this.years = calendarHelper.yearLabels(this.calendar.getYear(), 9);

            return this.calendar.getYear();
        }

        @Override
        public final int getCount() {
            return 9;
        }

        @Override
        public final Object getItem(int position) {
            return years[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_view_year_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (CircleCheckedTextView) convertView.findViewById(R.id.textViewDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(years[position]);
            // Checked cells use selectedTextColor, today's year actionColor and others textColor;
            // empty labels get a transparent background.
            if (!years[position].equals("")) {
                if (holder.textView.isChecked()) {
                   holder.textView.setTextColor(selectedTextColor);
                } else {
                    if(currentCalendar.getYear()==Integer.parseInt(years[position])){
                        holder.textView.setTextColor(actionColor);

                    }else{
                        holder.textView.setTextColor(textColor);
                    }
                }
                holder.textView.setBackgroundColor(selectedBackgroundColor);
                holder.textView.setAnimDuration(200);
            } else {
                holder.textView.setBackgroundColor(Color.TRANSPARENT);
            }


            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final CircleCheckedTextView output = (CircleCheckedTextView) v;

                    // Taps on the already checked cell or on a blank cell are ignored.
                    if (!output.isChecked() && !years[position].equals("")) {

                        // Unchecks the cell at the shared selectedPosition in this grid before the
                        // tapped cell is checked.
                        CircleCheckedTextView selectedCircleCheckedTextView = (CircleCheckedTextView) parent.getChildAt(selectedPosition);
                        selectedCircleCheckedTextView.setChecked(false);


                        int minValue =1800;
                        int maxValue = 2100;

                        // This page's bounds default to 1800 and 2100 when an end label is blank.
                        if (!years[0].equals("")) {
                            minValue = Integer.parseInt(years[0]);
                        }
                        if (!years[years.length - 1].equals("")) {
                            maxValue = Integer.parseInt(years[years.length - 1]);
                        }

                        // If the old selection lies within the nine years just before or after
                        // this page, that neighbouring page still shows it checked, so it is
                        // flagged for refresh.
                        if (selectedCalendar.getYear() < minValue && selectedCalendar.getYear() >= minValue - 9) {
                            Log.d("mCalendarSelectedDate","shouldRefreshPreviousPage");
                            refreshPreviousPage = true;
                        } else if (selectedCalendar.getYear() > maxValue && selectedCalendar.getYear() <= maxValue + 9) {
                            Log.d("mCalendarSelectedDate","shouldRefreshNextPage");
                            refreshNextPage = true;

                        }



                        if (selectedView != null) {
                            selectedView.setChecked(false);
                        }

                        output.setChecked(true);
                        selectedView = output;

                        // The month is kept, and the leap flag survives only if the target year
                        // has a leap month at getMonth() + 1.
                        int moveTo = Integer.parseInt(years[position]);
                        int month = selectedCalendar.getMonth() + 1;

                        boolean leapMonth = false;

                        if(LunarCalendar.hasLeapMonthAt(moveTo, month)){

                            leapMonth= selectedCalendar.isLeapMonth();
                        }

                        int oldMonthLength = monthLengthCalculator.getLunarMonthLength(Integer.parseInt(years[position]), selectedCalendar.getMonth(),leapMonth, yearOffset);

                        int oldDay = selectedCalendar.getDay();

                        // Clamps the day to the new month's length: day 30 in a 29-day month
                        // becomes 29.
                        if (oldMonthLength > oldDay) {
                            oldDay = selectedCalendar.getDay();

                        } else {
                            oldDay = oldMonthLength;
                        }

                        boolean newLeapMonth = false;

                        if(LunarCalendar.hasLeapMonthAt(moveTo, month) && selectedCalendar.isLeapMonth()){

                            newLeapMonth = true;
                        }

                        selectedCalendar.setDate(Integer.parseInt(years[position]), selectedCalendar.getMonth(), oldDay, newLeapMonth);


                        // The listener receives the date after selectedCalendar has been updated.
                        if (listener != null) {
                            listener.onDateChanged(selectedCalendar.getYear(), selectedCalendar.getMonth(), selectedCalendar.getDay(), selectedCalendar.isLeapMonth());
                        }

                        selectedPosition = position;


                    }

                }
            });

            // Keeps the text colour in step with the check state: selectedTextColor when checked,
            // otherwise actionColor for today's year or textColor.
            holder.textView.setOnCheckedChangeListener(new CircleCheckedTextView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CircleCheckedTextView checkedTextView, boolean isChecked) {
                    if (!years[position].equals("")) {
                        if(currentCalendar.getYear()==Integer.parseInt(years[position])){
                            if (isChecked) {
                                checkedTextView.setTextColor(selectedTextColor);
                            } else {
                                checkedTextView.setTextColor(actionColor);
                            }
                        }else{
                            if (isChecked) {
                                checkedTextView.setTextColor(selectedTextColor);
                            } else {
                                checkedTextView.setTextColor(textColor);
                            }
                        }


                    }

                }
            });

            //selected
            if (!years[position].equals("")) {
                // Runs only the first time any page binds the selected year: it checks the cell
                // without animation and copies month and day from this grid's calendar into
                // selectedCalendar.
                if (selectedCalendar.getYear() == Integer.parseInt(years[position]) && firstLoad==true) {

                    holder.textView.setCheckedImmediately(true);
                    selectedView = holder.textView;
                    selectedCalendar.setDate(Integer.parseInt(years[position]), calendar.getMonth(),calendar.getDay());

                    selectedPosition = position;

                    firstLoad = false;
                }
            }



            // A reused cell view may carry a stale check, so each bind checks the cell matching
            // selectedCalendar's year (animated only after setAnimated(true)) and unchecks every
            // other cell.
            if (!years[position].equals("")) {

                if (selectedCalendar.getYear() == Integer.parseInt(years[position]) && !holder.textView.isChecked()) {

                    if (animated) {
                        holder.textView.setChecked(true);
                    } else {
                        holder.textView.setCheckedImmediately(true);
                    }

                    selectedView = holder.textView;
                    selectedPosition = position;

                } else {
                    if (selectedCalendar.getYear() != Integer.parseInt(years[position]) && holder.textView.isChecked()) {

                        holder.textView.setCheckedImmediately(false);

                    }
                }

            } else {
                if (years[position].equals("") && holder.textView.isChecked()) {

                    holder.textView.setCheckedImmediately(false);

                }
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class ViewHolder {
            CircleCheckedTextView textView;
        }


    }
}
