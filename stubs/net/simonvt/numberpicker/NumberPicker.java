// Stand-in for android-numberpicker, which the registry serves only as an apklib (sources, no classes).
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The number picker's view; the library's picker is a LinearLayout too. */
public class NumberPicker extends LinearLayout {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
