/*
 * Date-picker dialog builder for ScheduleDailyFragment. On confirm, it reads the picked date and,
 * in view mode 3, converts it to Gregorian through CalendarUtils. It writes the date into the
 * fragment's selectedDate, tells the host activity chosen by hostType, and refreshes the fragment.
 */
package my.Frank;

import com.rey.material.app.DialogItem;
import my.datePickers.DatePickerDialogMaterial;
import my.Frank.model.SelectedDate;

class ScheduleDailyFragment$5 extends DatePickerDialogMaterial.Builder
{
    /**
     * Back-reference whose selectedDate, hostType and host activity are read and changed in
     * onPositiveAction.
     */
    final ScheduleDailyFragment fragment;

    ScheduleDailyFragment$5(ScheduleDailyFragment paramScheduleDailyFragment, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean)
    {
        super(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramBoolean);
        this.fragment = paramScheduleDailyFragment;
    }

    @Override
    public void onPositiveAction(DialogItem dialogItem)
    {
        DatePickerDialogMaterial datePickerDialogMaterial = (DatePickerDialogMaterial)dialogItem.getDialog();

        SelectedDate Currentselected = datePickerDialogMaterial.getCurrentDate();

        boolean isLunar = Currentselected.isLunar();

        int i = 0;
        int j = 0;
        int k = 0;

        // In every mode but 3, the picked year, month and day are used as they are. In mode 3 they
        // go through the Gregorian conversion, with isLunar as the converter's flag.
        if (datePickerDialogMaterial.getViewMode() != 3)
        {
            i = Currentselected.getYear();
            j = Currentselected.getMonth();
            k = Currentselected.getDay();
        }
        else
        {
            // converted date comes back as "year-month-day" with a 1-based month
            String gregotianString = new CalendarUtils().toGregorianDate(Currentselected.getYear(), Currentselected.getMonth() + 1, Currentselected.getDay(), isLunar);
            // The month is sent 1-based and read back 1-based, so it is shifted by one in each
            // direction. Example: "2015-3-7" gives i = 2015, j = 2, k = 7.
            i = Integer.parseInt(gregotianString.split("-")[0]);
            j = Integer.parseInt(gregotianString.split("-")[1]) - 1;
            k = Integer.parseInt(gregotianString.split("-")[2]);
        }

        this.fragment.selectedDate.set(i, j, k);

        this.fragment.setSelectedDate(this.fragment.selectedDate);

        // 0 sends the date to a ScheduleDailyDialog host and 1 to a Frank host. Any other value
        // notifies no host, but the fragment still refreshes.
        switch (this.fragment.hostType)
        {
            case 0:
                ((ScheduleDailyDialog)this.fragment.getHostActivity()).onDateSelected(this.fragment.selectedDate);
                break;
            case 1:
                ((Frank)this.fragment.getHostActivity()).onDateSelected(this.fragment.selectedDate);
                break;
        }

        this.fragment.refresh(true, -1);
        // super runs last, after the fragment and host already hold the new date.
        super.onPositiveAction(dialogItem);
    }

    @Override
    public void onNegativeAction(DialogItem dialogItem)
    {
        super.onNegativeAction(dialogItem);
    }
}
