/*
 * Runs the backup screen. It backs the calendar database up to Google Drive or to device storage,
 * imports it back, and edits the automatic-backup settings kept in shared preferences. Most user
 * actions pass an integer request code to one of two methods: signIn, which continues in
 * onActivityResult after sign-in, or handlePermissionAndAction, which waits for the read-storage
 * permission and then dispatches the work. Each import shows a confirmation dialog, then replaces
 * or fills the database and sets dataChanged and EventLinePrefs.isDirty so the caller and widgets
 * refresh. One shared spinner dialog is shown before long steps and closed by the result handlers.
 */
package my.backup

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes

import my.db.SettingDatabase
import my.db.CalendarDatabase
import database.DataDbAdapter
import app.binding.AutoBackupFormBinding
import app.binding.BackupBinding
import app.binding.BackupIntroBinding
import app.log.Logger
import my.Frank.R
import my.fileExplorer.FileExplorerForDrive
import my.fileExplorer.FileExplorerForLocal
import my.frank.BaseCalendarActivity
import task.ImportTask
import app.calendar3.WidgetColorScheme
import app.calendar3.DateTextFormatter
import app.calendar3.EventLinePrefs
import app.calendar3.createAppSettingsIntent
import app.calendar3.updateAllWidgets

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * The activity is its own click, checked-change and menu-item listener, so row ids are dispatched
 * inside onClick and menu ids inside onMenuItemClick.
 */
