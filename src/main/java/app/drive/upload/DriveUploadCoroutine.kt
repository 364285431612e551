/*
 * Uploads one local attachment to Google Drive under an AABackup/Attachments folder pair and
 * drives the row's progress bar while it runs. run makes blocking Drive calls in sequence: it
 * finds or creates each folder (10% and 20%), then creates the file with its media content. During
 * that upload, UploadProgressListener passes each uploader state back to handleProgress, which
 * maps it to 30%, 30–100%, or an animated finish. After a successful upload, run rewrites
 * attachInfo, swaps it into manager.items, removes it from the pending queue and deletes the local
 * content. A missing service or uri, a ProtocolException or an IOException shows a toast and
 * decrements the manager's uploading count. On success, the finish animation does that decrement.
 */
package app.drive.upload

import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import app.binding.AttachFileItemBinding
import app.log.Logger
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import my.Frank.R
import my.frank.schedule.edit.model.AttachFileInfo
import java.io.IOException
import java.net.ProtocolException

/**
 * Owns one attachment's upload. attachInfo is changed in place to hold the Drive result, and
 * binding is the list row whose progress bar and upload icon this class shows and hides.
 */
internal class DriveUploadCoroutine(
    private val manager: AttachmentManager,
    private val context: Context,
    private val attachInfo: AttachFileInfo,
    private val binding: AttachFileItemBinding
) {
    suspend fun run(scope: CoroutineScope) {
        // Box shared with UploadProgressListener. It stays empty until execute returns a file,
        // then holds a copy of the updated info.
        val resultHolder: Ref.ObjectRef<AttachFileInfo> = Ref.ObjectRef<AttachFileInfo>()
        val drive = manager.driveHelper.getDriveService(context)
        val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context)
        val email = lastSignedInAccount?.email
        // Taken before attachInfo is overwritten. It is used to find the entry in manager.items
        // and in the pending queue, and to locate the local content to delete.
        val originalAttachFileInfo = attachInfo.copy()

        Logger.logger
            .tag("dghwoiethwoeit").log("drive is null: ${drive == null}")

        // Before the upload, url is the local content uri. After success it is replaced by the
        // Drive web link.
        val uri: Uri? = attachInfo.url?.let { Uri.parse(it) }
        // Shows the failure toast and decrements the upload count before returning.
        if (drive == null || uri == null) {
            manager.decrementUploadingCount()
            showUploadFailure(scope)
            return
        }
        try {
            // get attachment inputStream content to be send to google drive
            val inputStreamContent = AttachmentInputStreamContent(context, uri)

            // 1. check whether folder exists else create new folder
            val appFolder: FileList = drive
                .files()
                .list()
                .setQ("mimeType='application/vnd.google-apps.folder' and name='AABackup' and 'root' in parents")
                .setSpaces("drive")
                .execute()

            // If several AABackup folders are listed in root, the first one is used. If none
            // exist, the folder is created without parents, which Drive places in root.
            val appFolderId: String = if (appFolder.files.isEmpty()) {
                val fileMetadata = File()
                fileMetadata.name = "AABackup"
                fileMetadata.mimeType = "application/vnd.google-apps.folder"
                val file = drive.files().create(fileMetadata).execute()
                file.id
            } else {
                appFolder.files[0].id
            }
            // update upload progress to 10%
            scope.launch(Dispatchers.Main) {
                // The Drive calls block the current thread, so view updates are posted to the main
                // thread.
                binding.progressIndicatorUploading.progress = 10
            }

            // 1. check whether Attachment folder exists else create new folder
            val attachmentFolder: FileList = drive
                .files()
                .list()
                .setQ("mimeType='application/vnd.google-apps.folder' and name='Attachments' and '$appFolderId' in parents")
                .setSpaces("drive")
                .execute()

            val attachmentFolderId: String = if (attachmentFolder.files.isEmpty()) {
                val fileMetadata = File()
                fileMetadata.name = "Attachments"
                fileMetadata.mimeType = "application/vnd.google-apps.folder"
                // Because the folder is parented to appFolderId, the lookup above only finds an
                // Attachments folder inside AABackup.
                fileMetadata.parents = listOf(appFolderId)
                val file = drive.files().create(fileMetadata).execute()
                file.id
            } else {
                attachmentFolder.files[0].id
            }
            // update upload progress to 20%
            scope.launch(Dispatchers.Main) {
                binding.progressIndicatorUploading.progress = 20
            }

            // create file metadata

            val fileMetadata = File()
            // Name and mime type come from the local attachment, and the file is placed in the
            // Attachments folder.
            fileMetadata.name = attachInfo.title
            fileMetadata.mimeType = attachInfo.mimeType
            fileMetadata.parents = listOf(attachmentFolderId)
            //---------- send create request
            val creator: Drive.Files.Create = drive
                .files()
                .create(fileMetadata, inputStreamContent)
                .setFields("id, webViewLink, mimeType, thumbnailLink, name")
            //---------- get uploader
            val uploader: MediaHttpUploader = creator.mediaHttpUploader
            //---------- update upload progress regularly
            uploader.progressListener = UploadProgressListener(
                scope = scope,
                views = binding,
                context = context,
                owner = manager,
                attachInfo = originalAttachFileInfo,
                resultHolder = resultHolder
            )
            //---------- send create request (upload)
            var file: File? = null
            // ProtocolException is an IOException; it is handled here with the same toast and count
            // decrement as the outer handler.
            try {
                // Blocks until the upload ends. The listener receives the uploader's states during
                // this call, so MEDIA_COMPLETE is reported before resultHolder is filled.
                file = creator.execute() as File?
            } catch (exception: ProtocolException) {
                manager.decrementUploadingCount()
                showUploadFailure(scope)
                return
            }
            // A null result returns without updating the item, changing the count or deleting the
            // local content.
            if (file == null) {
                return
            }
            //---------- update attachment file info
            attachInfo.id = file.id
            // From here attachInfo describes the Drive file: url becomes the webViewLink, type
            // becomes drive, and accountName becomes the signed-in account's email.
            attachInfo.title = file.name
            attachInfo.url = file.webViewLink
            attachInfo.mimeType = file.mimeType
            attachInfo.iconLink = file.thumbnailLink
            attachInfo.accountName = email
            attachInfo.type = "drive"
            // run replaces the list entry below, so the holder gives the completion check in
            // onProgressUpdate a second value to look for.
            resultHolder.element = attachInfo.copy()
            //---------- update attachFileInfo in the items list
            val uploadingAttachs: MutableList<AttachFileInfo> =
                manager.items
            val attachIndex =
                manager.indexOfAttachment(uploadingAttachs, originalAttachFileInfo)
            // Only an index inside the list is written; otherwise items is left as it was.
            if (attachIndex in 0 until manager.items.size) {
                manager.items[attachIndex] = resultHolder.element
            }
            //---------- remove uploading files from the queue
            if (manager.containsAttachment(
                    manager.getPendingDriveItems(),
                    originalAttachFileInfo
                )
            ) {
                // The local content is deleted only after the original is removed from the pending
                // queue. If it is no longer pending, run returns and the local copy is kept.
                manager.removeItem(
                    manager.getPendingDriveItems(),
                    originalAttachFileInfo
                )
            } else {
                return
            }
        } catch (exception: IOException) {
            // Catches an IOException from the folder queries, the folder creation or the upload,
            // apart from the ProtocolException handled above.
            manager.decrementUploadingCount()
            showUploadFailure(scope)
            return
        }
        // delete local file
        try {
            // Deletes through the resolver using the uri from before the upload. Any exception is
            // ignored, so a failed delete does not turn a finished upload into a failure.
            originalAttachFileInfo.url?.let { Uri.parse(it) }
                ?.let { context.contentResolver.delete(it, null, null) }
        } catch (exception: Exception) {
        }
    }

    /**
     * On the main thread, shows the failure toast, hides the progress bar and shows the
     * upload-to-drive icon again.
     */
    private fun showUploadFailure(scope: CoroutineScope) {
        scope.launch(Dispatchers.Main) {
            Toast.makeText(
                context, R.string.failed_upload_to_attach_file_msg, Toast.LENGTH_SHORT
            ).show()
            binding.progressIndicatorUploading.visibility = View.INVISIBLE
            binding.imageViewUploadToDrive.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Static entry point used by UploadProgressListener. It only delegates to
         * reportUploadState.
         */
        @JvmStatic
        fun handleProgress(
            scope: CoroutineScope,
            binding: AttachFileItemBinding,
            context: Context,
            manager: AttachmentManager,
            info: AttachFileInfo,
            resultHolder: Ref.ObjectRef<AttachFileInfo>,
            uploader: MediaHttpUploader
        ) {
            reportUploadState(scope, binding, context, manager, info, resultHolder, uploader)
        }

        private fun reportUploadState(
            scope: CoroutineScope,
            binding: AttachFileItemBinding,
            context: Context,
            manager: AttachmentManager,
            info: AttachFileInfo,
            resultHolder: Ref.ObjectRef<AttachFileInfo>,
            uploader: MediaHttpUploader
        ) {
            // Continues from the 20% reached by folder setup. Initiation shows 30, media progress
            // fills 30 to 100, and completion animates the rest of the way to 100. Other states
            // change nothing.
            when (uploader.uploadState) {
                MediaHttpUploader.UploadState.INITIATION_STARTED -> {
                    // update upload progress to 30%
                    scope.launch(Dispatchers.Main) {
                        binding.progressIndicatorUploading.progress = 30
                    }
                }

                MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS -> {
                    // get current progress value
                    // add 30 to the current progress value (because we had already reached 30%)
                    val progress = uploader.progress.times(70) + 30
                    Logger.logger
                        .tag("dghwoiethwoeit").log("progress: $progress")
                    // set progress value to the progressIndicator
                    scope.launch(Dispatchers.Main) {
                        // toInt truncates, so 64.9 shows as 64.
                        binding.progressIndicatorUploading.progress = progress.toInt()
                    }
                }

                MediaHttpUploader.UploadState.MEDIA_COMPLETE -> {
                    // anim progress from its current value to 100
                    scope.launch(Dispatchers.IO) {
                        // the animation runs as a child of this coroutine on the main thread
                        launch(Dispatchers.Main) {
                            val currentProgress: Int = binding.progressIndicatorUploading.progress
                            val finalProgress = 100
                            val animDuration: Long =
                                ((finalProgress - currentProgress) / 70f * 200).toLong()
                            val anim = ValueAnimator.ofInt(currentProgress, finalProgress)
                            anim.duration = animDuration
                            anim.interpolator = AnimationUtils.loadInterpolator(
                                context,
                                android.R.interpolator.accelerate_decelerate
                            )
                            anim.addUpdateListener {
                                // Each frame goes to onProgressUpdate, which finishes the item
                                // once the value reaches 100.
                                onProgressUpdate(binding, manager, info, resultHolder, it)
                            }
                            anim.start()
                        }
                    }
                }
                else -> Unit
            }
        }

        private fun onProgressUpdate(
            binding: AttachFileItemBinding,
            manager: AttachmentManager,
            info: AttachFileInfo,
            resultHolder: Ref.ObjectRef<AttachFileInfo>,
            animation: ValueAnimator
        ) {
            // ofInt produces Int values, so this cast holds for animators built in
            // reportUploadState.
            val animProgress: Int = animation.animatedValue as Int
            binding.progressIndicatorUploading.progress = animProgress
            // The bar is hidden and the count checked only on the frame whose value is 100.
            if (animProgress == 100) {
                // Uses GONE here, while the failure path uses INVISIBLE. The check below runs in a
                // new CoroutineScope on IO that is not tied to the caller's scope, so cancelling
                // that scope does not stop it.
                binding.progressIndicatorUploading.visibility = View.GONE
                // Put on a background thread.
                CoroutineScope(Dispatchers.IO).launch {
                    // Decrement the upload tasks to indicate that one of them has been completed.
                    if (manager.containsAttachment(
                            manager.items,
                            info
                        )
                        || manager.containsAttachment(
                            manager.items,
                            resultHolder.element
                        )
                    ) {
                        // Checks for either the original info or the uploaded result, because run
                        // replaces the items entry with the result copy. If neither is found, the
                        // count is left unchanged.
                        manager.decrementUploadingCount()
                    }
                    Logger.logger.tag("dghowiethwoet").log(
                        "uploadingToDriveFilesCount: " +
                                manager.uploadingToDriveFilesCount
                    )
                }
            }
        }
    }
}
