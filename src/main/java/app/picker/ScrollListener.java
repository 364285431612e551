/*
 * Callback interface reporting scroll positions as an hour and minute, plus the end of a scroll.
 */
package app.picker;

public interface ScrollListener {

    public abstract class ScrollListenerHelper {

        public static void register(ScrollListener scrollListener) {
        }
    }

    void onScrolled(int hourOfDay, int minute);

    void onScrollFinished();
}
