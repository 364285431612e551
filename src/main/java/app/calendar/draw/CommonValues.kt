/*
 * Bundles the monthly view's drawing sizes, each taken from the context's resources or scaled by
 * screen density, so they travel as one value.
 */
package app.calendar.draw

import android.content.Context
import android.content.res.Resources
import my.Frank.R

/**
 * Defaults are evaluated in order: resources comes from context, density from resources, and the 1
 * and 2 multipliers turn dp into pixels.
 */
data class CommonValues (
    val context: Context,
    val resources: Resources = context.resources,
    val density: Float = resources.displayMetrics.density,
    val lineSize: Float = resources.getDimension(R.dimen.monthlyViewLineSize),
    val cellPadding: Float = 1 * density,
    val dayLeftOrTopPadding: Float = 1 * density,
    val weekPadding: Float = resources.getDimension(R.dimen.weekPaddingForMonthlyView),
    val spacingBetweenDayAndEvents: Float = (2 * density)
)
