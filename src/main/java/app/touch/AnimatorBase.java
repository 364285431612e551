/*
 * Package-private abstract base adding nothing to AnimatorListenerAdapter's empty callbacks.
 */
package app.touch;

import android.animation.AnimatorListenerAdapter;

abstract class AnimatorBase extends AnimatorListenerAdapter {
}