class Backup: BaseCalendarActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener,
	MenuItem.OnMenuItemClickListener {
	/**
	 * Inflated on first access, which onCreate triggers through setContentView before any other
	 * method reads the rows.
	 */
	private val binding by lazy { BackupBinding.inflate(layoutInflater) }
	/**
	 * Used only to apply the action-bar theme, which onCreate does before super.onCreate.
	 */
	private val backupController by lazy { DateTextFormatter(this) }
	private val backupUtil by lazy { BackupUtil(this) }
	/**
	 * Assigned in onCreate before applyTextColors reads it; reading it earlier throws because it
	 * is lateinit.
	 */
	private lateinit var colorTheme: WidgetColorScheme
	/**
	 * Created by initProgressDialog and cannot be cancelled. signIn and showImportConfirmDialog
	 * set its message and show it, and the onActivityResult branches or the import branches
	 * dismiss it.
	 */
	var progressDialog: ProgressDialog? = null
	/**
	 * Kept so onResume can tell that the settings rationale dialog is still open when the user
	 * comes back from app settings.
	 */
	private var permissionDialog: AlertDialog? = null
	private var accountMenu: PopupMenu? = null
	private var accountText: TextView? = null
	private var helpImage: ImageView? = null
	/**
	 * These four fields are assigned only in showAutoBackupDialog. handlePermissionAndAction(1),
	 * runPendingAction(1) and onActivityResult(7) dereference them with !!, so those paths work
	 * only after that dialog has been opened.
	 */
	private var autoBackupButton: Button? = null    // Save button for Auto Backup Dialog
	private var useAutoBackupCheck :CheckBox? = null    // 자동 백업 사용 유무를 나타내는 체크
	private var driveBackupCheck: CheckBox? = null    // 자동 백업 - Drive 백업 사용 유무를 나타내는 체크
	private var localBackupCheck: CheckBox? = null     // 자동 백업 - 로컬 기기 백업 사용 유무를 나타내는 체크
	private var signInClient: GoogleSignInClient? = null
	private var driveService: Drive? = null
	/**
	 * Mirrors the preference enableBackupToLocalStorage. It decides whether device storage is
	 * offered for backup, import and auto backup, and the options menu changes it.
	 */
	private var backupToLocalEnabled = false
	/**
	 * Request code of the storage action that is waiting for permission; -1 means nothing is
	 * waiting. onResume replays it after the user grants permission in settings.
	 */
	private var pendingPermissionRequest = -1
	/**
	 * Day counts offered in the period dialog. The chosen item index maps into this array, so
	 * picking the third item stores 7.
	 */
	private val autoBackupPeriods = intArrayOf(1, 3, 7, 15, 30)

	private val documentLauncher = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult()) { result ->
		if(result.resultCode == Activity.RESULT_OK) {
			val resultUri: Uri? = result.data?.data            // ACTION_OPEN_DOCUMENT 결과
			if(resultUri != null) {
				/// 선택한 파일을 기본 Document UI 로 오픈
				val openIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
					type = "*/*" // 모든 파일 형식
					putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"))
				}
				startActivity(openIntent)
			}
		}
	}

	private val fileUriLauncher =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
			if (result?.resultCode == Activity.RESULT_OK) {
				result.data?.data?.let { fileUri ->
					Logger.log("fileUri: ${fileUri}")
				}
			}
		}

	/**
	 * Registered as a property initializer, so registration happens during construction, before
	 * the activity starts, as the Activity Result API requires. It receives documents picked
	 * through openFilePicker on Android 10 and newer.
	 */
	private val importFileLauncher = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult()) { result ->
		if (result?.resultCode == Activity.RESULT_OK) {
			result.data?.data?.let { fileUri ->
				if(isValidBackupUri(fileUri)) {
					val importDialogBinding = BackupIntroBinding.inflate(LayoutInflater.from(this))
					val importDialog = AlertDialog.Builder(this)
						.setTitle(resources.getString(R.string.Import))
						.setView(importDialogBinding.root)
						.setPositiveButton(resources.getString(R.string.ok), null)
						.setNegativeButton(resources.getString(R.string.cancel), null)
						.show()
					val ok = importDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					// OK stays disabled until the acknowledgement checkbox is ticked, and the
					// listener below keeps the two in step in both directions.
					ok.isEnabled = false
					importDialogBinding.textView.text = resources.getString(R.string.are_you_sure_you_want_to_import_backed_up_data)
					importDialogBinding.checkBox.text = resources.getString(R.string.approveContinue)
					importDialogBinding.checkBox.setOnCheckedChangeListener { _, isChecked ->
						ok.isEnabled = isChecked
					}
					// A listener set on the button after show() replaces the default dismiss,
					// which is why the dialog is dismissed explicitly at the end.
					ok.setOnClickListener {
						val inputStream: InputStream? = contentResolver.openInputStream(fileUri)
						if(inputStream != null) {
							val inFileName = "data.db"
							// The picked document is copied byte for byte over the app's data.db
							// file, replacing the current database rather than merging into it.
							val dir = getDatabasePath(inFileName)
							val outputFile = dir.absoluteFile
							try {val fileOutputStream = FileOutputStream(outputFile)
								inputStream.copyTo(fileOutputStream)
								inputStream.close()
								fileOutputStream.close()
								// After the raw copy, CalendarDatabase.upgrade runs on the new
								// file, and then the change flags, widget refresh and toast
								// follow. A FileNotFoundException from opening the output skips
								// all of them.
								CalendarDatabase.upgrade(this)
								// Makes finishWithResult report RESULT_OK to the caller.
								dataChanged = true
								EventLinePrefs.isDirty = true
								updateAllWidgets(this)
								val noti =
									resources.getString(R.string.import_has_completed)
								Toast.makeText(this, noti, Toast.LENGTH_SHORT).show()

							} catch (e: FileNotFoundException) {
								Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show()
							}
						}
						importDialog.dismiss()
					}
				}
				else {
					Toast.makeText(this, "Invalid AA Calendar backup file", Toast.LENGTH_SHORT).show()
				}
			}
		}
	}

	/**
	 * For content URIs the name comes from the provider's DISPLAY_NAME column; with no row, or for
	 * other schemes, it falls back to the last path segment. For example, /x/AABackup_1.abf gives
	 * AABackup_1.abf, which matches because Regex.matches needs the whole name to start with
	 * AABackup_ and end with .abf; notes.abf fails.
	 */
	private fun isValidBackupUri(uri: Uri): Boolean {
		var result: String? = null
		if(uri.scheme.startsWith("content")) {
			contentResolver.query(uri, null, null, null, null)
				.use { cursor ->
					if(cursor != null && cursor.moveToFirst()) {
						// getColumnIndexOrThrow throws IllegalArgumentException if the provider
						// has no display-name column.
						result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
					}
				}
		}
		if(result == null) {
			result = uri.path!!
			val cutIndex = result!!.lastIndexOf('/')
			if(cutIndex != -1) {
				result = result!!.substring(cutIndex + 1)
			}
		}
		val regex = Regex("AABackup_.*\\.abf$")
		Logger.log("result: ${result} regex.matches(result!!): ${regex.matches(result!!)}")
		return regex.matches(result!!)
	}

	/**
	 * Builds the same Drive-scope and email options as createSignInClient, then signs out. When
	 * sign-out completes it refreshes the account label and menu and writes useAutoBackup as
	 * false, so Drive auto backup is turned off.
	 */
	private fun signOut() {
		val requiredScope = Scope(DriveScopes.DRIVE)
		val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestScopes(requiredScope)
			.requestEmail()
			.build()
		val client = GoogleSignIn.getClient(this, gso)
		client.signOut().addOnCompleteListener {
			updateAccountEmail()
			updateAccountMenu()
			setAutoBackupEnabled(false)
		}
	}

	/**
	 * Must run before any signIn or import, because those dereference progressDialog with !! or
	 * call it.
	 */
	private fun initProgressDialog() {
		this.progressDialog = ProgressDialog(this)
		progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
		progressDialog!!.setCancelable(false)
	}

	/**
	 * The two action rows hide their summaries. The rest is filled from preferences, with the
	 * period defaulting to 1 day and Wi-Fi-only defaulting to false.
	 */
	@SuppressLint("SetTextI18n")
	private fun initBackupSettings() {
		binding.backupNow.textViewSummary.visibility = View.GONE
		binding.importRow.textViewSummary.visibility = View.GONE
		refreshLastBackupTime()
		refreshAutoBackupState()
		showAutoBackupPeriod(this.sharedPreferences.getInt("autoBackupPeriod", 1))
		binding.autoBackupOnWifiOnly.checkBox.isChecked = this.sharedPreferences.getBoolean("autoBackupOnWifiOnly", false)
		binding.autoBackupOnWifiOnly.textViewSummary.visibility = View.GONE
	}

	/**
	 * Requests the full Drive scope plus the email; signIn keeps the result in signInClient.
	 */
	private fun createSignInClient(): GoogleSignInClient {
		val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestScopes(Scope(DriveScopes.DRIVE))
			.requestEmail()
			.build()
		return GoogleSignIn.getClient(this, gso)
	}

	/**
	 * RESULT_OK is reported only when an import changed data during this visit; otherwise the
	 * default result is left. backPressed is set before finish().
	 */
	private fun finishWithResult() {
		if(dataChanged) {
			setResult(RESULT_OK)
		}
		backPressed = true
		finish()
	}

	/**
	 * The intro appears on every visit until the user ticks do-not-show-again and taps OK. The
	 * flag is written with commit, so it is stored synchronously.
	 */
	@SuppressLint("InflateParams", "ApplySharedPref")
	private fun showBackupIntro() {
		if(!sharedPreferences.getBoolean("ignoreBackupIntroMsg", false)) {
			val backupIntroView = LayoutInflater.from(this).inflate(R.layout.backup_intro, null)
			val introHeader = backupIntroView.findViewById<TextView>(R.id.textView)
			val introFooter = backupIntroView.findViewById<CheckBox>(R.id.checkBox)

			AlertDialog.Builder(this)
				.setTitle(resources.getString(R.string.backup))
				.setView(backupIntroView)
				.setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
					if(introFooter.isChecked) {
						val editor = sharedPreferences.edit()
						editor.putBoolean("ignoreBackupIntroMsg", true)
						editor.commit()
					}
				}
				.show()

			// The texts are set after show(), on views that were inflated beforehand, so they
			// appear on the visible dialog.
			introHeader.text = resources.getString(R.string.backup_intro_msg)
			introFooter.text = resources.getString(R.string.do_not_look_again)
		}
	}

	private fun setLabels() {
		binding.headerBackup.textViewHeader.text = resources.getString(R.string.backup)
		binding.headerAutoBackup.textViewHeader.text = resources.getString(R.string.auto_backup)
		binding.backupNow.textViewTitle.text = resources.getString(R.string.backup_now)
		binding.importRow.textViewTitle.text = resources.getString(R.string.Import)
		binding.lastBackup.textViewTitle.text = resources.getString(R.string.last_backup)
		binding.autoBackup.textViewTitle.text = resources.getString(R.string.enable_auto_backup)
		binding.autoBackupPeriod.textViewTitle.text = resources.getString(R.string.backup_period)
		binding.autoBackupOnWifiOnly.textViewTitle.text = resources.getString(R.string.auto_backup_on_wifi_only)
	}

	/**
	 * Uses only the cached last signed-in account, with no network call; without one, the
	 * not-signed-in text is shown.
	 */
	private fun updateAccountEmail() {
		val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this)
		if (lastSignedInAccount != null) {
			accountText?.text = lastSignedInAccount.email
		} else {
			accountText?.text = resources.getString(R.string.not_signed_in)
		}
	}

	/**
	 * Request codes: 0 imports data.backup from app storage, 1 is the device checkbox of the auto
	 * backup dialog, 2 picks a backup file, 3 exports to device storage, 4 picks an old database
	 * file. Without permission, a rationale dialog pointing to app settings appears when the
	 * system asks for one; otherwise the system request goes out and its answer reaches
	 * onRequestPermissionsResult. With permission, the action runs at once.
	 */
	@SuppressLint("StringFormatMatches")
	private fun handlePermissionAndAction(requestCode: Int) {
		val sdkInt = Build.VERSION.SDK_INT
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 1) {
				// The click has already toggled the device checkbox, so it is unchecked while
				// permission is pending. runPendingAction(1) checks it again once permission is
				// granted.
				localBackupCheck!!.isChecked = false
			}
			// Remembered so that onResume can resume the action if the user grants the permission
			// in app settings and returns.
			pendingPermissionRequest = requestCode
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				val noti = StringBuilder().append(resources.getString(R.string.cannot_access_external_storage_title))
				val negativeButtonTitle = StringBuilder().append(resources.getString(R.string.cannot_access_external_storage_content, resources.getString(R.string.permission)
					, resources.getString(R.string.permission_name_external_storage))).toString()
				val positiveButtonTitle = StringBuilder().append(resources.getString(R.string.app_setting)).toString()
				val negativeButtonTitle2 = StringBuilder().append(resources.getString(R.string.close)).toString()

				permissionDialog = AlertDialog.Builder(this)
					.setTitle(noti).setMessage(negativeButtonTitle)
					.setPositiveButton("$positiveButtonTitle", null)
					.setNegativeButton("$negativeButtonTitle2", null)
					.show()

				// Because this listener replaces the default handler, the rationale dialog stays
				// open while app settings is shown, and onResume can then find it still showing.
				permissionDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
					val intent = createAppSettingsIntent(this)
					startActivity(intent)
				}

			} else {
				ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
			}
		} else {
			if (sdkInt >= Build.VERSION_CODES.O
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
			}
			Logger.log("requestPermissionResult: $requestCode")
			// Same dispatch as runPendingAction, except that pendingPermissionRequest is not
			// touched here.
			when (requestCode) {
				0 -> showImportConfirmDialog(1, null)
				1 -> {
					updateButtonState(autoBackupButton, useAutoBackupCheck!!.isChecked, driveBackupCheck!!.isChecked, localBackupCheck!!.isChecked)
				}
				2 -> openFilePicker(6)
				3 -> exportToSdCard()
				4 -> openFilePicker(8)
			}
		}
	}

	/**
	 * On Android 10 and newer, the system document picker opens and its result goes to
	 * importFileLauncher whatever requestCode is, so both 6 and 8 end in the name check and raw
	 * copy there. Older versions open FileExplorerForLocal, and the code returns through
	 * onActivityResult: 6 leads to importFromPath and 8 to importFromLegacyDb.
	 */
	private fun openFilePicker(requestCode: Int) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
				type = "*/*" // 모든 파일 형식
				putExtra(
					DocumentsContract.EXTRA_INITIAL_URI,
					Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2FAABackup")
				)
			}

			importFileLauncher.launch(intent)
		}
		else {
			val it = Intent(this, FileExplorerForLocal::class.java)
			startActivityForResult(it, requestCode)
		}
	}

	/**
	 * Rebuilds the popup with a single entry, log in or log out, depending on the cached account.
	 * setupToolbar's listener compares against that title, and accountMenu must already exist, so
	 * this runs after setupToolbar.
	 */
	private fun updateAccountMenu() {
		if (accountMenu!!.menu.size() > 0) {
			accountMenu!!.menu.clear()
		}
		val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this)
		val signedIn = lastSignedInAccount != null
		if (!signedIn) {
			accountMenu!!.menu.add(resources.getString(R.string.log_in))
		} else {
			accountMenu!!.menu.add(resources.getString(R.string.log_out))
		}

		// Enables the period and Wi-Fi rows only when the auto backup checkbox is checked and an
		// account is signed in.
		updateSectionsByCheck(signedIn)
	}

	// 런타임 중에 파일 권한이 변경되었는지 체크하는 메소드 (onResume())
	override fun onResume() {
		super.onResume()
		// Acts only when permission is now granted and the rationale dialog is still open, which
		// is the case after the user granted permission in app settings and came back.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if((permissionDialog != null) && permissionDialog!!.isShowing) {
				permissionDialog!!.dismiss()
				runPendingAction(pendingPermissionRequest)
			}
		}
	}

	/** requestCode 로 어떤 작업을 해야하는지 결정함, 권한이 있는 상황에서만 run */
	private fun runPendingAction(requestCode: Int) {
		// Called by onResume with the remembered code, and by onRequestPermissionsResult with the
		// code that was passed to requestPermissions; both use the same numbering as
		// handlePermissionAndAction.
		when (requestCode) {
			0 -> {
				pendingPermissionRequest = -1
				showImportConfirmDialog(1, null)
			}
			1 -> {
				pendingPermissionRequest = -1
				// Checks the device checkbox again after handlePermissionAndAction unchecked it,
				// then re-evaluates the dialog's OK button.
				localBackupCheck!!.isChecked = true

				updateButtonState(autoBackupButton, useAutoBackupCheck!!.isChecked, driveBackupCheck!!.isChecked, localBackupCheck!!.isChecked)
			}
			2 -> {
				pendingPermissionRequest = -1
				openFilePicker(6)
			}
			3 -> exportToSdCard()
			4 -> {
				pendingPermissionRequest = -1
				openFilePicker(8)
			}
		}
	}

	/**
	 * startBackupToLocal returns the exported file name or null; null is reported with the
	 * storage-not-connected message.
	 */
	private fun exportToSdCard() {
		val exportFileName = backupUtil.startBackupToLocal()
		if (exportFileName != null) {
			val text = StringBuilder().append(resources.getString(R.string.export_has_completed))
				.append("'").append(exportFileName).append("'").toString()
			Toast.makeText(this, text.trimIndent(), Toast.LENGTH_LONG).show()
		} else {
			Toast.makeText(this, resources.getString(R.string.sd_card_does_not_connected), Toast.LENGTH_SHORT).show()
		}
	}

	/**
	 * Writes only the Drive flag useAutoBackup and leaves autoBackupToLocal unchanged; the auto
	 * backup row and dependent rows are then refreshed from preferences.
	 */
	@SuppressLint("ApplySharedPref")
	private fun setAutoBackupEnabled(isChecked: Boolean) {
		val editor = sharedPreferences.edit()
		editor.putBoolean("useAutoBackup", isChecked)
		editor.commit()
		refreshAutoBackupState()
	}

	/**
	 * Titles get the normal text color, summaries the sub color, and divider lines the hint color,
	 * all from colorTheme.
	 */
	private fun applyTextColors() {
		binding.headerBackup.textViewHeader.setTextColor(colorTheme.titleColor)
		binding.headerAutoBackup.textViewHeader.setTextColor(colorTheme.titleColor)

		binding.backupNow.textViewTitle.setTextColor(colorTheme.normalTextColor)
		binding.importRow.textViewTitle.setTextColor(colorTheme.normalTextColor)
		binding.lastBackup.textViewTitle.setTextColor(colorTheme.normalTextColor)

		binding.importRow.textViewSummary.setTextColor(colorTheme.subTextColor)
		binding.lastBackup.textViewSummary.setTextColor(colorTheme.subTextColor)

		binding.autoBackup.textViewTitle.setTextColor(colorTheme.normalTextColor)
		binding.autoBackup.textViewSummary.setTextColor(colorTheme.subTextColor)

		binding.autoBackupPeriod.textViewTitle.setTextColor(colorTheme.normalTextColor)
		binding.autoBackupPeriod.textViewSummary.setTextColor(colorTheme.subTextColor)

		binding.autoBackupOnWifiOnly.textViewTitle.setTextColor(colorTheme.normalTextColor)

		binding.lineBottomOfAutoBackup.view.setBackgroundColor(colorTheme.hintColor)
		binding.lineBottomOfAutoBackupPeriod.view.setBackgroundColor(colorTheme.hintColor)
		binding.lineBottomOfBackupNow.view.setBackgroundColor(colorTheme.hintColor)
		binding.lineBottomOfImport.view.setBackgroundColor(colorTheme.hintColor)
	}

	/**
	 * The period row is enabled when either target is on. The Wi-Fi-only row also needs Drive
	 * backup on and an account; for example, device backup alone enables the period row but not
	 * the Wi-Fi row.
	 */
	private fun updateSectionsEnabled(useAutoBackup: Boolean, autoBackupToLocal: Boolean) {
		val v = useAutoBackup || autoBackupToLocal
		setGroupEnabled(binding.autoBackupPeriod.root, v)
		setGroupEnabled(binding.autoBackupOnWifiOnly.root, (v && (GoogleSignIn.getLastSignedInAccount(this) != null) && useAutoBackup))
	}

	/**
	 * Unlike updateSectionsEnabled, this uses the checkbox state and sign-in and ignores the
	 * device flag. Whichever of the two runs last decides; in onCreate, initBackupSettings runs
	 * after updateAccountMenu, so updateSectionsEnabled's rule remains.
	 */
	private fun updateSectionsByCheck(signedIn: Boolean) {
		val autoBackupChecked = binding.autoBackup.checkBox.isChecked
		setGroupEnabled(binding.autoBackupPeriod.root, autoBackupChecked && signedIn)
		setGroupEnabled(binding.autoBackupOnWifiOnly.root, autoBackupChecked && signedIn)
	}

	/**
	 * Changes the group, its children and their direct children only; views nested deeper keep
	 * their enabled state.
	 */
	private fun setGroupEnabled(group: ViewGroup, enabled: Boolean) {
		group.isEnabled = enabled
		val childCount = group.childCount
		for(childIndex in 0 until childCount) {
			group.getChildAt(childIndex).isEnabled = enabled
			val child = group.getChildAt(childIndex)
			if(child is ViewGroup && child.childCount > 0) {
				val thirdChildCount: Int = child.childCount
				for(grandchildIndex in 0 until thirdChildCount) {
					child.getChildAt(grandchildIndex).isEnabled = enabled
				}
			}
		}
	}

	/**
	 * When the device option is off, the checkbox mirrors the Drive flag alone. When it is on, the
	 * box is checked if either flag is set, and the summary names the targets; both flags set
	 * gives use followed by Drive and device storage in parentheses.
	 */
	@SuppressLint("SetTextI18n")
	private fun refreshAutoBackupState() {
		val useAutoBackup = sharedPreferences.getBoolean("useAutoBackup", false)
		val autoBackupToLocal = sharedPreferences.getBoolean("autoBackupToLocal", false)

		if(!backupToLocalEnabled) {
			binding.autoBackup.checkBox.isChecked = useAutoBackup
			if(useAutoBackup) {
				binding.autoBackup.textViewSummary.text = resources.getString(R.string.use)
			}
			else {
				binding.autoBackup.textViewSummary.text = resources.getString(R.string.do_not_use)
			}
		}
		else {
			if(!useAutoBackup && !autoBackupToLocal) {
				binding.autoBackup.checkBox.isChecked = false
				binding.autoBackup.textViewSummary.text = resources.getString(R.string.do_not_use)
			}
			else {
				binding.autoBackup.checkBox.isChecked = true
				if(useAutoBackup && autoBackupToLocal) {
					binding.autoBackup.textViewSummary.text = resources.getString(R.string.use) + "(" + resources.getString(R.string.google_drive_with_trademark) + ", " + resources.getString(R.string.device_storage) + ")"
				}
				else if(useAutoBackup) {
					binding.autoBackup.textViewSummary.text = resources.getString(R.string.use) + "(" + resources.getString(R.string.google_drive_with_trademark) + ")"
				}
				else {
					binding.autoBackup.textViewSummary.text = resources.getString(R.string.use) + "(" + resources.getString(R.string.device_storage) + ")"
				}
			}
		}
		updateSectionsEnabled(useAutoBackup, autoBackupToLocal)
	}

	/**
	 * Each row's root view uses this activity as its listener, and onClick tells them apart by
	 * their include ids.
	 */
	private fun setClickListeners() {
		binding.backupNow.root.setOnClickListener(this)
		binding.importRow.root.setOnClickListener(this)
		binding.lastBackup.root.setOnClickListener(this)
		binding.autoBackup.root.setOnClickListener(this)
		binding.autoBackupPeriod.root.setOnClickListener(this)
		binding.autoBackupOnWifiOnly.root.setOnClickListener(this)
		helpImage?.setOnClickListener(this)
		binding.autoBackup.checkBox.setOnCheckedChangeListener(this)
	}

	/**
	 * Loads a custom title view. accountText and helpImage are found here, so they are null before
	 * this runs, and tapping the title area opens the account popup.
	 */
	private fun setupToolbar() {
		val actionBar = supportActionBar!!
		actionBar.setDisplayHomeAsUpEnabled(true)
		actionBar.setDisplayShowTitleEnabled(false)
		actionBar.setDisplayShowHomeEnabled(true)
		actionBar.setCustomView(R.layout.backup_title)
		val customView = actionBar.customView
		val titleContainer = customView.findViewById<LinearLayout>(R.id.linearLayoutTitle)
		val titleText = customView.findViewById<TextView>(R.id.textViewTitle)
		accountText = customView.findViewById<TextView>(R.id.textViewAccount)
		helpImage = customView.findViewById<ImageView>(R.id.imageViewHelp)
		titleText.text = resources.getString(R.string.backup)

		updateAccountEmail()

		accountMenu = PopupMenu(this, titleContainer)
		// Matches the item by the title that updateAccountMenu set, then returns false in both
		// cases.
		accountMenu!!.setOnMenuItemClickListener { item ->
			if(item.title == resources.getString(R.string.log_in)) {
				// Code 2 is a plain sign-in; its result only refreshes the account label and menu.
				signIn(2)
			}
			else if(item.title == resources.getString(R.string.log_out)) {
				signOut()
			}
			false
		}
		titleContainer.setOnClickListener {
			accountMenu!!.show()
		}

	}

	/**
	 * The code picks the spinner text: 0 for backing up, 1 for opening Drive, and 2, 5 or 7 for
	 * signing in; any other code keeps the previous text. The sign-in intent is started with the
	 * same code, so onActivityResult continues the matching flow.
	 */
	private fun signIn(requestCode: Int) {
		when(requestCode) {
			0 -> {
				progressDialog?.setMessage("${resources.getString(R.string.backing_up)}...")
			}
			1 -> {
				progressDialog?.setMessage("${resources.getString(R.string.opening_drive)}...")
			}
			2, 5, 7 -> {
				progressDialog?.setMessage("${resources.getString(R.string.signing_in)}...")
			}

		}
		progressDialog?.show()
		signInClient = createSignInClient()
		startActivityForResult(signInClient!!.signInIntent, requestCode)
	}

	/**
	 * Built once and then returned from the cache. It stays null while no account is cached, so
	 * callers must handle null.
	 */
	fun getDriveService(): Drive? {
		if (driveService == null) {
			val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this)
			if (lastSignedInAccount != null) {
				val scopes = lastSignedInAccount.requestedScopes
				for(s in scopes) {
					Logger.log("scope: ${s.scopeUri}")
				}
				// The credential carries the full Drive scope for the cached account, and the
				// client uses the java.net transport with Gson JSON parsing.
				val credential = GoogleAccountCredential.usingOAuth2(this, listOf(DriveScopes.DRIVE))
				credential.selectedAccount = lastSignedInAccount.account
				driveService = Drive.Builder(NetHttpTransport(), GsonFactory(), credential)
					.setApplicationName("AA Calendar")
					.build()
			}
		}
		return driveService
	}

	/**
	 * Codes 0, 1, 2, 5 and 7 are sign-in results. Code 3 comes from the history screen, 6 and 8
	 * from FileExplorerForLocal, and 9 from FileExplorerForDrive; code 4 only dismisses the
	 * spinner when the result is not OK.
	 */
	public override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
		super.onActivityResult(requestCode, resultCode, resultData)
		when (requestCode) {
			0    -> {
				if (resultCode == RESULT_OK) {
					updateAccountEmail()
					updateAccountMenu()
					// After a successful sign-in for backup, the spinner is not dismissed here; it
					// stays up with the backing-up message while backupUtil.backupNow(0) runs.
					backupUtil.backupNow(0)
				} else {
					progressDialog!!.dismiss()
				}
			}
			1 -> {
				if(resultCode == RESULT_OK) {
					updateAccountEmail()
					updateAccountMenu()
					val driveFileIntent = Intent(this, FileExplorerForDrive::class.java)
					// The Drive file chooser returns the chosen file's id under code 9, which
					// leads to the confirmation dialog.
					startActivityForResult(driveFileIntent, 9)
					Logger.log("REQUEST_CODE_IMPORT")
					progressDialog!!.dismiss()
				}
				else {
					progressDialog!!.dismiss()
				}
			}
			2 -> {
				if (resultCode == RESULT_OK) {
					updateAccountEmail()
					updateAccountMenu()
				}
				progressDialog!!.dismiss()
			}
			3    -> {
				if (resultCode == RESULT_OK) {
					refreshLastBackupTime()
				}
			}
			4 -> {
				if(resultCode != RESULT_OK) {
					progressDialog!!.dismiss()
				}
			}
			5    -> {
				if (resultCode == RESULT_OK) {
					updateAccountEmail()
					updateAccountMenu()
					// Performs the toggle the user asked for before signing in, the same toggle as
					// the signed-in branch of the auto backup row.
					setAutoBackupEnabled(!binding.autoBackup.checkBox.isChecked)
				}
				progressDialog!!.dismiss()
			}
			6    -> {
				if (resultCode == RESULT_OK) {
					// The selectedFilePath extra from the file explorer goes to the confirmation
					// dialog under code 2, which copies the file over data.db.
					importFromFileWithPath(requestCode = 2, resultData!!.getStringExtra("selectedFilePath"))
				}
			}
			7    -> {
				if (resultCode == RESULT_OK) {
					updateAccountEmail()
					updateAccountMenu()
					// Finishes the Drive checkbox click that was reverted while sign-in was
					// pending, and re-evaluates OK with Drive counted as selected.
					driveBackupCheck!!.isChecked = true
					updateButtonState(autoBackupButton, useAutoBackupCheck!!.isChecked, true, localBackupCheck!!.isChecked)
				}
				progressDialog!!.dismiss()
			}
			8    -> {
				if (resultCode == RESULT_OK) {
					// Code 3 in the confirmation dialog copies rows from an old-format database
					// instead of replacing the file.
					importFromFileWithPath(requestCode = 3, resultData!!.getStringExtra("selectedFilePath"))
				}
			}
			9    -> {
				if (resultCode == RESULT_OK) {
					importFromDriveFile(resultData!!.getStringExtra("selectedFileId"))
				}
			}
		}
	}

	/**
	 * Looks for AATask/data.backup under the app-specific external files directory and copies it
	 * over data.db. If copying throws IOException, both streams are closed and the method returns
	 * before the upgrade, so no change flags are set.
	 */
	private fun importFromSdCard() {
		val sd = Environment.getExternalStorageState()
		Logger.log(sd)
		if(sd == Environment.MEDIA_MOUNTED) {
			val appName = "AATask"
			val fileName = "data.backup"
			val path = getExternalFilesDir(null)?.absolutePath
			val file = File("$path/$appName/$fileName")

			if(file.exists()) {
				val dir = getDatabasePath("data.db").absoluteFile
				try {
					val fin = FileInputStream(file)
					val fout = FileOutputStream(dir)

					// Transfer bytes from in to out
					try {
						fin.copyTo(fout)
						fin.close()
						fout.close()
					} catch (e: IOException) {
						e.printStackTrace()
						runCatching { fin.close() }
						runCatching { fout.close() }
						return
					}

					CalendarDatabase.upgrade(this)
					dataChanged = true
					EventLinePrefs.isDirty = true
					updateAllWidgets(this)
					Toast.makeText(this, resources.getString(R.string.import_has_completed), Toast.LENGTH_SHORT).show()
				} catch (e: FileNotFoundException) {
					e.printStackTrace()
				}
			}
			else {
				// The message names the folder that was searched, followed by the not-found text.
				Toast.makeText(
					this,
					("'$path/$appName'" + resources.getString(R.string.backed_up_data_on_that_path_does_not_exist_)).trimIndent(),
					Toast.LENGTH_SHORT
				).show()
			}
		}
		else {
			Toast.makeText(this, resources.getString(R.string.sd_card_does_not_connected), Toast.LENGTH_SHORT).show()
		}
	}

	/**
	 * Works like importFromSdCard but reads any given path and copies it in 1024-byte chunks. The
	 * finally block closes both streams, and a read or write error returns before the upgrade and
	 * flags.
	 */
	private fun importFromPath(path: String?) {
		if(Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
			val file = File(path)
			if (file.exists()) {
				val dir = getDatabasePath("data.db").absoluteFile
				try {
					val bis = BufferedInputStream(FileInputStream(file))
					val bos = BufferedOutputStream(FileOutputStream(dir))

					try {
						// Transfer bytes from in to out
						val buf = ByteArray(1024)
						var len = bis.read(buf, 0, buf.size)
						while (len != -1) {
							bos.write(buf, 0, len)
							len = bis.read(buf, 0, buf.size)
						}
					} catch (e: IOException) {
						e.printStackTrace()
						return
					} finally {
						try {
							bis.close()
							bos.close()
						} catch (e: IOException) {
							e.printStackTrace()
						}
					}

					CalendarDatabase.upgrade(this)
					dataChanged = true
					EventLinePrefs.isDirty = true
					updateAllWidgets(this)
					Toast.makeText(this, resources.getString(R.string.import_has_completed), Toast.LENGTH_SHORT).show()
				} catch (e: FileNotFoundException) {
					e.printStackTrace()
				}
			}
			else {
				Toast.makeText(this, resources.getString(R.string.backed_up_data_on_that_path_does_not_exist_), Toast.LENGTH_SHORT).show()
			}
		}
		else {
			Toast.makeText(this, resources.getString(R.string.sd_card_does_not_connected), Toast.LENGTH_SHORT).show()
		}
	}

	/**
	 * The work and the confirmation dialog are passed to ImportTask; the spinner stays open here.
	 */
	private fun importFromDrive(fileId: String?, dialog: AlertDialog) {
		ImportTask(this, dialog).execute(fileId)
	}

	private fun importFromDriveFile(fileId: String?) {
		showImportConfirmDialog(0, null, fileId)
	}

	private fun importFromFileWithPath(requestCode: Int, path: String?) {
		showImportConfirmDialog(requestCode, path, null)
	}

	/**
	 * Does not replace data.db. It reads four tables from the old database through DataDbAdapter
	 * and inserts each row through CalendarDatabase, so existing data stays and rows are added.
	 * Each do-while reads the current row before moveToNext, so a non-empty cursor must already be
	 * on its first row.
	 */
	private fun importFromLegacyDb(path: String?) {
		val db = DataDbAdapter(this, path)
		var c = db.fetchAllDates()
		if(c.count > 0) {
			do {
				CalendarDatabase.getInstance(this)?.insertAnniversary(
					c.getString(c.getColumnIndexOrThrow("text")),
					c.getInt(c.getColumnIndexOrThrow("calendarCategory")),
					c.getInt(c.getColumnIndexOrThrow("dateState")),
					c.getString(c.getColumnIndexOrThrow("date")),
					c.getInt(c.getColumnIndexOrThrow("leapMonth")) == 1,
					c.getInt(c.getColumnIndexOrThrow("alarmDay")),
					c.getString(c.getColumnIndexOrThrow("alarm")),
					null,
					null
				)

			} while(c.moveToNext())
		}
		c.close()

		c = db.fetchAllTasks()
		if(c.count > 0) {
			do {
				// A nonzero sequence column becomes true, and the raw number is passed as well.
				val sequence = c.getInt(c.getColumnIndexOrThrow("sequence")) != 0
				CalendarDatabase.getInstance(this)?.insertMemo(
					c.getString(c.getColumnIndexOrThrow("text")),
					c.getString(c.getColumnIndexOrThrow("date")),
					c.getString(c.getColumnIndexOrThrow("time")),
					c.getInt(c.getColumnIndexOrThrow("checked")),
					c.getInt(c.getColumnIndexOrThrow("folderIsGeneral")),
					c.getString(c.getColumnIndexOrThrow("folderTitle")),
					sequence,
					c.getInt(c.getColumnIndexOrThrow("sequence")),
					0,
					null,
					null,
					0L,
					0
				)
			} while(c.moveToNext())
		}
		c.close()

		c = db.fetchAllRankedItems()
		if(c.count > 0) {
			do {
				CalendarDatabase.getInstance(this)?.insertPurpose(
					c.getString(c.getColumnIndexOrThrow("text")),
					c.getString(c.getColumnIndexOrThrow("rank")),
					c.getString(c.getColumnIndexOrThrow("date")),
					c.getInt(c.getColumnIndexOrThrow("checked")) == 1,
					0,
					null,
					null,
					0L,
					0
				)
			} while(c.moveToNext())
		}
		c.close()

		c = db.fetchAllSchedules()
		if(c.count > 0) {
			do {
				CalendarDatabase.getInstance(this)?.insertSchedule(
					c.getString(c.getColumnIndexOrThrow("priority")),
					c.getString(c.getColumnIndexOrThrow("title")),
					c.getLong(c.getColumnIndexOrThrow("dtstart")),
					c.getLong(c.getColumnIndexOrThrow("dtend")),
					c.getString(c.getColumnIndexOrThrow("duration")),
					c.getString(c.getColumnIndexOrThrow("rrule")),
					c.getInt(c.getColumnIndexOrThrow("isInfiniteLoopSchedule")),
					c.getString(c.getColumnIndexOrThrow("notificationList")),
					c.getString(c.getColumnIndexOrThrow("checkedList")),
					c.getString(c.getColumnIndexOrThrow("deletedList")),
					c.getLong(c.getColumnIndexOrThrow("endDateTimeForReference"))
				)
			} while(c.moveToNext())
		}
		c.close()

		db.close()

		// No CalendarDatabase.upgrade call is needed here because the database file itself was not
		// replaced.
		dataChanged = true
		EventLinePrefs.isDirty = true
		updateAllWidgets(this)
		Toast.makeText(this, "가져오기 작업이 완료되었습니다.", Toast.LENGTH_SHORT).show()
	}

	/**
	 * Codes: 0 imports the Drive file fileId, 1 imports data.backup, 2 copies the file at path,
	 * and 3 copies rows from the old database at path. Each branch uses only its own argument.
	 */
	@SuppressLint("SetTextI18n")
	private fun showImportConfirmDialog(requestCode: Int, path: String?, fileId: String? = null) {
		@SuppressLint("InflateParams") val deleteDialogView = LayoutInflater.from(this).inflate(R.layout.backup_intro, null)
		val dialog = AlertDialog.Builder(this)
			.setTitle(resources.getString(R.string.Import))
			.setView(deleteDialogView)
			.setPositiveButton(resources.getString(R.string.ok), null)
			.setNegativeButton(resources.getString(R.string.cancel), null)
			.show()
		val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
		ok.isEnabled = false
		val introHeader = deleteDialogView.findViewById<TextView>(R.id.textView)
		val introFooter = deleteDialogView.findViewById<CheckBox>(R.id.checkBox)
		introHeader.text = resources.getString(R.string.are_you_sure_you_want_to_import_backed_up_data)
		introFooter.text = resources.getString(R.string.approveContinue)
		introFooter.setOnCheckedChangeListener { _, isChecked ->
			ok.isEnabled = isChecked
		}
		// For codes 1 to 3, the import runs on the main thread inside this click, and then the
		// spinner and dialog close. For 0, both stay open while ImportTask runs.
		ok.setOnClickListener {
			progressDialog!!.setMessage("${resources.getString(R.string.importing)}...")
			progressDialog!!.show()
			when (requestCode) {
				0 -> {
					importFromDrive(fileId, dialog)
				}
				1 -> {
					importFromSdCard()
					progressDialog!!.dismiss()
					dialog.dismiss()
				}
				2 -> {
					importFromPath(path)
					progressDialog!!.dismiss()
					dialog.dismiss()
				}
				3 -> {
					importFromLegacyDb(path)
					progressDialog!!.dismiss()
					dialog.dismiss()
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The theme is applied before super.onCreate so that the views inflated afterwards use it.
		backupController.applyActionBarTheme()
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		colorTheme = WidgetColorScheme(this)

		// Read before the setup calls because refreshAutoBackupState, reached from
		// initBackupSettings, branches on it.
		backupToLocalEnabled = sharedPreferences.getBoolean("enableBackupToLocalStorage", false)
		setupToolbar()
		initProgressDialog()
		// Must follow setupToolbar, which creates accountMenu, and initProgressDialog.
		updateAccountMenu()
		applyTextColors()
		initBackupSettings()
		setLabels()
		setClickListeners()
		showBackupIntro()

		//로그인 계정의 드라이브 서비스 생성
		getDriveService()
	}

	/**
	 * The home arrow finishes through finishWithResult so the import result reaches the caller;
	 * super is still called afterwards.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> finishWithResult()
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Restores the checked state of the device-storage option from preferences; its clicks go to
	 * onMenuItemClick through the listener set here.
	 */
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_backup, menu)

		val backupToLocalOption: MenuItem = menu.findItem(R.id.action_enable_backup_to_local_storage_option)
		if(backupToLocalOption is TextView) {
			backupToLocalOption.setSingleLine(false)
		}

		backupToLocalOption.isChecked = sharedPreferences.getBoolean("enableBackupToLocalStorage", false)
		backupToLocalOption.setOnMenuItemClickListener(this)

		return true
	}

	@SuppressLint("ApplySharedPref")
	override fun onMenuItemClick(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.action_enable_backup_to_local_storage_option -> {
				// A checkable menu item does not flip itself, so the new state is set by hand
				// before it is saved.
				item.isChecked = !item.isChecked
				val editor = sharedPreferences.edit()
				editor.putBoolean("enableBackupToLocalStorage", item.isChecked)
				editor.commit()
				backupToLocalEnabled = item.isChecked

				if(backupToLocalEnabled) {
					Toast.makeText(this, resources.getString(R.string.backup_to_local_storage_is_enabled), Toast.LENGTH_SHORT).show()
				}
				else {
					// Turning the option off also clears the device auto backup flag, so
					// afterwards only the Drive flag can keep auto backup on.
					val editor2 = sharedPreferences.edit()
					editor2.putBoolean("autoBackupToLocal", false)
					editor2.commit()
					Toast.makeText(this, resources.getString(R.string.backup_to_local_storage_is_disabled), Toast.LENGTH_SHORT).show()
				}

				refreshAutoBackupState()
				return false
			}
		}
		return false
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		// The back key goes through finishWithResult so that RESULT_OK is set after an import;
		// other keys return false.
		if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult()
			return true
		}
		return false
	}

	// Result returned from requesting required Permissions
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// It's possible that the permissions request interaction with the user has been interrupted.
		// In this case you will receive empty permissions and results arrays which should be treated as a cancellation.
		if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			runPendingAction(requestCode)
		}
	}

	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
	}

	/**
	 * Rows are identified by their include ids, set on the root views in setClickListeners.
	 */
	@SuppressLint("ApplySharedPref")
	override fun onClick(view: View) {
		when (view.id) {
			R.id.includeBackupNow            -> {
				// With the device option on, Drive leads to signIn(0), then onActivityResult, then
				// backupNow; device storage leads to permission code 3, then exportToSdCard.
				if(backupToLocalEnabled) {
					AlertDialog.Builder(this)
						.setTitle(resources.getString(R.string.select_backup_location))
						.setItems(arrayOf(   resources.getString(R.string.google_drive_with_trademark),
														resources.getString(R.string.device_storage))) { _: DialogInterface, which: Int ->
							when(which) {
								0 -> signIn(requestCode = 0)
								1 -> handlePermissionAndAction(requestCode = 3)
							}
						}
						.setNegativeButton(resources.getString(R.string.cancel), null)
						.show()
				}
				else {
					signIn(requestCode = 0)
				}
			}
			R.id.includeImport               -> {
				// Positions depend on the list: with the device option on, index 2 is the old
				// data.backup file; with it off, that file is index 1.
				val locations: Array<String> = if(backupToLocalEnabled) {
					arrayOf(resources.getString(R.string.google_drive_with_trademark),
						resources.getString(R.string.device_storage),
						resources.getString(R.string.old_x_file, "data.backup"))
				}
				else {
					arrayOf(resources.getString(R.string.google_drive_with_trademark),
						resources.getString(R.string.old_x_file, "data.backup"))
				}
				AlertDialog.Builder(this)
					.setTitle(resources.getString(R.string.select_backup_location))
					.setItems(locations) { _: DialogInterface, which: Int ->
						if(backupToLocalEnabled) {
							when(which) {
								0 -> signIn(requestCode = 1)
								1 -> handlePermissionAndAction(requestCode = 2)
								2 -> handlePermissionAndAction(requestCode = 0)    // data.backup 파일
							}
						}
						else {
							when(which) {
								0 -> signIn(requestCode = 1)
								1 -> handlePermissionAndAction(requestCode = 0)    // data.backup 파일
							}
						}
					}
					.setNegativeButton(resources.getString(R.string.cancel), null)
					.setNeutralButton("     ", null)
					.show().getButton(AlertDialog.BUTTON_NEUTRAL).setOnLongClickListener {
						AlertDialog.Builder(this)
							.setTitle("Are you sure?")
							.setPositiveButton("yes") { _, _ ->
								handlePermissionAndAction(requestCode = 4)
							}
							.setNegativeButton("no", null)
							.show()
						false
					}
			}
			R.id.includeLastBackup           -> {
				// The history screen's OK result under code 3 refreshes the last backup time.
				val backupHistory = Intent(this, BackupHistory::class.java)
				startActivityForResult(backupHistory, 3)
			}
			R.id.imageViewHelp               -> {
				AlertDialog.Builder(this)
					.setTitle(resources.getString(R.string.backup))
					.setMessage(Html.fromHtml(resources.getString(R.string.backup_help_msg, resources.getString(R.string.backup_now))))
					.setPositiveButton(resources.getString(R.string.close), null)
					.show()
			}

			R.id.includeAutoBackup           -> {
				// With the device option off, a signed-in user toggles Drive auto backup directly,
				// and otherwise signIn(5) toggles it after success. With the option on, a dialog
				// edits both targets.
				if(!backupToLocalEnabled) {
					if(GoogleSignIn.getLastSignedInAccount(this) != null) {
						setAutoBackupEnabled(!binding.autoBackup.checkBox.isChecked)
					}
					else {
						signIn(5)
					}
				}
				else {
					showAutoBackupDialog()
				}
			}

			R.id.includeAutoBackupPeriod     -> {
				val intervalTexts = arrayOfNulls<String>(autoBackupPeriods.size)
				for(periodIndex in autoBackupPeriods.indices) {
					val period = autoBackupPeriods[periodIndex]
					// The plural resource is picked and formatted with the day count, so 7 gives
					// the every-7-days text.
					intervalTexts[periodIndex] =
						String.format(resources.getQuantityString(R.plurals.every_x_day, period), period)
				}

				AlertDialog.Builder(this)
					.setTitle(resources.getString(R.string.backup_period))
					.setItems(intervalTexts) { _: DialogInterface, which: Int ->
						val interval = autoBackupPeriods[which]
						val editor = sharedPreferences.edit()
						editor.putInt("autoBackupPeriod", interval)
						editor.commit()
						showAutoBackupPeriod(interval)
					}
					.setNegativeButton(resources.getString(R.string.cancel), null)
					.show()
			}

			R.id.includeAutoBackupOnWifiOnly -> {
				// The row click, not the checkbox itself, flips the box, and the new value is
				// stored at once.
				binding.autoBackupOnWifiOnly.checkBox.isChecked = !binding.autoBackupOnWifiOnly.checkBox.isChecked
				val editor = sharedPreferences.edit()
				editor.putBoolean("autoBackupOnWifiOnly", binding.autoBackupOnWifiOnly.checkBox.isChecked)
				editor.commit()
			}
		}
	}

	/**
	 * Nothing is written until OK. The checkboxes and OK button are kept in fields so that sign-in
	 * and permission callbacks can update this same dialog while it is open.
	 */
	@SuppressLint("ApplySharedPref")
	private fun showAutoBackupDialog() {
		val dialog2View = AutoBackupFormBinding.inflate(layoutInflater, binding.root, false)
		val autoBackupDialog = AlertDialog.Builder(this)
			.setTitle(resources.getString(R.string.enable_auto_backup))
			.setView(dialog2View.root)
			.setPositiveButton(resources.getString(R.string.ok), null)
			.setNegativeButton(resources.getString(R.string.cancel), null)
			.show()

		useAutoBackupCheck = dialog2View.useOrNotCheckBox
		driveBackupCheck = dialog2View.driveCheckBox
		localBackupCheck = dialog2View.localCheckBox

		autoBackupButton = autoBackupDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
		val useAutoBackup = sharedPreferences.getBoolean("useAutoBackup", false)
		val autoBackupToLocal = sharedPreferences.getBoolean("autoBackupToLocal", false)
		if(!useAutoBackup && !autoBackupToLocal) {
			dialog2View.useOrNotCheckBox.text = resources.getString(R.string.do_not_use)
			dialog2View.useOrNotCheckBox.isChecked = false
			dialog2View.driveCheckBox.visibility = View.GONE
			dialog2View.localCheckBox.visibility = View.GONE
		}
		else {
			dialog2View.useOrNotCheckBox.text = resources.getString(R.string.use)
			dialog2View.useOrNotCheckBox.isChecked = true
			dialog2View.driveCheckBox.visibility = View.VISIBLE
			dialog2View.localCheckBox.visibility = View.VISIBLE
			dialog2View.driveCheckBox.isChecked = useAutoBackup
			dialog2View.localCheckBox.isChecked = autoBackupToLocal
		}
		// OK is set from the stored flags when the dialog opens; for example, both flags false
		// leaves the main box unchecked, and OK is enabled.
		updateButtonState(autoBackupButton, dialog2View.useOrNotCheckBox.isChecked, useAutoBackup, autoBackupToLocal)
		dialog2View.driveCheckBox.text = resources.getString(R.string.google_drive_with_trademark)
		dialog2View.localCheckBox.text = resources.getString(R.string.device_storage)

		dialog2View.useOrNotCheckBox.setOnClickListener {
			val useButton = dialog2View.useOrNotCheckBox.isChecked
			if(useButton) {
				dialog2View.useOrNotCheckBox.text = resources.getString(R.string.use)
				dialog2View.driveCheckBox.visibility = View.VISIBLE
				dialog2View.localCheckBox.visibility = View.VISIBLE
			}
			else {
				dialog2View.useOrNotCheckBox.text = resources.getString(R.string.do_not_use)
				dialog2View.driveCheckBox.visibility = View.GONE
				dialog2View.localCheckBox.visibility = View.GONE
			}

			updateButtonState(autoBackupButton, useButton, dialog2View.driveCheckBox.isChecked, dialog2View.localCheckBox.isChecked)

		}
		dialog2View.driveCheckBox.setOnClickListener {
			// Drive 백업이 활성화되고 Sign In 을 하지 않은 상태면 로그인 유도
			if(GoogleSignIn.getLastSignedInAccount(this) == null) {
				dialog2View.driveCheckBox.isChecked = false
				signIn(7)
			}
			else {
				updateButtonState(autoBackupButton, dialog2View.useOrNotCheckBox.isChecked, dialog2View.driveCheckBox.isChecked, dialog2View.localCheckBox.isChecked)
			}
		}
		dialog2View.localCheckBox.setOnClickListener {
			// The permission check runs on every click, including unchecking. With permission,
			// code 1 only re-evaluates OK; without it, the box is unchecked until permission is
			// granted.
			handlePermissionAndAction(1)
		}
		autoBackupButton?.setOnClickListener {
			// An unchecked main box clears both flags whatever the sub-boxes show; otherwise each
			// flag follows its own box.
			if(!dialog2View.useOrNotCheckBox.isChecked) {
				val editor = sharedPreferences.edit()
				editor.putBoolean("useAutoBackup", false)
				editor.commit()
				val editor2 = sharedPreferences.edit()
				editor2.putBoolean("autoBackupToLocal", false)
				editor2.commit()
			}
			else {
				val editor = sharedPreferences.edit()
				editor.putBoolean("useAutoBackup", dialog2View.driveCheckBox.isChecked)
				editor.commit()
				val editor2 = sharedPreferences.edit()
				editor2.putBoolean("autoBackupToLocal", dialog2View.localCheckBox.isChecked)
				editor2.commit()
			}
			refreshAutoBackupState()
			autoBackupDialog.dismiss()
		}
	}

	/**
	 * OK is disabled only when auto backup is on with no target selected: use true, Drive false
	 * and device false gives false.
	 */
	private fun updateButtonState(button: Button?, useButtonChecked: Boolean, driveCheckBoxChecked: Boolean, localCheckBoxChecked: Boolean) {
		button!!.isEnabled = !useButtonChecked || driveCheckBoxChecked || localCheckBoxChecked
	}

	/**
	 * The period summary uses the same plural resource and formatting as the period dialog items.
	 */
	private fun showAutoBackupPeriod(period: Int) {
		binding.autoBackupPeriod.textViewSummary.text =
			String.format(resources.getQuantityString(R.plurals.every_x_day, period), period)
	}

	/**
	 * Reads the backup history cursor from SettingDatabase, called with true. It shows the
	 * formatted datetime of the current row, or the none text when the cursor is empty, and closes
	 * the cursor either way.
	 */
	@SuppressLint("SetTextI18n")
    fun refreshLastBackupTime() {
	    val cursor = SettingDatabase.getInstance(this)!!.getBackupHistory(true)!!
	    if(cursor.count > 0) {
		    val datetime = cursor.getLong(cursor.getColumnIndexOrThrow("datetime"))
		    binding.lastBackup.textViewSummary.text = backupUtil.formatLastBackup(datetime)
	    }
		else {
		    binding.lastBackup.textViewSummary.text = resources.getString(R.string.none)
	    }
	    cursor.close()
    }
}
