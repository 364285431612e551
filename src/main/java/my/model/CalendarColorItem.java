package my.model;

/**
 * The colour the event editor shows for one calendar of its list. colorState tells where the
 * colour came from: 0 the calendar's own colour, 1 a free colour kept by the app, 2 a colour the
 * app set for the calendar, 3 a colour of the provider's event palette (colorIndex is then its
 * index).
 */
public class CalendarColorItem {
  public int color;
  public int colorIndex;
  public int colorState;
  public int canPartiallyUpdate;
  public String accountName;
  public String accountType;

  public CalendarColorItem(int color, int colorIndex, int colorState, int canPartiallyUpdate,
                           String accountName, String accountType) {
    this.color = color;
    this.colorIndex = colorIndex;
    this.colorState = colorState;
    this.canPartiallyUpdate = canPartiallyUpdate;
    this.accountName = accountName;
    this.accountType = accountType;
  }
}
