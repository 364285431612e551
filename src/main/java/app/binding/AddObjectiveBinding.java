/*
 * Holds typed references to the views of the add_objective layout, including two nested bindings
 * for included layouts. It creates instances by inflating that layout through the data binding
 * library, which picks the concrete subclass that fills these fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

/**
 * Every field is final and set once by the protected constructor, so a subclass must supply all
 * views at construction. includeBottomBar and contentsForm are bindings of included layouts rather
 * than plain views.
 */
public abstract class AddObjectiveBinding extends ViewDataBinding {
    public final ImageView imageViewFolder;
    public final AddMemoTitleBinding includeBottomBar;
    public final ContentsFormForAddBinding contentsForm;
    public final LinearLayout linearLayoutBottom;
    public final LinearLayout linearLayoutAds;
    public final LinearLayout linearLayoutFolder;
    public final ScrollView scrollView;
    public final Spinner spinnerFolder;

    protected AddObjectiveBinding(Object dataBindingComponent, View root, int localFieldCount, ImageView imageViewFolder, AddMemoTitleBinding includeBottomBar, ContentsFormForAddBinding contentsForm, LinearLayout linearLayoutBottom, LinearLayout linearLayoutAds, LinearLayout linearLayoutFolder, ScrollView scrollView, Spinner spinnerFolder) {
        // localFieldCount goes to the base class, which sizes its table of observed fields from
        // it.
        super(dataBindingComponent, root, localFieldCount);
        this.imageViewFolder = imageViewFolder;
        this.includeBottomBar = includeBottomBar;
        this.contentsForm = contentsForm;
        this.linearLayoutBottom = linearLayoutBottom;
        this.linearLayoutAds = linearLayoutAds;
        this.linearLayoutFolder = linearLayoutFolder;
        this.scrollView = scrollView;
        this.spinnerFolder = spinnerFolder;
    }

    /**
     * Inflates {@linkplain R.layout#add_objective} without a parent, using the default data binding component.
     */
    public static AddObjectiveBinding inflate(LayoutInflater inflater) {
        // Passes the default component, so any registered data binding component is used for this inflation.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates {@linkplain R.layout#add_objective} without a parent, using the given data binding component.
     */
    public static AddObjectiveBinding inflate(LayoutInflater inflater, Object component) {
        // Passing null as the parent, with attach set to false, returns a detached hierarchy, so
        // the caller must add getRoot() to a container itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.add_objective, null, false, component);
    }
}
