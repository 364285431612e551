package my.datePickers;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.Log;
import android.widget.LinearLayout;

import com.prinorio.material_library.app.Dialog;

import my.Frank.CalendarUtils;
import my.Frank.CalendarUtils2;
import my.Frank.calendar.CalendarDate;
import my.Frank.calendar.TimeTextFormatter;
import my.pager.InfiniteViewPager;

/**
 * Material date dialog whose content is a StringSpinnerAdapter inside rootLayout. viewMode 5 reads
 * dates from the lunar provider; every other mode reads from the solar one.
 */
public class DatePickerDialogMaterial extends Dialog{
	InfiniteViewPager monthPager;
	InfiniteViewPager yearPager;
	InputFilter monthFilter;
	InputFilter yearFilter;
	InputFilter dayFilter;
	InputFilter[] monthFilters;
	InputFilter[] yearFilters;
	InputFilter[] dayFilters;
	CalendarDate minDate;
	CalendarDate maxDate;
	CalendarDate currentDate;
	int year;
	int month;
	int day;
	boolean leapMonth;
	int calendarMode;
	CalendarDate startDate;
	CalendarDate endDate;

	private LinearLayout rootLayout;

	StringSpinnerAdapter contentView;
	int viewMode = 0;
	protected DatePickerDialogMaterial setViewMode(int viewMode){
		// contentView and rootLayout are assigned only in a(), so this must run after it. Call it
		// once: adding a view that already has a parent throws IllegalStateException.
		this.viewMode = viewMode;
		contentView.setViewMode(viewMode);
		rootLayout.addView(contentView);
		return this;
	}
	public DatePickerDialogMaterial(Context context, int styleId)
	  {
	    super(context, styleId);
	  }

	  @Override
	  public Dialog a(int styleId)
	  {
	    super.a(styleId);
	    // Style 0 leaves the content as it is. Any other style restyles the content and then calls
	    // a(-2, -2).
	    if (styleId != 0)
	    {
	      contentView.applyStyle(styleId);
	      a(-2, -2);
	    }
	    return this;
	  }

	  @Override
	  public Dialog a(int width, int height)
	  {
	    return super.a(width, height);
	  }

	  public DatePickerDialogMaterial setDate(int day, int month, int year, boolean leapMonth)
	  {
	    // month is 0-based here, so the log adds 1: month 0 logs as 1.
	    Log.d("gotYear", (year+"-"+(month+1)+"-"+day));
	    contentView.setDate(day, month, year, leapMonth);
	    return this;
	  }

	  public DatePickerDialogMaterial setOnDateSetListener(OnDateSetListener listener)
	  {
	    this.onDateSetListener = listener;
	    return this;
	  }

	  @Override
	  protected void a()
	  {
		  Log.d("seqTest", "dialogMaterial onCreate");
	    Context context = getContext();
	    this.rootLayout = new LinearLayout(context);
	    contentView = new StringSpinnerAdapter(this,context);
	    a(this.rootLayout);
	    this.layoutHelper = new SoftInputModeHelper(context);
	    this.solarCalendar = new CalendarUtils2();
	    this.lunarCalendar = new CalendarUtils();
	  }

	  @Override
	  public Dialog d(float dimAmount)
	  {
	    // The dim amount is stored before delegating so it can be read back.
	    this.dimAmount = dimAmount;
	    return super.d(dimAmount);
	  }

	  public int getViewMode()
	  {
	    return this.viewMode;
	  }

	  public CalendarDate getCurrentDate()
	  {
	    // A selected date from the matching provider wins. Without a provider or a selection, the
	    // year, month, day and leapMonth fields are used.
	    if (this.viewMode == 5)
	    {
	      if ((this.lunarDateProvider != null) && (this.lunarDateProvider.getSelectedDate() != null))
	        return this.lunarDateProvider.getSelectedDate();
	      return new CalendarDate(this.year, this.month, this.day, this.leapMonth);
	    }
	    if ((this.solarDateProvider != null) && (this.solarDateProvider.getSelectedDate() != null))
	      return this.solarDateProvider.getSelectedDate();
	    return new CalendarDate(this.year, this.month, this.day, this.leapMonth);
	  }
	  float dimAmount;
	  boolean monthDisplayed = false;
	  boolean yearDisplayed = false;
	  my.pager.SolarDateProvider solarDateProvider;
	  my.pager.LunarDateProvider lunarDateProvider;
	  my.pager.PageListener pageListener; 
	  String[] localNames;

	  OnDateSetListener onDateSetListener;
	  TimeTextFormatter dateHelper;
	  SoftInputModeHelper layoutHelper;
	  CalendarUtils2 solarCalendar;
	  CalendarUtils lunarCalendar;
	  Resources resources;
	  InfiniteViewPager dayPager;
}
