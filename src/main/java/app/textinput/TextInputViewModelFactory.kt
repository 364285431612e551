/*
 * Builds TextInputHistoryViewModel with its application, DAO and starting selection, turning a
 * missing selection into 0.
 */
package app.textinput

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.TextInputHistoryDao

class TextInputViewModelFactory(
    private val application: Application,
    private val textInputHistoryDao: TextInputHistoryDao,
    private val initialSelection:Int?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches requests for a supertype such as ViewModel itself.
        if (modelClass.isAssignableFrom(TextInputHistoryViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TextInputHistoryViewModel(application, textInputHistoryDao, initialSelection ?: 0 ) as T
        }
        // Any class that TextInputHistoryViewModel cannot stand in for is rejected here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
