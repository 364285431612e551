/*
 * Keeps per-thread values in an AtomicReference holding an o.d_2 state and looks them up by the
 * calling thread's id.
 */
package app.state;

import java.util.concurrent.atomic.AtomicReference;

public final class ThreadLocalStore
{
	private final AtomicReference ref = new AtomicReference(
			o.e_2.a());

	private final Object lock = new Object();

	// Value stored for the calling thread
	public final Object getCurrent() 
	{
		o.d_2 state = (o.d_2) ref.get();
		return state.b(Thread.currentThread().getId());
	}
}
