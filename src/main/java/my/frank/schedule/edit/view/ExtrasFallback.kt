/*
 * Supplies ViewModel creation extras: the producer's result when a producer is given, otherwise
 * the activity's default creation extras.
 */
package my.frank.schedule.edit.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class ExtrasFallback(
	private val extrasProducer: (() -> CreationExtras)?,
	private val activity: ComponentActivity
) : () -> CreationExtras
{
	override fun invoke(): CreationExtras
	{
		return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
	}
}
