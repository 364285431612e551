// Stand-in for the renamed material_library UI library, which no registry serves: only the members the app calls.
package com.prinorio.material_library;

/** The library's attribute sets; the stand-in library defines no attributes of its own. */
public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] DatePickerLayout = {};
    }
}
