/*
 * A Material-styled dialog for picking a solar or lunar date, with a Builder that holds the picked
 * date and can be written to and read from a Parcel. The builder's factory method creates the
 * dialog, sets its view mode from calendarMode, hands it the date and registers itself as the
 * date-set listener, so a chosen date flows back into the builder's fields. The dialog's content
 * is a StringSpinnerAdapter placed in a LinearLayout created in a(). getCurrentDate asks the lunar
 * or the solar date provider for the selection, depending on viewMode, and otherwise builds a date
 * from the stored fields.
 */
package my.datePickers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.Log;
import android.widget.LinearLayout;

import com.rey.material.app.Dialog;

import java.util.Calendar;

import my.Frank.CalendarUtils;
import my.Frank.CalendarUtils2;
import my.Frank.R;
import my.Frank.calendar.CalendarDate;
import my.Frank.calendar.TimeTextFormatter;
import my.pager.InfiniteViewPager;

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
	/**
	 * Needs contentView and rootLayout, both created in a(). It adds contentView to rootLayout on
	 * every call, and Android throws IllegalStateException when adding a view that already has a
	 * parent, so a second call fails.
	 */
	protected DatePickerDialogMaterial setViewMode(int viewMode){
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
	    // A zero styleId skips both the content restyle and the size call.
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
	    // The month is logged as month + 1, so a month of 0 appears as 1.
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
	    // rootLayout and contentView are created here, so setViewMode and setDate depend on this
	    // having run.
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
	    // The amount is kept in dimAmount before it is passed on.
	    this.dimAmount = dimAmount;
	    return super.d(dimAmount);
	  }

	  public int getViewMode()
	  {
	    return this.viewMode;
	  }

	  public CalendarDate getCurrentDate()
	  {
	    // Mode 5 reads the lunar provider and every other mode the solar one; a missing provider
	    // or selection falls back to the stored year, month, day and leap flag.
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

	public static class Builder extends Dialog.Builder implements
			OnDateSetListener {
		protected int pageDay;
		protected int pageMonth;
		protected int minYear;
		protected int currentDay;
		protected int currentMonth;
		protected int maxYear;
		protected int day;
		protected int month;
		protected int year;
		protected int calendarMode;
		protected boolean leapMonth;
		public Builder() {
			this(R.style.Material_App_Dialog_DatePicker_Light);
		}

		public Builder(int styleId) {
			super(styleId);
			Calendar calendar = Calendar.getInstance();
			// Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR, so month here is
			// 0-based.
			this.day = calendar.get(5);
			this.month = calendar.get(2);
			this.year = calendar.get(1);
			this.pageDay = day;
			this.pageMonth = month;
			// The year range spans 12 years on each side of the start year: a year Y gives Y - 12
			// to Y + 12.
			this.minYear = (this.year - 12);
			this.currentDay = day;
			this.currentMonth = month;
			this.maxYear = (this.year + 12);
		}
		public Builder(int styleId , int year, int month, int day
				, int calendarMode, boolean leapMonth) {
			super(styleId);
			this.day = day;
			this.month = month;
			this.year = year;
			this.pageDay = this.day;
			this.pageMonth = this.month;
			this.minYear = (this.year - 12);
			this.currentDay = this.day;
			this.currentMonth = this.month;
			this.maxYear = (this.year + 12);
			this.calendarMode = calendarMode;
			this.leapMonth = leapMonth;
		}
		protected Builder(Parcel parcel) {
			super(parcel);
		}

		  @Override
		  public Dialog.Builder a(int styleId)
		  {
		    return this;
		  }

		  @Override
		  protected Dialog a(Context context, int styleId)
		  {
		    Log.d("seqTest", "onBuild");
		    DatePickerDialogMaterial dialog = new DatePickerDialogMaterial(context, styleId);
		    // setViewMode builds the content before setDate hands it the date, and the builder is
		    // set as the listener so that onDateSet copies a new date back.
		    dialog.setViewMode(this.calendarMode).setDate(this.day, this.month, this.year, this.leapMonth).setOnDateSetListener(this);
		    Log.d("seqTest", "onBuild after init");
		    return dialog;
		  }

		  public Builder setDate(int day, int month, int year)
		  {
		    this.day = day;
		    this.month = month;
		    this.year = year;
		    return this;
		  }

		  @Override
		  public void onDateSet(int oldDay, int oldMonth, int oldYear, int newDay, int newMonth, int newYear)
		  {
		    // Only the new day, month and year are kept and the old values are ignored, so the
		    // next dialog built from this builder starts at the new date.
		    setDate(newDay, newMonth, newYear);
		  }

		  @Override
		  protected void a(Parcel parcel)
		  {
		    // Fields must be read in exactly the order a(Parcel, int) writes them. calendarMode and
		    // leapMonth are parcelled last, leapMonth as an int.
		    this.pageDay = parcel.readInt();
		    this.pageMonth = parcel.readInt();
		    this.minYear = parcel.readInt();
		    this.currentDay = parcel.readInt();
		    this.currentMonth = parcel.readInt();
		    this.maxYear = parcel.readInt();
		    this.day = parcel.readInt();
		    this.month = parcel.readInt();
		    this.year = parcel.readInt();
		    this.calendarMode = parcel.readInt();
		    this.leapMonth = parcel.readInt() != 0;
		  }

		  @Override
		  protected void a(Parcel parcel, int flags)
		  {
		    parcel.writeInt(this.pageDay);
		    parcel.writeInt(this.pageMonth);
		    parcel.writeInt(this.minYear);
		    parcel.writeInt(this.currentDay);
		    parcel.writeInt(this.currentMonth);
		    parcel.writeInt(this.maxYear);
		    parcel.writeInt(this.day);
		    parcel.writeInt(this.month);
		    parcel.writeInt(this.year);
		    parcel.writeInt(this.calendarMode);
		    parcel.writeInt(this.leapMonth ? 1 : 0);
		  }

		  public static final Parcelable.Creator CREATOR = new DialogActivityBase();
	}
}
