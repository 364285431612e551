/*
 * Installs the given guest dropdown adapter on the binding's guest input field.
 */
package my.frank.schedule.edit.view

import my.lab.AddScheduleForGoogleCalendarLab

import notify.reminder.GuestDropdownAdapter

internal suspend fun AddScheduleForGoogleCalendarLab.setAttachmentAdapter(adapter: GuestDropdownAdapter) {
    binding.guestInput.setAdapter(adapter)
}
