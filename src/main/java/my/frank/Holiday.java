/*
 * Lets the user pick a country or religious calendar, maps the choice to a language code and a
 * country key, and offers to import or delete that calendar's holidays. onCreate binds the views,
 * sets the localized labels, fills the country spinner and only then attaches the listeners. Each
 * country selection rewrites the language and countryCode fields and calls updateAcquireButton,
 * which queries HolidayDatabase for that key. The acquire button's label doubles as state: onClick
 * compares it with the import and delete strings to choose a confirmation dialog. The confirmed
 * action goes to ImportClickListener or DeleteClickListener, each given this activity.
 */
package my.Frank;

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
import my.Frank.calendar.CalendarRefresher;
import my.data.HolidayDatabase;

/**
 * <code>Holiday</code> import holidays from Google Calendar
 */
public class Holiday extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	Spinner countrySpinner;
	Spinner languageSpinner;
	TextView titleView;
	TextView countryLabel;
	TextView languageLabel;
	Button acquireOrDeleteButton;
	Button closeButton;

	/**
	 * Language code paired with countryCode; it starts as "en", but every position handled in
	 * onItemSelected overwrites it.
	 */
	String language = "en";
	/**
	 * Key passed to HolidayDatabase.getHolidays; it stays null until onItemSelected first assigns
	 * it.
	 */
	String countryCode;
	Resources resources;

	HolidayImporter importer;
	CalendarRefresher repository;
	ProgressDialog progressDialog;

	final Handler handler = new HolidayHandler(this);

	/**
	 * Standard Android activity create method
	 * 
	 * @param savedInstanceState
	 *            the last saved state of the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests made
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.holiday);

		// Cached here for the label lookups and spinner setup below and for the later listener
		// callbacks.
		resources = getResources();
		repository = new CalendarRefresher(this);

		// Order matters: setLabels and setupCountrySpinner use the bound views, and the listeners
		// are attached after the adapter and any locale-based preselection are in place.
		bindViews();
		setLabels();
		setupCountrySpinner();
		setListeners();
	}

	/**
	 * Finds and binds the layout views
	 */
	private void bindViews() {
		countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
		languageSpinner = (Spinner) findViewById(R.id.spinnerLanguage);
		titleView = (TextView) findViewById(R.id.TextViewTitle);
		countryLabel = (TextView) findViewById(R.id.textViewCountry);
		languageLabel = (TextView) findViewById(R.id.textViewLanguage);
		acquireOrDeleteButton = (Button) findViewById(R.id.buttonAcquireOrDelete);
		closeButton = (Button) findViewById(R.id.ButtonClose);
	}

	/**
	 * Sets the labels of this activity in the current localization
	 */
	private void setLabels() {
		titleView.setText(resources.getString(R.string.holidays));
		// Limits any marquee scrolling of the title to a single pass.
		titleView.setMarqueeRepeatLimit(1);
		countryLabel.setText(resources.getString(R.string.country) + ":");
		languageLabel.setText(resources.getString(R.string.language) + ":");
		closeButton.setText(resources.getString(R.string.close));
		// This is only the initial label; updateAcquireButton replaces it whenever a country is
		// selected.
		acquireOrDeleteButton.setText(resources
				.getString(R.string.import_holidays));
	}

	/**
	 * Sets up the country spinner
	 */
	private void setupCountrySpinner() {
		// The language widgets stay hidden until onItemSelected picks a country that offers a
		// choice of language.
		languageLabel.setVisibility(View.GONE);
		languageSpinner.setVisibility(View.GONE);
		String[] currencies = resources.getStringArray(R.array.countries);
		StringSpinnerAdapter countryAdapter = new StringSpinnerAdapter(this,
				android.R.layout.simple_spinner_item, currencies);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
		// Preselects by device locale. "ko" or "ko_KR" selects index 1, which onItemSelected maps
		// to ko/south_korea, and "ja" or "ja_JP" selects index 2, which maps to ja/japanese. Any
		// other locale, or a null cachedLocale, keeps index 0, which maps to en/usa.
		if (cachedLocale != null
				&& (cachedLocale.locale.toString().equals("ko") || cachedLocale.locale
						.toString().equals("ko_KR"))) {
			countrySpinner.setSelection(1);
		} else if (cachedLocale != null
				&& (cachedLocale.locale.toString().equals("ja") || cachedLocale.locale
						.toString().equals("ja_JP"))) {
			countrySpinner.setSelection(2);
		}
	}

	/**
	 * Sets up listeners for this activity's interactions with user
	 */
	private void setListeners() {
		countrySpinner.setOnItemSelectedListener(this);
		acquireOrDeleteButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Standard onItemSelected method of <code>Holiday</code>
	 * 
	 * @param parent
	 *            the parent adapter view
	 * @param v
	 *            the selected view
	 * @param pos
	 *            the position of the view
	 * @param id
	 *            the identification number of the selected item
	 */
	@Override
	public void onItemSelected(AdapterView parent, View v, int pos, long id) {
		// Only the country spinner is handled here; the language spinner gets its own listener
		// objects below.
		if (parent.getId() == R.id.spinnerCountry) {
			// These branches match the displayed localized name from R.string, while the switch
			// below matches by position in R.array.countries. The two must stay consistent with
			// each other.
			if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.singapore_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				// Each of these selections installs a new adapter and listener on the language
				// spinner, replacing those set for any previously chosen country.
				String[] languages = new String[] {
						resources.getString(R.string.english_local_name),
						resources
								.getString(R.string.chinese_simplified_local_name) };
				StringSpinnerAdapter langAdapter = new StringSpinnerAdapter(
						this, android.R.layout.simple_spinner_item, languages);
				langAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(langAdapter);
				languageSpinner
						.setOnItemSelectedListener(new SingaporeLanguageListener(
								this));
			} else if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.china_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] languages = new String[] {
						resources
								.getString(R.string.chinese_simplified_local_name),
						resources
								.getString(R.string.chinese_traditional_local_name) };
				StringSpinnerAdapter langAdapter = new StringSpinnerAdapter(
						this, android.R.layout.simple_spinner_item, languages);
				langAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(langAdapter);
				languageSpinner
						.setOnItemSelectedListener(new ChinaLanguageListener(
								this));
			} else if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.canada_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] languages = new String[] {
						resources.getString(R.string.english_local_name),
						resources.getString(R.string.french_local_name) };
				StringSpinnerAdapter langAdapter = new StringSpinnerAdapter(
						this, android.R.layout.simple_spinner_item, languages);
				langAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(langAdapter);
				languageSpinner
						.setOnItemSelectedListener(new CanadaLanguageListener(
								this));
			} else if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.finland_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] languages = new String[] {
						resources.getString(R.string.finnish_local_name),
						resources.getString(R.string.swedish_local_name) };
				StringSpinnerAdapter langAdapter = new StringSpinnerAdapter(
						this, android.R.layout.simple_spinner_item, languages);
				langAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(langAdapter);
				languageSpinner
						.setOnItemSelectedListener(new FinlandLanguageListener(
								this));
			} else if (countrySpinner.getItemAtPosition(pos).toString()
					.equals(resources.getString(R.string.hong_kong_local_name))) {
				languageLabel.setVisibility(View.VISIBLE);
				languageSpinner.setVisibility(View.VISIBLE);
				String[] languages = new String[] {
						resources
								.getString(R.string.chinese_traditional_local_name),
						resources
								.getString(R.string.chinese_simplified_local_name) };
				StringSpinnerAdapter langAdapter = new StringSpinnerAdapter(
						this, android.R.layout.simple_spinner_item, languages);
				langAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				languageSpinner.setAdapter(langAdapter);
				languageSpinner
						.setOnItemSelectedListener(new HongKongLanguageListener(
								this));
			} else {
				// Countries with a single language hide the language widgets again.
				languageLabel.setVisibility(View.GONE);
				languageSpinner.setVisibility(View.GONE);
			}
			// Maps the position to a language code and database key. For the multi-language
			// countries above, the switch still sets a default; for example, position 19 sets "en"
			// and "singapore". A position without a case leaves both fields at their previous
			// values.
			switch (pos) {
			case 0:
				language = "en";
				countryCode = "usa";
				break;
			case 1:
				language = "ko";
				countryCode = "south_korea";
				break;
			case 2:
				language = "ja";
				countryCode = "japanese";
				break;
			case 3:
				language = "fr";
				countryCode = "french";
				break;
			case 4:
				language = "de";
				countryCode = "german";
				break;
			case 5:
				language = "el";
				countryCode = "greek";
				break;
			case 6:
				language = "en";
				countryCode = "sa";
				break;
			case 7:
				language = "nl";
				countryCode = "dutch";
				break;
			case 8:
				language = "no";
				countryCode = "norwegian";
				break;
			case 9:
				language = "en";
				countryCode = "new_zealand";
				break;
			case 10:
				language = "zh_tw";
				countryCode = "taiwan";
				break;
			case 11:
				language = "da";
				countryCode = "danish";
				break;
			case 12:
				language = "ru";
				countryCode = "russian";
				break;
			case 13:
				language = "en";
				countryCode = "malaysia";
				break;
			case 14:
				language = "es";
				countryCode = "mexican";
				break;
			case 15:
				language = "en";
				countryCode = "vietnamese";
				break;
			case 16:
				language = "pt_br";
				countryCode = "brazilian";
				break;
			case 17:
				language = "sv";
				countryCode = "swedish";
				break;
			case 18:
				language = "es";
				countryCode = "spain";
				break;
			case 19:
				language = "en";
				countryCode = "singapore";
				break;
			case 20:
				language = "en_gb";
				countryCode = "irish";
				break;
			case 21:
				language = "en_gb";
				countryCode = "uk";
				break;
			case 22:
				language = "de";
				countryCode = "austrian";
				break;
			case 23:
				language = "it";
				countryCode = "italian";
				break;
			case 24:
				language = "en";
				countryCode = "indian";
				break;
			case 25:
				language = "en";
				countryCode = "indonesian";
				break;
			case 26:
				language = "zh_cn";
				countryCode = "china";
				break;
			case 27:
				language = "en";
				countryCode = "canadian";
				break;
			case 28:
				language = "en";
				countryCode = "thai";
				break;
			case 29:
				language = "pt_pt";
				countryCode = "portuguese";
				break;
			case 30:
				language = "pl";
				countryCode = "polish";
				break;
			case 31:
				language = "fi";
				countryCode = "finnish";
				break;
			case 32:
				language = "en";
				countryCode = "philippines";
				break;
			case 33:
				language = "en";
				countryCode = "australian";
				break;
			case 34:
				language = "zh_tw";
				countryCode = "hong_kong";
				break;
			case 35:
			case 36:
			case 37:
				// The three religious calendars take their language from the first two characters
				// of the device locale. For example, "de_AT" gives "de". Any other prefix than ko,
				// ja, de or fr, or a null cachedLocale, falls back to "en".
				if (cachedLocale != null
						&& cachedLocale.locale.toString().substring(0, 2)
								.equals("ko"))
					language = "ko";
				else if (cachedLocale != null
						&& cachedLocale.locale.toString().substring(0, 2)
								.equals("ja"))
					language = "ja";
				else if (cachedLocale != null
						&& cachedLocale.locale.toString().substring(0, 2)
								.equals("de"))
					language = "de";
				else if (cachedLocale != null
						&& cachedLocale.locale.toString().substring(0, 2)
								.equals("fr"))
					language = "fr";
				else
					language = "en";
				// Position 36 selects jewish, 37 selects islamic, and 35 falls to the default,
				// christian.
				switch (pos) {
				case 36:
					countryCode = "jewish";
					break;
				case 37:
					countryCode = "islamic";
					break;
				default:
					countryCode = "christian";
				}
				break;
			}
			// Refreshes the button for the newly chosen key, so its label reflects what the
			// database holds for the current selection.
			updateAcquireButton();
		}
	}

	/**
	 * Updates the acquire button text and image
	 */
	private void updateAcquireButton() {
		// Only the row count is used here, to choose between the delete state and the import
		// state.
		Cursor holidays = HolidayDatabase.getInstance(this).getHolidays(countryCode);
		if (holidays.getCount() > 0) {
			// Existing rows switch the button to its delete state with the x icon.
			Drawable drawable = getResources().getDrawable(R.drawable.x);
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
			// set to the intrinsic size first or the icon has no area.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			acquireOrDeleteButton.setCompoundDrawables(drawable, null, null,
					null);
			// onClick recognizes the delete state by comparing the button text against this same
			// string.
			acquireOrDeleteButton.setText(resources.getString(R.string.delete));
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.plus_dark_blue);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			acquireOrDeleteButton.setCompoundDrawables(drawable, null, null,
					null);
			acquireOrDeleteButton.setText(resources
					.getString(R.string.import_holidays));
		}
		// The cursor is closed right after counting so the database cursor is released on every
		// selection.
		holidays.close();
	}

	/**
	 * Checks if there is an active Wi-Fi or mobile connection
	 * 
	 * @return true if a Wi-Fi or mobile connection is connected
	 */
	final boolean isNetworkAvailable() {
		// Returns true only when there is an active network that is connected and is of Wi-Fi or
		// mobile type. No active network, or any other type such as Ethernet, gives false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
			return false;
		int type = ni.getType();
		return (type == ConnectivityManager.TYPE_WIFI && ni.isConnected())
				|| (type == ConnectivityManager.TYPE_MOBILE && ni.isConnected());
	}

	/**
	 * Standard Nothing Selected Listener
	 * 
	 * @param parent
	 *            the parent adapter view
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Standard View on Click Listener
	 * 
	 * @param v
	 *            the selected view
	 */
	@Override
	public void onClick(View v) {
		// The button's current label, last set by updateAcquireButton, decides the action. A label
		// matching neither string does nothing.
		if (v.getId() == R.id.buttonAcquireOrDelete) {
			if (acquireOrDeleteButton.getText().toString()
					.equals(resources.getString(R.string.import_holidays))) {
				// Positions before the last three entries count as national. The final three are
				// the religious calendars, which matches cases 35 to 37 of onItemSelected when the
				// list has 38 entries.
				final String title = (countrySpinner.getSelectedItemPosition() < countrySpinner
						.getAdapter().getCount() - 3) ? resources
						.getString(R.string.import_national_holidays)
						: resources.getString(R.string.import_religious_holidays);
				// Nothing is imported until the user confirms. The Yes button hands the work to
				// ImportClickListener, and No only dismisses the dialog.
				new AlertDialog.Builder(this)
						.setTitle(title)
						.setMessage(
								resources
										.getString(R.string.importing_holidays_information_from_google_online_continue))
						.setPositiveButton(resources.getString(R.string.yes),
								new ImportClickListener(this))
						.setNegativeButton(resources.getString(R.string.no),
								null).show();
			} else if (acquireOrDeleteButton.getText().toString()
					.equals(resources.getString(R.string.delete))) {
				String title;
				String message;
				// Uses the same last-three-entries rule as the import branch to word the dialog
				// for national or religious holidays.
				if (countrySpinner.getSelectedItemPosition() < countrySpinner
						.getAdapter().getCount() - 3) {
					title = resources.getString(R.string.delete_national_holidays);
					message = resources.getString(R.string.are_you_sure_you_want_to_delete_national_holidays);
				} else {
					title = resources.getString(R.string.delete_religious_holidays);
					message = resources.getString(R.string.are_you_sure_you_want_to_delete_religious_holidays);
				}
				// Deletion also needs confirmation, and the Yes button passes it to
				// DeleteClickListener.
				new AlertDialog.Builder(this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(resources.getString(R.string.yes),
								new DeleteClickListener(this))
						.setNegativeButton(resources.getString(R.string.no),
								null).show();
			}
		} else if (v.getId() == R.id.ButtonClose) {
			// closing, resultApplied and resultIntent are inherited state. RESULT_CANCELED is
			// reported only if no result was applied earlier, so a result set by another path is
			// kept.
			closing = true;
			if (!resultApplied)
				this.setResult(RESULT_CANCELED, resultIntent);
			finish();
		}
	}
}
