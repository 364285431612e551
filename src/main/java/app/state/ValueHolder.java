/*
 * Read-only access to a single value; MutableValueHolder adds the setter.
 */
package app.state;

public interface ValueHolder {
    public Object getValue();
}
