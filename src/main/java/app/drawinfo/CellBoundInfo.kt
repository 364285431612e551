package app.drawinfo

import android.graphics.Rect

/** 해당 날짜가 가지는 bound 와 날짜 전달 */
data class CellBoundInfo(val rect: Rect, val date: String)
