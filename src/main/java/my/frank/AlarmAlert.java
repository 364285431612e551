/*
 * Shows the alert screen when a reminder fires and keeps ringing or vibrating until it is
 * dismissed or destroyed. onCreate reads the settings row and preferences to choose the calendar
 * source, sound, repeat style and reminder style, then loads the due alerts through
 * AlarmScheduler. With alerts present and alarms enabled, it builds the list, prepares a
 * MediaPlayer, starts an AlarmLoop thread, posts an ongoing notification and reschedules the next
 * alarm; otherwise it only reschedules and finishes. The UI thread and the loop thread share
 * mediaPlayer under a lock on the activity, and they coordinate shutdown through the volatile
 * stopRequested flag.
 */
package my.Frank;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import app.calendar3.DateTextFormatter;
import app.reminder.EventAlarmScheduler;
import app.tooltip.ViewUtils;
import my.db.SettingDatabase;
import my.frank.BaseCalendarActivity;
import my.frank.model.PersonAlert;

public class AlarmAlert extends BaseCalendarActivity implements OnClickListener {
	MediaPlayer mediaPlayer;
	Thread alarmThread;
	/**
	 * Volatile because the loop thread polls it while the UI thread sets it from onClick and
	 * onDestroy.
	 */
	volatile boolean stopRequested = false;
	boolean isRinging = false;
	Runnable alarmRunnable;
	NotificationManager notificationManager;
	Resources resources;
	String soundUri;
	DateTextFormatter helper;
	AudioManager audioManager;
	/**
	 * 0 loads this app's next alarm; 1 reads alerts from the system calendar provider.
	 */
	int calendarType = 0;
	long lastRingTime = 0;
	/**
	 * 0 rings once, 1 repeats every 5 minutes, 2 every 10 minutes, and 3 back to back; see
	 * AlarmLoop.
	 */
	int repeatStyle = 0;
	/**
	 * 0 is sound, 1 sound and vibration, 2 vibration, 3 neither; any other value follows the
	 * ringer mode. 4 applies when nothing is stored.
	 */
	int reminderStyle = 4;
	boolean useGoogleColor;

	// views
	Button dismissButton;
	TextView titleText;
	TextView dismissText;
	ListView listView;
	View buttonBarTop;

	// alarmData
	ArrayList<PersonAlert> events;

	// calendarLoader
	AlarmScheduler calendarLoader;

	Vibrator vibrator;
	/**
	 * A Vibrator pattern of alternating wait and on durations in milliseconds, starting with a 0
	 * ms wait: buzzes of 100, 300, 100 and 300 ms, 1300 ms in total.
	 */
	final long[] vibratePattern = new long[] {0, 100, 100, 300, 300, 100, 100, 300, 0};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		helper = new DateTextFormatter(this);
		// The dialog theme is applied before super.onCreate so that it affects the window.
		helper.applyDialogTheme();
		super.onCreate(savedInstanceState);

		calendarLoader = new AlarmScheduler(false, this);
		calendarLoader.fromAlert = true;
		Log.d("AlertServiceA", "alarmAlert");

		// get Calendar type
		SettingDatabase widgetHelper = SettingDatabase.getInstance(this);
		Cursor widgetCursor = widgetHelper.getSettings();
		boolean alarmEnabled = true;
		// With no settings row, calendarType is 0 and alarms stay enabled with no custom sound and
		// the default styles.
		if (widgetCursor.getCount() > 0) {
			calendarType = getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0);
			// alarmType 0 turns alarms off; the alerts are still loaded and the next alarm is
			// still rescheduled below.
			alarmEnabled = widgetCursor.getInt(widgetCursor.getColumnIndexOrThrow("alarmType")) == 0 ? false : true;
			// A null alarmRepeatStyle skips reading the sound and both styles, leaving soundUri
			// null, repeat 0 and reminder 4.
			if (widgetCursor.getString(widgetCursor.getColumnIndexOrThrow("alarmRepeatStyle")) != null) {
				repeatStyle = widgetCursor.getInt(widgetCursor.getColumnIndexOrThrow("alarmRepeatStyle"));
				soundUri = widgetCursor.getString(widgetCursor.getColumnIndexOrThrow("alarmSound"));
				reminderStyle = getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("reminderStyle", 4);
			}
			useGoogleColor = widgetCursor.getInt(widgetCursor.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1 ? true : false;
		} else {
			calendarType = 0;
		}
		widgetCursor.close();

