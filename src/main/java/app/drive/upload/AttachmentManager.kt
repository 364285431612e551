package app.drive.upload

import android.animation.LayoutTransition
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import app.binding.AttachFileItemBinding
import app.drive.GoogleDriveHelper
import com.bumptech.glide.Glide
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.calendar.model2.JsonObjectWithIndexesForDescription
import app.log.Logger
import my.Frank.R
import my.frank.schedule.edit.model.AttachFileInfo
import my.lab.AddScheduleForGoogleCalendarLab
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * launcher receives the result of the Google sign-in that an upload starts; callers that only read
 * descriptions pass none, and then no sign-in is started.
 */
class AttachmentManager(
    context: Context,
    private val launcher: ActivityResultLauncher<Intent>? = null,
) {
    /**
     * Synchronized because items is read and changed from coroutines and from view callbacks.
     */
    val items: MutableList<AttachFileInfo> = Collections.synchronizedList(ArrayList())
    internal var uploadingToDriveFilesCount = 0
        private set
    private var selectedAttachment: AttachFileInfo? = null

    /**
     * Attachments whose Drive upload waits to start; DriveUploadCoroutine drops each one it has
     * uploaded.
     */
    private val pendingDriveItems: MutableList<AttachFileInfo> = Collections.synchronizedList(ArrayList())

    /**
     * The row of each attachment queued for upload, by its key, until uploadPendingItems starts its upload; taken out
     * then, so an upload starts once even when several sign-ins answer.
     */
    private val waitingUploads: MutableMap<String, AttachFileItemBinding> = Collections.synchronizedMap(LinkedHashMap())

    /** Links of shared files that the description written by joinDescription also names in its text. */
    private val descriptionLinkRefs: MutableList<String> = Collections.synchronizedList(ArrayList())

    internal val driveHelper by lazy { GoogleDriveHelper(context) }
    private val resources by lazy { context.resources }

    /**
     * Splits an event description into the text the user wrote and the attachment JSON stored in
     * it: the last {...} block that parses as a JSON object with an "attachments" array. Without
     * one, the whole description is the text and the JSON object is empty.
     */
    fun splitDescription(description: String): Pair<String, JSONObject> {
        val found = findAttachmentJson(description) ?: return description to JSONObject()
        val text = description.substring(0, found.startIdx) + description.substring(found.endIdx)
        return text to found.jsonObject
    }

    private fun findAttachmentJson(description: String): JsonObjectWithIndexesForDescription? {
        var start = description.lastIndexOf('{')
        while (start >= 0) {
            var end = description.lastIndexOf('}')
            while (end > start) {
                try {
                    val json = JSONObject(description.substring(start, end + 1))
                    if (json.has("attachments")) return JsonObjectWithIndexesForDescription(json, start, end + 1)
                } catch (ignore: JSONException) {
                }
                end = description.lastIndexOf('}', end - 1)
            }
            start = if (start > 0) description.lastIndexOf('{', start - 1) else -1
        }
        return null
    }

    /**
     * The event description to save: [text] followed by the links of shared files it does not name yet, each on a
     * line of its own, and, when there are attachments, the JSON object {"attachments": [...]} of items with the
     * fields parseAttachments reads (splitDescription takes it off again).
     */
    fun joinDescription(text: String): String {
        val description = StringBuilder(text)
        for (link in ArrayList(descriptionLinkRefs)) {
            if (!text.contains(link)) description.append('\n').append(link)
        }
        val attachments = ArrayList(items)
        if (attachments.isEmpty()) return description.toString()
        val array = JSONArray()
        for (attachment in attachments) {
            array.put(
                JSONObject().put("id", attachment.id).put("title", attachment.title).put("url", attachment.url)
                    .put("mimeType", attachment.mimeType).put("iconLink", attachment.iconLink)
                    .put("accountName", attachment.accountName).put("type", attachment.type)
            )
        }
        return description.append(JSONObject().put("attachments", array)).toString()
    }

    /**
     * Attaches the file behind [uri], a device file the user picked or shared; a null uri (the picker closed without
     * a choice) attaches nothing. Its name and type come from [resolver] and the uri is its url. With [link] the file
     * is uploaded to Drive at once, so the event links the Drive file (startCommand); without, it is listed as it is
     * and its row offers the upload. With [addLinkRefToDescription] the saved description also names its link.
     */
    suspend fun addFilesFromUri(resolver: ContentResolver, layout: LinearLayout, uri: Uri?, link: Boolean, addLinkRefToDescription: Boolean) {
        if (uri == null) return
        var title: String? = uri.lastPathSegment
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) title = cursor.getString(0)
        }
        val attachment = AttachFileInfo(null, title, uri.toString(), resolver.getType(uri), null, null, "local")
        if (addLinkRefToDescription) descriptionLinkRefs.add(uri.toString())
        if (link) {
            startCommand(attachment, layout)
        } else {
            setBorderBackground(layout)
            items.add(attachment)
            addAttachment(layout, attachment, false)
        }
    }

    /**
     * Lists [attachments] in [layout] without uploading them: with [append] after the attachments already listed
     * (files chosen from Drive), else in their place (the attachments an edited event's description holds).
     */
    suspend fun refreshAttachmentViews(layout: LinearLayout, attachments: List<AttachFileInfo>, append: Boolean) {
        if (!append) {
            items.clear()
            withContext(Dispatchers.Main) { layout.removeAllViews() }
        }
        if (attachments.isNotEmpty()) setBorderBackground(layout)
        for (attachment in attachments) {
            items.add(attachment)
            addAttachment(layout, attachment, false)
        }
    }

    /**
     * Runs after the Google sign-in that an upload started has answered: uploads each attachment waiting in
     * pendingDriveItems into its row (DriveUploadCoroutine).
     */
    suspend fun uploadPendingItems(context: Context, scope: CoroutineScope) {
        for (attachment in ArrayList(pendingDriveItems)) {
            val row = waitingUploads.remove(attachment.toKeyString()) ?: continue
            DriveUploadCoroutine(this, context, attachment.copy(), row).run(scope)
        }
    }

    private fun queueUpload(attachment: AttachFileInfo, binding: AttachFileItemBinding) {
        waitingUploads[attachment.toKeyString()] = binding
        if (!containsAttachment(pendingDriveItems, attachment)) pendingDriveItems.add(attachment)
    }

    /**
     * The attachments listed in the "attachments" array of the description JSON, each with the
     * fields of AttachFileInfo; empty when there is none.
     */
    fun parseAttachments(json: JSONObject?): List<AttachFileInfo> {
        val attachments = ArrayList<AttachFileInfo>()
        val array = json?.optJSONArray("attachments") ?: return attachments
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            attachments.add(
                AttachFileInfo(
                    item.optString("id").ifEmpty { null }, item.optString("title").ifEmpty { null },
                    item.optString("url").ifEmpty { null }, item.optString("mimeType").ifEmpty { null },
                    item.optString("iconLink").ifEmpty { null }, item.optString("accountName").ifEmpty { null },
                    item.optString("type")
                )
            )
        }
        return attachments
    }

    suspend fun refreshCount(layout: LinearLayout) {
        withContext(Dispatchers.Main) {
            setLayoutVisible(layout, items.size)
        }
    }

    private fun setLayoutVisible(layout: LinearLayout, count: Int) {
        // Hidden when there are no attachments, shown for one or more.
        layout.setVisibility(if (count > 0) View.VISIBLE else View.GONE)
    }

    private suspend fun addAttachment(
        listForm: LinearLayout,
        attachment: AttachFileInfo,
        isLocalFile: Boolean
    ) {
        withContext(Dispatchers.Main) {
            val attachFileItemBinding = AttachFileItemBinding.inflate( LayoutInflater.from(listForm.context),listForm,false)
            bindAttachment(listForm, attachFileItemBinding, attachment, isLocalFile)
            val transitionListener: LayoutTransition.TransitionListener =
                RevealTransitionListener(attachFileItemBinding, listForm)
            listForm.layoutTransition?.addTransitionListener(transitionListener)
            listForm.addView(attachFileItemBinding.getRoot())
        }
    }

    private suspend fun bindAttachment(
        layout: LinearLayout,
        binding: AttachFileItemBinding,
        attachment: AttachFileInfo,
        isLocalFile: Boolean
    ) {
        val context = layout.context
        withContext(Dispatchers.Main) {
            binding.textViewTitle.setText(attachment.title)
            // The row stays hidden until RevealTransitionListener shows it at the end of the add
            // transition. This depends on listForm having a layoutTransition.
            binding.getRoot().setVisibility(View.INVISIBLE)
            // Drive entries get no upload button or progress indicator, only the title and remove
            // button.
            if (attachment.type == "drive") {
                binding.imageViewUploadToDrive.setVisibility(View.GONE)
                binding.progressIndicatorUploading.setVisibility(View.GONE)
            }
            binding.imageViewUploadToDrive.setOnClickListener { view: View ->
                (context as? AddScheduleForGoogleCalendarLab)?.onAttachmentUploadClick()
                queueUpload(attachment, binding)
                uploadAttachment(attachment)
            }
            binding.imageViewRemove.setOnClickListener { view: View ->
                // A finished upload puts the uploaded file's entry in items in place of this one, at
                // the row's index, so the row's current entry is taken from there.
                removeAttachment(layout, items.getOrNull(layout.indexOfChild(binding.getRoot())) ?: attachment)
            }
        }
        // local files are uploaded as soon as they are added
        if (isLocalFile) {
            showProgress(binding)
            startUpload(binding, attachment)
        }
    }

    private suspend fun setBorderBackground(layout: LinearLayout) {
        withContext(Dispatchers.Main) {
            layout.setBackgroundResource(R.drawable.layout_border_radius_4dp_stroke_1dp)
        }
    }

    /**
     * The item is added to items before its row is added to the layout, keeping list index and
     * child index aligned for removeAttachment.
     */
    suspend fun startCommand(attachment: AttachFileInfo, layout: LinearLayout) {
        setBorderBackground(layout)
        uploadingToDriveFilesCount++
        items.add(attachment)
        addAttachment(layout, attachment, true)
    }

    /** Shows the attachment's icon link (a Drive file's icon); the attachment glyph while it loads or without one. */
    fun loadIcon(context: Context, attachment: AttachFileInfo, imageView: ImageView) {
        Glide.with(context).load(attachment.iconLink).placeholder(R.drawable.attach_file2).into(imageView)
    }

    /** Opens the attachment's link (a Drive file's web view link) in the app that handles it. */
    fun openAttachment(context: Context, attachment: AttachFileInfo) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(attachment.url ?: return)))
    }

    fun setCurrentAttachment(attachment: AttachFileInfo) {
        selectedAttachment = attachment
    }

    fun uploadAttachment(attachment: AttachFileInfo) {
        setCurrentAttachment(attachment)
        driveHelper.startSignIn(launcher)
    }

    fun removeAttachment(layout: LinearLayout, attachment: AttachFileInfo) {
        // Finds the row by the attachment's position in items, so children of layout must stay in
        // the same order as items. An attachment not in items gives index -1, and getChildAt then
        // returns null.
        val child = layout.getChildAt(items.indexOf(attachment)) as? ViewGroup
        layout.layoutTransition?.addTransitionListener(RemoveTransitionListener(child, attachment, layout))
        child?.setVisibility(View.GONE)
    }

    /**
     * delete temp local files
     */
    suspend fun deleteFiles(files: List<AttachFileInfo>, context: Context) {
        withContext(Dispatchers.IO) {
            for (file in files) {
                //delete file
                try {
                    // Entries with a null url are skipped. A failed delete is ignored so the
                    // remaining files are still tried.
                    file.url?.let { Uri.parse(it) }?.let {
                        context.applicationContext.contentResolver.delete(it, null, null)
                    }
                } catch (ignore: Exception) {
                }
            }
        }
    }

    internal fun removeItem(list: MutableList<AttachFileInfo>, attachment: AttachFileInfo) {
        list.remove(attachment)
    }

    fun getPendingDriveItems(): MutableList<AttachFileInfo> = pendingDriveItems

    /**
     * Index of the attachment in the list, matched by its key (id, account, type and title), so a
     * copy finds its entry; -1 when it is not there.
     */
    internal fun indexOfAttachment(list: List<AttachFileInfo>, attachment: AttachFileInfo): Int =
        list.indexOfFirst { it.toKeyString() == attachment.toKeyString() }

    internal fun containsAttachment(list: List<AttachFileInfo>, attachment: AttachFileInfo): Boolean =
        indexOfAttachment(list, attachment) >= 0

    internal suspend fun decrementUploadingCount() {
        withContext(Dispatchers.Main) {
            uploadingToDriveFilesCount--
        }
    }

    private inner class RevealTransitionListener(
        private val binding: AttachFileItemBinding,
        private val layout: LinearLayout,
    ) : LayoutTransition.TransitionListener {
        override fun startTransition(
            transition: LayoutTransition,
            container: ViewGroup,
            view: View,
            transitionType: Int
        ) {
        }

        override fun endTransition(
            transition: LayoutTransition,
            container: ViewGroup,
            view: View,
            transitionType: Int
        ) {
            binding.getRoot().setVisibility(View.VISIBLE)
            // One-shot: detached after the first transition ends so later transitions don't touch
            // this row.
            layout.layoutTransition?.removeTransitionListener(this)
        }
    }

    private suspend fun showProgress(binding: AttachFileItemBinding) {
        withContext(Dispatchers.Main) {
            binding.progressIndicatorUploading.setVisibility(View.VISIBLE)
            binding.imageViewUploadToDrive.setVisibility(View.INVISIBLE)
        }
    }

    private suspend fun startUpload(binding: AttachFileItemBinding, attachment: AttachFileInfo) {
        withContext(Dispatchers.Main) {
            binding.progressIndicatorUploading.setIndeterminate(true)
            setCurrentAttachment(attachment.copy())
            queueUpload(attachment, binding)
            driveHelper.startSignIn(launcher)
        }
    }

    suspend fun progressToValue(binding: AttachFileItemBinding, percentage: Double) {
        withContext(Dispatchers.Main) {
            // The fraction is truncated, not rounded: 45.9 shows as 45.
            binding.progressIndicatorUploading.setProgressCompat(percentage.toInt(), true)
        }
    }

    /**
     * Only this step turns off the indeterminate mode set in startUpload, so it has to run before
     * progressTo20, progressTo30 or progressToValue show a fixed value.
     */
    suspend fun progressTo10(binding: AttachFileItemBinding) {
        withContext(Dispatchers.Main) {
            binding.progressIndicatorUploading.setIndeterminate(false)
            binding.progressIndicatorUploading.setProgressCompat(10, true)
        }
    }
    suspend fun progressTo20(binding: AttachFileItemBinding) {
        withContext(Dispatchers.Main) {
            binding.progressIndicatorUploading.setProgressCompat(20, true)
        }
    }
    suspend fun progressTo30(binding: AttachFileItemBinding) {
        withContext(Dispatchers.Main) {
            binding.progressIndicatorUploading.setProgressCompat(30, true)
        }
    }

    private inner class RemoveTransitionListener(
        private val container: ViewGroup?,
        private val attachment: AttachFileInfo,
        private val layout: LinearLayout,
    ) :
        LayoutTransition.TransitionListener {
        override fun startTransition(
            transition: LayoutTransition,
            container: ViewGroup,
            view: View,
            transitionType: Int
        ) {
        }

        override fun endTransition(
            transition: LayoutTransition,
            container: ViewGroup,
            view: View,
            transitionType: Int
        ) {
            // The listener sees every transition on the layout, so appear and change ends and the
            // ends of other rows are ignored. Only the end of this row's hide starts the removal,
            // which lets the fade-out finish first.
            if (transitionType != LayoutTransition.DISAPPEARING) return
            if (this.container != null && view !== this.container) return
            // One listed without uploading (a Drive file, an event's stored attachment) is in no
            // upload queue and was never counted, so only a queued one is taken off the count.
            val uploading = containsAttachment(pendingDriveItems, attachment)
            this.container?.removeAllViews()
            removeItem(items, attachment)
            if (waitingUploads.remove(attachment.toKeyString()) != null) removeItem(pendingDriveItems, attachment)
            layout.removeView(this.container)

            // The decrement runs on Main, like the other updates to the counter made inside this
            // class. The log line reads the count after it.
            if (uploading) CoroutineScope(Dispatchers.IO).launch {
                decrementUploadingCount()
                Logger.tag("dghowiethwoet").log("uploadingToDriveFilesCount: " + uploadingToDriveFilesCount)
            }
            // Detached after its first removal so it doesn't act on later transitions.
            layout.layoutTransition?.removeTransitionListener(this)
        }
    }
}
