// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library;

/**
 * The library's attribute sets. The stand-in's attributes are declared in the app's res (values/attrs.xml), built in
 * the same module, so TimePicker names my.Frank.R's ids, as a library's R in an app build carries the app's ids.
 */
public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] DatePickerLayout = {};

        public static final int[] TimePicker = my.Frank.R.styleable.TimePicker;
        public static final int TimePicker_tp_selectionColor = my.Frank.R.styleable.TimePicker_tp_selectionColor;
        public static final int TimePicker_tp_textColor = my.Frank.R.styleable.TimePicker_tp_textColor;
        public static final int TimePicker_tp_textHighlightColor = my.Frank.R.styleable.TimePicker_tp_textHighlightColor;
    }
}
