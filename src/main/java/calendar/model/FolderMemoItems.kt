/*
 * Mutable record of one memo folder's id, state, title, expansion flag and sequence.
 */
package calendar.model

data class FolderMemoItems(
    var id: Int,
    var folderState: Int,
    var title: String,
    var isExpanded: Boolean,
    var sequence: Int
)
