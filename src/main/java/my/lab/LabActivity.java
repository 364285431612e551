package my.lab;

import my.frank.BaseCalendarActivity;

/**
 * Adds nothing of its own; all behaviour comes from BaseCalendarActivity.
 */
public class LabActivity extends BaseCalendarActivity {

}
