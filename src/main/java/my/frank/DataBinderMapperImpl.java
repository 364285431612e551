/*
 * Maps layout resource ids and root view tags to data-binding classes. getDataBinder turns a
 * layout id into a small internal number through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's
 * tag against the expected "layout/<name>_0" string and constructs the matching binding.
 * getLayoutId goes the other way, from a tag to a resource id through InnerLayoutIdLookup.
 * collectDependencies adds the base-adapters mapper so that its bindings are looked up too.
 */
package my.frank;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.Frank.R;

import app.binding.AddContentsFormBinding;
import app.binding.AddObjectiveFormBinding;
import app.binding.AddScheduleBinding;
import app.binding.AddTaskMaterialBindingImpl;
import app.binding.AddValueBindingImpl;
import app.binding.PriorityFormBinding;
import app.binding.ContentsFormForAddBindingImpl;
import app.binding.ScheduleDetailBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
	 @Override
	 public List<DataBinderMapper> collectDependencies()
	 {
		 // Capacity one, for the single dependency added below.
		 ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
		 result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		 return result;
	 }

	// 레이아웃 리소스 id 를 내부 번호로 변환
    private final static int LAYOUT_ADDANNIVERSARYMATERIAL = 1;
    private final static int LAYOUT_ADDMEMO2 = 2;
    private final static int LAYOUT_ADDOBJECTIVE = 3;
    private final static int LAYOUT_ADDSCHEDULEGOOGLECALENDAR3 = 4;
    private final static int LAYOUT_ADDTASKMATERIAL = 5;
    private final static int LAYOUT_ADDVALUE = 6;
    private final static int LAYOUT_CONTENTSFORMFORADD = 7;
    private final static int LAYOUT_ITEMNOTIFICATIONFOREDIT = 8;

	/**
	 * Filled once when the class loads and only read after that; its capacity of 8 matches the
	 * eight layouts registered.
	 */
	private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(8);

	 static {
		 INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_anniversary_material, LAYOUT_ADDANNIVERSARYMATERIAL);
		 INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_memo2, LAYOUT_ADDMEMO2);
		 INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_objective, LAYOUT_ADDOBJECTIVE);
		 INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_schedule_google_calendar3, LAYOUT_ADDSCHEDULEGOOGLECALENDAR3);
		 INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_task_material, LAYOUT_ADDTASKMATERIAL);
		 INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_value, LAYOUT_ADDVALUE);
		 INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contents_form_for_add, LAYOUT_CONTENTSFORMFORADD);
		 INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_notification_for_edit, LAYOUT_ITEMNOTIFICATIONFOREDIT);
	 }

	 @Override
	 public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		 int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
		 // SparseIntArray.get returns 0 for an unknown key, so internal numbers start at 1 and 0
		 // means the layout is not handled here; such ids fall through to return null.
		 if(localizedLayoutId > 0) {
			 final Object tag = view.getTag();
			 // A view without a tag can't be matched to a layout variant, so it is rejected
			 // instead of getting null.
			 if(tag == null) {
				 throw new RuntimeException("view must have a tag");
			 }
			 switch(localizedLayoutId) {
				case LAYOUT_ADDANNIVERSARYMATERIAL:
				{
					// The tag must equal the "_0" variant exactly; a known layout id with any
					// other tag throws instead of falling back.
					if("layout/add_anniversary_material_0".equals(tag)) {
						// Each case pairs one layout with the binding class it constructs, so
						// adding a layout needs a constant, a lookup entry, a tag entry in
						// InnerLayoutIdLookup and a case here.
						return new AddContentsFormBinding(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for add_anniversary_material is invalid. Received: " + tag);
				}
				// layout/add_memo2_0
				case LAYOUT_ADDMEMO2:
				{
					if("layout/add_memo2_0".equals(tag)) {
						return new AddObjectiveFormBinding(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for add_memo2 is invalid. Received: " + tag);
				}

				case LAYOUT_ADDOBJECTIVE:
				{
					if("layout/add_objective_0".equals(tag)) {
						return new PriorityFormBinding(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for add_objective is invalid. Received: " + tag);
				}

				case LAYOUT_ADDSCHEDULEGOOGLECALENDAR3: {
					if("layout/add_schedule_google_calendar3_0".equals(tag)) {
						return new AddTaskMaterialBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for add_schedule_google_calendar3 is invalid. Received: " + tag);
				}

				case  LAYOUT_ADDTASKMATERIAL: {
					if("layout/add_task_material_0".equals(tag)) {
						return new AddScheduleBinding(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for add_task_material is invalid. Received: " + tag);
				}
				case  LAYOUT_ADDVALUE: {
					if("layout/add_value_0".equals(tag)) {
						return new AddValueBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for add_value is invalid. Received: " + tag);
				}

				// layout/contents_form_for_add
				case LAYOUT_CONTENTSFORMFORADD:
				{
					if("layout/contents_form_for_add_0".equals(tag)) {
						return new ContentsFormForAddBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for contents_form_for_add is invalid. Received: " + tag);
				}
				case LAYOUT_ITEMNOTIFICATIONFOREDIT:
				{
					if("layout/item_notification_for_edit_0".equals(tag)) {
						return new ScheduleDetailBinding(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for item_notification_for_edit is invalid. Received: " + tag);
				}
			}
		 }
		 return null;
	 }

	 @Override
	 public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		 // A null or empty array returns null before any lookup.
		 if(views == null || views.length == 0) {
			 return null;
		 }
		 int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
		 if(localizedLayoutId > 0) {
			 // Only the first root view's tag is checked.
			 final Object tag = views[0].getTag();
			 if(tag == null) {
				 throw new RuntimeException("view must have a tag");
			 }
			 // The switch has no cases, so a known layout id with a tagged first view still ends
			 // in null.
			 switch(localizedLayoutId) {
			 }
		 }
		 return null;
	 }

	 @Override
	 public int getLayoutId(String tag) {
		 // A null tag yields 0, the same as a tag missing from the map.
		 if (tag == null) {
			 return 0;
		 }
		 // Example: "layout/add_value_0" gives R.layout.add_value, while "layout/add_value"
		 // without the suffix gives 0.
		 Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
		 return tmpVal == null ? 0 : tmpVal;
	 }

	 @Override
	 public String convertBrIdToString(int localId) {
		 // SparseArray.get returns null for any id outside 0 to 6, so callers get null rather than
		 // an exception.
		 String tmpVal = InnerBrLookup.sKeys.get(localId);
		 return tmpVal;
	 }

	 // Names of the variable ids the bindings' setters report through notifyPropertyChanged.
	 private static class InnerBrLookup {
		 static final SparseArray<String> sKeys = new SparseArray<String>(7);

		 static {
			 sKeys.put(0, "_all");
			 sKeys.put(1, "count");
			 sKeys.put(2, "position");
			 sKeys.put(3, "icon");
			 sKeys.put(4, "selected");
			 sKeys.put(5, "title");
			 sKeys.put(6, "text");
		 }
	 }

	 // The root tag of each layout, as the tags in the layout files spell it.
	 private static class InnerLayoutIdLookup {
		 /**
		  * Keys must match the tags that getDataBinder checks, or getLayoutId and getDataBinder
		  * disagree about a layout.
		  */
		 static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

		 static {
			 sKeys.put("layout/add_anniversary_material_0", R.layout.add_anniversary_material);
			 sKeys.put("layout/add_memo2_0", R.layout.add_memo2);
			 sKeys.put("layout/add_objective_0", R.layout.add_objective);
			 sKeys.put("layout/add_schedule_google_calendar3_0", R.layout.add_schedule_google_calendar3);
			 sKeys.put("layout/add_task_material_0", R.layout.add_task_material);
			 sKeys.put("layout/add_value_0", R.layout.add_value);
			 sKeys.put("layout/contents_form_for_add_0", R.layout.contents_form_for_add);
			 sKeys.put("layout/item_notification_for_edit_0", R.layout.item_notification_for_edit);
		 }
	 }
}
