package my.lab;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import app.calendar3.DateTextFormatter;
import my.frank.BaseCalendarActivity;
import my.Frank.R;

/**
 * Sync and backup settings screen. Only the sync-now row acts: it copies the local database,
 * uploads the copy, then shows a file listing in statusText.
 */
public class LabActivity2 extends BaseCalendarActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    DateTextFormatter syncHelper;
    ProgressDialog progressDialog;
    TextView statusText;
    GoogleAccountCredential credential;

    /**
     * These request codes must stay distinct because onActivityResult dispatches on them.
     * REQUEST_PERMISSION_GET_ACCOUNTS is also used by the annotation on chooseAccount and by its
     * permission request, so those must agree.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    /**
     * The key lives in this activity's private preferences (getPreferences), so renaming it
     * forgets the saved account.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";

    /**
     * The credential is built with exactly these scopes. Changing them changes what the user is
     * asked to grant.
     */
    private static final String[] SCOPES = {
            "https://www.googleapis.com/auth/drive.metadata.readonly",
            "https://www.googleapis.com/auth/drive.appdata"
    };

    ActionBar actionBar;
    Resources resources;

    TextView headerSyncTitle;
    TextView headerBackupTitle;
    TextView syncNowTitle;
    TextView syncNowSummary;
    TextView autoSyncTitle;
    TextView autoSyncSummary;
    TextView syncPeriodTitle;
    TextView syncPeriodSummary;
    TextView wifiOnlyTitle;
    TextView wifiOnlySummary;
    TextView exportTitle;
    TextView exportSummary;
    TextView importTitle;
    TextView importSummary;

    LinearLayout syncNowLayout;
    LinearLayout autoSyncLayout;
    LinearLayout syncPeriodLayout;
    LinearLayout wifiOnlyLayout;
    LinearLayout exportLayout;
    LinearLayout importLayout;
    CheckBox autoSyncCheckBox;

    /**
     * AsyncTask instances run only once, so startSync creates a new DriveTask for every attempt.
     * Callbacks other than doInBackground run on the UI thread.
     */
    private class DriveTask extends AsyncTask<Void, Void, List<String>> {

        private Drive drive = null;
        /**
         * Set in the background and read in onCancelled. Null there means the task was cancelled
         * without a recorded error.
         */
        private Exception exception = null;

        DriveTask(GoogleAccountCredential credential) {

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            drive = new Drive.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Drive API Android Quickstart")
                    .build();
        }

        /**
         * Lists the app data folder, where uploadDatabase puts the copies. A null file list yields
         * an empty result.
         */
        private List<String> listFileNames() throws IOException {
            List<String> result = new ArrayList<>();

            FileList fileList = drive.files().list()
                    .setSpaces("appDataFolder")
                    .setPageSize(10)
                    .setFields("nextPageToken, files(id, name)")
                    .execute();

            List<File> files = fileList.getFiles();

            if (files != null) {
                for (File file : files) {
                    // Each entry ends in a newline. After the "\n" join in displayResults, ["A\n",
                    // "B\n"] becomes "A\n\nB\n", so entries are separated by blank lines.
                    result.add(String.format("%s (%s)\n", file.getName(), file.getId()));
                }
            }

            return result;
        }


        @Override
        protected List<String> doInBackground(Void... params) {

            // The copy must finish before the upload, which reads data_sync.db. A copy failure
            // never reaches onCancelled, because copyDatabase's result is ignored; an upload
            // failure does.
            copyDatabase();

            try {
                uploadDatabase(drive);
                return listFileNames();
            } catch (Exception e) {
                exception = e;
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which is
                // where the stored exception is handled.
                cancel(true);
                return null;
            }
        }

        @Override
        protected void onPreExecute() {

            // Clears the previous outcome so an old message is not shown under the progress
            // dialog.
            statusText.setText("");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(List<String> result) {

            displayResults(result);
        }

        protected void displayResults(List<String> records) {

            progressDialog.hide();

            // Both null and an empty list show the same message.
            if (records == null || records.size() == 0) {
                statusText.setText("No results returned.");
            } else {
                // The header is inserted into the result list itself, which shifts every record by
                // one.
                records.add(0, "Data retrieved using the Drive API:");
                statusText.setText(TextUtils.join("\n", records));
            }
        }

        @Override
        protected void onCancelled() {

            progressDialog.hide();

            // Play Services errors open the resolution dialog, and auth errors launch the consent
            // screen. Both report back through onActivityResult, which can restart startSync.
            if (exception != null) {
                if (exception instanceof GooglePlayServicesAvailabilityIOException) {
                    showPlayServicesDialog(
                            ((GooglePlayServicesAvailabilityIOException) exception)
                                    .getConnectionStatusCode());
                } else if (exception instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) exception)
                                    .getIntent(),
                            REQUEST_AUTHORIZATION);
                } else {
                    statusText.setText("The following error occurred:\n"
                            + exception.getMessage());
                }
            } else {
                statusText.setText("Request cancelled.");
            }
        }
    }

    /**
     * Must run after setContentView and after actionBar and resources are assigned in onCreate.
     */
    private void initViews() {
        actionBar.setTitle(resources.getString(R.string.sync_and_backup));

        headerSyncTitle = (TextView)findViewById(R.id.includeHeaderSync);
        headerBackupTitle = (TextView)findViewById(R.id.includeHeaderBackup);

        syncNowLayout = (LinearLayout)findViewById(R.id.includeSyncNow);
        autoSyncLayout = (LinearLayout)findViewById(R.id.includeAutoSync);
        syncPeriodLayout = (LinearLayout)findViewById(R.id.includeSyncPeriod);
        wifiOnlyLayout = (LinearLayout)findViewById(R.id.includeSyncOnWifiOnly);
        exportLayout = (LinearLayout)findViewById(R.id.includeExport);
        importLayout = (LinearLayout)findViewById(R.id.includeImport);

        // Every included row reuses the same textViewTitle and textViewSummary ids, so lookups
        // must be scoped to that row's layout.
        syncNowTitle = (TextView)syncNowLayout.findViewById(R.id.textViewTitle);
        syncNowSummary = (TextView)syncNowLayout.findViewById(R.id.textViewSummary);
        autoSyncTitle = (TextView)autoSyncLayout.findViewById(R.id.textViewTitle);
        autoSyncSummary = (TextView)autoSyncLayout.findViewById(R.id.textViewSummary);
        syncPeriodTitle = (TextView)syncPeriodLayout.findViewById(R.id.textViewTitle);
        syncPeriodSummary = (TextView)syncPeriodLayout.findViewById(R.id.textViewSummary);
        wifiOnlyTitle = (TextView)wifiOnlyLayout.findViewById(R.id.textViewTitle);
        wifiOnlySummary = (TextView)wifiOnlyLayout.findViewById(R.id.textViewSummary);
        exportTitle = (TextView)exportLayout.findViewById(R.id.textViewTitle);
        exportSummary = (TextView)exportLayout.findViewById(R.id.textViewSummary);
        importTitle = (TextView)importLayout.findViewById(R.id.textViewTitle);
        importSummary = (TextView)importLayout.findViewById(R.id.textViewSummary);

        autoSyncCheckBox = (CheckBox)autoSyncLayout.findViewById(R.id.checkBox);
    }

    /**
     * Needs the views assigned by initViews.
     */
    private void setLabels() {
        headerSyncTitle.setText(resources.getString(R.string.sync));
        headerBackupTitle.setText(resources.getString(R.string.backup));

        syncNowTitle.setText(resources.getString(R.string.sync_now));
        // The recent-sync summary is a fixed string and is not computed from any sync time.
        syncNowSummary.setText(resources.getString(R.string.recent_sync) + ": 1일 전");
        autoSyncTitle.setText(resources.getString(R.string.auto_sync));
        syncPeriodTitle.setText(resources.getString(R.string.auto_sync_period));
        wifiOnlyTitle.setText(resources.getString(R.string.auto_sync_on_wifi_only));
        exportTitle.setText(resources.getString(R.string.Export));
        importTitle.setText(resources.getString(R.string.Import));
    }

    /**
     * Only the sync period keeps a summary, and it is always set to daily.
     */
    private void initSummaries() {
        autoSyncSummary.setVisibility(View.GONE);
        wifiOnlySummary.setVisibility(View.GONE);
        exportSummary.setVisibility(View.GONE);
        importSummary.setVisibility(View.GONE);
        syncPeriodSummary.setText(resources.getString(R.string.daily));
    }

    private void setClickListeners() {
        syncNowLayout.setOnClickListener(this);
        autoSyncLayout.setOnClickListener(this);
        syncPeriodLayout.setOnClickListener(this);
        wifiOnlyLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
        importLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the sync-now row responds. Clicks on the other registered rows are ignored.
        switch (view.getId()) {
            case R.id.includeSyncNow:
                startSync();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The helper is created before the layout is inflated.
        syncHelper = new DateTextFormatter(this);

        setContentView(R.layout.sync_and_backup);

        resources = getResources();
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Initialize monitoring the progress
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Calling Drive API ... ");
        statusText = (TextView)findViewById(R.id.textView);

        // Credential for the Drive API scopes
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // Order matters: the later calls use fields assigned by initViews.
        initViews();
        setLabels();
        initSummaries();
        setClickListeners();
    }

    /**
     * Copies data.db to data_sync.db in the app's databases folder.
     * Returns false only when either file cannot be opened. An IOException during the copy is
     * printed and still returns true.
     */
    private boolean copyDatabase() {
        boolean result = true;

        java.io.File file = getDatabasePath("data_sync.db");

        try {
            FileInputStream inputStream = new FileInputStream(getDatabasePath("data.db"));
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // The buffer is sized from available(), which for a local file is usually the
                // remaining length, so the copy normally takes one read.
                byte[] buffer = new byte[Math.max(inputStream.available(), 1)];
                int len;
                while (-1 != (len = inputStream.read(buffer)))
                    outputStream.write(buffer, 0, len);

                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs whether or not the copy loop hit an IOException.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()},
                    null, null);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Uploads the copy made by copyDatabase, not the live database, into the app data folder. No
     * content type is given.
     */
    private void uploadDatabase(Drive drive) throws IOException {
        File metadata = new File();
        metadata.setParents(Collections.singletonList("appDataFolder"));
        java.io.File mediaContent = getDatabasePath("data_sync.db");
        FileContent mediaContent2 = new FileContent(null, mediaContent);

        drive.files().create(metadata, mediaContent2)
                .setFields("id")
                .execute();
    }

    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    private void startSync() {
        // Checks run in this order, and each failing branch ends the attempt. Play Services,
        // account choice and auth recovery later call startSync again themselves; the network case
        // only reports.
        if (!isPlayServicesAvailable()) {
            resolvePlayServicesError();
        } else if (credential.getSelectedAccountName() == null) {
            // chooseAccount calls startSync again directly, with a saved name, or later through
            // the picker's result.
            chooseAccount();
        } else if (!isNetworkAvailable()) {
            statusText.setText("No network connection available.");
        } else {
            new DriveTask(credential).execute();
        }
    }

    /**
     * Attempts to set the account used with the API credentials. If an account
     * name was previously saved it will use that one; otherwise an account
     * picker dialog will be shown to the user. Note that the setting the
     * account to use with the credentials object requires the app to have the
     * GET_ACCOUNTS permission, which is requested here if it is not already
     * present. The annotation indicates that this function will be rerun
     * automatically whenever the GET_ACCOUNTS permission is granted.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {

        // Without GET_ACCOUNTS, the permission is requested instead and nothing else happens in
        // this call.
        if (EasyPermissions.hasPermissions(this,
                Manifest.permission.GET_ACCOUNTS)) {
            String accountName = getPreferences(Context.MODE_PRIVATE)
                    .getString(PREF_ACCOUNT_NAME, null);
            if (accountName != null) {
                credential.setSelectedAccountName(accountName);
                startSync();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        credential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    new String[]{Manifest.permission.GET_ACCOUNTS});
        }
    }

    /**
     * Called when an activity launched here (account picker, authorization
     * or Google Play Services dialog) exits, giving you the requestCode you
     * started it with, the resultCode it returned, and any additional data
     * from it.
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode code indicating the result of the incoming
     *     activity result.
     * @param data Intent (containing result data) returned by incoming
     *     activity result.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored after the super call.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    statusText.setText(
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.");
                } else {
                    startSync();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled picker or a missing extra leaves the status text unchanged and does
                // not retry.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Saved before startSync so the next chooseAccount uses this name without
                        // showing the picker.
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                        credential.setSelectedAccountName(accountName);
                        startSync();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // A denied authorization does nothing further. The user must tap sync now again.
                if (resultCode == Activity.RESULT_OK) {
                    startSync();
                }
                break;
        }
    }

    /**
     * Respond to requests for permissions at runtime.
     * @param requestCode The request code passed in
     *     requestPermissions(android.app.Activity, String, int, String[])
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Callback for when a permission is granted.
     * @param requestCode The request code associated with the requested
     *         permission
     * @param list The requested permission list.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    /**
     * Callback for when a permission is denied.
     * @param requestCode The request code associated with the requested
     *         permission
     * @param list The requested permission list.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * Checks whether the device currently has a network connection.
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Check that Google Play services is available on this device.
     * @return true if Google Play Services is available on this device;
     *     false otherwise.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();

        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);

        // Any status other than SUCCESS sends startSync to resolvePlayServicesError.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void resolvePlayServicesError() {

        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();

        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);

        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showPlayServicesDialog(connectionStatusCode);
        }
    }

    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     * @param connectionStatusCode code describing the presence (or lack of)
     *     Google Play Services on this device.
     */
    void showPlayServicesDialog(final int connectionStatusCode) {

        // Also reached from DriveTask.onCancelled. The dialog's outcome returns as
        // REQUEST_GOOGLE_PLAY_SERVICES, and on RESULT_OK onActivityResult retries startSync.
        GoogleApiAvailability.getInstance().getErrorDialog(LabActivity2.this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES).show();
    }
}
