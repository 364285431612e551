package my.datePickers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.prinorio.material_library.app.Dialog;

import java.util.Calendar;

import my.Frank.R;

/**
 * Holds the chosen date across builds and through a Parcel, and receives the dialog's date changes
 * as its OnDateSetListener.
 */
public class DatePickerDialogMaterial$Builder extends Dialog.Builder implements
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
	public DatePickerDialogMaterial$Builder() {
		this(R.style.Material_App_Dialog_DatePicker_Light);
	}

	public DatePickerDialogMaterial$Builder(int styleId) {
		super(styleId);
		// Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR. MONTH is 0-based, so month
		// follows that convention.
		Calendar calendar = Calendar.getInstance();
		this.day = calendar.get(5);
		this.month = calendar.get(2);
		this.year = calendar.get(1);
		this.pageDay = day;
		this.pageMonth = month;
		// The range spans 12 years on each side: year 2000 gives 1988 to 2012.
		this.minYear = (this.year - 12);
		this.currentDay = day;
		this.currentMonth = month;
		this.maxYear = (this.year + 12);
	}
	public DatePickerDialogMaterial$Builder(int styleId , int year, int month, int day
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
	protected DatePickerDialogMaterial$Builder(Parcel parcel) {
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
	    // calendarMode becomes the dialog's view mode, where 5 selects lunar dates.
	    dialog.setViewMode(this.calendarMode).setDate(this.day, this.month, this.year, this.leapMonth).setOnDateSetListener(this);
	    Log.d("seqTest", "onBuild after init");
	    return dialog;
	  }

	  public DatePickerDialogMaterial$Builder setDate(int day, int month, int year)
	  {
	    this.day = day;
	    this.month = month;
	    this.year = year;
	    return this;
	  }

	  @Override
	  public void onDateSet(int oldDay, int oldMonth, int oldYear, int newDay, int newMonth, int newYear)
	  {
	    // Only the new values are kept, so the next build opens on the date just set.
	    setDate(newDay, newMonth, newYear);
	  }

	  @Override
	  protected void a(Parcel parcel)
	  {
	    // Fields must be read in exactly the order a(Parcel, int) writes them. calendarMode and
	    // leapMonth are not parcelled, so they keep 0 and false.
	    this.pageDay = parcel.readInt();
	    this.pageMonth = parcel.readInt();
	    this.minYear = parcel.readInt();
	    this.currentDay = parcel.readInt();
	    this.currentMonth = parcel.readInt();
	    this.maxYear = parcel.readInt();
	    this.day = parcel.readInt();
	    this.month = parcel.readInt();
	    this.year = parcel.readInt();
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
	  }

	  public static final Parcelable.Creator CREATOR = new DialogActivityBase();
}
