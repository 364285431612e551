/*
 * Supplies the activity's ViewModelStore, reading it from the activity whenever the function is
 * invoked.
 */
package my.frank.schedule.edit.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
