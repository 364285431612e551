package app.drawinfo

import android.graphics.Rect

/** 단축기 뷰에서 각 단축기 정보 (위치, Shortcut 타입, ViewType) */
data class ShortcutInfoForWeekShortcutView(
    val rect : Rect,
    val shortcutType : Int,
    val viewType : Int
){
    companion object{
        /**
         * Fixed limit of 8; this data class does not check it itself.
         */
        const val MAX_SIZE = 8
    }
}
