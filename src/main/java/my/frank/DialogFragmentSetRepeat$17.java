package my.Frank;

import android.content.Context;

import com.prinorio.material_library.app.Dialog;
import com.prinorio.material_library.app.DialogItem;
import com.prinorio.material_library.app.SimpleDialog$Builder;
import my.datePickers.RepeatCountPicker;

class DialogFragmentSetRepeat$17 extends SimpleDialog$Builder
{
    final DialogFragmentSetRepeat fragment;

    DialogFragmentSetRepeat$17(DialogFragmentSetRepeat dialogFragmentSetRepeat, int i)
    {
        super(i);
        fragment = dialogFragmentSetRepeat;
    }

    @Override
    protected Dialog onBuild(Context context, int i)
    {
        Dialog dialog = super.onBuild(context, i);

        // 310dp wide, but never wider than the screen
        int i10 = (int)(310.0F * fragment.resources.getDisplayMetrics().density);
        if (i10 > fragment.resources.getDisplayMetrics().widthPixels)
            i10 = fragment.resources.getDisplayMetrics().widthPixels;
        dialog.setLayoutSize(i10, -2);
        return dialog;
    }

    @Override
    public void onPositiveAction(DialogItem dialogItem)
    {
        int i = ((RepeatCountPicker)dialogItem).getCount();

        fragment.repeatRule = ("COUNT=" + i);

        DialogFragmentSetRepeat.access$100(fragment, fragment.repeatTextBuilder.countText(i));

        fragment.updateRepeatViews();
        super.onPositiveAction(dialogItem);
    }

    @Override
    public void onNegativeAction(DialogItem dialogItem)
    {
        super.onNegativeAction(dialogItem);
    }
}
