/*
 * Zero-argument factory returning a new CalendarColorPalette on every invocation.
 */
package my.frank.schedule.edit.view

import app.widget.CalendarColorPalette

object CalendarColorPaletteFactory : () -> CalendarColorPalette {
    override operator fun invoke(): CalendarColorPalette = CalendarColorPalette()
}
