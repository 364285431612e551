/*
 * Robolectric tests that inflate two layouts under AppTheme and check their generated bindings.
 * The view binding must map its fields to the inflated views. The data binding must resolve to its
 * generated implementation and apply its expressions once pending bindings run.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingInflateTest {
    /**
     * The theme is set on the application before the inflater is taken, so theme attributes used
     * by the layouts resolve.
     */
    private val inflater get() = LayoutInflater.from(RuntimeEnvironment.getApplication().apply { setTheme(my.Frank.R.style.AppTheme) })

    @Test
    fun viewBindingFindsTheViewsOfItsLayout() {
        // Inflated with a null parent, so the layout's own root becomes the binding root.
        val binding = AddMemoTitleBinding.bind(inflater.inflate(my.Frank.R.layout.add_memo_title, null))
        assertTrue(binding.closeButton.parent === binding.root)
        assertTrue(binding.addText.visibility == View.VISIBLE)
    }

    @Test
    fun dataBindingMapsTheLayoutToItsOwnBindingAndBindsItsValues() {
        val binding = AddValueBinding.inflate(inflater)
        assertTrue(binding is AddValueBindingImpl)
        // Binding expressions are applied on demand. Forcing them here lets the included form's
        // selection, hint and image be read.
        binding.executePendingBindings()
        val form = binding.includeContentsForm
        assertTrue(form.editTextInput.isSelected)
        assertEquals(binding.root.resources.getString(my.Frank.R.string.contents), form.editTextInput.hint.toString())
        assertTrue(form.imageViewLeft.drawable != null)
    }
}
