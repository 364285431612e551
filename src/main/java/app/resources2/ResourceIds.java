/*
 * Exposes one int resource id, assigned once in a static initializer.
 */
package app.resources2;

public abstract class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131363132;
    }

}
