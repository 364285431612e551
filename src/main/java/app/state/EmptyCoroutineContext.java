/*
 * Singleton StateContextElement in which four of the five overrides forward to
 * StateContextElement.DefaultImpls with this as the element. getKey goes through ContextKeys
 * instead.
 */
package app.state;

final class EmptyCoroutineContext implements StateContextElement
{
	public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

	@Override
	public Object A(Object initial, u5.p_2 operation) 
	{
		return StateContextElement.DefaultImpls.fold(this, initial, operation);
	}

	@Override
	public n5.g_2.b_2 a(n5.g_2.c_2 key)
	{
		return StateContextElement.DefaultImpls.get(this, key);
	}

	@Override
	public n5.g_2.c_2 getKey() 
	{
		// Every caller gets the shared StateContextElement.Key, since ContextKeys ignores its
		// argument.
		return ContextKeys.getContextKey(this);
	}

	@Override
	public n5.g_2 h(n5.g_2 context)
	{
		return StateContextElement.DefaultImpls.plus(this, context);
	}

	@Override
	public n5.g_2 s(n5.g_2.c_2 key) 
	{
		return StateContextElement.DefaultImpls.minusKey(this, key);
	}

	private EmptyCoroutineContext()
	{
	}
}
