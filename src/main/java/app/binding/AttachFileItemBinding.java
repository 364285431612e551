/*
 * Wraps the inflated attach_file_item layout with typed references to an icon, a title, a remove
 * icon, an upload-to-Drive icon and a Material circular progress indicator. inflate creates the
 * layout and hands the root to bind, which fetches each of the five children by id. bind stops at
 * the first child it can't find and throws an exception naming it. The constructor is private and
 * only bind calls it, so a returned binding never holds a null view. This type has no
 * parameterless inflate overload, so callers always pass a parent argument, which may be null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import my.Frank.R;

public final class AttachFileItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageViewIcon;

    @NonNull
    public final ImageView imageViewRemove;

    @NonNull
    public final ImageView imageViewUploadToDrive;

    @NonNull
    public final CircularProgressIndicator progressIndicatorUploading;

    @NonNull
    public final TextView textViewTitle;

    private AttachFileItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageViewIcon, @NonNull ImageView imageViewRemove,
            @NonNull ImageView imageViewUploadToDrive,
            @NonNull CircularProgressIndicator progressIndicatorUploading,
            @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.imageViewIcon = imageViewIcon;
        this.imageViewRemove = imageViewRemove;
        this.imageViewUploadToDrive = imageViewUploadToDrive;
        this.progressIndicatorUploading = progressIndicatorUploading;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachFileItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches the view itself. parent is passed only so the root gets
        // matching layout params, and the addView below does the attaching, so attachToParent true
        // with a null parent would throw.
        View root = inflater.inflate(R.layout.attach_file_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachFileItemBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress. The labeled block is left early on the first null
        // result, and the code after it turns that id into a name. The children are checked in a
        // fixed order: icon, remove, upload, progress, title.
        int id;
        missingId: {
            id = R.id.imageViewIcon;
            ImageView imageViewIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewIcon == null) {
                break missingId;
            }

            id = R.id.imageViewRemove;
            ImageView imageViewRemove = ViewBindings.findChildViewById(rootView, id);
            if (imageViewRemove == null) {
                break missingId;
            }

            id = R.id.imageViewUploadToDrive;
            ImageView imageViewUploadToDrive = ViewBindings.findChildViewById(rootView, id);
            if (imageViewUploadToDrive == null) {
                break missingId;
            }

            id = R.id.progressIndicatorUploading;
            // The lookup is typed through the generic findChildViewById, so a view with this id
            // that is not a CircularProgressIndicator fails with a ClassCastException here rather
            // than returning null.
            CircularProgressIndicator progressIndicatorUploading = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicatorUploading == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // The root cast to ConstraintLayout is made only once all five children exist. A
            // different root type throws a ClassCastException instead of the missing-id error.
            return new AttachFileItemBinding((ConstraintLayout) rootView, imageViewIcon,
                    imageViewRemove, imageViewUploadToDrive, progressIndicatorUploading,
                    textViewTitle);
        }
        // getResourceName gives the full package:type/entry form. So if only
        // imageViewUploadToDrive were absent, the message would end with that entry's full name,
        // for example a name ending in id/imageViewUploadToDrive.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
