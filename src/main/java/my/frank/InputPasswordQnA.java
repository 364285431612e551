/*
 * Asks for the answer to the stored password question and finishes with RESULT_OK when it matches.
 * onCreate builds the screen in order: it caches resources, finds the views, fills the labels,
 * loads the question from SettingsStore and wires the listeners. The OK button and the keyboard's
 * Go action run the same check against the stored answer. Cancel finishes without setting a
 * result.
 */
package my.Frank;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import my.data.SettingsStore;

public class InputPasswordQnA extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
    EditText answerInput;
    TextView answerLabel;
    Button cancelButton;
    Button okButton;
    TextView questionContent;
    TextView questionLabel;
    Resources resources;
    TextView title;

    private void findViews()
    {
        this.title = ((TextView) findViewById(R.id.TextViewTitle));
        this.questionLabel = ((TextView) findViewById(R.id.textViewQuestion));
        this.questionContent = ((TextView) findViewById(R.id.textViewQuestionContent));
        this.answerLabel = ((TextView) findViewById(R.id.textViewAnswer));
        this.answerInput = ((EditText) findViewById(R.id.editTextAnswer));
        this.okButton = ((Button) findViewById(R.id.buttonOk));
        this.cancelButton = ((Button) findViewById(R.id.buttonCancel));
    }

    private void setLabelTexts()
    {
        this.title.setText(this.resources.getString(R.string.password_qna_title));

        this.questionLabel.setText(this.resources.getString(R.string.password_question));

        this.answerLabel.setText(this.resources.getString(R.string.password_answer));

        this.okButton.setText(this.resources.getString(R.string.ok));

        this.cancelButton.setText(this.resources.getString(R.string.cancel));
    }

    private void loadQuestion()
    {
        // The question is read straight from the first row that queryPassword returns. When no row
        // exists, the question view keeps whatever text the layout gives it.
        Cursor localCursor = SettingsStore.getInstance(this).queryPassword();

        if (localCursor.getCount() > 0)
            this.questionContent.setText(localCursor.getString(localCursor.getColumnIndexOrThrow("passwordQuestion")));

        localCursor.close();

        // 2 is EditorInfo.IME_ACTION_GO and 1 is InputType.TYPE_CLASS_TEXT. The Go action is what
        // onEditorAction listens for, so the answer is plain visible text submitted from the
        // keyboard.
        this.answerInput.setImeOptions(2);
        this.answerInput.setInputType(1);
    }

    private void bindListeners()
    {
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.answerInput.setOnEditorActionListener(this);
    }

    /**
     * Backs the keyboard Go action, and its return value is what onEditorAction hands back. It
     * returns true (event consumed) on an empty or wrong answer. It returns false after a match,
     * which finishes the activity, and also when no stored row exists.
     */
    private boolean checkAnswer()
    {
        if (!this.answerInput.getText().toString().equals(""))
        {
            Cursor localCursor = SettingsStore.getInstance(this).queryPassword();

            if (localCursor.getCount() > 0)
            {
                if (!this.answerInput.getText().toString().equals(localCursor.getString(localCursor.getColumnIndexOrThrow("passwordAnswer"))))
                {
                    Toast.makeText(this, this.resources.getString(R.string.wrong_password_answer), 0).show();
                    localCursor.close();
                    return true;
                }
                // -1 is Activity.RESULT_OK, which PasswordInputDialog.onActivityResult waits for
                // under request code 0 before finishing itself.
                setResult(-1);
                finish();
            }

            localCursor.close();

            return false;
        }
        Toast.makeText(this, this.resources.getString(R.string.password_answer_did_not_input), 0).show();
        return true;
    }

    @Override
    public void onClick(View view)
    {
        // The OK case repeats the checks in checkAnswer: empty input gives a toast, a mismatch
        // gives a toast, and a match finishes with RESULT_OK. The cursor is closed on every path
        // that opens one.
        switch (view.getId()) {
            case R.id.buttonOk:
                if (!this.answerInput.getText().toString().equals(""))
                {
                    Cursor localCursor = SettingsStore.getInstance(this).queryPassword();

                    if (localCursor.getCount() > 0)
                    {
                        if (this.answerInput.getText().toString().equals(localCursor.getString(localCursor.getColumnIndexOrThrow("passwordAnswer"))))
                        {
                            setResult(-1);
                            finish();
                        }
                        else
                            Toast.makeText(this, this.resources.getString(R.string.wrong_password_answer), 0).show();
                    }

                    localCursor.close();
                    break;
                }
                Toast.makeText(this, this.resources.getString(R.string.password_answer_did_not_input), 0).show();
                break;
            case R.id.buttonCancel:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, or the
        // framework throws.
        requestWindowFeature(1);
        setContentView(R.layout.input_password_qna_dialog);
        // resources must be set before setLabelTexts and the toasts, since both read strings
        // through it.
        this.resources = getResources();
        findViews();
        setLabelTexts();
        loadQuestion();
        bindListeners();
    }

    @Override
    public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
    {
        // Only the Go action from the answer field runs the check. Any other view or action
        // returns false, so the default handling goes on.
        switch (paramTextView.getId())
        {
            default:
                return false;
            case R.id.editTextAnswer:
                if (paramInt == EditorInfo.IME_ACTION_GO)
                    return checkAnswer();
        }

        return false;
    }
}
