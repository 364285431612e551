package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

/**
 * Data binding for the add_memo2 layout.
 */
public abstract class AddMemoBinding extends ViewDataBinding {
    
    public final ImageView closeButton;
    
    /**
     * These two fields hold bindings of included layouts, not views.
     */
    public final AddMemoTitleBinding titleLayout;
    
    public final ContentsFormForAddBinding inputLayout;
    
    public final androidx.constraintlayout.widget.ConstraintLayout mainLayout;
    
    public final android.widget.LinearLayout optionsLayout;
    
    public final androidx.constraintlayout.widget.ConstraintLayout topLayout;
    
    public final androidx.constraintlayout.widget.ConstraintLayout bottomLayout;
    
    public final android.widget.ScrollView contentScroll;
    
    public final android.widget.Spinner folderSpinner;
    
    /**
     * Constructor for the binding class
     * @param localBindComponent The binding component
     * @param rootView The root view of the layout
     * @param localFieldCount The number of fields in the binding
     */
    protected AddMemoBinding(Object localBindComponent, View rootView, int localFieldCount, 
                            ImageView closeButton, AddMemoTitleBinding titleLayout, 
                            ContentsFormForAddBinding inputLayout, 
                            ConstraintLayout mainLayout, LinearLayout optionsLayout, 
                            ConstraintLayout topLayout, ConstraintLayout bottomLayout, 
                            ScrollView contentScroll, Spinner folderSpinner) {
        // localFieldCount is passed unchanged to ViewDataBinding, together with the component and
        // root.
        super(localBindComponent, rootView, localFieldCount);
        this.closeButton = closeButton;
        this.titleLayout = titleLayout;
        this.inputLayout = inputLayout;
        this.mainLayout = mainLayout;
        this.optionsLayout = optionsLayout;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.contentScroll = contentScroll;
        this.folderSpinner = folderSpinner;
    }
    
    /**
     * Inflates the add_memo2 layout
     * @param inflater The LayoutInflater to use
     * @return The inflated binding
     */
    public static AddMemoBinding inflate(LayoutInflater inflater) {
        // Delegates with the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    
    /**
     * Inflates the add_memo2 layout with a component
     * @param inflater The LayoutInflater to use
     * @param component The data-binding component
     * @return The inflated binding
     */
    public static AddMemoBinding inflate(LayoutInflater inflater, Object component) {
        // No parent and attachToRoot false, so the returned binding's root is detached. The cast
        // throws ClassCastException if the binding made for add_memo2 is not an AddMemoBinding.
        AddMemoBinding binding = (AddMemoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.add_memo2, null, false, component);
        return binding;
    }
}
