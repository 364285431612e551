/*
 * Shows a dialog for choosing how the app locks at login: not at all, by password, or, on Android
 * 11 and later, by biometrics or device credential. For a password it also takes an optional
 * recovery question and answer. onCreateDialog builds the AlertDialog, fills the two dropdowns,
 * attaches text watchers and loads saved values from the private "preference" SharedPreferences
 * file. When the dialog is shown, configureDialog replaces the OK handler so that it validates,
 * saves, updates the parent MyPreferenceFragment summary and dismisses. selectedMethod holds the
 * last accepted choice, which MethodSelectWatcher and enrollLauncher either update or restore
 * through selectMethod.
 */
package passwordlock

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED
import androidx.biometric.BiometricManager.BIOMETRIC_STATUS_UNKNOWN
import androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import my.Frank.R
import my.frank.preference.view.MyPreferenceFragment
import app.binding.SetPasswordV2Binding

/**
 * ログインパスワード設定のダイアログフラグメント
 *
 */
class PasswordSettingsFragment : DialogFragment() {

    // 生体認証設定画面の起動ランチャー
    private val enrollLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // 生体認証設定起動後
        val biometricManager = BiometricManager.from(requireContext())
        // The activity result code is ignored: canAuthenticate is asked again, so only a device
        // that can now authenticate counts as enrolled. If enrollment did not finish, selectMethod
        // puts the field back to the earlier option, and MethodSelectWatcher runs again for that
        // text. The launcher is set up in a property initializer because AndroidX requires
        // registerForActivityResult before the fragment is created.
        if (biometricManager.canAuthenticate(BIOMETRIC_STRONG or DEVICE_CREDENTIAL) == BIOMETRIC_SUCCESS) {
            // 生体認証の設定が完了
            selectedMethod = methodOptions.indexOf(resources.getString(R.string.bio_auth))
        } else {
            // 未完了の場合
            selectMethod(selectedMethod)
        }
    }

    // ログイン方法の選択肢
    private val methodOptions: Array<String> by lazy {
        // The list is lazy because resources can only be read once the fragment is attached, which
        // is true by the time onCreateDialog first uses it. Array positions give the indexes
        // stored in selectedMethod: 0 is do_not_use, 1 is password and 2 is bio_auth. The
        // biometric entry exists only on API 30 (R) and above.
        if (SDK_INT >= Build.VERSION_CODES.R) {
            arrayOf(
                resources.getString(R.string.do_not_use),
                resources.getString(R.string.password),
                resources.getString(R.string.bio_auth)
            )
        } else {
            arrayOf(
                resources.getString(R.string.do_not_use),
                resources.getString(R.string.password)
            )
        }
    }

    // ダイアログのバインディング
    private lateinit var binding: SetPasswordV2Binding

    /**
     * 現在選択されたログイン方法
     *
     */
    var selectedMethod = 0

    /**
     * オリエンテーションの変更イベント
     *
     * @param newConfig 新しいコンフィグ
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The width set in configureDialog is not recomputed on rotation, so the window is
        // stretched again to the new screen width and its height follows the content.
        val displayMetrics = requireContext().resources.displayMetrics
        val width = displayMetrics.widthPixels
        dialog?.window?.setLayout(width, WRAP_CONTENT)
    }

    /**
     * ダイアログが生成されるときの処理
     *
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 各項目を変数として取得
        val context = requireContext()
        // This local shadows the fragment's resources property; both refer to the same context's
        // resources.
        val resources = context.resources
        // Keys read here are written back in configureDialog and putQuestionPrefs, so the names
        // must match in both places.
        val pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        // ダイアログのレイアウトを設定
        val binding = SetPasswordV2Binding.inflate(layoutInflater)
        // The field copy lets selectMethod, which may be called later from watchers or the
        // launcher, reach the views; its isInitialized check depends on this assignment.
        this.binding = binding
        // The question list follows this rule: index 0 means no question, the last index means a
        // question the user types in, and any other index is a fixed question.
        // QuestionSelectWatcher, validateQnA and putQuestionPrefs all rely on it.
        val itemsPasswordQnA = resources.getStringArray(R.array.password_questions)
        // ダイアログの構築
        val dialog = AlertDialog.Builder(context)
            .setTitle(resources.getString(R.string.set_password))
            .setView(binding.root)
            .setPositiveButton(resources.getString(R.string.ok), null)
            .setNegativeButton(resources.getString(R.string.cancel), null)
            .create()
        // ダイアログ表示時のイベントを設定
        dialog.setOnShowListener {
            // Buttons only exist after show. Replacing the OK click listener here also stops the
            // automatic dismiss, so the dialog stays open while validation errors are displayed.
            configureDialog(dialog, resources, binding, pref, this, itemsPasswordQnA, it)
        }
        // ソフトキーボードの表示モードを設定
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // ログイン方法選択肢のアダプタを設定
        val methodAdapter =
            ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, methodOptions)
        // The first text is set before any watcher is attached, so this initial value does not
        // trigger MethodSelectWatcher.
        selectedMethod = 0
        binding.methodInput.setAdapter(methodAdapter)
        setTextWithoutFilter(binding.methodInput, methodOptions[selectedMethod])
        // ログイン方法選択時のイベントを設定
        binding.methodInput.addTextChangedListener(
            MethodSelectWatcher(
                resources, binding, context, this
            )
        )
        // パスワード忘れ時の選択肢のアダプタを設定
        val passwordQuestionAdapter =
            ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, itemsPasswordQnA)
        // Selecting from this dropdown changes the text, and QuestionSelectWatcher reacts to that
        // change rather than to an item-click event.
        binding.passwordQuestionInput.setAdapter(passwordQuestionAdapter)
        // パスワード忘れ時の選択肢選択時のイベントを設定
        binding.passwordQuestionInput.addTextChangedListener(
            QuestionSelectWatcher
                (
                itemsPasswordQnA, binding
            )
        )
        // パスワードの入力値変更時の無効値解除イベント
        binding.textInputEditTextPassword.addTextChangedListener(
            AnswerErrorWatcher(
                binding,
                resources
            )
        )
        // Both password fields share one watcher class, so typing in either one can clear errors
        // on both layouts.
        binding.textInputEditTextPasswordConfirm.addTextChangedListener(
            AnswerErrorWatcher(
                binding,
                resources
            )
        )
        // ダイアログのデフォルト表示項目を設定
        // 0: 使用しない、1: パスワード、2: 生体認証
        val method = pref.getInt("passwordInputMethod", 0)
        // These setTextWithoutFilter calls come after the watcher is attached, so they run
        // MethodSelectWatcher. That sets form visibility and selectedMethod, and for value 2 it
        // checks biometric capability again. A stored value other than 0, 1 or 2 leaves the
        // default option set above.
        when (method) {
            2 -> {
                setTextWithoutFilter(binding.methodInput, resources.getString(R.string.bio_auth))
            }
            1 -> {
                setTextWithoutFilter(binding.methodInput, resources.getString(R.string.password))
                val password = pref.getString("password", null)
                // Hint animation is turned off while text is filled in from code, so the floating
                // label moves straight to its raised position instead of animating on open.
                binding.textInputLayoutPassword.isHintAnimationEnabled = false
                binding.textInputLayoutPasswordConfirm.isHintAnimationEnabled = false
                binding.textInputEditTextPassword.setText(password)
                binding.textInputEditTextPasswordConfirm.setText(password)
                binding.textInputLayoutPassword.isHintAnimationEnabled = true
                binding.textInputLayoutPasswordConfirm.isHintAnimationEnabled = true
            }
            0 -> {
                setTextWithoutFilter(binding.methodInput, resources.getString(R.string.do_not_use))
            }
        }
        // Recovery data only matters for a saved lock method; "Do not use" and biometrics store
        // question index 0 when saved.
        if (method != 0) {
            val questionIndex = pref.getInt("passwordQuestionIndex", 0)
            // Setting this text fires QuestionSelectWatcher, which shows the custom-question and
            // answer fields as needed. For example, a saved index equal to size - 1 shows both,
            // and the custom question text is filled in next.
            setTextWithoutFilter(binding.passwordQuestionInput, itemsPasswordQnA[questionIndex])
            if (questionIndex == itemsPasswordQnA.size - 1) {
                val directInputQuestion =
                    pref.getString("directInputPasswordQuestion", null)
                binding.passwordQuestionDirectInputLayout.isHintAnimationEnabled = false
                binding.textInputEditTextPasswordDirectInputQuestion.setText(directInputQuestion)
                binding.passwordQuestionDirectInputLayout.isHintAnimationEnabled = true
            }
            if (questionIndex != 0) {
                val answer = pref.getString("passwordAnswer", null)
                binding.passwordAnswerLayout.isHintAnimationEnabled = false
                binding.textInputEditTextPasswordAnswer.setText(answer)
                binding.passwordAnswerLayout.isHintAnimationEnabled = true
            }
        } else {
            // With no lock saved, the first question (none) is selected, which hides both the
            // custom-question and answer fields.
            setTextWithoutFilter(binding.passwordQuestionInput, itemsPasswordQnA[0])
        }
        // ダイアログインスタンスを返す
        return dialog
    }

    /**
     * パスワード忘れ時の回答を検証する
     *
     * @param binding ダイアログのビューバインディング
     * @param questions パスワード忘れ時に設定可能な質問のリスト
     * @return 入力が妥当であればtrue
     */
    private fun validateQnA(binding: SetPasswordV2Binding, questions: Array<String>): Boolean {
        // Both checks always run, so both blank-field errors can appear at once. The selection is
        // compared by its displayed text. With five questions and the fifth chosen while both
        // fields are empty, two errors are set and false is returned. The first question never
        // requires an answer.
        var isQuestionOk = true
        var isAnswerOk = true
        if (binding.passwordQuestionInput.text.toString() == questions[questions.size - 1]) {
            if (binding.textInputEditTextPasswordDirectInputQuestion.text.isNullOrEmpty()) {
                binding.passwordQuestionDirectInputLayout.isErrorEnabled = true
                binding.passwordQuestionDirectInputLayout.error =
                    resources.getString(R.string.the_field_for_question_is_blank)
                isQuestionOk = false
            }
        }
        if (binding.passwordQuestionInput.text.toString() != questions[0]) {
            if (binding.textInputEditTextPasswordAnswer.text.isNullOrEmpty()) {
                binding.passwordAnswerLayout.isErrorEnabled = true
                binding.passwordAnswerLayout.error =
                    resources.getString(R.string.the_field_for_answer_is_blank)
                isAnswerOk = false
            }
        }
        return isQuestionOk && isAnswerOk
    }

    /**
     * Clears password-field errors as the user types. Which error is showing is found by comparing
     * the layout's error text with the string resources, so those messages must match what
     * configureDialog sets.
     */
    class AnswerErrorWatcher(
        private val binding: SetPasswordV2Binding,
        private val resources: Resources
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing happens while the password layout shows no error, so a clean form costs only
            // this check per keystroke.
            if (binding.textInputLayoutPassword.isErrorEnabled) {
                when (binding.textInputLayoutPassword.error) {
                    resources.getString(R.string.password_did_not_input) -> {
                        if (!binding.textInputEditTextPassword.text.isNullOrEmpty()) {
                            binding.textInputLayoutPassword.isErrorEnabled = false
                        }
                    }
                    // A mismatch error is cleared on both layouts together as soon as the two
                    // texts are equal, whichever field was edited.
                    resources.getString(R.string.passwords_do_not_match) -> {
                        if (binding.textInputEditTextPassword.text.toString() == binding.textInputEditTextPasswordConfirm.text.toString()) {
                            binding.textInputLayoutPassword.isErrorEnabled = false
                            binding.textInputLayoutPasswordConfirm.isErrorEnabled = false
                        }
                    }
                }
            }
            // Only the confirm field's "not entered" error is cleared here. Its mismatch error is
            // cleared through the password layout branch above.
            if (binding.textInputLayoutPasswordConfirm.isErrorEnabled &&
                binding.textInputLayoutPasswordConfirm.error == resources.getString(R.string.password_did_not_input) &&
                !binding.textInputEditTextPasswordConfirm.text.isNullOrEmpty()
            ) {
                binding.textInputLayoutPasswordConfirm.isErrorEnabled = false
            }
        }

        override fun afterTextChanged(s: Editable?) {}

    }

    /**
     * Maps the chosen question to field visibility using the index rule from onCreateDialog.
     */
    class QuestionSelectWatcher(
        private val questions: Array<String>,
        private val binding: SetPasswordV2Binding
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Matching is by text, so each question string must be unique. The first match wins if
            // the first and last items are equal.
            when (s?.toString()) {
                questions[0] -> {
                    binding.passwordQuestionDirectInputLayout.visibility = View.GONE
                    binding.passwordAnswerLayout.visibility = View.GONE
                }
                questions.last() -> {
                    binding.passwordQuestionDirectInputLayout.visibility = View.VISIBLE
                    binding.passwordAnswerLayout.visibility = View.VISIBLE
                }
                else -> {
                    binding.passwordQuestionDirectInputLayout.visibility = View.GONE
                    binding.passwordAnswerLayout.visibility = View.VISIBLE
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {}

    }

    /**
     * Reacts to changes in the method dropdown text. It shows or hides the password and recovery
     * forms and either accepts the choice into dialog.selectedMethod or reverts to the previous
     * choice.
     */
    class MethodSelectWatcher(
        private val resources: Resources,
        private val binding: SetPasswordV2Binding,
        private val context: Context,
        private val dialog: PasswordSettingsFragment
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Any text other than the password or biometric labels, including "Do not use", goes
            // to the else branch.
            when (s?.toString()) {
                resources.getString(R.string.password) -> {
                    dialog.selectedMethod =
                        dialog.methodOptions.indexOf(resources.getString(R.string.password))
                    binding.inputPasswordForm.visibility = View.VISIBLE
                    binding.passwordQnAForm.visibility = View.VISIBLE
                }
                resources.getString(R.string.bio_auth) -> {
                    // The forms are hidden before the capability check. If the choice is reverted,
                    // running this watcher again for the restored text makes them visible again
                    // when needed.
                    binding.inputPasswordForm.visibility = View.GONE
                    binding.passwordQnAForm.visibility = View.GONE
                    // 生体認証の設定可否を取得
                    val biometricManager: BiometricManager = BiometricManager.from(context)
                    // selectedMethod is not changed before this check, so in the failure branches
                    // it still holds the earlier accepted choice to go back to.
                    when (biometricManager.canAuthenticate(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)) {
                        BIOMETRIC_SUCCESS -> {
                            dialog.selectedMethod =
                                dialog.methodOptions.indexOf(resources.getString(R.string.bio_auth))
                        }
                        BIOMETRIC_ERROR_NO_HARDWARE -> {
                            Toast.makeText(
                                context,
                                R.string.biometric_error_no_hardware_msg,
                                Toast.LENGTH_SHORT
                            ).show()
                            // Example: with password (1) accepted before, picking biometrics on a
                            // device without hardware shows a toast. The text then reverts to the
                            // password label, and this watcher's password branch shows the forms
                            // again.
                            dialog.selectMethod(dialog.selectedMethod)
                        }
                        BIOMETRIC_STATUS_UNKNOWN -> {
                            Toast.makeText(
                                context,
                                R.string.biometric_error_hw_unavailable_msg,
                                Toast.LENGTH_SHORT
                            ).show()
                            dialog.selectMethod(dialog.selectedMethod)
                        }
                        BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                            Toast.makeText(
                                context,
                                R.string.biometric_error_hw_unavailable_msg,
                                Toast.LENGTH_SHORT
                            ).show()
                            dialog.selectMethod(dialog.selectedMethod)
                        }
                        BIOMETRIC_ERROR_NONE_ENROLLED -> {
                            // When nothing is enrolled, the user is asked whether to enroll. Until
                            // they answer, the field keeps showing biometrics and selectedMethod
                            // keeps the old value.
                            AlertDialog.Builder(context)
                                .setTitle(R.string.no_registered_bio_auth)
                                .setPositiveButton(R.string.set) { _, _ ->
                                    if (SDK_INT >= Build.VERSION_CODES.R) {
                                        // Android11以降のとき
                                        val enrollIntent =
                                            Intent("android.settings.BIOMETRIC_ENROLL")
                                        // The extra limits enrollment to the same authenticator
                                        // set that canAuthenticate checks, so a finished
                                        // enrollment passes the re-check in enrollLauncher.
                                        enrollIntent.putExtra(
                                            Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                            BiometricManager.Authenticators.BIOMETRIC_STRONG or DEVICE_CREDENTIAL
                                        )
                                        // The result comes back to the fragment's enrollLauncher,
                                        // which decides whether to accept biometrics or revert.
                                        dialog.enrollLauncher.launch(enrollIntent)
                                    } else {
                                        // Android11未満のとき
                                        dialog.selectMethod(dialog.selectedMethod)
                                    }
                                }
                                .setNegativeButton(R.string.cancel) { _, _ ->
                                    dialog.selectMethod(dialog.selectedMethod)
                                }
                                .show()
                        }
                        BIOMETRIC_ERROR_UNSUPPORTED -> {
                            Toast.makeText(
                                context,
                                R.string.biometric_error_no_hardware_msg,
                                Toast.LENGTH_SHORT
                            ).show()
                            dialog.selectMethod(dialog.selectedMethod)
                        }
                        BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                            Toast.makeText(
                                context,
                                R.string.biometric_error_security_update_required_msg,
                                Toast.LENGTH_SHORT
                            ).show()
                            dialog.selectMethod(dialog.selectedMethod)
                        }
                    }
                }
                else -> {
                    // Selecting "Do not use" is always accepted, since it needs no check.
                    dialog.selectedMethod = 0
                    binding.inputPasswordForm.visibility = View.GONE
                    binding.passwordQnAForm.visibility = View.GONE
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {}

    }

    /**
     * The companion has no fragment instance, so configureDialog receives the fragment and
     * everything else it uses as parameters.
     */
    companion object {
        /**
         * コントロールの有効化などのイベント処理
         *
         * @param dialog ダイアログインスタンス
         * @param resources リソース
         * @param binding ビューバインディング
         * @param pref プリファレンス
         * @param passwordSetDialog ダイアログフラグメントインスタンス
         * @param itemsPasswordQnA パスワード忘れ時の選択肢のアイテム
         */
        private fun configureDialog(
            dialog: AlertDialog,
            resources: Resources,
            binding: SetPasswordV2Binding,
            pref: SharedPreferences,
            passwordSetDialog: PasswordSettingsFragment,
            itemsPasswordQnA: Array<String>,
            dialogInterface: DialogInterface
        ) {
            // ダイアログのサイズを変更する
            val displayMetrics = resources.displayMetrics
            // The dialog is sized to the full display width on first show; onConfigurationChanged
            // repeats this after rotation.
            val width = displayMetrics.widthPixels
            dialog.window?.setLayout(width, WRAP_CONTENT)
            // The branch is chosen by comparing the displayed method text with each label. Every
            // branch that saves writes passwordInputMethod as 0, 1 or 2, passes the same number to
            // the parent summary, and dismisses only after saving.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // 値の設定ボタン押下時の処理
                // 今の設定を取り出す
                if (binding.methodInput.text.toString() == resources.getString(R.string.do_not_use)) {
                    // Turning the lock off clears the password and all recovery values, so nothing
                    // stale is loaded next time.
                    pref.edit {
                        putInt("passwordInputMethod", 0)
                        putString("password", null)
                        putInt("passwordQuestionIndex", 0)
                        putString("directInputPasswordQuestion", null)
                        putString("passwordAnswer", null)
                    }
                    (passwordSetDialog.parentFragment as? MyPreferenceFragment)
                        ?.updatePasswordSummary(0)
                    dialog.dismiss()
                } else if (binding.methodInput.text.toString() == resources.getString(R.string.password)) {
                    // This flag collects the results of all password checks, so every error is
                    // shown in one click rather than one at a time.
                    var isInserted = true
                    if (binding.textInputEditTextPassword.text.isNullOrEmpty()) {
                        binding.textInputLayoutPassword.isErrorEnabled = true
                        binding.textInputLayoutPassword.error =
                            resources.getString(R.string.password_did_not_input)
                        isInserted = false
                    }
                    if (binding.textInputEditTextPasswordConfirm.text.isNullOrEmpty()) {
                        binding.textInputLayoutPasswordConfirm.isErrorEnabled = true
                        binding.textInputLayoutPasswordConfirm.error =
                            resources.getString(R.string.password_did_not_input)
                        isInserted = false
                    }
                    // The mismatch check runs only when both fields are filled, so it never
                    // overwrites a "not entered" error.
                    if (binding.textInputEditTextPassword.text.isNullOrEmpty() ||
                        binding.textInputEditTextPasswordConfirm.text.isNullOrEmpty()
                    ) {
                        isInserted = false
                    } else {
                        // compareTo with 0 is an exact comparison that is case-sensitive; "abc"
                        // and "ABC" count as a mismatch.
                        if (binding.textInputEditTextPassword.text.toString().compareTo(
                                binding.textInputEditTextPasswordConfirm.text.toString()
                            ) != 0
                        ) {
                            binding.textInputLayoutPassword.isErrorEnabled = true
                            binding.textInputLayoutPassword.error =
                                resources.getString(R.string.passwords_do_not_match)
                            binding.textInputLayoutPasswordConfirm.isErrorEnabled = true
                            binding.textInputLayoutPasswordConfirm.error =
                                resources.getString(R.string.passwords_do_not_match)
                            isInserted = false
                        }
                    }
                    // validateQnA is called even when the password checks failed, so recovery
                    // errors appear in the same click.
                    val isValidQnA = passwordSetDialog.validateQnA(binding, itemsPasswordQnA)
                    if (isInserted && isValidQnA) {
                        // The password and the question values go into one editor, which the edit
                        // block applies once at its end, so they are written together.
                        pref.edit {
                            putInt("passwordInputMethod", 1)
                            putString("password", binding.textInputEditTextPassword.text.toString())
                            passwordSetDialog.putQuestionPrefs(binding, this, itemsPasswordQnA)
                        }
                        (passwordSetDialog.parentFragment as? MyPreferenceFragment)
                            ?.updatePasswordSummary(1)
                        dialog.dismiss()
                    }
                } else if (binding.methodInput.text.toString() == resources.getString(R.string.bio_auth)) {
                    // Biometrics needs no stored secret, so the password and recovery values are
                    // cleared the same way as for "Do not use".
                    pref.edit {
                        putInt("passwordInputMethod", 2)
                        putString("password", null)
                        putInt("passwordQuestionIndex", 0)
                        putString("directInputPasswordQuestion", null)
                        putString("passwordAnswer", null)
                    }
                    (passwordSetDialog.parentFragment as? MyPreferenceFragment)
                        ?.updatePasswordSummary(2)
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * パスワード忘れ時に使用する質問・回答の値を設定する
     *
     * @param binding ダイアログのビューバインディング
     * @param pref SharedPreferencesのエディタ
     * @param questions パスワード忘れ時の質問のアイテム
     */
    private fun putQuestionPrefs(
        binding: SetPasswordV2Binding,
        pref: SharedPreferences.Editor,
        questions: Array<String>
    ) {
        // The stored index comes from the displayed question text. Example: with five questions
        // and the third chosen, index 2 and the answer are stored, and the custom question is
        // cleared.
        when (binding.passwordQuestionInput.text.toString()) {
            questions[0] -> {
                pref.putInt("passwordQuestionIndex", 0)
                pref.putString("directInputPasswordQuestion", null)
                pref.putString("passwordAnswer", null)
            }
            questions[questions.size - 1] -> {
                pref.putInt("passwordQuestionIndex", questions.size - 1)
                pref.putString(
                    "directInputPasswordQuestion",
                    binding.textInputEditTextPasswordDirectInputQuestion.text.toString()
                )
                pref.putString(
                    "passwordAnswer", binding.textInputEditTextPasswordAnswer.text.toString()
                )
            }
            else -> {
                pref.putInt(
                    "passwordQuestionIndex",
                    questions.indexOf(binding.passwordQuestionInput.text.toString())
                )
                pref.putString("directInputPasswordQuestion", null)
                pref.putString(
                    "passwordAnswer", binding.textInputEditTextPasswordAnswer.text.toString()
                )
            }
        }
    }

    /**
     * テキストを設定し、ドロップダウンの絞り込みを解除する
     * （setTextによる絞り込みで選択肢が一つだけ表示されるのを防ぐ）
     */
    private fun setTextWithoutFilter(view: AutoCompleteTextView, text: CharSequence) {
        // setText still triggers any attached TextWatchers, so calling this on methodInput or
        // passwordQuestionInput runs the matching watcher.
        view.setText(text)
        (view.adapter as? ArrayAdapter<*>)?.filter?.filter(null)
    }

    /**
     * 指定したログイン方法を選択状態にする
     */
    fun selectMethod(method: Int) {
        // Before onCreateDialog assigns the binding, this does nothing. The method argument must
        // be a valid index into methodOptions.
        if (::binding.isInitialized) {
            setTextWithoutFilter(binding.methodInput, methodOptions[method])
        }
    }
}
