/*
 * Binds the add-schedule layout: two static tables tell mapBindings where each view lands in a
 * 42-slot array, with slot 1 holding an included contents form whose binding sits in slot 3. The
 * constructor casts those slots into the superclass fields, clears the layout tags and marks
 * everything dirty. executeBindings takes and clears the dirty flags under the instance lock and,
 * when the flag value 2 is set, fills the included form's title, icon and selected state. It then
 * lets that form run its own bindings. hasPendingBindings and invalidateAll also reach into the
 * included form, so its state counts as this binding's state.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import my.Frank.R;
import my.frank.pager.InfiniteViewPager;

public class AddScheduleBinding extends AddTaskMaterialBinding  {

	/**
	 * The 42 must match the slot count given to mapBindings in the public constructor, and every
	 * index in sIncludes and sViewsWithIds must stay below it.
	 */
	private static final ViewDataBinding.IncludedLayouts sIncludes=new ViewDataBinding.IncludedLayouts(42);
	private static final SparseIntArray sViewsWithIds;
	/**
	 * Starts with every bit set; the constructor's call to invalidateAll then replaces it with 2,
	 * the only value executeBindings tests.
	 */
	private long mDirtyFlags=-1L;
	private final LinearLayout mRootContainer;

	// Included layouts and view ids mapped to their indexes in the bindings array.
	static {
		// The view at slot 1 includes contents_form_for_add, and its binding is placed at slot 3,
		// which the private constructor casts to ContentsFormForAddBinding.
		sIncludes.setIncludes(1,new String[]{"contents_form_for_add"},new int[]{3},new int[]{R.layout.contents_form_for_add});
		sViewsWithIds=new SparseIntArray();
		sViewsWithIds.put(R.id.includeBottomBar,2);
		sViewsWithIds.put(R.id.scrollView,4);
		sViewsWithIds.put(R.id.linearLayoutPriority,5);
		sViewsWithIds.put(R.id.imageViewPriority,6);
		sViewsWithIds.put(R.id.spinnerPriority,7);
		sViewsWithIds.put(R.id.linearLayoutRepeat,8);
		sViewsWithIds.put(R.id.imageViewRepeat,9);
		sViewsWithIds.put(R.id.textViewRepeat,10);
		sViewsWithIds.put(R.id.switchRepeat,11);
		sViewsWithIds.put(R.id.linearLayoutDateAndTime,12);
		sViewsWithIds.put(R.id.imageViewDateAndTime,13);
		sViewsWithIds.put(R.id.infiniteViewPagerStartDate,14);
		sViewsWithIds.put(R.id.infiniteViewPagerStartTime,15);
		sViewsWithIds.put(R.id.infiniteViewPagerEndDate,16);
		sViewsWithIds.put(R.id.infiniteViewPagerEndTime,17);
		sViewsWithIds.put(R.id.linearLayoutRootOfRepeatViews,18);
		sViewsWithIds.put(R.id.linearLayoutRepeatDate,19);
		sViewsWithIds.put(R.id.imageViewDate,20);
		sViewsWithIds.put(R.id.infiniteViewPagerRepeatStartDate,21);
		sViewsWithIds.put(R.id.infiniteViewPagerRepeatEndDate,22);
		sViewsWithIds.put(R.id.checkBoxRepeatNoPeriod,23);
		sViewsWithIds.put(R.id.linearLayoutRepeatWeek,24);
		sViewsWithIds.put(R.id.imageViewWeek,25);
		sViewsWithIds.put(R.id.buttonSun,26);
		sViewsWithIds.put(R.id.buttonMon,27);
		sViewsWithIds.put(R.id.buttonTue,28);
		sViewsWithIds.put(R.id.buttonWed,29);
		sViewsWithIds.put(R.id.buttonThu,30);
		sViewsWithIds.put(R.id.buttonFri,31);
		sViewsWithIds.put(R.id.buttonSat,32);
		sViewsWithIds.put(R.id.buttonAll,33);
		sViewsWithIds.put(R.id.linearLayoutRepeatTime,34);
		sViewsWithIds.put(R.id.imageViewTime,35);
		sViewsWithIds.put(R.id.infiniteViewPagerRepeatStartTime,36);
		sViewsWithIds.put(R.id.infiniteViewPagerRepeatEndTime,37);
		sViewsWithIds.put(R.id.linearLayoutAlarm,38);
		sViewsWithIds.put(R.id.imageViewAlarm,39);
		sViewsWithIds.put(R.id.spinnerAlarm,40);
		sViewsWithIds.put(R.id.linearLayoutAds,41);
	}

	@Override protected void executeBindings(){
		long dirtyFlags;
		// Copying and clearing under the lock means an invalidateAll that runs during binding sets
		// fresh flags for the next pass instead of having them wiped.
		synchronized (this){
			dirtyFlags=mDirtyFlags;
			mDirtyFlags=0L;
		}
		// Example: right after invalidateAll the flags are 2, so 2 & 2 is non-zero and the form is
		// filled. On a later pass with flags 0 this block is skipped and only the form's own
		// bindings run.
		if ((dirtyFlags&2L)!=0L){
			includeContentsForm.setTitle(getRoot().getResources().getString(R.string.contents));
			includeContentsForm.setIcon(AppCompatResources.getDrawable(getRoot().getContext(),R.drawable.text));
			includeContentsForm.setSelected(Boolean.TRUE);
		}
		executeBindingsOn(includeContentsForm);
	}

	@Override public boolean hasPendingBindings(){
		synchronized (this){
			if (mDirtyFlags!=0L){
				return true;
			}
		}
		if (includeContentsForm.hasPendingBindings()){
			return true;
		}
		return false;
	}

	/**
	 * Reports every id as set without storing anything, since no variable fields exist here to
	 * receive a value.
	 */
	@Override public boolean setVariable(int variableId,Object variable){
		boolean variableSet=true;
		return variableSet;
	}

	@Override protected boolean onFieldChange(int localFieldId,Object object,int fieldId){
		return false;
	}

	@Override public void invalidateAll(){
		synchronized (this){
			mDirtyFlags=2L;
		}
		includeContentsForm.invalidateAll();
		requestRebind();
	}

	public AddScheduleBinding(DataBindingComponent bindingComponent,View root){
		this(bindingComponent,root,mapBindings(bindingComponent,root,42,sIncludes,sViewsWithIds));
	}

	private AddScheduleBinding(DataBindingComponent bindingComponent,View root,Object[]bindings){
		// Slot 2 is optional: when mapBindings found no view there, null is passed instead of an
		// AddMemoTitleBinding.
		super(bindingComponent,root,1,(MaterialButton)bindings[33],(MaterialButton)bindings[31],(MaterialButton)bindings[27],(MaterialButton)bindings[32],(MaterialButton)bindings[26],(MaterialButton)bindings[30],(MaterialButton)bindings[28],(MaterialButton)bindings[29],(CheckBox)bindings[23],(ImageView)bindings[39],(ImageView)bindings[20],(ImageView)bindings[13],(ImageView)bindings[6],(ImageView)bindings[9],(ImageView)bindings[35],(ImageView)bindings[25],bindings[2]!=null?AddMemoTitleBinding.bind((View)bindings[2]):null,(ContentsFormForAddBinding)bindings[3],(InfiniteViewPager)bindings[16],(InfiniteViewPager)bindings[17],(InfiniteViewPager)bindings[22],(InfiniteViewPager)bindings[37],(InfiniteViewPager)bindings[21],(InfiniteViewPager)bindings[36],(InfiniteViewPager)bindings[14],(InfiniteViewPager)bindings[15],(LinearLayout)bindings[41],(ConstraintLayout)bindings[38],(ConstraintLayout)bindings[12],(ConstraintLayout)bindings[5],(ConstraintLayout)bindings[8],(ConstraintLayout)bindings[19],(ConstraintLayout)bindings[34],(ConstraintLayout)bindings[24],(LinearLayout)bindings[0],(LinearLayout)bindings[18],(ScrollView)bindings[4],(Spinner)bindings[40],(Spinner)bindings[7],(Switch)bindings[11],(TextView)bindings[10]);
		setContainedBinding(includeContentsForm);
		this.layoutMode.setTag(null);
		this.mRootContainer=(LinearLayout)bindings[1];
		this.mRootContainer.setTag(null);
		// Stores this binding on the root view so it can be looked up from that view later.
		setRootTag(root);
		// Marks everything dirty so the first executeBindings fills includeContentsForm.
		invalidateAll();
	}
}
