package my.frank.schedule.edit.view

import notify.reminder.GuestDropdownAdapter

internal suspend fun AddScheduleGoogleCalendar3.setAttachmentAdapter(adapter: GuestDropdownAdapter) {
    // The adapter is attached to the guest autocomplete field.
    binding.guestAutoComplete.setAdapter(adapter)
}
