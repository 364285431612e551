/*
 * Activity for adding or editing a value entry, chosen by the caller intent's "addOrModify" extra.
 * onCreate picks the light or dark theme and layout from the "widgetTheme" preference, binds the
 * views, wires clicks and, in edit mode, loads the text for "worthId" from MemoStore. Adding saves
 * the text with today's date and clears the field for another entry; editing updates the text and
 * date and finishes. Recognized speech returns through onActivityResult with request code 0 and is
 * spliced in at cursorPosition.
 */
package my.Frank;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import my.Frank.util.TimeTextFormatter;
import my.db.MemoStore;

public class AddWorth extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate; the onClick branches build their own local instances under the same
     * name.
     */
    TimeTextFormatter dbPresenter;
    Button addButton;
    ImageButton voiceButton;
    Button closeButton;
    Resources resources;

    TextView titleText;
    TextView contentLabel;
    EditText contentEdit;
    TextView addTextView;
    TextView closeTextView;

    /**
     * Index in contentEdit where recognized speech is inserted; while it stays 0 the speech lands
     * at the start of the text.
     */
    int cursorPosition = 0;

    private void bindViews() {
        addTextView = (TextView) findViewById(R.id.textViewAdd);
        closeTextView = (TextView) findViewById(R.id.textViewClose);
        titleText = (TextView) findViewById(R.id.TextViewAddWorthTitle);
        contentLabel = (TextView) findViewById(R.id.TextViewAddWorthContent);
        contentEdit = (EditText) findViewById(R.id.EditTextAddWorthContent);
        addButton = (Button) findViewById(R.id.ButtonAddWorthAdd);
        closeButton = (Button) findViewById(R.id.ButtonAddWorthClose);
        voiceButton = (ImageButton) findViewById(R.id.ImageButtonVoice);
    }

    private void setContentLabel() {
        contentLabel.setText(resources.getString(R.string.contents) + ":");
    }

    private void setClickListeners() {
        addTextView.setOnClickListener(this);
        closeTextView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void applyWidgetTheme() {
        SharedPreferences generalPref = getSharedPreferences("preference",
                MODE_PRIVATE);
        // An unset preference counts as theme 1, so 0 and 1 share the dark backgrounds; values
        // other than 0, 1 and 2 leave the layout's own backgrounds.
        int widgetTheme = generalPref.getInt("widgetTheme", 1);
        switch (widgetTheme) {
            case 0:
            case 1:
                addTextView.setBackgroundResource(R.drawable.selectable_text_view);
                closeTextView.setBackgroundResource(R.drawable.selectable_text_view);
                break;
            case 2:
                addTextView.setBackgroundResource(R.drawable.selectable_text_view_light);
                closeTextView.setBackgroundResource(R.drawable.selectable_text_view_light);
                break;
        }
    }

    private void setAddLabels() {
        titleText.setText(resources.getString(R.string.add_value));
        addTextView.setText(resources.getString(R.string.add));
        closeTextView.setText(resources.getString(R.string.close));
        addButton.setText(resources.getString(R.string.add));
        closeButton.setText(resources.getString(R.string.close));
    }

    private void setEditLabels() {
        titleText.setText(resources.getString(R.string.edit_value));
        addTextView.setText(resources.getString(R.string.edit));
        closeTextView.setText(resources.getString(R.string.cancel));
        addButton.setText(resources.getString(R.string.edit));
        closeButton.setText(resources.getString(R.string.cancel));

        // A missing "worthId" extra falls back to id 0.
        Cursor cursor = MemoStore.getInstance(this).getWorth(
                (callerIntent.getIntExtra("worthId", 0)));

        if (cursor.getCount() > 0) {
            contentEdit.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("text")));
        }
        cursor.close();
        // Puts the caret after the loaded text; with no matching row the field is empty and the
        // caret sits at 0.
        contentEdit.setSelection(contentEdit.getText().toString().length());
    }

    // Inserts the recognized speech at the stored cursor position
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK
                && requestCode == 0) {
            // Only the first recognition result is used, and cursorPosition must not exceed the
            // text length or substring throws. Example: "be kind", position 3, result "very "
            // gives "be " + "very " + "kind".
            contentEdit.setText(contentEdit.getText().toString()
                    .substring(0, cursorPosition)
                    + data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0).toString()
                    + contentEdit.getText().toString()
                    .substring(cursorPosition));
            // Caret ends right after the inserted words, at 3 + 5 = 8 in the example above.
            contentEdit.setSelection(cursorPosition
                    + data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0).toString()
                    .length());
        }

        // The superclass still sees every result, including other request codes and cancelled
        // ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewAdd:
            case R.id.ButtonAddWorthAdd:
                // The extra must be present, since equals is called on it; any value other than
                // "add" takes the edit branch.
                if (callerIntent.getStringExtra("addOrModify")
                        .equals("add")) {
                    TimeTextFormatter dbPresenter = (TimeTextFormatter) new TimeTextFormatter(this);
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, hence the + 1; values are stamped with the
                    // date only, no time of day.
                    String lastTime = dbPresenter.formatDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH));
                    MemoStore.getInstance(this).addWorth(
                            contentEdit.getText().toString(),lastTime);
                    // Once set, the close action below leaves this RESULT_OK in place instead of
                    // reporting a cancel.
                    itemAdded = true;
                    setResult(RESULT_OK, callerIntent);
                    Toast.makeText(AddWorth.this,
                            resources.getString(R.string.value_has_been_added),
                            Toast.LENGTH_SHORT).show();
                    // Clearing the field keeps the activity open so more values can be added in
                    // the same session.
                    contentEdit.setText("");
                } else {
                    TimeTextFormatter dbPresenter = (TimeTextFormatter) new TimeTextFormatter(this);
                    Calendar calendar = Calendar.getInstance();
                    String lastTime = dbPresenter.formatDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH));
                    // Editing also refreshes the stored date to today.
                    MemoStore.getInstance(this)
                            .updateWorth(callerIntent.getIntExtra("worthId", 0),
                                    contentEdit.getText().toString(), lastTime);
                    closeRequested = true;
                    setResult(RESULT_OK, callerIntent);
                    Toast.makeText(AddWorth.this,
                            resources.getString(R.string.values_editing_has_been_completed),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case R.id.textViewClose:
            case R.id.ButtonAddWorthClose:
                closeRequested = true;
                // If a value was added earlier in this session, the caller still receives
                // RESULT_OK.
                if (!itemAdded) {
                    setResult(RESULT_CANCELED, callerIntent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature request and setTheme must both run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SharedPreferences generalPref = getSharedPreferences("preference",
                MODE_PRIVATE);
        int widgetTheme = generalPref.getInt("widgetTheme", 1);
        if (widgetTheme == 2) {
            setTheme(android.R.style.Theme_Holo_Light);
            setContentView(R.layout.addworth_ics);
        } else {
            setTheme(android.R.style.Theme_Black);
            setContentView(R.layout.addworth);
        }

        // resources must be assigned before setContentLabel and the label helpers, which read
        // strings through it.
        resources = getResources();
        dbPresenter = new TimeTextFormatter(this);
        bindViews();
        setContentLabel();
        setClickListeners();
        applyWidgetTheme();

        voiceButton.setOnClickListener(new VoiceInputListener(this));



        // The same extra is checked again in onClick, so the labels shown match the action the add
        // button performs.
        if (callerIntent.getStringExtra("addOrModify").equals("add")) {
            setAddLabels();
        } else {
            setEditLabels();
        }

    }

}
