/*
 * Passes a continuation through o5.b_2 and hands the result, with a value that l_2.a builds from
 * t_2.a, to j_2. The receiver variant first builds that continuation with o5.b_2.a from the block,
 * receiver and completion. If anything in these steps throws, the throwable goes to the completion
 * through resumeWithException, which then throws it again.
 */
package app.coroutines;

import j5.l_2;
import j5.m_2;
import j5.t_2;

import app.util.coroutines.j_2;

import n5.d_2;

import u5.p_2;

public abstract class CoroutineStarter
{
	/**
	 * Gives completion.resumeWith a value built from the exception by m_2.a and l_2.a, then throws
	 * the exception; the catch also covers a throw from resumeWith itself, and sneakyThrow
	 * rethrows it unchecked.
	 */
	private static final void resumeWithException(
			d_2 continuation, 
			Throwable exception)
	{
		try
		{
			l_2.a_2 companion = l_2.a;
			Object result = m_2.a(exception);
			result = l_2.a(result);
			continuation.resumeWith(result);
			throw exception;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public static final void startCoroutineCancellable(
			d_2 cont, 
			d_2 completion)
	{
		try
		{

			d_2 intercepted = o5.b_2.b(cont);
			l_2.a_2 companion = l_2.a;
			Object result = t_2.a;
			result = l_2.a(result);
			j_2.c(
					intercepted, 
					result, 
					null, 
					2, 
					null);
		}
		catch (Throwable exception)
		{
			resumeWithException(
					completion, 
					exception);
		}
	}

	public static final void startCoroutineWithReceiver(
			p_2 block, 
			Object receiver, 
			d_2 completion, 
			u5.l_2 onCancellation)
	{
		try
		{

			d_2 cont = o5.b_2
					.a(block, receiver, completion);

			d_2 intercepted = o5.b_2.b(cont);

			l_2.a_2 companion = l_2.a;
			Object result = t_2.a;
			result = l_2.a(result);
			j_2.b(
					intercepted, 
					result, 
					onCancellation);
		}
		catch (Throwable exception)
		{
			resumeWithException(completion, exception);
		}
	}

	public static void startCoroutineWithReceiver$default(
			p_2 block, 
			Object receiver, 
			d_2 completion, 
			u5.l_2 onCancellation, 
			int mask, 
			Object unused)
	{
		// Only bit 4 of mask is read, and it sets onCancellation to null; unused is ignored.
		if ((mask & 4) != 0)
		{
			onCancellation = null;
		}
		startCoroutineWithReceiver(block, receiver, completion, onCancellation);
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
