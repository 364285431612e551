/*
 * Wraps the inflated anniversary-notification layout, a LinearLayout root holding four number
 * pickers for day, hour, minute and AM/PM, and exposes each view as a final field. Callers either
 * use one of the inflate overloads, which both end in bind, or call bind on an existing view. bind
 * resolves every picker by id and throws if any is absent, so a returned binding always has all
 * its fields set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

import net.simonvt.numberpicker.NumberPicker;

/**
 * A view binding class for the layout "set_anniversary_notification.xml".
 */
public final class AnniversaryNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView: bind casts the root itself into this field rather than looking it
     * up by id.
     */
    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final NumberPicker amPmPicker;

    @NonNull
    public final NumberPicker dayPicker;

    @NonNull
    public final NumberPicker hourPicker;

    @NonNull
    public final NumberPicker minutePicker;

    private AnniversaryNotificationBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout linearLayout,
            @NonNull NumberPicker amPmPicker, @NonNull NumberPicker dayPicker,
            @NonNull NumberPicker hourPicker, @NonNull NumberPicker minutePicker) {
        this.rootView = rootView;
        this.linearLayout = linearLayout;
        this.amPmPicker = amPmPicker;
        this.dayPicker = dayPicker;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so layout parameters declared on the root are not applied and the
     * view is left detached.
     */
    @NonNull
    public static AnniversaryNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AnniversaryNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach false lets parent supply layout params, while
        // attachment is done separately below; attachToParent true requires a non-null parent,
        // since addView is called on it directly.
        View root = inflater.inflate(R.layout.set_anniversary_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AnniversaryNotificationBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            // The cast runs before any lookup, so a ViewGroup root that is not a LinearLayout
            // fails with ClassCastException rather than with the missing-view exception.
            LinearLayout linearLayout = (LinearLayout) rootView;

            id = R.id.numberPickerAmPm;
            // findChildViewById searches below the root, not the root itself, and returns null
            // when nothing matches; the generic result is cast on assignment, so a view of another
            // class with this id throws ClassCastException.
            NumberPicker amPmPicker = ViewBindings.findChildViewById(rootView, id);
            if (amPmPicker == null) {
                break missingId;
            }

            id = R.id.numberPickerDay;
            NumberPicker dayPicker = ViewBindings.findChildViewById(rootView, id);
            if (dayPicker == null) {
                break missingId;
            }

            id = R.id.numberPickerHour;
            NumberPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
            if (hourPicker == null) {
                break missingId;
            }

            id = R.id.numberPickerMinute;
            NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
            if (minutePicker == null) {
                break missingId;
            }

            return new AnniversaryNotificationBinding((LinearLayout) rootView, linearLayout,
                    amPmPicker, dayPicker, hourPicker, minutePicker);
        }
        // Reached only through a break, with id still holding the first failed lookup; for
        // example, if the day picker is missing, the message carries the resource name of
        // R.id.numberPickerDay.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
