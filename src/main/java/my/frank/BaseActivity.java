package my.Frank;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base of the older dialog screens: a plain Activity, since they set Holo dialog themes. Keeps the
 * starting intent and the configuration the screen opened in.
 */
public abstract class BaseActivity extends Activity {

	protected Intent startIntent;
	protected Configuration configuration;

	/** Set once the screen changed data, so closing it does not report RESULT_CANCELED. */
	protected boolean isDataChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startIntent = getIntent();
		configuration = getResources().getConfiguration();
	}
}
