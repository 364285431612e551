/*
 * Supplies a new AttendeeContactHelper on every call, as a function object.
 */
package my.frank.main.view

import app.drive.upload.AttendeeContactHelper

internal object AttendeeContactHelperSupplier : () -> AttendeeContactHelper {

    override fun invoke(): AttendeeContactHelper = AttendeeContactHelper()
}
