/*
 * Creates a new memo or edits an existing one, chosen by the "addOrModify" intent extra; the user
 * can type or dictate the text and pick a folder. onCreate binds the views, fills the folder
 * spinner from AnniversaryDatabase, wires the listeners and applies the saved theme. It then
 * enters add or edit mode, and each mode records the starting text and folder so hasChanges can
 * later tell whether anything was altered. Saving stamps the current date and time and writes
 * through AnniversaryDatabase: add mode stays open for another entry, while edit mode finishes.
 * The close icon and the Back key both go through confirmClose, which asks about saving only when
 * there are changes.
 */
package my.Frank;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.a.c;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import my.db.AnniversaryDatabase;
import my.theme.ThemeColors;
import my.Frank.util.AdLoader;
import my.Frank.util.CalendarHelper;
import my.Frank.util.RefreshFlags;
import my.Frank.util.ViewUtils;
import my.widget.MaterialSpinner;

public class AddMemoMaterial extends BaseActivity2 implements View.OnClickListener {
	Resources resources;
	ThemeColors themeHelper;
	
	LinearLayout rootLayout;
	LinearLayout contentsLayout;
	LinearLayout bottomBarLayout;
	LinearLayout folderLayout;
	LinearLayout adsLayout;

	TextView saveButton;
	ImageView closeButton;
	ImageButton voiceButton;
	
	EditText contentsEditText;
	ImageView contentsIcon;
	
	ImageView folderIcon;
	MaterialSpinner folderSpinner;

	/**
	 * Baseline text and spinner position recorded by setupAddMode or setupEditMode; hasChanges
	 * compares the current state against them.
	 */
	String originalText;
	int originalFolderPosition;
	/**
	 * Folder id for each spinner position, built by setupFolderSpinner: index 0 is the "general"
	 * entry with id -1, and indexes 1..n follow the cursor order of getFolders.
	 */
	long[] folderIds;
	/**
	 * Caret offset captured just before the speech recognizer is launched, so onActivityResult
	 * knows where to insert the result.
	 */
	int cursorPosition=0;
	/**
	 * Text colour handed to the folder spinner adapter; applyTheme assigns it according to the
	 * theme.
	 */
	int textColor;
	/**
	 * Root width at the last ad load; it starts at 0, so the first layout with a real width
	 * triggers a load.
	 */
	int lastLayoutWidth;
	CalendarHelper dateTimeHelper;
	

