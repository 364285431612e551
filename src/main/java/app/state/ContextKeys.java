/*
 * Returns the shared StateContextElement.Key; the element argument is ignored.
 */
package app.state;

public abstract class ContextKeys
{
	public static n5.g_2.c_2 getContextKey(StateContextElement element)
	{
		return StateContextElement.Key;
	}
}
