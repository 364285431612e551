package app.drawinfo

import android.graphics.Rect

/** 이벤트가 가지는 bound 와 이벤트 id 전달 */
data class EventBoundInfo(val rect: Rect, val id: Int, val begin: Long, val date: String)
