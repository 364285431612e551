/*
 * Drives the device-calendar editor activity under Robolectric against an in-process calendar
 * provider and a stub file provider. It checks how a picked file becomes an attachment row, how it
 * is written into the saved event's description, and how it is listed again and removed when the
 * event is edited. Both tests set up the same state first: calendar permissions, a
 * "currentCalendar" preference of 1, and a calendars row whose id is 1. The second test also
 * points "localDrive.dir" at a temporary folder and stores a signed-in email, so that answering
 * the sign-in turns the entry into a Drive one. waitFor pumps the main looper until a condition
 * holds, because rows and upload counts change only after work posted back to the main thread.
 */
package my.lab;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import my.Frank.R;
import calendarprovider.CalendarProviderStandIn;
import my.db.TestDatabases;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test registers its own provider instances with Robolectric.setupContentProvider and reads
 * the calendar provider's db field directly to see what the editor wrote.
 */
@RunWith(RobolectricTestRunner.class)
/** Attachments of the device-calendar editor (J5): kept as JSON in the event's description. */
public class EditorAttachmentTest {
  /** A device file: content://ed3.files/report.pdf (name and type only). */
  public static class Files extends ContentProvider {
    /**
     * Returning true reports the provider as loaded, so the resolver can route the test URIs to
     * it.
     */
    @Override public boolean onCreate() { return true; }
    /**
     * Ignores the projection, selection and sort order, and answers any URI with one row of the
     * two openable columns.
     */
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
      c.addRow(new Object[]{uri.getLastPathSegment(), 3});
      return c;
    }
    /**
     * Every URI reports the same PDF MIME type, whatever its path.
     */
    @Override public String getType(Uri uri) { return "application/pdf"; }
    /**
     * The write methods change nothing: insert returns no URI, and delete and update report zero
     * rows.
     */
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * JUnit gives each test a fresh folder and deletes it afterwards; the second test uses it as the
   * local drive directory.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs after every test, including failed ones, so the next test starts from empty databases and
   * without a drive-directory property.
   */
  @After public void reset() { TestDatabases.INSTANCE.reset(); System.clearProperty("localDrive.dir"); }