		// load objects
		switch (calendarType) {
		case 0:
			events = new ArrayList<PersonAlert>();
			calendarLoader.loadNextAlarm(this);
			// Own-calendar mode always yields a single entry, built from the loader's fields after
			// loadNextAlarm.
			events.add(new PersonAlert(calendarLoader.alarmId, calendarLoader.alarmTitle, calendarLoader.alarmDateTime, calendarLoader.alarmLocation, calendarLoader.alarmPriority, 0));
			break;
		case 1:
			events = calendarLoader.loadCalendarAlerts(this);
			break;
		}

		Log.d("alertServiceA", "alarmAlert2 items size:" + events.size() + " alarmEnabled:" + alarmEnabled);

		if (events.size() != 0 && alarmEnabled == true) {
			setContentView(R.layout.alarm_alert);
			Log.d("AlertServiceA", "alarmAlert3");

			// load resources
			resources = getResources();

			// getViews
			bindViews();

			// applyTheme
			applyTheme();

			// dismissText
			showDismissLabel();

			// bindEvents
			bindDismissClick();

			// loading
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			// A custom sound URI is tried first. Any failure to set or prepare it falls back to
			// the bundled alarm sound, and so does having no URI.
			if (soundUri != null) {
				if (mediaPlayer != null) {
					mediaPlayer.reset();
				} else {
					mediaPlayer = new MediaPlayer();
				}
				try {
					mediaPlayer.setDataSource(soundUri);
					mediaPlayer.prepare();
				} catch (IllegalArgumentException e) {
					mediaPlayer = MediaPlayer.create(AlarmAlert.this, R.raw.alarm);
					e.printStackTrace();
				} catch (IllegalStateException e) {
					mediaPlayer = MediaPlayer.create(AlarmAlert.this, R.raw.alarm);
					e.printStackTrace();
				} catch (IOException e) {
					mediaPlayer = MediaPlayer.create(AlarmAlert.this, R.raw.alarm);
					e.printStackTrace();
				}
			} else {
				mediaPlayer = MediaPlayer.create(AlarmAlert.this, R.raw.alarm);
			}

			// Style 3 never starts the loop. Style 4 skips it when the ringer is silent.
			if (reminderStyle != 3 && (reminderStyle != 4 || audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)) {
				alarmRunnable = new AlarmLoop();
				alarmThread = new Thread(alarmRunnable);
				alarmThread.start();
			}

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent = new Intent(this, AlarmAlert.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("repeat", true);
			final Intent notificationIntent = new Intent(this, AlarmAlert.class).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// The notification reopens this activity; the same 77856784 value serves as request
			// code and notification id, and both cancel calls use it.
			PendingIntent pi = PendingIntent.getActivity(this, 77856784, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder notiBuilder = new Notification.Builder(this);
			notiBuilder.setAutoCancel(false);
			notiBuilder.setContentTitle(events.get(0).getTitle());
			notiBuilder.setContentText(events.get(0).getDateTime());
			notiBuilder.setTicker(events.get(0).getTitle());
			notiBuilder.setSmallIcon(R.drawable.notification_icon_small);
			notiBuilder.setContentIntent(pi);
			// Ongoing and not auto-cancelled, so it stays until dismissal or onDestroy cancels it.
			notiBuilder.setOngoing(true);

			Notification noti;

			// Before Jelly Bean the builder offers getNotification instead of build.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				noti = notiBuilder.getNotification();
			} else {
				noti = notiBuilder.build();
			}

			notificationManager.notify(77856784, noti);

			listView.setAdapter(new AlarmItemAdapter(this, R.layout.listview_alert, events));
			dismissButton.setOnClickListener(this);

			// Rescheduling happens in both branches, so the following alarm is armed whether or
			// not this one is shown.
			new EventAlarmScheduler().rescheduleAlarm(this);
		} else {
			new EventAlarmScheduler().rescheduleAlarm(this);
			finish();
			Log.d("alertServiceA", "alarmAlert checked");
		}
	}

