package my.model;

/**
 * One row of the main screen's objective list: the purpose table's rank (priority letter, may be
 * empty), text (shown as the title), date and checked flag ("1" or "0"), as the cursor gives them.
 */
public class Purpose {
    public String rank;
    public String title;
    public String date;
    public String checked;

    public Purpose(String rank, String title, String date, String checked) {
        this.rank = rank;
        this.title = title;
        this.date = date;
        this.checked = checked;
    }
}
