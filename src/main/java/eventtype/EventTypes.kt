package eventtype

/**
 * Priority codes of holiday rows ("V" national, "R" religious, "N" other). Holidays come from the
 * holiday tables, not from the user's calendars, so they are never removed with the user's events.
 */
fun eventTypesToSkip(): List<String> = listOf("V", "R", "N")
