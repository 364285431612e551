/*
 * Builds an endlessly pageable picker in which each page is a grid of twelve month cells for one
 * year of a LunarDate, and it reports a tapped month to a listener. Each page index is turned into
 * a year by offsetting a shared base date from the centre index 125000, and years outside
 * 1800..2100 wrap to the other end of that range. The pager adapter keeps the selection state that
 * all pages share: the selected date, the selected cell index and the overflow flags. Each page's
 * grid adapter reads and updates that state when it draws or handles a tap.
 */
package app.datepicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.rey.material.widget.CircleCheckedTextView;

import app.calendar3.DateTextFormatter;
import app.calendar3.LunarDate;

import my.Frank.R;

public class MonthPagerAdapter extends PagerAdapter {

    /**
     * Date shown by the page at index 125000, once the offsets applied in setBaseDate or after a
     * wrap are counted; bindMonth clones it rather than changing it, except when it rebases after
     * a wrap.
     */
    private LunarDate baseCalendar;
    /**
     * Single mutable selection shared by every page; clicks and the initial-selection pass write
     * into it in place.
     */
    private LunarDate selectedDate;
    /**
     * Captured once at construction, so the highlighted "today" month does not move if the picker
     * stays open across midnight.
     */
    private LunarDate todayDate;
    private Context context;
    private Resources resources;
    private OnDateSelectedListener listener;
    private DateTextFormatter colorFormatter;
    private GridView gridView;

    /**
     * Lets the initial-selection pass in getView run only once for the whole pager, not once per
     * page or per redraw.
     */
    private boolean initialSelectionPending = true;

    /**
     * Set when paging wraps past a range end or when a click picks a month one year after (Next)
     * or before (Prev) the selected year; this class only ever sets them to true.
     */
    public boolean overflowNext = false;
    public boolean overflowPrev = false;

    /**
     * Index 0..11 of the selected month cell; it is shared across pages and is used to find the
     * previously checked cell in whichever grid is clicked.
     */
    private int selectedPosition;

