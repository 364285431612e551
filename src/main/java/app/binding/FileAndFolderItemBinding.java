/*
 * Binds a file or folder list row: a LinearLayout root holding check and type icons, a radio
 * button and three text views for title, date and file count. inflate always takes a parent
 * argument, and together with bind it yields either a binding with every child resolved or a
 * NullPointerException naming the first missing id. Because linearLayout is the root itself, it is
 * obtained by a cast between lookups instead of by an id search.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * A view binding class for the layout "list_item_file_and_folder.xml".
 */
public final class FileAndFolderItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imageViewCheck;

    @NonNull
    public final ImageView imageViewFileOrFolder;

    /**
     * Refers to the same view as rootView.
     */
    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final RadioButton radioButton;

    @NonNull
    public final TextView textViewDate;

    @NonNull
    public final TextView textViewFileCount;

    @NonNull
    public final TextView textViewTitle;

    private FileAndFolderItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewCheck,
            @NonNull ImageView imageViewFileOrFolder, @NonNull LinearLayout linearLayout,
            @NonNull RadioButton radioButton, @NonNull TextView textViewDate,
            @NonNull TextView textViewFileCount, @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.imageViewCheck = imageViewCheck;
        this.imageViewFileOrFolder = imageViewFileOrFolder;
        this.linearLayout = linearLayout;
        this.radioButton = radioButton;
        this.textViewDate = textViewDate;
        this.textViewFileCount = textViewFileCount;
        this.textViewTitle = textViewTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileAndFolderItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is attached manually after inflation, so attachToParent true with a null parent
        // fails at addView.
        View root = inflater.inflate(R.layout.list_item_file_and_folder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileAndFolderItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Ids are checked in this fixed order: imageViewCheck, imageViewFileOrFolder, radioButton,
        // textViewDate, textViewFileCount, textViewTitle; the message names whichever comes first
        // among the missing ones.
        missingId: {
            id = R.id.imageViewCheck;
            // Each lookup casts its result through the generic return, so a view found with the
            // right id but of another class throws ClassCastException instead of breaking out.
            ImageView imageViewCheck = ViewBindings.findChildViewById(rootView, id);
            if (imageViewCheck == null) {
                break missingId;
            }

            id = R.id.imageViewFileOrFolder;
            ImageView imageViewFileOrFolder = ViewBindings.findChildViewById(rootView, id);
            if (imageViewFileOrFolder == null) {
                break missingId;
            }

            // This cast sits after the two image lookups, so a ViewGroup root of another class
            // that still has both images throws ClassCastException here, while one lacking them
            // reports a missing id first.
            LinearLayout linearLayout = (LinearLayout) rootView;

            id = R.id.radioButton;
            RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
            if (radioButton == null) {
                break missingId;
            }

            id = R.id.textViewDate;
            TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
            if (textViewDate == null) {
                break missingId;
            }

            id = R.id.textViewFileCount;
            TextView textViewFileCount = ViewBindings.findChildViewById(rootView, id);
            if (textViewFileCount == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            return new FileAndFolderItemBinding((LinearLayout) rootView, imageViewCheck,
                    imageViewFileOrFolder, linearLayout, radioButton, textViewDate,
                    textViewFileCount, textViewTitle);
        }
        // id still holds the failed lookup; getResourceName turns it into the package:type/entry
        // form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
