/*
 * Builds a new default EventEditorState each time the object is called as a function.
 */
package my.frank.schedule.edit

import editor.EventEditorState

object EventFactory : () -> EventEditorState {
    override operator fun invoke() = EventEditorState()
}
