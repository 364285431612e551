/*
 * Packs a duration into one Long by shifting the amount left one bit and adding a flag before
 * passing it to a_2.e. The flag is 0 from encodeEven, 1 from encodeOdd, or the caller's bit.
 * toDuration stores nanoseconds when the value passes the range check, otherwise clamped
 * milliseconds with flag 1.
 */
package app.duration

fun durationOfRawWithBit(value: Long, bit: Int): Long = encodeWithBit(value, bit)
fun durationOfRawOdd(value: Long): Long = encodeOdd(value)
fun nanosOfMillis(value: Long): Long = millisToNanos(value)

private fun encodeWithBit(value: Long, bit: Int): Long = a_2.e((value shl 1) + bit)
private fun encodeOdd(value: Long): Long = a_2.e((value shl 1) + 1L)
private fun encodeEven(value: Long): Long = a_2.e(value shl 1)
private fun millisToNanos(value: Long): Long = value * 1_000_000

infix fun Int.toDuration(unit: d_2): Long {
    // Int values in units up to SECONDS go straight to nanoseconds; larger units take the Long
    // path and its range check.
    return if (unit <= d_2.SECONDS) {
        encodeEven(convertDurationUnitsSafe(toLong(), unit, d_2.NANOSECONDS))
    } else {
        toLong().toDuration(unit)
    }
}

infix fun Long.toDuration(unit: d_2): Long {
    val nanoseconds = d_2.NANOSECONDS
    // Largest nanosecond value, expressed in the given unit
    val maxOrMinNs = convertDurationUnitsSafe(4611686018426999999L, nanoseconds, unit)

    return if (this in -maxOrMinNs..maxOrMinNs) {
        val ns = convertDurationUnitsSafe(this, unit, nanoseconds)
        encodeEven(ns)
    } else {
        // Out of nanosecond range: stored as clamped milliseconds
        val ms = convertDurationUnits(this, unit, d_2.MILLISECONDS).coerceIn(-4611686018427387903L, 4611686018427387903L)
        encodeOdd(ms)
    }
}
