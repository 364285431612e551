/*
 * Activity for adding or editing a memo, chosen by the caller intent's "addOrModify" extra.
 * onCreate reads the "widgetTheme" preference to pick a light or dark theme and layout, then binds
 * views, sets labels and click listeners, and in edit mode loads the memo text for "memoId" from
 * MemoStore. The add action stores a new memo stamped with the current date and time and clears
 * the field for another entry, while the edit action updates the memo and finishes. Voice results
 * come back through onActivityResult with request code 0 and are spliced into the text at
 * mCursorPosition.
 */
package my.Frank;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import my.Frank.util.ScheduleChangeFlags;
import my.Frank.util.TimeTextFormatter;
import my.db.MemoStore;

public class AddMemo extends BaseActivity implements View.OnClickListener {

    Resources resources;
    /**
     * Index in contentEdit where recognized speech is inserted; while it stays 0 the speech lands
     * at the start of the text.
     */
    int mCursorPosition = 0;

    Button addButton;
    ImageButton voiceButton;
    Button closeButton;
    TextView contentLabel;

    TextView titleText;
    TextView addTextView;
    TextView closeTextView;
    EditText contentEdit;

    /**
     * Created in onCreate; the add and edit branches of onClick build their own local instances
     * under the same name.
     */
    TimeTextFormatter dbPresenter;

    private void setAddLabels() {
        addButton.setText(resources.getString(R.string.add));
        closeButton.setText(resources.getString(R.string.close));

        titleText.setText(resources.getString(R.string.add_memo));
        addTextView.setText(resources.getString(R.string.add));
        closeTextView.setText(resources.getString(R.string.close));

    }

    private void setEditLabels() {
        addButton.setText(resources.getString(R.string.edit));
        closeButton.setText(resources.getString(R.string.cancel));

        titleText.setText(resources.getString(R.string.edit_memo));
        addTextView.setText(resources.getString(R.string.edit));
        closeTextView.setText(resources.getString(R.string.cancel));

        // A missing "memoId" extra falls back to id 0.
        Cursor cursor = MemoStore.getInstance(this).getMemo(callerIntent.getIntExtra("memoId", 0));
        if (cursor.getCount() > 0) {
            contentEdit.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("text")));
        }
        cursor.close();
        // Puts the caret after the loaded text; when no row matched, the field is empty and the
        // caret sits at 0.
        contentEdit.setSelection(contentEdit.getText().toString().length());

    }

    private void bindViews() {
        addButton = (Button) findViewById(R.id.ButtonAddMemoAdd);
        closeButton = (Button) findViewById(R.id.ButtonAddMemoClose);
        voiceButton = (ImageButton) findViewById(R.id.ImageButtonVoice);
        contentLabel = (TextView) findViewById(R.id.TextViewAddMemoContent);
        titleText = (TextView) findViewById(R.id.TextViewAddMemoTitle);
        addTextView = (TextView) findViewById(R.id.textViewAdd);
        closeTextView = (TextView) findViewById(R.id.textViewClose);
        contentEdit = (EditText) findViewById(R.id.EditTextAddMemoContent);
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

    // Inserts the recognized speech at the stored cursor position
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 0) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only the first recognition result is used, and mCursorPosition must not exceed the
            // text length or substring throws. Example: text "buy milk", position 4, result "fresh
            // " gives "buy " + "fresh " + "milk" = "buy fresh milk".
            contentEdit.setText(contentEdit.getText().toString().substring(0, mCursorPosition)
                    + data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0).toString() +contentEdit.getText().toString().substring(mCursorPosition));
            // Places the caret right after the inserted words: 4 + 6 = 10 in the example above.
            contentEdit.setSelection(mCursorPosition + data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0).toString().length());
            imm.showSoftInput(contentEdit, 0);
        }
        // The superclass still sees every result, including other request codes and cancelled
        // ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewAdd:
            case R.id.ButtonAddMemoAdd:
                // The extra must be present, since equals is called on it; any value other than
                // "add" takes the edit branch.
                if (callerIntent.getStringExtra("addOrModify").equals(
                        "add")) {
                    TimeTextFormatter dbPresenter = new TimeTextFormatter(
                            this);
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, so March comes back as 2 and is stored as 3.
                    String lastTime = dbPresenter.formatDate(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH));
                    String tempTime = dbPresenter.formatTime(
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE));
                    MemoStore.getInstance(this).addMemo(
                            contentEdit.getText().toString(), lastTime,
                            tempTime, false);
                    // Once set, the close action below leaves this RESULT_OK in place instead of
                    // reporting a cancel.
                    itemAdded = true;

                    ScheduleChangeFlags.dataChanged = true;
                    ScheduleChangeFlags.displayChanged = true;
                    setResult(RESULT_OK, callerIntent);
                    Toast.makeText(AddMemo.this,
                            resources.getString(R.string.memo_has_been_added),
                            Toast.LENGTH_SHORT).show();
                    // Clearing the field keeps the activity open so further memos can be added in
                    // the same session.
                    contentEdit.setText("");
                } else {
                    TimeTextFormatter dbPresenter = new TimeTextFormatter(
                            this);
                    Calendar calendar = Calendar.getInstance();
                    String lastTime = dbPresenter.formatDate(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH));
                    String tempTime = dbPresenter.formatTime(
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE));
                    MemoStore.getInstance(this).updateMemo(
                            callerIntent.getIntExtra(
                                    "memoId",
                                    0),contentEdit.getText().toString(), lastTime,
                            tempTime);
                    closeRequested = true;

                    ScheduleChangeFlags.dataChanged = true;
                    ScheduleChangeFlags.displayChanged = true;
                    setResult(RESULT_OK, callerIntent);
                    Toast.makeText(AddMemo.this,
                            resources.getString(R.string.memo_editing_has_been_completed),
                            Toast.LENGTH_SHORT).show();
                    ((TimeTextFormatter) dbPresenter).hideKeyboard(
                            this, getCurrentFocus().getApplicationWindowToken());
                    finish();
                }
                break;
            case R.id.textViewClose:
            case R.id.ButtonAddMemoClose:
                closeRequested = true;
                // If a memo was added earlier in this session, the caller still receives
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
        // Both the window feature request and setTheme have to happen before setContentView, which
        // is why they come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SharedPreferences generalPref = getSharedPreferences("preference",
                MODE_PRIVATE);
        int widgetTheme = generalPref.getInt("widgetTheme", 1);
        if (widgetTheme == 2) {
            setTheme(android.R.style.Theme_Holo_Light);
            setContentView(R.layout.addmemo_ics);

        } else {
            setTheme(android.R.style.Theme_Black);
            setContentView(R.layout.addmemo);
        }

        // resources must be assigned before any of the label helpers below run, since each reads
        // strings through it.
        resources =getResources();
        dbPresenter =new TimeTextFormatter(this);

        bindViews();
        setContentLabel();

        setClickListeners();
        applyWidgetTheme();
        voiceButton.setOnClickListener(new VoiceInputListener2(this));

        // The same extra is checked again in onClick, so the labels shown and the action taken
        // always agree.
        if (callerIntent.getStringExtra("addOrModify")
                .equals("add")) {
            setAddLabels();
        } else {
            setEditLabels();
        }

    }

}
