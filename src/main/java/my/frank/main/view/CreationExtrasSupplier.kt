/*
 * Returns extras from the optional producer, or the activity's default view-model creation extras
 * when no producer was passed.
 */
package my.frank.main.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasSupplier(
    private val creationExtrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras = (creationExtrasProducer?.invoke() ?:
    activity.defaultViewModelCreationExtras)
}
