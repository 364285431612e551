/*
 * Casts any object to a WindowInsetsAnimation.Callback, throwing ClassCastException for anything
 * else.
 */
package app.calendar3;

import android.view.WindowInsetsAnimation;

public abstract class AnimationCallbacks
{
	public static WindowInsetsAnimation.Callback asAnimationCallback(Object object)
	{
		return (WindowInsetsAnimation.Callback) object;
	}
}
