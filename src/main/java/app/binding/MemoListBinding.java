/*
 * Binds the list_layout_memo layout: a FrameLayout root holding a DragListView and a TextView,
 * both required. inflate creates the tree and passes it to bind. bind looks up each child in turn
 * and returns the holder, or throws naming the first child it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.woxthebox.draglistview.DragListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class MemoListBinding implements ViewBinding {
@NonNull
private final FrameLayout root;
@NonNull
public final DragListView dragListView;
@NonNull
public final TextView textViewNoMemos;
private MemoListBinding(@NonNull FrameLayout rootView, @NonNull DragListView dragListView,
@NonNull TextView textViewNoMemos) {
this.root = rootView;
this.dragListView = dragListView;
this.textViewNoMemos = textViewNoMemos;
}
@Override
@NonNull
public FrameLayout getRoot() {
return root;
}
@NonNull
public static MemoListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
boolean attachToRoot) {
View view = inflater.inflate(R.layout.list_layout_memo, root, false);
if (attachToRoot) {
root.addView(view);
}
return bind(view);
}
@NonNull
public static MemoListBinding bind(@NonNull View rootView) {
// id keeps the ID of the lookup in progress, so after a break the exception reports exactly the
// view that was missing. When both views are present, control returns before it reaches the throw.
int id;
missingId:
{
id = R.id.dragListView;
DragListView dragListView = (DragListView) ViewBindings.findChildViewById(rootView, id);
if (dragListView == null) {
break missingId;
}
id = R.id.textViewNoMemos;
TextView textViewNoMemos = (TextView) ViewBindings.findChildViewById(rootView, id);
if (textViewNoMemos == null) {
break missingId;
}
return new MemoListBinding((FrameLayout) rootView, dragListView, textViewNoMemos);
}
throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
}
}
