/*
 * GridLayoutManager subclass whose only constructor is protected and passes fixed arguments.
 */
package my.widget

import androidx.recyclerview.widget.GridLayoutManager

class GridLayoutManagerWrapper protected constructor() : GridLayoutManager(null, 0, 0, false)
