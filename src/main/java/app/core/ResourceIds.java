/*
 * Exposes two generated view resource ids as public constants.
 */
package app.core;

import my.Frank.R;

public abstract class ResourceIds {

    public static final int firstId = R.id.undo_toastDelete;
    public static final int secondId = R.id.text1;
}
