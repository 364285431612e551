/*
 * Screen for choosing a country or religion from a spinner, then importing or deleting its
 * holidays. onCreate binds the views, sets the labels, fills the country spinner, preselects an
 * entry by locale and registers listeners. Each selection maps the spinner position to
 * languageCode and countryCode, then queries DatabaseManager to set the action button to import or
 * delete. The button's text serves as its state: onClick and toggleActionButton compare it with
 * string resources. A click opens a confirmation dialog whose listeners receive this activity, and
 * the close button sets a result and finishes.
 */
package my.holiday;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import my.Frank.R;
import my.Frank.BaseActivity;
import my.Frank.LocalizedArrayAdapter;
import my.Frank.calendar.CalendarHelper;
import my.database.DatabaseManager;

public class Holiday extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	Spinner countrySpinner, languageSpinner;
	TextView titleView, countryLabel, languageLabel;
	/**
	 * countryCode stays null until onItemSelected first runs, and languageCode starts as "en";
	 * onClick reads countryCode with equals.
	 */
	String countryCode, languageCode = "en";
	Resources resources;
	ProgressDialog progressDialog;
	HolidayImporter holidayImporter;
	CalendarHelper holidayStore;
	Button actionButton, closeButton;

	final Handler handler = new ImportHandler(this);

	/**
	 * Must run after setContentView, because findViewById looks up views in the layout that is
	 * set.
	 */
	private void bindViews() {
		countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
		languageSpinner = (Spinner) findViewById(R.id.spinnerLanguage);
		titleView = (TextView) findViewById(R.id.TextViewTitle);
		countryLabel = (TextView) findViewById(R.id.textViewCountry);
		languageLabel = (TextView) findViewById(R.id.textViewLanguage);
		actionButton = (Button) findViewById(R.id.buttonAcquireOrDelete);
		closeButton = (Button) findViewById(R.id.ButtonClose);
	}

	private void setLabels() {
		titleView.setText(resources.getString(R.string.holidays));
		// The title marquee scrolls once rather than repeating.
		titleView.setMarqueeRepeatLimit(1);
		countryLabel
				.setText(resources.getString(R.string.country) + ":");
		languageLabel.setText(resources.getString(R.string.language)
				+ ":");
		closeButton
				.setText(resources.getString(R.string.close));
		actionButton
				.setText(resources.getString(R.string.import_holidays));
	}

	private void setupCountrySpinner() {
		// The language spinner is only shown for countries with several holiday languages
		languageLabel.setVisibility(View.GONE);
		languageSpinner.setVisibility(View.GONE);
		String[] array = resources.getStringArray(R.array.countries);
		LocalizedArrayAdapter adapter = new LocalizedArrayAdapter(this,
				android.R.layout.simple_spinner_item, array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);
		// The first two characters of the locale string pick the preselection: "ko" selects
		// position 1 and "ja" position 2, matching switch cases 1 (south_korea) and 2 (japanese).
		// Any other locale keeps position 0 (usa).
		if (configuration != null && configuration.locale.toString().substring(0, 2).equals("ko")) {
			countrySpinner.setSelection(1);
		} else if (configuration != null && configuration.locale.toString().substring(0, 2).equals("ja")) {
			countrySpinner.setSelection(2);
		}
	}

	private void setListeners() {
		countrySpinner.setOnItemSelectedListener(this);
		actionButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * If any stored holiday rows exist for countryCode, the button offers deletion with the x
	 * icon; otherwise it offers import with the plus icon.
	 */
	private void updateActionButton() {
		DatabaseManager db = DatabaseManager.getInstance(this);
		Cursor cursor = db.queryHolidays(countryCode);
		if (cursor.getCount() > 0) {// Holiday already added. Allow for deletion.
			Drawable d = this.getResources().getDrawable(R.drawable.x);
			// setCompoundDrawables draws using the drawable's bounds, so without setBounds the
			// icon would have zero size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			actionButton.setCompoundDrawables(d, null, null, null);
			actionButton.setText(resources.getString(R.string.delete));
		} else {// Holiday not added. Allow for addition.
			Drawable d = this.getResources().getDrawable(R.drawable.plus_dark_blue);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			actionButton.setCompoundDrawables(d, null, null, null);
			actionButton.setText(resources.getString(R.string.import_holidays));
		}
		// The cursor is only needed for its row count and is closed on both branches.
		cursor.close();
	}

	/**
	 * Only Wi-Fi and mobile connections count, and then only when connected. No active network, or
	 * any other network type, reports false.
	 */
	final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		boolean avail = false;
		if (net == null) {
			avail = false;
		} else {
			switch (net.getType()) {
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_MOBILE:
				avail = net.isConnected();
				break;
			default:
				avail = false;
			}
		}
		return avail;
	}

	/**
	 * Flips the button between delete and import by reading its current text, without querying the
	 * database.
	 */
	final void toggleActionButton() {
		if (actionButton.getText().toString()
				.equals(resources.getString(R.string.delete))) {
			Drawable d = this.getResources().getDrawable(R.drawable.plus_dark_blue);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			actionButton.setText(resources.getString(R.string.import_holidays));
			actionButton.setCompoundDrawables(d, null, null, null);
		} else {
			Drawable d = this.getResources().getDrawable(R.drawable.x);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			actionButton.setText(resources.getString(R.string.delete));
			actionButton.setCompoundDrawables(d, null, null, null);
		}
	}

	// ----Implementation of OnClickListener interface------
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonAcquireOrDelete) {
			// The button text decides the action: the import label opens an import confirmation
			// and the delete label opens a delete confirmation.
			if (actionButton.getText().toString()
					.equals(resources.getString(R.string.import_holidays))) {
				String title = "";
				String message = "";
				// The last three spinner entries count as religious. With 39 entries, for example,
				// count - 3 = 36, so positions 36 to 38 (the religious cases below) get the
				// religious title and positions 0 to 35 the national one.
				if (countrySpinner.getSelectedItemPosition() < countrySpinner
						.getAdapter().getCount() - 3) {// National Holiday
					title = resources.getString(R.string.import_national_holidays);
				} else {
					title = resources.getString(R.string.import_religious_holidays);
				}
				// Mauritius gets a different message from every other country.
				if (countryCode.equals("mauritius")) {
					message = resources.getString(R.string.importing_holidays_infomation_continue);
				} else {
					message = resources.getString(R.string.importing_holidays_information_from_google_online_continue);
				}
				// The negative button has no listener, so "no" only dismisses the dialog.
				new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton
						(resources.getString(R.string.yes), new ImportConfirmListener(this)).setNegativeButton
							(resources.getString(R.string.no), null).show();
			} else if (actionButton.getText().toString()
					.equals(resources.getString(R.string.delete))) {
				String title = "";
				String message = "";
				if (countrySpinner.getSelectedItemPosition() < countrySpinner.getAdapter().getCount() - 3) {// National Holiday
					title = resources.getString(R.string.delete_national_holidays);
					message = resources.getString(R.string.are_you_sure_you_want_to_delete_national_holidays);
				} else {
					title = resources.getString(R.string.delete_religious_holidays);
					message = resources.getString(R.string.are_you_sure_you_want_to_delete_religious_holidays);
				}
				new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton
						(resources.getString(R.string.yes), new DeleteConfirmListener(this)).setNegativeButton
							(resources.getString(R.string.no),	null).show();
			}
		} else if (v.getId() == R.id.ButtonClose) {
			closeRequested = true;
			// A cancelled result is set only if no result has been returned before, so an earlier
			// result is not overwritten.
			if (!resultReturned) {
				setResult(RESULT_CANCELED, resultIntent);
			}
			finish();
		}
	}
	
	// ---Implementation of the OnItemSelectedListener interface---

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and resources must be set before
		// setLabels and setupCountrySpinner, which read from it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ---set the view for this Activity---
		setContentView(R.layout.holiday);
		resources = getResources();
		holidayStore = new CalendarHelper(this);
		bindViews();
		setLabels();
		setupCountrySpinner();
		setListeners();
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos,
			long id) {
		// Only the country spinner is handled here; each multi-language country gives the language
		// spinner its own listener below.
		if (parent.getId() == R.id.spinnerCountry) {
			// Set default LanguageCode for the different spinner country
			// selection
			if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.singapore_local_name))) {
				// Show another spinner for selecting the holiday language.
				// This applies to the other countries below as well
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] admin = new String[] {
						resources.getString(R.string.english_local_name),
						resources.getString(R.string.chinese_simplified_local_name) };
				LocalizedArrayAdapter adapter = new LocalizedArrayAdapter(this,
						android.R.layout.simple_spinner_item, admin);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(adapter);
				languageSpinner
						.setOnItemSelectedListener(new SingaporeLanguageListener(this));
			} else if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.china_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] admin = new String[] {
						resources.getString(R.string.chinese_simplified_local_name),
						resources.getString(R.string.chinese_traditional_local_name) };
				LocalizedArrayAdapter adapter = new LocalizedArrayAdapter(this,
						android.R.layout.simple_spinner_item, admin);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(adapter);
				languageSpinner
						.setOnItemSelectedListener(new ChinaLanguageListener(this));
			} else if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.canada_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] admin = new String[] {
						resources.getString(R.string.english_local_name),
						resources.getString(R.string.french_local_name) };
				LocalizedArrayAdapter adapter = new LocalizedArrayAdapter(this,
						android.R.layout.simple_spinner_item, admin);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(adapter);
				languageSpinner
						.setOnItemSelectedListener(new CanadaLanguageListener(this));
			} else if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.finland_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] admin = new String[] {
						resources.getString(R.string.finnish_local_name),
						resources.getString(R.string.swedish_local_name)};
				LocalizedArrayAdapter adapter = new LocalizedArrayAdapter(this,
						android.R.layout.simple_spinner_item, admin);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(adapter);
				languageSpinner
						.setOnItemSelectedListener(new FinlandLanguageListener(this));
			} else if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.hong_kong_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] admin = new String[] {
						resources.getString(R.string.chinese_traditional_local_name),
						resources.getString(R.string.chinese_simplified_local_name) };
				LocalizedArrayAdapter adapter = new LocalizedArrayAdapter(this,
						android.R.layout.simple_spinner_item, admin);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(adapter);
				languageSpinner
						.setOnItemSelectedListener(new HongKongLanguageListener(this));
			} else {
				languageLabel.setVisibility(View.GONE);
				languageSpinner.setVisibility(View.GONE);
			}
			// Positions must stay in the same order as R.array.countries. For each two-language
			// country, the code set here matches the first entry of its language list. Singapore
			// (19) gets "en" for English, China (26) "zh_cn" for simplified Chinese, Canada (27)
			// "en", Finland (31) "fi", and Hong Kong (34) "zh_tw" for traditional Chinese.
			switch (pos) {
			case 0:
				languageCode = "en";
				countryCode = "usa";
				break;
			case 1:
				languageCode = "ko";
				countryCode = "south_korea";
				break;
			case 2:
				languageCode = "ja";
				countryCode = "japanese";
				break;
			case 3:
				languageCode = "fr";
				countryCode = "french";
				break;
			case 4:
				languageCode = "de";
				countryCode = "german";
				break;
			case 5:
				languageCode = "el";
				countryCode = "greek";
				break;
			case 6:
				languageCode = "en";
				countryCode = "sa";
				break;
			case 7:
				languageCode = "nl";
				countryCode = "dutch";
				break;
			case 8:
				languageCode = "no";
				countryCode = "norwegian";
				break;
			case 9:
				languageCode = "en";
				countryCode = "new_zealand";
				break;
			case 10:
				languageCode = "zh_tw";
				countryCode = "taiwan";
				break;
			case 11:
				languageCode = "da";
				countryCode = "danish";
				break;
			case 12:
				languageCode = "ru";
				countryCode = "russian";
				break;
			case 13:
				languageCode = "en";
				countryCode = "malaysia";
				break;
			case 14:
				languageCode = "es";
				countryCode = "mexican";
				break;
			case 15:
				languageCode = "en";
				countryCode = "vietnamese";
				break;
			case 16:
				languageCode = "pt_br";
				countryCode = "brazilian";
				break;
			case 17:
				languageCode = "sv";
				countryCode = "swedish";
				break;
			case 18:
				languageCode = "es";
				countryCode = "spain";
				break;
			case 19:
				languageCode = "en";
				countryCode = "singapore";
				break;
			case 20:
				languageCode = "en_gb";
				countryCode = "irish";
				break;
			case 21:
				languageCode = "en_gb";
				countryCode = "uk";
				break;
			case 22:
				languageCode = "de";
				countryCode = "austrian";
				break;
			case 23:
				languageCode = "it";
				countryCode = "italian";
				break;
			case 24:
				languageCode = "en";
				countryCode = "indian";
				break;
			case 25:
				languageCode = "en";
				countryCode = "indonesian";
				break;
			case 26:
				languageCode = "zh_cn";
				countryCode = "china";
				break;
			case 27:
				languageCode = "en";
				countryCode = "canadian";
				break;
			case 28:
				languageCode = "en";
				countryCode = "thai";
				break;
			case 29:
				languageCode = "pt_pt";
				countryCode = "portuguese";
				break;
			case 30:
				languageCode = "pl";
				countryCode = "polish";
				break;
			case 31:
				languageCode = "fi";
				countryCode = "finnish";
				break;
			case 32:
				languageCode = "en";
				countryCode = "philippines";
				break;
			case 33:
				languageCode = "en";
				countryCode = "australian";
				break;
			case 34:
				languageCode = "zh_tw";
				countryCode = "hong_kong";
				break;
			case 35:
				// Only countryCode is set here, so languageCode keeps whatever value the previous
				// selection left.
				countryCode = "mauritius";
				break;
			case 36:// Christian
			case 37:// Jewish
			case 38:// Muslim
				// Religious calendars take their language from the first two letters of the
				// locale: "ko", "ja", "de" or "fr" if it matches, otherwise "en". For example, a
				// locale of "de_DE" gives "de".
				if (configuration != null && configuration.locale.toString().substring(0, 2).equals(
						"ko")) {
					languageCode = "ko";
				} else if (configuration != null && configuration.locale.toString().substring(
						0, 2).equals("ja")) {
					languageCode = "ja";
				} else if (configuration != null && configuration.locale.toString().substring(
						0, 2).equals("de")) {
					languageCode = "de";
				} else if (configuration != null && configuration.locale.toString().substring(
						0, 2).equals("fr")) {
					languageCode = "fr";
				} else {
					languageCode = "en";
				}
				switch (pos) {
				case 36:
					countryCode = "christian";
					break;
				case 37:
					countryCode = "jewish";
					break;
				case 38:
					countryCode = "islamic";
					break;
				}
				break;
			}
			// Runs for every country selection, so the button always reflects whether holidays for
			// the new countryCode are already stored. A position above 38 leaves both codes
			// unchanged.
			updateActionButton();
		}
	}
}
