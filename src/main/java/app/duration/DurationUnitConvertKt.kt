/*
 * Both functions convert value from sourceUnit to targetUnit through convert on targetUnit.b(),
 * passing sourceUnit.b().
 */
package app.duration

internal fun convertDurationUnits(value: Long, sourceUnit: d_2, targetUnit: d_2): Long {
    return targetUnit.b().convert(value, sourceUnit.b())
}

internal fun convertDurationUnitsSafe(value: Long, sourceUnit: d_2, targetUnit: d_2): Long {
    return targetUnit.b().convert(value, sourceUnit.b())
}
