package app.picker;

/**
 * Callbacks for a selection, reported as three ints, and for cancellation (by default nothing).
 */
public interface PickerListener {

    void onItemSelected(int i0, int i1, int i2);

    default void onCancelled() {
    }
}
