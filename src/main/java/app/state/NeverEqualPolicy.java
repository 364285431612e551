/*
 * Singleton policy that reports every pair as unequal, even an object compared with itself.
 */
package app.state;

final class NeverEqualPolicy implements EqualityPolicy
{
	public static final NeverEqualPolicy INSTANCE = new NeverEqualPolicy();

	@Override
	public boolean areEqual(
			Object a, 
			Object b)
	{
		return false;
	}

	@Override
	public String toString()
	{
		return "NeverEqualPolicy";
	}

	private NeverEqualPolicy()
	{
	}
}
