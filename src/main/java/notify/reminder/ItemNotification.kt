/*
 * Holds one reminder's time, display text and method as mutable fields.
 */
package notify.reminder

data class ItemNotification(
    var time: Int,
    var timeString: String,
    var method: Int
)
