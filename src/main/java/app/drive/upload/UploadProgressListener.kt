/*
 * Forwards each state change of the Drive media uploader to DriveUploadCoroutine.handleProgress.
 * With it go the row's views, the manager, the attachment info copied before the upload and the
 * shared result holder.
 */
package app.drive.upload

import android.content.Context
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import my.frank.schedule.edit.model.AttachFileInfo
import app.binding.AttachFileItemBinding
import java.io.IOException

class UploadProgressListener(
    private val scope: CoroutineScope,
    private val views: AttachFileItemBinding,
    private val context: Context,
    private val owner: AttachmentManager,
    private val attachInfo: AttachFileInfo,
    private val resultHolder: Ref.ObjectRef<AttachFileInfo>,
) : MediaHttpUploaderProgressListener {
    /**
     * Called from inside creator.execute each time the uploader's state changes.
     */
    @Throws(IOException::class)
    override fun progressChanged(uploader: MediaHttpUploader) {
        DriveUploadCoroutine.handleProgress(
            scope, views, context, owner, attachInfo, resultHolder, uploader,
        )
    }
}
