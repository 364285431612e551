package my.Frank;

import android.text.format.Time;
import android.widget.Toast;

import java.util.Calendar;

import com.prinorio.material_library.app.DialogItem;
import my.Frank.model.SelectedDate;
import my.datePickers.DatePickerDialogMaterial;
import my.datePickers.DatePickerDialogMaterial$Builder;

class DialogFragmentSetRepeat$18 extends DatePickerDialogMaterial$Builder
{
    final DialogFragmentSetRepeat fragment;

    DialogFragmentSetRepeat$18(DialogFragmentSetRepeat dialogFragmentSetRepeat, int i, int j, int k, int l, int i1, boolean flag)
    {
        super(i, j, k, l, i1, flag);
        fragment = dialogFragmentSetRepeat;
    }

    @Override
    public void onPositiveAction(DialogItem dialogItem)
    {
        DatePickerDialogMaterial datePickerDialogMaterial = (DatePickerDialogMaterial)dialogItem.getDialog();

        SelectedDate selectedDate = datePickerDialogMaterial.getCurrentDate();

        // start of the start day
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fragment.startMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (selectedDate.getTimeInMillis() < calendar.getTimeInMillis())
        {
            Toast.makeText(datePickerDialogMaterial.getOwnerActivity(), datePickerDialogMaterial.getOwnerActivity().getResources().getText(R.string.it_is_smaller_than_start_date), 0).show();
        }
        else
        {
            Calendar localCalendar = Calendar.getInstance();
            fragment.endsDateMillis = selectedDate.getTimeInMillis();

            fragment.repeatData.putLong("endsDate", fragment.endsDateMillis);

            localCalendar.setTimeInMillis(fragment.endsDateMillis);

            Time localTime = new Time(Time.getCurrentTimezone());
            localTime.set(fragment.endsDateMillis);

            fragment.repeatRule = ("UNTIL=" + localTime.format2445());

            DialogFragmentSetRepeat.access$100(fragment, fragment.repeatTextBuilder.untilText(localTime.year, localTime.month + 1, localTime.monthDay));

            fragment.updateRepeatViews();
            super.onPositiveAction(dialogItem);
        }
    }

    @Override
    public void onNegativeAction(DialogItem dialogItem)
    {
        super.onNegativeAction(dialogItem);
    }
}
