// Stand-in for appcompat's DrawableWrapper, which appcompat 1.6 renamed DrawableWrapperCompat: rey Material 1.3.1
// bundles appcompat's ListViewCompat (under its ListView and DatePicker), whose GateKeeperDrawable extends it by the old name.
package androidx.appcompat.graphics.drawable;

import android.graphics.drawable.Drawable;

/** The drawable wrapper under its old name; DrawableWrapperCompat does the work. */
public class DrawableWrapper extends DrawableWrapperCompat {

    public DrawableWrapper(Drawable drawable) {
        super(drawable);
    }
}
