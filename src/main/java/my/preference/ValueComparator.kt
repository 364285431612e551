package my.preference

import notification.NotificationTime
import java.util.Comparator

// Orders NotificationTime entries by their time
class ValueComparator<T> : Comparator<Any> {
	/**
	 * Any argument that is not a NotificationTime throws ClassCastException.
	 */
	override fun compare(a: Any, b: Any): Int {
		return compareValues((a as NotificationTime).time, (b as NotificationTime).time)
	}
}
