package app.calendar3

/**
 * The priority level of a stored priority letter: "A" to "E" give 1 to 5, anything else (no
 * priority) gives 0.
 */
fun priorityCodeToLevel(code: String?): Int {
    return when (code) {
        "A" -> 1
        "B" -> 2
        "C" -> 3
        "D" -> 4
        "E" -> 5
        else -> 0
    }
}
