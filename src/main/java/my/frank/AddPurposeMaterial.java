/*
 * Creates a new objective or edits an existing one, with a priority chosen from a spinner of a
 * blank entry plus the letters A to E. onCreate binds the views and applies the theme before
 * building the spinner, because the spinner adapter takes the theme's text colour. setupSpinner
 * also enters add or modify mode from the "addOrModify" extra and then records the starting text
 * and rank for hasChanges. Saving writes through AnniversaryDatabase: add mode stays open and
 * resets the form, while modify mode finishes. The close icon and the Back key both run
 * confirmClose, and dictated text is inserted at the caret offset recorded before the recognizer
 * started.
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

public class AddPurposeMaterial extends BaseActivity2 implements View.OnClickListener {
	Resources resources;
	ThemeColors themeHelper;

	LinearLayout rootLayout;
	LinearLayout contentsLayout;
	LinearLayout priorityLayout;
	LinearLayout bottomBarLayout;
	LinearLayout adsLayout;
	
	EditText contentsEditText;
	MaterialSpinner prioritySpinner;
	TextView saveButton;
	ImageView closeButton;
	ImageButton voiceButton;
	
	ImageView contentsIcon;
	ImageView priorityIcon;

	/**
	 * Baseline text and rank position recorded at the end of setupSpinner, after any stored
	 * objective has been loaded.
	 */
	String originalText;
	int originalRank;

	int pendingPosition = 0;
	/**
	 * Caret offset captured just before launching the speech recognizer; onActivityResult inserts
	 * the result there.
	 */
	int cursorPosition=0;
	int textColor;
	/**
	 * Root width at the last ad load; it starts at 0, so the first laid-out width triggers a load.
	 */
	int lastLayoutWidth;
	CalendarHelper dateTimeHelper;

	
	/**
	 * Maps a stored rank letter to its spinner position by subtracting 64 from its first byte: "A"
	 * (65) gives 1 and "C" (67) gives 3, matching the entries built in setupSpinner. An empty rank
	 * leaves the selection unchanged.
	 */
	private void selectRank(String rank) {
	    if(rank.equals("") == false)
	    	prioritySpinner.setSelection(rank.getBytes()[0]-64);
	}
	private void bindViews() {
		rootLayout = (LinearLayout)findViewById(R.id.linearLayoutRoot);
		contentsLayout = (LinearLayout)findViewById(R.id.linearLayoutContents);
		priorityLayout = (LinearLayout)findViewById(R.id.linearLayoutPriority);
		bottomBarLayout = (LinearLayout)findViewById(R.id.linearLayoutBottomBar);
		adsLayout = (LinearLayout)findViewById(R.id.linearLayoutAds);
		
		contentsEditText = (EditText)findViewById(R.id.editTextContents);
		prioritySpinner = (MaterialSpinner)findViewById(R.id.spinnerPriority);
		saveButton = (TextView)findViewById(R.id.textViewAdd);
		closeButton = (ImageView)findViewById(R.id.imageViewClose);	
		voiceButton = (ImageButton)findViewById(R.id.ImageButtonVoice);
		
		contentsIcon = (ImageView)findViewById(R.id.imageViewContents);
		priorityIcon = (ImageView)findViewById(R.id.imageViewPriority);
	}
	private void setupPlaceholder() {
	}
	/**
	 * Reads "widgetTheme" from the "preference" store, defaulting to 1; only value 2 takes the
	 * tinted-icon branch. The panel backgrounds after the switch apply to every theme.
	 */
	private void applyTheme() {
        final SharedPreferences pref = getSharedPreferences("preference", Context.MODE_PRIVATE);
        int theme = pref.getInt("widgetTheme", 1);
		switch(theme) {
		default:
			bottomBarLayout.setBackgroundColor(resources.getColor(R.color.primary_dark));
			prioritySpinner.setLabelTextColor(resources.getColor(R.color.label_dark));
			// textColor is set here, and onCreate runs this before setupSpinner so the adapter
			// receives the themed colour.
			textColor = resources.getColor(R.color.normalText_dark);
			
			contentsEditText.setTextColor(resources.getColor(R.color.normalText_dark));
			voiceButton.setImageResource(R.drawable.mic_dark);
			break;
		case 2:
			contentsIcon.setColorFilter(themeHelper.iconTint, Mode.MULTIPLY);
			priorityIcon.setColorFilter(themeHelper.iconTint, Mode.MULTIPLY);
			textColor = resources.getColor(R.color.normalText);
			adsLayout.setBackgroundResource(themeHelper.panelBackground);
			break;
		}
		rootLayout.setBackgroundColor(themeHelper.windowBackground);
		contentsLayout.setBackgroundResource(themeHelper.panelBackground);
		priorityLayout.setBackgroundResource(themeHelper.panelBackground);
		
		// Index 2 of getCompoundDrawables is the right-hand drawable of the save label, painted
		// white with SRC_ATOP.
		Drawable[] cd = saveButton.getCompoundDrawables();
		cd[2].setColorFilter(0xFFFFFFFF, Mode.SRC_ATOP);
	}
	private void setupSpinner() {
		// Entry 0 is blank, meaning no rank; entries 1 to 5 are the characters 64+a, so a=1 gives
		// "A" and a=5 gives "E".
		String[] types = new String[6];
		types[0] = "";
		for(int a=1; a<6; a++)
			types[a] = String.format("%c", 64 + a);
		
		ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(this,android.R.layout.simple_spinner_item,types,textColor);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(adapter);

		// Only "add" and "modify" set up a mode; any other value leaves the button text and
		// keyboard mode as they were.
		if(receivedIntent.getStringExtra("addOrModify").equals("add"))
			setupAddMode();
		else if(receivedIntent.getStringExtra("addOrModify").equals("modify"))
			setupEditMode();
		
		// The baseline is taken after mode setup, so text and a rank loaded for modify mode do not
		// count as changes.
		originalText = contentsEditText.getText().toString();
		originalRank = prioritySpinner.getSelectedItemPosition();
		
		contentsEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
	}
	private void setupListeners() {
		saveButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);		
		 
		voiceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cursorPosition = contentsEditText.getSelectionStart();
		        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		        
		        PackageManager pm = getPackageManager();
		        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		        if (activities.size() != 0) {
		            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_objective_contents));
		        	startActivityForResult(intent, 0);
		        }
		        else {
		            Toast.makeText(AddPurposeMaterial.this, "Recognizer not present", Toast.LENGTH_SHORT).show();
		        }
			}
        });
		
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Rebuilds the ad only when the root width changes, clearing the old ad views
				// first so they do not accumulate.
				if(lastLayoutWidth != rootLayout.getWidth()) {
					lastLayoutWidth = rootLayout.getWidth();
					adsLayout.removeAllViews();
					new AdLoader().loadInto(AddPurposeMaterial.this, adsLayout, lastLayoutWidth);
				}
			}
		});
	}	
	private void setupAddMode() {
		saveButton.setText(resources.getString(R.string.add_objective));
		// The keyboard opens on start only when the add keyboard mode is 1.
		if(getAddKeyboardMode() == 1)	
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		else
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	/**
	 * Loads the objective named by the "purposeId" extra (0 when absent) and fills in its text and
	 * rank. When the cursor is empty the fields stay at their defaults.
	 */
	private void setupEditMode() {
		saveButton.setText(resources.getString(R.string.edit_objective));
		Cursor cursor = AnniversaryDatabase.getInstance(this).getPurpose(receivedIntent.getIntExtra("purposeId", 0));
		if(cursor.getCount() > 0) {
			contentsEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
			selectRank(cursor.getString(cursor.getColumnIndexOrThrow("rank")));
		}
    	cursor.close();
		
		// 커서의 위치를 설정
		contentsEditText.setSelection(contentsEditText.getText().toString().length());
		
		if(getEditKeyboardMode() == 1)	
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		else
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * With unsaved changes a dialog is shown: the override a saves and finishes, and b only
	 * finishes. Without changes the screen finishes at once.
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
					saveObjective();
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
	 * True when either the text or the rank position differs from the baseline recorded in
	 * setupSpinner.
	 */
	private boolean hasChanges() {
		if(originalText.equals(contentsEditText.getText().toString()) == false
		|| originalRank != prioritySpinner.getSelectedItemPosition())
			return true;
		else
			return false;
	}
	/**
	 * The rank is stored as the spinner item's text, so "" means no rank and "A" to "E" are stored
	 * as letters. Only add stamps a date, with zero-based MONTH shifted by one; modify keeps the
	 * stored date.
	 */
	private void saveObjective() {
		if(receivedIntent.getStringExtra("addOrModify").equals("add")) {
    		CalendarHelper calendarHelper = new CalendarHelper(this);
        	
        	Calendar today = Calendar.getInstance();
        	String orderDate = calendarHelper.formatDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));

			AnniversaryDatabase.getInstance(this).insertPurpose(contentsEditText.getText().toString(), prioritySpinner.getAdapter().getItem(prioritySpinner.getSelectedItemPosition()).toString(), orderDate, false);
			// Add mode records that an item was added and returns RESULT_OK while keeping the
			// screen open for another entry.
			itemAdded = true;
			setResult(RESULT_OK,receivedIntent);
			Toast.makeText(this, resources.getString(R.string.objective_has_been_added), Toast.LENGTH_SHORT).show();   			
		}
		else if(receivedIntent.getStringExtra("addOrModify").equals("modify")) { 
			AnniversaryDatabase.getInstance(this).updatePurpose(receivedIntent.getIntExtra("purposeId", 0), contentsEditText.getText().toString(), prioritySpinner.getAdapter().getItem(prioritySpinner.getSelectedItemPosition()).toString());
			// Modify mode writes the update, hides the keyboard through the focused view's window
			// token and finishes.
			closing = true;
			setResult(RESULT_OK,receivedIntent);
			Toast.makeText(this, resources.getString(R.string.objective_editing_has_been_completed), Toast.LENGTH_SHORT).show();
			dateTimeHelper.hideKeyboard(this, getCurrentFocus().getApplicationWindowToken());
			finish();
		}
	}
	/**
	 * RESULT_CANCELED is set only when nothing was added in this session; otherwise the earlier
	 * RESULT_OK is kept.
	 */
	private void finishWithResult() {
		closing = true;
		if(itemAdded == false)
			setResult(RESULT_CANCELED, receivedIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		dateTimeHelper = new CalendarHelper(this);
		dateTimeHelper.init();
		
		super.onCreate(savedInstanceState);
		
		// 액션바를 감춤
		android.support.v7.app.a_2 actionBar = g();
		if(actionBar != null)
			actionBar.c();
			
		setContentView(R.layout.add_purpose_material);
	    resources = getResources();
	    themeHelper = new ThemeColors(this);
		
		// applyTheme must run before setupSpinner so the adapter gets the themed textColor, and
		// the spinner must exist before the listeners are wired.
		bindViews();
		setupPlaceholder();
		applyTheme();
		setupSpinner();
		setupListeners();		
	}
	@Override
	public void onClick(View v) {
        switch(v.getId()){
		case R.id.imageViewClose:
			confirmClose();
			break;
		case R.id.textViewAdd:
			saveObjective();
			// After an add, both the text and the rank are reset to blank so another objective can
			// be entered.
			if(receivedIntent.getStringExtra("addOrModify").equals("add")) {
				contentsEditText.setText("");
				prioritySpinner.setSelection(0);
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Inserts the first recognition result at the saved caret offset and moves the caret to
        // its end. For example, "go" with the caret at 2 and the result " home" gives "go home"
        // with the caret at 7.
        if (resultCode == RESULT_OK && requestCode == 0) {
	        	contentsEditText.setText(contentsEditText.getText().toString().substring(0, cursorPosition) + ((ArrayList<String>)data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0).toString() + contentsEditText.getText().toString().substring(cursorPosition));
	        	contentsEditText.setSelection(cursorPosition + ((ArrayList<String>)data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0).toString().length());
        }
	    super.onActivityResult(requestCode, resultCode, data);
	}	
	@Override
    public boolean onKeyDown (int keyCode , KeyEvent event) {
    	// A Back press runs the same save check as the close icon and is consumed. Other keys
    	// return false without calling super.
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
   		// when destroyed.
   		if(receivedIntent.getBooleanExtra("fromAppWidget",false)) {
			RefreshFlags.refreshAppWidget(this);
			ViewUtils.releaseViews(getWindow().getDecorView());
		}
    }
}
