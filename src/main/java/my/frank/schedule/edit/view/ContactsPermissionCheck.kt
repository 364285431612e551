/*
 * Loads contact suggestions for the guest field once the contacts read permission is granted, and
 * otherwise asks for that permission. The check runs only when enabled and the guest input has no
 * adapter yet, so a field that already has suggestions is left alone.
 */
package my.frank.schedule.edit.view

import my.lab.AddScheduleForGoogleCalendarLab

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactsPermissionCheck(
    private val checkContacts: Boolean,
    private val calendar: AddScheduleForGoogleCalendarLab
) {
    suspend fun check(scope: CoroutineScope) {
        if (checkContacts && (calendar.binding.guestInput.adapter == null)) {
            if (ContextCompat.checkSelfPermission(calendar, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                calendar.loadContactSuggestions()
            } else {
                // Ask for the permission unless a rationale should be shown first
                scope.launch(Dispatchers.Main) {
                    // The rationale query and the request run in a main-dispatcher coroutine in
                    // the caller's scope, so check returns before the request is made.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(calendar, Manifest.permission.READ_CONTACTS)) {
                        calendar.contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
                    }
                }
            }
        }
    }
}
