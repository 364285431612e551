/*
 * Declares a start call taking a u5.p_2 block and a matching stop.
 */
package app.state;

public interface CoroutineHook
{
	void start(u5.p_2 block);
	
	void stop();
}
