/*
 * Zero-argument factory that builds a new AttendeeContactHelper on every call.
 */
package my.frank.schedule.edit.view

import app.drive.upload.AttendeeContactHelper

object AttendeeContactHelperFactory : () -> AttendeeContactHelper {
    override operator fun invoke(): AttendeeContactHelper = AttendeeContactHelper()
}