  /**
   * The looper is idled only while the condition is still false, for at most 200 rounds. Each
   * round advances the main looper's clock by 100 ms and sleeps 10 ms of real time, so work that
   * background threads post can arrive. The worst case is about 2 s of real sleep and 20 s of
   * looper time.
   */
  private static void waitFor(BooleanSupplier cond) throws Exception {
    for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(10);
    }
    // A final second of looper time runs any follow-up tasks the last change posted. The assertion
    // then fails the test if the condition never became true.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(cond.getAsBoolean());
  }

  /**
   * Adds an event with a memo and one device file, and checks the JSON in the description. It then
   * reopens the event, cancels a pick, removes the stored attachment and saves again, expecting
   * the memo alone to remain.
   */
  @Test public void attachSaveEditRemove() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The editor reads the calendar named by the "currentCalendar" preference, so the preference
    // and the inserted calendars row both use id 1.
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    app.getSharedPreferences("preference", 0).edit().putInt("currentCalendar", 1).commit();
    CalendarProviderStandIn provider = Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')");
    // Registering under "ed3.files" lets the picked content URI resolve to the Files stub for its
    // name and type.
    Robolectric.setupContentProvider(Files.class, "ed3.files");

    // clear() zeroes every field first, so start is exactly 10:00:00.000 local time. Calendar
    // months are zero-based, so month 4 is May, matching the "2024-05-10" extra.
    Calendar s = Calendar.getInstance(); s.clear(); s.set(2024, 4, 10, 10, 0);
    // 3_600_000 ms is one hour, so the event runs 10:00 to 11:00.
    long start = s.getTimeInMillis(), end = start + 3600_000L;
    Intent intent = new Intent(app, AddScheduleForGoogleCalendarLab.class)
        .putExtra("isModify", false).putExtra("savedTaskDate", "2024-05-10")
        .putExtra("savedDateTime", start).putExtra("savedEndDateTime", end);
    // setup() takes the activity through create, start and resume. The idle that follows runs
    // anything posted during startup before the test touches views.
    AddScheduleForGoogleCalendarLab a = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) a.findViewById(R.id.editTextContents)).setText("Dentist");
    ((EditText) a.findViewById(R.id.editTextMemo)).setText("Bring card");
    a.findViewById(R.id.layoutAttachFile).performClick();
    Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
    // The attach control must open the system document picker with multiple selection allowed.
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
    assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    // The result carries a single URI in its data and no clip data.
    shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://ed3.files/report.pdf")));
    LinearLayout list = a.findViewById(R.id.layoutAttachFileList);
    // The row appears only after the picked URI has been read, so the test waits for it instead of
    // asserting at once.
    waitFor(() -> list.getChildCount() == 1);
    // The row title comes from the DISPLAY_NAME column that Files.query returns.
    assertEquals("report.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
    // adding a device file starts the Google sign-in for its upload (not answered here)
    assertNotNull(shadowOf(a).getNextStartedActivityForResult());
    // textViewAdd saves the event; the idle lets the insert reach the provider before it is
    // queried.
    a.findViewById(R.id.textViewAdd).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    long id; String desc;
    try (Cursor c = provider.db.rawQuery("select _id, description from events", null)) {
      // Exactly one events row must exist, and its id is kept so the edit below can open the same
      // event.
      assertEquals(1, c.getCount()); c.moveToFirst(); id = c.getLong(0); desc = c.getString(1);
    }
    // The JSON object follows the memo text directly, with no separator between them.
    assertTrue(desc.startsWith("Bring card{\"attachments\":["));
    // In the stored JSON each slash of the URL is escaped as \/, so the check looks for that form.
    // The "local" type marks an entry that is still a device file.
    assertTrue(desc.contains("\"title\":\"report.pdf\"") && desc.contains("\"url\":\"content:\\/\\/ed3.files\\/report.pdf\"") && desc.contains("\"type\":\"local\""));
    // the form was reset for the next event
    waitFor(() -> list.getChildCount() == 0);

    // edit
    Intent edit = new Intent(app, AddScheduleForGoogleCalendarLab.class)
        .putExtra("isModify", true).putExtra("eventId", id).putExtra("updateRepeatEventCategory", -1)
        .putExtra("eventDateTimeDtstartInMillis", start).putExtra("eventDateTimeDtendInMillis", end);
    // Opening with isModify true and the saved eventId makes the editor load that row from the
    // provider, including the attachments stored in its description.
    AddScheduleForGoogleCalendarLab e = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab.class, edit).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    LinearLayout list2 = e.findViewById(R.id.layoutAttachFileList);
    // The stored attachment comes back as one row. The memo field shows only "Bring card", so the
    // JSON part was split off the description.
    waitFor(() -> list2.getChildCount() == 1);
    assertEquals("Bring card", ((EditText) e.findViewById(R.id.editTextMemo)).getText().toString());
    // a cancelled pick adds nothing; a multiple pick adds each file
    e.findViewById(R.id.layoutAttachFile).performClick();
    Intent pick2 = shadowOf(e).getNextStartedActivityForResult().intent;
    // A cancelled result arrives with null data.
    shadowOf(e).receiveResult(pick2, android.app.Activity.RESULT_CANCELED, null);
    // Idling, sleeping and idling again gives any background handling of the cancelled result time
    // to land before the count is checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, list2.getChildCount());
    assertEquals("report.pdf", ((TextView) list2.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());

    // The stored local entry still shows its upload-to-Drive icon.
    assertEquals(View.VISIBLE, list2.getChildAt(0).findViewById(R.id.imageViewUploadToDrive).getVisibility());
    View row = list2.getChildAt(0);
    row.findViewById(R.id.imageViewRemove).performClick();
    // Removing hides the row at once, but it stays a child of the list until its disappearing
    // transition ends.
    assertEquals(View.GONE, row.getVisibility());
    // Robolectric's windows stay invisible, so LayoutTransition never animates: end the row's hide transition here
    android.animation.LayoutTransition lt = list2.getLayoutTransition();
    // The loop walks a copy of the listener list, so a listener that changes the list while ending
    // does not disturb the iteration.
    for (android.animation.LayoutTransition.TransitionListener l : new java.util.ArrayList<>(lt.getTransitionListeners())) {
      l.endTransition(lt, list2, row, android.animation.LayoutTransition.DISAPPEARING);
    }
    // Only once the transition has ended is the row detached from the list and the item dropped
    // from attachmentManager.
    waitFor(() -> list2.getChildCount() == 0);
    assertEquals(0, e.attachmentManager.getItems().size());
    // the stored attachment was listed, not uploaded: its removal takes no upload off the count
    Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, e.attachmentManager.getUploadingToDriveFilesCount$frank_app());
    e.findViewById(R.id.textViewAdd).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Saving in edit mode finishes the editor, unlike the add path above, which reset the form.
    assertTrue(e.isFinishing());
    try (Cursor c = provider.db.rawQuery("select description from events", null)) {
      assertEquals(1, c.getCount()); c.moveToFirst();
      // With no attachments left, the description holds the memo alone and no JSON is appended.
      assertEquals("Bring card", c.getString(0));
    }
  }

  /**
   * A device file whose sign-in is answered is uploaded into the temporary drive folder. Its entry
   * turns into a Drive entry, and removing it afterwards leaves the upload count at zero.
   */
  @Test public void aFileUploadedToDriveCanBeRemoved() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The local drive directory comes from the "localDrive.dir" system property, which reset
    // clears after the test.
    System.setProperty("localDrive.dir", tmp.newFolder("drive").getPath());
    // A stored account email under the sign-in preferences lets the answered sign-in proceed to
    // the upload.
    app.getSharedPreferences(SignInHubActivity.PREFS, 0).edit().putString(SignInHubActivity.KEY_EMAIL, "me@gmail.com").commit();
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    app.getSharedPreferences("preference", 0).edit().putInt("currentCalendar", 1).commit();
    CalendarProviderStandIn provider = Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')");
    Robolectric.setupContentProvider(Files.class, "ed3.files");
    Uri uri = Uri.parse("content://ed3.files/report.pdf");
    // The resolver returns these three bytes when the editor opens the URI to read the file.
    shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("abc".getBytes()));
    // Unlike the first test, no start or end times are passed, only the task date.
    Intent intent = new Intent(app, AddScheduleForGoogleCalendarLab.class).putExtra("isModify", false).putExtra("savedTaskDate", "2024-05-10");
    AddScheduleForGoogleCalendarLab a = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab.class, intent).setup().get();
    a.findViewById(R.id.layoutAttachFile).performClick();
    // The pick is answered at once with the single stubbed URI.
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));
    LinearLayout list = a.findViewById(R.id.layoutAttachFileList);
    waitFor(() -> list.getChildCount() == 1);
    // the sign-in answers and the file is uploaded: its entry becomes the Drive file's
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent());
    waitFor(() -> a.attachmentManager.getItems().get(0).getType().equals("drive"));
    // the end of its progress settles the upload count on a background thread: wait for it before the removal
    waitFor(() -> a.attachmentManager.getUploadingToDriveFilesCount$frank_app() == 0);
    View row = list.getChildAt(0);
    row.findViewById(R.id.imageViewRemove).performClick();
    // As in the first test, the disappearing transition is ended by hand so the row can leave the
    // list.
    android.animation.LayoutTransition lt = list.getLayoutTransition();
    for (android.animation.LayoutTransition.TransitionListener l : new java.util.ArrayList<>(lt.getTransitionListeners())) {
      l.endTransition(lt, list, row, android.animation.LayoutTransition.DISAPPEARING);
    }
    waitFor(() -> list.getChildCount() == 0);
    // The list and attachmentManager must both be empty after the removal.
    assertEquals(0, a.attachmentManager.getItems().size());
    // its upload was settled when it finished, so the removal takes nothing more off the count
    assertEquals(0, a.attachmentManager.getUploadingToDriveFilesCount$frank_app());
  }
}
