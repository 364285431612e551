package app.picker;

/**
 * Callbacks for a selection, reported as three ints, and for cancellation.
 */
public interface PickerListener {

    public abstract class PickerListenerHelper {

        public static void register(PickerListener pickerListener) {
        }
    }

    void onItemSelected(int i0, int i1, int i2);

    void onCancelled();
}
