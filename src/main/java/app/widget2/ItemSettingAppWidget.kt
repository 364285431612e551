package app.widget2

/**
 * One row of a widget settings list, shown by app.ui.ItemAdapter. viewType picks the row layout:
 * 1 title and summary, 2 colour swatch, 3 check box, any other value a header. value holds the
 * row's setting (an Int colour for type 2, a Boolean for type 3), and clickCallback gets the row's
 * position when the row is tapped.
 */
class ItemSettingAppWidget(
    val viewType: Int,
    val title: String,
    var summary: String? = null,
) {
    var value: Any? = null

    var clickCallback: ((Int) -> Unit)? = null
}
