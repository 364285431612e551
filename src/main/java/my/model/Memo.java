package my.model;

/**
 * One row of the main screen's memo list: the memo table's id, text (shown as the title), date
 * ("yyyy-MM-dd"), time ("H:mm"), checked state and sequence (its place in the list).
 */
public class Memo {
    public int id;
    public String title;
    public String date;
    public String time;
    public boolean checked;
    /** Whether the row is expanded to show its whole text. */
    public boolean expanded;
    public long sequence;

    public Memo(int id, String title, String date, String time, boolean checked, boolean expanded, long sequence) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.time = time;
        this.checked = checked;
        this.expanded = expanded;
        this.sequence = sequence;
    }
}
