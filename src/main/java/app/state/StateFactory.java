/*
 * Static entry points that forward to MutableStates for value holders and to EqualityPolicies for
 * policies, so callers reach both through one class.
 */
package app.state;

public abstract class StateFactory
{
	public final static MutableValueHolder mutableStateOf(
			Object value, 
			EqualityPolicy policy)
	{
		return MutableStates.mutableStateOf(value, policy);
	}

    public static final EqualityPolicy neverEqualPolicy()
    {
        return EqualityPolicies.neverEqualPolicy();
    }

    /**
     * mask and unused pass straight through to MutableStates.mutableStateOf$default; this class
     * reads neither.
     */
    public static MutableValueHolder mutableStateOf$default(
    		Object value, 
    		EqualityPolicy policy, 
    		int mask, 
    		Object unused)
	{
		return MutableStates.mutableStateOf$default(value, policy, mask, unused);
	}

	public static final EqualityPolicy structuralEqualityPolicy()
	{
		return EqualityPolicies.structuralEqualityPolicy();
	}

	public static final EqualityPolicy referentialEqualityPolicy()
	{
		return EqualityPolicies.referentialEqualityPolicy();
	}
}
