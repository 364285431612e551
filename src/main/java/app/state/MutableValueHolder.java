/*
 * Extends ValueHolder with a setter so that the held value can be replaced.
 */
package app.state;

public interface MutableValueHolder extends ValueHolder
{
	void setValue(Object value);
}
