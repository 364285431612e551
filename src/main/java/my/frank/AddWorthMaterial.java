/*
 * Lets the user type a new entry or edit an existing one, chosen by the "addOrModify" extra, and
 * stores it through WorthDatabase with today's date. onCreate binds views, then sets up the mode,
 * listeners and theme in that order. setupMode records the starting text in originalText, which
 * hasChanges later compares against to decide whether leaving needs a save prompt. Voice input
 * stores the caret position before launching the recognizer, and onActivityResult splices the
 * first result in there. The Close button and the Back key both go through confirmExit, which ends
 * in closeWithResult so the result code reflects whether anything was saved.
 */
package my.Frank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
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

import com.rey.material.a.b_2;
import com.rey.material.a.c;
import com.rey.material.a.d.a_2;
import my.Frank.util.AdLoader;
import my.Frank.util.CalendarHelper;
import my.Frank.util.RefreshFlags;
import my.Frank.util.ViewUtils;
import my.db.WorthDatabase;
import my.theme.ThemeColors;

import java.util.Calendar;
import java.util.List;

public class AddWorthMaterial extends BaseActivity2 implements OnClickListener {
	Resources resources;
	ThemeColors themeColors;
	CalendarHelper helper;

	LinearLayout rootLayout;
	LinearLayout contentsLayout;
	LinearLayout bottomBarLayout;
	LinearLayout adsLayout;

	EditText contentsEdit;
	TextView addButton;
	ImageView closeImage;
	ImageButton voiceButton;
	ImageView contentsImage;

	/**
	 * Text present right after setupMode; hasChanges compares against it, so it is the baseline
	 * for the save prompt.
	 */
	String originalText;
	/**
	 * Caret index saved when voice input starts; the recognized text is inserted at this index.
	 */
	int cursorPosition = 0;
	/**
	 * Root width at the last ad load; it starts at 0, so the first layout with a real width
	 * triggers a load.
	 */
	int lastWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// pick it up.
		helper = new CalendarHelper(this);
		helper.setActivityTheme();
		super.onCreate(savedInstanceState);

		android.support.v7.app.a_2 actionBar = g();
		if (actionBar != null) {
			actionBar.c();
		}
		// initialize views
		setContentView(R.layout.add_worth_material);
		resources = getResources();
		themeColors = new ThemeColors(this);

