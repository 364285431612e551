/*
 * Hands the flattened list of headers and calendars to the adapter's setAccounts.
 */
package my.frank.schedule.edit.view

import notify.reminder.CalendarListAdapter

internal suspend fun CalendarListAdapter.publishAccountList(list: List<Any?>) { setAccounts(list) }
