/*
 * Hosts the settings screen from the preference layout, running the delegate's pre-create hook
 * before super.onCreate. Leaving by the back key or the action bar home item sets
 * BaseActivity.settingsChanged, returns RESULT_OK with the launching intent and finishes.
 */
package my.preference

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import delegate.ActivityDelegate
import my.Frank.R
import my.frank.BaseActivity

class MyPreference : AppCompatActivity() {
	/**
	 * Lazy, so it is first created by the onPreCreate call.
	 */
	val helper: ActivityDelegate by lazy { ActivityDelegate(this) }

	override fun onCreate(savedInstanceState: Bundle?) {
		helper.onPreCreate()
		super.onCreate(savedInstanceState)
		setContentView(R.layout.preference)
		supportActionBar?.w(true)
		title = resources.getString(R.string.setting)
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			BaseActivity.settingsChanged = true
			setResult(Activity.RESULT_OK, intent)
			finish()
		}
		// False marks every key as unhandled, the back key included.
		return false
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			BaseActivity.settingsChanged = true
			setResult(Activity.RESULT_OK, intent)
			finish()
		}
		return super.onOptionsItemSelected(item)
	}
}
