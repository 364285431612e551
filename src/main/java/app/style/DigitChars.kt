package app.style

/**
 * Characters the number fields of the date and time pickers accept as typed input.
 */
object DigitChars {
    @JvmField
    val DIGIT_CHARACTERS: CharArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
}