	/**
	 * Add mode starts from empty text, and the baseline folder is whichever position
	 * setupFolderSpinner preselected from the intent extras. Leaving that folder unchanged
	 * therefore does not count as an edit.
	 */
	private void setupAddMode() {
		saveButton.setText(resources.getString(R.string.add_memo));
		
		originalText = "";
		originalFolderPosition = folderSpinner.getSelectedItemPosition();
		
		// The keyboard opens on start only when the add keyboard mode is 1; any other value keeps
		// it hidden.
		if(getAddKeyboardMode() == 1)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		else
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	/**
	 * Loads the memo named by the "memoId" extra (0 when absent) and shows its text and folder.
	 * When the cursor is empty the fields keep their defaults and the baseline is taken from those
	 * defaults.
	 */
	private void setupEditMode() {
		saveButton.setText(resources.getString(R.string.edit_memo));
		
        int folderId;
        int position;
		Cursor cursor = AnniversaryDatabase.getInstance(this).getMemo(receivedIntent.getIntExtra("memoId", 0));
		if(cursor.getCount() > 0) {
			contentsEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
			
			folderId = cursor.getInt(cursor.getColumnIndexOrThrow("folderId"));
			position = 0;
			// Linear search for the memo's folder id in folderIds. If no id matches, position
			// stays 0, the "general" entry.
			for(int a=0; a<folderIds.length; a++) {
				if(folderId == folderIds[a])
					position = a;
			}
			folderSpinner.setSelection(position);
		}
    	cursor.close();
		
		// 커서의 위치를 설정
		contentsEditText.setSelection(contentsEditText.getText().toString().length());
		// The baseline is taken after the text and folder are filled in, so an untouched edit
		// screen reports no changes.
		originalText = contentsEditText.getText().toString();
		originalFolderPosition = folderSpinner.getSelectedItemPosition();
		
		if(getEditKeyboardMode() == 1)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		else
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	private void bindViews() {
		rootLayout = (LinearLayout)findViewById(R.id.linearLayoutRoot);
		contentsLayout = (LinearLayout)findViewById(R.id.linearLayoutContents);
		bottomBarLayout = (LinearLayout)findViewById(R.id.linearLayoutBottomBar);
		folderLayout = (LinearLayout)findViewById(R.id.linearLayoutFolder);
		adsLayout = (LinearLayout)findViewById(R.id.linearLayoutAds);
		
		saveButton = (TextView)findViewById(R.id.textViewAdd);
		closeButton = (ImageView)findViewById(R.id.imageViewClose);		
		voiceButton = (ImageButton)findViewById(R.id.ImageButtonVoice);
		
		contentsEditText = (EditText)findViewById(R.id.editTextContents);
		contentsIcon = (ImageView)findViewById(R.id.imageViewContents);
		
		folderIcon = (ImageView)findViewById(R.id.imageViewFolder);
		folderSpinner = (MaterialSpinner)findViewById(R.id.spinnerFolder);
	}
	private void setupPlaceholder() {
	}
	/**
	 * Builds parallel title and id arrays one slot larger than the folder count, so slot 0 can
	 * hold the "general" entry. With 2 folders in the database both arrays have length 3.
	 */
	private void setupFolderSpinner() {
		String[] folderTitles;
		Cursor cursor;
		int position = 0;
		
        cursor = AnniversaryDatabase.getInstance(this).getFolders();
        folderTitles = new String[cursor.getCount() + 1];
        folderIds = new long[cursor.getCount() + 1];
        
        folderTitles[0] = resources.getString(R.string.general);
        folderIds[0] = -1;
        
        if(cursor.getCount() > 0) {
    		int i = 1;
	        // do/while reads the first row without calling moveToNext first; this relies on
	        // getFolders returning a cursor already positioned on its first row.
	        do {
	       		folderTitles[i] = cursor.getString(cursor.getColumnIndexOrThrow("title"));
	       		// Empty folder titles are shown with a placeholder string so the spinner row is
	       		// not blank.
	       		if(folderTitles[i].equals(""))
	       			folderTitles[i] = resources.getString(R.string.no_title_with_parentheses);
	       		
	       		folderIds[i] = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				// The folder to preselect comes from "folderMemoId" when the screen was opened
				// from the app widget and from "selectedFolderId" otherwise. An extra that matches
				// no folder leaves position 0.
				if(receivedIntent.getBooleanExtra("fromAppWidget", false)) {
					if(receivedIntent.getLongExtra("folderMemoId", 0) == folderIds[i])
						position = i;
				}
				else {
					if(receivedIntent.getLongExtra("selectedFolderId", 0) == folderIds[i])
						position = i;
				}
    			
	       		i++;
	        } while (cursor.moveToNext());
        }
    	cursor.close();
    	
		// textColor holds whatever value it has at this point, because onCreate calls this method
		// before applyTheme.
		ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(this,android.R.layout.simple_spinner_item,folderTitles,textColor);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		folderSpinner.setAdapter(adapter);
		folderSpinner.setSelection(position);
		
		// Keeps the editor from switching to full-screen input, for example in landscape.
		contentsEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
	}
	private void setupListeners() {
		saveButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		voiceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The selection start is saved now because the recognizer runs as a separate
				// activity and the result arrives later in onActivityResult.
				cursorPosition = contentsEditText.getSelectionStart();
		        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		        
		        PackageManager pm = getPackageManager();
		        // Only launches recognition when some activity can handle the intent; otherwise a
		        // toast is shown and nothing else changes.
		        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		        if (activities.size() != 0) {
		            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_memo_contents));
		        	startActivityForResult(intent, 0);
		        }
		        else {
		            Toast.makeText(AddMemoMaterial.this, "Recognizer not present", Toast.LENGTH_SHORT).show();
		        }
			}
        });
		
		// Global layout fires often, so the ad is rebuilt only when the root width changes, for
		// example on rotation. The old ad views are cleared first so they do not pile up.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if(lastLayoutWidth != rootLayout.getWidth()) {
					lastLayoutWidth = rootLayout.getWidth();
					adsLayout.removeAllViews();
					new AdLoader().loadInto(AddMemoMaterial.this, adsLayout, lastLayoutWidth);
				}
			}
		});
	}
	/**
	 * Reads "widgetTheme" from the "preference" store, defaulting to 1. Value 2 selects the tinted
	 * panel look, and every other value, including the default 1, falls to the default branch with
	 * the _dark resources.
	 */
	private void applyTheme() {
        final SharedPreferences pref = getSharedPreferences("preference", Context.MODE_PRIVATE);
        int theme = pref.getInt("widgetTheme", 1);
		switch(theme) {
		default:
			voiceButton.setImageResource(R.drawable.mic_dark);
			bottomBarLayout.setBackgroundColor(resources.getColor(R.color.primary_dark));

			contentsEditText.setTextColor(resources.getColor(R.color.normalText_dark));
			
			textColor = resources.getColor(R.color.normalText_dark);
			folderSpinner.setLabelTextColor(resources.getColor(R.color.label_dark));
			
			break;
		case 2:
			contentsLayout.setBackgroundResource(themeHelper.panelBackground);
			contentsIcon.setColorFilter(themeHelper.iconTint, Mode.MULTIPLY);
			
			textColor = resources.getColor(R.color.normalText);
			
			folderLayout.setBackgroundResource(themeHelper.panelBackground);
			folderIcon.setColorFilter(themeHelper.iconTint, Mode.MULTIPLY);

			adsLayout.setBackgroundResource(themeHelper.panelBackground);
			break;
		}
		rootLayout.setBackgroundColor(themeHelper.windowBackground);
		// Index 2 of getCompoundDrawables is the right-hand drawable of the save label; SRC_ATOP
		// paints it white while keeping its shape.
		Drawable[] cd = saveButton.getCompoundDrawables();
		cd[2].setColorFilter(0xFFFFFFFF, Mode.SRC_ATOP);
	}
	/**
	 * With unsaved changes a dialog is shown. The override a saves and then finishes, the override
	 * b finishes without saving, and both then call their super implementations. Without changes
	 * the screen finishes at once.
	 */
	private void confirmClose() {
		if(hasChanges() == true) {
	    	com.rey.material.a.d.a_2 builder;
	    	builder = new com.rey.material.a.d.a_2(themeHelper.context) {
				@Override
				protected void a(com.rey.material.a.b_2 lv) {
				}

				@Override
				public void a(c mTheme) {
					saveMemo();
					finishWithResult();
					super.a(mTheme);
				}

				@Override
				public void b(c mTheme) {
					finishWithResult();
					super.b(mTheme);
				}
	    	};
	    	builder	.d(resources.getString(R.string.confirm_save))
	    	.b(resources.getString(R.string.yes))
	    	.c(resources.getString(R.string.no));
	    	
	    	c.a(builder).show(e(),null);
		}
		else
			finishWithResult();
	}
	/**
	 * Reports a change if either the text or the folder position differs from the baseline, so
	 * moving back to the original folder counts as unchanged.
	 */
	private boolean hasChanges() {
		if(originalText.equals(contentsEditText.getText().toString()) == false
		|| originalFolderPosition != folderSpinner.getSelectedItemPosition())
			return true;
		else
			return false;
	}
	/**
	 * Both branches stamp the current date and time. MONTH is zero-based, so March (2) is stored
	 * as 3. The folder id comes from folderIds at the spinner position, giving -1 for "general".
	 */
	private void saveMemo() {
		
		if(receivedIntent.getStringExtra("addOrModify").equals("add")) {
    		CalendarHelper calendarHelper = new CalendarHelper(this);
    		
    		Calendar today = Calendar.getInstance();
        	String orderDate = calendarHelper.formatDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        	String orderTime = calendarHelper.formatTime(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));

        	AnniversaryDatabase.getInstance(this).insertMemo(contentsEditText.getText().toString(), orderDate, orderTime, folderIds[folderSpinner.getSelectedItemPosition()]);
			// Add mode records that an item was added and returns RESULT_OK, then leaves the
			// screen open so onClick can clear the text for another memo.
			itemAdded = true;
			RefreshFlags.needsRefresh = true;
			setResult(RESULT_OK,receivedIntent);
			Toast.makeText(this, resources.getString(R.string.memo_has_been_added), Toast.LENGTH_SHORT).show();
		}
		else {
    		CalendarHelper calendarHelper = new CalendarHelper(this);
    		
    		Calendar today = Calendar.getInstance();
        	String orderDate = calendarHelper.formatDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        	String orderTime = calendarHelper.formatTime(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
        	
			AnniversaryDatabase.getInstance(this).updateMemo(receivedIntent.getIntExtra("memoId", 0), contentsEditText.getText().toString(), orderDate, orderTime, folderIds[folderSpinner.getSelectedItemPosition()]);
			// Edit mode writes the update, hides the keyboard through the focused view's window
			// token and closes the screen straight away.
			closing = true;
			RefreshFlags.needsRefresh = true;
			setResult(RESULT_OK,receivedIntent);
			Toast.makeText(this, resources.getString(R.string.memo_editing_has_been_completed), Toast.LENGTH_SHORT).show();
			calendarHelper.hideKeyboard(this, getCurrentFocus().getApplicationWindowToken());
			finish();
		}
	}	
	/**
	 * RESULT_CANCELED is set only when nothing was added in this session. After an earlier add,
	 * the RESULT_OK set by saveMemo stays in place.
	 */
	private void finishWithResult() {
		closing = true;
		if(itemAdded == false)
			setResult(RESULT_CANCELED, receivedIntent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The date helper is created and initialised before super.onCreate runs.
		dateTimeHelper = new CalendarHelper(this);
		dateTimeHelper.init();
		
		super.onCreate(savedInstanceState);
		
		// 액션바를 감춤
		android.support.v7.app.a_2 actionBar = g();
		if(actionBar != null)
			actionBar.c();
			
		setContentView(R.layout.add_memo_material);
	    resources = getResources();
	    themeHelper = new ThemeColors(this);
		
		// Setup order matters: views must be bound before the spinner and listeners use them. Mode
		// setup runs last because it reads the spinner selection as the baseline.
		bindViews();
		setupPlaceholder();
		setupFolderSpinner();
		setupListeners();
		
		applyTheme();
		if(receivedIntent.getStringExtra("addOrModify").equals("add"))
			setupAddMode();
		else
			setupEditMode();
	}
	@Override
	public void onClick(View v) {
        switch(v.getId()){
		case R.id.imageViewClose:
			confirmClose();
			break;
		case R.id.textViewAdd:
			// After an add, the text is cleared so the next memo can be typed; the folder
			// selection is kept.
			saveMemo();
			if(receivedIntent.getStringExtra("addOrModify").equals("add")) {
				contentsEditText.setText("");
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Splices the first recognition result into the text at the saved caret offset and moves
        // the caret to the end of it. For example, "abcd" with the caret at 2 and the result "xy"
        // becomes "abxycd" with the caret at 4.
        if (resultCode == RESULT_OK && requestCode == 0) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	contentsEditText.setText(contentsEditText.getText().toString().substring(0, cursorPosition) + ((ArrayList<String>)data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0).toString() + contentsEditText.getText().toString().substring(cursorPosition));
        	contentsEditText.setSelection(cursorPosition + ((ArrayList<String>)data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0).toString().length());
            // Reopens the soft keyboard on the editor after dictation.
            imm.showSoftInput(contentsEditText, 0);
        }
	    super.onActivityResult(requestCode, resultCode, data);
	}	
	@Override
    public boolean onKeyDown (int keyCode , KeyEvent event) {
    	// A Back press goes through the same save check as the close icon and is consumed. All
    	// other keys return false without calling super.
    	if(event.getAction()
    	== KeyEvent.ACTION_DOWN
    	&& keyCode == KeyEvent.KEYCODE_BACK) {
    		confirmClose();
    		return true;
    	}
    	else
    		return false;
    }
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
   		// Only screens opened from the app widget refresh the widget and release their view tree
   		// on destroy.
   		if(receivedIntent.getBooleanExtra("fromAppWidget",false)) {
			RefreshFlags.refreshAppWidget(this);
			ViewUtils.releaseViews(getWindow().getDecorView());
	    }
    }
}