		bindViews();
		initLayoutParams();
		setupMode();
		setupListeners();
		applyTheme();
	}

	private void bindViews() {
		rootLayout = (LinearLayout) findViewById(R.id.linearLayoutRoot);
		contentsLayout = (LinearLayout) findViewById(R.id.linearLayoutContents);
		bottomBarLayout = (LinearLayout) findViewById(R.id.linearLayoutBottomBar);
		adsLayout = (LinearLayout) findViewById(R.id.linearLayoutAds);

		contentsEdit = (EditText) findViewById(R.id.editTextContents);
		addButton = (TextView) findViewById(R.id.textViewAdd);
		closeImage = (ImageView) findViewById(R.id.imageViewClose);
		voiceButton = (ImageButton) findViewById(R.id.ImageButtonVoice);
		contentsImage = (ImageView) findViewById(R.id.imageViewContents);
	}

	private void initLayoutParams() {
	}

	private void setupMode() {
		// Any value other than "add" is treated as editing; the extra must be present, because
		// equals is called on it.
		if (requestIntent.getStringExtra("addOrModify").equals("add")) {
			setupAddMode();
		} else {
			setupEditMode();
		}
		// Read after the edit branch has filled in the stored text, so an unchanged loaded entry
		// counts as no change.
		originalText = contentsEdit.getText().toString();
		// IME_FLAG_NO_FULLSCREEN keeps the input method from taking over the whole screen, for
		// example in landscape.
		contentsEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
	}

	private void setupListeners() {
		addButton.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		voiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved now because the recognizer runs in another activity, and the caret must
				// still be known when its result comes back.
				cursorPosition = contentsEdit.getSelectionStart();
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				PackageManager pm = getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
				// Launches only when some activity can handle speech recognition; otherwise
				// startActivityForResult would have no target, so a toast is shown instead.
				if (activities.size() != 0) {
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_value_contents));
					// Request code 0 is the value onActivityResult checks for.
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(AddWorthMaterial.this, "Recognizer not present", Toast.LENGTH_SHORT).show();
				}
			}
		});

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 레이아웃의 크기가 완전히 정해져서 배치가 완료된 시점에 다시 광고 레이아웃 조정.
				if (lastWidth != rootLayout.getWidth()) {
					lastWidth = rootLayout.getWidth();
					// Ads loaded for the previous width are removed, so they don't stay alongside
					// the load for the new width.
					adsLayout.removeAllViews();
					AdLoader adLoader = new AdLoader();
					adLoader.loadAd(AddWorthMaterial.this, adsLayout, lastWidth);
				}
			}

		});
	}

	private void applyTheme() {
		// Defaults to 1 when unset. Theme 2 tints the content area from ThemeColors; every other
		// value switches the mic icon, bottom bar and text to the dark resources.
		int widgetTheme = getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1);

		switch (widgetTheme) {
		case 2:
			contentsLayout.setBackgroundResource(themeColors.contentsBackground);
			adsLayout.setBackgroundResource(themeColors.contentsBackground);
			contentsImage.setColorFilter(themeColors.iconTint, android.graphics.PorterDuff.Mode.MULTIPLY);
			break;
		default:
			voiceButton.setImageResource(R.drawable.mic_dark);
			bottomBarLayout.setBackgroundColor(getResources().getColor(R.color.primary_dark));
			contentsEdit.setTextColor(getResources().getColor(R.color.normalText_dark));
			break;
		}

		rootLayout.setBackgroundColor(themeColors.backgroundColor);
		// Index 2 of getCompoundDrawables is the right-hand drawable, tinted white; the layout
		// must give the Add text one, or that slot is null.
		addButton.getCompoundDrawables()[2].setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
	}

	private void setupAddMode() {
		addButton.setText(resources.getString(R.string.add_value));
		// Keyboard mode 1 opens the soft keyboard when the screen appears; any other value keeps
		// it hidden.
		if (getKeyboardMode() == 1) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	private void setupEditMode() {
		addButton.setText(resources.getString(R.string.edit_value));

		WorthDatabase helper = WorthDatabase.getInstance(this);
		// worthId defaults to 0 when the extra is missing.
		Cursor cursor = helper.getWorth(requestIntent.getIntExtra("worthId", 0));

		// If no row matches, the field keeps its inflated text.
		if (cursor.getCount() > 0) {
			contentsEdit.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
		}
		cursor.close();
		// Puts the caret after the loaded text so that typing appends to it.
		contentsEdit.setSelection(contentsEdit.getText().toString().length());

		if (getKeyboardMode() == 1) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	private void confirmExit() {
		// Without edits the screen closes directly, with no prompt.
		if (hasChanges()) {
			a_2 dialog = new a_2(themeColors.dialogStyle) {
				@Override
				public void a(c dialog) {
					saveValue();
					closeWithResult();
					super.a(dialog);
				};

				@Override
				public void b(c dialog) {
					closeWithResult();
					super.b(dialog);
				};

				@Override
				protected void a(b_2 which) {
				}
			};
			dialog.d(resources.getString(R.string.confirm_save)).b(resources.getString(R.string.yes)).c(resources.getString(R.string.no));
			c.a(dialog).show(e(), null);
		} else {
			closeWithResult();
		}
	}

	private boolean hasChanges() {
		if (originalText.equals(contentsEdit.getText().toString())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * In add mode the screen stays open for further entries; in edit mode it updates the entry and
	 * finishes.
	 */
	private void saveValue() {
		WorthDatabase helper;
		Calendar calendar;
		CalendarHelper calendarHelper;
		String todayDate;
		if (requestIntent.getStringExtra("addOrModify").equals("add")) {
			calendarHelper = new CalendarHelper(this);
			calendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1; a March day yields 2 + 1 = 3.
			todayDate = calendarHelper.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
			helper = WorthDatabase.getInstance(this);
			helper.addWorth(contentsEdit.getText().toString(), todayDate);

			// Records that something was stored, so that closeWithResult keeps RESULT_OK instead
			// of cancelling.
			valueAdded = true;
			setResult(Activity.RESULT_OK, requestIntent);
			Toast.makeText(this, resources.getString(R.string.value_has_been_added), Toast.LENGTH_SHORT).show();

		} else {
			calendarHelper = new CalendarHelper(this);
			calendar = Calendar.getInstance();
			todayDate = calendarHelper.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
			helper = WorthDatabase.getInstance(this);
			// Updates the row named by worthId and stamps it with today's date, replacing its
			// earlier one.
			helper.updateWorth(requestIntent.getIntExtra("worthId", 0), this.contentsEdit.getText().toString(), todayDate);

			finished = true;
			setResult(Activity.RESULT_OK, requestIntent);
			Toast.makeText(this, resources.getString(R.string.values_editing_has_been_completed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeWithResult() {
		// RESULT_CANCELED is set only if no entry was added during this visit; adding two entries
		// and then closing still returns RESULT_OK.
		finished = true;
		if (!valueAdded) {
			setResult(Activity.RESULT_CANCELED, requestIntent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the top recognition result is used. Text "abcd" with the caret saved at 2 and
		// result "xy" gives "abxycd", and the caret moves to 2 + 2 = 4.
		if (resultCode == RESULT_OK && requestCode == 0) {
			contentsEdit.setText(contentsEdit.getText().toString().substring(0, cursorPosition)
					+ data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toString()
					+ contentsEdit.getText().toString().substring(cursorPosition));
			contentsEdit.setSelection(cursorPosition + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toString().length());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewAdd:
			saveValue();
			// After an add the field is cleared for the next entry; in edit mode saveValue has
			// already finished the activity.
			if (requestIntent.getStringExtra("addOrModify").equals("add")) {
				contentsEdit.setText("");
			}
			break;
		case R.id.imageViewClose:
			confirmExit();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The widget refresh and drawable unbinding happen only when the screen was launched from
		// the app widget.
		if (requestIntent.getBooleanExtra("fromAppWidget", false)) {
			RefreshFlags.refresh(this);
			ViewUtils.unbindDrawables(getWindow().getDecorView());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = false;
		// Back goes through the save prompt instead of closing right away; other keys return
		// false.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			ok = true;
		}
		return ok;
	}
}
