/*
 * Activity for adding or editing an objective with an optional priority rank, chosen by the caller
 * intent's "addOrModify" extra. onCreate picks the light or dark theme and layout from the
 * "widgetTheme" preference, binds views, fills the rank spinner with an empty entry followed by
 * "A" to "E", and in "modify" mode loads the text and rank for "purposeId" from MemoStore. Adding
 * stores the text, selected rank and today's date, then resets the form for another entry;
 * modifying clears and updates the stored objective and finishes. Recognized speech returns
 * through onActivityResult and is spliced in at mCursorPosition.
 */
package my.Frank;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import my.Frank.util.TimeTextFormatter;
import my.db.MemoStore;

public class AddPurpose extends BaseActivity implements View.OnClickListener {


    Resources resources;
    Spinner rankSpinner;
    Button addButton, closeButton;
    ImageButton voiceButton;
    TimeTextFormatter dbPresenter;

    TextView titleText, contentLabel,rankLabel,addTextView,closeTextView;
    EditText contentEdit;
    /**
     * Index in contentEdit where recognized speech is inserted; while it stays 0 the speech lands
     * at the start of the text.
     */
    int mCursorPosition = 0;
    int mStart = 0;

    // Ranks "A".."E" map to spinner positions 1..5
    private void setRank(final String rank) {
        // An empty rank leaves the spinner on its current entry.
        if (!rank.equals("")) {
            // Only the first byte counts: "B" is byte 66, giving position 66 - 64 = 2, which
            // matches the spinner order built in onCreate.
            rankSpinner
                    .setSelection((int) rank.getBytes()[0] - 64);
        }
    }

    private void bindViews() {
        titleText=(TextView) findViewById(R.id.TextViewAddPurposeTitle);
        contentLabel=(TextView) findViewById(R.id.TextViewAddPurposeContents);
        rankLabel=(TextView) findViewById(R.id.TextViewAddPurposeRank);
        addTextView=(TextView) findViewById(R.id.textViewAdd);
        closeTextView=(TextView) findViewById(R.id.textViewClose);
        contentEdit=(EditText) findViewById(R.id.EditTextAddPurposeContents);
        rankSpinner=(Spinner) findViewById(R.id.SpinnerAddPurposeRank);
        addButton = (Button) findViewById(R.id.ButtonAddPurposeAdd);
        closeButton = (Button) findViewById(R.id.ButtonAddPurposeClose);
        voiceButton = (ImageButton) findViewById(R.id.ImageButtonVoice);
    }

    private void setLabelsWithPriority() {
        SharedPreferences generalPref = getSharedPreferences("preference",
                MODE_PRIVATE);
        int widgetTheme = generalPref.getInt("widgetTheme", 1);
        contentLabel.setText(resources.getString(R.string.contents)
                + ":");
        // The suffix comes from TimeTextFormatter and depends on the theme number read just above.
        rankLabel
                .setText(resources.getString(R.string.priority)
                        + dbPresenter.labelSuffix(widgetTheme));
        // This close text is overwritten by setAddLabels or setEditLabels, which onCreate calls
        // afterwards.
        closeButton.setText(resources.getString(R.string.close));
    }

    private void applyWidgetTheme() {
        SharedPreferences generalPref = getSharedPreferences("preference",
                MODE_PRIVATE);
        int widgetTheme = generalPref.getInt("widgetTheme", 1);
        switch (widgetTheme) {
            case 0:
            case 1:
                addTextView.setBackgroundResource(R.drawable.selectable_text_view);
                closeTextView.setBackgroundResource(R.drawable.selectable_text_view);
                break;
            case 2:
                // Only the light theme also recolors the rank label.
                rankLabel.setTextColor(Color.parseColor("#5c5c5c"));
                addTextView.setBackgroundResource(R.drawable.selectable_text_view_light);
                closeTextView.setBackgroundResource(R.drawable.selectable_text_view_light);
                break;
        }
    }

