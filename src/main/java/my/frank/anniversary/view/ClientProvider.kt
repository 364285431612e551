/*
 * Supplies a new LunarCalendar on every call, as a zero-argument function.
 */
package my.frank.anniversary.view

import app.schedule.model.LunarCalendar

object ClientProvider : () -> LunarCalendar {
    override fun invoke(): LunarCalendar {
        return LunarCalendar()
    }
}
