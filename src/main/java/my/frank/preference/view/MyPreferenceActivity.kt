/*
 * Hosts the settings screen: it applies the preference theme, inflates the container layout, and
 * shows an up button with the settings title. Leaving by the back key or by the up button sets the
 * shared BaseCalendarActivity.backPressed flag, returns RESULT_OK with the launching intent and
 * finishes.
 */
package my.frank.preference.view

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.calendar3.DateTextFormatter
import app.binding.PreferenceContainerBinding
import my.Frank.R
import my.frank.BaseCalendarActivity

class MyPreferenceActivity : AppCompatActivity() {
    val presenter by lazy { DateTextFormatter(this) }

    /**
     * Inflated lazily on first access, which happens in setContentView below.
     */
    private val binding: PreferenceContainerBinding by lazy { PreferenceContainerBinding.inflate(layoutInflater) }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and before inflation, so the views are
        // created with it.
        presenter.applyPreferenceTheme()
        super.onCreate(savedInstanceState)


        setContentView(binding.root)


        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        title = resources.getString(R.string.setting)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    BaseCalendarActivity.backPressed = true
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        // Returns false even after finishing, so the key is not reported as consumed.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                BaseCalendarActivity.backPressed = true
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
