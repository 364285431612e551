/*
 * Binds the notification settings form, whose root is a ScrollView holding a type-selector
 * container, four platform NumberPickers for week, day, hour and minute, and five text views
 * including a title. Callers inflate with or without a parent, and both paths hand the new root to
 * bind, which resolves ten children by id in a fixed sequence. Either every field is filled or a
 * NullPointerException names the first id not found. Unlike the anniversary binding, the pickers
 * here are android.widget.NumberPicker.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * A view binding class for the layout "set_notification_form.xml".
 */
public final class NotificationFormBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final FrameLayout layoutTypeSelectorForm;

    /**
     * Each picker field has a matching label field, such as numberPickerDay with textViewDay, but
     * bind resolves all the pickers before any label.
     */
    @NonNull
    public final NumberPicker numberPickerDay;

    @NonNull
    public final NumberPicker numberPickerHour;

    @NonNull
    public final NumberPicker numberPickerMinute;

    @NonNull
    public final NumberPicker numberPickerWeek;

    @NonNull
    public final TextView textViewDay;

    @NonNull
    public final TextView textViewHour;

    @NonNull
    public final TextView textViewMinute;

    /**
     * Title label; it has no picker partner.
     */
    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView textViewWeek;

    private NotificationFormBinding(@NonNull ScrollView rootView,
            @NonNull FrameLayout layoutTypeSelectorForm, @NonNull NumberPicker numberPickerDay,
            @NonNull NumberPicker numberPickerHour, @NonNull NumberPicker numberPickerMinute,
            @NonNull NumberPicker numberPickerWeek, @NonNull TextView textViewDay,
            @NonNull TextView textViewHour, @NonNull TextView textViewMinute,
            @NonNull TextView textViewTitle, @NonNull TextView textViewWeek) {
        this.rootView = rootView;
        this.layoutTypeSelectorForm = layoutTypeSelectorForm;
        this.numberPickerDay = numberPickerDay;
        this.numberPickerHour = numberPickerHour;
        this.numberPickerMinute = numberPickerMinute;
        this.numberPickerWeek = numberPickerWeek;
        this.textViewDay = textViewDay;
        this.textViewHour = textViewHour;
        this.textViewMinute = textViewMinute;
        this.textViewTitle = textViewTitle;
        this.textViewWeek = textViewWeek;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static NotificationFormBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so layout params declared on the ScrollView root are not applied until it is
        // added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done separately so that parent, when given, still provides layout params;
        // passing attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.set_notification_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationFormBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Ten lookups run in this order: layoutTypeSelectorForm, the four pickers (day, hour,
        // minute, week), then the labels for day, hour, minute, title and week; a layout lacking
        // both numberPickerWeek and textViewTitle reports numberPickerWeek.
        missingId: {
            id = R.id.layoutTypeSelectorForm;
            // findChildViewById searches the root's descendants, not the root itself, and returns
            // null on no match; a match of another class fails the assignment with
            // ClassCastException.
            FrameLayout layoutTypeSelectorForm = ViewBindings.findChildViewById(rootView, id);
            if (layoutTypeSelectorForm == null) {
                break missingId;
            }

            id = R.id.numberPickerDay;
            NumberPicker numberPickerDay = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerDay == null) {
                break missingId;
            }

            id = R.id.numberPickerHour;
            NumberPicker numberPickerHour = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerHour == null) {
                break missingId;
            }

            id = R.id.numberPickerMinute;
            NumberPicker numberPickerMinute = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerMinute == null) {
                break missingId;
            }

            id = R.id.numberPickerWeek;
            NumberPicker numberPickerWeek = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerWeek == null) {
                break missingId;
            }

            id = R.id.textViewDay;
            TextView textViewDay = ViewBindings.findChildViewById(rootView, id);
            if (textViewDay == null) {
                break missingId;
            }

            id = R.id.textViewHour;
            TextView textViewHour = ViewBindings.findChildViewById(rootView, id);
            if (textViewHour == null) {
                break missingId;
            }

            id = R.id.textViewMinute;
            TextView textViewMinute = ViewBindings.findChildViewById(rootView, id);
            if (textViewMinute == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            id = R.id.textViewWeek;
            TextView textViewWeek = ViewBindings.findChildViewById(rootView, id);
            if (textViewWeek == null) {
                break missingId;
            }

            // The ScrollView cast is deferred to here, so it only runs once every child has been
            // found.
            return new NotificationFormBinding((ScrollView) rootView, layoutTypeSelectorForm,
                    numberPickerDay, numberPickerHour, numberPickerMinute, numberPickerWeek,
                    textViewDay, textViewHour, textViewMinute, textViewTitle, textViewWeek);
        }
        // id is always assigned here, because each break follows an assignment, and it still holds
        // the id that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
