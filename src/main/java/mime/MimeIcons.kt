package mime

import my.Frank.R

/**
 * The list icon of a Drive file: folders get the folder icon, other files the file icon.
 */
object MimeIcons {
    fun iconFor(isFolder: Boolean, mimeType: String): Int =
        if (isFolder) R.drawable.folder2 else R.drawable.file_colored
}
