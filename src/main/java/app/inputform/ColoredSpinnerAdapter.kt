package app.inputform

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Spinner adapter over texts whose selected item is drawn in the form's text colour; the drop-down
 * rows keep the colour of their own layout.
 */
class ColoredSpinnerAdapter(
    context: Context,
    resource: Int,
    items: Array<String>,
    private val textColor: Int
) : ArrayAdapter<String>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        (view as? TextView)?.setTextColor(textColor)
        return view
    }
}
