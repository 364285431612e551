package my.Frank;

/**
 * The same tap handling for the second list view, which shows the day after a swipe.
 */
class DailyList2ClickListener extends DailyListClickListener {
	DailyList2ClickListener(DailyTaskList activity) {
		super(activity);
	}
}
