/*
 * Contract for comparing two values, implemented by the policy singletons here.
 */
package app.state;

public abstract interface EqualityPolicy
{
	boolean areEqual(Object a, Object b);
}