    private void setClickListeners() {
        addTextView.setOnClickListener(this);
        closeTextView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void setAddLabels() {
        titleText.setText(resources.getString(R.string.add_objective));
        addTextView.setText(resources.getString(R.string.add));
        closeTextView.setText(resources.getString(R.string.close));
        addButton.setText(resources.getString(R.string.add));
        closeButton.setText(resources.getString(R.string.close));
    }

    private void setEditLabels() {
        titleText.setText(resources.getString(R.string.edit_objective));
        addTextView.setText(resources.getString(R.string.edit));
        closeTextView.setText(resources.getString(R.string.cancel));
        addButton.setText(resources.getString(R.string.edit));
        closeButton.setText(resources.getString(R.string.cancel));
        // A missing "purposeId" extra falls back to id 0.
        Cursor cursor = MemoStore.getInstance(this).getPurpose(callerIntent.getIntExtra("purposeId", 0));

        if (cursor.getCount() > 0) {
            contentEdit.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
            // setRank needs the spinner adapter, which onCreate sets before calling this method.
            setRank(cursor.getString(
                    cursor.getColumnIndexOrThrow("rank")));
        }
        cursor.close();
        // Puts the caret after the loaded text; when no row matched, the caret sits at 0 in an
        // empty field.
        contentEdit.setSelection(contentEdit.getText().toString().length());
    }

    // Inserts the recognized speech at the stored cursor position
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Only the first result is used, and mCursorPosition must not exceed the text length
            // or substring throws. Example: "call mom", position 5, result "my " gives "call " +
            // "my " + "mom".
            contentEdit.setText(contentEdit.getText().toString().substring(0, mCursorPosition)
                    + data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0).toString() +contentEdit.getText().toString().substring(mCursorPosition));
            // Caret ends right after the inserted words, at 5 + 3 = 8 in the example above.
            contentEdit.setSelection(mCursorPosition + data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0).toString().length());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewAdd:
            case R.id.ButtonAddPurposeAdd:
                // The extra must be present, since equals is called on it.
                if (callerIntent.getStringExtra("addOrModify")
                        .equals("add")) {
                    TimeTextFormatter dbPresenter = new TimeTextFormatter(this);
                    Calendar calendar = Calendar.getInstance();
                    // Objectives are stamped with the date only, with no time of day.
                    String tempTime = dbPresenter.formatDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH));

                    // The selected item is either the empty string or one of "A" to "E".
                    MemoStore.getInstance(this).addPurpose(
                            contentEdit.getText().toString(), rankSpinner
                                    .getSelectedItem().toString(), tempTime,
                            false);
                    itemAdded = true;
                    setResult(RESULT_OK, callerIntent);
                    Toast.makeText(AddPurpose.this,
                            resources.getString(R.string.objective_has_been_added),
                            Toast.LENGTH_SHORT).show();
                    contentEdit.setText("");
                    // Position 0 is the empty rank, so the next entry starts without a priority.
                    rankSpinner.setSelection(0);
                } else if (callerIntent.getStringExtra("addOrModify").equals(
                        "modify")) {
                    MemoStore.getInstance(this).clearPurpose(
                            callerIntent.getIntExtra("purposeId", 0));
                    // The edit passes no date, so only the text and rank are updated.
                    MemoStore.getInstance(this).updatePurpose(
                            callerIntent.getIntExtra(
                                    "purposeId", 0), contentEdit
                                    .getText().toString(), rankSpinner
                                    .getSelectedItem().toString());
                    closeRequested = true;
                    setResult(RESULT_OK, callerIntent);
                    Toast.makeText(AddPurpose.this,
                            resources.getString(R.string.objective_editing_has_been_completed),
                            Toast.LENGTH_SHORT).show();
                    ((TimeTextFormatter) this.dbPresenter).hideKeyboard(
                            this, getCurrentFocus().getApplicationWindowToken());
                    finish();
                }
                break;
            case R.id.textViewClose:
            case R.id.ButtonAddPurposeClose:
                closeRequested = true;
                // If an objective was added earlier in this session, the caller still receives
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
            setContentView(R.layout.addpurpose_ics);

        } else {
            setTheme(android.R.style.Theme_Black);
            setContentView(R.layout.addpurpose);
        }

        resources=getResources();
        dbPresenter=new TimeTextFormatter(this);
        bindViews();
        setLabelsWithPriority();
        applyWidgetTheme();
        setClickListeners();

        // Empty entry followed by ranks "A".."E"
        String[] rank = new String[6];
        rank[0] = "";
        for (int i = 1; i < 6; i++) {
            // 64 + i yields character codes 65 to 69, so i = 1 gives "A" and i = 5 gives "E", the
            // inverse of setRank.
            rank[i] = String.format("%c", 64 + i);
        }
        final PrioritySpinnerAdapter adapterSpinner = new PrioritySpinnerAdapter(
                this,
                android.R.layout.simple_spinner_item,
                rank);
        adapterSpinner
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rankSpinner.setAdapter(adapterSpinner);
        voiceButton.setOnClickListener(new VoiceInputListener3(this));

        // If the extra is neither "add" nor "modify", no title or action labels are set and
        // nothing is loaded.
        if (callerIntent.getStringExtra("addOrModify")
                .equals("add")) {
            setAddLabels();
        } else if (callerIntent.getStringExtra("addOrModify")
                .equals("modify")) {
            setEditLabels();
        }

    }

}
