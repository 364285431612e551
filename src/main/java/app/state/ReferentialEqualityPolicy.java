/*
 * Singleton policy that treats two values as equal only when they are the same reference; equals
 * is never called, and two nulls match.
 */
package app.state;

final class ReferentialEqualityPolicy implements EqualityPolicy
{
	public static final ReferentialEqualityPolicy INSTANCE = new ReferentialEqualityPolicy();

	@Override
	public boolean areEqual(
			Object a, 
			Object b)
	{
		return a == b;
	}

	@Override
	public String toString()
	{
		return "ReferentialEqualityPolicy";
	}

	private ReferentialEqualityPolicy()
	{
	}
}