    /**
     * Clones both dates so later changes to the caller's initialDate do not reach the adapter;
     * baseIndex is not used here, and setBaseDate is where an index offset is applied.
     */
    public MonthPagerAdapter(Context context, LunarDate initialDate, int baseIndex) {
        this.context = context;
        this.resources = context.getResources();
        this.baseCalendar = (LunarDate) initialDate.clone();
        this.colorFormatter = new DateTextFormatter(context);
        this.todayDate = (LunarDate) LunarDate.now().clone();
        this.selectedDate = (LunarDate) initialDate.clone();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, boolean leapMonth);
    }

    /**
     * Tags each page's grid with its position, for example "gridViewMonth125001", so it can be
     * found later with a tag lookup on the pager.
     */
    private void setGridViewTag(int position) {
        gridView.setTag("gridViewMonth" + position);
    }

    private int normalTextColor = 0;
    private int selectedBackgroundColor;
    private int selectedTextColor;
    private int todayTextColor;
    private int titleDateColor;
    private int titleDateSelectedColor;
    /**
     * normalTextColor == 0 acts as a "not loaded yet" marker, so the theme colours are read once
     * per adapter while the title colours are reloaded on every page. Any stored widgetTheme other
     * than 1 selects the dark set, and a missing preference falls back to 1, the light set.
     */
    private void initColors(Context context) {
        if (normalTextColor == 0) {
            SharedPreferences setting = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
            int widgetTheme = setting.getInt("widgetTheme", 1);
            if (widgetTheme != 1) {
                normalTextColor = resources.getColor(R.color.normalText_dark);
                selectedTextColor = resources.getColor(R.color.normalText_dark);
                selectedBackgroundColor = resources.getColor(R.color.primary_black);
                todayTextColor = resources.getColor(R.color.dialogAction_dark);
            } else {
                normalTextColor = resources.getColor(R.color.normalText);
                selectedTextColor = Color.parseColor("#f0f0f0");
                selectedBackgroundColor = resources.getColor(R.color.primary);
                todayTextColor = resources.getColor(R.color.primary);
            }
        }
        titleDateColor = resources.getColor(R.color.colorTitleDate);
        titleDateSelectedColor = resources.getColor(R.color.colorTitleDateSelected);
    }

    private void onLayoutHook() {
    }

    /**
     * Points the shared gridView field at the new page's grid, so it must run before bindMonth and
     * setGridViewTag, which both use that field.
     */
    private void bindGridView(View page) {
        gridView = (GridView) page.findViewById(R.id.gridViewMonth);
    }

    private void bindMonth(int position) {
        // Works on a clone so paging forward and back leaves the base date alone unless a wrap
        // forces a rebase.
        LunarDate c = (LunarDate) baseCalendar.clone();
        // pages are centred on position 125000; years wrap around the 1800..2100 range
        c.addAmount(1, position - 125000, 0);
        // Years below 1800 count back from 2100: 1799 becomes 2100 - 1 + 1 = 2100, and 1795
        // becomes 2096. The base then takes the wrapped year with the opposite offset applied, so
        // neighbouring pages continue from there.
        if (c.getYear() < 1800) {
            c.setYear(2100 - (1800 - c.getYear()) + 1);
            baseCalendar.setYear(c.getYear());
            baseCalendar.addAmount(1, 125000 - position, 0);
            overflowPrev = true;
        } else if (c.getYear() > 2100) {
            c.setYear(c.getYear() - 2100 + 1800 - 1);
            baseCalendar.setYear(c.getYear());
            baseCalendar.addAmount(1, 125000 - position, 0);
            overflowNext = true;
        }
        // The names array must hold at least twelve entries, because getItem and getView index it
        // by cell position 0..11. An empty string marks a blank cell that cannot be selected.
        String[] months = resources.getStringArray(R.array.months_simplification);
        MonthGridAdapter adapter = new MonthGridAdapter(months, c);
        gridView.setAdapter(adapter);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Reports an effectively unbounded page count so the user can swipe far in either direction
     * from the centre index 125000.
     */
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View page = inflater.inflate(R.layout.date_picker_pager_view_month, null);
        bindGridView(page);
        initColors(context);
        bindMonth(position);
        onLayoutHook();
        setGridViewTag(position);
        container.addView(page);
        return page;
    }

    /**
     * Adapter for one page's twelve month cells. It holds its own copy of the page's date and
     * reads colours, the selection and the listener from the enclosing pager adapter.
     */
    public class MonthGridAdapter extends BaseAdapter {

        String[] monthNames;
        LunarDate monthDate;
        LayoutInflater inflater;
        /**
         * Cell most recently checked in this grid, unchecked before another cell is checked.
         */
        CircleCheckedTextView checkedView;
        boolean animated;

        MonthGridAdapter(String[] monthNames, LunarDate date) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.monthNames = monthNames;
            this.monthDate = (LunarDate) date.clone();
        }

        public void setAnimated(boolean enabled) {
            animated = enabled;
        }

        /**
         * Resets the grid to the first of the given month and reloads the names; it does not
         * redraw by itself, so the views change only after notifyDataSetChanged.
         */
        public void setDate(int year, int month) {
            monthDate.setDate(year, month, 1);
            monthNames = resources.getStringArray(R.array.months_simplification);
        }

        @Override
        public final int getCount() {
            return 12;
        }

        @Override
        public final Object getItem(int position) {
            return monthNames[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            CircleCheckedTextView checkedText;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Reuses a recycled cell's holder when there is one, so the rest of this method must
            // reset text, colour and checked state for the new position instead of relying on how
            // the cell was last drawn.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_view_year_item, parent, false);
                holder = new ViewHolder();
                holder.checkedText = (CircleCheckedTextView) convertView.findViewById(R.id.textViewDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The first cell also shows the year in bold above its month name, coloured with the
            // selected title colour while checked.
            if (position == 0) {
                if (holder.checkedText.isChecked()) {
                    holder.checkedText.setText(Html.fromHtml("<b><font color='" + colorFormatter.toHexColor(titleDateSelectedColor) + "'>" + monthDate.getYear() + "</font></b><br>" + monthNames[position]));
                } else {
                    holder.checkedText.setText(Html.fromHtml("<b><font color='" + colorFormatter.toHexColor(titleDateColor) + "'>" + monthDate.getYear() + "</font></b><br>" + monthNames[position]));
                }
            } else {
                holder.checkedText.setText(monthNames[position]);
            }

            // Text colour priority is selected, then today's month, then normal. Blank cells get a
            // transparent background so the selection circle never shows on them.
            if (!monthNames[position].equals("")) {
                if (position == 0) {
                    if (holder.checkedText.isChecked()) {
                        holder.checkedText.setTextColor(selectedTextColor);
                    } else if (todayDate.getYear() == monthDate.getYear() &&
                               todayDate.getMonth() == position) {
                        holder.checkedText.setTextColor(todayTextColor);
                    } else {
                        holder.checkedText.setTextColor(normalTextColor);
                    }
                } else {
                    if (holder.checkedText.isChecked()) {
                        holder.checkedText.setTextColor(selectedTextColor);
                    } else if (todayDate.getYear() == monthDate.getYear() && todayDate.getMonth() == position) {
                        holder.checkedText.setTextColor(todayTextColor);
                    } else {
                        holder.checkedText.setTextColor(normalTextColor);
                    }
                }

                holder.checkedText.setBackgroundColor(selectedBackgroundColor);
                holder.checkedText.setAnimDuration(200);
            } else {
                holder.checkedText.setBackgroundColor(Color.TRANSPARENT);
            }

            final ViewHolder viewHolder = holder;
            // A tap acts only on an unchecked, non-blank cell. It unchecks the cell at the shared
            // selectedPosition in this grid and the remembered checkedView, then checks the tapped
            // cell.
            holder.checkedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleCheckedTextView checked_text = (CircleCheckedTextView) v;
                    if (!checked_text.isChecked() && !monthNames[position].equals("")) {
                        ((CircleCheckedTextView) parent.getChildAt(selectedPosition)).setChecked(false);
                        if (checkedView != null){
                            checkedView.setChecked(false);
                        }
                        checked_text.setChecked(true);
                        checkedView = checked_text;
                        // Compares against the year selected before this tap. If the tapped page
                        // is one year later or earlier, the matching overflow flag is raised
                        // before selectedDate is overwritten.
                        if ((selectedDate.getYear() + 1) == MonthGridAdapter.this.monthDate.getYear()){
                            overflowNext = true;
                        } else if ((selectedDate.getYear() - 1) == MonthGridAdapter.this.monthDate.getYear()){
                            overflowPrev = true;
                        }
                        // A tapped month always becomes day 1 with the leap flag cleared, and the
                        // listener receives those values read back from selectedDate.
                        selectedDate.setDate(MonthGridAdapter.this.monthDate.getYear(), position, 1,false);
                        if (listener != null) {
                            listener.onDateSelected(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay(), selectedDate.isLeapMonth());
                        }
                        Log.d("monthmonth", "in pager month: " + selectedDate.getMonth());
                        selectedPosition = position;
                    }
                }
            });

            // Keeps the colours in step when a cell's checked state changes from a tap or from
            // code. An unchecked current month goes back to the today colour rather than the
            // normal one, and the first cell redraws its year in the matching title colour.
            holder.checkedText.setOnCheckedChangeListener(new CircleCheckedTextView.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CircleCheckedTextView checkedTextView, boolean isChecked) {
                    if (!monthNames[position].equals("")) {
                        if (MonthGridAdapter.this.monthDate.getYear() == todayDate.getYear() &&
                            position == todayDate.getMonth()) {
                            if (isChecked) {
                                checkedTextView.setTextColor(selectedTextColor);
                            } else {
                                checkedTextView.setTextColor(todayTextColor);
                            }
                        } else if (isChecked) {
                            checkedTextView.setTextColor(selectedTextColor);
                        } else {
                            checkedTextView.setTextColor(normalTextColor);
                        }

                        if(position == 0){
                            if (isChecked){
                                viewHolder.checkedText.setText(Html.fromHtml("<b><font color='" + colorFormatter.toHexColor(titleDateSelectedColor) + "'>" + MonthGridAdapter.this.monthDate.getYear() + "</font></b><br>" + monthNames[position]));
                            } else {
                                viewHolder.checkedText.setText(Html.fromHtml("<b><font color='" + colorFormatter.toHexColor(titleDateColor) + "'>" + MonthGridAdapter.this.monthDate.getYear() + "</font></b><br>" + monthNames[position]));
                            }
                        }
                    }
                }
            });

            // Runs once per pager: the first drawn cell matching the selected year and month is
            // checked without animation. Its day is then taken from this grid's date, which after
            // setDate is 1.
            if (!monthNames[position].equals("")) {
                if (selectedDate.getYear() == monthDate.getYear() &&
                    selectedDate.getMonth() == position &&
                    initialSelectionPending) {
                    initialSelectionPending = false;
                    viewHolder.checkedText.setCheckedImmediately(true);
                    checkedView = viewHolder.checkedText;
                    selectedDate.setDate(MonthGridAdapter.this.monthDate.getYear(), position, MonthGridAdapter.this.monthDate.getDay());
                    selectedPosition = position;
                }
            }

            Log.d("pickerMonth", "mCalendarSelectedDate.getYear(): " + selectedDate.getYear() + " c.getYear(): " + MonthGridAdapter.this.monthDate.getYear() + " position:" + position + " c.getMonth():" + MonthGridAdapter.this.monthDate.getMonth());
            Log.d("monthPicker", "mCalendarSelectedDate.getYear(): " + selectedDate.getYear() + " mCalendarSelectedDate.getMonth(): " + selectedDate.getMonth()+ " mCalendarSelectedDate.getDay(): " + selectedDate.getDay());

            // Brings every redrawn cell in line with selectedDate. The matching unchecked cell is
            // checked, with animation only when setAnimated(true) was called, and any other
            // checked cell or blank cell is unchecked immediately.
            if (!monthNames[position].equals("")) {
                if (selectedDate.getYear() == MonthGridAdapter.this.monthDate.getYear() &&
                    selectedDate.getMonth() == position &&
                    !viewHolder.checkedText.isChecked()) {
                    if (animated) {
                        viewHolder.checkedText.setChecked(true);
                    } else {
                        viewHolder.checkedText.setCheckedImmediately(true);
                    }
                    checkedView = viewHolder.checkedText;
                    selectedPosition = position;
                    Log.d("aaaaaa","mCalendarSelectedDate.getYear(): " + selectedDate.getYear() + " c.getYear(): " + MonthGridAdapter.this.monthDate.getYear() + " position:" + position + " c.getMonth():" + MonthGridAdapter.this.monthDate.getMonth());
                    Log.d("aaaaaa", "here");
                } else if (selectedDate.getYear() != monthDate.getYear()
                             || selectedDate.getMonth() != position) {
                    if (viewHolder.checkedText.isChecked()) {
                        viewHolder.checkedText.setCheckedImmediately(false);
                    }
                }
            } else if (monthNames[position].equals("")) {
                if (viewHolder.checkedText.isChecked()) {
                    viewHolder.checkedText.setCheckedImmediately(false);
                }
            }

            return convertView;
        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns the live shared instance, not a copy, so changes made by the caller alter the
     * adapter's selection.
     */
    public LunarDate getSelectedDate() {
        return selectedDate;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Offsets the base so that the page at baseIndex shows the given date. For example, with
     * baseIndex 125003 the base moves by 125000 - 125003 = -3, and bindMonth then adds 125003 -
     * 125000 = +3 back.
     */
    public void setBaseDate(int year, int month, int day, boolean leapMonth, int baseIndex) {
        baseCalendar.setDate(year, month, day,leapMonth);
        baseCalendar.addAmount(1, 125000 - baseIndex, 0);
    }

    /**
     * Updates the shared selection in place; pages already drawn show it only after their grids
     * are redrawn.
     */
    public void setSelectedDate(int year, int month, int day, boolean leapMonth) {
        selectedDate.setDate(year, month, day,leapMonth);
    }
}
