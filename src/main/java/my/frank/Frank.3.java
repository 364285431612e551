package my.Frank;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import my.Frank.util.CalendarHelper;
import my.Frank.util.RefreshFlags;
import my.database.AnniversaryDatabase;
import my.dialog.HolidayDialogItem;
import my.task.HolidayDownloadTask;
import my.theme.ThemeColors;
import my.widget.MaterialSpinner;

public class Frank extends BaseActivity
        implements	
        View.OnClickListener,View.OnTouchListener{

    RelativeLayout weeklyLayout, calendarLayout, dailyLayout;

    LinearLayout headerContainer;

    LinearLayout extraLayout;
    TextView headerTextThree;
    TextView headerTextTwo;
    TextView anniversaryItem;
    TextView footerLabel;
    TextView itemTextP;
    TextView itemTextQ;
    TextView itemTextR;
    TextView labelS;
    TextView labelT;
    ProgressDialog importProgressDialog;
    Resources resources;
    TextView settingItem;
    TextView creditsItem;
    /**
     * Every flag array is indexed in parallel with the id list it is built from in the init
     * methods, so it goes stale when that list changes.
     */
    private boolean[] checkedObjectives;
    private boolean[] checkedMemos;
    private boolean[] monthLoadedFlags;

    private boolean[] bookmarkStates;
    private int[] eventCounts;
    private boolean[] dayRefreshFlags;
    private boolean[] removeFlags;
    private boolean[] doneFlags;
    com.prinorio.material_library.a.c colorTheme;
    private ArrayList<Integer> worthIds = new ArrayList<>();

    private ArrayList<Integer> purposeIds = new ArrayList<>();

    private ArrayList<Integer> memoIds = new ArrayList<>();

    private CalendarHelper calendarHelper;

    private boolean dirty = false;
    public boolean allowTabSwitch = true;

    private int viewMode=0;//0 = month,1 = day,2 = week

    private boolean isDrawerOpening =false;

    private ThemeColors themeColors;

    protected class TextPair {
        public String first;
        public String second;

        public TextPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Shows exactly one of the three layouts for viewMode 0, 1 or 2; any other value leaves
     * visibility unchanged.
     */
    private void showActiveTab() {
        switch(viewMode){
            case 0:
                calendarLayout.setVisibility(View.VISIBLE);
                dailyLayout.setVisibility(View.GONE);
                weeklyLayout.setVisibility(View.GONE);
                // In month view while the drawer is opening, the header is replaced by the extra
                // layout.
                if (isDrawerOpening) {
                    headerContainer.setVisibility(View.GONE);
                    extraLayout.setVisibility(View.VISIBLE);
                }

                if(!dirty && !allowTabSwitch) {
                }

                break;
            case 1:
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.VISIBLE);
                weeklyLayout.setVisibility(View.GONE);
                break;
            case 2:
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.GONE);
                weeklyLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Rebuilds the purpose flag arrays so that index i matches purposeIds.get(i); call it again
     * after purposeIds changes. An empty list yields zero-length arrays.
     */
    private void initCheckedStates() {
        this.checkedObjectives = new boolean[this.purposeIds.size()];
        this.monthLoadedFlags = new boolean[this.purposeIds.size()];
        this.doneFlags = new boolean[this.purposeIds.size()];
        if (this.purposeIds.size() > 0) {
            for (int i = 0; i < this.purposeIds.size(); i++) {
                Cursor localCursor = AnniversaryDatabase.getInstance(this).getPurpose(this.purposeIds.get(i).intValue());
                if (localCursor.getCount() > 0) {
                    // Only a "checked" value of 1 counts as checked. If the cursor has no rows,
                    // the entry keeps the array default of false.
                    if (localCursor.getInt(localCursor.getColumnIndexOrThrow("checked")) == 1) {
                        this.checkedObjectives[i] = true;
                    }
                    else {
                        this.checkedObjectives[i] = false;
                    }
                }
                localCursor.close();
                this.monthLoadedFlags[i] = false;
                this.doneFlags[i] = false;
            }
        }
    }

    /**
     * Sizes the worth flag arrays to worthIds with every flag false; no database reads happen
     * here.
     */
    private void initWorthStates() {
        this.bookmarkStates = new boolean[this.worthIds.size()];
        this.removeFlags = new boolean[this.worthIds.size()];
        for (int i = 0; i < this.worthIds.size(); i++) {
            this.bookmarkStates[i] = false;
            this.removeFlags[i] = false;
        }
    }

    /**
     * Same pattern as initCheckedStates for memos. Index i matches memoIds.get(i), event counts
     * start at 0 and refresh flags at false.
     */
    private void initSelectionStates() {
        this.checkedMemos = new boolean[memoIds.size()];
        this.eventCounts = new int[memoIds.size()];
        this.dayRefreshFlags = new boolean[memoIds.size()];
        if (memoIds.size() > 0) {
            for (int i = 0; i < memoIds.size(); i++) {
                Cursor localCursor = AnniversaryDatabase.getInstance(this).getMemo(memoIds.get(i).intValue());
                if (localCursor.getCount() > 0) {
                    if (localCursor.getInt(localCursor.getColumnIndexOrThrow("checked")) == 1) {
                        this.checkedMemos[i] = true;
                    }
                    else {
                        this.checkedMemos[i] = false;
                    }
                }
                localCursor.close();
                this.eventCounts[i] = 0;
                this.dayRefreshFlags[i] = false;
            }
        }
    }

    /**
     * Returns true as soon as two checked or two unchecked memos have been seen, so null, empty or
     * single-entry arrays give false. Examples: [true,false] gives false; [true,true] returns true
     * at index 1; any array of three or more entries returns true, since two of any three flags
     * must match.
     */
    private boolean hasMultipleSelection() {
        if (checkedMemos != null) {
            int j = 0;
            int k = 0;
            for (int i=0;i<checkedMemos.length;i++) {
                if (checkedMemos[i]) {
                    j++;
                }
                else {
                    k++;
                }
                if (j>1 || k>1) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * When the first half of the flip ends, the layout swap and second half are posted to the
     * container, so they run after the current animation callback returns.
     */
    private final class FlipAnimationListener implements Animation.AnimationListener {

        private final int position;

        private FlipAnimationListener(int position) {
            this.position = position;
        }

        public void onAnimationEnd(final Animation animation) {
            // Post a runnable on the container
            flipContainer.post(new FlipRunnable(position));
        }

        public void onAnimationRepeat(final Animation animation) {

        }

        public void onAnimationStart(final Animation animation) {

        }
    }

    /**
     * A position above -1 flips to the daily layout; -1 or lower flips back to the calendar.
     */
    private final class FlipRunnable implements Runnable {

        private final int position;

        public FlipRunnable(final int position) {
            this.position = position;
        }

        public void run() {
            // The pivot is the container's centre, e.g. a 1080 by 600 container gives (540, 300).
            final float centerX = flipContainer.getWidth() / 2.0f;
            final float centerY = flipContainer.getHeight() / 2.0f;
            FlipAnimation rotation;

            if (position > -1) {

                // Visibility is swapped before the second rotation starts, so the new layout is
                // the one that rotates in.
                calendarLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.VISIBLE);
                dailyLayout.requestFocus();

                 rotation =
                        new FlipAnimation(90, 180, centerX, centerY, 310.0f, false, true);
            } else {

                dailyLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.VISIBLE);
                calendarLayout.requestFocus();

                rotation =
                        new FlipAnimation(90, 180, centerX, centerY, 310.0f, false, true);

            }

            // Runs for 450 ms and keeps its final transform after ending.
            rotation.setDuration(450);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            flipContainer.startAnimation(rotation);
        }
    }

    /**
     * Opens the holiday dialog, whose positive action either imports or deletes holidays for the
     * selected country, each behind a yes/no confirmation.
     */
    private void downloadSelectHolidayDialog() {
        com.prinorio.material_library.a.b_2.a_2 builder = new com.prinorio.material_library.a.d.a_2(themeColors.dialogTheme){
            @Override
            protected void a(com.prinorio.material_library.a.b_2 dialog) {
                dialog.a(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void a(com.prinorio.material_library.a.c dialog) {
                final HolidayDialogItem holidayDialog = (HolidayDialogItem) dialog;
                MaterialSpinner spinner = holidayDialog.getSpinner();
                // The positive button's label doubles as the dialog's state: it is compared with
                // the import and delete strings to choose the branch, so those resource strings
                // must stay distinct.
                if(holidayDialog.getActionText().equals(resources.getString(R.string.import_holidays))){
                    // The last three spinner entries count as religious holidays and all earlier
                    // ones as national. With 10 entries, positions 0 to 6 are national and 7 to 9
                    // are religious.
                    String title = spinner.getSelectedItemPosition()<spinner.getAdapter().getCount()-3? resources.getString(R.string.import_national_holidays) : resources.getString(R.string.import_religious_holidays);
                    // The "mauritius" country gets its own confirmation message; every other
                    // country uses the online import message.
                    String message = holidayDialog.getCountry().equals("mauritius")? resources.getString(R.string.importing_holidays_infomation_continue) : resources.getString(R.string.importing_holidays_information_from_google_online_continue);
                    com.prinorio.material_library.a.d.a_2 confirmBuilder = new com.prinorio.material_library.a.d.a_2(themeColors.dialogTheme){
                        @Override
                        public void a(com.prinorio.material_library.a.c dialog) {
                            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                                    Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                            // The progress dialog, the download task and super.a(dialog) are only
                            // reached with an active network; otherwise only the toast is shown.
                            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                                importProgressDialog = new ProgressDialog(Frank.this);
                                importProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                importProgressDialog.setMessage(resources.getString(R.string.importing_holidays));
                                importProgressDialog.setMax(1);
                                // The user cannot cancel the progress dialog, so the work in the
                                // dismiss listener (label switch, page refresh, toast) runs only
                                // when the dialog is dismissed by code.
                                importProgressDialog.setCancelable(false);
                                importProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Flipping the label to delete means the next press in the
                                        // same holiday dialog takes the delete branch.
                                        holidayDialog.setActionText(resources.getString(R.string.delete));
                                        // Only month (0) and day (1) views are refreshed here. In
                                        // week view neither PageState.reloadNeeded nor
                                        // RefreshFlags.dataChanged is set by this listener.
                                        switch (viewMode){
                                            case 0:
                                                refreshMonthlyPage(false);
                                                PageState.reloadNeeded = true;
                                                RefreshFlags.dataChanged = true;
                                                break;
                                            case 1:
                                                refreshDailyPage(false);
                                                PageState.reloadNeeded = true;
                                                RefreshFlags.dataChanged = true;
                                                break;
                                            default:
                                                break;
                                        }
                                        holidayDialog.updateSelection(holidayDialog.getSpinner().getSelectedItemPosition());
                                        Toast.makeText(Frank.this, resources.getString(R.string.import_complete), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                importProgressDialog.show();
                                // The task argument joins locale prefix and country with a dot,
                                // e.g. prefix "en" and country "mauritius" give "en.mauritius".
                                new HolidayDownloadTask(Frank.this, importProgressDialog).execute(holidayDialog.getLocalePrefix()+"."+holidayDialog.getCountry());
                                super.a(dialog);
                            } else {
                                Toast.makeText(Frank.this,resources.getString(R.string.device_is_not_connected_to_the_network),Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void b(com.prinorio.material_library.a.c dialog) {
                            super.b(dialog);
                        }
                    };
                    confirmBuilder
                            .d(message)
                            .a(title)
                            .b(resources.getString(R.string.yes))
                            .c(resources.getString(R.string.no));
                    com.prinorio.material_library.a.c.a(confirmBuilder).show(getSupportFragmentManager(),null);
                } else if(holidayDialog.getActionText().equals(resources.getString(R.string.delete))){
                    String title,message;
                    if(spinner.getSelectedItemPosition()<spinner.getAdapter().getCount()-3){
                        title = resources.getString(R.string.delete_national_holidays);
                        message = resources.getString(R.string.are_you_sure_you_want_to_delete_national_holidays);
                    } else {
                        title = resources.getString(R.string.delete_religious_holidays);
                        message = resources.getString(R.string.are_you_sure_you_want_to_delete_religious_holidays);
                    }
                    com.prinorio.material_library.a.d.a_2 confirmBuilder = new com.prinorio.material_library.a.d.a_2(themeColors.dialogTheme){
                        @Override
                        public void a(com.prinorio.material_library.a.c dialog) {
                            Cursor cursor = AnniversaryDatabase.getInstance(Frank.this).getHolidays(holidayDialog.getCountry());
                            // With no holidays stored for the country, nothing is deleted, the
                            // label, flags and toast are left alone, and the cursor is still
                            // closed and super.a(dialog) still called.
                            if(cursor.getCount()>0){
                                do {
                                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                                    // Each holiday's alarms are removed before the holiday row
                                    // with the same id.
                                    AnniversaryDatabase.getInstance(Frank.this).deleteHolidayAlarms(id);
                                    AnniversaryDatabase.getInstance(Frank.this).deleteHoliday(id);
                                } while (cursor.moveToNext());
                                // Switching the label back to import makes the next press take the
                                // import branch.
                                holidayDialog.setActionText(resources.getString(R.string.import_holidays));
                                PageState.reloadNeeded = true;
                                RefreshFlags.dataChanged = true;
                                switch (viewMode){
                                    case 0:
                                        refreshMonthlyPage(false);
                                        PageState.reloadNeeded = true;
                                        break;
                                    case 1:
                                        refreshDailyPage(false);
                                        PageState.reloadNeeded = true;
                                        break;
                                    default:
                                        break;
                                }
                                Toast.makeText(Frank.this, resources.getString(R.string.delete_complete), Toast.LENGTH_SHORT).show();
                            }
                            cursor.close();
                            super.a(dialog);
                        }

                        @Override
                        public void b(com.prinorio.material_library.a.c dialog) {
                            super.b(dialog);
                        }
                    };
                    confirmBuilder
                            .d(message)
                            .a(title)
                            .b(resources.getString(R.string.yes))
                            .c(resources.getString(R.string.no));
                    com.prinorio.material_library.a.c.a(confirmBuilder).show(getSupportFragmentManager(),null);
                }
            }

            @Override
            public void b(com.prinorio.material_library.a.c dialog) {
                super.b(dialog);
            }
        };
        builder
                .a(R.layout.holiday_material)
                .a(this.resources.getString(R.string.holidays))
                .c(this.resources.getString(R.string.cancel));
        String country = calendarHelper.getHolidayCountry(this);
        Cursor localCursor = AnniversaryDatabase.getInstance(this).getHolidays(country);
        // The initial button label reflects whether any holidays are already stored for the
        // current holiday country: delete if so, import if not.
        if (localCursor.getCount() > 0)
        {
            builder.b(this.resources.getString(R.string.delete));
        }
        else
        {
            builder.b(this.resources.getString(R.string.import_holidays));
        }
        localCursor.close();
        HolidayDialogItem.newInstance(builder).show(getSupportFragmentManager(), null);
    }


    /**
     * Checking the backup permission
     */
    private void checkBackupPermission () {
        Log.d("checkDialogBackup", "checkDialogBackupPermission()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // The settings dialog is built once and kept in colorTheme; later calls show
                    // the same instance again.
                    if(colorTheme==null){
                        com.prinorio.material_library.a.d.a_2 settingsBuilder = new com.prinorio.material_library.a.d.a_2(themeColors.dialogTheme){
                            @Override
                            public void a(com.prinorio.material_library.a.c dialog) {
                                // Opens the app's settings screen so the storage permission can be
                                // granted by hand.
                                startActivity(calendarHelper.getAppSettingsIntent());
                            }

                            @Override
                            public void b(com.prinorio.material_library.a.c dialog) {
                                super.b(dialog);
                            }
                        };
                        settingsBuilder.d(resources.getString(R.string.cannot_access_external_storage_content,
                                resources.getString(R.string.permission),
                                resources.getString(R.string.permission_name_external_storage)))
                                .a(resources.getString(R.string.cannot_access_external_storage_title))
                                .b(resources.getString(R.string.app_setting))
                                .c(resources.getString(R.string.close));
                        colorTheme = com.prinorio.material_library.a.c.a(settingsBuilder);
                    }
                    colorTheme.show(getSupportFragmentManager(),null);

                } else {
                    // Request code 1 identifies this request in the activity's permission result
                    // callback.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                }
            } else {
            showBackupDialog();
            }
        } else {
            // Below Android M, permissions are granted at install time, so the backup list opens
            // directly.
            showBackupDialog();
        }
    }

    /**
     * Showing the dialog to backup data.
     */
    private void showBackupDialog () {
        Log.d("checkDialogBackup",
                "openDialogBackup()");

        com.prinorio.material_library.a.b_2.a_2 builder = new com.prinorio.material_library.a.d.a_2(themeColors.dialogTheme) {
            @Override
            protected void a(com.prinorio.material_library.a.b_2 dialog) {
                dialog.a(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void b(com.prinorio.material_library.a.c dialog) {
                super.b(dialog);
            }
        };
        builder
                .a(R.layout.dialog_list_form)
                .a(resources.getString(R.string.backup))
                .c(resources.getString(R.string.cancel));
        Bundle bundle = new Bundle();
        // Item order must match the tags handled below: index 0 is export, index 1 is import.
        bundle.putStringArray("items",new String[]{resources.getString(R.string.Export),resources.getString(R.string.Import)});
        final BackupListDialog backupDialog = BackupListDialog.newInstance(builder);
        backupDialog.setArguments(bundle);
        backupDialog.setOnActionListener(new BackupListDialog.OnActionListener() {
            @Override
            public void onActionSelected(int tag) {
                // The list is dismissed before a confirmation opens; declining or dismissing that
                // confirmation reopens the list through showBackupDialog().
                backupDialog.dismiss();
                switch (tag) {
                    case 0: {
                        com.prinorio.material_library.a.d.a_2 confirmBuilder = new com.prinorio.material_library.a.d.a_2(themeColors.dialogTheme){
                            @Override
                            protected void a(com.prinorio.material_library.a.b_2 dialog) {
                                // The callback registered here also reopens the backup list, so
                                // leaving the confirmation this way returns to the list as well.
                                dialog.a(new com.prinorio.material_library.a.b_2.d() {
                                    @Override
                                    public void a(com.prinorio.material_library.a.b_2 dialog) {
                                        showBackupDialog();
                                        dialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void a(com.prinorio.material_library.a.c dialog) {
                                exportBackup();
                                super.a(dialog);
                            }

                            @Override
                            public void b(com.prinorio.material_library.a.c dialog) {
                                showBackupDialog();
                                super.b(dialog);
                            }
                        };
                        confirmBuilder.d(resources.getString(R.string.are_you_sure_you_want_to_export_data))
                                .a(resources.getString(R.string.Export))
                                .b(resources.getString(R.string.yes))
                                .c(resources.getString(R.string.no));
                        com.prinorio.material_library.a.c.a(confirmBuilder).show(getSupportFragmentManager(),null);
                        break;
                    }
                    case 1: {
                        com.prinorio.material_library.a.d.a_2 confirmBuilder = new com.prinorio.material_library.a.d.a_2(themeColors.dialogTheme){
                            @Override
                            protected void a(com.prinorio.material_library.a.b_2 dialog) {
                                dialog.a(new com.prinorio.material_library.a.b_2.d() {
                                    @Override
                                    public void a(com.prinorio.material_library.a.b_2 dialog) {
                                        showBackupDialog();
                                        dialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void a(com.prinorio.material_library.a.c dialog) {
                                importBackup();
                                super.a(dialog);
                            }

                            @Override
                            public void b(com.prinorio.material_library.a.c dialog) {
                                showBackupDialog();
                                super.b(dialog);
                            }
                        };
                        confirmBuilder.d(resources.getString(R.string.are_you_sure_you_want_to_import_backed_up_data))
                                .a(resources.getString(R.string.Import))
                                .b(resources.getString(R.string.yes))
                                .c(resources.getString(R.string.no));
                        com.prinorio.material_library.a.c.a(confirmBuilder).show(getSupportFragmentManager(),null);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        backupDialog.show(getSupportFragmentManager(),null);
    }

    /**
     * Asks for the password before the activity can be used.
     */
    private void showPasswordDialog() {
        com.prinorio.material_library.a.b_2.a_2 builder = new com.prinorio.material_library.a.d.a_2(themeColors.dialogTheme){
            @Override
            protected void a(com.prinorio.material_library.a.b_2 dialog) {
                dialog.a(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void a(com.prinorio.material_library.a.c dialog) {
                ((PasswordInputDialog) dialog).checkPassword(Frank.this);
            }

            @Override
            public void b(com.prinorio.material_library.a.c dialog) {
                Frank.this.finish();
            }
        };
        builder
                .a(R.layout.password_input_material)
                .c(resources.getString(R.string.quit))
                .b(resources.getString(R.string.ok));
        PasswordInputDialog passwordDialog = PasswordInputDialog.newInstance(builder);
        // The dialog cannot be cancelled, so the only ways out are OK, which runs checkPassword,
        // or quit, which finishes the activity.
        passwordDialog.setCancelable(false);
        passwordDialog.show(getSupportFragmentManager(),null);
    }

}
