package navigation

/**
 * A Drive folder on a file explorer's folder stack: its name for the path label and its id for
 * listing it again when the user goes back up.
 */
class FolderEntry(val name: String, val id: String)
