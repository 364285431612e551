/*
 * Supplies the activity's default ViewModel factory, reading it from the activity each time the
 * function is invoked.
 */
package my.frank.schedule.edit.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
