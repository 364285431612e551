/*
 * Activity result callback that discards every result, for launches whose outcome needs no
 * handling.
 */
package my.frank.schedule.edit.view

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

object NoOpResultCallback : ActivityResultCallback<ActivityResult> {
    fun handleResult(result: ActivityResult) {
        // The result is ignored.
    }

    override fun onActivityResult(result: ActivityResult) = handleResult(result)
}
