/*
 * Test screen whose floating add button opens the recurrence dialog.
 */
package my.frank.laboratory

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.binding.LaboratoryFormBinding
import app.dialog.RecurrenceDialogFragment

class ActivityLaboratory: AppCompatActivity() {
    private val binding by lazy {
        LaboratoryFormBinding.inflate(this.layoutInflater)
    }

    private fun ActivityLaboratory.openInfoDialog(view: View) {
        val m_instance: DialogFragment = RecurrenceDialogFragment()
        // Each tap shows a new dialog instance; with a null tag, it cannot be looked up later by
        // tag.
        m_instance.show(supportFragmentManager, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        binding.floatingActionButtonAdd.setOnClickListener {
            openInfoDialog(it)
        }
    }
}