	private void bindViews() {
		dismissButton = (Button) findViewById(R.id.buttonDismiss);
		titleText = (TextView) findViewById(R.id.textViewTitle);
		dismissText = (TextView) findViewById(R.id.textViewDismiss);
		listView = (ListView) findViewById(R.id.listViewContents);
		buttonBarTop = findViewById(R.id.viewTopOfButtonBar);
	}

	private void showDismissLabel() {
		dismissText.setText(resources.getString(R.string.dismiss));
	}

	private void bindDismissClick() {
		dismissText.setOnClickListener(this);
	}

	private void applyTheme() {
		int widgetTheme = getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1);
		switch (widgetTheme) {
		case 0:
		case 1:
			titleText.setTextColor(resources.getColor(R.color.colorPrimaryDark));
			break;
		case 2:
			dismissButton.setTextColor(Color.parseColor("#3b3b3b"));
			titleText.setTextColor(resources.getColor(R.color.primary));
			buttonBarTop.setBackgroundColor(Color.parseColor("#d0d0d0"));
			dismissText.setTextColor(Color.parseColor("#4E5259"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("alarmAlertDest", "destroyed");
		// Set before taking the lock so the loop exits at its next check rather than starting
		// another pass.
		stopRequested = true;
		// Holding the activity lock keeps the loop from resetting or restarting the player while
		// it is stopped and released; nulling it makes the loop break.
		synchronized (this) {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.setLooping(false);
					stopRequested = true;
					mediaPlayer.stop();
				}
			} catch (IllegalStateException e) {

			}
			// Reached even when isPlaying or stop threw, because that exception is swallowed
			// above.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		}

		if (vibrator != null) {
			// Vibration is cancelled in every ringer mode.
			switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				vibrator.cancel();
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				vibrator.cancel();
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				vibrator.cancel();
				break;
			}
		}

		if (notificationManager != null) {
			notificationManager.cancel(77856784);
		}

		stopRequested = true;

		ViewUtils.unbindDrawables(getWindow().getDecorView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_HOME) {
		}
		return ok;
	}

