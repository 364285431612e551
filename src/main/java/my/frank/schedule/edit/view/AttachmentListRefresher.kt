package my.frank.schedule.edit.view

import kotlin.jvm.internal.Ref

class AttachmentListRefresher(
    private val items: Ref.ObjectRef<MutableList<Attachment>?>,
    private val calendar: AddScheduleGoogleCalendar3
) {
    /**
     * Does nothing while the shared reference is null. Otherwise it redraws the attachment views,
     * then reports the list as loaded.
     */
    suspend fun refresh() {
        if (items.element != null) {
            calendar.attachmentManager.refreshAttachmentViews(calendar.binding.layoutAttachFileList, items.element as MutableList<Attachment>, false)
            calendar.onAttachmentsLoaded(items.element as MutableList<Attachment>)
        }
    }
}
