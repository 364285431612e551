/*
 * Redraws the attachment list views from a shared list holder and then hands the same list to the
 * screen's loaded callback. Nothing happens while the holder still holds null.
 */
package my.frank.schedule.edit.view

import kotlin.jvm.internal.Ref
import my.frank.schedule.edit.model.AttachFileInfo
import my.lab.AddScheduleForGoogleCalendarLab

class AttachmentListRefresher(
    private val items: Ref.ObjectRef<MutableList<AttachFileInfo>?>,
    private val calendar: AddScheduleForGoogleCalendarLab
) {
    suspend fun refresh() {
        if (items.element != null) {
            // Explicit casts are needed because the compiler cannot smart-cast the holder's
            // mutable field after the null check.
            calendar.attachmentManager.refreshAttachmentViews(calendar.binding.layoutAttachFileList, items.element as MutableList<AttachFileInfo>, false)
            calendar.onAttachmentsLoaded(items.element as MutableList<AttachFileInfo>)
        }
    }
}
