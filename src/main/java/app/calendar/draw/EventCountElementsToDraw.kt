/*
 * Holds an event count's text with the top, bottom, left and right edges of one vertical and one
 * horizontal line.
 */
package app.calendar.draw

data class EventCountElementsToDraw (
    val countString: String,
    val verticalLineTop: Float,
    val verticalLineBottom: Float,
    val verticalLineLeft: Float,
    val verticalLineRight: Float,
    val horizontalLineTop: Float,
    val horizontalLineBottom: Float,
    val horizontalLineLeft: Float,
    val horizontalLineRight: Float
)
