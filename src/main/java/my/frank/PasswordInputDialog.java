/*
 * Guards entry with a password dialog that finishes with RESULT_OK on a match and RESULT_CANCELED
 * on Quit. The password comes from the row that SettingsStore.queryPassword returns. After a wrong
 * password, a button to the question-and-answer screen appears if a question is stored. That
 * screen is started with request code 0, and its RESULT_OK is passed on as this dialog's own
 * success in onActivityResult. The OK button and the keyboard Go action both run checkPassword.
 */
package my.Frank;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import my.data.SettingsStore;

public class PasswordInputDialog extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
    EditText passwordAnswerInput;
    TextView passwordAnswerLabel;
    EditText passwordInput;
    TextView passwordQuestionContent;
    TextView passwordQuestionLabel;
    Button okButton;
    Button goQnaButton;
    Button quitButton;
    Resources resources;
    TextView title;
    View splitView;

    private void findViews()
    {
        this.title = ((TextView)findViewById(R.id.TextViewTitle));
        this.passwordQuestionLabel = ((TextView)findViewById(R.id.textViewPasswordQuestion));
        this.passwordQuestionContent = ((TextView)findViewById(R.id.textViewPasswordQuestionContent));
        this.passwordAnswerLabel = ((TextView)findViewById(R.id.textViewPasswordAnswer));
        this.passwordInput = ((EditText)findViewById(R.id.EditTextInputPassword));
        this.passwordAnswerInput = ((EditText)findViewById(R.id.editTextPasswordAnswer));
        this.splitView = findViewById(R.id.viewSplit);
        this.goQnaButton = ((Button)findViewById(R.id.buttonGoQnA));
        this.okButton = ((Button)findViewById(R.id.buttonOk));
        this.quitButton = ((Button)findViewById(R.id.buttonQuit));
    }

    private void setupInput()
    {
        this.passwordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        // 129 is TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (128), so typed characters are
        // masked. IME_ACTION_GO is the action onEditorAction waits for.
        this.passwordInput.setInputType(129);
    }

    private void setTexts()
    {
        this.title.setText(this.resources.getString(R.string.input_password));

        this.passwordQuestionLabel.setText(this.resources.getString(R.string.password_question));

        this.passwordAnswerLabel.setText(this.resources.getString(R.string.password_answer));

        this.goQnaButton.setText(this.resources.getString(R.string.pass_by_password_qna));

        this.okButton.setText(this.resources.getString(R.string.ok));

        this.quitButton.setText(this.resources.getString(R.string.quit));
    }

    private void bindListeners()
    {
        this.goQnaButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.quitButton.setOnClickListener(this);
        this.passwordInput.setOnEditorActionListener(this);
    }

    /**
     * Returns true when the dialog stays open and the key event is consumed: empty input, wrong
     * password, or wrong answer. It returns false when no row exists or after a success that
     * already called finish.
     */
    private boolean checkPassword()
    {
        if (!this.passwordInput.getText().toString().equals(""))
        {
            Cursor localCursor = SettingsStore.getInstance(this).queryPassword();

            if (localCursor.getCount() > 0)
            {
                if (localCursor.getString(localCursor.getColumnIndexOrThrow("password")).equals(this.passwordInput.getText().toString()))
                {
                    setResult(-1);
                    finish();
                }
                else
                {
                    // 0 is View.VISIBLE. While the question label is not visible, a mismatch is
                    // treated as a wrong password. When the label is visible, the typed answer is
                    // compared with the stored answer instead.
                    if (this.passwordQuestionLabel.getVisibility() != 0)
                    {
                        Toast.makeText(this, this.resources.getString(R.string.wrong_password), 0).show();

                        // offer the question/answer route only if a question was set
                        if ((this.passwordQuestionLabel.getVisibility() == 8) && (localCursor.getString(localCursor.getColumnIndexOrThrow("passwordQuestion")) != null) && (!localCursor.getString(localCursor.getColumnIndexOrThrow("passwordQuestion")).equals("")))
                            this.goQnaButton.setVisibility(0);

                        localCursor.close();
                        return true;
                    }

                    if (!this.passwordAnswerInput.getText().toString().equals(localCursor.getString(localCursor.getColumnIndexOrThrow("passwordAnswer"))))
                    {
                        Toast.makeText(this, this.resources.getString(R.string.wrong_password_answer), 0).show();

                        localCursor.close();
                        return true;
                    }

                    setResult(-1);
                    finish();
                }
            }

            // The success path falls through to here, so the cursor is closed on success as well.
            localCursor.close();
            return false;
        }
        Toast.makeText(this, this.resources.getString(R.string.password_did_not_input), 0).show();
        return true;
    }

    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);

        // -1 is RESULT_OK and request 0 is the InputPasswordQnA launch in onClick. Passing the
        // answer check finishes this dialog as a success too.
        if (paramInt2 == -1)
            switch (paramInt1)
            {
                case 0:
                    setResult(-1);
                    finish();
                    break;
            }
    }

    @Override
    public void onClick(View paramView)
    {
        switch (paramView.getId())
        {
            case R.id.buttonOk:
                checkPassword();
                break;
            case R.id.buttonGoQnA:
                // Request code 0 must match case 0 in onActivityResult for the answer screen's
                // success to count.
                startActivityForResult(new Intent(this, InputPasswordQnA.class), 0);
                break;
            case R.id.buttonQuit:
                // 0 is RESULT_CANCELED, so the caller can tell quitting apart from a correct
                // password.
                setResult(0);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // 1 is FEATURE_NO_TITLE, requested before setContentView as the framework requires.
        requestWindowFeature(1);
        setContentView(R.layout.password_input);
        this.resources = getResources();
        findViews();
        setTexts();
        setupInput();
        bindListeners();
        // setFinishOnTouchOutside exists from API 11 on, hence the check. Turning it off keeps a
        // touch outside the window from closing the dialog without a result.
        if (Build.VERSION.SDK_INT > 10)
            setFinishOnTouchOutside(false);
    }

    @Override
    public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
    {
        switch (paramTextView.getId())
        {
            default:
                return false;
            case R.id.EditTextInputPassword:
                if (paramInt == EditorInfo.IME_ACTION_GO)
                    return checkPassword();
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        // Returns false for every key without calling the superclass implementation.
        if ((paramKeyEvent.getAction() == 0) && (paramInt == 4));

        return false;
    }
}
