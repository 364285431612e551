package app.picker;

/**
 * Callbacks for a selection, reported as three ints, and for cancellation (by default nothing).
 */
public interface PickerListener {

    void onItemSelected(int dayOffset, int hourOfDay, int minute);

    default void onCancelled() {
    }
}