	@Override
	public void onClick(View v) {
		// The button and the text label both dismiss the alert.
		if (v.getId() == R.id.buttonDismiss || v.getId() == R.id.textViewDismiss) {

			ContentValues values = new ContentValues();
			ContentResolver cr = getContentResolver();
			// Only system calendar alerts are marked in the provider; own-calendar alarms just
			// stop ringing.
			if (calendarType == 1 && events != null) {
				String CALENDAR_URI = "content://calendar";
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
					CALENDAR_URI = "content://calendar";
				} else {
					CALENDAR_URI = "content://com.android.calendar";
				}

				String CALENDAR_ALERT_URI = CALENDAR_URI + "/calendar_alerts";
				// State 2 is the provider's dismissed state; the selection touches only rows still
				// scheduled (0) or fired (1).
				values.put("state", 2);

				int k = calendarLoader.firstAlertIndex;
				String alertIds = "";
				// Builds an OR of ids from firstAlertIndex to the end: alerts 5 and 8 give
				// "(CalendarAlerts._id = 5 or CalendarAlerts._id = 8) and (state=0 or state=1)".
				// If firstAlertIndex is past the end, the string stays empty and no update runs.
				for (; k < events.size(); k++) {
					if (k == calendarLoader.firstAlertIndex) {
						alertIds = "CalendarAlerts._id = " + events.get(k).getId();
					} else {
						alertIds = alertIds + " or CalendarAlerts._id = " + events.get(k).getId();
					}
				}
				if (!alertIds.equals("")) {
					cr.update(Uri.parse(CALENDAR_ALERT_URI), values, "(" + alertIds + ") and (state=0 or state=1)", null);
				}
			}

			// Stops the loop once its current sleep ends; finish then leads to onDestroy, which
			// releases the player and cancels vibration.
			stopRequested = true;
			notificationManager.cancel(77856784);
			finish();
		}
	}

	/**
	 * Renders each PersonAlert into a listview_alert row, reusing recycled rows through
	 * ViewHolder.
	 */
	public class AlarmItemAdapter extends ArrayAdapter {
		Context context;
		ArrayList<PersonAlert> items;
		int textColor;
		int dateColor;

		public AlarmItemAdapter(Context context, int textViewResourceId, ArrayList<PersonAlert> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
			applyThemeColors();
		}

		private void applyThemeColors() {
			// Theme 1 gets dark text; every other theme gets light text.
			int widgetTheme = getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1);
			switch (widgetTheme) {
			case 1: // the light dialog (applyDialogTheme)
				textColor = Color.parseColor("#343434");
				dateColor = Color.parseColor("#6c6c6c");
				break;
			default:
				textColor = Color.parseColor("#dddddd");
				dateColor = Color.parseColor("#8e8e8e");
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			// A fresh row is inflated and its child views are cached in the tag; recycled rows
			// reuse the cached holder.
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.listview_alert, null);

				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) view.findViewById(R.id.textViewTitle);
				viewHolder.dateView = (TextView) view.findViewById(R.id.textViewDateTime);
				viewHolder.locationView = (TextView) view.findViewById(R.id.textViewLocation);
				viewHolder.priorityView = (TextView) view.findViewById(R.id.textViewPriority);
				viewHolder.locationLayout = (LinearLayout) view.findViewById(R.id.linearLayoutLocation);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final PersonAlert event = items.get(position);
			if (event != null) {
				// The event's own color is used only for calendar-provider alerts with that option
				// on, and only when helper.isPlainRank accepts the priority; otherwise the theme
				// text color applies.
				if (useGoogleColor && calendarType == 1 && helper.isPlainRank(event.getPriority())) {
					viewHolder.titleView.setTextColor(event.getEventColor());
				} else {
					viewHolder.titleView.setTextColor(textColor);
				}

				viewHolder.dateView.setTextColor(dateColor);
				if (event.getTitle() != null) {
					// An empty title shows the no-title placeholder.
					if (event.getTitle().equals("")) {
						viewHolder.titleView.setText(resources.getString(R.string.no_title_with_parentheses));
					} else {
						viewHolder.titleView.setText(event.getTitle());
					}
				}
				if (event.getDateTime() != null) {
					viewHolder.dateView.setText(event.getDateTime());
				}
				// Non-empty locations are underlined, and a tap opens a map search; the geo:0,0?q=
				// form asks a map app to search the encoded text.
				if (event.getLocation() != null && !event.getLocation().equals("")) {
					viewHolder.locationView.setText(Html.fromHtml("<u>" + event.getLocation() + "</u>"));
					viewHolder.locationLayout.setVisibility(View.VISIBLE);
					viewHolder.locationView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(event.getLocation())));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// Shown when no installed app handles the geo URI.
								Toast.makeText(AlarmAlert.this, "Cannot find map app", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					viewHolder.locationLayout.setVisibility(View.GONE);
				}

				// Priority text is colored by helper.priorityColor; a missing priority clears any
				// text left on a recycled row.
				if (event.getPriority() != null && !event.getPriority().equals("")) {
					viewHolder.priorityView.setText(event.getPriority());
					viewHolder.priorityView.setTextColor(helper.priorityColor(event.getPriority()));
				} else {
					viewHolder.priorityView.setText("");
				}
			}
			return view;
		}

		public class ViewHolder {
			TextView titleView;
			TextView dateView;
			TextView locationView;
			TextView priorityView;
			LinearLayout locationLayout;
		}
	}

	/**
	 * Background loop: picks sound and vibration once from reminderStyle, then on each pass
	 * reloads the player, plays and/or vibrates, and sleeps until the next repeat.
	 */
	class AlarmLoop implements Runnable {
		@Override
		public void run() {

			boolean playSound = false;
			boolean vibrate = false;
			// Kept when repeatStyle matches no case, or when neither sound nor vibration is on.
			int sleepTime = 2000;

			switch (reminderStyle) {
			case 0:
				playSound = true;
				vibrate = false;
				break;
			case 1:
				playSound = true;
				vibrate = true;
				break;
			case 2:
				playSound = false;
				vibrate = true;
				break;
			case 3:
				playSound = false;
				vibrate = false;
				break;
			default:
				// Style 4 and other values follow the ringer: normal plays sound, vibrate
				// vibrates, and silent does neither.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					playSound = true;
					vibrate = false;
				} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					playSound = false;
					vibrate = true;
				} else {
					playSound = false;
					vibrate = false;
				}
				break;
			}

			while (!stopRequested) {
				Log.d("threadEndFlag", stopRequested + " loopingState:" + repeatStyle);

				// The player is touched only under the activity lock, so onDestroy cannot release
				// it mid-use; the check inside catches a stop that happened while waiting for the
				// lock.
				synchronized (AlarmAlert.this) {
				if (stopRequested || mediaPlayer == null) {
					break;
				}
				// Each pass resets and reloads the source, so the sound starts again from the
				// beginning; without a custom URI the player is recreated from the bundled sound.
				mediaPlayer.reset();

				if (soundUri != null) {
					try {
						mediaPlayer.setDataSource(soundUri);
						mediaPlayer.prepare();
					} catch (IllegalArgumentException e) {
						mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(AlarmAlert.this, R.raw.alarm);
						Log.d("alarmAlertDest", e.toString());
						e.printStackTrace();
					} catch (IllegalStateException e) {
						mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(AlarmAlert.this, R.raw.alarm);
						Log.d("alarmAlertDest", e.toString());
						e.printStackTrace();
					} catch (IOException e) {
						mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(AlarmAlert.this, R.raw.alarm);
						Log.d("alarmAlertDest", e.toString());
						e.printStackTrace();
					}
				} else {
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(AlarmAlert.this, R.raw.alarm);
				}

				if (playSound) {

					// Repeat 0 plays once and ends the loop; 1 and 2 wait 300,000 and 600,000 ms;
					// 3 waits the sound's length, so it replays right after it ends.
					switch (repeatStyle) {
					case 0:
						stopRequested = true;
						break;
					case 1:
						sleepTime = 1000 * 60 * 5;
						break;
					case 2:
						sleepTime = 1000 * 60 * 10;
						break;
					case 3:
						sleepTime = mediaPlayer.getDuration();
						break;
					}

					// adjust volume
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// During a call (off-hook) the alarm plays at 2% volume.
					switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_OFFHOOK:
						mediaPlayer.setVolume(0.02f, 0.02f);
						break;
					default:
						mediaPlayer.setVolume(1.0f, 1.0f);
						break;
					}
					mediaPlayer.start();
					Log.d("threadEndFlag", "mp started");
				}

				if (vibrate) {
					// Runs after the sound block, so its sleep time wins when both are on:
					// reminder style 1 with repeat 3 waits 2000 ms, not the sound's length.
					switch (repeatStyle) {
					case 0:
						stopRequested = true;
						break;
					case 1:
						sleepTime = 1000 * 60 * 5;
						break;
					case 2:
						sleepTime = 1000 * 60 * 10;
						break;
					case 3:
						sleepTime = 2000;
						break;
					}

					// The repeat index -1 plays the pattern once per pass.
					vibrator.vibrate(vibratePattern, -1);
					Log.d("threadEndFlag", "vibe");
				}
				}
				// The sleep runs outside the lock so onDestroy can take it; it is not interrupted,
				// so the thread may linger up to one full interval after a stop.
				if (!stopRequested) {
					SystemClock.sleep(sleepTime);
				}
			}
		}
	}
}
