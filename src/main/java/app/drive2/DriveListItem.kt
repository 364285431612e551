/*
 * Holds a list entry's title, date, favorite flag, link and checked state.
 */
package app.drive2

class DriveListItem(
    var title: String,
    val date: String,
    val isFavorite: Boolean,
    val link: String?
) {
    var name: String? = null
        private set

    var isChecked = false


}
