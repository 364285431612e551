/*
 * Runs the app lock when the launcher starts. It reads the lock mode from the "preference" shared
 * preferences. Depending on the mode, it opens the main activity right away, shows a password
 * dialog, or runs a biometric prompt. A successful check goes through showLauncher, which shows a
 * progress bar, queries the settings database off the main thread, and then asks LauncherActivity2
 * to open the main activity. Biometric errors or cancellation finish the host activity instead.
 */
package my.frank.lock

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding.StartupBinding
import app.calendar3.getWidgetThemeFromPrefs
import dialog.PasswordInputDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.db.SettingDatabase
import my.frank.launcher.LauncherActivity2

class LockScreenFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroy. requireBinding throws if the binding is used
     * outside that span.
     */
    private var binding: StartupBinding? = null

    private fun requireBinding(): StartupBinding {
        return binding!!
    }
    private val preferences: SharedPreferences by lazy {
        requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE)
    }

    /**
     * Null when the host is not a LauncherActivity2. The openMainActivity and finish calls are
     * then silently skipped.
     */
    private val launcherActivity: LauncherActivity2?
        get() = (activity as? LauncherActivity2)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = StartupBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tint is applied before the lock branch runs, so the progress bar is already coloured
        // when showLauncher makes it visible.
        applyProgressTint()
        setupLockMethod()
    }

    private fun setupLockMethod() {
        val cursor = SettingDatabase.getInstance(requireContext())?.getSettings()

        // The settings cursor is only opened and closed; none of its columns are read.
        cursor?.use { }

        // A missing key reads as 0, so the launcher opens without a lock. Values other than 0, 1
        // or 2 match no branch, and nothing happens.
        val passwordInputMethod = preferences.getInt("passwordInputMethod", 0)

        // 0: no lock, 1: password, 2: biometric
        when (passwordInputMethod) {
            0 -> {
                showLauncher()
            }

            1 -> {
                showPasswordDialog()
            }

            2 -> {
                val executor = ContextCompat.getMainExecutor(requireContext())
                // The callbacks run on the main executor, which is where the Toast and finishing
                // the activity must run.
                val biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        // Pressing the negative "quit" button reports ERROR_NEGATIVE_BUTTON and
                        // finishes quietly. Any other error shows its message first.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            finishActivity()
                        } else {
                            Toast.makeText(requireContext(), errString.toString(), Toast.LENGTH_SHORT).show()
                            finishActivity()
                        }
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        showLauncher()
                    }
                })

                // BiometricPrompt requires negative button text when device credentials are not
                // allowed, and build() throws without it.
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(resources.getString(R.string.app_lock))
                    .setNegativeButtonText(resources.getString(R.string.quit))
                    .build()
                biometricPrompt.authenticate(promptInfo)
            }
        }
    }

    private fun showPasswordDialog() {
        PasswordInputDialogFragment().show(childFragmentManager, "DialogFragmentInputPassword")
    }

    /**
     * Public, unlike the other steps, so it can be called from outside this fragment.
     */
    fun showLauncher() {
        // The database work runs on the IO dispatcher, and the view and activity calls are posted
        // to Main as child coroutines. The progress bar coroutine may run while the query is still
        // going. openMainActivity is only launched after the cursor has closed.
        lifecycleScope.launch(Dispatchers.IO) {
            launch(Dispatchers.Main) {
                requireBinding().progressBar.visibility = View.VISIBLE
            }

            SettingDatabase.getInstance(requireContext())?.let { database ->
                // The calendars cursor is only opened and closed; none of its columns are read.
                database.getShowCalendars()?.use { }
            }

            launch(Dispatchers.Main) {
                launcherActivity?.openMainActivity()
            }
        }
    }

    private fun finishActivity() {
        launcherActivity?.finish()
    }

    private fun applyProgressTint() {
        val context = requireContext()
        // Only theme 0 gets a custom tint. Other themes keep the layout's default progress bar
        // colour.
        when (getWidgetThemeFromPrefs(context)) {
            0 -> {
                requireBinding().progressBar.indeterminateTintList =
                    ColorStateList.valueOf(Color.parseColor("#f0e5c9"))
            }
        }
    }
}
