/*
 * Holds one event box's precomputed edges, title lines with their y positions, colors, alpha and
 * corner radii. Because splitTitleAndYList is an array, the generated equals and hashCode compare
 * it by reference.
 */
package calendar.model

data class EventToDraw(
        val splitTitleAndYList: Array<Pair<String, Float>>,
        val top: Float,
        val bottom: Float,
        val left: Float,
        val right: Float,
        val eventTextX: Float,
        val eventBackgroundColor: Int?,
        val eventTextColor: Int,
        val isAllDay: Boolean,

        val priorityIndex: Int,
        val eventAlpha: Int,
        val eventCornerRadiusLeft: Float,
        val eventCornerRadiusRight: Float
    )
