package util

/**
 * The yearly widget's title for its period: the year, with the half ("H1", "H2") in quarterMode 1
 * or the quarter ("Q1".."Q4") in quarterMode 2, as the date picker names them.
 */
fun formatQuarterLabel(quarterMode: Int, year: Int, periodIndex: Int): String {
    return when (quarterMode) {
        1 -> "$year H${periodIndex + 1}"
        2 -> "$year Q${periodIndex + 1}"
        else -> "$year"
    }
}
